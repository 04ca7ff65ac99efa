package com.dordenix.aether.core;

import android.app.Application;

import com.android.volley.RequestQueue;

/**
 * A service that AetherSDK keeps under its id and hands to the game through AetherSDK.getService.
 */
public interface AetherServicePlugin {

    /**
     * Receives each ServicePlugin whose @AetherPlugin svc names this service.
     */
    void registerPlugin(String id, Class<?> svc, Object obj);

    /**
     * Receives the queue that all services share for their HTTP requests.
     */
    void setRequestQueue(RequestQueue queue);

    /**
     * The callbacks that AetherSDK registers with the Application.
     */
    Application.ActivityLifecycleCallbacks getActivityListener();
}
