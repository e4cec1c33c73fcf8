package app.listeners

/** Row actions of the saved effects list. */
interface VisualizerSettingsListener {
    fun onSelect(position: Int, id: Int)

    fun onEdit(id: Int, position: Int, isGradient: Boolean)

    fun onShare(id: Int, drawablePairs: Int)
}
