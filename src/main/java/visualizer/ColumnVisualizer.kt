package visualizer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import app.prefs.Settings2
import app.render.Visualizer
import com.common.module.storage.AppPref

/**
 * Renders an FFT spectrum as segmented columns, each with a circle above it. setSamplingRate must
 * run first, because it creates the lateinit column array. Each onWaveformUpdate then lays out the
 * columns and fills their tops and the shared heights list. draw consumes those heights by column
 * index and clears the list, so each update should be followed by one draw.
 */
class ColumnVisualizer : Visualizer {
    private lateinit var mRenderColumns: Array<RectF>
    private val areaRect = Rect()
    /**
     * Holds one circle radius per processed column, in column order, and is appended to by
     * updateHeights. draw reads it by column index, so it has to be emptied after every draw for
     * the indices to line up.
     */
    private val heights = ArrayList<Float>()
    private val baseHeight = 30f
    private val cornerRadius = 12f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getMode() = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // Gives one column per 13 pixels of screen width, capped by the sampling rate; for
        // example, a 1080-pixel screen gives 1080 / 13 = 83 columns.
        val columnCount = minOf(Settings2.screenWidth / 13, samplingRate)
        mRenderColumns = Array(columnCount) { RectF() }
        // Empties the draw area until the next onWaveformUpdate copies in a real one.
        areaRect.set(0, 0, 0, 0)
    }

    // Columns are placed by index times the spacing setting; their width follows the width setting.
    private fun layoutColumns(area: Rect) {
        var i = 0
        // Only storage modes 1 and 3 set horizontal positions; in any other mode the columns keep
        // whatever left and right they already had.
        if (Settings2.storageMode == Settings2.storageModes[1]) {
            val width: Float? = AppPref.getInstance().getValue(Settings2.showVisWidthKey, 32f)
            val canvasWidth = area.width()
            // For example, with a 1080-pixel area, 83 columns and a width setting of 32: colW =
            // 1080 / 157.7 ≈ 6.85, and recW = 6.85 × 64 / 83 ≈ 5.28.
            val colW = canvasWidth / (mRenderColumns.size * 1.9f)
            val recW = (colW * ((width!!*2)/mRenderColumns.size))
            val spacing: Float? = AppPref.getInstance().getValue(Settings2.showVisSpreadKey, 1f)
            var sum = spacing?.times(0.8F)
            mRenderColumns.forEach { c ->
                c.left = (++i * sum!! * 20)

                c.right = (c.left + recW)
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            // In this mode the spacing setting drives column width, while the scale setting below
            // drives the step between columns.
            val spread = Settings2.visualizerSpacing
            val canvasWidth = area.width()
            val columnWidth = canvasWidth / (mRenderColumns.size * 1.9f)
            val width = (columnWidth * ((spread*2)/mRenderColumns.size))
            var spacing = Settings2.visualizerScale*0.8F
            mRenderColumns.forEach { c ->
                c.left = (++i * spacing * 20)

                c.right = (c.left + width)
            }


        }
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // Layout reads the settings on every frame, so a changed setting takes effect on the next
        // update.
        layoutColumns(drawArea)
        areaRect.set(drawArea)
        updateHeights(data)
    }

    override fun onStop() {
        // no-op
    }

    /**
     * Reads the data as interleaved real and imaginary byte pairs, as the platform Visualizer's
     * FFT output provides it. For each column that has a pair, it takes the log10 of the squared
     * magnitude and scales it. The negative of that scaled value becomes the column's top, because
     * draw builds columns upward from a zero baseline. A quarter of the height is stored as the
     * cap circle's radius. Columns beyond the number of pairs keep their previous top.
     */
    private fun updateHeights(data: ByteArray) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            val x = data.size
            val y = x / 2

            val N: Int = minOf(y, mRenderColumns.size)
            val pointCount = N
            var i = 0
            // Since i < size / 2, data[2 * i + 1] stays in bounds.
            while (i < pointCount) {
                val real = data[2 * i]
                val imaginary = data[2 * i + 1]
                // Byte times Byte gives an Int in Kotlin, so the sum tops out at 32768 and cannot
                // overflow.
                val normal = (real * real + imaginary * imaginary).toFloat()
                // A zero magnitude gives negative infinity here. That makes the top positive
                // infinity, which the clamp below catches.
                val log: Float = Math.log10(normal.toDouble()).toFloat()
                // For example, real 10 and imaginary 0 give log10(100) = 2, so height = 2 × 38 / 3
                // ≈ 25.33, the top is -25.33 and the radius is about 6.33.
                var height = log * 38 / 3


                mRenderColumns[i].top = -height
                val dynamicHeight: Float
                // Quiet columns are pinned at -5, so they stay below zero and draw still renders
                // them with a 6-pixel circle.
                if (mRenderColumns[i].top > -5F) {
                    mRenderColumns[i].top = -5.0F
                    dynamicHeight = 6f
                } else {
                    mRenderColumns[i].top = -height
                    dynamicHeight = height/4
                }

                heights.add(dynamicHeight)
                i++
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            val top: Float? = AppPref.getInstance().getValue(Settings2.showVisHeightKey, 38f)
            val x: Int = data.size
            val y = x / 2

            val N: Int = minOf(y, mRenderColumns.size)
            val pointCount = N
            var i = 0
            while (i < pointCount) {
                val real = data[2 * i]
                val imaginary = data[2 * i + 1]
                val normal = (real * real + imaginary * imaginary).toFloat()
                val log: Float = Math.log10(normal.toDouble()).toFloat()
                var height = log * top!! / 3


                mRenderColumns[i].top = -height
                val dynamicHeight: Float
                // This mode clamps to zero instead. A clamped column has top 0, which fails draw's
                // top < 0 test, so it is not drawn at all.
                if (mRenderColumns[i].top > -0F) {
                    mRenderColumns[i].top = -0.0F
                    dynamicHeight = 6f
                } else {
                    mRenderColumns[i].top = -height
                    dynamicHeight = height/4
                }

                heights.add(dynamicHeight)
                i++
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val top: Float = Settings2.visualizerHeight
            val x: Int = data.size
            val y = x / 2

            val N: Int = minOf(y, mRenderColumns.size)
            val pointCount = N
            var i = 0
            while (i < pointCount) {
                val real = data[2 * i]
                val imaginary = data[2 * i + 1]
                val normal = (real * real + imaginary * imaginary).toFloat()
                val log: Float = Math.log10(normal.toDouble()).toFloat()
                var height = log * top / 3


                mRenderColumns[i].top = -height
                val dynamicHeight: Float
                if (mRenderColumns[i].top > 0F) {
                    mRenderColumns[i].top = 0.0F
                    dynamicHeight = 6f
                } else {
                    mRenderColumns[i].top = -height
                    dynamicHeight = height/4
                }

                heights.add(dynamicHeight)
                i++
            }
        }
    }

    override fun draw(canvas: Canvas) {

        // Save and restore enclose the translation and rotation so they do not leak into later
        // drawing on the same canvas.
        canvas.save()
        if (AppPref.getInstance().getValue(Settings2.gravityKey,Settings2.aboveNavigationKey)==(Settings2.onStatusBarKey)) {
            // With the status-bar gravity, the origin moves to the right edge and a 180° rotation
            // follows. Columns then run leftward and grow downward from the vertical center.
            canvas.translate(areaRect.right.toFloat(), (areaRect.top + areaRect.bottom) / 2f)
            canvas.rotate(180f)

        } else {
            canvas.translate(areaRect.left.toFloat(), (areaRect.top + areaRect.bottom) / 2f)

        }
        val circl = Paint(Paint.ANTI_ALIAS_FLAG)

        if (Settings2.storageMode == Settings2.storageModes[1]) {
            val enabled: Boolean? = AppPref.getInstance().getValue(Settings2.showGradientKey)
            if (enabled == true) {
                // The gradient runs from x = 0 to the last column's left edge, and MIRROR reflects
                // it beyond that point.
                val endX = mRenderColumns[mRenderColumns.size - 1].left
                val c1: Int? = AppPref.getInstance().getValue(Settings2.colorStartKey)
                val c2: Int? = AppPref.getInstance().getValue(Settings2.showRightGradientKey)
                val g = LinearGradient(
                    0f, 0f,
                    endX, 0f,
                    c1!!,
                    c2!!,
                    Shader.TileMode.MIRROR
                )
                paint.shader = g
                circl.color = AppPref.getInstance().getValue(Settings2.showVisColorTopKey, Color.CYAN)!!
            } else {
                paint.shader = null
                paint.color = AppPref.getInstance().getValue(Settings2.showVisColorKey, Color.GRAY)!!
                circl.color = AppPref.getInstance().getValue(Settings2.showVisColorTopKey, Color.CYAN)!!
            }
            circl.alpha = AppPref.getInstance().getValue(Settings2.showAlphaKey, 50)!!
            paint.alpha = AppPref.getInstance().getValue(Settings2.showAlphaKey, 50)!!
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val enabled = Settings2.isGradientEnabled
            if (enabled) {
                val endX = mRenderColumns[mRenderColumns.size - 1].left
                val c1 = Settings2.colorStart
                val c2 = Settings2.colorEnd
                val g = LinearGradient(
                    0f, 0f,
                    endX, 0f,
                    c1,
                    c2,
                    Shader.TileMode.MIRROR
                )
                paint.shader = g
                paint.color = Color.GRAY
                circl.color = Settings2.thirdColor
            } else {
                paint.shader = null
                // A value of 0 counts as an unset colour. Defaults are used for this frame and
                // written back into Settings2, so later frames reach the final branch. In the
                // first branch this frame's circle is red, but cyan is what gets stored.
                if (Settings2.singleColor == 0 && Settings2.thirdColor == 0) {
                    paint.color = Color.GRAY
                    circl.color = Color.RED
                    if (Settings2.singleColor == 0)Settings2.singleColor = Color.GRAY
                    if (Settings2.thirdColor == 0)Settings2.thirdColor = Color.CYAN

                } else if (Settings2.singleColor == 0 && Settings2.thirdColor != 0) {
                    paint.color = Color.GRAY
                    circl.color = Settings2.thirdColor
                    if (Settings2.singleColor == 0)Settings2.singleColor = Color.GRAY

                } else if (Settings2.singleColor != 0 && Settings2.thirdColor == 0) {
                    paint.color = Settings2.singleColor
                    circl.color = Color.CYAN
                    if (Settings2.thirdColor == 0)Settings2.thirdColor = Color.CYAN

                } else {
                    paint.color = Settings2.singleColor
                    circl.color = Settings2.thirdColor
                }
            }
            // The same setting supplies the alpha for both the columns and the circles.
            circl.alpha = Settings2.visualizerAngle
            paint.alpha = Settings2.visualizerAngle
        }


        mRenderColumns.forEach { col ->
            if (col.top < 0) {
                val limitTop = col.top
                // Stack segments upwards until the column's top is reached
                var i = 0f
                // Stacks 10-pixel segments with 4-pixel gaps, stepping 14 pixels upward while i
                // has not passed the top. For a top of -30, i takes the values 0, -14 and -28,
                // giving three segments, the last reaching -42.
                while (i >= limitTop) {

                    paint.style = Paint.Style.FILL
                    paint.strokeWidth = 1f

                    canvas.drawRoundRect(
                        RectF(col.left, i - 14, col.right, i - 4),
                        0f, cornerRadius, paint
                    )
                    i -= 14f
                }

                // indexOf finds the column's position so it can be paired with its heights entry.
                val stackHeight = heights[mRenderColumns.indexOf(col)]
                val radius = stackHeight
                val cx = (col.left + col.right) / 2f
                val topOfColumn = col.top
                // The centre sits two radii above the top, so the circle's lower edge is one
                // radius clear of the column; for a radius of 6.33 the centre is 12.67 above the
                // top.
                val circleY = topOfColumn - (2 * radius)
                canvas.drawCircle(cx, circleY, radius, circl)
            }
        }

        // Emptying the list here lets the next update's entries start again at index 0.
        heights.clear()
        canvas.restore()
    }
}
