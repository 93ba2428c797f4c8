/*
 * Keeps an ordered list of Location fixes for each LocationCallback, trimmed to the minute before
 * that list's newest fix. startCollecting opens a list, addLocation appends and then trims,
 * getCollectedLocationsCopy trims and then returns copies, and removeCollectedLocations drops the
 * list. The lists are synchronized LinkedLists held in a ConcurrentHashMap, and the trim and the
 * copy lock the list itself while they iterate.
 */
package com.zallanix.zipstall.model.misc;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationCallback;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationCache {
    private static final String TAG = LocationCache.class.getSimpleName();

    /**
     * Whether a callback has a key here decides if its fixes are stored; fixes for a callback
     * without a key are dropped.
     */
    private final Map<LocationCallback, List<Location>> collectedLocationsMap = new ConcurrentHashMap<>();

    public void startCollecting(LocationCallback callback) {
        // Replaces any existing list for the callback, so fixes collected under it before are
        // lost.
        collectedLocationsMap.put(callback, Collections.synchronizedList(new LinkedList<>()));
    }

    public void addLocation(Location location, LocationCallback callback) {
        Log.d(TAG, "Add location");
        if (callback != null) {

            List<Location> locations = collectedLocationsMap.get(callback);

            if (locations != null) {
                locations.add(location);
            } else {
                Log.w(TAG, "addLocation(): Didn't find locations list for this callback");
            }
        } else {
            Log.w(TAG, "addLocation(): callback is null");
        }
        // This also runs when callback is null; removeExpiredLocations then returns at once.
        this.removeExpiredLocations(callback);
    }

    private void removeExpiredLocations(LocationCallback callback) {
        if (callback == null) {
            return;
        }

        List<Location> locations = collectedLocationsMap.get(callback);
        if (locations == null || locations.size() == 0) {
            return;
        }
        // Locking the list object is the same lock that synchronizedList uses for add, so no fix
        // is added while the iterator walks and removes.
        synchronized (locations) {
            // get time of last sequential location
            long currentLocationTime = locations.get(locations.size() - 1).getTime();

            // Example: the newest fix at 1,000,000 ms gives a cutoff of 940,000. A fix at 939,999
            // is removed and one at 940,000 is kept.
            long expiredLocationTime = currentLocationTime - (1000 * 60);

            Iterator<Location> iterator = locations.iterator();

            while (iterator.hasNext()) {
                Location l = iterator.next();

                if (l.getTime() < expiredLocationTime) {
                    iterator.remove();
                } else {
                    // The loop stops at the first fix inside the window, relying on the append
                    // order matching time order. An older fix placed after a newer one would
                    // therefore be kept.
                    break;
                }
            }
        }
    }

    public List<Location> getCollectedLocationsCopy(LocationCallback callback) {

        // Trims before copying, so the copy only holds fixes within a minute of the newest one.
        this.removeExpiredLocations(callback);

        LinkedList<Location> locations = new LinkedList<>();
        if (callback == null) {
            return locations;
        }
        List<Location> locationList = collectedLocationsMap.get(callback);
        // A missing or empty list gives an empty result, never null.
        if (locationList == null || locationList.size() == 0) {
            return locations;
        }
        synchronized (locationList) {
            // make a copy of locations
            for (Location l : locationList) {
                // The Location copy constructor makes new objects, so callers cannot change the
                // cached fixes through the result.
                locations.add(new Location(l));
            }
        }
        return locations;
    }

    public void removeCollectedLocations(LocationCallback callback) {
        if (callback != null) {
            collectedLocationsMap.remove(callback);
        } else {
            Log.w(TAG, "removeCollectedLocations(): callback is null");
        }
    }
}
