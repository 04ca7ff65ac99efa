/*
 * Runs under Robolectric with the Flurry agent shadowed and checks what the analytics service
 * forwards to it. Only the first session start reaches the agent, and JSON parameters arrive as a
 * map. Events pass only while the filter includes the Flurry bit. Events logged before any
 * activity exists go out at once, while the session itself starts when the first activity is set
 * up.
 */
package com.dordenix.aether.plugin.analytics;

import static org.junit.Assert.assertEquals;

import com.dordenix.aether.AetherSDK;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFlurryAgent.class, ShadowFlurryAgent.ShadowBuilder.class},
        instrumentedPackages = "com.flurry.android")
public class AnalyticsTest {

    @Before
    public void setUp() {
        // The shadow's list is static and outlives each test, so it is emptied first.
        ShadowFlurryAgent.calls.clear();
    }

    @Test
    public void sessionAndFilteredEventsReachTheAgent() throws Exception {
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        AnalyticsService analytics = (AnalyticsService) AetherSDK.getService(AnalyticsService.ID);

        analytics.startSession(Collections.singletonMap("flurry", "k1"));
        // A second start with another key is expected to reach the agent neither as a session nor
        // as an event; only k1 appears.
        analytics.startSession(Collections.singletonMap("flurry", "k2"));
        analytics.logEvent("a");
        analytics.logEvent("b", Collections.singletonMap("x", "1"));
        // The JSONObject parameters reach the agent as a map, shown as {y=2}.
        analytics.logEvent("c", new JSONObject().put("y", 2));
        analytics.setLogEventFilter(AnalyticsService.Provider_AppsFlyer);
        // The filter holds only the AppsFlyer bit, so this event must not reach Flurry.
        analytics.logEvent("hidden");
        analytics.setLogEventFilter(AnalyticsService.Provider_Flurry | AnalyticsService.Provider_AppsFlyer);
        // Any filter that includes the Flurry bit lets the event through, even with other bits
        // set.
        analytics.logEvent("d");
        analytics.setLogEventFilter(AnalyticsService.Provider_All);
        analytics.logEvent("e");

        assertEquals(Arrays.asList("session started with key k1", "event a", "event b {x=1}", "event c {y=2}",
                "event d", "event e"), ShadowFlurryAgent.calls);
    }

    @Test
    public void sessionBeforeFirstActivityStartsWithIt() throws Exception {
        // The service already exists before any activity is built, so the session is asked for
        // with no activity running.
        AnalyticsService analytics = (AnalyticsService) AetherSDK.getService(AnalyticsService.ID);
        analytics.startSession(new JSONObject().put("flurry", "k0"));
        analytics.logEvent("early");
        analytics.logEvent("early", Collections.singletonMap("x", "1"));
        // Idling runs anything posted to the main looper; the events appear, but the session start
        // still does not.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("event early", "event early {x=1}"), ShadowFlurryAgent.calls);
        ShadowFlurryAgent.calls.clear();

        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        // The second activity must not start the session again, so k0 appears once.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        assertEquals(Arrays.asList("session started with key k0"), ShadowFlurryAgent.calls);
    }
}
