package listeners

interface VisualizerSettingsListener {
    fun onPreviewChanged(index: Int, flag: Int)

    /** The preview of pattern index was tapped; value tells whether the pattern has a top colour. */
    fun onPatternSelected(index: Int, flag: Int, value: Boolean)

    /** "Select" was tapped on pattern color (its index). */
    fun onSettingsApplied(color: Int, alpha: Int)
}
