/*
 * Callback that receives whether an ad finished loading.
 */
package com.evmerel.floatvisualizer.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(isLoaded: Boolean)
}
