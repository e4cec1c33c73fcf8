/*
 * Draws an FFT spectrum as a row of outlined rounded columns on an Android canvas. setSamplingRate
 * must run first to create the column array. Each onWaveformUpdate then lays the columns out
 * horizontally, stores the draw area in bounds and turns byte pairs into column heights, and draw
 * paints those columns inside bounds. Spacing, height scale and paint style depend on which entry
 * of the settings' storage-mode list is current. Only entries 0, 1 and 3 are checked; any other
 * mode leaves the columns and paint as they were.
 */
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
import kotlin.math.log10
import kotlin.math.min

class FftColumnRenderer5 : Visualizer {
    /**
     * Draw area from the latest update; draw centres the columns vertically on it.
     */
    private val bounds = Rect()

    private val ratio = 0.7f
    private val cornerRadius = 12f

    /**
     * The stroke style means columns are drawn as outlines, not filled bars.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
        isAntiAlias = true
        isDither = true
        style = Paint.Style.STROKE
    }

    /**
     * Created in setSamplingRate; an update or draw before that call throws because the property
     * is still unset.
     */
    private lateinit var columns: Array<RectF>

    override fun getMode(): Visualizer.Mode {
        return Visualizer.Mode.FFT
    }


    /**
     * One column per 20 screen pixels, capped at samplingRate, so a 1080-pixel-wide screen gives
     * 54 columns. All rects start empty, and bounds stays cleared until the next update.
     */
    override fun setSamplingRate(samplingRate: Int) {
        val screenWidth = Settings2.getScreenWidth()
        val num = min(screenWidth/20,samplingRate)
        columns = Array(num) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0, 0, 0, 0)
    }

    /**
     * Only the horizontal edges are set here, and the rect argument is not read. Each column is 25
     * wide with a 20 gap, so in mode 0 column 3 spans 135 to 160.
     */
    private fun updateColumnPositions(rect: Rect) {
        val storageMode = Settings2.getStorageMode()
        val storageModes = Settings2.getStorageModes()
        if (storageMode == storageModes[0]) {
            columns.forEachIndexed { index, column ->
                val x = index * 1f * (25f + 20f)
                column.left = x
                column.right = x + 25f
            }
        } else if (storageMode == Settings2.getStorageModes()[1]) {
            val value = AppPref.getInstance().getFloat(Settings2.getShowVisSpreadKey(), 1f)
            // The spread is the stored value times 0.9, so a stored 1 puts column 3's left edge at
            // 121.5.
            val spread = value?.times(0.9f)
            columns.forEachIndexed { index, column ->
                val x = spread!! * index * (25f + 20f)
                column.left = x
                column.right = x + 25f
            }
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            val spread = Settings2.getVisualizerScale() * 0.9f
            columns.forEachIndexed { index, column ->
                val x = spread * index * (25f + 20f)
                column.left = x
                column.right = x + 25f
            }
        }
    }

    /**
     * Column i takes bytes 2i and 2i+1 as the two parts of one FFT bin, and its height follows
     * log10 of their squared magnitude. Columns beyond the number of byte pairs keep their
     * previous height.
     */
    private fun updateColumnHeights(bytes: ByteArray) {
        val storageMode = Settings2.getStorageMode()
        val storageModes = Settings2.getStorageModes()
        if (storageMode == storageModes[0]) {
            for (i in 0 until min(bytes.size / 2, columns.size)) {
                val intensity = bytes[2 * i] * bytes[2 * i] + bytes[2 * i + 1] * bytes[2 * i + 1]
                val dB = log10(intensity.toFloat())
                // For bytes 10 and 0 the intensity is 100, dB is 2 and the height is about 25.3.
                val newHeight = dB * 38f / 3

                // Bottom stays 0, so a negative top makes the column rise above the origin.
                columns[i].top = -newHeight
                // A zero intensity gives negative infinity from log10, which makes top positive
                // infinity; it is reset to 0 so the column is not drawn.
                if (columns[i].top > -0f) {
                    columns[i].top = 0f
                }
            }
        } else if (storageMode == Settings2.getStorageModes()[1]) {
            // The height scale comes from preferences and defaults to 38, the same factor mode 0
            // uses.
            val value = AppPref.getInstance().getFloat(Settings2.getShowVisHeightKey(), 38f)

            for (i in 0 until min(bytes.size / 2, columns.size)) {
                val intensity = bytes[2 * i] * bytes[2 * i] + bytes[2 * i + 1] * bytes[2 * i + 1]
                val dB = log10(intensity.toFloat())
                val newHeight = dB * value!! / 3

                columns[i].top = -newHeight
                if (columns[i].top > -0f) {
                    columns[i].top = 0f
                }
            }
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            val height = Settings2.getVisualizerHeight()
            for (i in 0 until min(bytes.size / 2, columns.size)) {
                val intensity = bytes[2 * i] * bytes[2 * i] + bytes[2 * i + 1] * bytes[2 * i + 1]
                val dB = log10(intensity.toFloat())
                val newHeight = dB * height / 3

                columns[i].top = -newHeight

                if (columns[i].top > -0f) {
                    columns[i].top = 0f
                }
            }
        }
    }


    /**
     * Positions, bounds and heights are all refreshed on every call.
     */
    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        updateColumnPositions(drawArea)
        bounds.set(drawArea)
        updateColumnHeights(data)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Status-bar gravity rotates the drawing 180 degrees about the right edge, so columns run
        // right to left and hang downward. Any other gravity starts at the left edge with the
        // columns rising.
        val gravity = AppPref.getInstance().getString(Settings2.getGravityKey(), Settings2.getAboveNavigationKey())
        if (gravity == Settings2.getOnStatusBarKey()) {
            val centerY = ((bounds.bottom + bounds.top) / 2f)
            canvas.translate(bounds.right.toFloat(), centerY)
            canvas.rotate(180f)
        } else {
            val centerY = ((bounds.top + bounds.bottom) / 2f)
            canvas.translate(bounds.left.toFloat(), centerY)
        }

        // Mode 0 changes only the colour and keeps whatever stroke width, shader and alpha the
        // paint already has.
        val mode = Settings2.getStorageMode()
        if (mode == Settings2.getStorageModes()[0]) {
            paint.color = Color.CYAN
        } else if (mode == Settings2.getStorageModes()[1]) {
            val value = AppPref.getInstance().getFloat(Settings2.getShowVisWidthKey(), 1f)
            val width = value?.times(0.9f)
            paint.strokeWidth = 0.2f * width!!
            if (AppPref.getInstance().getBoolean(Settings2.getShowGradientKey()) == true) {
                // The gradient runs from x 0 to the last column's left edge and mirrors beyond it,
                // so it needs at least one column.
                val shader = LinearGradient(
                    0F,
                    0F,
                    columns[columns.size - 1].left,
                    0F,
                    AppPref.getInstance().getInt(Settings2.getColorStartKey())!!,
                    AppPref.getInstance().getInt(Settings2.getShowRightGradientKey())!!,
                    Shader.TileMode.MIRROR
                )
                paint.shader = shader
            } else {
                paint.shader = null
                paint.color = AppPref.getInstance().getInt(Settings2.getShowVisColorKey(), Color.CYAN)!!

            }
            // Alpha defaults to 50 out of 255.
            paint.alpha = AppPref.getInstance().getInt(Settings2.getShowAlphaKey(), 50)!!

        } else if (mode == Settings2.getStorageModes()[3]) {
            paint.strokeWidth = 0.2f * Settings2.getVisualizerSpacing()
            if (Settings2.isGradientEnabled()) {
                val shader = LinearGradient(
                    0F,
                    0F,
                    columns[columns.size - 1].left,
                    0F,
                    Settings2.getColorStart(),
                    Settings2.getColorEnd(),
                    Shader.TileMode.MIRROR
                )
                paint.shader = shader
            } else {
                paint.shader = null
                // A stored colour of 0 falls back to grey.
                if (Settings2.getSingleColor() == 0) {
                    paint.color = Color.GRAY
                } else {
                    paint.color = Settings2.getSingleColor()
                }
            }
            paint.alpha = Settings2.getVisualizerAngle()
        }

        // Only columns with a negative top are drawn, so silent bins and never-updated columns are
        // skipped. Corners are rounded only vertically, because the x radius is 0.
        columns.forEach { column ->
            if (column.top < 0f) {
                canvas.drawRoundRect(column, 0f, cornerRadius, paint)
            }
        }
        // Restoring undoes the translate and rotate, so later drawing on the canvas is unaffected.
        canvas.restore()
    }

    override fun onStop() {

    }
}
