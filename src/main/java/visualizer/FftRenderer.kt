/*
 * Turns FFT byte data into a filled, curved outline of column heights and draws it centred on the
 * vertical middle of the last draw area. setSamplingRate must run first to size the column array.
 * Each onWaveformUpdate then lays out the column x positions, stores the area and sets the column
 * tops from the data, and draw builds one path from those tops. Layout, height scaling and paint
 * setup all branch on Settings2.storageMode, handling indices 0, 1 and 3 of storageModes, and
 * other modes leave the columns and paint as they were. The paint is one shared object, so
 * settings made in one draw carry into the next.
 */
package visualizer

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import app.prefs.Settings2
import app.render.Visualizer
import com.common.module.storage.AppPref
import kotlin.math.log10

class FftRenderer : Visualizer {

    /**
     * One rectangle per column. Only left, right and top are set, and top is a negative offset
     * above the centre line, with 0 meaning a flat column.
     */
    private lateinit var mRenderColumns: Array<RectF>
    private val bounds = Rect()
    override fun getMode(): Visualizer.Mode
        = Visualizer.Mode.FFT

    private val barWidth = 30f
    private val barSpacing = 12f

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = false
    }

    override fun setSamplingRate(samplingRateHz: Int) {
        // One column per 30 pixels of screen width, capped by the rate, so a 1080-pixel screen
        // gives 36 columns unless samplingRateHz is below 36.
        val count = minOf(Settings2.screenWidth / 30, samplingRateHz)
        mRenderColumns = Array(count) { RectF() }
        // Bounds is cleared so a draw before the next update translates from the canvas origin.
        bounds.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        layoutColumns(drawArea)
        // Bounds keeps the area for draw, which centres the path on its vertical middle.
        bounds.set(drawArea)
        applyFft(data)
    }

    /**
     * Column i starts at i times 45 pixels, and in modes 1 and 3 that is also scaled by 0.9 times
     * a spread factor. Each column is 25 pixels wide, so with a spread of 1 column 2 spans 81 to
     * 106.
     */
    private fun layoutColumns(drawArea: Rect) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            mRenderColumns.forEachIndexed { i, column ->
                column.left = (i * 1f) * 45f
                column.right = column.left + 25f
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            val spacing = AppPref.get(Settings2.showVisSpreadKey, 1f) * 0.9f
            mRenderColumns.forEachIndexed { i, column ->
                column.left = (i * 1f) * spacing * 45f
                column.right = column.left + 25f
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val spacing = 0.9f * Settings2.visualizerScale
            mRenderColumns.forEachIndexed { i, column ->
                column.left = (i * 1f) * spacing * 45f
                column.right = column.left + 25f
            }
        }
    }

    private fun applyFft(data: ByteArray) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            // Data is read as interleaved pairs, with byte 2i as the real part and byte 2i+1 as
            // the imaginary part of bin i. Bins past the column count are ignored, and columns
            // past the bin count keep their old top.
            val n = data.size / 2
            var i = 0
            while (i < n && i < mRenderColumns.size) {
                val r = data[2 * i]
                val m = 2 * i + 1
                val c = data[m]
                // Byte products widen to Int, so the squared magnitude stays between 0 and 32768
                // without overflow.
                val magnitude = (r * r + c * c).toFloat()
                // For example, real 10 and imaginary 0 give magnitude 100, log10 of 2, and a
                // height of about 25.3 pixels.
                val dbValue = 38f * log10(magnitude) / 3

                mRenderColumns[i].top = -dbValue
                // A zero magnitude gives log10 of negative infinity, so top becomes positive
                // infinity and is clamped to 0 here.
                if (mRenderColumns[i].top > -0f) {
                    mRenderColumns[i].top = 0f
                }
                i++
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            // Same curve as mode 0, with the factor 38 replaced by a stored height preference that
            // also defaults to 38.
            val showVisHeight = AppPref.get(Settings2.showVisHeightKey, 38f)
            val n = data.size / 2
            var i = 0
            while (i < n && i < mRenderColumns.size) {
                val r = data[2 * i]
                val m = 2 * i + 1
                val c = data[m]
                val magnitude = (r * r + c * c).toFloat()
                val dbValue = log10(magnitude) * showVisHeight / 3

                mRenderColumns[i].top = -dbValue
                if (mRenderColumns[i].top > -0f) {
                    mRenderColumns[i].top = 0f
                } else {
                    mRenderColumns[i].top = -dbValue
                }

                i++
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            // Same curve again, scaled by Settings2.visualizerHeight instead of a stored
            // preference.
            val visualizerHeight = Settings2.visualizerHeight
            val n = data.size / 2
            var i = 0
            while (i < n && i < mRenderColumns.size) {
                val r = data[2 * i]
                val m = 2 * i + 1
                val c = data[m]
                val magnitude = (r * r + c * c).toFloat()
                val dbValue = log10(magnitude) * visualizerHeight / 3

                mRenderColumns[i].top = -dbValue
                if (mRenderColumns[i].top > -0f) {
                    mRenderColumns[i].top = 0f
                } else {
                    mRenderColumns[i].top = -dbValue
                }

                i++
            }
        }
    }

    override fun onStop() {}

    override fun draw(canvas: Canvas) {
        canvas.save()
        // With the status-bar gravity the origin moves to the right edge and the canvas turns 180
        // degrees, so columns run right to left and rise downward. Otherwise they run rightward
        // from the left edge.
        val gravity = AppPref.get(Settings2.gravityKey, Settings2.aboveNavigationKey)
        if (gravity == Settings2.onStatusBarKey) {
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

        val path = Path()
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            paint.color = Color.CYAN
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            // The blur radius is 0.18 times the stored width preference, for example 1.8 pixels
            // for a value of 10.
            paint.maskFilter =
                BlurMaskFilter(
                    AppPref.get(Settings2.showVisWidthKey, 1f) * 0.9f * 0.2f, BlurMaskFilter.Blur.NORMAL
                )
            val gradientValue = AppPref.get(Settings2.showGradientKey, false)
            if (gradientValue) {
                val endX = mRenderColumns.last().left
                val colorStart = AppPref.get(Settings2.colorStartKey, 0)
                val colorEnd = AppPref.get(Settings2.showRightGradientKey, 0)
                // The gradient spans x from 0 to the last column's left edge and mirrors beyond
                // it.
                val gradient = LinearGradient(0f, 0f, endX, 0f, colorStart, colorEnd, Shader.TileMode.MIRROR)
                paint.shader = gradient
            } else {
                paint.shader = null
                paint.color = AppPref.get(Settings2.showVisColorKey, Color.CYAN)
            }
            paint.alpha = AppPref.get(Settings2.showAlphaKey, 50)
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            paint.maskFilter =
                BlurMaskFilter(
                    Settings2.visualizerSpacing * 0.2f, BlurMaskFilter.Blur.NORMAL
                )
            if (Settings2.isGradientEnabled) {
                val endX = mRenderColumns.last().left
                val gradient = LinearGradient(
                    0f, 0f, endX, 0f,
                    Settings2.colorStart, Settings2.colorEnd, Shader.TileMode.MIRROR
                )
                paint.shader = gradient
            } else {
                paint.shader = null
                // A stored color of 0 falls back to blue.
                if (Settings2.singleColor == 0)
                    paint.color = Color.BLUE
                else
                    paint.color = Settings2.singleColor
            }
            paint.alpha = Settings2.visualizerAngle
        }


        // The path starts at the origin on the centre line, so this first segment rises to the
        // first column's top.
        path.lineTo(mRenderColumns[0].left, mRenderColumns[0].top)
        var cx = 0f
        var cy = 0f
        for (i in mRenderColumns.indices) {
            // Only raised columns join the curve. Each one adds a quadratic segment whose control
            // point is the previous joined point, starting from the origin, and the final column
            // is never joined.
            if (mRenderColumns[i].top < 0) {
                paint.style = Paint.Style.FILL_AND_STROKE
                if (i <= mRenderColumns.size - 2) {
                    path.quadTo(cx, cy, mRenderColumns[i].left, mRenderColumns[i].top)
                    cx = mRenderColumns[i].left
                    cy = mRenderColumns[i].top
                }
            }
        }

        // Returning to the centre line at the last column lets the fill close the shape back to
        // the origin.
        path.lineTo(mRenderColumns[mRenderColumns.size - 1].left, 0f)

        // Draw the path
        canvas.drawPath(path, paint)

        // Undoes the translation and rotation so later drawing on the canvas is unaffected.
        canvas.restore()
    }
}
