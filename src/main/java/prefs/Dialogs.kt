package prefs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.evmerel.floatvisualizer.R

/** Tells the user the action needs an internet connection. */
fun showInfoDialog(context: Context) {
    AlertDialog.Builder(context)
        .setTitle(R.string.no_internet_title)
        .setMessage(R.string.no_internet_message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/** Explains which permissions the app asks for and why. */
fun showPermissionDialog(context: Context) {
    AlertDialog.Builder(context)
        .setTitle(R.string.app_permissions_title)
        .setMessage(R.string.app_permissions_message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/** Tells the user the ad-free purchase is still pending. */
fun showSimpleDialog(context: Context) {
    AlertDialog.Builder(context)
        .setTitle(R.string.purchase_pending_title)
        .setMessage(R.string.purchase_pending_message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
