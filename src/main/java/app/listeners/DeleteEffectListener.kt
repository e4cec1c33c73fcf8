package app.listeners

interface DeleteEffectListener {
    /** Confirmed in the delete dialog: the effect id and its row position. */
    fun onDeleteConfirmed(id: Int, position: Int)
}
