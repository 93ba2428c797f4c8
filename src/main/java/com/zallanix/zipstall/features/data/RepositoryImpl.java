/*
 * Implements the repository as a lazily created singleton backed by serialized files through
 * IOUtil. The device list is cached in memory after its first read, while the pending event is
 * read from its file on every call. Setters write the matching file and removals delete it, so
 * stored state persists across process restarts.
 */
package com.zallanix.zipstall.features.data;

import android.util.Log;

import com.zallanix.zipstall.model.request.BluetoothEvent;
import com.zallanix.zipstall.model.trigger.Bluetooth;
import com.zallanix.zipstall.util.IOUtil;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

public class RepositoryImpl implements Repository {

    private static final String TAG = RepositoryImpl.class.getSimpleName();

    /**
     * File names under which IOUtil stores each value, one file per value.
     */
    private static final String BLUETOOTH_SERIALIZABLE = "bluetooth.dat";
    private static final String PENDING_EVENT_SERIALIZABLE = "pending.dat";

    private List<Bluetooth> bluetoothDevices;
    private static RepositoryImpl instance;

    /**
     * Synchronized so concurrent first calls from the service thread and other threads share one
     * instance and one cache.
     */
    public static synchronized RepositoryImpl getInstance() {

        if (instance == null) {
            instance = new RepositoryImpl();
        }
        return instance;
    }

    @Override
    public List<Bluetooth> getRegisteredBluetoothDevices() {

        // The file is read only while the cache is empty; if the read returns null, the next call
        // tries the file again.
        if (bluetoothDevices == null) {
            //noinspection unchecked
            bluetoothDevices = (List<Bluetooth>) IOUtil.readSerializable(BLUETOOTH_SERIALIZABLE);
        }
        return bluetoothDevices;
    }

    @Override
    public <T extends List<Bluetooth> & Serializable> void setRegisteredBluetoothDevices(T bluetoothDevices) {

        // Replaces the cache first, then writes the file, so readers in this process see the new
        // list from this point on.
        this.bluetoothDevices = bluetoothDevices;
        Log.d(TAG, "Writing " + bluetoothDevices.size() + " bluetooth devices to file");
        IOUtil.saveSerializable(bluetoothDevices, BLUETOOTH_SERIALIZABLE);
    }

    @Override
    public void removeRegisteredBluetoothDevices() {
        Log.d(TAG, "Removing all registered Bluetooth devices");
        // Clearing the cache makes the next get read from the file again instead of returning the
        // old list.
        bluetoothDevices = null;
        IOUtil.removeSerializable(BLUETOOTH_SERIALIZABLE);
    }

    @Override
    @Nullable
    public BluetoothEvent getPendingEvent() {
        return IOUtil.readSerializable(PENDING_EVENT_SERIALIZABLE);
    }

    @Override
    public void setPendingEvent(BluetoothEvent e) {
        IOUtil.saveSerializable(e, PENDING_EVENT_SERIALIZABLE);
    }

    @Override
    public void removePendingEvent() {
        IOUtil.removeSerializable(PENDING_EVENT_SERIALIZABLE);
    }
}
