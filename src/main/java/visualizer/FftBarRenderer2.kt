/*
 * Draws an FFT spectrum as a row of slanted, stroked bars on an Android canvas. setSamplingRate
 * sizes the column array. Each onWaveformUpdate then positions the columns, stores the draw area
 * and turns pairs of FFT bytes into log-scaled heights, kept as negative tops. draw reads those
 * columns and the area, takes colors, stroke width and alpha from Settings2 or AppPref according
 * to the storage mode, and strokes each bar about the area's vertical center. setSamplingRate must
 * run before any update or draw, because the column array is lateinit.
 */
package visualizer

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
import kotlin.math.min

class FftBarRenderer2 : Visualizer {
    private val bounds = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Each RectF holds a column's left and right from layout and its top as a negative height;
     * bottom stays 0.
     */
    private lateinit var mRenderColumns: Array<RectF>
    /**
     * flipped and reversed toggle together at the end of every draw call.
     */
    private var flipped = false
    private var reversed = false

    override fun getMode(): Visualizer.Mode
        = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // For example, a 1080 px screen gives 1080 / 25 = 43 columns, unless samplingRate is
        // smaller.
        val numOfColumns = min(Settings2.getScreenWidth() / 25, samplingRate)
        mRenderColumns = Array<RectF>(numOfColumns) { RectF(0f, 0f, 0f, 0f) }
        // Kotlin's indexed-set operator makes this Rect.set(0, 0, 0, 0), which clears the area
        // until the next update.
        bounds[0, 0, 0] = 0
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // Columns are laid out before heights are written; both rely on mRenderColumns already
        // existing.
        layoutColumns(drawArea)
        bounds.set(drawArea)
        updateBarHeights(data)
    }

    private fun layoutColumns(rect: Rect) {
        val storageMode = Settings2.getStorageMode()

        // Only the modes at indexes 0, 1 and 3 are handled, and any other mode leaves column
        // positions from earlier frames.
        if (storageMode == Settings2.getStorageModes()[0]){
            for ((index, f) in mRenderColumns.withIndex()) {
                val columnWidth = 25f
                // A stride of 45 with width 25 leaves a 20 px gap; column 3 spans 135 to 160.
                val columnStart: Float = index * 1f * 45f
                f.left = columnStart
                f.right = f.left + columnWidth
            }
        } else if (storageMode == Settings2.getStorageModes()[1]){
            val spreadt = AppPref.getInstance().getValue(
                Settings2.getShowVisSpreadKey(), 1f)
            // With spread 1 the stride is 0.77 * 45 = 34.65, leaving a gap of about 9.65 px;
            // spreads below about 0.72 make the 25 px columns overlap.
            val spread = spreadt?.times(0.77f)

            for ((index, f) in mRenderColumns.withIndex()) {
                val columnWidth = 25f
                val columnStart: Float = index * spread!! * 45f
                f.left = columnStart
                f.right = f.left + columnWidth
            }
        } else if (storageMode == Settings2.getStorageModes()[3]){
            // Same stride formula as above, with the factor taken from Settings2 instead of
            // AppPref.
            val spread = Settings2.getVisualizerScale() * 0.77f

            for ((index, f) in mRenderColumns.withIndex()) {
                val columnWidth = 25f
                val columnStart: Float = index * spread * 45f
                f.left = columnStart
                f.right = f.left + columnWidth
            }
        }
    }

    private fun updateBarHeights(bytes: ByteArray) {
        val storageMode = Settings2.getStorageMode()

        if (storageMode == Settings2.getStorageModes()[0]){
            // Only as many columns as there are byte pairs are updated; the rest keep their
            // previous tops.
            val n: Int = min(bytes.size / 2, mRenderColumns.size)
            for (i in 0 until n) {
                // Each signed byte pair is read as the real and imaginary part of one bin, each in
                // -128..127.
                val coeffReal = bytes[2 * i].toInt()
                val coeffImg = bytes[2 * i + 1].toInt()
                val magnitude = coeffReal * coeffReal + coeffImg * coeffImg
                // Log scale of the FFT magnitude.
                val heightDb = log10(magnitude.toFloat()) * 38f / 3
                val f: RectF = mRenderColumns[i]
                f.top = -heightDb
                // Bars only extend upwards; clamp positive tops to zero.
                f.top = if (f.top > -0f) 0f else f.top
            }

        } else if (storageMode == Settings2.getStorageModes()[1]){
            val scalet = AppPref.getInstance().getValue(
                Settings2.getShowVisHeightKey(), 38f)
            val scale =  scalet
            val n: Int = min(bytes.size / 2, mRenderColumns.size)
            for (i in 0 until n) {
                val coeffReal = bytes[2 * i].toInt()
                val coeffImg = bytes[2 * i + 1].toInt()
                val magnitude = coeffReal * coeffReal + coeffImg * coeffImg
                // Log scale of the FFT magnitude.
                val heightDb = log10(magnitude.toFloat()) * scale!! / 3
                val f: RectF = mRenderColumns[i]
                f.top = -heightDb
                // Bars only extend upwards; clamp positive tops to zero.
                f.top = if (f.top > -0f) 0f else f.top
            }
        } else if (storageMode == Settings2.getStorageModes()[3]){
            val scale = Settings2.getVisualizerHeight()
            val n: Int = min(bytes.size / 2, mRenderColumns.size)
            for (i in 0 until n) {
                val coeffReal = bytes[2 * i].toInt()
                val coeffImg = bytes[2 * i + 1].toInt()
                val magnitude = coeffReal * coeffReal + coeffImg * coeffImg
                // Log scale of the FFT magnitude.
                val heightDb = log10(magnitude.toFloat()) * scale / 3
                val f: RectF = mRenderColumns[i]
                f.top = -heightDb
                // Bars only extend upwards; clamp positive tops to zero.
                f.top = if (f.top > -0f) 0f else f.top
            }
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // When gravity matches the status-bar key, the origin moves to the right edge and the
        // canvas is rotated 180°. Bars then hang down from the center line, and column 0 appears
        // at the right.
        if (AppPref.getInstance().getValue(
                Settings2.getGravityKey(),
                Settings2.getAboveNavigationKey()
            ) == (Settings2.getOnStatusBarKey())) {
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2f)
            canvas.rotate(180f)
        } else {
            // Otherwise the origin is at the left edge on the center line, so negative tops rise
            // upward.
            canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2f)
        }

        val storageMode = Settings2.getStorageMode()
        if (storageMode == Settings2.getStorageModes()[0]){
            // Mode 0 sets only the color; shader, stroke width and alpha stay as left by defaults
            // or earlier frames.
            paint.setColor(0xFF00FFFF.toInt())
        } else if (storageMode == Settings2.getStorageModes()[1]){
            // The width preference is scaled by 0.18; for example, 10 gives a stroke of 1.8 px.
            paint.strokeWidth = AppPref.getInstance().getValue(
                Settings2.getShowVisWidthKey(), 1f)!! * 0.9f * 0.2f

            if (AppPref.getInstance().getValue(Settings2.getShowGradientKey(), false) == true){
                // The gradient runs from x = 0 to the last column's left edge and mirrors beyond
                // it.
                val width = mRenderColumns[mRenderColumns.size - 1].left
                val colorStart =
                    AppPref.getInstance().getValue(
                        Settings2.getColorStartKey(),
                        0
                    )
                val colorEnd =
                    AppPref.getInstance().getValue(
                        Settings2.getShowRightGradientKey(),
                        0
                    )
                val shader = LinearGradient(
                    0f, 0f,
                    width, 0f,
                    colorStart!!, colorEnd!!,
                    Shader.TileMode.MIRROR
                )
                paint.shader = shader
            } else {
                paint.shader = null
                paint.color = AppPref.getInstance().getValue(
                    Settings2.getShowVisColorKey(), Color.CYAN)!!
            }

            // Alpha is applied after the color because setting a color also replaces alpha; the
            // default 50 is on the 0..255 scale.
            paint.alpha = AppPref.getInstance().getValue(
                Settings2.getShowAlphaKey(), 50)!!

        } else if (storageMode == Settings2.getStorageModes()[3]){
            paint.strokeWidth = Settings2.getVisualizerSpacing() * 0.2f

            if (Settings2.isGradientEnabled()) {
                val width = mRenderColumns[mRenderColumns.size - 1].left
                val colorStart: Int = Settings2.getColorStart()
                val colorEnd: Int = Settings2.getColorEnd()
                val shader = LinearGradient(
                    0f, 0f,
                    width, 0f,
                    colorStart, colorEnd,
                    Shader.TileMode.MIRROR
                )
                paint.shader = shader
            } else {
                paint.shader = null
                // A stored color of 0 is treated as unset and replaced with gray.
                paint.color = if (Settings2.getSingleColor() == 0) Color.GRAY else Settings2.getSingleColor()
            }

            // Alpha comes from getVisualizerAngle, set after the color for the same reason as in
            // mode 1.
            paint.alpha = Settings2.getVisualizerAngle()
        }
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.isDither = true


        paint.style = Paint.Style.STROKE
        for ((index, f) in mRenderColumns.withIndex()) {
            // Only bars with a strictly negative top are drawn.
            if (f.top < 0) {
                val path = Path()
                // An open path of three segments: up the left side, across a slanted top, down the
                // right side; the base is not stroked.
                path.moveTo(f.left, 0f)

                // Alternate the slant of neighbouring bars and flip it every frame.
                 if (index % 2 == 0){
                     if (flipped){
                         path.lineTo(f.left, f.top - f.top * 0.1f)
                         path.lineTo(f.right, f.top + f.top * 0.1f)
                     } else {
                         path.lineTo(f.left, f.top + f.top * 0.1f)
                         path.lineTo(f.right, f.top - f.top * 0.1f)
                     }
                 }
                else if (reversed){
                    path.lineTo(f.left, f.top + f.top * 0.1f)
                    path.lineTo(f.right, f.top - f.top * 0.1f)

                } else  {
                     path.lineTo(f.left, f.top - f.top * 0.1f)
                     path.lineTo(f.right, f.top + f.top * 0.1f)
                 }
                path.lineTo(f.right, 0f)

                canvas.drawPath(path, paint)
            }
        }

        // Because both flags always change together, even and odd bars always slope opposite ways,
        // and both swap on every draw call rather than on every data update.
        if (flipped){
            flipped = false
            reversed = false
        } else {
            flipped = true
            reversed = true
        }
        // Undoes the translate and rotate so the caller's canvas state is unchanged.
        canvas.restore()
    }

    override fun onStop() {
    }
}
