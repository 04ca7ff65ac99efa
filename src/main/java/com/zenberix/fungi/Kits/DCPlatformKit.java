/*
 * Static helpers that native game code calls for device services: clipboard, app name and version,
 * network type, locale country, launching another app, vibration, the in-app review flow, touch
 * blocking and a clock. Most methods reach Android through the Cocos2dx context or activity and
 * keep no state of their own. The clipboard and window changes are posted with runOnUiThread, so
 * they take effect after the method returns, while the other methods do their work on the caller's
 * thread.
 */
package com.zenberix.fungi.Kits;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Window;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class DCPlatformKit {
    public DCPlatformKit() {
    }

    /**
     * The copy is posted to the UI thread, so the clipboard is set after this returns; the
     * try/catch only covers posting the runnable, not exceptions thrown later inside run().
     */
    public static void copyStringToClipboard(final String string) {
        try {
            final Runnable runnableCode = new Runnable() {

                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Copied Text" is only the clip's label; the copied content is string.
                    ClipData clip = ClipData.newPlainText("Copied Text", string);
                    clipboard.setPrimaryClip(clip);
                }
            };
            Cocos2dxHelper.getActivity().runOnUiThread(runnableCode);
        } catch (Exception ex) {
            Log.d("DCPlatformKit", "DCPlatformKit::copyStringToClipboard - cannot copy text");
            ex.printStackTrace();
        }
    }

    public static String getApplicationDisplayName() {
        Context context = Cocos2dxActivity.getContext();
        Resources appR = context.getResources();
        // The app_name resource is looked up by name in the Cocos2dx package at run time; if it
        // does not exist, getIdentifier returns 0 and getText throws Resources.NotFoundException.
        CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", Cocos2dxHelper.getCocos2dxPackageName()));
        return (String) txt;
    }

    public static int getApplicationVersionCode() {
        // Stays 1 when the package lookup throws NameNotFoundException.
        int versionCode = 1;
        try {
            versionCode = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(Cocos2dxHelper.getCocos2dxPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getApplicationVersionString() {
        // Stays empty when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            versionName = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(Cocos2dxHelper.getCocos2dxPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Only the active network is examined; a null NetworkInfo or one that is not connected gives
     * 0, and a connected network that is neither mobile nor Wi-Fi, such as Ethernet, gives 1.
     */
    public static int haveInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return 2;  /* Cellular */
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return 3;  /* Wi-Fi */
            return 1;  /* Other connection type */
        }
        return 0;  /* None */
    }

    public static boolean isSimplifiedChinesePlayer() {
        // Only the default locale's country code is compared, not its language, so zh_CN and en_CN
        // both give true while zh_TW gives false.
        return Locale.getDefault().getCountry().equals("CN");
    }

    public static void launchApplication(String pkgName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which the check below logs and returns on.
        Intent launchIntent = Cocos2dxActivity.getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
        if (null == launchIntent) {
            Log.d("DCPlatformKit", "DCPlatformKit::launchApplication - Package not found");
            return;
        }
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        Cocos2dxHelper.getActivity().startActivity(launchIntent);
    }

    public static void playDeviceVibration(long milliseconds) {
        Vibrator vibrator = (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later take a VibrationEffect; older versions use the vibrate(long) overload
        // with the same duration in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void requestReview() {
        // The review is launched from the completion listener, so this returns before any UI
        // appears. When task.isSuccessful() is false nothing happens and nothing is reported.
        ReviewManager reviewManager = ReviewManagerFactory.create(Cocos2dxActivity.getContext());
        if (null != reviewManager) {
            Task<ReviewInfo> requestReviewFlow = reviewManager.requestReviewFlow();
            if (null != requestReviewFlow) {
                requestReviewFlow.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // task.getResult() is the ReviewInfo from the request, and the flow is
                        // shown over the Cocos2dx activity.
                        reviewManager.launchReviewFlow(Cocos2dxHelper.getActivity(), task.getResult());
                    }
                });
            }
        }
    }

    /**
     * Touch input on the whole activity window is blocked or restored by toggling
     * FLAG_NOT_TOUCHABLE; the change is posted to the UI thread, so it applies after this returns.
     */
    public static void setUserInteractionEnabled(final boolean enabled) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            Window window = Cocos2dxHelper.getActivity().getWindow();
            if (enabled) {
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                // Passing the flag as both value and mask sets just that flag and leaves the
                // window's other flags unchanged.
                window.setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Despite the name, elapsedRealtimeNanos counts nanoseconds since boot including deep sleep;
     * it is monotonic, so it suits measuring intervals, not wall-clock time.
     */
    public static long uptimeInNanoseconds() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
