// Stand-in for React Native's ReactApplicationContext (com.facebook.react.bridge): holds the
// registered native modules and the current activity, and keeps every event emitted to
// JavaScript, in order, where a caller can read it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<Map.Entry<String, Object>> emittedEvents = new ArrayList<>();
    private Activity currentActivity;

    /**
     * In this stub emit only appends the event name and data to emittedEvents, and nothing reaches
     * JavaScript.
     */
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Any other interface throws here, whereas React Native returns a proxy for each
        // JavaScript module.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return (T) emitter;
    }

    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
