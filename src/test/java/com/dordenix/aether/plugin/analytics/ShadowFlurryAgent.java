/*
 * Stands in for the Flurry agent under Robolectric. It replaces the two static logEvent methods
 * and the Builder's build call, and each appends a readable line to one shared list that tests
 * clear and compare.
 */
package com.dordenix.aether.plugin.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what the app hands the Flurry agent: the session start with its key and each event.
 */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {

    /**
     * Static and shared by every shadowed call, so tests must clear it between runs.
     */
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String name) {
        calls.add("event " + name);
        // Reports the event as recorded, so callers see the normal success result.
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
        // The parameters are formatted by Map.toString, so the line reads, for example, "event b
        // {x=1}".
        calls.add("event " + name + " " + params);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    @Implements(FlurryAgent.Builder.class)
    public static class ShadowBuilder {

        @Implementation
        protected void build(Context context, String apiKey) {
            // Only the key is recorded, as the session start with that key.
            calls.add("session started with key " + apiKey);
        }
    }
}
