/*
 * Creates the plugin classes handed to initialize and joins them in four passes. It creates each
 * instance and files the services by id, hands each ServicePlugin to the service it names, runs
 * the annotated initializers with services filled in by parameter type, then gives every service
 * one shared queue and registers its activity callbacks. The static id map is replaced as a whole,
 * and getService reads it. Both methods lock on the class, so a lookup from another thread waits
 * until initialize returns.
 */
package com.dordenix.aether;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import com.dordenix.aether.core.AetherPlugin;
import com.dordenix.aether.core.AetherPluginInitializer;
import com.dordenix.aether.core.AetherPluginType;
import com.dordenix.aether.core.AetherServicePlugin;
import com.dordenix.aether.core.ServiceNotFoundException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the plugins, joins them and hands out the services.
 */
public class AetherSDK {

    private final static String LOG_TAG = "AetherSDK";

    /**
     * Starts empty, so getService throws for any id until initialize has run. Insertion order
     * follows the plugins argument, which decides the service that callInitializer tries first.
     */
    private static Map<String, AetherServicePlugin> sServices = new LinkedHashMap<String, AetherServicePlugin>();

    /**
     * Creates each plugin class, keeps each Service under its id, hands each ServicePlugin to its
     * service, calls the @AetherPluginInitializer methods, gives every service one RequestQueue
     * and registers every service's activity listener with the application.
     */
    public static synchronized void initialize(Application app, Class<?>... plugins) {
        // Built locally and published only after every constructor has succeeded, so a failing
        // constructor leaves the previous map in place.
        Map<String, AetherServicePlugin> services = new LinkedHashMap<String, AetherServicePlugin>();
        List<Object> instances = new ArrayList<Object>();

        for (Class<?> cls : plugins) {
            AetherPlugin info = cls.getAnnotation(AetherPlugin.class);
            Object instance;
            try {
                // Needs an accessible no-argument constructor; otherwise the reflective failure is
                // rethrown as IllegalStateException naming the class.
                instance = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            instances.add(instance);
            if (info.type() == AetherPluginType.Service) {
                // A repeated id replaces the earlier service in the map, so that one gets no queue
                // and no registered callbacks.
                services.put(info.id(), (AetherServicePlugin) instance);
            }
        }
        // Published before the initializers run, so an initializer that calls getService on this
        // thread sees the new services, because the lock is reentrant.
        sServices = services;

        for (Object instance : instances) {
            AetherPlugin info = instance.getClass().getAnnotation(AetherPlugin.class);
            if (info.type() == AetherPluginType.ServicePlugin) {
                AetherServicePlugin svc = services.get(info.svc());
                if (svc == null) {
                    // A plugin whose svc names no known service is only logged and skipped.
                    Log.e(LOG_TAG, "No service " + info.svc() + " for plugin " + info.id());
                } else {
                    svc.registerPlugin(info.id(), instance.getClass(), instance);
                }
            }
        }

        for (Object instance : instances) {
            // getMethods lists public methods only, inherited ones included, so a non-public
            // initializer is never called.
            for (Method method : instance.getClass().getMethods()) {
                if (method.isAnnotationPresent(AetherPluginInitializer.class)) {
                    callInitializer(instance, method, services);
                }
            }
        }

        // Comes after every initializer, so an initializer runs before any service holds the queue
        // or has its callbacks registered.
        RequestQueue queue = Volley.newRequestQueue(app, new HurlStack());
        for (AetherServicePlugin svc : services.values()) {
            svc.setRequestQueue(queue);
            app.registerActivityLifecycleCallbacks(svc.getActivityListener());
        }
    }

    /**
     * Each parameter gets the first service, in map order, that is an instance of its declared
     * type; for example, a parameter typed AuthService gets the first service that implements it.
     * If any parameter finds none, the method is logged and not called at all.
     */
    private static void callInitializer(Object instance, Method method, Map<String, AetherServicePlugin> services) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (AetherServicePlugin svc : services.values()) {
                if (types[i].isInstance(svc)) {
                    args[i] = svc;
                    break;
                }
            }
            if (args[i] == null) {
                Log.e(LOG_TAG, "No service of type " + types[i].getName() + " for " + method);
                return;
            }
        }
        try {
            // Any invocation failure, including an exception thrown inside the initializer, ends
            // initialize with IllegalStateException after the map has been published but before
            // queues are set.
            method.invoke(instance, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Initializer " + method + " failed", e);
        }
    }

    public static synchronized AetherServicePlugin getService(String id) throws ServiceNotFoundException {
        AetherServicePlugin svc = sServices.get(id);
        if (svc == null) {
            throw new ServiceNotFoundException(id);
        }
        return svc;
    }
}
