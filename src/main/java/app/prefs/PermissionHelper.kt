/*
 * Wraps ActivityCompat and ContextCompat permission checks and requests for arrays of permissions,
 * and shows a rationale dialog built from the dialog_permission_rationale layout. The object
 * remembers the last rationale dialog it created so clearPending can dismiss it. The result of a
 * request arrives through the activity's own permission callback with the given request code, not
 * through this object.
 */
package app.prefs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evmerel.floatvisualizer.R

object PermissionHelper {

    // The rationale dialog now showing, if any
    private var dialog: Dialog? = null

    /**
     * True only when every permission in the array is granted; an empty array gives true.
     */
    fun hasPermission(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermission(activity: Activity, permission: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permission, requestCode)

    /**
     * True when the system advises a rationale for at least one permission; an empty array gives
     * false.
     */
    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    fun clearPending() {
        // Does nothing when no dialog is held.
        dialog?.dismiss()
        dialog = null
    }

    /** Explains a permission; the settings button hands over to [onSettingsClick], cancel to [onDismiss]. */
    fun showRationaleDialog(
        context: Context, title: String, message: String, iconRes: Int,
        onSettingsClick: (View) -> Unit, onDismiss: (View) -> Unit
    ) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_permission_rationale)
        // Each !! throws if the layout lacks that id.
        dialog.findViewById<ImageView>(R.id.rationale_icon)!!.setImageResource(iconRes)
        dialog.findViewById<TextView>(R.id.rationale_title)!!.text = title
        dialog.findViewById<TextView>(R.id.rationale_message)!!.text = message
        dialog.findViewById<Button>(R.id.rationale_settings)!!.setOnClickListener {
            // The dialog is dismissed before the callback runs, so it is already gone when the
            // callback opens anything else.
            dialog.dismiss()
            onSettingsClick(it)
        }
        dialog.findViewById<Button>(R.id.rationale_cancel)!!.setOnClickListener {
            dialog.dismiss()
            onDismiss(it)
        }
        // Only the most recent dialog is remembered for clearPending.
        this.dialog = dialog
        dialog.show()
    }
}
