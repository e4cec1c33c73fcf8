/*
 * Copies the seek bar's raw progress into the live visualizer angle on every change, whether made
 * by the user or by code; the touch callbacks do nothing.
 */
package com.evmerel.floatvisualizer.activities

import android.widget.SeekBar
import app.prefs.Settings2

class VisualizerAngleSeekListener internal constructor() : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Settings2.setVisualizerAngle(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
