/*
 * Wraps MainBinding.inflate as a function object, so this inflater can be passed wherever a
 * (LayoutInflater) -> MainBinding is expected; invoke just delegates to inflateBinding.
 */
package com.evmerel.floatvisualizer.activities

import android.view.LayoutInflater
import app.binding.MainBinding

internal object MainBindingInflater : (LayoutInflater) -> MainBinding {
    fun inflateBinding(layoutInflater: LayoutInflater) : MainBinding {
        return MainBinding.inflate(layoutInflater)
    }

    override fun invoke(layoutInflater: LayoutInflater) : MainBinding {
        return inflateBinding(layoutInflater)
    }
}
