/*
 * Renders one Android Bitmap per visualizer pattern number, filled with randomly sized columns so
 * each call gives a different picture. createPattern is the only public entry for drawing: it
 * routes a number from 0 to 15 to one private draw method. Every draw method builds its own
 * Bitmap, Canvas and Paint, lays out a row of RectF columns with heights from RandomSource, and
 * then paints them in its own style. Color comes from createGradient, which reads getPalette when
 * the constructor flag useGradientPalette is set and the caller's start and end colors otherwise.
 * The only state kept between calls is that flag and the width and height fixed when the factory
 * is constructed.
 */
package visualizer

import app.prefs.Settings2
import app.random.RandomSource
import core.ColorPalette
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.createBitmap

/**
 * Generates pattern Bitmaps made of random bars for the selected pattern.
 *
 * Bars are colored either with the caller's colors or with a built-in
 * ColorPalette per pattern.
 */
class PatternBitmapFactory(private val useGradientPalette: Boolean) {

    // Bitmap dimension
    private val width = Settings2.screenWidth - (Settings2.screenWidth / 3)
    /**
     * Columns are measured up from this bottom edge: with y growing downward, a column of height h
     * spans rows height - h to height, so a height of 30 gives a top of 50. Width, set just above,
     * is Settings2.screenWidth minus its integer third, e.g. 1080 - 360 = 720, read once at
     * construction.
     */
    private val height = 80  // Height of the full visualizer

    /**
     * Returns the built-in [ColorPalette] for a pattern index.
     */
    fun getPalette(index: Int): ColorPalette = when (index) {
        // Palette numbers match pattern numbers, since createPattern passes its pattern as index.
        // Entries 4, 10, 11, 12, 13 and 15 repeat the same start and end color, so their gradient
        // is one flat color. Only 10 and 12 through 15 set a non-zero third color, which the
        // accent-drawing patterns use. Any number outside 0–15 gets a palette whose three values
        // are all 0.
        0 -> ColorPalette(Color.parseColor("#5D59FF"), Color.parseColor("#FF00D6"), 0)
        1 -> ColorPalette(Color.parseColor("#EDFF20"), Color.parseColor("#FF0000"), 0)
        2 -> ColorPalette(Color.parseColor("#FF1F1F"), Color.parseColor("#6F6CFF"), 0)
        3 -> ColorPalette(Color.parseColor("#00FAB9"), Color.parseColor("#FFB700"), 0)
        4 -> ColorPalette(Color.parseColor("#FFB700"), Color.parseColor("#FFB700"), 0)
        5 -> ColorPalette(Color.parseColor("#D844FF"), Color.parseColor("#28B7FF"), 0)
        6 -> ColorPalette(Color.parseColor("#FF6A6A"), Color.parseColor("#FF00D6"), 0)
        7 -> ColorPalette(Color.parseColor("#FF4444"), Color.parseColor("#28FFB2"), 0)
        8 -> ColorPalette(Color.parseColor("#FF2121"), Color.parseColor("#0167FF"), 0)
        9 -> ColorPalette(Color.parseColor("#B71A9D"), Color.parseColor("#00FAB9"), 0)
        10 -> ColorPalette(Color.parseColor("#002A3F"), Color.parseColor("#002A3F"), Color.parseColor("#00FAB9"))
        11 -> ColorPalette(Color.parseColor("#FF3087"), Color.parseColor("#FF3087"), 0)
        12 -> ColorPalette(Color.parseColor("#0E542E"), Color.parseColor("#0E542E"), Color.parseColor("#DBFF00"))
        13 -> ColorPalette(Color.parseColor("#00D1FF"), Color.parseColor("#00D1FF"), Color.parseColor("#FF2323"))
        14 -> ColorPalette(Color.parseColor("#FF4C34"), Color.parseColor("#FF00D6"), Color.parseColor("#00FAA0"))
        15 -> ColorPalette(Color.parseColor("#9AF9FF"), Color.parseColor("#9AF9FF"), Color.parseColor("#933FFF"))
        else -> ColorPalette(0, 0, 0)
    }

    /**
     * Returns a [LinearGradient] for the provided palette index and fallback colors.
     */
    private fun createGradient(index: Int, colorStart: Int, colorEnd: Int): LinearGradient {
        // The gradient runs horizontally from x 0 to x width at y 0, so color changes across the
        // row of columns, not up a single column; MIRROR tiling reflects it past width instead of
        // repeating it. colorStart and colorEnd are read only when useGradientPalette is false;
        // otherwise getPalette(index) supplies both ends and is evaluated twice, once per color.
        return if (useGradientPalette){
            LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            getPalette(index).colorStart, getPalette(index).colorEnd,
            Shader.TileMode.MIRROR
        ) } else  LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            colorStart, colorEnd,
            Shader.TileMode.MIRROR
        )
    }

    // ----------------------------
    // PATTERN DRAWING METHODS
    // ----------------------------

    /**
     * Plain filled bars.
     */
    private fun drawBars(start: Int, end: Int, single: Int, index: Int): Bitmap {
        // Each call returns a new width x height bitmap; nothing is cached between calls.
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            // In palette mode the zeros are not read, because createGradient takes its colors from
            // getPalette(index).
            shader = if (useGradientPalette) createGradient(index, 0, 0) else createGradient(index, start, end)
        }

        // Generate bars of random height
        val bars = mutableListOf<RectF>()
        // left is the x of the next column. Each column is 12 px wide and starts 20 px after the
        // previous one, leaving an 8 px gap; width / 20 columns are laid out, e.g. 36 for a width
        // of 720, with the last ending at 35 × 20 + 12 = 712.
        var left = 0f
        repeat(width / 20) {
            // The column height comes from RandomSource with bounds 10 and 70; the top is then
            // height minus that value, e.g. 25 gives a top of 55.
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        // Draw each bar
        bars.forEach {
            // Corner radii of 0 draw plain square-cornered rectangles.
            canvas.drawRoundRect(
                it,
                0f, 0f,
                paint)
        }

        return bitmap
    }

    /**
     * Vertical segmented stripes, like LED equalizer segments.
     */
    private fun drawStripes(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            // As in drawBars, the RED and CYAN arguments are not read in palette mode, because
            // createGradient then uses getPalette(index).
            shader = if (useGradientPalette) createGradient(index, Color.RED, Color.CYAN) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        // Columns here are 10 px wide on a 20 px step, and the random lower bound is 0 rather than
        // 10.
        repeat(width / 20) {
            val segmentHeight = RandomSource.instance.nextInt(0, 70)
            // The +12 lowers each column top by 12 px, so a random value of 40 gives a top of 80 -
            // 40 + 12 = 52, and any value below 12 puts the top under the bottom edge.
            bars += RectF(left, height - segmentHeight.toFloat() + 12, left + 10, height.toFloat())
            left += 20
        }

        bars.forEach { bar ->
            var y = height.toFloat()
            // Segments are stacked from the bottom edge upward: each is 9 px tall with its lower
            // edge at y, and y steps up by 14, leaving 5 px gaps. For a top of 52, y takes 80, 66
            // and 52, giving three segments; a top below the bottom edge fails the first test and
            // that column gets no segment.
            while (y >= bar.top) {
                canvas.drawRoundRect(
                    RectF(bar.left, y - 9, bar.right, y),
                    0f, 2f,
                    paint
                )
                y -= 14
            }
        }

        return bitmap
    }

    /**
     * Beads pattern with rounded top circles and rects.
     */
    private fun drawBeads(start: Int, end: Int, single: Int, index: Int): Bitmap {
        // The bitmap is 100 px tall and its width is computed from Settings2.screenWidth at call
        // time rather than taken from the width field, while columns still end at height (80), so
        // the lowest 20 rows receive no columns.
        val bitmap = createBitmap(Settings2.screenWidth - (Settings2.screenWidth / 3), 100)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            shader = if (useGradientPalette) createGradient(index, start, end) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        // Columns are 10 px wide on a 20 px step, with the random lower bound at 0.
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(0, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 10, height.toFloat())
            left += 20
        }

        bars.forEach {
            // The circle is centered on the column's top edge with a radius of half the column
            // width, 5 px, so it rounds off the top: its upper half rises 5 px above the rectangle
            // and its lower half overlaps it.
            val x = (it.right + it.left) / 2
            val circleRadius = (it.right - it.left) / 2
            canvas.drawCircle(x, it.top, circleRadius, paint)
            canvas.drawRoundRect(it, 0f, 2f, paint)
        }

        return bitmap
    }

    /**
     * Draws a zigzag line graph.
     */
    private fun drawZigzag(start: Int, end: Int, single: Int, index: Int): Bitmap {
        // Like drawBeads, the bitmap is 100 px tall with its width read from Settings2 at call
        // time; STROKE style draws only the outlines.
        val bitmap = createBitmap(Settings2.screenWidth - (Settings2.screenWidth / 3), 100)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            shader = if (useGradientPalette) createGradient(index, start, end) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        // The column count is fixed at 66 on a 15 px step instead of width / 20, so the row spans
        // 65 × 15 + 10 = 985 px whatever the bitmap width; columns past the bitmap's right edge
        // are clipped by the Canvas.
        repeat(66) {
            val barHeight = RandomSource.instance.nextInt(0, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 10, height.toFloat())
            left += 15
        }

        bars.forEachIndexed { i, bar ->
            val path = android.graphics.Path().apply {
                // Each column becomes an open polyline: up its left edge from the bottom, a
                // slanted segment across, and down its right edge. height - bar.top equals the
                // random value r, and the 0.1 × top term sets the slant; for r = 30 the top is 50,
                // so even columns run from y 35 to y 25 and odd columns from 25 to 35, alternating
                // the slope.
                moveTo(bar.left, height.toFloat())
                if (i % 2 == 0) {
                    lineTo(bar.left, height - bar.top + (bar.top * 0.1f))
                    lineTo(bar.right, height - bar.top - (bar.top * 0.1f))
                } else {
                    lineTo(bar.left, height - bar.top - (bar.top * 0.1f))
                    lineTo(bar.right, height - bar.top + (bar.top * 0.1f))
                }
                lineTo(bar.right, height.toFloat())
            }
            canvas.drawPath(path, paint)
        }

        return bitmap
    }

    /**
     * Draws a zigzag with alternate phase (odd/even column inversion).
     */
    private fun drawAlternatingZigzag(start: Int, end: Int, single: Int, index: Int): Bitmap {
        // Same polyline shape as drawZigzag, but with width / 20 columns on a 20 px step in a 100
        // px tall bitmap.
        val bitmap = createBitmap(Settings2.screenWidth - (Settings2.screenWidth / 3), 100)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            shader = if (useGradientPalette) createGradient(index, start, end) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(0, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 10, height.toFloat())
            left += 20
        }

        var invertPhase = false
        var invertColumn = false
        // One pass over the whole row per bar, flipping the phase after each pass
        repeat(bars.size) {
            // Within one pass even and odd columns get opposite slopes; since invertPhase and
            // invertColumn always flip together, the next pass swaps the two shapes between even
            // and odd columns. After any two passes every column therefore carries both slants,
            // crossing into an X; with a single column only one pass runs and it keeps one slant.
            for (i in bars.indices) {
                val bar = bars[i]
                val path = android.graphics.Path().apply {
                    moveTo(bar.left, height.toFloat())
                    if (i % 2 == 0) {
                        if (invertPhase) {
                            lineTo(bar.left, height - bar.top - (bar.top * 0.1f))
                            lineTo(bar.right, height - bar.top + (bar.top * 0.1f))
                        } else {
                            lineTo(bar.left, height - bar.top + (bar.top * 0.1f))
                            lineTo(bar.right, height - bar.top - (bar.top * 0.1f))
                        }
                    } else {
                        if (invertColumn) {
                            lineTo(bar.left, height - bar.top + (bar.top * 0.1f))
                            lineTo(bar.right, height - bar.top - (bar.top * 0.1f))
                        } else {
                            lineTo(bar.left, height - bar.top - (bar.top * 0.1f))
                            lineTo(bar.right, height - bar.top + (bar.top * 0.1f))
                        }
                    }
                    lineTo(bar.right, height.toFloat())
                }
                canvas.drawPath(path, paint)
            }

            invertPhase = !invertPhase
            invertColumn = !invertColumn
        }

        return bitmap
    }

    /**
     * Wave pattern using quadTo interpolation.
     */
    private fun drawWave(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            shader = if (useGradientPalette) createGradient(index, Color.RED, Color.CYAN) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(0, 70)
            // As in drawStripes, the +12 lowers each top, e.g. a random 40 gives 52.
            bars += RectF(left, height - barHeight.toFloat() + 12, left + 10, height.toFloat())
            left += 20
        }

        val path = Path()
        // bars[0] is read without a check, so width must be at least 20 for width / 20 to give a
        // column; otherwise this throws IndexOutOfBoundsException.
        var previousX = bars[0].left
        var previousY = height.toFloat()
        path.moveTo(previousX, height.toFloat())
        path.lineTo(previousX, previousY)

        for (i in bars.indices) {
            paint.style = Paint.Style.FILL_AND_STROKE
            // quadTo runs for every column except the last; its control point is the previous end
            // point and its end is the column's top-left corner, so the outline moves from corner
            // to corner along the row. After the loop the path drops to the bottom at the last
            // column's left edge, and the fill closes the open path back to its starting point.
            if (i <= bars.size - 2) {
                path.quadTo(previousX, previousY, bars[i].left, bars[i].top)
                previousX = bars[i].left
                previousY = bars[i].top
            }
        }

        path.lineTo(bars[bars.size - 1].left, height.toFloat())
        canvas.drawPath(path, paint)

        return bitmap
    }

    /**
     * Draws solid square blocks along each bar.
     */
    private fun drawSquareBlocks(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            shader = if (useGradientPalette) createGradient(index, Color.RED, Color.CYAN) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(0, 70)
            // Same +12 top offset as drawStripes, so small random values put the top at or below
            // the bottom edge.
            bars += RectF(left, height - barHeight.toFloat() + 12, left + 10, height.toFloat())
            left += 20
        }

        bars.forEach {
            paint.style = Paint.Style.FILL
            // Each column draws one 10 x 10 block whose horizontal edges are the column top and
            // the top minus the column width; the rest of the column is not drawn. Style is FILL
            // here, set on every pass over the FILL_AND_STROKE chosen above.
            canvas.drawRoundRect(
                RectF(it.left, it.top, it.right, it.top - (it.right - it.left)),
                0f, 2f, paint
            )
        }

        return bitmap
    }  /**
     * Stroked square blocks at top of bars.
     */
    private fun drawStrokedBlocks(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // STROKE outlines the same blocks that drawSquareBlocks fills, using the default
            // stroke width.
            style = Paint.Style.STROKE
            shader = if (useGradientPalette) createGradient(index, Color.RED, Color.CYAN) else createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(0, 70)
            bars += RectF(left, height - barHeight.toFloat() + 12, left + 10, height.toFloat())
            left += 20
        }

        bars.forEach {
            canvas.drawRoundRect(
                RectF(it.left, it.top, it.right, it.top - (it.right - it.left)),
                0f, 2f, paint
            )
        }

        return bitmap
    }
    /**
     * Draws filled circles at the top of random bars.
     */
    private fun drawDots(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            if (useGradientPalette) {
                shader = createGradient(index,0,0)
            } else {
                shader = createGradient(index, start, end)
            }
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        bars.forEach {
            val x = (it.right + it.left) / 2
            // A fixed 5 px radius circle is centered on the middle of each 12 px column's top; the
            // column body is not drawn.
            canvas.drawCircle(x,it.top,5f, paint)
        }

        return bitmap
    }
    /**
     * Draws bars with stroked edges (no fill).
     */
    private fun drawStrokedBars(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // STROKE outlines each 12 px column from its random top down to the bottom edge,
            // leaving the inside empty.
            style = Paint.Style.STROKE
            if (useGradientPalette) {
                shader = createGradient(index,0,0)
            } else {
                shader = createGradient(index, start, end)
            }
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        bars.forEach {
            canvas.drawRoundRect(
                it,
                0f,
                1f,
                paint)
        }

        return bitmap
    }

    /**
     * Gradient bars overlaid with a solid-colored segment, using a shadow layer.
     */
    private fun drawShadowedBars(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }

        val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }


        // In palette mode the accent is the palette's third color, which is non-zero only for
        // palettes 10 and 12–15; createPattern sends pattern 10 here with index 10. Otherwise
        // single, the caller's thirdColor, colors the accent.
        if (useGradientPalette) {
            paint.shader = createGradient(index,0,0)
            paintStroke.color =getPalette(index).thirdColor
        } else {
            paint.shader = createGradient(index, start, end)
            paintStroke.color =single
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        bars.forEach {
            paint.strokeWidth = 0f
            canvas.drawRoundRect(
                RectF(it.left, it.top, it.right, height.toFloat()),
                0f,
                2f,
                paint)
            // The shadow is set on paint, the gradient paint, after this column has been drawn, so
            // it applies to gradient columns from the next iteration on; paintStroke, which draws
            // the accent, never gets a shadow. The shadow uses the accent color with a 12 px blur,
            // shifted 2 px to the right.
            paint.setShadowLayer(12f,+2f,0f,
                paintStroke.color
            )
            // The accent block lies between the column top and a point a quarter of the column's
            // height below it: for a top of 40, (80 - 40) / 4 + 40 = 50, so it covers y 40 to 50.
            canvas.drawRoundRect(
                RectF(it.left, (height - it.top) /4 + it.top, it.right, it.top),
                0f,
                2f,
                paintStroke)
        }

        return bitmap
    }

    /**
     * Thin caps at the top of each bar, drawn with a shadow layer.
     */
    private fun drawShadowBars(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }

        if (useGradientPalette) {
            paint.shader = createGradient(index,0,0)
        } else {
            paint.shader = createGradient(index, start, end)
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        bars.forEach {
            // The shadow is set again on every pass using paint.color; the color property is
            // separate from the shader set above and is never assigned in this method, so it keeps
            // the Paint's default.
            paint.setShadowLayer(10f,1f,3f, paint.color)
            // Only a 5 px cap from the column top downward is drawn; the rest of the column stays
            // empty, so each column shows as a short floating line.
            canvas.drawRoundRect(
                RectF(it.left, it.top, it.right, it.top + 5),
                0f,
                1f,
                paint)
        }

        return bitmap
    }
    /**
     * Segmented bars topped by two stroked blocks and a filled cap.
     */
    private fun drawLayeredBars(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }

        val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)

        if (useGradientPalette) {
            paint.shader = createGradient(index,0,0)
            paintStroke.color =getPalette(index).thirdColor
        } else {
            paint.shader = createGradient(index, start, end)
            paintStroke.color =single
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        for(bar in bars) {
            var top = height.toFloat()
            // Filled segments 10 px tall are stacked from the bottom on a 14 px step, and the loop
            // keeps going while top is at or below bar.top - 5, so the stack may reach up to 5 px
            // above the column top. For a top of 50, top takes 80, 66 and 52, drawing segments
            // 70–80, 56–66 and 42–52.
            while (top >= bar.top - 5) {
                paint.style = Paint.Style.FILL
                canvas.drawRoundRect(
                    RectF(bar.left, top - 10, bar.right, top),
                    0f,
                    1f,
                    paint)
                top-=14f
            }
            // Three accent shapes stack above the column, each placed by its offset from bar.top -
            // 5: a 12 px outline, then a 6 px outline, then a filled 6 px shape. For a top of 50
            // they cover y 33–45, 27–33 and 21–27; tops under 29 push them partly above the
            // bitmap, where they are clipped.
            canvas.drawRoundRect(
                RectF(bar.left, bar.top -5 - 12, bar.right, bar.top-5),
                0f,
                1f,
                paintStroke.apply {
                    style=Paint.Style.STROKE
                    strokeWidth=1.5f
                })

            canvas.drawRoundRect(
                RectF(bar.left, bar.top -5 - 18, bar.right, bar.top-5 - 12),
                0f,
                1f,
                paintStroke.apply {
                    style=Paint.Style.STROKE
                    strokeWidth=1.5f
                })

            // apply changes the shared paintStroke in place, so this call leaves it in FILL; the
            // first outline call for the next column sets STROKE again, which makes the order of
            // these three calls significant.
            canvas.drawRoundRect(
                RectF(bar.left, bar.top -5 - 18, bar.right, bar.top-5 - 18 - 6),
                0f,
                1f,
                paintStroke.apply {
                    style=Paint.Style.FILL
                    strokeWidth=1.5f
                })
        }

        return bitmap
    }
    /**
     * Bars made of stacked blocks with a circle on top.
     */
    private fun drawCircleColumns(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }

        paint.style = Paint.Style.FILL_AND_STROKE
        val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)

        if (useGradientPalette) {
            paint.shader = createGradient(index,0,0)
            paintStroke.color =getPalette(index).thirdColor
        } else {
            paint.shader = createGradient(index, start, end)
            paintStroke.color =single
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        for(bar in bars) {
            var top = height.toFloat()
            // Each pass draws a 10 px segment from top - 14 to top - 4, then steps up 14. For a
            // column top of 50, top takes 80, 66 and 52, giving segments 66–76, 52–62 and 38–48,
            // and the loop ends with top at 38.
            while (top >= bar.top ) {
                paint.style = Paint.Style.FILL
                paint.strokeWidth = 1f
                canvas.drawRoundRect(
                    RectF(bar.left, top - 14, bar.right, top - 4),
                    0f,
                    1f,
                    paint)
                top-=14f
            }

            // The circle uses the value left in top after the loop, not bar.top, so its center is
            // 6 px above that: 32 in the example, spanning 27–37 at radius 5. paintStroke keeps
            // the default FILL style, so the circle is filled with the accent color.
            canvas.drawCircle(
                (bar.right + bar.left)/2,
                top - 6,
                5f,
                paintStroke)
        }

        return bitmap
    }
    /**
     * Wave pattern with circles at each segment.
     */
    private fun drawWaveDots(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }

        // paintStroke fills the accent dots, while paint strokes the curve with the gradient.
        val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)
        paintStroke.style = Paint.Style.FILL_AND_STROKE

        if (useGradientPalette) {
            paint.shader = createGradient(index,0,0)
            paintStroke.color =getPalette(index).thirdColor
        } else {
            paint.shader = createGradient(index, start, end)
            paintStroke.color =single
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }

        val path = Path()

        // No moveTo is called, so the path starts at the origin and its first line runs to the
        // first column's top-left corner; previousX and previousY start at 0, so the first curve's
        // control point is (0, 5).
        var previousX = 0f
        var previousY = 0f

        path.lineTo(bars[0].left, bars[0].top)
        // Inside this loop index is the column position and hides the pattern index parameter; the
        // palette was already chosen before the loop.
        for (index in bars.indices) {
            if (index <= bars.size - 2) {
                // Each curve ends 5 px below the next column's top-left corner and uses the
                // previous end point as its control point; the last column starts no curve.
                path.quadTo(
                    previousX,
                    previousY +5,
                    bars[index+1].left,
                    bars[index+1].top+5
                )
                previousX = bars[index+1].left
                previousY = bars[index+1].top +5
            }

            // Every column, the last included, gets a 6 px radius accent dot centered on its top
            // edge; the dots are drawn before the path, so the stroked line lies over them.
            canvas.drawCircle(
                (bars[index].left + bars[index].right)/2,
                bars[index].top,
                6f,
                paintStroke)
        }

        // The path ends with a line up to y 0 at the last column's left edge; with STROKE style
        // only the line itself is drawn and no area is filled.
        path.lineTo(bars[bars.size-1].left, 0f)
        canvas.drawPath(path, paint)

        return bitmap
    }
    /**
     * Segmented bars: the two lowest segments filled, the rest outlined.
     */
    private fun drawDashedBars(start: Int, end: Int, single: Int, index: Int): Bitmap {
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }

        val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)
        // Outlined segments use the accent color with a 3 px stroke, which spreads 1.5 px on each
        // side of each 8 px rectangle.
        paintStroke.strokeWidth = 3f
        paintStroke.style = Paint.Style.STROKE

        if (useGradientPalette) {
            paint.shader = createGradient(index,0,0)
            paintStroke.color =getPalette(index).thirdColor
        } else {
            paint.shader = createGradient(index, start, end)
            paintStroke.color =single
        }

        val bars = mutableListOf<RectF>()
        var left = 0f
        repeat(width / 20) {
            val barHeight = RandomSource.instance.nextInt(10, 70)
            bars += RectF(left, height - barHeight.toFloat(), left + 12, height.toFloat())
            left += 20
        }
        bars.forEach { bar ->
            var top = height.toFloat()
            var yPos = 0
            // yPos counts filled segments: the first two from the bottom are filled with the
            // gradient and all later ones are outlined in the accent color. Segments are 8 px tall
            // on a 12 px step; for a top of 50, top takes 80, 68 and 56, giving filled 72–80 and
            // 60–68 and an outlined 48–56. A column shorter than 12 px gets only one filled
            // segment.
            while (top >= bar.top) {
                if (yPos <= 1) {
                    canvas.drawRoundRect(
                        RectF(bar.left, top - 8, bar.right, top),
                        0f, 0f,
                        paint
                    )
                    top -= 12
                    yPos++
                } else {
                    canvas.drawRoundRect(
                        RectF(bar.left, top - 8, bar.right, top),
                        0f, 0f,
                        paintStroke
                    )
                    top -= 12
                }
            }
        }
        return bitmap
    }

    /**
     * Public method to draw a visualizer pattern bitmap.
     *
     * @param pattern Pattern ID (0–15)
     * @param start   Start gradient color
     * @param end     End gradient color
     * @param thirdColor Third (accent) color
     * @return        Bitmap representing the pattern
     */
    fun createPattern(pattern: Int, start: Int, end: Int, thirdColor: Int): Bitmap = when (pattern) {
        // The pattern number doubles as the palette index for createGradient and getPalette, and
        // thirdColor reaches the draw methods as single, which only patterns 10 and 12–15 read. A
        // number outside 0–15 falls back to the bar pattern with palette 0, so the drawing path
        // never asks getPalette for its all-zero entry.
        0   -> drawBars(start, end, thirdColor, pattern)
        1  -> drawStripes(start, end, thirdColor, pattern)
        2  -> drawBeads(start, end, thirdColor, pattern)
        3  -> drawZigzag(start, end, thirdColor, pattern)
        4  -> drawAlternatingZigzag(start, end, thirdColor, pattern)
        5  -> drawWave(start, end, thirdColor, pattern)
        6  -> drawSquareBlocks(start, end, thirdColor, pattern)
        7 -> drawStrokedBlocks(start, end, thirdColor, pattern)
        8   -> drawDots(start, end, thirdColor, pattern)
        9  -> drawStrokedBars(start, end, thirdColor, pattern)
        10 -> drawShadowedBars(start, end, thirdColor, pattern)
        11  -> drawShadowBars(start, end, thirdColor, pattern)
        12 -> drawLayeredBars(start, end, thirdColor, pattern)
        13 -> drawCircleColumns(start, end, thirdColor, pattern)
        14 -> drawWaveDots(start, end, thirdColor, pattern)
        15 -> drawDashedBars(start, end, thirdColor, pattern)
        else -> drawBars(start, end, thirdColor, 0)
    }
}
