/*
 * A single process-wide tracker that starts and stops fused location updates for each
 * LocationCallback and fronts a LocationCache holding each callback's collected fixes.
 * startLocationUpdates records which client served each callback, so stopLocationUpdates can
 * remove updates from that same client. The two-argument form also opens a cache list for the
 * callback. The callback's owner then feeds fixes back through addLocation and reads them with
 * getCollectedLocationsCopy. getSingleLocation is separate: it asks the platform LocationManager
 * for one fine-accuracy fix.
 */
package com.zallanix.zipstall.features.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zallanix.zipstall.MainApplication;
import com.zallanix.zipstall.model.misc.LocationCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationTracker {
    private static final String TAG = LocationTracker.class.getSimpleName();

    /**
     * Upper bound on how long the fused provider may hold fixes back and deliver them together in
     * one result.
     */
    private static final long MAX_WAIT_TIME = 3000;  // 3 seconds
    private static final long UPDATE_INTERVAL = 2000;  // 2 seconds
    /**
     * Half of UPDATE_INTERVAL, so 2000 / 2 = 1000 ms is the quickest rate at which fixes may be
     * delivered.
     */
    private static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL / 2; // 1 second

    /**
     * Created lazily inside the synchronized getInstance, so at most one tracker exists.
     */
    private static volatile LocationTracker instance;


    private volatile LocationCache locationCache = new LocationCache();
    /**
     * An entry exists only between startLocationUpdates and stopLocationUpdates for a callback,
     * and isLocationTracking reads exactly this.
     */
    private final Map<LocationCallback, FusedLocationProviderClient> locationCallbackMap = new ConcurrentHashMap<>();


    private LocationTracker() {
    }

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }

        return instance;
    }

    public void startLocationUpdates(Context context, LocationCallback callback) {
        Log.d(TAG, "startLocationUpdates()");

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

        locationCallbackMap.put(callback, client);
        // Puts a fresh empty list for this callback, which discards any fixes cached earlier under
        // the same callback.
        locationCache.startCollecting(callback);

        // Results arrive on the main looper, so onLocationResult and the addLocation it triggers
        // run on the UI thread.
        client.requestLocationUpdates(createLocationRequest(), callback, Looper.getMainLooper());
    }

    /**
     * Unlike the other overload, this one opens no cache list, so addLocation for this callback
     * only logs a warning unless startCollecting was called. The null looper leaves the delivery
     * thread to the library's default for the calling thread.
     */
    public void startLocationUpdates(Context context, LocationCallback callback, LocationRequest request) {
        Log.d(TAG, "startLocationUpdates()");

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

        locationCallbackMap.put(callback, client);
        client.requestLocationUpdates(request, callback, null);

    }

    /**
     * The null check comes first because ConcurrentHashMap throws on a null key; a null callback
     * therefore reads as not tracking.
     */
    public boolean isLocationTracking(LocationCallback callback) {
        if (callback == null) {
            return false;
        }
        return locationCallbackMap.get(callback) != null;
    }

    private LocationRequest createLocationRequest() {
        Log.d(TAG, "createLocationRequest");
        LocationRequest request = new LocationRequest();

        // set frequency
        request.setInterval(UPDATE_INTERVAL);

        // set the fastest frequency
        request.setFastestInterval(FASTEST_UPDATE_INTERVAL);

        // set accuracy
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setMaxWaitTime(MAX_WAIT_TIME);

        return request;
    }

    public void stopLocationUpdates(LocationCallback callback) {
        Log.d(TAG, "stopLocationUpdates()");
        // Same guard as in isLocationTracking: a null key would make remove throw.
        if (callback == null) {
            return;
        }
        // Fetching and removing in one step means a second stop for the same callback finds
        // nothing and does not call removeLocationUpdates again. The cached fixes are kept until
        // removeCollectedLocations is called.
        FusedLocationProviderClient client = locationCallbackMap.remove(callback);
        if (client != null) {
            client.removeLocationUpdates(callback);
        }
    }

    public LocationCache getLocationCache() {
        return locationCache;
    }

    public void addLocation(Location location, LocationCallback callback) {
        locationCache.addLocation(location, callback);
    }

    public List<Location> getCollectedLocationsCopy(LocationCallback callback) {
        return locationCache.getCollectedLocationsCopy(callback);
    }

    public void removeCollectedLocations(LocationCallback callback) {
        locationCache.removeCollectedLocations(callback);
    }

    /**
     * The listener is called once, on the calling thread's looper because null is passed. If the
     * location service is unavailable, the listener is never called.
     */
    public void getSingleLocation(LocationListener listener) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        LocationManager locationManager = (LocationManager) MainApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.requestSingleUpdate(criteria, listener, null);
        }
    }
}
