/*
 * Single callback that signals a finished piece of work.
 */
package listeners

interface CompletionListener {
    fun onComplete()
}
