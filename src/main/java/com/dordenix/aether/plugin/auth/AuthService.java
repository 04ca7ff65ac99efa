/*
 * Adds an account getter and listener registration to the service contract. Listeners hear of
 * sign-in success or failure, renewal and identity linking, and failures carry a type, a code, a
 * reference id and a message.
 */
package com.dordenix.aether.plugin.auth;

import com.dordenix.aether.core.AetherServicePlugin;

/**
 * Signs the player in and tells its listeners about the account.
 */
public interface AuthService extends AetherServicePlugin {

    AetherAccount getAccount();

    void registerListener(Listener listener);

    interface Listener {

        void onAuthenticated(AetherAccount account);
        void onAuthenticationFailed(int eType, long code, String refId, String errorMessage);
        void onAuthenticationRenewed(AetherAccount account);
        void onLinkIdentity();
        void onLinkIdentityFailed(int eType, long code, String refId, String message);

    }
}
