package prefs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.evmerel.floatvisualizer.R

/** Tells the user the action needs an internet connection. */
fun showNoInternetDialog(context: Context) = showMessage(context, R.string.no_internet_title, R.string.no_internet_message)

/** Explains which permissions the app asks for and why. */
fun showPermissionDialog(context: Context) =
    showMessage(context, R.string.app_permissions_title, R.string.app_permissions_message)

/** Tells the user the ad-free purchase is still pending. */
fun showSimpleDialog(context: Context) =
    showMessage(context, R.string.purchase_pending_title, R.string.purchase_pending_message)

private fun showMessage(context: Context, title: Int, message: Int) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
