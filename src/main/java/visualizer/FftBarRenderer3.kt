/*
 * Turns FFT byte data into a row of rounded bars on an Android canvas for the Visualizer
 * interface. setSamplingRate sizes the column array and must run first, since every other call
 * reads the lateinit columns. onWaveformUpdate then lays out each column's horizontal span from
 * the draw area and sets its top from the matching FFT pair, and draw paints those columns.
 * Layout, heights and colours each branch on Settings2.storageMode: one branch uses fixed values,
 * one reads AppPref values and one reads Settings2 fields. The column rectangles and the bounds
 * rect are state shared between the update and draw paths.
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

class FftBarRenderer3 : Visualizer {

    /**
     * Last draw area given to onWaveformUpdate; draw reads it to place the origin.
     */
    private val bounds = Rect()
    /**
     * Each RectF holds one bar: left and right come from layoutColumns, top from applyFftData, and
     * bottom stays at 0.
     */
    private lateinit var mRenderColumns: Array<RectF>

    private val baseSize: Float = 30f
    private val cornerRadius: Float = 12f
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getMode(): Visualizer.Mode {
        return Visualizer.Mode.FFT
    }

    override fun setSamplingRate(samplingRate: Int) {
        // One column per 20 px of screen width, capped by samplingRate: a 1080 px screen gives 54
        // columns unless samplingRate is smaller. Zeroing bounds leaves draw with a zero origin
        // until the next update.
        mRenderColumns = Array(minOf(Settings2.screenWidth / 20, samplingRate)) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0,0,0,0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // Layout reads mRenderColumns.size, so the array from setSamplingRate must already exist.
        layoutColumns(drawArea)
        bounds.set(drawArea)
        applyFftData(data)
    }

    private fun layoutColumns(rect: Rect) {
        val storageMode = Settings2.storageMode

        if (storageMode == Settings2.storageModes[0]) {

            val spacingFactor = 1.9f
            // Worked example: a 1080 px area with 54 columns gives 1080 / (54 * 1.9) ≈ 10.53,
            // times 64 / 54 ≈ 1.185, so each bar is about 12.5 px wide.
            val barWidth = (rect.width().toFloat() / (mRenderColumns.size * spacingFactor)) *
                    ((32.0f * 2) / mRenderColumns.size)

            // columns are placed starting one step in from the left edge
            for ((i, col) in mRenderColumns.withIndex()) {
                // Lefts step by 20 px starting at 20, so column 0 spans about 20 to 32.5 in the
                // example above; the step does not depend on the area width.
                col.left = ((i + 1) * 1.0f) * 20.0f
                col.right = col.left + barWidth
            }
        }else if (storageMode == Settings2.storageModes[1]) {

            // The stored width takes the place of the fixed 32; with the default 32 the bar width
            // matches the first branch.
            val width : Float? = AppPref.instance.getValue<Float>(Settings2.showVisWidthKey, 32.0f)
            val spacingFactor = 1.9f
            val barWidth = (rect.width().toFloat() / (mRenderColumns.size * spacingFactor)) *
                    ((width!! * 2) / mRenderColumns.size)


            val spreadRatio : Float? = AppPref.instance.getValue<Float>(Settings2.showVisSpreadKey, 1.0f)
            // The stored ratio scales the 20 px step: the default 1.0 gives 0.9, so lefts fall at
            // 18, 36, 54 and so on.
            val spread: Float? = spreadRatio?.let { (0.9f * it) }

            for ((i, col) in mRenderColumns.withIndex()) {
                col.left = ((i + 1) * spread!!) * 20.0f
                col.right = col.left + barWidth
            }
        }else if (storageMode == Settings2.storageModes[3]) {

            // Same layout as the AppPref branch, with width and spread read from Settings2 fields
            // instead.
            val width : Float = Settings2.visualizerSpacing
            val spacingFactor = 1.9f
            val barWidth = (rect.width().toFloat() / (mRenderColumns.size * spacingFactor)) *
                    ((width * 2) / mRenderColumns.size)


            val spreadRatio : Float = Settings2.visualizerScale
            val spread: Float = spreadRatio * 0.9f

            for ((i, col) in mRenderColumns.withIndex()) {
                col.left = ((i + 1) * spread) * 20.0f
                col.right = col.left + barWidth
            }
        }

    }

    private fun applyFftData(bytes : ByteArray) {
        val storageMode = Settings2.storageMode
        if (storageMode == Settings2.storageModes[0]) {
            val logMax = 38f
            var i = 0
            // Each column takes one byte pair as real and imaginary parts; columns past len keep
            // the top from the previous update.
            val len = minOf(bytes.size / 2, mRenderColumns.size)
            while (i < len) {
                val r = bytes[2 * i].toFloat()
                val j = bytes[2 * i + 1].toFloat()
                val magnitude = (r * r) + (j * j)

                // Worked example: r = 10 and j = 10 give magnitude 200, log10 ≈ 2.301, times 38 /
                // 3 ≈ 29.15, so top becomes -29.15, that many pixels above the centre line.
                val db = log10(magnitude) * logMax / 3
                val y = -(db)
                // A zero magnitude gives log10 = -Infinity, so y is +Infinity and top clamps to 0.
                // A magnitude of 1 gives y = -0.0, which is not greater than -0.0 and is stored as
                // is; draw still skips it because -0.0 < 0 is false.
                mRenderColumns[i].top = if (y > -0.0f) 0.0f else y

                i += 1

            }
        }else if (storageMode == Settings2.storageModes[1]) {
            // The stored height preference replaces the fixed 38 multiplier; the rest of the
            // scaling matches the first branch.
            val logMax: Float? = AppPref.instance.getValue<Float>(Settings2.showVisHeightKey, 38.0f)
            var i = 0
            val len = minOf(bytes.size / 2, mRenderColumns.size)
            while (i < len) {
                val r = bytes[2 * i].toFloat()
                val j = bytes[2 * i + 1].toFloat()
                val magnitude = (r * r) + (j * j)

                val db: Float = (log10(magnitude) * logMax!!)/3
                val y = -(db)

                mRenderColumns[i].top = if (y > -0.0f) 0.0f else y

                i += 1

            }

        }else if (storageMode == Settings2.storageModes[3]) {
            // Here the multiplier comes from Settings2.visualizerHeight.
            val logMax: Float = Settings2.visualizerHeight.toFloat()
            var i = 0
            val len = minOf(bytes.size / 2, mRenderColumns.size)
            while (i < len) {
                val r = bytes[2 * i].toFloat()
                val j = bytes[2 * i + 1].toFloat()
                val magnitude = (r * r) + (j * j)

                val db: Float = (log10(magnitude) * logMax)/3
                val y = -(db)

                mRenderColumns[i].top = if (y > -0.0f) 0.0f else y

                i += 1

            }

        }

    }

    override fun onStop() {}

    override fun draw(canvas: Canvas) {
        canvas.save()

        var gravity: String? = AppPref.instance.getValue<String>(Settings2.gravityKey, Settings2.aboveNavigationKey)

        // Flip vertically
        if (gravity == Settings2.onStatusBarKey) {
            // Rotating 180 degrees about the right edge at vertical centre makes bars grow
            // downward and places column 0 near the right edge.
            canvas.translate(
                bounds.right.toFloat() ,
                (bounds.top + bounds.bottom) / 2f
            )
            canvas.rotate(180f)
        }else {
            // Otherwise the origin is the left edge at vertical centre, so negative tops rise
            // above the middle of the area.
            canvas.translate(
                bounds.left.toFloat() ,
                (bounds.top + bounds.bottom) / 2f
            )
        }

        val storageMode = Settings2.storageMode
        if (storageMode == Settings2.storageModes[0]) {
            paint.color = Color.CYAN
        }else if (storageMode == Settings2.storageModes[1]) {

            if (AppPref.instance.getValue<Boolean>(Settings2.showGradientKey, false) == true) {
                // The gradient runs from x = 0 to the left edge of the last column and mirrors
                // beyond it, so the end colour lands at the last bar.
                val rightMost: Float = mRenderColumns[mRenderColumns.size - 1].left
                val colorStart: Int = AppPref.instance.getValue<Int>(Settings2.colorStartKey, 0)!!
                val colorEnd: Int = AppPref.instance.getValue<Int>(Settings2.showRightGradientKey,
                0)!!

                val gradient = LinearGradient(
                    0f, 0f, rightMost, 0f,
                    colorStart,
                    colorEnd,
                    Shader.TileMode.MIRROR
                )
                paint.shader = gradient
            } else {
                // Reset gradient
                paint.shader = null

                val singleColor: Int = AppPref.instance.getValue<Int>(Settings2.showVisColorKey, Color.CYAN)!!
                paint.color = singleColor

            }

            val bgTransparency: Int? = AppPref.instance.getValue<Int>(Settings2.showAlphaKey, 50)
            // Alpha is applied after the colour because setting paint.color also replaces the
            // alpha channel.
            paint.alpha = bgTransparency!!

        }else if (storageMode == Settings2.storageModes[3]) {

            if (Settings2.isGradientEnabled) {
                val rightMost: Float = mRenderColumns[mRenderColumns.size - 1].left
                val colorStart: Int = Settings2.colorStart
                val colorEnd: Int = Settings2.colorEnd

                val gradient = LinearGradient(
                    0f, 0f, rightMost, 0f,
                    colorStart,
                    colorEnd,
                    Shader.TileMode.MIRROR
                )
                paint.shader = gradient
            } else {
                // Reset gradient
                paint.shader = null

                // A stored single colour of 0 falls back to cyan.
                when (Settings2.singleColor) {
                    0 -> {
                        paint.color = Color.CYAN
                    }
                    else -> {
                        paint.color = Settings2.singleColor
                    }
                }
            }

            val bgTransparency: Int = Settings2.visualizerAngle
            // The visualizerAngle value serves as the alpha, set after the colour for the same
            // reason as above.
            paint.alpha = bgTransparency
        }

        // Draw Bars
        for (f in mRenderColumns) {
            // Only columns with a negative top, meaning a nonzero height from applyFftData, are
            // drawn.
            if (f.top < 0.0f) {
                paint.style = Paint.Style.FILL
                // The rect spans the column's left to right edge and vertically from top to top
                // minus the bar width; corners round with x radius 0 and y radius cornerRadius.
                canvas.drawRoundRect(
                    RectF(f.left, f.top, f.right, f.top + (f.left - f.right)),
                    0.0f,
                    cornerRadius,
                    paint
                )
            }
        }

        // Restoring undoes the translate and rotate so the canvas is left as it was received.
        canvas.restore()
    }

}
