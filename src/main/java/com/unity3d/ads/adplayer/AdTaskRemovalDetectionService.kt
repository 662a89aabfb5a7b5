/*
 * Tracks, in a process-wide atomic flag, whether the app's task was removed while this started
 * service was running. Starting the service clears the flag, onTaskRemoved sets it and stops the
 * service, and consumeTaskRemoved reads and clears it in one step, so each removal is reported at
 * most once.
 */
package com.unity3d.ads.adplayer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import java.util.concurrent.atomic.AtomicBoolean

internal class AdTaskRemovalDetectionService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        arm()
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        markTaskRemoved()
        stopSelf()
    }

    companion object {
        private val taskRemovedDuringShow = AtomicBoolean(false)

        fun arm() {
            taskRemovedDuringShow.set(false)
        }

        fun markTaskRemoved() {
            taskRemovedDuringShow.set(true)
        }

        fun consumeTaskRemoved(): Boolean = taskRemovedDuringShow.getAndSet(false)

        fun start(context: Context) {
            // Any exception from starting or stopping the service is swallowed.
            runCatching {
                context.startService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }

        fun stop(context: Context) {
            runCatching {
                context.stopService(Intent(context, AdTaskRemovalDetectionService::class.java))
            }
        }
    }
}
