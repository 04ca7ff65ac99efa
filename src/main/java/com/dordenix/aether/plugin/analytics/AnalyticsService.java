/*
 * Declares the analytics service contract: a bitmask filter choosing which providers receive
 * events, plus session start and event logging, each taking its parameters as either a string map
 * or a JSON object.
 */
package com.dordenix.aether.plugin.analytics;

import com.dordenix.aether.core.AetherServicePlugin;

import java.util.Map;

import org.json.JSONObject;

public interface AnalyticsService  extends AetherServicePlugin {

    /**
     * At -1 every bit is set, so any provider's filter bit passes the check.
     */
    public final static int Provider_All = -1;
    public final static int Provider_Flurry = 0x01;
    public final static int Provider_AppsFlyer = 0x02;


    public final static String ID = "analytics";

    void setLogEventFilter(int filter);

    void startSession(Map<String, String> config);
    void startSession(JSONObject config);

    void logEvent(String name);
    void logEvent(String name, Map<String, String> params);
    void logEvent(String name, JSONObject params);
}
