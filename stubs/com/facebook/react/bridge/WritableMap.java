// Stand-in for React Native's WritableMap (com.facebook.react.bridge), backed by a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
