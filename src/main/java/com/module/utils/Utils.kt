/*
 * Builds two dialogs on any Context: a buy-ad-free prompt and a rate-the-app prompt. Both share
 * the same window setup: a transparent background and a width of nine tenths of SCREEN_WIDTH. Both
 * close on back but not on an outside touch. The rate dialog chains five star zoom animations:
 * each animation's end listener starts the next star through setAnimationData, so the stars appear
 * one after another.
 */
package com.module.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.utils.SCREEN_WIDTH
import com.module.R

/**
 * Moves the animation from one star to the next. It stops whatever animation remains on the
 * previous star, which stays visible, then shows the next star and starts its animation.
 */
private fun setAnimationData(
    previousStar: ImageView, nextStar: ImageView, animation: Animation
) {
    previousStar.clearAnimation()
    nextStar.setVisibility(View.VISIBLE)
    nextStar.clearAnimation()
    nextStar.startAnimation(animation)
}


fun Context.showDialogBuyAdFree(
    onClickListener: View.OnClickListener
) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.krt_dialog_buy_adfree)
    // With these two settings, only the back key, ivCancel or tvBuy close the dialog.
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)
    val layoutParams = WindowManager.LayoutParams()
    val window: Window? = dialog.getWindow()
    if (window != null) {
        // Copying the window's current attributes first keeps its other settings when the edited
        // params are assigned back.
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        // Leaves a tenth of the screen as margin: a SCREEN_WIDTH of 1080 gives 1080 - 108 = 972.
        layoutParams.width = SCREEN_WIDTH - SCREEN_WIDTH / 10
        window.attributes = layoutParams
    }

    val ivCancel = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
    val tvBuy = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    // The caller's listener runs first and the dialog closes afterwards; the rate dialog below
    // uses the opposite order.
    tvBuy.setOnClickListener { view ->
        onClickListener.onClick(view)
        dialog.dismiss()
    }
    ivCancel.setOnClickListener { dialog.dismiss() }

    dialog.show()
}


fun Context.showRateAppDialog(rateNowClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.krt_dialog_for_rate_us)
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(false)
    // If the dialog has no window, the sizing and transparent background are skipped.
    val window = dialog.window
    val layoutParams = WindowManager.LayoutParams()
    window?.let {
        layoutParams.copyFrom(it.attributes)
        it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        it.attributes = layoutParams
    }
    val tvLater = dialog.findViewById<TextView>(R.id.tvLater)
    val tvRateNow = dialog.findViewById<TextView>(R.id.tvRateNow)
    val ivRate1 = dialog.findViewById<ImageView>(R.id.ivRate1)
    val ivRate2 = dialog.findViewById<ImageView>(R.id.ivRate2)
    val ivRate3 = dialog.findViewById<ImageView>(R.id.ivRate3)
    val ivRate4 = dialog.findViewById<ImageView>(R.id.ivRate4)
    val ivRate5 = dialog.findViewById<ImageView>(R.id.ivRate5)

    // Each star needs its own Animation instance because each one carries a different end
    // listener. A shared instance would keep only the last listener set, since each
    // setAnimationListener call replaces the one before.
    val biggerAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val biggerAnimation2 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val biggerAnimation3 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val biggerAnimation4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)
    val biggerAnimation5 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_home_flag)

    // Only the first star is started here. Stars 2 to 5 start from the end listener of the star
    // before them.
    ivRate1.setVisibility(View.VISIBLE)
    ivRate1.clearAnimation()
    ivRate1.startAnimation(biggerAnimation)
    biggerAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate1, ivRate2, biggerAnimation2)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })
    biggerAnimation2.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate2, ivRate3, biggerAnimation3)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })
    biggerAnimation3.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate3, ivRate4, biggerAnimation4)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })
    biggerAnimation4.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            setAnimationData(ivRate4, ivRate5, biggerAnimation5)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    })
    // The last listener does nothing, so the chain ends with all five stars visible.
    biggerAnimation5.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {}
        override fun onAnimationRepeat(animation: Animation) {}
    })
    tvLater.setOnClickListener { dialog.dismiss() }
    // Dismisses before notifying the caller, the reverse of the buy dialog's order.
    tvRateNow.setOnClickListener { view ->
        dialog.dismiss()
        rateNowClickListener.onClick(view)
    }
    dialog.show()
}
