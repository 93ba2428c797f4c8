/*
 * Registers the app's native modules with React Native: the Datatrans module and the Bluetooth
 * automation module, both built with the React application context.
 */
package com.zallanix.zipstall;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zallanix.zipstall.features.bluetooth.BluetoothAutomation;
import com.zallanix.zipstall.features.datatrans.DataTransModule;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules.
 */
public class ZipStallPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new pair of modules is made on each call.
        return Arrays.asList(new DataTransModule(reactContext), new BluetoothAutomation(reactContext));
    }
}
