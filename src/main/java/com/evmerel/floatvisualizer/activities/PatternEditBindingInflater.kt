package com.evmerel.floatvisualizer.activities

import android.view.LayoutInflater
import databinding.ActivityVisualizerPatternEditBinding

internal object PatternEditBindingInflater : (LayoutInflater) -> ActivityVisualizerPatternEditBinding {
    override fun invoke(p1: LayoutInflater): ActivityVisualizerPatternEditBinding {
        return ActivityVisualizerPatternEditBinding.inflate(p1)
    }
}
