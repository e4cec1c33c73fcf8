/*
 * Shows a two-button confirmation; only the positive button calls the listener, while cancel,
 * given a null handler, just closes the dialog.
 */
package app.prefs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.listeners.DeleteEffectListener
import com.evmerel.floatvisualizer.R

/** Confirms deleting a saved effect; on confirm the listener gets onDeleteConfirmed(id, position). */
fun showDeleteEffectDialog(activity: Activity, listener: DeleteEffectListener, position: Int, id: Int) {
    // The listener receives id first and position second, the reverse of this function's parameter
    // order.
    AlertDialog.Builder(activity)
        .setTitle(R.string.delete_effect_title)
        .setMessage(R.string.delete_effect_message)
        .setNegativeButton(R.string.delete_effect_cancel, null)
        .setPositiveButton(R.string.delete_effect_delete) { _, _ -> listener.onDeleteConfirmed(id, position) }
        .show()
}
