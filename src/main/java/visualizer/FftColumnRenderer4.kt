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

/**
 * Columns are laid out in setSamplingRate and onWaveformUpdate, then drawn by draw.
 * setSamplingRate must run first because mRenderColumns is lateinit.
 */
class FftColumnRenderer4 : Visualizer {

    /**
     * The last drawArea passed to onWaveformUpdate. draw uses it only to place the origin.
     */
    private val area = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private lateinit var mRenderColumns: Array<RectF>

    /**
     * Used as the y corner radius only. The x radius passed to drawRoundRect is 0.
     */
    private val radius = 12f

    override fun getMode(): Visualizer.Mode = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // One column per 20 px of screen width, capped by samplingRate. For example, a width of
        // 1080 gives 54 columns unless samplingRate is smaller.
        val count = min(Settings2.screenWidth / 20, samplingRate)
        mRenderColumns = Array(count) { RectF(0f, 0f, 0f, 0f) }
        // Clears the stored area so that draw translates to the origin until the next
        // onWaveformUpdate.
        area.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        layoutColumns(drawArea)
        area.set(drawArea)
        updateColumnHeights(data)
    }

    /**
     * Sets only left and right. Top is written by updateColumnHeights, and bottom stays 0. Storage
     * modes other than indexes 0, 1 and 3 leave the positions unchanged.
     */
    private fun layoutColumns(rect: Rect) {
        if(Settings2.storageMode == Settings2.storageModes[0]) {
            val minWidth = 20f
            val maxWidth = 25f
            for ((i, column) in mRenderColumns.withIndex()) {
                // Columns start 45 px apart and are 25 px wide. For example, column 2 spans 90 to
                // 115.
                column.left = i * 1f * (minWidth + maxWidth)
                column.right = column.left + maxWidth
            }
        } else if(Settings2.storageMode == Settings2.storageModes[1]) {
            // The stored spread factor is scaled by 0.77, so a factor of 1 spaces columns about
            // 34.65 px apart.
            val spread = AppPref.instance[Settings2.showVisSpreadKey, 1f]?.times(0.77f)

            val minWidth = 20f
            val maxWidth = 25f
            for ((i, column) in mRenderColumns.withIndex()) {
                column.left = i * spread!! * (minWidth + maxWidth)
                column.right = column.left + maxWidth

            }
        } else if(Settings2.storageMode == Settings2.storageModes[3]) {
            // Same spacing rule as the branch above, with visualizerScale as the factor.
            val spread = Settings2.visualizerScale * 0.77f
            val minWidth = 20f
            val maxWidth = 25f
            for ((i, column) in mRenderColumns.withIndex()) {
                column.left = i * spread * (minWidth + maxWidth)
                column.right = column.left + maxWidth
            }
        }
    }

    /**
     * Reads bytes as pairs of real and imaginary parts and stores a negative top, so bars grow
     * upward from the vertical centre.
     */
    private fun updateColumnHeights(bytes: ByteArray) {
        if(Settings2.storageMode == Settings2.storageModes[0]) {
            val maxHeight = 38f
            val count = bytes.size / 2
            // Only the first min(pairs, columns) columns are updated. Any other column keeps its
            // previous top.
            for (k in 0 until (count).coerceAtMost(mRenderColumns.size)) {
                val rfk = bytes[2 * k].toFloat()
                val ifk = bytes[2 * k + 1].toFloat()
                var magnitude = rfk * rfk + ifk * ifk
                // For example, with rfk 10 and ifk 0 the sum is 100, log10 gives 2, and 2 × 38 / 3
                // ≈ 25.3, so top is about −25.3. A sum of 0 gives −Infinity, and negating and
                // clamping it yields top 0.
                magnitude = log10(magnitude) * maxHeight / 3
                mRenderColumns[k].top = (-magnitude).coerceAtMost(0f)
            }
        } else if(Settings2.storageMode == Settings2.storageModes[1]) {
            val maxHeight = AppPref.instance[Settings2.showVisHeightKey, 38f]
            val count = bytes.size / 2
            for (k in 0 until (count).coerceAtMost(mRenderColumns.size)) {
                val rfk = bytes[2 * k].toFloat()
                val ifk = bytes[2 * k + 1].toFloat()
                var magnitude = rfk * rfk + ifk * ifk
                magnitude = log10(magnitude) * maxHeight!! / 3
                mRenderColumns[k].top = (-magnitude).coerceAtMost(0f)
            }
        } else if(Settings2.storageMode == Settings2.storageModes[3]) {
            val maxHeight = Settings2.visualizerHeight
            val count = bytes.size / 2
            for (k in 0 until (count).coerceAtMost(mRenderColumns.size)) {
                val rfk = bytes[2 * k].toFloat()
                val ifk = bytes[2 * k + 1].toFloat()
                var magnitude = rfk * rfk + ifk * ifk
                magnitude = log10(magnitude) * maxHeight / 3
                mRenderColumns[k].top = (-magnitude).coerceAtMost(0f)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.save()

        if (AppPref.instance[Settings2.gravityKey, Settings2.aboveNavigationKey] == Settings2.onStatusBarKey) {
            // For status-bar gravity, the origin moves to the right edge and the canvas is turned
            // 180°. Columns then run right to left and extend downward.
            canvas.translate(area.right.toFloat(), (area.top + area.bottom) / 2f)
            canvas.rotate(180.0f)
        } else {
            canvas.translate(area.left.toFloat(), (area.top + area.bottom) / 2f)
        }

        if(Settings2.storageMode == Settings2.storageModes[0]) {
            paint.color = Color.CYAN
        } else if(Settings2.storageMode == Settings2.storageModes[1]) {
            // A width factor of 1 gives a stroke of 0.9 × 0.2 = 0.18.
            paint.strokeWidth = ((AppPref.instance[Settings2.showVisWidthKey, 1f]?.times(0.9f))!!)*(0.2f)
            if (AppPref.instance[Settings2.showGradientKey, false] == true) {
                //Set Gradient
                val maxX = mRenderColumns[mRenderColumns.size - 1].left
                val gradient = LinearGradient(
                    0f,
                    0f,
                    maxX,
                    0f,
                    AppPref.instance[Settings2.colorStartKey, 0]!!,
                    AppPref.instance[Settings2.showRightGradientKey, 0]!!,
                    Shader.TileMode.MIRROR
                )
                paint.shader = gradient
            } else {
                paint.shader = null
                paint.color = AppPref.instance[Settings2.showVisColorKey, Color.CYAN]!!
            }
            // Set after the colour so it replaces that colour's alpha. The default is 0x32 (50).
            paint.alpha = AppPref.instance[Settings2.showAlphaKey, 0x32]!!
        } else if(Settings2.storageMode == Settings2.storageModes[3]) {
            paint.strokeWidth = Settings2.visualizerSpacing * (0.2f)
            if (Settings2.isGradientEnabled) {
                //Set Gradient
                val maxX = mRenderColumns[mRenderColumns.size - 1].left
                val gradient = LinearGradient(
                    0f,
                    0f,
                    maxX,
                    0f,
                    Settings2.colorStart,
                    Settings2.colorEnd,
                    Shader.TileMode.MIRROR
                )
                paint.shader = gradient
            } else {
                paint.shader = null
                // A stored colour of 0 falls back to yellow.
                if(Settings2.singleColor == 0) {
                    paint.color = Color.YELLOW
                } else {
                    paint.color = Settings2.singleColor
                }
            }
            paint.alpha = Settings2.visualizerAngle
        }

        paint.style = Paint.Style.STROKE
        for (c in mRenderColumns) {
            // Columns with top 0, including silent bins, are skipped.
            if (c.top < 0) {
                val width = c.right - c.left
                // The outline is anchored at the column's top and extends one column width further
                // up.
                canvas.drawRoundRect(RectF(c.left, c.top, c.right, c.top - width), 0f, radius, paint)
            }
        }

        // Undoes the translate and rotate so later drawing on the canvas is unaffected.
        canvas.restore()
    }

    override fun onStop() {
    }

}
