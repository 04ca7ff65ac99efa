/*
 * Fans analytics calls out to every registered provider. registerPlugin collects the plugins whose
 * class implements AnalyticsProvider, keyed by plugin id. The first onActivityCreated records that
 * thread's id and initializes each provider with the activity. Session starts are forwarded to all
 * providers. Events go only to providers whose filter bit passes the current filter, and they run
 * inline on the recorded thread or are posted to the main looper from any other thread. JSON
 * variants flatten their arguments to string maps and reuse the map variants.
 */
package com.dordenix.aether.plugin.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;

import com.dordenix.aether.core.ActivityLifecycleListener;
import com.dordenix.aether.core.AetherPlugin;
import com.dordenix.aether.core.AetherPluginInitializer;
import com.dordenix.aether.core.AetherPluginType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@AetherPlugin(id = AnalyticsService.ID, type = AetherPluginType.Service)
public class AnalyticsServiceImpl extends ActivityLifecycleListener implements AnalyticsService  {

    private final static String LOG_TAG = "AetherSDK#ANL";

    private WeakReference<Context> mAppContext;

    /**
     * Registering a second plugin under the same id replaces the earlier provider.
     */
    private Map<String, AnalyticsProvider> mProviders = new HashMap<String, AnalyticsProvider>();

    /**
     * A provider is used only when all of its bits are present in this mask.
     */
    private int filter = Provider_All;

    /**
     * Holds 0 until the first activity is created, after which it holds that activity's thread id.
     */
    private long mainThreadId = 0;

    @Override
    public void setLogEventFilter(int newFilter){
        filter = newFilter;
    }

    @AetherPluginInitializer
    public void initialize(){

    }

    @Override
    public void startSession(final Map<String, String> config){

        for(String k : mProviders.keySet()){
            mProviders.get(k).startSession(config);
        }

    }

    @Override
    public void startSession(final JSONObject config){
        // A key whose getString throws is left out after its stack trace is printed, and the
        // remaining keys are still copied.
        Iterator<String> keys = config.keys();
        Map<String, String> record = new HashMap<>();

        while(keys.hasNext()) {
            try {
                String key = keys.next();
                record.put(key, config.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        startSession(record);
    }


    @Override
    public void logEvent(final String name){

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (String k : mProviders.keySet()) {

                    AnalyticsProvider p = mProviders.get(k);

                    // For example, the Flurry bit 0x01 with filter 0x02 gives 0x01 & 0x02 = 0,
                    // which is not 0x01, so the provider is skipped. With filter 0x03 the result
                    // is 0x01, so the event is logged.
                    if ((p.getFilterBit() & filter) == p.getFilterBit()){
                        p.logEvent(name);
                    }

                }
            }
        };

        // When called from another thread, the posted runnable runs later on the main looper, so
        // delivery is asynchronous to the caller.
        if (Thread.currentThread().getId() == mainThreadId) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    public void logEvent(final String name, final Map<String, String> params){

        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (String k : mProviders.keySet()) {

                    AnalyticsProvider p = mProviders.get(k);

                    if ((p.getFilterBit() & filter) == p.getFilterBit()){
                        p.logEvent(name, params);
                    }

                }
            }
        };

        if (Thread.currentThread().getId() == mainThreadId) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }

    }

    @Override
    public void logEvent(String name, JSONObject params){
        // Values are converted the same way as in startSession, and unreadable keys are dropped.
        Iterator<String> keys = params.keys();
        Map<String, String> record = new HashMap<>();

        while(keys.hasNext()){
           try {
                String key = keys.next();
                record.put(key, params.getString(key));
           }catch (JSONException e){
               e.printStackTrace();
           }

        }

        logEvent(name, record);
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityListener(){
        // Returns itself, so this object receives the lifecycle callbacks.
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){

        // Only the first created activity initializes the providers
        if (mAppContext != null){
            return;
        }

        // The weak reference does not keep the activity alive. Once set, it marks initialization
        // as done for all later activities.
        mAppContext = new WeakReference<Context>(activity);
        mainThreadId = Thread.currentThread().getId();

        // Only providers registered by this point are initialized here.
        for(String k : mProviders.keySet()){
            mProviders.get(k).initialize(activity);
        }

    }

    @Override
    public void registerPlugin(final String id, final Class<?> svc, final Object obj){

        // Plugins whose class is not an AnalyticsProvider are ignored.
        if (AnalyticsProvider.class.isAssignableFrom(svc)){
            mProviders.put(id, (AnalyticsProvider)obj);
        }
    }

    @Override
    public void setRequestQueue(RequestQueue queue){

    }
}
