package models

import android.graphics.drawable.Drawable

/** One app row of the app lists; isChecked marks the app as chosen. */
data class AppModel(
    val icon: Drawable,
    val label: String,
    var isChecked: Boolean = false,
    val packageName: String
)
