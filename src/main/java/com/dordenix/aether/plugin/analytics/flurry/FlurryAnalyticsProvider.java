/*
 * Adapts the Flurry agent to the analytics provider interface. The API key comes from a string
 * resource named FLURRY_API_KEY, otherwise from manifest meta-data of that name, and a "flurry"
 * entry in the session config overrides both. initialize and startSession may arrive in either
 * order: whichever runs second, with both a context and a key available, builds the agent. Events
 * pass straight through to FlurryAgent.
 */
package com.dordenix.aether.plugin.analytics.flurry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import com.dordenix.aether.core.ActivityLifecycleListener;
import com.dordenix.aether.core.AetherPlugin;
import com.dordenix.aether.core.AetherPluginType;
import com.dordenix.aether.plugin.analytics.AnalyticsProvider;
import com.dordenix.aether.plugin.analytics.AnalyticsService;

import java.lang.ref.WeakReference;
import java.util.Map;

@AetherPlugin(id = "flurry", svc = "analytics", type = AetherPluginType.ServicePlugin)
public class FlurryAnalyticsProvider  extends ActivityLifecycleListener  implements AnalyticsProvider, FlurryAgentListener {

    private final static String LOG_TAG = "AetherSDK#Flurry";

    private WeakReference<Context> mContext;
    private String mApiKey = null;
    private Map<String, String> mConfig = null;
    /**
     * Becomes true once the agent has been built, and startSession then returns without building
     * again.
     */
    private Boolean mInit = false;


    @Override
    public void initialize(Context ctx){
        mContext = new WeakReference<Context>(ctx);

        // getIdentifier returns 0 when no such string resource exists, which sends the lookup to
        // the manifest meta-data.
        int res = ctx.getResources().getIdentifier("FLURRY_API_KEY", "string", ctx.getPackageName());

        if (res != 0){
            mApiKey = ctx.getResources().getString(res);
        }else {

            try {
                ApplicationInfo appinfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                mApiKey = appinfo.metaData.getString("FLURRY_API_KEY");
            } catch (Exception e){
                mApiKey = null;
            }
        }

        // A non-null mConfig means startSession already ran and deferred, so its config is applied
        // now.
        if (mConfig != null){

            if (mConfig.containsKey("flurry")) {
                mApiKey = mConfig.get("flurry");
            }

            if (mApiKey != null){

                mInit = true;

                FlurryAgent.Builder startup = new FlurryAgent.Builder();

                startup.withCaptureUncaughtExceptions(true);
                startup.withLogEnabled(true);

                // A session resumed within 10 * 1000 = 10000 ms continues the previous one.
                startup.withContinueSessionMillis(10 * 1000L);
                startup.withCaptureUncaughtExceptions(true);
                startup.withLogLevel(Log.VERBOSE);
                startup.withListener(this);
                startup.build(mContext.get(), mApiKey);
            }

        }else if (mApiKey != null) {

            mInit = true;

            FlurryAgent.Builder startup = new FlurryAgent.Builder();

            startup.withCaptureUncaughtExceptions(true);
            startup.withLogEnabled(true);

            startup.withContinueSessionMillis(10 * 1000L);
            startup.withCaptureUncaughtExceptions(true);
            startup.withLogLevel(Log.VERBOSE);
            startup.withListener(this);
            startup.build(mContext.get(), mApiKey);
        }
    }

    @Override
    public void onSessionStarted(){

    }

    @Override
    public void logEvent(String name){
        FlurryAgent.logEvent(name);
    }

    @Override
    public void startSession(Map<String, String> config){

        mConfig = config;

        // Before initialize there is no context, so only the config is stored. initialize picks it
        // up later.
        if (mContext == null){
            Log.i(LOG_TAG, "Application Context Not Found. Deferring.");
            return;
        }

        if (mConfig.containsKey("flurry")) {
            mApiKey = mConfig.get("flurry");
        }

        // Nothing is built if the agent already exists or no key was found.
        if(mInit || mApiKey == null){
            return;
        }

        mInit = true;

        FlurryAgent.Builder startup = new FlurryAgent.Builder();

        startup.withCaptureUncaughtExceptions(true);
        startup.withLogEnabled(true);

        startup.withContinueSessionMillis(10 * 1000L);
        startup.withCaptureUncaughtExceptions(true);
        startup.withLogLevel(Log.VERBOSE);
        startup.withListener(this);
        startup.build(mContext.get(), mApiKey);
    }

    @Override
    public void logEvent(String name, final Map<String, String> params){
        FlurryAgent.logEvent(name, params);
    }

    @Override
    public int getFilterBit(){ return AnalyticsService.Provider_Flurry; }

}
