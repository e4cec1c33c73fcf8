package listeners

interface ColorSelectionListener {
    /** A swatch was tapped; isTopColor is true in the top-colour list. */
    fun onColorItemClick(position: Int, isTopColor: Boolean)

    fun onTopColorSelected(color: Int)

    fun onSingleColorSelected(color: Int)

    fun onGradientColorSelected(color: Int, isStart: Boolean)
}
