/*
 * Checked error from AetherSDK.getService when no service is filed under the requested id.
 */
package com.dordenix.aether.core;

public class ServiceNotFoundException extends Exception {

    public ServiceNotFoundException(String id) {
        super("Aether service not found: " + id);
    }
}
