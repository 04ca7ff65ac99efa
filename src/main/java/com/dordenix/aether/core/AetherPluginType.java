/*
 * Tells AetherSDK whether a class is a service to file under its id or a plugin to hand to a
 * service.
 */
package com.dordenix.aether.core;

public enum AetherPluginType {
    Service,
    ServicePlugin
}
