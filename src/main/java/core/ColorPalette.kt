package core

/** A pattern's built-in colours: gradient start, gradient end and the third (accent) colour. */
data class ColorPalette(val colorStart: Int, val colorEnd: Int, val thirdColor: Int)
