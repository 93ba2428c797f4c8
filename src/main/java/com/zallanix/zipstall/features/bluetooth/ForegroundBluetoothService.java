/*
 * Runs as a foreground service that receives car Bluetooth connect, disconnect and update events
 * as intents, keeps a persistent notification, and reports trips to a backend. Each onStartCommand
 * posts its intent to a handler on a private background thread, so onHandleIntent handles one
 * event at a time in arrival order. Events are accepted only for MAC addresses in the repository's
 * registered device list and only while a user id is stored. A FOUND event posts a request and
 * starts buffering locations under a shared static callback. A later LOST stops updates, then
 * sends the buffered locations or waits for a single fix, and stops the service with that start id
 * after the response.
 */
package com.zallanix.zipstall.features.bluetooth;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.zallanix.zipstall.MainApplication;
import com.zallanix.zipstall.features.data.LocalStorage;
import com.zallanix.zipstall.features.data.RepositoryImpl;
import com.zallanix.zipstall.features.data.remote.API;
import com.zallanix.zipstall.features.location.LocationTracker;
import com.zallanix.zipstall.model.request.BluetoothEvent;
import com.zallanix.zipstall.model.trigger.Bluetooth;
import com.zallanix.zipstall.util.RetryUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

public class ForegroundBluetoothService extends Service {

    private static final String TAG = ForegroundBluetoothService.class.getSimpleName();
    /**
     * Event names are compared case-insensitively with the intent's event extra; FOUND and LOST
     * are also sent as the event type of the backend request.
     */
    private static final String BLUETOOTH_FOUND = "BLUETOOTH_FOUND";
    private static final String BLUETOOTH_LOST = "BLUETOOTH_LOST";
    private static final String BLUETOOTH_UPDATE = "BLUETOOTH_UPDATE";
    private static final String BLUETOOTH_NOTIFICATION_CHANNEL_ID = "bluetooth_notification_channel";

    private static final int NOTIFICATION_ID = 1;

    /**
     * Looper and handler of the background thread created in onCreate; onDestroy quits this
     * looper, which ends that thread.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * MAC of the last accepted car event, static so it outlives a single instance and reset in
     * onDestroy. While it is set, events from unknown devices leave the service running instead of
     * stopping it.
     */
    private static String bluetoothMac = null;

    private static String bluetoothEvent = null;

    /**
     * Intent extra keys that every start intent must carry, read in onHandleIntent.
     */
    public static final String KEY_BLUETOOTH_MAC = "btMac";
    public static final String KEY_BLUETOOTH_EVENT = "btEvent";

    private RepositoryImpl repo;

    /**
     * Callback that identifies the current tracking session in LocationTracker. FOUND replaces it
     * only when it is not tracking, and LOST and onDestroy use it to stop updates and to read or
     * clear its buffered locations.
     */
    private static LocationCallback callback;

    public ForegroundBluetoothService() {
        Log.d(TAG, TAG + " constructor called!");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Event handling, including repository file reads and location setup, runs on this thread
        // rather than the main thread.
        HandlerThread thread = new HandlerThread("ForegroundBluetoothService HandlerThread");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        repo = RepositoryImpl.getInstance();

        // From API 26 a notification must name an existing channel, so the channel is created
        // before the first startForeground; low importance with lights and vibration off keeps it
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "Android version Oreo");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(BLUETOOTH_NOTIFICATION_CHANNEL_ID, "Permanent notification at the top of the screen when phone and car are connected via Bluetooth.", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("Permanent notification at the top of the screen when phone and car are connected via Bluetooth.");
            channel.enableLights(false);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }

        // Enters the foreground state right away with an initial text; later events only replace
        // the notification's text.
        updateNotification("Internet is not available and Zipstall app does not work properly. Please try again later.");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        // The start id travels in arg1 so that a later stopSelf(startId) stops the service only if
        // no newer start has arrived since.
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);

        // If the process is killed before this start id is stopped, the system restarts the
        // service and redelivers the same intent, so the event is handled again rather than
        // dropped.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // With the static MAC cleared, the next instance stops itself on unknown-device events
        // until a car event is accepted again.
        bluetoothMac = null;

        // Stops tracking for the current session and discards its buffered locations so none are
        // carried into a later trip.
        LocationTracker.getInstance().stopLocationUpdates(callback);
        LocationTracker.getInstance().removeCollectedLocations(callback);

        // Ends the background thread; messages still queued on it are discarded by quit.
        mServiceLooper.quit();
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unpacks the intent and start id packed in onStartCommand.
            onHandleIntent((Intent) msg.obj, msg.arg1);
        }
    }

    private void onHandleIntent(Intent i, int startId) {

        Bundle b = i.getExtras();

        Log.d(TAG, "onHandleIntent");

        String macAddress = b.getString(KEY_BLUETOOTH_MAC);
        String event = b.getString(KEY_BLUETOOTH_EVENT);

        // Unknown device: if no car event has been accepted yet, the service stops; otherwise it
        // keeps running so a trip already in progress is not cut short.
        if (findCarBluetooth(macAddress) == null) {
            Log.i(TAG, "Event didn't originate from car Bluetooth");
            if (bluetoothMac == null || bluetoothMac.isEmpty()) {
                stopSelf(startId);
            }
            return;
        }

        // skip service if user is not authenticated anymore
        if (new LocalStorage(MainApplication.getAppContext()).getUserId() == -1) {
            Log.d(TAG, "ForegroundService initiated while user unauthenticated. Deleting BT file.");
            // Deleting the registered devices makes every later event fail findCarBluetooth above.
            RepositoryImpl.getInstance().removeRegisteredBluetoothDevices();
            stopSelf(startId);
            return;
        }

        bluetoothMac = macAddress;
        bluetoothEvent = event;
        // Seconds since the epoch, taken once so the notification and request refer to the same
        // event time.
        long time = System.currentTimeMillis() / 1000;

        // The text chosen here may be replaced again in makeBtRequests for the same event.
        if (bluetoothEvent.equalsIgnoreCase(BLUETOOTH_FOUND)) {
            updateNotification("Internet is not available and the app does not work properly. Please try again later.");
        }else if (bluetoothEvent.equalsIgnoreCase(BLUETOOTH_LOST)){
            updateNotification("Sending parking data");
        }
        else if (bluetoothEvent.equalsIgnoreCase(BLUETOOTH_UPDATE)) {
            updateNotification("Car Bluetooth is connected.");
        }

        List<Bluetooth> bluetoothList = repo.getRegisteredBluetoothDevices();

        if (bluetoothList == null || bluetoothList.size() <= 0) {
            Log.i(TAG, "User has no registered Bluetooth devices");
            return;
        }

        // Passes the static values just stored, so they match the incoming intent.
        makeBtRequests(bluetoothEvent, bluetoothMac, time, startId);
    }

    /**
     * Only FOUND and LOST take action; UPDATE and any other event end here and leave the service
     * running.
     */
    private void makeBtRequests(String event, String macAddress, long time, int startId) {

        // Checked on each event: without fine location, FOUND sends its request without tracking,
        // and a LOST with no buffered locations stops the service without sending a request.
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "Zipstall has location permission? " + hasLocationPermission);

        // car connected - start location listener, send connected request to backend
        if (event.equalsIgnoreCase(BLUETOOTH_FOUND)) {

            updateNotification("Car Bluetooth is connected.");
            sendBluetoothFoundRequest(time, macAddress);

            // A FOUND while tracking keeps the running callback, so its buffered locations stay
            // reachable for the LOST.
            if (hasLocationPermission && !LocationTracker.getInstance().isLocationTracking(callback)) {
                // start tracking the location
                callback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        // Buffers only the first location of each result batch, keyed by this
                        // callback instance.
                        Location lastLocation = locationResult.getLocations().get(0);
                        LocationTracker.getInstance().addLocation(lastLocation, this);
                    }
                };
                LocationTracker.getInstance().startLocationUpdates(MainApplication.getAppContext(), callback);
                Log.d(TAG, "Started location updates");
            }
        } else if (event.equalsIgnoreCase(BLUETOOTH_LOST)) { // car disconnected - stop location listener, send disconnected request to backend

            // Updates stop before the buffer is read, so no location arrives after the list below
            // is taken.
            LocationTracker.getInstance().stopLocationUpdates(callback);
            Log.d(TAG, "Stopped location updates");

            List<Location> locationList = LocationTracker.getInstance().getCollectedLocationsCopy(callback);

            // Buffered locations are sent right away and then cleared so the next trip starts with
            // an empty buffer; an empty buffer falls back to one fresh fix.
            if (!locationList.isEmpty()) {
                sendBluetoothLostRequest(locationList, time, macAddress, startId);
                LocationTracker.getInstance().removeCollectedLocations(callback);
            } else {

                // get a single location and use it on BT event
                if(hasLocationPermission) {
                    // The LOST request and the stop for this start id happen later, in the
                    // listener, when the fix arrives.
                    getSingleLocationAndSend(time, startId);
                    updateNotification("Waiting for GPS to start parking.");
                }else {
                    stopSelf(startId);
                }
            }
        }
    }

    /**
     * Posts FOUND without locations. A failed call hands the same request to RetryUtil.schedule
     * and a successful one cancels the pending retry; the service keeps running because the trip
     * continues.
     */
    private void sendBluetoothFoundRequest(long time, String bluetoothMac) {

        Log.d(TAG, "sendBluetoothFoundRequest()");

        int userId = new LocalStorage(MainApplication.getAppContext()).getUserId();

        if (userId == -1) {
            Log.w(TAG, "No user");
            return;
        }

        BluetoothEvent req = new BluetoothEvent(BLUETOOTH_FOUND, (int) time, bluetoothMac, null, userId);

        // The response callback is a Kotlin function type, so the lambda must return
        // Unit.INSTANCE.
        API.Companion.request(MainApplication.getAppContext(), API.Companion.getApi().postDevice(req), (response, error) -> {
            if (error != null) {
                RetryUtil.Companion.schedule(req);
            } else {
                RetryUtil.Companion.cancel();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * A null list is sent as an empty location list. After the response, whether it succeeded or
     * failed, the service stops unless an intent started it again after this LOST.
     */
    private void sendBluetoothLostRequest(List<Location> locationsList, long time, String bluetoothMac, int startId) {

        Log.d(TAG, "sendBluetoothLostRequest(): locations = " + locationsList);
        // Converts each Android location into the request's location model, in list order.
        List<com.zallanix.zipstall.model.misc.Location> locations = new ArrayList<>();

        if (locationsList != null) {

            for (Location loc : locationsList) {
                locations.add(com.zallanix.zipstall.model.misc.Location.fromAndroidLocation(loc));
            }
        }

        int userId = new LocalStorage(MainApplication.getAppContext()).getUserId();

        // Without a user the method returns before sending and before stopSelf, so the service
        // stays running.
        if (userId == -1) {
            Log.w(TAG, "No user");
            return;
        }

        BluetoothEvent req = new BluetoothEvent(BLUETOOTH_LOST, (int) time, bluetoothMac, locations, userId);

        API.Companion.request(MainApplication.getAppContext(), API.Companion.getApi().postDevice(req), (response, error) -> {
            if (error != null) {
                RetryUtil.Companion.schedule(req);
            } else {
                RetryUtil.Companion.cancel();
            }
            // Runs after both success and failure; with startId, the stop is skipped if a newer
            // intent arrived after this LOST.
            stopSelf(startId);
            return Unit.INSTANCE;
        });
    }

    /**
     * Calls startForeground with the same notification id each time, which replaces the shown
     * notification and keeps the service in the foreground. Before API 26 channels do not exist,
     * so NotificationCompat with default priority is used instead.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification(String text) {

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, BLUETOOTH_NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(text)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setTicker(text)
                    .build();

        } else {
            notification = new NotificationCompat.Builder(this, BLUETOOTH_NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(text)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setTicker(text)
                    .build();
        }
        startForeground(NOTIFICATION_ID, notification);
    }

    // ===========================================================
    // Helper methods
    // ===========================================================

    @Nullable
    private Bluetooth findCarBluetooth(String macAddress) {

        // Returns the first registered device whose MAC equals the given one ignoring case, so
        // upper- and lower-case hex forms match; a null list or no match yields null.
        List<Bluetooth> bluetoothList = repo.getRegisteredBluetoothDevices();

        if (bluetoothList == null) {
            return null;
        }

        for (Bluetooth b : bluetoothList) {
            if (b.getMac().equalsIgnoreCase(macAddress)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Used when no locations were collected while the car was connected: requests a single location
     * and sends the Bluetooth lost event with it.
     *
     * @param timeNow time of bluetooth disconnected event
     */
    private void getSingleLocationAndSend(long timeNow, int startId) {

        // Holds the single fix, since sendBluetoothLostRequest takes a list.
        LinkedList<Location> locations = new LinkedList<>();
        // The MAC and callback of this LOST, kept for the location that arrives later.
        String lostMac = bluetoothMac;
        LocationCallback lostCallback = callback;

        // single location listener
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A null fix is ignored and nothing is sent for it.
                if (location != null) {
                    locations.add(location);
                    updateNotification("Sending parking data");
                    // Sending also stops the service for this start id once the response arrives.
                    sendBluetoothLostRequest(locations, timeNow, lostMac, startId);
                    // Clears any buffer kept under this LOST's callback once the single location
                    // is sent.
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
        // The LOST request and the service stop both wait on the tracker delivering a fix to this
        // listener.
        LocationTracker.getInstance().getSingleLocation(locationListener);
    }
}
