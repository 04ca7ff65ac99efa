package com.dordenix.aether.plugin.auth;

import java.util.List;

/**
 * A signed-in player's JWT and the services it may use.
 */
public class AetherToken {

    private final String mJWT;
    private final List<AetherServiceInfo> mServices;

    public AetherToken(String jwt, List<AetherServiceInfo> services) {
        mJWT = jwt;
        mServices = services;
    }

    public String getJWT() {
        return mJWT;
    }

    public List<AetherServiceInfo> getServices() {
        return mServices;
    }
}
