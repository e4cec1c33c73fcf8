/*
 * Turns FFT bytes into a row of columns, each drawn as stacked rounded segments rising from a
 * baseline at the vertical middle of the draw area. setSamplingRate must run first, because it
 * allocates the lateinit columns array and clears bounds. Each onWaveformUpdate then sets column
 * widths from the draw area, stores that area in bounds, and sets column tops from the FFT data.
 * draw reads the same columns and bounds, plus the gravity and colour settings. The storage mode
 * picks whether sizes and colours come from shared preferences or from Settings2 getters, and
 * modes not checked here leave the columns unchanged.
 */
package visualizer

import android.graphics.Canvas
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

class FftColumnRenderer : Visualizer {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()
    /**
     * Tops are zero or negative, because draw places y = 0 on the baseline and columns grow toward
     * negative y.
     */
    private lateinit var columns: Array<RectF>

    private val columnWidthRatio = 0.7f
    private val cornerRadius = 12f
    /**
     * Every RectF gets its left and right here, and its top comes later in updateColumnHeights.
     */
    private fun updateColumnWidths(rect: Rect) {
        val storageMode = Settings2.getStorageMode()
        if (storageMode == Settings2.getStorageModes()[1]) {
            val sharedPref = AppPref.instance.sharedPreferences
            val barWidth = sharedPref.getFloat(Settings2.getShowVisWidthKey(), 32f)
            val totalWidth = rect.width().toFloat()
            // For example, a width of 1080 with 54 columns and barWidth 32 gives step ≈ 10.53,
            // scale ≈ 1.185 and columnWidth ≈ 12.47.
            val step = totalWidth / (columns.size * 1.9f)
            val scale = 2 * barWidth / columns.size
            val columnWidth = step * scale

            val sharedPref1 = AppPref.instance.sharedPreferences
            val columnSpacing = sharedPref1.getFloat(Settings2.getShowVisSpreadKey(), 1f)
            val spacingFactor = columnSpacing * 0.9f


            // Columns are laid out starting one step in from the left edge
            columns.forEachIndexed { index, column ->
                column.left = (index + 1) * spacingFactor * 20f
                column.right = column.left + columnWidth
            }

        } else if (storageMode == Settings2.getStorageModes()[3]) {
            // This uses the same formulas as the branch above, but takes its values from Settings2
            // instead of shared preferences.
            val defaultBarWidth = Settings2.getVisualizerSpacing()
            val totalWidth = rect.width().toFloat()
            val step = totalWidth / (columns.size * 1.9f)
            val scale = 2 * defaultBarWidth / columns.size
            val columnWidth = step * scale

            val columnSpacing = Settings2.getVisualizerScale()
            val spacingFactor = columnSpacing * 0.9f


            columns.forEachIndexed { index, column ->
                column.left = (index + 1) * spacingFactor * 20f
                column.right = column.left + columnWidth
            }
        }
    }

    /**
     * The bytes are read as interleaved real and imaginary pairs. Only min(pairs, columns) columns
     * are updated, and the rest keep their previous tops.
     */
    private fun updateColumnHeights(fft: ByteArray) {
        val storageMode = Settings2.getStorageMode()
        if (storageMode == Settings2.getStorageModes()[0]) {
            val n = fft.size / 2
            val count = min(n, columns.size)
            for (k in 0 until count) {
                val real = fft[2 * k].toFloat()
                val imag = fft[2 * k + 1].toFloat()
                // Height grows with the logarithm of the squared magnitude
                val mag = 38f / 3 * log10(real * real + imag * imag)
                columns[k].top = -mag
                // When both bytes are zero, log10 gives -Infinity, so the top becomes +Infinity
                // and is clamped to 0 here. Since -0f equals 0f, this test acts the same as a test
                // against 0f.
                columns[k].top = if (columns[k].top > -0f) 0f else columns[k].top
            }
        } else if (storageMode == Settings2.getStorageModes()[1]) {
            val sharedPref = AppPref.instance.sharedPreferences
            val barHeight = sharedPref.getFloat(Settings2.getShowVisHeightKey(), 38f)
            val n = fft.size / 2
            val count = min(n, columns.size)
            for (k in 0 until count) {
                val real = fft[2 * k].toFloat()
                val imag = fft[2 * k + 1].toFloat()
                val mag = (barHeight / 3) * log10(real * real + imag * imag)
                columns[k].top = -mag
                columns[k].top = if (columns[k].top > 0f) 0f else columns[k].top
            }
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            val defaultBarHeight = Settings2.getVisualizerHeight()
            val n = fft.size / 2
            val count = min(n, columns.size)
            for (k in 0 until count) {
                val real = fft[2 * k].toFloat()
                val imag = fft[2 * k + 1].toFloat()
                val mag = (defaultBarHeight / 3) * log10(real * real + imag * imag)
                columns[k].top = -mag
                columns[k].top = if (columns[k].top > 0f) 0f else columns[k].top
            }
        }
    }

    override fun getMode() = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // The division is integer division, so a screen width of 1080 gives 54 columns unless
        // samplingRate is smaller.
        val numColumns = min(Settings2.getScreenWidth() / 20, samplingRate)
        columns = Array(numColumns) { RectF() }
        // bounds stays empty until the next onWaveformUpdate supplies a draw area.
        bounds.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, waveformData: ByteArray) {
        // Widths and heights both change the same RectF objects, and bounds must be set before
        // draw uses it.
        updateColumnWidths(drawArea)
        bounds.set(drawArea)
        updateColumnHeights(waveformData)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        val sharedPreferences = AppPref.instance.sharedPreferences
        val gravity = sharedPreferences.getString(Settings2.getGravityKey(), Settings2.getAboveNavigationKey())
        // On this gravity the origin moves to the right edge and the canvas turns 180°, so columns
        // run right to left and grow downward.
        if (gravity == Settings2.getOnStatusBarKey()) {
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2f)
            canvas.rotate(180F);
        } else {
            canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2f)
        }
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeCap = Paint.Cap.ROUND
        val storageMode = Settings2.getStorageMode()
        if (storageMode == Settings2.getStorageModes()[0]) {
            paint.color = -0xff0001
        } else if (storageMode == Settings2.getStorageModes()[1]) {
            val sharedPref = AppPref.instance.sharedPreferences
            val showGradient = sharedPref.getBoolean(Settings2.getShowGradientKey(), false)
            if (showGradient) {
                // The gradient runs from x = 0 to the last column's left edge and is mirrored past
                // that point.
                val endPositionX = columns[columns.size - 1].left
                val sharedPref1 = AppPref.instance.sharedPreferences
                val startColor = sharedPref1.getInt(Settings2.getColorStartKey(), 0)
                val sharedPrefc = AppPref.instance.sharedPreferences
                val endColor = sharedPrefc.getInt(Settings2.getShowRightGradientKey(), 0)
                val linearGradient = LinearGradient(
                    0f, 0f, endPositionX, 0f,
                    startColor, endColor, Shader.TileMode.MIRROR
                )
                paint.setShader(linearGradient)
            } else {
                paint.setShader(null)
                val sharedPref2 = AppPref.instance.sharedPreferences
                if (sharedPref2.getBoolean(Settings2.getShowVizDefaultKey(), true)) {
                    paint.color = 0xFF00FF00.toInt()
                }
                else {
                    val sharedPref3 = AppPref.instance.sharedPreferences
                    val singleColor = sharedPref3.getInt(Settings2.getShowVisColorKey(), -0xff0001)
                    paint.color = singleColor
                }
            }
            val sharedPref1 = AppPref.instance.sharedPreferences
            val alphaValue = sharedPref1.getInt(Settings2.getShowAlphaKey(), 50)
            // Alpha is applied after the colour is chosen, because assigning paint.color also
            // replaces the alpha.
            paint.setAlpha(alphaValue)
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            if (Settings2.isGradientEnabled()) {
                val endPositionX = columns[columns.size - 1].left
                val startColor = Settings2.getColorStart()
                val endColor = Settings2.getColorEnd()
                val linearGradient = LinearGradient(
                    0f, 0f, endPositionX, 0f,
                    startColor, endColor, Shader.TileMode.MIRROR
                )
                paint.setShader(linearGradient)
            } else {
                paint.setShader(null)
                // A stored single colour of 0 counts as unset and falls back to the fixed default
                // colour.
                if (Settings2.getSingleColor() == 0)
                    paint.color = 0xFF00FF00.toInt()
                else
                    paint.color = Settings2.getSingleColor()
            }
            // The value from getVisualizerAngle is used as the paint alpha here.
            val alphaValue = Settings2.getVisualizerAngle()
            paint.setAlpha(alphaValue)
        }
        // Each column is drawn as a stack of segments from the baseline up to its top
        columns.forEach { column ->
            if (column.top < 0f) {
                var y = 0f
                // Segments are 9 px tall on a 14 px pitch. A top of -30 draws segments at y = 0,
                // -14 and -28, and the last one reaches -37.
                while (y >= column.top) {
                    canvas.drawRoundRect(
                        RectF(column.left, y - 9f, column.right, y),
                        0F,
                        cornerRadius,
                        paint
                    )
                    y -= 14f
                }
            }
        }
        // This undoes the translate and rotate, so later drawing on the same canvas is not
        // shifted.
        canvas.restore()
    }

    /**
     * No resources are held, so stopping needs no cleanup.
     */
    override fun onStop() = Unit
}
