package com.zallanix.zipstall.model.request

import com.google.gson.annotations.SerializedName
import com.zallanix.zipstall.model.misc.Location

import java.io.Serializable

/**
 *  Bluetooth event sent to the backend
 *  event: event name
 *  time: timestamp of the event
 *  bluetooth_mac: Bluetooth MAC address
 *  location_data: location information, if any
 *  user_id: id of the user
 *
 */

data class BluetoothEvent(
    @SerializedName("event") val event: String,
    @SerializedName("time") val timestamp: Int,
    @SerializedName("bluetooth_mac") val mac: String,
    @SerializedName("location_data") val locationData: List<Location>?,
    @SerializedName("user_id") val userId: Int
) : Serializable
