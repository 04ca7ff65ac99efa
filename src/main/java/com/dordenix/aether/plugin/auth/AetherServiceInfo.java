package com.dordenix.aether.plugin.auth;

/**
 * The name of a server-side service and the URL it answers at.
 */
public class AetherServiceInfo {

    private final String mName;
    private final String mUrl;

    public AetherServiceInfo(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
