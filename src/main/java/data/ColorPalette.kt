package data

/** One colour swatch: its colour, whether it is the selected one, and the gradient's end colour. */
data class ColorPalette(val color: Int, val isSelected: Boolean, val gradientEnd: Int)
