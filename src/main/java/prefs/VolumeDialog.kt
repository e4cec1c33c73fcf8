package prefs

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.evmerel.floatvisualizer.R

/**
 * The "music volume is 0" hint: the preview only moves with sound. Null when the activity is
 * already finishing.
 */
fun showVolumeZeroDialog(activity: Activity): Dialog? {
    if (activity.isFinishing) return null
    return AlertDialog.Builder(activity)
        .setTitle(R.string.volume_zero_title)
        .setMessage(R.string.volume_zero_message)
        .setPositiveButton(R.string.volume_zero_ok, null)
        .show()
}
