/*
 * Stand-in for the sign-in service: it signs a guest in at once, when first asked. The guest's token carries a
 * generated JWT and lists the "payment" service at the URL of the system property
 * aether.payment.url (none when it is unset).
 */
package com.dordenix.aether.plugin.auth;

import android.app.Application;

import com.android.volley.RequestQueue;

import com.dordenix.aether.core.ActivityLifecycleListener;
import com.dordenix.aether.core.AetherPlugin;
import com.dordenix.aether.core.AetherPluginType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

@AetherPlugin(id = "auth", type = AetherPluginType.Service)
public class GuestAuthService extends ActivityLifecycleListener implements AuthService {

    public final static String PAYMENT_URL_SETTING = "aether.payment.url";

    private AetherAccount mAccount;

    /**
     * Signs the guest in on the first ask for the account, reading the setting then.
     */
    @Override
    public AetherAccount getAccount() {
        if (mAccount != null) {
            return mAccount;
        }
        List<AetherServiceInfo> services = new ArrayList<AetherServiceInfo>();
        String paymentUrl = System.getProperty(PAYMENT_URL_SETTING);
        if (paymentUrl != null) {
            services.add(new AetherServiceInfo("payment", paymentUrl));
        }
        mAccount = new AetherAccount(new AetherToken(guestJWT(), services));
        return mAccount;
    }

    private static String guestJWT() {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        String payload = "{\"sub\":\"guest-" + UUID.randomUUID() + "\",\"iat\":"
                + System.currentTimeMillis() / 1000 + "}";
        return enc.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /**
     * The guest is already signed in, so a new listener is told at once.
     */
    @Override
    public void registerListener(Listener listener) {
        listener.onAuthenticated(getAccount());
    }

    @Override
    public void registerPlugin(String id, Class<?> svc, Object obj) {
    }

    @Override
    public void setRequestQueue(RequestQueue queue) {
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityListener() {
        return this;
    }
}
