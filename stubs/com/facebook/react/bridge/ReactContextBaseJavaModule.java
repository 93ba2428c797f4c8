// Stand-in for React Native's ReactContextBaseJavaModule (com.facebook.react.bridge).
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        // A module built with a null context gets null here, unlike React Native, whose class
        // fails an assertion instead.
        return reactContext;
    }
}
