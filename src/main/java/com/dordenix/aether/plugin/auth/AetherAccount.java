package com.dordenix.aether.plugin.auth;

/**
 * A player's account. It is logged in while it holds a token.
 */
public class AetherAccount {

    private final AetherToken mToken;

    public AetherAccount(AetherToken token) {
        mToken = token;
    }

    public boolean isLoggedIn() {
        return mToken != null;
    }

    public AetherToken getToken() {
        return mToken;
    }
}
