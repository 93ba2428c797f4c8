/*
 * Retries posting a Bluetooth event through WorkManager. The event is stored as the repository's
 * pending one, and a one-time work for BluetoothEventPostWorker is enqueued under a single unique
 * name. Because that work is replaced on each call, at most one retry waits at a time, and cancel
 * removes it by the same name.
 */
package com.zallanix.zipstall.util

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zallanix.zipstall.MainApplication
import com.zallanix.zipstall.features.bluetooth.BluetoothEventPostWorker
import com.zallanix.zipstall.features.data.RepositoryImpl
import com.zallanix.zipstall.model.request.BluetoothEvent

import java.util.concurrent.TimeUnit

/**
 * schedule and cancel must use this same unique-work name.
 */
private const val RETRY_WORK_NAME = "BluetoothEventPostWorker"

class RetryUtil {
    companion object {

        /**
         * Keeps the event pending and lets BluetoothEventPostWorker resend it once a network is
         * available; a newer event replaces the one waiting.
         */
        fun schedule(event: BluetoothEvent) {
            // The event is stored before the work that resends it is enqueued.
            RepositoryImpl.getInstance().setPendingEvent(event)
            val request = OneTimeWorkRequest.Builder(BluetoothEventPostWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // REPLACE cancels any pending or running work of this name before enqueuing the new
            // request.
            WorkManager.getInstance(MainApplication.getAppContext())
                .enqueueUniqueWork(RETRY_WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        }

        fun cancel() {
            // This cancels only the work; the stored pending event stays as it is.
            WorkManager.getInstance(MainApplication.getAppContext()).cancelUniqueWork(RETRY_WORK_NAME)
        }
    }
}
