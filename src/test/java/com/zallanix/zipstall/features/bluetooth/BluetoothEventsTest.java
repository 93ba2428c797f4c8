/*
 * End-to-end tests of the Bluetooth event flow. setUp launches the app, points the module at a
 * local AppServer, sets user 7 and registers CAR. Tests then drive the app with ACL and adapter
 * broadcasts, service start commands or direct worker runs. The server records posted events as
 * JSON, and tests wait for them with waitUntil because posts complete asynchronously. Fixes arrive
 * through the shadow LocationManager, or by calling the app's static fused LocationCallback found
 * by reflection. tearDown stops the server after each test.
 */
package com.zallanix.zipstall.features.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.google.gson.JsonObject;
import com.zallanix.zipstall.AppTestSupport;
import com.zallanix.zipstall.MainApplication;
import com.zallanix.zipstall.features.data.RepositoryImpl;
import com.zallanix.zipstall.features.location.LocationTracker;
import com.zallanix.zipstall.util.ConnectivityUtil;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.zallanix.zipstall.model.request.BluetoothEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothEventsTest {
    /**
     * The only MAC registered in setUp; any other MAC acts as an unknown device.
     */
    private static final String CAR = "00:11:22:33:44:55";

    private AppServer server;
    private BluetoothAutomation module;
    private Application app;

    @Before
    public void setUp() throws Exception {
        module = AppTestSupport.module(AppTestSupport.launch(), "BluetoothAutomationAndroid");
        app = (Application) MainApplication.getAppContext();
        server = new AppServer();
        module.setBaseURL(server.baseUrl());
        // Every posted event carries this user_id, as connectPostsFoundForRegisteredDevicesOnly
        // checks.
        module.setUserID(7);
        WritableArray macs = Arguments.createArray();
        macs.pushString(CAR);
        module.setBluetoothMacs(macs);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a device broadcast through the application, then idles the main looper so the
     * registered receivers run before the caller continues.
     */
    private void broadcast(String action, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null while no work named BluetoothEventPostWorker exists, otherwise the first entry's
     * state; get blocks on the WorkManager future and any failure becomes an AssertionError.
     */
    private WorkInfo.State retryState() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("BluetoothEventPostWorker").get();
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void connectPostsFoundForRegisteredDevicesOnly() {
        // In seconds, as the event's time field is; the assertion bounds it between this value and
        // the current second.
        long before = System.currentTimeMillis() / 1000;
        // The unregistered MAC is broadcast first, so only CAR should lead to a post.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, "AA:BB:CC:DD:EE:FF");
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        AppTestSupport.waitUntil(() -> !server.events().isEmpty());

        assertEquals(1, server.events().size());
        JsonObject found = server.events().get(0);
        assertEquals("BLUETOOTH_FOUND", found.get("event").getAsString());
        assertEquals(CAR, found.get("bluetooth_mac").getAsString());
        assertEquals(7, found.get("user_id").getAsInt());
        long time = found.get("time").getAsLong();
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void disconnectWithoutCollectedFixesSendsOneFreshFix() {
        // Fine location is granted so the disconnect can obtain a fix; the fix simulated after the
        // broadcast becomes the only entry in location_data.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling delivers the simulated fix to listeners on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.waitUntil(() -> !server.events().isEmpty());

        JsonObject lost = server.events().get(0);
        assertEquals("BLUETOOTH_LOST", lost.get("event").getAsString());
        assertEquals(1, lost.getAsJsonArray("location_data").size());
        assertEquals(47.37, lost.getAsJsonArray("location_data").get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void disconnectSendsTheFixesCollectedSinceConnect() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        AppTestSupport.waitUntil(() -> server.events().size() == 1);
        // Robolectric has no Google Play services to deliver fused fixes: the app's own callback is
        // called as the fused client would call it.
        LocationCallback callback = callbackOf(ConnectivityUtil.class);
        // After the connect, tracking is active for this callback.
        assertTrue(LocationTracker.getInstance().isLocationTracking(callback));
        long now = System.currentTimeMillis();
        // Fixes spaced one second apart arrive in two batches, as fused results may.
        callback.onLocationResult(LocationResult.create(Arrays.asList(fixAt(now - 2000, 1.0), fixAt(now - 1000, 9.0))));
        callback.onLocationResult(LocationResult.create(Arrays.asList(fixAt(now, 2.0))));
        // a second connect before the disconnect keeps the running callback and its fixes
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        // The second connect posts its own FOUND, making two events before the disconnect.
        AppTestSupport.waitUntil(() -> server.events().size() == 2);

        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR);
        AppTestSupport.waitUntil(() -> server.events().size() == 3);

        // Index 2 is the LOST, after the two FOUND posts.
        JsonObject lost = server.events().get(2);
        assertEquals("BLUETOOTH_LOST", lost.get("event").getAsString());
        assertEquals(2, lost.getAsJsonArray("location_data").size());
        assertEquals(2.0, lost.getAsJsonArray("location_data").get(1).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertTrue(!LocationTracker.getInstance().isLocationTracking(callback));
    }

    /**
     * Reads a static field named callback; get(null) works only for a static field, and an absent
     * field throws NoSuchFieldException.
     */
    private static LocationCallback callbackOf(Class<?> owner) throws Exception {
        Field field = owner.getDeclaredField("callback");
        field.setAccessible(true);
        return (LocationCallback) field.get(null);
    }

    /**
     * Only time and latitude are set; longitude keeps its default of 0.
     */
    private static Location fixAt(long time, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void noUserDeletesTheDevices() {
        // With user ID -1 a connect leaves the repository's registered-device list null, as
        // asserted below.
        module.setUserID(-1);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);

        assertNull(RepositoryImpl.getInstance().getRegisteredBluetoothDevices());
    }

    @Test
    public void adapterOffStopsTheService() {
        // Earlier starts are cleared too, and the loop empties the stop queue, so the next stopped
        // service can only come from the STATE_OFF broadcast.
        shadowOf(app).clearStartedServices();
        while (shadowOf(app).getNextStoppedService() != null) {
            // drop the stop that registering the devices caused
        }
        // ACTION_STATE_CHANGED with EXTRA_STATE set to STATE_OFF stops ForegroundBluetoothService.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ForegroundBluetoothService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void failedPostIsRetriedAndALaterSuccessCancelsTheRetry() throws Exception {
        // No test WorkManager: the app's own starts on demand from MainApplication's configuration.
        server.setAvailable(false);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        // The failed post keeps the event pending and enqueues the retry worker as unique work.
        AppTestSupport.waitUntil(() -> retryState() == WorkInfo.State.ENQUEUED);
        assertNotNull(RepositoryImpl.getInstance().getPendingEvent());

        server.setAvailable(true);
        // A later successful post cancels the enqueued retry, moving its state to CANCELLED.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, CAR);
        AppTestSupport.waitUntil(() -> retryState() == WorkInfo.State.CANCELLED);
    }

    @Test
    public void workerResendsThePendingEvent() throws Exception {
        // With nothing pending the worker returns failure, which WorkManager does not retry.
        ListenableWorker.Result none = TestListenableWorkerBuilder.from(app, BluetoothEventPostWorker.class).build()
                .startWork().get(10, TimeUnit.SECONDS);
        assertEquals(ListenableWorker.Result.failure(), none);

        // A fixed time lets the test check that the resent post keeps the stored time instead of
        // the current one.
        RepositoryImpl.getInstance().setPendingEvent(new BluetoothEvent("BLUETOOTH_FOUND", 1700000000, CAR, null, 7));
        server.setAvailable(false);
        ListenableWorker.Result failed = TestListenableWorkerBuilder.from(app, BluetoothEventPostWorker.class).build()
                .startWork().get(10, TimeUnit.SECONDS);
        // An unavailable server gives retry, and the pending event is kept for the next run.
        assertEquals(ListenableWorker.Result.retry(), failed);
        assertNotNull(RepositoryImpl.getInstance().getPendingEvent());

        server.setAvailable(true);
        ListenableWorker.Result sent = TestListenableWorkerBuilder.from(app, BluetoothEventPostWorker.class).build()
                .startWork().get(10, TimeUnit.SECONDS);
        // Success sends the stored event unchanged and clears the pending slot.
        assertEquals(ListenableWorker.Result.success(), sent);
        assertEquals(1700000000, server.events().get(0).get("time").getAsInt());
        assertNull(RepositoryImpl.getInstance().getPendingEvent());
    }

    @Test
    public void serviceHandlesFoundThenLostAndStops() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // create then startCommand with start ID 1; later commands use IDs 2 and 3.
        ServiceController<ForegroundBluetoothService> controller = Robolectric.buildService(
                ForegroundBluetoothService.class, serviceIntent(CAR, "BLUETOOTH_FOUND")).create().startCommand(0, 1);
        AppTestSupport.waitUntil(() -> server.events().size() == 1);
        // The service's static callback, read after the first FOUND has been posted.
        LocationCallback tracking = callbackOf(ForegroundBluetoothService.class);
        controller.withIntent(serviceIntent(CAR, "BLUETOOTH_FOUND")).startCommand(0, 2);
        AppTestSupport.waitUntil(() -> server.events().size() == 2);

        controller.withIntent(serviceIntent(CAR, "BLUETOOTH_LOST")).startCommand(0, 3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.2);
        fix.setLongitude(6.1);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated again on each poll, so it reaches a listener registered at any time
        // after the LOST start.
        AppTestSupport.waitUntil(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            return server.events().size() == 3;
        });

        assertEquals("BLUETOOTH_FOUND", server.events().get(0).get("event").getAsString());
        assertEquals("BLUETOOTH_LOST", server.events().get(2).get("event").getAsString());
        AppTestSupport.waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
        // the second FOUND kept the first callback, which the LOST stopped; the stop names the
        // LOST's start, so a start after it keeps the service running
        assertTrue(!LocationTracker.getInstance().isLocationTracking(tracking));
        assertEquals(3, shadowOf(controller.get()).getStopSelfId());
        // Destroying the service ends its lifecycle before the next test.
        controller.destroy();
    }

    @Test
    public void serviceStopsAtOnceForAnUnknownDevice() {
        // For an unregistered MAC the service stops itself without posting anything.
        ServiceController<ForegroundBluetoothService> controller = Robolectric.buildService(
                ForegroundBluetoothService.class, serviceIntent("AA:BB:CC:DD:EE:FF", "BLUETOOTH_FOUND"))
                .create().startCommand(0, 1);

        AppTestSupport.waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(server.events().isEmpty());
        controller.destroy();
    }

    /**
     * Builds the explicit start intent carrying the MAC and the event name under the service's own
     * keys.
     */
    private Intent serviceIntent(String mac, String event) {
        return new Intent(app, ForegroundBluetoothService.class)
                .putExtra(ForegroundBluetoothService.KEY_BLUETOOTH_MAC, mac)
                .putExtra(ForegroundBluetoothService.KEY_BLUETOOTH_EVENT, event);
    }
}
