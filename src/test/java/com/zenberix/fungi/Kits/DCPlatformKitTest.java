/*
 * Checks the static DCPlatformKit calls under Robolectric against a fresh Cocos2dxActivity built
 * before each test. The results are read back through that activity's clipboard, connectivity,
 * vibrator and window, plus a shadowed review flow. Covered are app info, the locale check, the
 * connection-type codes, launching by package, vibration, review, touch blocking and uptime.
 */
package com.zenberix.fungi.Kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.WindowManager;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
public class DCPlatformKitTest {

    private Cocos2dxActivity activity;
    /**
     * The default Locale is JVM-wide and a test changes it, so it is saved when the instance is
     * created and restored after each test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void appInfoClipboardAndLocale() {
        DCPlatformKit.copyStringToClipboard("copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("Fungi", DCPlatformKit.getApplicationDisplayName());
        assertEquals(1, DCPlatformKit.getApplicationVersionCode());
        assertEquals("1.0", DCPlatformKit.getApplicationVersionString());

        // Region CN counts even with English, while zh-Hans in Singapore does not.
        Locale.setDefault(new Locale("en", "CN"));
        assertTrue(DCPlatformKit.isSimplifiedChinesePlayer());
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-SG"));
        assertFalse(DCPlatformKit.isSimplifiedChinesePlayer());
    }

    /**
     * A negative type means there is no active network at all; otherwise it installs a network of
     * that type and state and returns haveInternetConnection's code.
     */
    private int connectionWith(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        return DCPlatformKit.haveInternetConnection();
    }

    @Test
    public void internetConnectionType() {
        // The expected codes are 2 for mobile, 3 for Wi-Fi and 1 for ethernet, all when connected.
        // A disconnected network or no network gives 0.
        assertEquals(2, connectionWith(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertEquals(3, connectionWith(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertEquals(1, connectionWith(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
        assertEquals(0, connectionWith(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, connectionWith(-1, null));
    }

    @Test
    public void deviceActions() {
        // An unknown package starts nothing, while the app's own package starts its launcher
        // activity.
        DCPlatformKit.launchApplication("no.such.app");
        assertNull(shadowOf(activity).getNextStartedActivity());
        DCPlatformKit.launchApplication(activity.getPackageName());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Cocos2dxActivity.class.getName(), started.getComponent().getClassName());

        DCPlatformKit.playDeviceVibration(300);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(300, vibrator.getMilliseconds());

        DCPlatformKit.requestReview();
        // The review flow is posted to the main looper, so it has to be idled before the launch is
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowReviewManagerFactory.launched.size());

        DCPlatformKit.setUserInteractionEnabled(false);
        int flags = activity.getWindow().getAttributes().flags;
        // Masks out the touch flag, so other window flags don't affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        DCPlatformKit.setUserInteractionEnabled(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        long before = DCPlatformKit.uptimeInNanoseconds();
        // Under Robolectric, SystemClock.sleep advances the simulated clock, so the second reading
        // is larger without any real wait.
        SystemClock.sleep(2);
        assertTrue(DCPlatformKit.uptimeInNanoseconds() > before);
    }
}
