/*
 * Polls UsageStatsManager once a second on the main looper, scanning the last ten seconds of usage
 * events for the newest move to the foreground, and calls onChange only when that package differs
 * from the one reported before. start posts the first run at once and each run schedules the next;
 * stop removes the pending run.
 */
package app.usage

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Polls the usage events and reports the package of the app that last came to the foreground,
 * on the main thread, each time it changes.
 */
class ForegroundAppTracker(private val context: Context, private val onChange: (String) -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts null, so the first package found is reported; it survives stop and start, so a
     * restart does not report the same package again.
     */
    private var lastPackage: String? = null

    private val poll = object : Runnable {
        override fun run() {
            val current = latestForegroundPackage()
            // A window with no foreground event gives null, which keeps lastPackage and reports
            // nothing.
            if (current != null && current != lastPackage) {
                lastPackage = current
                onChange(current)
            }
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    fun start() {
        // Calling start twice queues two chains of polls; stop ends both, since removeCallbacks
        // drops every pending posting of this Runnable.
        handler.post(poll)
    }

    fun stop() {
        handler.removeCallbacks(poll)
    }

    private fun latestForegroundPackage(): String? {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        val events = usageStatsManager.queryEvents(now - LOOKBACK_MS, now) ?: return null
        // One Event object is refilled by each getNextEvent call instead of allocating one per
        // event.
        val event = UsageEvents.Event()
        var found: String? = null
        // Events come in time order, so the last match left in found is the newest.
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) found = event.packageName
        }
        return found
    }

    companion object {
        private const val POLL_INTERVAL_MS = 1000L
        private const val LOOKBACK_MS = 10_000L
    }
}
