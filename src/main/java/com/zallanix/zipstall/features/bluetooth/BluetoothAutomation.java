/*
 * Exposes Bluetooth and battery-optimization controls to React Native JavaScript as a native
 * module. setBluetoothMacs stores the watched device addresses in the RepositoryImpl singleton and
 * passes them to ConnectivityUtil to update the foreground service. setUserID and setBaseURL write
 * to LocalStorage, and clear resets the user id and removes the stored devices. The query methods
 * answer through promises. The constructor saves its context in a static field so other native
 * code can call postEvent to send events to JavaScript, which only works once an instance of the
 * module has been built.
 */
package com.zallanix.zipstall.features.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zallanix.zipstall.MainApplication;
import com.zallanix.zipstall.features.data.LocalStorage;
import com.zallanix.zipstall.features.data.RepositoryImpl;
import com.zallanix.zipstall.model.trigger.Bluetooth;
import com.zallanix.zipstall.util.ConnectivityUtil;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothAutomation extends ReactContextBaseJavaModule {
    /**
     * Static so that the static postEvent can reach the bridge; it holds the context of the most
     * recently constructed instance and is null before any instance exists.
     */
    private static ReactApplicationContext rContext;

    public BluetoothAutomation(ReactApplicationContext reactContext) {
        super(reactContext);

        rContext = reactContext;
    }

    @ReactMethod
    public void setBluetoothMacs(ReadableArray macs) {
        ArrayList<Bluetooth> devices = new ArrayList<>();

        for (int i = 0; i < macs.size(); i++) {
            // JavaScript sends only address strings, so each entry gets an empty name; an empty
            // array produces an empty list that is still passed to both calls below.
            devices.add(new Bluetooth("", macs.getString(i)));
        }

        // The same list object is given to the repository and then to the service update.
        RepositoryImpl.getInstance().setRegisteredBluetoothDevices(devices);
        ConnectivityUtil.updateBluetoothForegroundService(devices);
    }

    @ReactMethod
    public void setUserID(Integer userID) {
        LocalStorage localStorage = new LocalStorage(MainApplication.getAppContext());
        localStorage.setUserId(userID);
    }

    @ReactMethod
    public void setBaseURL(String baseUrl) {
        LocalStorage localStorage = new LocalStorage(MainApplication.getAppContext());
        localStorage.setBaseUrl(baseUrl);
    }

    @ReactMethod
    public void clear() {
        LocalStorage localStorage = new LocalStorage(MainApplication.getAppContext());
        // -1 marks the cleared user id; the stored base URL is left unchanged.
        localStorage.setUserId(-1);

        RepositoryImpl.getInstance().removeRegisteredBluetoothDevices();
    }

    @ReactMethod
    public void getDevices(Promise promise) {
        try {
            // getDefaultAdapter returns null when the device has no Bluetooth, so that case and a
            // disabled adapter both reject with BLUETOOTH_DISABLED.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // Bonded means paired, not necessarily connected; each one becomes a map with
                // "mac" and "name" keys in the resolved array.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

                WritableArray pairedDevicesWritableArray = Arguments.createArray();
                for (BluetoothDevice device: devices) {
                    WritableMap deviceWritableMap = Arguments.createMap();
                    deviceWritableMap.putString("mac", device.getAddress());
                    deviceWritableMap.putString("name", device.getName());
                    pairedDevicesWritableArray.pushMap(deviceWritableMap);
                }

                promise.resolve(pairedDevicesWritableArray);
            } else { // Bluetooth is disabled.
                promise.reject("BLUETOOTH_DISABLED", "Bluetooth is disabled.");
            }
        } catch (Exception e) {
            // Any exception, including a SecurityException from a missing Bluetooth permission, is
            // reported under this single code.
            promise.reject("BLUETOOTH_ERROR", "Bluetooth error, probably no permissions.");
        }
    }

    @ReactMethod
    public void needsBatteryOptimization(Promise promise) {
        Context context = MainApplication.getAppContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Battery-optimization exemptions exist only from API 23; on older versions, or without a
        // PowerManager, the promise resolves false. On API 23+ it resolves true while the app is
        // still subject to optimization.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager != null) {
                Log.d("BluetoothAutomation", "missingOptimizationExemption(): " + !powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
                promise.resolve(!powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
                return;
            }
        }

        promise.resolve(false);
    }

    @ReactMethod
    public void requestBatteryOptimization() {
        Context context = MainApplication.getAppContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager != null) {
                // The system prompt opens only when the app is not yet exempt. The user's answer
                // is not reported back, so JavaScript has to call needsBatteryOptimization again
                // to see it.
                if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK is needed because the activity is started from an application
                    // context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Log.i("BluetoothAutomation", "Started optimization permission intent");
                    this.getReactApplicationContext().startActivity(intent);
                }
            }
        }
    }

    @ReactMethod
    public void isBluetoothEnabled(Promise promise) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) { // device supports bluetooth
            // Resolves true or false. Only missing hardware rejects, and unlike getDevices no
            // exception is caught here.
            promise.resolve(bluetoothAdapter.isEnabled());
        } else { // Device does not support Bluetooth
            promise.reject("-1", "Bluetooth not supported");
        }
    }

    /**
     * Emits the map to JavaScript as a "postEvent" device event. It throws a NullPointerException
     * if called before any module instance has set rContext.
     */
    public static void postEvent(WritableMap params) {
        rContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit("postEvent", params);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up in NativeModules under this name.
        return "BluetoothAutomationAndroid";
    }
}
