/*
 * Answer of the save dialog: applyNow true saves and applies.
 */
package listeners

interface SaveEffectListener {
    fun onSaveEffect(applyNow: Boolean)
}
