/*
 * Reacts to Bluetooth broadcasts: the adapter switching off, and ACL links to a device connecting
 * or disconnecting. For a connect or disconnect, it passes
 * ConnectivityUtil.handleBluetoothStatusChange the device and the status label BLUETOOTH_FOUND or
 * BLUETOOTH_LOST. When the adapter turns off, it stops ForegroundBluetoothService.
 */
package com.zallanix.zipstall.features.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallanix.zipstall.util.ConnectivityUtil;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BluetoothBroadcastReceiver.class.getSimpleName();

    /**
     * These are status labels passed to ConnectivityUtil, not broadcast actions.
     */
    public static final String BLUETOOTH_FOUND = "BLUETOOTH_FOUND";
    public static final String BLUETOOTH_LOST = "BLUETOOTH_LOST";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle data = intent.getExtras();
        // Every handled action reads its value from the extras, so an intent without extras is
        // dropped before the switch. Any action other than the three below has no effect.
        if (data == null) return;

        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // getInt returns 0 when the key is absent, and 0 matches none of the states
                // handled below.
                int state = data.getInt(BluetoothAdapter.EXTRA_STATE);
                bluetoothStateChanged(context, state);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice connectedDevice = (BluetoothDevice) data.get(BluetoothDevice.EXTRA_DEVICE);
                aclConnected(context, connectedDevice);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice disconnectedDevice = (BluetoothDevice) data.get(BluetoothDevice.EXTRA_DEVICE);
                aclDisconnected(context, disconnectedDevice);
                break;
        }
    }

    private void aclConnected(Context context, BluetoothDevice connectedDevice) {
        Log.d(TAG, "aclConnected()");
        ConnectivityUtil.handleBluetoothStatusChange(context, BLUETOOTH_FOUND, connectedDevice);
    }
    
    private void aclDisconnected (Context context, BluetoothDevice disconnectedDevice) {
        Log.d(TAG, "aclDisconnected()");
        ConnectivityUtil.handleBluetoothStatusChange(context, BLUETOOTH_LOST, disconnectedDevice);
    }

    private void bluetoothStateChanged(Context context, int state) {
        // Only STATE_OFF is acted on; turning on or the intermediate states are ignored, so
        // nothing here restarts the service when Bluetooth comes back.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                this.stopBluetoothService(context);
                break;
        }
    }

    private void stopBluetoothService(Context context) {
        Log.d(TAG, "stopBluetoothService()");
        Intent startIntent = new Intent(context, ForegroundBluetoothService.class);
        // stopService stops the service if it is running and does nothing otherwise.
        context.stopService(startIntent);
    }
}
