/*
 * Holds top-level helpers for screen size, a confirmation dialog for an ad's Play Store page,
 * image loading and reading saved ad data. setBaseWindowDimensions stores the display size in
 * SCREEN_WIDTH and SCREEN_HEIGHT. It should run before showNavigateToPlaystoreDialog, which sizes
 * its window from SCREEN_WIDTH. The dialog fills its logo and name through loadImageFromPath.
 */
package com.common.module.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.common.module.R
import com.common.module.model.AdsOfThisCategory

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Pixel size of the default display, written only by setBaseWindowDimensions and zero until it
 * runs.
 */
var SCREEN_WIDTH = 0
var SCREEN_HEIGHT = 0
/**
 * File name under the app's data directory that readeDataFromFile opens.
 */
var AD_FILE_NAME = "adDataFile"

@TargetApi(13)
fun setBaseWindowDimensions(context: Context) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay

        val size = Point()
        display.getSize(size)

        SCREEN_WIDTH = size.x
        SCREEN_HEIGHT = size.y

}
fun showNavigateToPlaystoreDialog(context: Activity, adsOfThisCategory : AdsOfThisCategory,  playStoreClickListener: View.OnClickListener){
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_navigate_playstore)

    val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    val window: Window? = dialog.window

    // Dialog width is the screen width minus a tenth
    if (window != null) {
        // Starting from the window's current attributes means only the height and width are
        // changed.
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // With SCREEN_WIDTH 1080 the width is 1080 - 108 = 972 pixels.
        layoutParams.width = SCREEN_WIDTH - SCREEN_WIDTH/10
        window.attributes = layoutParams

    }
    val ivAdvAppLogo = dialog.findViewById<AppCompatImageView>(R.id.ivAdvAppLogo)
    val tvAdvAppName = dialog.findViewById<AppCompatTextView>(R.id.tvAdvAppName)
    val tvAdvDescription = dialog.findViewById<AppCompatTextView>(R.id.tvAdvDescription)
    val tvYes = dialog.findViewById<AppCompatTextView>(R.id.tvYes)
    val tvNo = dialog.findViewById<AppCompatTextView>(R.id.tvNo)
    loadImageFromPath(ivAdvAppLogo,adsOfThisCategory.appLogo,adsOfThisCategory.appName,tvAdvAppName, activity = context)

    tvAdvDescription.text =  context.resources.getString(R.string.are_you_sure_you_want_to_open) +
        adsOfThisCategory.appName + context.resources.getString(R.string.in_playstore)

    // The dialog is dismissed before the caller's listener runs, and the listener receives the
    // tapped Yes view.
    tvYes.setOnClickListener {
        dialog.dismiss()
        playStoreClickListener.onClick(it)
    }
    tvNo.setOnClickListener {
        dialog.dismiss()
    }
    // Taps outside the dialog do not close it, so Yes or No is needed.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * A null view skips its step, and any exception while starting the Glide load, including from a
 * null activity, is printed and ignored.
 */
fun loadImageFromPath(ivImage: ImageView?, imagePath: String?, text:String?, textView: TextView?, activity : Activity?){
    if (textView != null) {
        textView.text = text
    }
    if (ivImage != null) {
        try {
            Glide.with(activity!!)
                .load(imagePath)
                .thumbnail(.2f)
                .into(ivImage)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Returns the file's bytes decoded with the platform default charset, or an empty string on any
 * IOException, such as a missing file.
 */
fun readeDataFromFile(context : Context): String {
    try {
        val file = File(context.applicationInfo.dataDir + "/" + AD_FILE_NAME)
        val fis = FileInputStream(file)
        // The buffer size comes from available(), and a single read fills it.
        val size = fis.available()
        val buffer = ByteArray(size)
        fis.read(buffer)
        fis.close()
        return String(buffer)
    } catch (e: IOException) {
       e.printStackTrace()
       return  ""
    }
}
