/*
 * Draws FFT magnitudes as a row of vertical bars, each a body with a brighter cap on top.
 * setSamplingRate must run first, because it creates the lateinit column array and empties the
 * bounds. Each onWaveformUpdate then sets the horizontal layout from the area and the current
 * storage mode, stores the area, and sets each column's top from the FFT bytes. draw centres the
 * canvas on those bounds, picks paints for the same storage mode, and paints every column that
 * rises above the baseline. Storage modes other than indexes 0, 1 and 3 leave layout, heights and
 * colours as they were.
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
import kotlin.math.min

class FftColumnRenderer6 : Visualizer {

    /**
     * One rect per bar; only left, right and top are ever assigned, so bottom stays 0 and top is a
     * negative offset above the baseline.
     */
    private lateinit var columns: Array<RectF>
    /**
     * Last area passed to onWaveformUpdate; draw uses it as the origin, and it is emptied when the
     * sampling rate changes.
     */
    private val bounds = Rect()
    private val fadeFactor = 0.7f
    private val cornerRadius = 12f // Rounded corners
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    override fun getMode(): Visualizer.Mode
        = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // One column per 20 px of screen width, capped by samplingRate; a 1080 px screen gives 54
        // columns.
        val count = minOf(Settings2.screenWidth / 20, samplingRate )
        columns = Array(count) { RectF(0f, 0f, 0f, 0f) }
        bounds.setEmpty()
    }

    private fun layoutColumns(area: Rect) {
        if(Settings2.storageMode == Settings2.storageModes[0]) {
            // Only the bar width depends on the area, while left edges sit at a fixed 20 px pitch.
            // For a 1080 px area and 54 columns, colWidth ≈ 10.53 and barWidth ≈ 12.48, with lefts
            // at 20, 40, 60 and so on.
            val colWidth = area.width() / (columns.size * 1.9f)
            val barWidth = colWidth * (32f * 2 / columns.size) // Adjust dynamically
            columns.forEachIndexed { i, col ->
                col.left = ((i + 1) * 1f * 20f )
                col.right = col.left + barWidth
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]){
            // The width preference defaults to 32, the same constant mode 0 uses.
            val showVisWidth = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisWidthKey, 32f)
            val colWidth = area.width() / (columns.size * 1.9f)
            val barWidth = colWidth * (showVisWidth * 2 / columns.size) // Adjust dynamically
            // The pitch is spread × 0.9 × 20, so a spread of 1 puts left edges 18 px apart.
            val scale = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisSpreadKey, 1f)*0.9f // Scale factor for visualizer width
            columns.forEachIndexed { i, col ->
                col.left = ((i + 1) * scale * 20f )
                col.right = col.left + barWidth
            }
        }else if (Settings2.storageMode == Settings2.storageModes[3]){
            // Same formulas as the preference branch, fed from Settings2 fields instead of
            // SharedPreferences.
            val showVisWidth = Settings2.visualizerSpacing
            val colWidth = area.width() / (columns.size * 1.9f)
            val barWidth = colWidth * (showVisWidth * 2 / columns.size) // Adjust dynamically
            val scale = Settings2.visualizerScale*0.9f // Scale factor for visualizer width
            columns.forEachIndexed { i, col ->
                col.left = ((i + 1) * scale * 20f )
                col.right = col.left + barWidth
            }
        }
    }

    private fun updateColumnHeights(data: ByteArray) {
        if(Settings2.storageMode == Settings2.storageModes[0]) {
            // Bytes come as interleaved real/imaginary pairs; columns past n keep their previous
            // top.
            val n = min(data.size / 2, columns.size)
            for (i in 0 until n) {
                val re = data[2 * i]
                val im = data[2 * i + 1]
                // Byte × Byte yields an Int in Kotlin, so the square cannot overflow a byte; the
                // sum is at most 32768.
                val a = re * re + im * im
                // For a = 100, log10 gives 2, so mag ≈ 25.33 and top ≈ -25.33. When a = 0, log10
                // gives -Infinity, top becomes +Infinity, and the clamp below resets it to 0.
                val mag = log10(a.toDouble()).toFloat() * 38f / 3
                columns[i].top = -mag
                if (columns[i].top > -0f) // Clamp positive values
                    columns[i].top = 0f // Keep the top at or above the baseline
            }
        }else if (Settings2.storageMode == Settings2.storageModes[1]){
            // Height preference defaults to 38, matching the mode 0 constant.
            val showVisHeight = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisHeightKey, 38f)
            val n = min(data.size / 2, columns.size)
            for (i in 0 until n) {
                val re = data[2 * i]
                val im = data[2 * i + 1]
                val a = re * re + im * im
                val mag = log10(a.toDouble()).toFloat() * showVisHeight / 3
                columns[i].top = -mag
                if (columns[i].top > -0f) // Clamp positive values
                    columns[i].top = 0f // Keep the top at or above the baseline
            }

        }else if (Settings2.storageMode == Settings2.storageModes[3]){
            val showVisHeight = Settings2.visualizerHeight
            val n = min(data.size / 2, columns.size)
            for (i in 0 until n) {
                val re = data[2 * i]
                val im = data[2 * i + 1]
                val a = re * re + im * im
                val mag = log10(a.toDouble()).toFloat() * showVisHeight / 3
                columns[i].top = -mag
                if (columns[i].top > -0f) // Clamp positive values
                    columns[i].top = 0f // Keep the top at or above the baseline
            }
        }

    }

    /**
     * Layout runs before the heights are set, and both read columns, so setSamplingRate must
     * already have run.
     */
    override fun onWaveformUpdate(area: Rect, data: ByteArray) {
        layoutColumns(area)
        bounds.set(area)
        updateColumnHeights(data)
    }

    /**
     * Nothing is reset here; columns and bounds keep their last values.
     */
    override fun onStop() {
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // Read on every frame, so a gravity change applies on the next draw.
        val gravity = AppPref.instance.sharedPreferences.getString(Settings2.gravityKey, Settings2.aboveNavigationKey)
        if (gravity == Settings2.onStatusBarKey) {
            // Rotating 180° about the right edge maps (x, y) to (-x, -y). Bars then run leftward
            // from that edge and grow downward.
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2f)
            canvas.rotate(180f)
        } else canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2f)

        // Allocated per frame, while paint is reused, so paint's shader and shadow carry over
        // between frames.
        val topPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        if(Settings2.storageMode == Settings2.storageModes[0]){
            paint.shader = null
            paint.color = Color.GRAY
            topPaint.color = Color.CYAN
        }
        else if(Settings2.storageMode == Settings2.storageModes[1]){
            val showIsGradient = AppPref.instance.sharedPreferences.getBoolean(Settings2.showGradientKey, false)
            if(showIsGradient){
                // The gradient runs from x = 0 to the last column's left edge and mirrors past it.
                val gradient = LinearGradient(
                    0f,
                    0f, columns[columns.size - 1].left, 0f, AppPref.instance.sharedPreferences.getInt(
                        Settings2.colorStartKey, 0),
                    AppPref.instance.sharedPreferences.getInt(Settings2.showRightGradientKey, 0),
                    Shader.TileMode.MIRROR // Mirrors the gradient beyond its end
                )
                paint.shader = gradient
                topPaint.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorTopKey, Color.CYAN)
            }else{
                paint.shader = null
                paint.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorKey, Color.GRAY)
                topPaint.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorTopKey, Color.CYAN)
            }
            // Alpha is set after the colours because assigning a colour also replaces the paint's
            // alpha.
            topPaint.alpha = AppPref.instance.sharedPreferences.getInt(Settings2.showAlphaKey, 50)
            paint.alpha = AppPref.instance.sharedPreferences.getInt(Settings2.showAlphaKey, 50)
        }
        else if (Settings2.storageMode == Settings2.storageModes[3]){
            if(Settings2.isGradientEnabled){
                val gradient = LinearGradient(
                    0f,
                    0f, columns[columns.size - 1].left, 0f, Settings2.colorStart,
                    Settings2.colorEnd,
                    Shader.TileMode.MIRROR // Mirrors the gradient beyond its end
                )
                paint.shader = gradient
                paint.color = Color.GRAY
                topPaint.color = Settings2.thirdColor
            }else{
                paint.shader = null
                // A zero colour counts as unset. Gray or cyan is used and written back into
                // Settings2, so later frames take the final branch.
                if(Settings2.singleColor ==0 && Settings2.thirdColor==0){
                    paint.color = Color.GRAY
                    topPaint.color = Color.CYAN
                    if(Settings2.singleColor ==0){
                        Settings2.singleColor=Color.GRAY
                    }
                    if(Settings2.thirdColor==0){
                        Settings2.thirdColor=Color.CYAN
                    }

                }else if(Settings2.singleColor ==0 && Settings2.thirdColor!=0){
                    paint.color = Color.GRAY
                    topPaint.color = Settings2.thirdColor
                    if(Settings2.singleColor ==0){
                        Settings2.singleColor=Color.GRAY
                    }
                }else if(Settings2.singleColor !=0 && Settings2.thirdColor==0){
                    paint.color = Settings2.singleColor
                    topPaint.color = Color.CYAN
                    if(Settings2.thirdColor==0){
                        Settings2.thirdColor=Color.CYAN
                    }
                }else{
                    paint.color = Settings2.singleColor
                    topPaint.color =Settings2.thirdColor
                }
            }

            // Both paints take their alpha from Settings2.visualizerAngle.
            topPaint.alpha = Settings2.visualizerAngle
            paint.alpha = Settings2.visualizerAngle
        }
        for (col in columns) {
            // Columns with a top of 0, including clamped or silent ones, are skipped.
            if (col.top < 0f) { // Draw only rising part
                paint.strokeWidth = 0f// Stroke width
                // Draw the column body
                canvas.drawRoundRect(
                    RectF(col.left, col.top-(col.top/4), col.right, 0f),
                    0f,
                    cornerRadius,
                    paint
                )
                // Set after the first body is drawn and never cleared, so it affects later bodies
                // on every frame. Only the first column of the first frame is drawn without this
                // shadow.
                paint.setShadowLayer(12.0f, 2.0f, 0f, Settings2.thirdColor)

                // With top = -40, the body spans -30 to 0 and this cap spans -50 to -30, so the
                // cap reaches 25% past the magnitude.
                canvas.drawRoundRect( RectF(col.left, col.top+(col.top/4), col.right, col.top-(col.top/4)),0f,cornerRadius, topPaint )

            }
        }

        // Undoes the translate and any rotation so later drawing on the canvas is unaffected.
        canvas.restore()
    }
}
