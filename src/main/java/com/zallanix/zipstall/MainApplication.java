/*
 * The Android application that hosts React Native with the app's own package. It keeps the
 * application context in a static field for code that has no Context, such as API and RetryUtil,
 * and hands WorkManager its configuration.
 */
package com.zallanix.zipstall;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication, Configuration.Provider {

    /**
     * This is null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context appContext;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Only ZipStallPackage's native modules are registered.
            return Collections.singletonList(new ZipStallPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, unlike any activity.
        appContext = getApplicationContext();
    }

    /** WorkManager initializes on demand with this configuration when the app first uses it. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A default configuration, with no custom worker factory or executor.
        return new Configuration.Builder().build();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
