/*
 * Maps each progress change to the live visualizer spacing at 1.2 per step, so progress 10 gives
 * about 12.0 and progress 0 gives 0; touch callbacks are ignored.
 */
package com.evmerel.floatvisualizer.activities

import android.widget.SeekBar
import app.prefs.Settings2

class VisualizerSpacingSeekListener internal constructor() : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Settings2.setVisualizerSpacing(progress * 1.2f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
