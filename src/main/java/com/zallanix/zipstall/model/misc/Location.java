/*
 * Copies an Android location fix into a serializable value whose Gson field names are latitude,
 * longitude, accuracy and time, the shape the backend takes.
 */
package com.zallanix.zipstall.model.misc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A location fix as the backend takes it.
 */
public class Location implements Serializable {

    @SerializedName("latitude")
    private final double latitude;
    @SerializedName("longitude")
    private final double longitude;
    /**
     * The accuracy radius in meters, as Android reports it.
     */
    @SerializedName("accuracy")
    private final float accuracy;
    /**
     * Android's fix time, in milliseconds since the epoch.
     */
    @SerializedName("time")
    private final long time;

    /**
     * Private, so instances come only from fromAndroidLocation.
     */
    private Location(double latitude, double longitude, float accuracy, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public static Location fromAndroidLocation(android.location.Location location) {
        return new Location(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
    }
}
