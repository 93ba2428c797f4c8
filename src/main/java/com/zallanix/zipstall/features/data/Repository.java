/*
 * Declares storage for the registered car Bluetooth devices and for one pending Bluetooth event,
 * each with read, replace and delete operations.
 */
package com.zallanix.zipstall.features.data;

import com.zallanix.zipstall.model.request.BluetoothEvent;
import com.zallanix.zipstall.model.trigger.Bluetooth;

import java.io.Serializable;
import java.util.List;

public interface Repository {

    List<Bluetooth> getRegisteredBluetoothDevices();

    <T extends List<Bluetooth> & Serializable> void setRegisteredBluetoothDevices(T bluetoothDevices);

    void removeRegisteredBluetoothDevices();

    BluetoothEvent getPendingEvent();

    void setPendingEvent(BluetoothEvent e);

    void removePendingEvent();
}
