/*
 * Retrofit API that posts a BluetoothEvent as the request body to the relative "bluetooth" path
 * and ignores any response body.
 */
package com.zallanix.zipstall.features.data.remote

import com.zallanix.zipstall.model.request.BluetoothEvent

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("bluetooth")
    fun postDevice(@Body bluetoothEvent: BluetoothEvent): Call<Void>
}
