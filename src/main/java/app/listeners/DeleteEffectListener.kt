package app.listeners

interface ColorPickerListener {
    /** Confirmed in the delete dialog: the effect id and its row position. */
    fun onApply(id: Int, position: Int)
}
