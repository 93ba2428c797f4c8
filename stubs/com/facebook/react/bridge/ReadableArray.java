// Stand-in for React Native's ReadableArray (com.facebook.react.bridge), backed by a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray {
    protected final List<Object> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public WritableMap getMap(int index) {
        return (WritableMap) values.get(index);
    }
}
