package listeners

interface ManageSheetListener {
    /** The colour sheet closed; confirmed is false when it was cancelled. */
    fun onColorSheetClosed(confirmed: Boolean)
}
