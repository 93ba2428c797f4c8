/*
 * Tests LocationCache, which keeps fixes per LocationCallback. startCollecting registers a
 * callback, addLocation stores fixes under it, and getCollectedLocationsCopy returns copies. One
 * test checks the time window and the copying; the other checks that unknown and null callbacks
 * give empty lists.
 */
package com.zallanix.zipstall.model.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {

    private static Location fixAt(long time) {
        Location location = new Location("gps");
        location.setTime(time);
        return location;
    }

    @Test
    public void keepsTheLastMinuteBeforeTheNewestAsCopies() {
        LocationCache cache = new LocationCache();
        LocationCallback callback = new LocationCallback() { };
        cache.startCollecting(callback);
        Location old = fixAt(10_000);
        Location recent = fixAt(50_000);
        cache.addLocation(old, callback);
        cache.addLocation(recent, callback);
        // The newest fix is at 100000 ms, so the window reaches back to 40000: the fix at 10000
        // drops, while 50000 and 100000 stay.
        cache.addLocation(fixAt(100_000), callback);

        List<Location> copy = cache.getCollectedLocationsCopy(callback);

        assertEquals(2, copy.size());
        assertEquals(50_000, copy.get(0).getTime());
        assertNotSame(recent, copy.get(0));
        // Changing the returned copy leaves the cached fix at 50000.
        copy.get(0).setTime(1);
        assertEquals(50_000, cache.getCollectedLocationsCopy(callback).get(0).getTime());
    }

    @Test
    public void unknownOrNullCallbackGivesAnEmptyList() {
        LocationCache cache = new LocationCache();
        LocationCallback unknown = new LocationCallback() { };
        // Adding under a callback that never started collecting stores nothing.
        cache.addLocation(fixAt(1), unknown);

        assertTrue(cache.getCollectedLocationsCopy(unknown).isEmpty());
        assertTrue(cache.getCollectedLocationsCopy(null).isEmpty());
    }
}
