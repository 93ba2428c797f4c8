/*
 * Helpers for the Robolectric tests. launch runs MainActivity through its setup lifecycle and
 * returns the React context held by the application's host. module then reads a native module from
 * that context by its registered name, so tests call launch first. waitUntil polls a condition.
 */
package com.zallanix.zipstall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Launches the app as Android does and reaches the modules its package registered.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static ReactApplicationContext launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((MainApplication) activity.getApplication()).getReactNativeHost().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    public static <T extends NativeModule> T module(ReactApplicationContext context, String name) {
        // The cast is unchecked, so a wrong type argument fails with ClassCastException only where
        // the caller assigns the result.
        return (T) context.getNativeModules().get(name);
    }

    /** Runs the main looper until the condition holds; answers from other threads are awaited. */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten-second wall-clock deadline; each pass idles the main looper, then sleeps 20 ms so
        // work on other threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
