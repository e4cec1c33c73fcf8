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

/**
 * Draws a bar/histogram visualization from the FFT waveform data.
 * Bars extend upward from the vertical center of the drawable area.
 */
class FftBarRenderer : Visualizer {

    /**
     * Declares FFT mode; updateBarHeights reads the incoming bytes as interleaved real and
     * imaginary pairs, one pair per column.
     */
    override fun getMode(): Visualizer.Mode
        = Visualizer.Mode.FFT

    /**
     * One Paint is reused for every frame, so draw sets its style, shader, color and alpha each
     * time before drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barWidthRatio = 0.7f
    private val cornerRadius = 12f

    private val bounds = Rect()
    private lateinit var mRenderColumns: Array<RectF>

    override fun setSamplingRate(rate: Int) {
        val screenWidth = Settings2.getScreenWidth()
        // Integer division caps the column count by screen width and by the rate. For example, a
        // 1080 px screen gives 1140 / 20 = 57, so a rate of 32 yields 32 columns.
        val count = minOf((screenWidth + 60) / 20, rate)
        // mRenderColumns is lateinit, so this must run before onWaveformUpdate or draw touches the
        // columns. Each call replaces the columns with zeroed rects.
        mRenderColumns = Array(count) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0, 0, 0, 0)
    }

    override fun onStop() {
        // No resources to release
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // Lay out the columns horizontally across the draw area
        val storageMode = Settings2.getStorageMode()
        // Storage mode index 1 reads layout values from AppPref and index 3 from Settings2
        // getters. Under any other mode, column positions keep their previous values.
        if (storageMode == Settings2.getStorageModes()[1]) {
            val width = AppPref.getInstance().get<Float>(
                Settings2.getShowVisWidthKey(), 32f
            )!!
            val drawWidth = drawArea.width()
            val spacingCorrection = drawWidth / (mRenderColumns.size * 1.9f)
            val spacingCoeff = width*2
            // For example, a 1000 px area with 50 columns and width 32 gives 1000 / 95 ≈ 10.53,
            // times 64 / 50 = 1.28, so each bar is about 13.47 px wide.
            val barWidth = spacingCorrection * (spacingCoeff / mRenderColumns.size)

            val height = AppPref.getInstance().get<Float>(
                Settings2.getShowVisSpreadKey(), 1f)
            val startPosition = height?.times(0.9f)

            for ((i, column) in mRenderColumns.withIndex()) {
                // Column spacing depends only on the spread value and not on the draw area. A
                // spread of 1 gives a step of 0.9 × 20 = 18 px, so the first bar starts at x = 18.
                column.left = (i+1) * startPosition!! * 20f
                column.right = column.left + barWidth
            }
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            val width = Settings2.getVisualizerSpacing()
            val drawWidth = drawArea.width()
            val spacingCorrection = drawWidth / (mRenderColumns.size * 1.9f)
            val spacingCoeff = width*2
            val barWidth = spacingCorrection * (spacingCoeff / mRenderColumns.size)

            val height = Settings2.getVisualizerScale()
            val startPosition = height * 0.9f

            for ((i, column) in mRenderColumns.withIndex()) {
                column.left = (i+1) * startPosition * 20f
                column.right = column.left + barWidth
            }

        }

        // Stores the area so draw can translate to its edge and vertical center.
        bounds.set(drawArea)
        updateBarHeights(data)
    }

    private fun updateBarHeights(data: ByteArray) {
        val storageMode = Settings2.getStorageMode()
        if (storageMode == Settings2.getStorageModes()[1]) {
            val height = AppPref.getInstance().get<Float>(
                Settings2.getShowVisHeightKey(), 38f
            )!!
            val count = minOf(data.size / 2, mRenderColumns.size)
            for (i in 0 until count) {
                val real = data[2 * i]
                val imag = data[2 * i + 1]
                // Byte products widen to Int, so the sum is at most 2 × 128² = 32768 and does not
                // overflow. A zero pair gives log10(0) = −Infinity.
                val magnitude = log10((real * real + imag * imag).toFloat())
                // For example, real 10 and imag 0 give log10(100) = 2, so boost is −2 × 38 / 3 ≈
                // −25.3. The bar's top sits 25.3 px above its bottom edge at y = 0.
                val boost = -magnitude * height / 3
                // A positive boost comes only from a zero pair, and it is clamped to a flat bar.
                // Columns past count keep their earlier height.
                mRenderColumns[i].top = if (boost > -0f) 0f else boost
            }
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            val height = Settings2.getVisualizerHeight()
            val count = minOf(data.size / 2, mRenderColumns.size)
            for (i in 0 until count) {
                val real = data[2 * i]
                val imag = data[2 * i + 1]
                val magnitude = log10((real * real + imag * imag).toFloat())
                val boost = -magnitude * height / 3
                mRenderColumns[i].top = if (boost > -0f) 0f else boost
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Saves the canvas state so the translate and rotate below are undone by restore at the
        // end.
        canvas.save()

        // Bars grow from the vertical center; flipped when shown on the status bar
        if (AppPref.getInstance().get<String>(
                Settings2.getGravityKey(), Settings2.getAboveNavigationKey()) == Settings2.getOnStatusBarKey()) {
            // Rotating 180° about the right edge mirrors the layout, so bars grow downward from
            // the center line and the first column appears on the right.
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2f)
            canvas.rotate(180f)
        } else {
            // The origin moves to the left edge at mid-height. Negative tops then extend the bars
            // upward.
            canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2f)
        }

        paint.style = Paint.Style.FILL_AND_STROKE

        val storageMode = Settings2.getStorageMode()
        if (storageMode == Settings2.getStorageModes()[1]) {
            if (AppPref.getInstance().get<Boolean>(
                    Settings2.getShowGradientKey(), false) == true) {

                // The gradient runs from x = 0 to the last column's left edge and mirrors beyond
                // that.
                val shader = LinearGradient(
                    0f, 0f, mRenderColumns[mRenderColumns.size - 1].left, 0f,
                    AppPref.getInstance().get<Int>(
                        Settings2.getColorStartKey(), 0)!!,
                    AppPref.getInstance().get<Int>(
                        Settings2.getShowRightGradientKey(), 0)!!,
                    Shader.TileMode.MIRROR
                )
                paint.shader = shader
            } else {
                paint.shader = null
                if (AppPref.getInstance().get<Boolean>(
                        Settings2.getShowVizDefaultKey(), true) == true) {
                    paint.color = Color.CYAN
                } else {
                    paint.color = AppPref.getInstance().get<Int>(
                        Settings2.getShowVisColorKey(), Color.CYAN)!!
                }
            }
            // Alpha is set after the color, because setting a Paint color also overwrites its
            // alpha.
            paint.alpha = AppPref.getInstance().get<Int>(
                Settings2.getShowAlphaKey(), 50)!!
        } else if (storageMode == Settings2.getStorageModes()[3]) {
            if (Settings2.isGradientEnabled()) {
                val shader = LinearGradient(
                    0f, 0f, mRenderColumns[mRenderColumns.size - 1].left, 0f,
                    Settings2.getColorStart(),
                    Settings2.getColorEnd(),
                    Shader.TileMode.MIRROR
                )
                paint.shader = shader
                paint.color = Color.RED
            } else {
                paint.shader = null
                // A stored 0 is treated as unset. It is replaced with cyan, and cyan is saved back
                // to settings.
                if (Settings2.getSingleColor() == 0) {
                    paint.color = Color.CYAN
                    Settings2.setSingleColor(Color.CYAN)
                } else {
                    paint.color = Settings2.getSingleColor()
                }
            }
            paint.alpha = Settings2.getVisualizerAngle()
        }
        for (column in mRenderColumns) {
            canvas.drawRoundRect(column, 0f, cornerRadius, paint)
        }

        canvas.restore()
    }
}
