package com.zallanix.zipstall.features.data.remote

import android.content.Context

import com.zallanix.zipstall.MainApplication
import com.zallanix.zipstall.features.data.LocalStorage
import com.zallanix.zipstall.model.request.ApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class API {
    companion object {

        /**
         * Built on each use, so a base URL set later is the one requests go to.
         */
        val api: ApiService
            get() = Retrofit.Builder()
                .baseUrl(LocalStorage(MainApplication.getAppContext()).baseUrl!!)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)

        /**
         * Answers (body, null) on success, (null, ApiError) on an HTTP error or a failure.
         */
        fun <T> request(context: Context, call: Call<T>, callback: (T?, ApiError?) -> Unit) {
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    if (response.isSuccessful) {
                        callback(response.body(), null)
                    } else {
                        callback(null, ApiError(response.code(), response.message()))
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    callback(null, ApiError(-1, t.message))
                }
            })
        }
    }
}
