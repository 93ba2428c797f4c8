/*
 * Turns Bluetooth events from registered car devices into backend reports, and attaches recent
 * location fixes to a LOST report. handleBluetoothStatusChange checks the device against the
 * registered list, packs the status and MAC into an Intent bundle and passes it straight to
 * handleBTIntent. That method checks the device again, requires a stored user id and then calls
 * makeBtRequests. A FOUND event posts a report and, with fine location permission, starts tracking
 * under the shared static callback. A LOST event stops that callback and sends its cached fixes,
 * or else first fetches one fix. updateBluetoothForegroundService looks for a connected registered
 * device and stops the foreground service if it finds none.
 */
package com.zallanix.zipstall.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.zallanix.zipstall.MainApplication;
import com.zallanix.zipstall.features.bluetooth.ForegroundBluetoothService;
import com.zallanix.zipstall.features.data.LocalStorage;
import com.zallanix.zipstall.features.data.RepositoryImpl;
import com.zallanix.zipstall.features.data.remote.API;
import com.zallanix.zipstall.features.location.LocationTracker;
import com.zallanix.zipstall.model.request.BluetoothEvent;
import com.zallanix.zipstall.model.trigger.Bluetooth;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

public class ConnectivityUtil {

    private static final String TAG = ConnectivityUtil.class.getSimpleName();

    /**
     * Bundle keys under which the event name and the device MAC travel from
     * handleBluetoothStatusChange to handleBTIntent.
     */
    public static final String KEY_BLUETOOTH_MAC = "btMac";
    public static final String KEY_BLUETOOTH_EVENT = "btEvent";

    /**
     * Event names sent in reports. Incoming events are matched against them ignoring case.
     * BLUETOOTH_UPDATE matches neither branch in makeBtRequests, so an UPDATE posts nothing.
     */
    private static final String BLUETOOTH_FOUND = "BLUETOOTH_FOUND";
    private static final String BLUETOOTH_LOST = "BLUETOOTH_LOST";
    private static final String BLUETOOTH_UPDATE = "BLUETOOTH_UPDATE";

    /**
     * Shared between FOUND and LOST, so a LOST event can only stop the callback created by the
     * first FOUND since the last LOST.
     */
    private static LocationCallback callback;
    /**
     * These are set only once a user id exists, and hold the last event's values.
     * getSingleLocationAndSend reads bluetoothMac when a LOST event has to fetch a fix first.
     */
    private static String bluetoothMac, bluetoothEvent;

    public static void handleBluetoothStatusChange(Context context, String status, BluetoothDevice device) {
        // see whether the BluetoothDevice associated with this broadcast is of interest; if not, return
        Bluetooth foundDevice = ConnectivityUtil.findCarBluetooth(device.getAddress());

        if (foundDevice == null) {
            Log.d(TAG, "No matching bluetooth, not starting foreground service");
            return;
        }

        // before handling the event, add bluetooth event data to intent
        Intent foregroundIntent = new Intent(context, ForegroundBluetoothService.class);
        Bundle bluetoothData = new Bundle();
        bluetoothData.putString(KEY_BLUETOOTH_EVENT, status);
        bluetoothData.putString(KEY_BLUETOOTH_MAC, device.getAddress());
        foregroundIntent.putExtras(bluetoothData);

        Log.d(TAG, "Current version code is " + Build.VERSION.SDK_INT);
        handleBTIntent(context, foregroundIntent);
    }

    private static void handleBTIntent(Context context, Intent intent) {

        Bundle bluetoothData = intent.getExtras();

        Log.d(TAG, "onHandleIntent");

        String btMac = bluetoothData.getString(KEY_BLUETOOTH_MAC);
        String btEvent = bluetoothData.getString(KEY_BLUETOOTH_EVENT);

        // Repeats the registered-device lookup against the repository's current list, using the
        // MAC taken from the bundle.
        Bluetooth matchingBluetooth = ConnectivityUtil.findCarBluetooth(btMac);
        if (matchingBluetooth == null) {
            Log.i(TAG, "Event didn't originate from car Bluetooth");
            return;
        }

        // don't continue if user unauthenticated
        LocalStorage localStorage = new LocalStorage(MainApplication.getAppContext());

        // -1 means no user is signed in. In that case the stored device list is removed, so later
        // events stop at findCarBluetooth.
        if (localStorage.getUserId() == -1) {
            Log.d(TAG, "ForegroundService initiated while user unauthenticated. Deleting BT file.");
            RepositoryImpl.getInstance().removeRegisteredBluetoothDevices();

        } else {

            // @todo: can we remove global BT vars?
            bluetoothMac = btMac;
            bluetoothEvent = btEvent;

            long startTime = System.currentTimeMillis();
            // Whole seconds since the epoch, later cast to int for the event. For example,
            // 12,345,678 ms becomes 12,345 s.
            long sendTime = startTime / 1000;

            // fetch local Bluetooth data; return if none
            List<Bluetooth> btData = RepositoryImpl.getInstance().getRegisteredBluetoothDevices();
            if (btData == null || btData.size() <= 0) {
                Log.i(TAG, "User has no registered Bluetooth devices");

            } else { // Bluetooth data exists; hit API to update status

                makeBtRequests(context, bluetoothEvent, bluetoothMac, sendTime);
            }
        }
    }

    private static void makeBtRequests(Context context, final String bluetoothEvent, String btMac, long sendTime) {

        // check location permission
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasLocationPermission = permission == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "Zipstall has location permission? " + hasLocationPermission);

        // Compared ignoring case, so "bluetooth_found" also matches.
        if (bluetoothEvent.equalsIgnoreCase(BLUETOOTH_FOUND)) {

            // The FOUND report is sent whether or not location permission is granted.
            sendBluetoothFoundRequest(sendTime, btMac);

            // A FOUND while tracking keeps the running callback, so its cached fixes stay reachable
            // for the LOST.
            if (hasLocationPermission && !LocationTracker.getInstance().isLocationTracking(callback)) {

                // The new callback replaces the static field, so a later LOST acts on this one.
                callback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        // Only the first fix of each result is cached; any other fixes delivered
                        // in the same result are dropped.
                        LocationTracker.getInstance().addLocation(locationResult.getLocations().get(0), this);
                    }
                };

                LocationTracker.getInstance().startLocationUpdates(MainApplication.getAppContext(), callback);
                Log.d(TAG, "Started location updates");
            }
        } else if (bluetoothEvent.equalsIgnoreCase(BLUETOOTH_LOST)) {

            // @todo: handle nulls in here to handle saying we lost Bluetooth without finding it first?

            LocationTracker.getInstance().stopLocationUpdates(callback);

            Log.d(TAG, "Stopped location updates");

            // Updates are stopped before the copy is taken. If no FOUND ever started tracking,
            // callback is null, both calls return at once and the copy is empty. After an earlier
            // LOST, the old callback has neither an entry nor a list left, so the copy is also
            // empty.
            List<Location> collectedLocations = LocationTracker.getInstance().getCollectedLocationsCopy(callback);

            if (!collectedLocations.isEmpty()) {

                sendBluetoothLostRequest(collectedLocations, sendTime, btMac);
                // The cache entry is dropped as soon as the request is issued, without waiting for
                // its response.
                LocationTracker.getInstance().removeCollectedLocations(callback);

            } else if (hasLocationPermission) {

                // With no cached fixes and no permission, no LOST report is sent at all.
                getSingleLocationAndSend(sendTime);
            }
        }
    }

    private static void sendBluetoothFoundRequest(long sendTime, String btMac) {

        Log.d(TAG, "sendBluetoothFoundRequest()");

        LocalStorage localStorage = new LocalStorage(MainApplication.getAppContext());
        int userId = localStorage.getUserId();

        if (userId == -1) {
            Log.w(TAG, "No user");
            return;
        }

        // The seconds value fits in an int. A FOUND report carries no locations, so null is passed
        // in their place.
        BluetoothEvent event = new BluetoothEvent(BLUETOOTH_FOUND, (int) sendTime, btMac, null, userId);

        API.Companion.request(
                MainApplication.getAppContext(),
                API.Companion.getApi().postDevice(event),
                (response, error) -> {
                    if (error != null) {
                        // A failed post gives the event to RetryUtil for rescheduling. A
                        // successful one calls cancel, which takes no argument.
                        RetryUtil.Companion.schedule(event);
                    } else {
                        RetryUtil.Companion.cancel();
                    }
                    // The callback is a Kotlin function type, so the Java lambda must return Unit.
                    return Unit.INSTANCE;
                });
    }


    private static void sendBluetoothLostRequest(List<Location> locations, long sendTime, String btMac) {

        Log.d(TAG, "sendBluetoothLostRequest(): locations = " + locations);

        List<com.zallanix.zipstall.model.misc.Location> myLocations = new ArrayList<>();

        if (locations != null) {
            for (Location location : locations) {
                // Each platform Location is converted into the app's own Location model for the
                // request body.
                myLocations.add(com.zallanix.zipstall.model.misc.Location.fromAndroidLocation(location));
            }
        }

        LocalStorage localStorage = new LocalStorage(MainApplication.getAppContext());
        int userId = localStorage.getUserId();

        // Without a user the method returns after the conversion and sends nothing.
        if (userId == -1) {
            Log.w(TAG, "No user");
            return;
        }

        BluetoothEvent event = new BluetoothEvent(BLUETOOTH_LOST, (int) sendTime, btMac, myLocations, userId);

        API.Companion.request(
                MainApplication.getAppContext(),
                API.Companion.getApi().postDevice(event),
                (response, error) -> {
                    if (error != null) {
                        RetryUtil.Companion.schedule(event);
                    } else {
                        RetryUtil.Companion.cancel();
                    }
                    return Unit.INSTANCE;
                });
    }

    private static void getSingleLocationAndSend(long sendTime) {

        // This list only ever holds the single fix that the listener receives.
        final LinkedList<Location> collectedLocations = new LinkedList<>();
        // The MAC and callback of this LOST event, kept for the fix that arrives later.
        final String lostMac = bluetoothMac;
        final LocationCallback lostCallback = callback;

        LocationListener listener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    collectedLocations.add(location);
                    // Drops the cache entry of the callback captured at LOST time; if that
                    // callback was null, removeCollectedLocations just logs a warning.
                    sendBluetoothLostRequest(collectedLocations, sendTime, lostMac);
                    LocationTracker.getInstance().removeCollectedLocations(lostCallback);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // If no LocationManager is available, the listener never fires and no LOST report is sent.
        LocationTracker.getInstance().getSingleLocation(listener);

    }

    public static void updateBluetoothForegroundService(ArrayList<Bluetooth> data) {
        /**
         * check if a car Bluetooth is connected to keep track of status
         */
        boolean found = false;

        // An empty list skips the probe and goes straight to stopping the service.
        if (data.size() > 0) {
            Context context = MainApplication.getAppContext();
            BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            for (Bluetooth bluetooth : data) {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bluetooth.getMac());

                try {
                    // isConnected is looked up by reflection. Any exception, including a missing
                    // method, is logged and the device counts as not connected.
                    Method m = device.getClass().getMethod("isConnected", (Class[]) null);
                    boolean connected = (boolean) m.invoke(device, (Object[]) null);
                    Log.i(TAG, "isConnected() - device=" + bluetooth.getName() + ", connected=" + connected);
                    if (connected) {
                        found = true;
                        // The first connected device triggers an UPDATE event and ends the loop.
                        ConnectivityUtil.handleBluetoothStatusChange(context, ConnectivityUtil.BLUETOOTH_UPDATE, device);
                        break;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "isConnected() failed");
                }
            }
        }

        if (!found) {
            Log.d(TAG, "No bluetooth connection, stopping foreground service");
            Context context = MainApplication.getAppContext();
            // Runs when the list is empty or no device reported a connection.
            context.stopService(new Intent(context, ForegroundBluetoothService.class));
        }
    }

    /**
     * determine if Bluetooth device provided matches one of the registered car Bluetooth devices
     *
     * @param bluetoothMac the MAC address of the Bluetooth device in question
     * @return the registered car Bluetooth with this MAC, else null
     */
    private static Bluetooth findCarBluetooth(String bluetoothMac) {
        // A null list from the repository means no match. MACs are compared ignoring case, so
        // "ab:cd" matches "AB:CD".
        List<Bluetooth> data = RepositoryImpl.getInstance().getRegisteredBluetoothDevices();

        if (data == null) {
            return null;
        }

        for (Bluetooth bluetooth : data) {
            if (bluetooth.getMac().equalsIgnoreCase(bluetoothMac)) {
                return bluetooth;
            }
        }

        return null;
    }


}
