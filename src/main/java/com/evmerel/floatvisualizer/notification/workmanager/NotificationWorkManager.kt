/*
 * Reschedules the notification. It replaces any pending NotificationWorkStart run with a one-time
 * request that is delayed by the interval from DeviceUtils and held until a network is connected.
 * The cancel and the enqueue share the same unique work name, the simple class name, so they act
 * on the same slot.
 */
package com.evmerel.floatvisualizer.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.DeviceUtils
import java.util.concurrent.TimeUnit

class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        // Cancelling first means the KEEP policy below finds no earlier pending request to keep,
        // so the fresh delay takes effect.
        WorkManager.getInstance(applicationContext)
            .cancelUniqueWork(NotificationWorkStart::class.java.simpleName)

        val intervalInMinute: Long = DeviceUtils.getNotificationIntervalMinutes()

        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val request: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(NotificationWorkStart::class.java)
                .setInitialDelay(intervalInMinute, TimeUnit.MINUTES).setConstraints(constraints)
                .build()

        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            NotificationWorkStart::class.java.simpleName,
            ExistingWorkPolicy.KEEP,
            request
        )

        return Result.success()
    }
}
