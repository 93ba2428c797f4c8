/*
 * Tests the BluetoothAutomation native module against Robolectric shadows of the Bluetooth
 * adapter, power manager and application. Before each test the app is launched, the module is
 * fetched by its registered name and cleared, so stored data from an earlier test does not carry
 * over. Stored MACs are read back through IOUtil from bluetooth.dat, and started or stopped
 * services and activities from the application shadow. Promise objects are built directly and read
 * with getValue or getCode after each call.
 */
package com.zallanix.zipstall.features.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.zallanix.zipstall.AppTestSupport;
import com.zallanix.zipstall.MainApplication;
import com.zallanix.zipstall.features.data.LocalStorage;
import com.zallanix.zipstall.model.trigger.Bluetooth;
import com.zallanix.zipstall.util.IOUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAutomationTest {

    private ReactApplicationContext context;
    private BluetoothAutomation module;
    private Application app;

    @Before
    public void launch() {
        context = AppTestSupport.launch();
        module = AppTestSupport.module(context, "BluetoothAutomationAndroid");
        // clear resets the user ID and removes the device file; userIdBaseUrlAndClear shows that
        // it keeps the base URL.
        module.clear();
        app = (Application) MainApplication.getAppContext();
        // Android 12 and later guard bonded-device and device-name queries with BLUETOOTH_CONNECT,
        // so it is granted before any test calls the module.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void setBluetoothMacsStoresDevicesAndStopsServiceWhenNoneIsConnected() {
        WritableArray macs = Arguments.createArray();
        macs.pushString("00:11:22:33:44:55");
        macs.pushString("AA:BB:CC:DD:EE:FF");
        module.setBluetoothMacs(macs);

        // The list comes back in the order the MACs were pushed.
        List<Bluetooth> stored = IOUtil.readSerializable("bluetooth.dat");
        assertEquals(Arrays.asList("00:11:22:33:44:55", "AA:BB:CC:DD:EE:FF"),
                Arrays.asList(stored.get(0).getMac(), stored.get(1).getMac()));
        // With no device connected, storing the MACs stops ForegroundBluetoothService, which the
        // shadow records as the next stopped service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ForegroundBluetoothService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void userIdBaseUrlAndClear() {
        LocalStorage storage = new LocalStorage(app);
        module.setUserID(42);
        module.setBaseURL("http://127.0.0.1:1/api/");
        WritableArray macs = Arguments.createArray();
        macs.pushString("00:11:22:33:44:55");
        module.setBluetoothMacs(macs);
        assertEquals(42, storage.getUserId());
        assertEquals("http://127.0.0.1:1/api/", storage.getBaseUrl());

        module.clear();

        // After clear the user ID reads -1 and readSerializable returns null for the device file,
        // while the base URL set above stays.
        assertEquals(-1, storage.getUserId());
        assertEquals("http://127.0.0.1:1/api/", storage.getBaseUrl());
        assertNull(IOUtil.readSerializable("bluetooth.dat"));
    }

    @Test
    public void getDevicesListsPairedDevicesOrRejectsWhenDisabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice headset = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        ShadowBluetoothDevice shadowCar = shadowOf(car);
        shadowCar.setName("Car");
        shadowOf(headset).setName("Headset");
        // Both devices are bonded and the adapter is enabled; with the adapter off, getDevices
        // rejects instead.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, headset)));
        shadowOf(adapter).setEnabled(true);

        Promise paired = new Promise();
        module.getDevices(paired);
        // getDevices resolves with an array of maps, each holding mac and name keys.
        WritableArray devices = (WritableArray) paired.getValue();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            found.add(devices.getMap(i).getString("mac") + "=" + devices.getMap(i).getString("name"));
        }
        // Compared as sets because bonded devices come from a HashSet with no fixed order; the
        // size check below then rules out duplicates.
        assertEquals(new HashSet<>(Arrays.asList("00:11:22:33:44:55=Car", "AA:BB:CC:DD:EE:FF=Headset")),
                new HashSet<>(found));
        assertEquals(2, found.size());

        shadowOf(adapter).setEnabled(false);
        Promise disabled = new Promise();
        module.getDevices(disabled);
        // A disabled adapter rejects with code BLUETOOTH_DISABLED rather than resolving.
        assertEquals("BLUETOOTH_DISABLED", disabled.getCode());
    }

    @Test
    public void isBluetoothEnabledFollowsTheAdapter() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Promise on = new Promise();
        module.isBluetoothEnabled(on);
        // Each promise captures the state at call time, so on keeps true after the adapter is
        // turned off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Promise off = new Promise();
        module.isBluetoothEnabled(off);

        assertEquals(true, on.getValue());
        assertEquals(false, off.getValue());
    }

    @Test
    public void batteryOptimizationCheckAndRequest() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // While the package is not exempt, needsBatteryOptimization resolves true.
        shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        Promise needs = new Promise();
        module.needsBatteryOptimization(needs);
        assertEquals(true, needs.getValue());

        module.requestBatteryOptimization();
        // requestBatteryOptimization starts the system exemption request for this package,
        // addressed by a package: URI.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Promise exempt = new Promise();
        module.needsBatteryOptimization(exempt);
        assertEquals(false, exempt.getValue());
    }

    @Test
    public void postEventReachesTheEmitter() {
        WritableMap params = Arguments.createMap();
        params.putString("kind", "parking");
        // postEvent is static and needs no module instance; it emits through the launched context.
        BluetoothAutomation.postEvent(params);

        Map.Entry<String, Object> event = context.getEmittedEvents().get(context.getEmittedEvents().size() - 1);
        assertEquals("postEvent", event.getKey());
        // Identity check: the emitted value is the very map passed in, not a copy.
        assertTrue(event.getValue() == params);
    }
}
