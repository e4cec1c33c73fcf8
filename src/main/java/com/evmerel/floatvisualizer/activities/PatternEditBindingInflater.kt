/*
 * A stateless singleton function object that inflates a VideoPlayerBinding from a given
 * LayoutInflater, so it can be passed wherever such a factory function is expected.
 */
package com.evmerel.floatvisualizer.activities

import android.view.LayoutInflater
import app.binding.VideoPlayerBinding

internal object PatternEditBindingInflater : (LayoutInflater) -> VideoPlayerBinding {
    override fun invoke(layoutInflater: LayoutInflater): VideoPlayerBinding {
        return VideoPlayerBinding.inflate(layoutInflater)
    }
}
