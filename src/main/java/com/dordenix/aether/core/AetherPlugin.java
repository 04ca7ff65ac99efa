package com.dordenix.aether.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that AetherSDK creates. A Service is kept under id; a ServicePlugin is handed to
 * the service named by svc.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AetherPlugin {
    String id();
    String svc() default "";
    AetherPluginType type();
}
