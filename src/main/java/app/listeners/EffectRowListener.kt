package app.listeners

/** Row actions of the saved effects list. */
interface EffectRowListener {
    fun onSelect(position: Int, id: Int)

    fun onEdit(id: Int, position: Int, isGradient: Boolean)

    fun onDelete(id: Int, position: Int)
}
