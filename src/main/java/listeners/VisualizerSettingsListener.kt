package listeners

interface VisualizerSettingsListener {
    fun onPreviewChanged(index: Int, id: Int)

    /** The preview of pattern index was tapped; hasTopColor tells whether the pattern draws a top colour. */
    fun onPatternSelected(index: Int, id: Int, hasTopColor: Boolean)

    /** "Select" was tapped on pattern index. */
    fun onSettingsApplied(index: Int, id: Int)
}
