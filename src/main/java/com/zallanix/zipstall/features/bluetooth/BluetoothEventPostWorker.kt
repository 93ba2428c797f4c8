/*
 * Runs as a WorkManager job that sends the one pending Bluetooth event from the repository to the
 * backend. The future completes with retry when the request reports an error, and with success
 * after the event is removed from the repository. It completes with failure when no event is
 * stored.
 */
package com.zallanix.zipstall.features.bluetooth

import android.content.Context

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.zallanix.zipstall.MainApplication
import com.zallanix.zipstall.features.data.RepositoryImpl
import com.zallanix.zipstall.features.data.remote.API
import com.zallanix.zipstall.model.request.ApiError

/**
 *
 * Sends the pending Bluetooth event, including its location information, to the backend.
 *
 */

class BluetoothEventPostWorker(context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture {
            val bluetoothEvent = RepositoryImpl.getInstance().getPendingEvent()
            if (bluetoothEvent != null) {
                val context = MainApplication.getAppContext()
                val call = API.api.postDevice(bluetoothEvent)
                // The response body is Void, so only apiError decides the outcome.
                API.request<Void>(context, call) { result: Void?, apiError: ApiError? ->
                    // result is nil so we don't care
                    // apiError handle is fail situations.
                    if (apiError != null) {
                        it.set(Result.retry())
                    } else {
                        // The event is removed only after a successful post, so a retried run
                        // sends the same event again.
                        RepositoryImpl.getInstance().removePendingEvent()
                        it.set(Result.success())
                    }
                }
            } else {
                it.set(Result.failure()) // there is no real event to send.
            }
            "BluetoothEventPostWorker"
        }
    }
}
