/*
 * Stores the seek bar's progress as the live visualizer height on every change, user or
 * programmatic, through the int setter, so progress 40 becomes 40.0.
 */
package com.evmerel.floatvisualizer.activities

import android.widget.SeekBar
import app.prefs.Settings2

class VisualizerHeightSeekListener internal constructor() : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Settings2.setVisualizerHeight(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
