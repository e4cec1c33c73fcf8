/*
 * Draws an FFT spectrum as a row of bars, each a stack of short rounded segments. setSamplingRate
 * sizes the column array. onWaveformUpdate then places the columns horizontally and sets each
 * height from interleaved real/imaginary byte pairs. draw renders the columns relative to the
 * stored bounds. Layout, height and colour each branch on Settings2.storageMode and read either
 * shared preferences or Settings2 fields, depending on which storageModes entry matches.
 * setSamplingRate must run before the other calls, because mRenderColumns is lateinit.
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

class FftRenderer3 : Visualizer {

    /**
     * Only left, right and top are used: top holds the negated bar height above a baseline at y =
     * 0, and bottom stays at its initial value.
     */
    private lateinit var mRenderColumns: Array<RectF>
    private val bounds = Rect()
    private val barWidth = 30f
    private val cornerRadius = 12f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getMode() = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // One bar per 13 px of screen width, capped by samplingRate; for example, screenWidth 1080
        // gives 83 bars. Bounds are zeroed until the next waveform update supplies a draw area.
        val bars = min(Settings2.screenWidth / 13, samplingRate)
        mRenderColumns = Array(bars) { RectF() }
        bounds.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // Columns are laid out from the draw area's width only, so their x positions are relative
        // to the origin that draw later translates to.
        layoutColumns(drawArea)
        bounds.set(drawArea)
        updateColumnHeights(data)
    }

    private fun layoutColumns(rect: Rect) {
        val mode = Settings2.storageMode
        // Any mode other than entries 1 and 3 leaves column x positions untouched, so they stay
        // zero or keep the last layout. In this branch, with width 1000, 80 columns and the
        // default width preference 32 (doubled to 64), step = 1000/152 × 0.8 ≈ 5.3 px. The default
        // spread of 1 gives an interval of 0.8, so columns start every 16 px, beginning at 16.
        if (mode == Settings2.storageModes[1]) {
            val widthF = (AppPref.instance.sharedPreferences.getFloat(Settings2.showVisWidthKey, 32f) * 2)
            val step = rect.width() / (mRenderColumns.size * 1.9f) * (widthF / mRenderColumns.size)
            val interval = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisSpreadKey, 1f) * 0.8f
            for ((i, column) in mRenderColumns.withIndex()) {
                column.left = (i + 1) * interval * 20
                column.right = column.left + step
            }
        } else if (mode == Settings2.storageModes[3]) {
            val widthF = Settings2.visualizerSpacing * 2
            val step = rect.width() / (mRenderColumns.size * 1.9f) * (widthF / mRenderColumns.size)
            var interval = Settings2.visualizerScale * 0.9f
            // Exact float comparison: only a product of exactly 0.9f (a scale of 1) is replaced,
            // widening the spacing from 18 px to 26.8 px.
            if (interval == 0.9f) {
                interval = 1.34f
            }
            for ((i, column) in mRenderColumns.withIndex()) {
                column.left = (i + 1) * interval * 20
                column.right = column.left + step
            }
        }
    }

    private fun updateColumnHeights(waveform: ByteArray) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            // One column per re/im pair, never past the column count; columns beyond max keep
            // their previous top.
            val max = (waveform.size / 2).coerceAtMost(mRenderColumns.size)
            var i = 0
            while (i < max) {
                val re = waveform[2 * i]
                val im = waveform[2 * i + 1]
                // Byte times Byte yields an Int in Kotlin, so the square cannot overflow a byte.
                // For example, re = 10 and im = 0 gives power 100, log10 2, and a magnitude of
                // about 25.3. A power of 0 gives log10 = −Infinity, so top becomes +Infinity and
                // the clamp below resets it to 0.
                val power = (re * re + im * im).toDouble()
                val magnitude = 38f / 3 * log10(power).toFloat()
                mRenderColumns[i].top = -magnitude
                // bars never reach below the baseline
                if (mRenderColumns[i].top > -0.0f)
                    mRenderColumns[i].top = 0f
                i++
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            // With the default preference of 38 the factor is 38/3, the same scale that
            // storageModes[0] uses.
            val heightF = (AppPref.instance.sharedPreferences.getFloat(Settings2.showVisHeightKey, 38.0F) / 3)
            val max = (waveform.size / 2).coerceAtMost(mRenderColumns.size)
            var i = 0
            while (i < max) {
                val re = waveform[2 * i]
                val im = waveform[2 * i + 1]
                val power = (re * re + im * im).toDouble()
                val magnitude = heightF * log10(power).toFloat()
                mRenderColumns[i].top = -magnitude
                // Any non-positive log result, meaning a power of at most 1, gives a non-negative
                // top; clamping it to 0 makes draw skip that column.
                if (mRenderColumns[i].top > 0.0f)
                    mRenderColumns[i].top = 0f
                i++
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val heightF = (Settings2.visualizerHeight / 3)
            val max = (waveform.size / 2).coerceAtMost(mRenderColumns.size)
            var i = 0
            while (i < max) {
                val re = waveform[2 * i]
                val im = waveform[2 * i + 1]
                val power = (re * re + im * im).toDouble()
                val magnitude = heightF * log10(power).toFloat()
                mRenderColumns[i].top = -magnitude
                if (mRenderColumns[i].top > 0.0f)
                    mRenderColumns[i].top = 0f
                i++
            }
        }
    }

    override fun onStop() {
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // With the status-bar gravity, the origin moves to the right edge and is rotated 180°, so
        // bars mirror horizontally and grow downward. Otherwise the origin is the left edge, and
        // in both cases y = 0 sits at the vertical centre of bounds.
        if (AppPref.instance.sharedPreferences.getString(Settings2.gravityKey, Settings2.aboveNavigationKey) == Settings2.onStatusBarKey) {
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2f)
            canvas.rotate(180f)
        } else canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2f)

        // A separate paint for the outlined upper segments, created anew on each draw call.
        val fieldLine: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for (column in mRenderColumns) {

            // Columns whose top is 0, including silent or clamped ones, draw nothing.
            if (column.top < 0) {
                val mode = Settings2.storageMode
                if (mode == Settings2.storageModes[1]) {
                    if (AppPref.instance.sharedPreferences.getBoolean(Settings2.showGradientKey, false)) {
                        // The gradient runs from x = 0 to the last column's left edge and mirrors
                        // beyond it. It is rebuilt for every visible column on every frame.
                        val gradientEnd = mRenderColumns[mRenderColumns.size - 1].left
                        val startColor = AppPref.instance.sharedPreferences.getInt(Settings2.colorStartKey, 0)
                        val endColor = AppPref.instance.sharedPreferences.getInt(Settings2.showRightGradientKey, 0)
                        val gradient: Shader = LinearGradient(
                            0f, 0f,
                            gradientEnd, 0f,
                            startColor, endColor,
                            Shader.TileMode.MIRROR /* CLAMP, REPEAT, MIRROR */
                        )
                        paint.setShader(gradient)
                        fieldLine.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorTopKey,
                            Color.CYAN)
                    } else {
                        paint.setShader(null)
                        paint.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorKey, Color.CYAN)
                        fieldLine.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorTopKey, Color.GRAY)
                    }
                    // Both paints take their opacity from the same preference, with a default of
                    // 180.
                    fieldLine.alpha = AppPref.instance.sharedPreferences.getInt(Settings2.showAlphaKey, 180)
                    paint.alpha = AppPref.instance.sharedPreferences.getInt(Settings2.showAlphaKey, 180)
                } else if (mode == Settings2.storageModes[3]) {
                    if (Settings2.isGradientEnabled) {
                        val gradientEnd = mRenderColumns[mRenderColumns.size - 1].left
                        val startColor = Settings2.colorStart
                        val endColor = Settings2.colorEnd
                        val gradient: Shader = LinearGradient(
                            0f, 0f,
                            gradientEnd, 0f,
                            startColor, endColor,
                            Shader.TileMode.MIRROR /* CLAMP, REPEAT, MIRROR */
                        )
                        paint.setShader(gradient)
                        paint.color = Color.GRAY
                        fieldLine.color = Settings2.thirdColor
                    } else {
                        paint.setShader(null)
                        // A colour of 0 counts as unset: gray and cyan are substituted and written
                        // back through Settings2, so later frames fall through to the final else
                        // branch.
                        if (Settings2.singleColor == 0 && Settings2.thirdColor == 0 ) {
                            paint.color = Color.GRAY
                            fieldLine.color = Color.CYAN
                            if ( Settings2.singleColor == 0 )
                                Settings2.setSingleColor(Color.GRAY)
                            if ( Settings2.thirdColor == 0 )
                                Settings2.setThirdColor(Color.CYAN)
                        } else if ( Settings2.singleColor == 0 && Settings2.thirdColor != 0 ) {
                            paint.color = Color.GRAY
                            fieldLine.color = Settings2.thirdColor
                            if ( Settings2.singleColor == 0 )
                                Settings2.setSingleColor(Color.GRAY)
                        } else if ( Settings2.singleColor != 0 && Settings2.thirdColor == 0 ) {
                            paint.color = Settings2.singleColor
                            fieldLine.color = Color.CYAN
                            if ( Settings2.thirdColor == 0 )
                                Settings2.setThirdColor(Color.CYAN)
                        } else {
                            paint.color = Settings2.singleColor
                            fieldLine.color = Settings2.thirdColor
                        }
                    }
                    // Both paints take their opacity from Settings2.visualizerAngle in this mode.
                    fieldLine.alpha = Settings2.visualizerAngle
                    paint.alpha = Settings2.visualizerAngle
                }

                // segments near the baseline are filled, higher ones are drawn as glowing outlines
                var pos = 0f
                // Segments 9 px tall are stacked every 13 px upward from the baseline until pos
                // passes top. For top = −50, pos takes 0, −13, −26 and −39, giving four segments.
                // The first two lie within 20 px of the baseline and are filled; the other two are
                // outlined.
                while (pos >= column.top) {
                    if (pos >= -20f) {
                        paint.setStyle(Paint.Style.FILL_AND_STROKE)
                        paint.setStrokeWidth(0f)
                        canvas.drawRoundRect(
                            RectF(
                                column.left,
                                pos - 9,
                                column.right,
                                pos,

                            ), 0f, cornerRadius, paint
                        )
                    } else {
                        fieldLine.style = Paint.Style.STROKE
                        fieldLine.strokeWidth = 3f  // regulate thickness of outline
                        // The shadow uses the fill paint's colour, so each outline glows in the
                        // bar colour; in storageModes[3] with a gradient, that colour is gray.
                        fieldLine.setShadowLayer(5f, 0f, 0f, paint.color)
                        canvas.drawRoundRect(
                            RectF(
                                column.left,
                                pos - 9,
                                column.right,
                                pos,

                            ),
                            0f, cornerRadius, fieldLine
                        )
                    }
                    pos -= 13f
                }
            }
        }
        // Restoring undoes the translate and rotate, so they do not carry over to later drawing on
        // the same canvas.
        canvas.restore()
    }
}
