/*
 * Writes debug-level messages to Logcat under the given tag.
 */
package logging

import android.util.Log

object AppLog {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
