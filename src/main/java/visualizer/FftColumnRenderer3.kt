/*
 * Turns FFT byte data into a row of slanted, outlined columns drawn on a canvas. setSamplingRate
 * sizes the column array. onWaveformUpdate lays the columns out across the width and sets each top
 * from a bin's log magnitude. draw then strokes the columns around the vertical centre of the last
 * area it was given. Settings2.storageMode picks which settings drive spacing, height, width,
 * colour and alpha in each step, and only storageModes[0], [1] and [3] have branches.
 * mRenderColumns is lateinit, so setSamplingRate has to run before either other method, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package visualizer

import app.prefs.Settings2
import app.render.Visualizer
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import com.common.module.storage.AppPref

class FftColumnRenderer3 : Visualizer {

    private val mArea: Rect = Rect()
    /**
     * One rectangle per drawn column: layoutColumns sets left and right, onWaveformUpdate sets
     * top, and bottom stays 0, so the translated origin line is each column's base.
     */
    private lateinit var mRenderColumns: Array<RectF>
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * mFlipped and mAlternate are always assigned the same value together, which makes even and
     * odd columns slant in opposite directions.
     */
    private var mFlipped: Boolean = false
    private var mAlternate: Boolean = false
    private var mFrameCount: Int = 0


    override fun getMode(): Visualizer.Mode {
        return Visualizer.Mode.FFT
    }

    override fun setSamplingRate(rate: Int) {
        // For example, a 1080-pixel screen gives 1080 / 25 = 43, so a rate of 512 yields 43
        // columns and a rate of 20 yields 20.
        val sampleWidth = Settings2.screenWidth / SAMPLE_WIDTH
        val length: Int = if (sampleWidth < rate) sampleWidth else rate
        mRenderColumns = Array(length) { RectF(0F, 0F, 0F, 0F) }
        // Clears the area so draw translates from the origin until the next onWaveformUpdate
        // supplies a real one.
        mArea.set(0, 0, 0, 0)
    }

    private fun layoutColumns(area: Rect) {
        // In a storage mode with no branch here, the column positions stay as they were.
        if(Settings2.storageMode == Settings2.storageModes[0]) {
            var index = 0
            for (c in mRenderColumns) {
                // Index 2 gives left 90 and right 115, which leaves a 20-pixel gap before the next
                // column at 135.
                c.left = (index++ * SAMPLE_SPACING).toFloat()
                c.right = (c.left + SAMPLE_WIDTH)
            }
        } else if(Settings2.storageMode == Settings2.storageModes[1]) {
            // With the default spread of 1, the pitch shrinks to 0.77 * 45 = 34.65, so the 25-wide
            // columns sit closer together than in the first branch.
            val interpolationFactor = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisSpreadKey, 1f) * 0.77f
            var index = 0
            for (c in mRenderColumns) {
                c.left = index++ * interpolationFactor * SAMPLE_SPACING
                c.right = (c.left + SAMPLE_WIDTH)
            }
        } else if(Settings2.storageMode == Settings2.storageModes[3]) {
            // visualizerScale plays the part that the spread preference plays in the branch above.
            val interpolationFactor = Settings2.visualizerScale * 0.77f

            var index = 0
            for (c in mRenderColumns) {
                c.left = index++ * interpolationFactor * SAMPLE_SPACING
                c.right = (c.left + SAMPLE_WIDTH)
            }
        }
    }

    override fun onWaveformUpdate(area: Rect, data: ByteArray) {
        layoutColumns(area)
        mArea.set(area)
        var i = 0

        // column i takes its magnitude from bin i, the bytes at 2i and 2i + 1
        if(Settings2.storageMode == Settings2.storageModes[0]) {
            // Covers only as many bins as there are both byte pairs and columns for; columns past
            // that keep their old top.
            val maxOf = (data.size / 2).coerceAtMost(mRenderColumns.size)
            while (i < maxOf) {
                val real = data[2 * i]
                val imag = data[2 * i + 1]
                // Byte times Byte is Int in Kotlin, so the sum cannot wrap: it is at most 128 *
                // 128 * 2 = 32768.
                val magnitude = real * real + imag * imag
                // Real 10 and imag 0 give log10(100) = 2, and 2 * 38 / 3 = 25.33, so top becomes
                // -25.33. A zero magnitude gives negative infinity, which the clamp below turns
                // into 0.
                val dbValue = Math.log10(magnitude.toDouble()).toFloat() * 38.0F / 3
                mRenderColumns[i].top = -dbValue
                // Tops that would lie below the base are flattened to it. A magnitude of 1 leaves
                // -0.0, which draw's "< 0F" test also skips.
                if (mRenderColumns[i].top > -0F) mRenderColumns[i].top = 0F
                i++
            }
        } else if(Settings2.storageMode == Settings2.storageModes[1]) {
            // The saved height preference replaces the fixed 38 used in the first branch.
            val heightScale = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisHeightKey, 38.0F)
            val maxOf = (data.size / 2).coerceAtMost(mRenderColumns.size)
            while (i < maxOf) {
                val real = data[2 * i]
                val imag = data[2 * i + 1]
                val magnitude = real * real + imag * imag
                val dbValue = Math.log10(magnitude.toDouble()).toFloat()
                mRenderColumns[i].top = -(dbValue * heightScale / 3 )
                if (mRenderColumns[i].top > -0F) mRenderColumns[i].top = 0F
                i++
            }
        } else if(Settings2.storageMode == Settings2.storageModes[3]) {
            val value = Settings2.visualizerHeight
            val maxOf = (data.size / 2).coerceAtMost(mRenderColumns.size)
            while (i < maxOf) {
                val real = data[2 * i]
                val imag = data[2 * i + 1]
                val magnitude = real * real + imag * imag
                val dbValue = Math.log10(magnitude.toDouble()).toFloat()
                mRenderColumns[i].top = -(dbValue * value / 3 )
                if (mRenderColumns[i].top > -0F) mRenderColumns[i].top = 0F
                i++
            }
        }

    }

    override fun draw(canvas: Canvas) {
        // Every translate and rotate below is undone by the restore at the end, so the caller's
        // canvas is left as it was.
        canvas.save()

        val gravity = AppPref.instance.sharedPreferences.getString(Settings2.gravityKey, Settings2.aboveNavigationKey)
        val onStatusBar = gravity == Settings2.onStatusBarKey

        if (onStatusBar) {
            // Anchoring at the right edge and rotating 180 degrees makes the columns run right to
            // left and grow downward from the centre line.
            canvas.translate(mArea.right.toFloat(), (mArea.top + mArea.bottom) / 2.0f)
            canvas.rotate(180F)
        } else {
            canvas.translate(mArea.left.toFloat(), (mArea.top + mArea.bottom) / 2.0f)
        }

        if(Settings2.storageMode == Settings2.storageModes[0]) {
                // Only the colour is set here; shader, stroke width and alpha keep whatever an
                // earlier frame left in mPaint.
                mPaint.color = Color.CYAN
            } else if(Settings2.storageMode == Settings2.storageModes[1]) {
            val interpolationFactor = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisWidthKey, 1f) * 0.9f
            mPaint.strokeWidth = 0.2f * interpolationFactor
        if(AppPref.instance.sharedPreferences.getBoolean(Settings2.showGradientKey, false)) {
            // The gradient spans from 0 to the last column's left edge and mirrors beyond it.
            val rightPadding = mRenderColumns[mRenderColumns.size - 1].left
            val colorLeft = AppPref.instance.sharedPreferences.getInt(Settings2.colorStartKey, 0)
            val colorRight = AppPref.instance.sharedPreferences.getInt(Settings2.showRightGradientKey, 0)
            val gradient =
                LinearGradient(0F, 0F, rightPadding, 0F, colorLeft, colorRight, Shader.TileMode.MIRROR)
            mPaint.shader = gradient
        } else {
            mPaint.shader = null
            if(AppPref.instance.sharedPreferences.getBoolean(Settings2.showVizDefaultKey, true)) {
                mPaint.color = Color.CYAN
            } else {
                val color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorKey, Color.CYAN)
                mPaint.color = color
            }
        }
        // Setting a Paint colour also sets its alpha, so alpha has to be applied after the colour
        // or it would be overwritten.
        mPaint.alpha = AppPref.instance.sharedPreferences.getInt(Settings2.showAlphaKey, 50)
    } else if(Settings2.storageMode == Settings2.storageModes[3]) {
        mPaint.strokeWidth = Settings2.visualizerSpacing * 0.2f
        if (Settings2.isGradientEnabled) {
            val rightPadding = mRenderColumns[mRenderColumns.size - 1].left
            val colorLeft: Int = Settings2.colorStart
            val colorRight: Int = Settings2.colorEnd
            val gradient =
                LinearGradient(0F, 0F, rightPadding, 0F, colorLeft, colorRight, Shader.TileMode.MIRROR)
            mPaint.shader = gradient
        } else {
            mPaint.shader = null
            if (Settings2.singleColor == 0) {
                mPaint.color = Color.GREEN
            } else {
                mPaint.color = Settings2.singleColor
            }
        }
        // In this mode the visualizerAngle setting is used as the paint's alpha.
        mPaint.alpha = Settings2.visualizerAngle
    }
    mPaint.style = Paint.Style.STROKE
    mPaint.isAntiAlias = true
    mPaint.isDither = true
    mPaint.style = Paint.Style.STROKE
        var index = 0
        for (c in mRenderColumns) {
            // Zero-height columns are skipped, including the -0.0 case.
            if (c.top < 0F) {
                val polygon = Path()
                // The path is never closed, so the stroke draws the two sides and the slanted top
                // but no base.
                polygon.moveTo(c.left, 0F)
                if (index % 2 == 0) {
                    if (mFlipped) {
                        // With top -20, this corner lands at -18 and the right corner at -22,
                        // tilting the top up toward the right.
                        polygon.lineTo(c.left, c.top - (c.top * 0.1F))
                        polygon.lineTo(c.right, c.top + (c.top * 0.1F))
                    } else {
                        polygon.lineTo(c.left, c.top + (c.top * 0.1F))
                        polygon.lineTo(c.right, c.top - (c.top * 0.1F))
                    }
                } else {
                    // In each state, odd columns tilt the other way from even ones, so
                    // neighbouring columns form a zigzag.
                    if (mAlternate) {
                        polygon.lineTo(c.left, c.top + (c.top * 0.1F))
                        polygon.lineTo(c.right, c.top - (c.top * 0.1F))
                    } else {
                        polygon.lineTo(c.left, c.top - (c.top * 0.1F))
                        polygon.lineTo(c.right, c.top + (c.top * 0.1F))
                    }
                }
                polygon.lineTo(c.right, 0F)
                canvas.drawPath(polygon, mPaint)
            }
            index++
        }

        // flip the slant of the column tops every 7 frames
        mFrameCount++
        if (mFlipped) {
            // Both branches simply invert the two flags after 7 draw calls and restart the count,
            // so the zigzag reverses every 7 frames.
            if (mFrameCount >= 7) {
                mAlternate = false
                mFlipped = mAlternate
                mFrameCount = 0
            }
        } else {
            if (mFrameCount >= 7) {
                mAlternate = true
                mFlipped = mAlternate
                mFrameCount = 0
            }
        }
        canvas.restore()
    }

    override fun onStop() {
    }

    companion object {

        /**
         * Serves both as the column width in pixels and as the divisor that caps the column count
         * by screen width.
         */
        internal const val SAMPLE_WIDTH = 25
        internal const val SAMPLE_SPACING = 45
    }
}
