package com.dordenix.aether.plugin.analytics;

import android.content.Context;

import java.util.Map;

/**
 * A provider that AnalyticsServiceImpl forwards sessions and events to.
 */
public interface AnalyticsProvider {

    void initialize(Context ctx);

    void startSession(Map<String, String> config);

    void logEvent(String name);
    void logEvent(String name, Map<String, String> params);

    /**
     * The provider's Provider_ bit in AnalyticsService, checked against the event filter.
     */
    int getFilterBit();
}
