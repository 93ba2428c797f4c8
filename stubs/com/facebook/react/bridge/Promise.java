// Stand-in for React Native's Promise (com.facebook.react.bridge): keeps what it was resolved or
// rejected with.
package com.facebook.react.bridge;

public class Promise {
    private Object value;
    private String code;
    private String message;

    public void resolve(Object value) {
        this.value = value;
    }

    public void reject(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public Object getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
