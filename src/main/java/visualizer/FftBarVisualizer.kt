/*
 * Draws an FFT spectrum as a row of short rounded bar caps for the Visualizer interface.
 * setSamplingRate has to run first, because it allocates the columns array that every other method
 * reads. onWaveformUpdate then sets each column's horizontal span from the draw area and its top
 * from a log magnitude of one FFT bin. draw moves the canvas origin to the vertical centre of the
 * stored bounds and paints the columns. Each stage branches on Settings2.storageMode: one branch
 * uses fixed values, one reads AppPref and one reads Settings2 fields.
 */
package visualizer

import android.content.SharedPreferences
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
import kotlin.math.log10

class FftBarVisualizer : Visualizer {

    override fun getMode(): Visualizer.Mode {
        return Visualizer.Mode.FFT
    }

    private val bounds = Rect()
    private val columnSize = 30f

    /**
     * Allocated only in setSamplingRate; until then any access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var columns: Array<RectF>

    /**
     * Passed only as the y radius of drawRoundRect; the x radius is 0.
     */
    private val cornerRadius = 12f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Column i (counting from 1) starts at i * 20 times a spacing factor, whatever the rect width
     * is; only the bar width scales with the rect. Example: width 1080 and 54 columns gives spread
     * 1080 / 102.6 ≈ 10.53 and bar width ≈ 10.53 * 64 / 54 ≈ 12.48, so column 1 spans 20 to 32.48.
     */
    private fun layoutColumns(rect: Rect) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            var width = rect.width().toFloat()
            val spread = width / (columns.size * 1.9f)
            width = (spread * (2 * 32.0f / columns.size))
            var index = 1
            for (it in columns) {
                it.left = (index * 1.0f * 20.0f)
                it.right = (it.left + width)
                index += 1
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            // The defaults 32 and 1.0 reproduce the fixed width of the first branch, though a
            // spread of 1.0 becomes a step of 18 instead of 20.
            val as_width: Float? = AppPref.getInstance().getValue(Settings2.showVisWidthKey, 32.0f)

            var width = rect.width().toFloat()
            val spread = width / (columns.size * 1.9f)
            width = (spread * (2 * as_width!! / columns.size))

            val as_spread: Float? = AppPref.getInstance().getValue(Settings2.showVisSpreadKey, 1.0f)

            val m_spread: Float? = as_spread?.times(0.9f)

            var index = 1
            for (it in columns) {
                it.left = (index * m_spread!! * 20.0f)
                it.right = (it.left + width)
                index += 1
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val as_width: Float = Settings2.visualizerSpacing
            var width = rect.width().toFloat()
            val spread = width / (columns.size * 1.9f)
            width = (spread * (2 * as_width / columns.size))

            val as_spread: Float = Settings2.visualizerScale
            val m_spread: Float? = as_spread * 0.9f

            var index = 1
            for (it in columns) {
                it.left = (index * m_spread!! * 20.0f)
                it.right = (it.left + width)
                index += 1
            }
        }
    }

    /**
     * Tops are negative, meaning above the centre line that draw translates to. Example: n1 = 10
     * and i1 = 0 give log10(100) = 2, so top = -2 * 38 / 3 ≈ -25.3. Columns past size keep their
     * earlier tops.
     */
    private fun updateColumnTops(bytes: ByteArray) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            var pos = 0
            // Column pos reads bin pos, bytes[2 * pos] and bytes[2 * pos + 1], so pos stays below
            // bytes.size / 2 to keep 2 * pos + 1 in range.
            val size = (bytes.size / 2).coerceAtMost(columns.size)

            while (pos < size) {
                val n1 = bytes[2 * pos]
                val i1 = bytes[2 * pos + 1]

                // log magnitude of the bin's real and imaginary bytes
                val dbf: Float = log10((n1 * n1 + i1 * i1).toFloat())

                val column = columns[pos]
                column.top = -dbf * 38 / 3

                // When both bytes are 0, log10 gives -Infinity and top becomes +Infinity, so this
                // clamp keeps every top at or below 0.
                if (column.top > -0) {
                    column.top = 0f
                }
                pos += 1
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {

            // The default 38 matches the fixed factor of the first branch.
            val as_height: Float? = AppPref.getInstance().getValue(Settings2.showVisHeightKey, 38.0f)

            var pos = 0
            val size = (bytes.size / 2).coerceAtMost(columns.size)

            while (pos < size) {
                val n1 = bytes[2 * pos]
                val i1 = bytes[2 * pos + 1]

                val dbf: Float = log10((n1 * n1 + i1 * i1).toFloat())

                val column = columns[pos]
                column.top = -dbf * as_height!! / 3

                if (column.top > -0) {
                    column.top = 0f
                }
                pos += 1
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {

            val as_height: Float = Settings2.visualizerHeight

            var pos = 0
            val size = (bytes.size / 2).coerceAtMost(columns.size)

            while (pos < size) {
                val n1 = bytes[2 * pos]
                val i1 = bytes[2 * pos + 1]

                val dbf: Float = log10((n1 * n1 + i1 * i1).toFloat())

                val column = columns[pos]
                column.top = -dbf * as_height / 3

                if (column.top > -0) {
                    column.top = 0f
                }
                pos += 1
            }

        }

    }

    override fun onStop() {
    }

    override fun setSamplingRate(rate: Int) {
        // Gives one column per 20 px of screen width, capped by rate. With integer division, a
        // 1080 px width gives 54 columns. Clearing bounds means a draw before the next update
        // translates to the origin.
        columns = Array((Settings2.screenWidth / 20).coerceAtMost(rate)) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // layoutColumns reads drawArea directly, so it does not depend on bounds being set first.
        layoutColumns(drawArea)
        bounds.set(drawArea)
        updateColumnTops(data)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        var color = 0
        val gravity = AppPref.getInstance().getValue(Settings2.gravityKey, Settings2.aboveNavigationKey)

        // For the status-bar gravity, the origin moves to the right edge and the canvas turns 180
        // degrees, so bars run right to left and hang downward.
        if (gravity == Settings2.onStatusBarKey) {
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2.0f)
            canvas.rotate(180.0f)
        } else {
            canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2.0f)
        }

        if (Settings2.storageMode == Settings2.storageModes[0]) {
            color = Color.CYAN
            paint.color = color
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {

            val is_gradient: Boolean? = AppPref.getInstance().getValue(Settings2.showGradientKey, false)

            if (is_gradient == true) {
                // The gradient spans from 0 to the last column's left edge and mirrors beyond it.
                val width = columns[columns.size - 1].left
                val colorStart: Int? = AppPref.getInstance().getValue(Settings2.colorStartKey, 0)
                val colorEnd: Int? = AppPref.getInstance().getValue(Settings2.showRightGradientKey, 0)

                val shader = LinearGradient(0f, 0f, width, 0f, colorStart!!, colorEnd!!, Shader.TileMode.MIRROR)

                // color is kept separately because it becomes the shadow colour below.
                color = AppPref.getInstance().getValue(Settings2.colorStartKey, 0)!!

                paint.shader = shader
            } else {
                paint.shader = null

                paint.color = AppPref.getInstance().getValue(Settings2.showVisColorKey, Color.CYAN)!!
                color = AppPref.getInstance().getValue(Settings2.showVisColorKey, Color.CYAN)!!
            }

            val alpha: Int? = AppPref.getInstance().getValue(Settings2.showAlphaKey, 50)
            // Alpha is applied after the colour, since setting paint.color also replaces the
            // alpha.
            paint.alpha = alpha!!
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {

            if (Settings2.isGradientEnabled) {
                val width = columns[columns.size - 1].left

                val shader = LinearGradient(0f, 0f, width, 0f, Settings2.colorStart, Settings2.colorEnd, Shader.TileMode.MIRROR)

                color = Settings2.colorStart

                paint.shader = shader
            } else {
                paint.shader = null
                color = if (Settings2.singleColor == 0) {
                    Color.CYAN
                } else {
                    Settings2.singleColor
                }

                paint.color = color
            }
            // In this branch the paint alpha is taken from Settings2.visualizerAngle.
            paint.alpha = Settings2.visualizerAngle
        }

        for (column in columns) {

            // Only columns above the centre line are painted. Each one is a 5 px tall cap that
            // starts at its top, not a bar that reaches down to the baseline.
            if (column.top < 0) {
                paint.setShadowLayer(10.0f, 1.0f, 3.0f, color)
                canvas.drawRoundRect(RectF(column.left, column.top, column.right, column.top + (1 * 5)), 0f, cornerRadius, paint)
            }
        }
        // Undoes the translate and rotate so later drawing on the canvas is unaffected.
        canvas.restore()
    }
}
