package com.evmerel.floatvisualizer.activities

import android.view.LayoutInflater
import app.binding.VideoPlayerBinding as ActivityVisualizerPatternEditBinding

internal object PatternEditBindingInflater : (LayoutInflater) -> ActivityVisualizerPatternEditBinding {
    override fun invoke(p1: LayoutInflater): ActivityVisualizerPatternEditBinding {
        return ActivityVisualizerPatternEditBinding.inflate(p1)
    }
}
