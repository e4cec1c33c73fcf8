/*
 * Checks that a CallbackTask, scheduled with zero delay on a new OkHttp task queue, runs its
 * callback within five seconds.
 */
package app.callback

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner
import org.junit.Assert.assertTrue
import org.junit.Test

class CallbackTaskTest {
    @Test fun taskRunsItsCallback() {
        val ran = CountDownLatch(1)
        TaskRunner.INSTANCE.newQueue().schedule(CallbackTask("callback", true) { ran.countDown() }, 0L)
        assertTrue(ran.await(5, TimeUnit.SECONDS))
    }
}
