/*
 * Draws a bar-style audio visualizer from FFT byte data: each column is a rounded bar topped by a
 * circle, its height set by the log magnitude of one frequency bin. setSamplingRate must run
 * first, because it allocates the column array that every other method reads. onWaveformUpdate
 * then sets column x-positions, stores the draw area and sets heights, and draw paints the stored
 * columns. The active storage mode chooses where width, height scale, colour and alpha settings
 * come from, either shared preferences or Settings2 getters.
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

class FftColumnRenderer2 : Visualizer {

    override fun getMode(): Visualizer.Mode = Visualizer.Mode.FFT

    /**
     * Each column is anchored at y = 0 and grows into negative y. Only left, right and top are
     * ever set, so bottom stays 0.
     */
    private lateinit var mRenderColumns: Array<RectF>
    /**
     * Holds the last draw area passed to onWaveformUpdate, and draw uses it to place the canvas
     * origin.
     */
    private val bounds = Rect()
    private val barWidthRatio = 0.7f
    private val cornerRadius = 12f

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Only storage modes at index 1 and 3 set x-positions. In other modes, left and right stay at
     * their previous values, which are 0 right after allocation.
     */
    private fun updateColumnPositions(rect: Rect) {
        val storageMode = Settings2.getStorageMode()
        if (storageMode ==
            Settings2.getStorageModes()[1]
        ) {
            val showVisualizerWidth =
                AppPref.instance.sharedPreferences.getFloat(
                    Settings2.getShowVisWidthKey(),
                    32.0f
                )
            val fftWidth =
                rect.width() / (mRenderColumns.size * 1.9f)
            val spread =
                AppPref.instance.sharedPreferences.getFloat(
                    Settings2.getShowVisSpreadKey(),
                    1.0f
                )
            val spacing = spread * 0.9f
            var index = 0
            // The left edge is a multiple of spacing, so spread alone sets the gaps. For example,
            // spread 1.0 gives lefts of 18, 36, 54 and so on. The width is fftWidth scaled by the
            // width setting over the column count. With a width of 1080, 54 columns and a width
            // setting of 32, fftWidth is about 10.53 and each bar is about 12.5 wide.
            for (column in mRenderColumns) {
                column.left = ++index * spacing * 20
                column.right = column.left + fftWidth * (showVisualizerWidth * 2 / mRenderColumns.size)
            }
        } else if (storageMode ==
            Settings2.getStorageModes()[3]
        ) {
            val showVisualizerWidth: Float = Settings2.getVisualizerSpacing()
            val fftWidth =
                rect.width() / (mRenderColumns.size * 1.9f)
            val spread: Float = Settings2.getVisualizerScale()
            val spacing = spread * 0.9f
            var index = 0
            for (column in mRenderColumns) {
                column.left = ++index * spacing * 20
                column.right = column.left + fftWidth * (showVisualizerWidth * 2 / mRenderColumns.size)
            }
        }
    }

    // Each column's height comes from the log of the squared magnitude of the byte pair of its bin.
    private fun updateColumnHeights(waveform: ByteArray) {
        val scale: Float
        val storageMode = Settings2.getStorageMode()
        if (storageMode ==
            Settings2.getStorageModes()[0]
        ) {
            val magnitudes = waveform.size / 2
            // Each bin takes two bytes, so a short buffer updates fewer columns. Columns past
            // useCount keep the top they had before.
            val useCount = minOf(magnitudes, mRenderColumns.size)

            var i = 0
            while (i < useCount) {
                val real = waveform[2 * i]
                val imag = waveform[2 * i + 1]
                // Byte times Byte gives an Int in Kotlin, so the sum of squares cannot overflow.
                // Its largest value is 2 × 128² = 32768.
                val amplitude =
                    (real * real + imag * imag).toFloat()
                val logAmplitude =
                    38.0f * log10(amplitude.toDouble())
                        .toFloat() / 3
                // Worked example: real 3 and imag 4 give 25, log10(25) is about 1.398, and 38 ×
                // 1.398 / 3 is about 17.7, so top is about -17.7. A zero bin gives log10(0) =
                // -infinity, which makes top +infinity and is clamped to 0.
                mRenderColumns[i].top = -logAmplitude
                // For an amplitude of 1, the log is 0 and top becomes -0.0. That is not greater
                // than -0.0, so it stays, but draw still skips it because -0.0 < 0 is false.
                if (mRenderColumns[i].top > -0.0f) {
                    mRenderColumns[i].top = 0.0f
                }
                ++i
            }
        } else if (storageMode ==
            Settings2.getStorageModes()[1]
        ) {
            scale =
                AppPref.instance.sharedPreferences.getFloat(
                    Settings2.getShowVisHeightKey(),
                    38.0f
                )
            val magnitudes = waveform.size / 2
            val useCount = minOf(magnitudes, mRenderColumns.size)

            var i = 0
            while (i < useCount) {
                val real = waveform[2 * i]
                val imag = waveform[2 * i + 1]
                val amplitude =
                    (real * real + imag * imag).toFloat()
                val logAmplitude =
                    scale * log10(amplitude.toDouble()).toFloat() / 3
                mRenderColumns[i].top = -logAmplitude
                if (mRenderColumns[i].top > -0.0f) {
                    mRenderColumns[i].top = 0.0f
                }
                ++i
            }
        } else if (storageMode ==
            Settings2.getStorageModes()[3]
        ) {
            val max: Float = Settings2.getVisualizerHeight()
            val magnitudes = waveform.size / 2
            val useCount = minOf(magnitudes, mRenderColumns.size)

            var i = 0
            while (i < useCount) {
                val real = waveform[2 * i]
                val imag = waveform[2 * i + 1]
                val amplitude =
                    (real * real + imag * imag).toFloat()
                val logAmplitude =
                    max * log10(amplitude.toDouble()).toFloat() / 3
                mRenderColumns[i].top = -logAmplitude
                if (mRenderColumns[i].top > -0.0f) {
                    mRenderColumns[i].top = 0.0f
                }
                ++i
            }
        }
    }

    override fun setSamplingRate(rate: Int) {
        // One column is allowed for every 20 pixels of screen width, capped by rate. Bounds are
        // cleared until the next onWaveformUpdate supplies a draw area.
        val count = minOf(Settings2.getScreenWidth() / 20, rate)
        mRenderColumns = Array(count) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // Positions come from the new area's width. Heights depend only on the byte data, so these
        // three steps do not rely on each other's results.
        updateColumnPositions(drawArea)
        bounds.set(drawArea)
        updateColumnHeights(data)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Moves the origin to the vertical centre of the bounds. For the status-bar gravity, the
        // origin goes to the right edge and the canvas turns 180°, so bars run right to left and
        // grow downward instead of upward.
        if (AppPref.instance.sharedPreferences.getString(
                Settings2.getGravityKey(),
                Settings2.getAboveNavigationKey()
            ) == Settings2.getOnStatusBarKey()
        ) {
            canvas.translate(
                bounds.right.toFloat(),
                (bounds.top + bounds.bottom) / 2f
            )
            canvas.rotate(180f)
        } else {
            canvas.translate(
                bounds.left.toFloat(),
                (bounds.top + bounds.bottom) / 2f
            )
        }
        paint.style = Paint.Style.FILL_AND_STROKE
        val storageMode = Settings2.getStorageMode()
        if (storageMode ==
            Settings2.getStorageModes()[0]
        ) {
            paint.color = Color.CYAN
        } else if (storageMode ==
            Settings2.getStorageModes()[1]
        ) {
            if (AppPref.instance.sharedPreferences.getBoolean(
                    Settings2.getShowGradientKey(),
                    false
                )
            ) {
                // The gradient runs horizontally from x 0 to the last column's left edge and
                // mirrors beyond it, so the far bar also gets the end colour.
                paint.shader =
                    LinearGradient(
                        0f,
                        0f,
                        mRenderColumns[mRenderColumns.size - 1].left,
                        0f,
                        AppPref.instance.sharedPreferences.getInt(
                            Settings2.getColorStartKey(), 0
                        ),
                        AppPref.instance.sharedPreferences.getInt(
                            Settings2.getShowRightGradientKey(), 0
                        ),
                        Shader.TileMode.MIRROR
                    )
            } else {
                paint.shader = null
                if (AppPref.instance.sharedPreferences.getBoolean(
                        Settings2.getShowVizDefaultKey(),
                        true
                    )
                ) {
                    paint.color = Color.CYAN
                } else {
                    paint.color = AppPref.instance.sharedPreferences.getInt(
                        Settings2.getShowVisColorKey(),
                        Color.CYAN
                    )
                }
            }
            // Alpha is applied after the colour or shader is chosen, because setting paint.color
            // also replaces the paint's alpha.
            paint.alpha =
                AppPref.instance.sharedPreferences.getInt(Settings2.getShowAlphaKey(), 50)
        } else if (storageMode ==
            Settings2.getStorageModes()[3]
        ) {
            if (Settings2.isGradientEnabled()) {
                paint.shader = LinearGradient(
                    0f, 0f, mRenderColumns[mRenderColumns.size - 1].left, 0f,
                    Settings2.getColorStart(), Settings2.getColorEnd(),
                    Shader.TileMode.MIRROR
                )
            } else {
                paint.shader = null
                // A stored single colour of 0 is treated as unset and replaced with yellow.
                if (Settings2.getSingleColor() == 0) {
                    paint.color = Color.YELLOW
                } else {
                    paint.color = Settings2.getSingleColor()
                }
            }
            paint.alpha = Settings2.getVisualizerAngle()
        }
        for (column in mRenderColumns) {
            // Only columns with a negative top are drawn, so zero and clamped bins leave no mark.
            // The circle sits on the bar's top edge with a radius of half the bar width, giving a
            // rounded cap. The rect's corners round only vertically, since rx is 0.
            if (column.top < 0) {
                canvas.drawCircle(
                    (column.left + column.right) / 2f,
                    column.top,
                    (column.right - column.left) / 2f,
                    paint
                )
                canvas.drawRoundRect(column, 0f, cornerRadius, paint)
            }
        }
        // Undoes the translate and rotate so later drawing on the same canvas is not affected.
        canvas.restore()
    }

    /**
     * The column array stays allocated here; only setSamplingRate replaces it.
     */
    override fun onStop() {
    }
}
