// Stand-in for React Native's DeviceEventManagerModule (com.facebook.react.modules.core): the
// emitter interface that ReactApplicationContext.getJSModule hands out.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
