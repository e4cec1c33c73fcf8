/*
 * Builds the two effect dialogs: a colour bottom sheet and a save-or-apply alert. The sheet's mode
 * (top colour, gradient or solid) comes from isTopColor together with the gradient flag in
 * Settings2, and that mode sets the subtitle, the preview swatch and which listener method each
 * wheel pick reaches. Two local variables are shared by the click handlers: isStart picks the
 * gradient end that the next pick edits, and confirmed is read once by the dismiss listener. The
 * save dialog maps its two buttons onto one SaveEffectListener call.
 */
package utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.binding.ColorPickerBinding
import app.prefs.Settings2
import com.evmerel.floatvisualizer.R
import com.evmerel.floatvisualizer.colorpicker.ColorPickerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import listeners.ColorSelectionListener
import listeners.ManageSheetListener
import listeners.SaveEffectListener

/**
 * The colour sheet. While the user picks on the wheel it reports the colour as the top colour, the
 * solid colour, or the gradient's start or end (chosen with the two swatches on top). Done closes
 * it confirmed; cancel, back or a tap outside close it unconfirmed.
 */
fun showManageSheet(
    activity: Activity,
    isTopColor: Boolean,
    colorListener: ColorSelectionListener,
    sheetListener: ManageSheetListener
) {
    val binding = ColorPickerBinding.inflate(activity.layoutInflater)
    val dialog = BottomSheetDialog(activity)
    dialog.setContentView(binding.root)
    // With dragging off and the sheet opened expanded, a swipe cannot collapse or hide it.
    dialog.behavior.isDraggable = false
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    // Gradient mode applies only to the main colour. For example, isTopColor false with gradient
    // enabled gives gradient mode, while isTopColor true never does.
    val isGradient = !isTopColor && Settings2.isGradientEnabled()
    // Gradient end that the next pick writes to. It starts at the start colour.
    var isStart = true
    // Only Done sets this before dismissing, so every other way of closing reports false.
    var confirmed = false

    // Shades the swatch matching isStart light grey and clears the other one.
    fun markEnd() {
        binding.layoutFirst.setBackgroundColor(if (isStart) Color.LTGRAY else Color.TRANSPARENT)
        binding.layoutSecond.setBackgroundColor(if (isStart) Color.TRANSPARENT else Color.LTGRAY)
    }

    binding.subTitle.setText(
        when {
            isTopColor -> R.string.sheet_top_color
            isGradient -> R.string.sheet_gradient_color
            else -> R.string.sheet_single_color
        }
    )
    binding.layoutSixth.visibility = if (isGradient) View.VISIBLE else View.GONE
    binding.imageFirst.setBackgroundColor(Settings2.getColorStart())
    binding.imageSecond.setBackgroundColor(Settings2.getColorEnd())
    // The third swatch previews the colour being edited: the top colour, the gradient start, or
    // the solid colour. Every later pick repaints it.
    binding.imageThird.setBackgroundColor(
        when {
            isTopColor -> Settings2.getThirdColor()
            isGradient -> Settings2.getColorStart()
            else -> Settings2.getSingleColor()
        }
    )
    // Draws the first highlight before any tap, so the start swatch is marked from the beginning.
    markEnd()
    binding.layoutFirst.setOnClickListener {
        isStart = true
        markEnd()
    }
    binding.layoutSecond.setOnClickListener {
        isStart = false
        markEnd()
    }
    // Each pick goes to exactly one listener method, chosen by the same test as the subtitle. In
    // gradient mode the pick also repaints the swatch of the end being edited.
    binding.colorPickerView.listener = ColorPickerView.OnColorPickedListener { color ->
        binding.imageThird.setBackgroundColor(color)
        when {
            isTopColor -> colorListener.onTopColorSelected(color)
            isGradient -> {
                (if (isStart) binding.imageFirst else binding.imageSecond).setBackgroundColor(color)
                colorListener.onGradientColorSelected(color, isStart)
            }
            else -> colorListener.onSingleColorSelected(color)
        }
    }
    // Closes without confirming.
    binding.layoutSeventh.setOnClickListener { dialog.dismiss() }
    // Sets confirmed before dismissing, because the dismiss listener reads it at that moment.
    binding.layoutEighth.setOnClickListener {
        confirmed = true
        dialog.dismiss()
    }
    // One dismiss listener covers the buttons, back and outside taps, so onColorSheetClosed runs
    // once for each close.
    dialog.setOnDismissListener { sheetListener.onColorSheetClosed(confirmed) }
    dialog.show()
}

/** Asks whether to only save the effect or to save it and apply it at once. */
fun showSaveEffectDialog(activity: Activity, listener: SaveEffectListener) {
    // The negative button only saves (false). The positive button saves and applies (true).
    AlertDialog.Builder(activity)
        .setTitle(R.string.save_effect_title)
        .setMessage(R.string.save_effect_message)
        .setNegativeButton(R.string.save_effect_save) { _, _ -> listener.onSaveEffect(false) }
        .setPositiveButton(R.string.save_effect_apply) { _, _ -> listener.onSaveEffect(true) }
        .show()
}
