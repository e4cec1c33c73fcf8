/*
 * Draws an FFT spectrum as columns of stacked segments on a canvas, each column topped by a cap.
 * setSamplingRate must run first, because it allocates the columns. Each onWaveformUpdate then
 * places the columns horizontally from the draw area and sets each column's top from the magnitude
 * of one real/imaginary byte pair. draw paints the stored columns. Spacing, height scale and
 * colors come from one of three storage modes: fixed constants, values read through AppPref, or
 * fields on Settings2. All columns share a baseline at y = 0 after the canvas is moved to the
 * area's vertical center, and taller columns reach toward negative y.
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

class FftBarRenderer5 : Visualizer {

    /**
     * Last draw area passed to onWaveformUpdate; draw translates the canvas from it, so before any
     * update it is empty and drawing starts at the origin.
     */
    private val bounds = Rect()
    /**
     * Only left, right and top are ever changed; bottom stays 0, the shared baseline.
     */
    private lateinit var mRenderColumns: Array<RectF>
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barWidth = 20.0f // Шаг столбиков
    private val cornerRadius = 12.0f // Радиус скругления
    
    override fun setSamplingRate(samplingRate: Int) {

        // One column per 13 px of screen width, capped by samplingRate: a 1080 px screen gives 83
        // columns unless samplingRate is smaller.
        val n = min(Settings2.screenWidth / 13, samplingRate)
        mRenderColumns = Array(n) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0, 0, 0, 0)

    }

    /**
     * Storage modes other than indexes 0, 1 and 3 leave the columns where they were. The area's
     * width affects only column width; left edges depend on index, spread and barWidth alone.
     */
    private fun layoutColumns(bounds: Rect) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            val stepRatio = 1.9f
            val spacingPx = 32.0f * 2
            val left = bounds.width().toFloat()
            mRenderColumns.forEachIndexed { index, rect ->
                val width = left / (mRenderColumns.size * stepRatio)
                // Mode 0 example with width 1080 and 83 columns: width = 1080 / (83 * 1.9) ≈ 6.85,
                // and step = 6.85 * 64 / 83 ≈ 5.28 px.
                val step = width * (spacingPx / mRenderColumns.size)

                // Column 0 starts at 20 px and column 1 at 40, so each column sits barWidth *
                // spread from the one before.
                rect.left = (index + 1) * 1.0f * barWidth
                rect.right = rect.left + step
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]){
            val spacingPx = AppPref.instance.getValue(Settings2.showVisWidthKey, 32f)!! * 2
            val stepRatio = 1.9f
            val left = bounds.width().toFloat()
            // The stored spread is scaled by 0.8, so the default of 1 places columns 16 px apart.
            val spread = AppPref.instance.getValue(Settings2.showVisSpreadKey, 1f)?.times(0.8f)
            mRenderColumns.forEachIndexed { index, rect ->
                val width = left / (mRenderColumns.size * stepRatio)
                val step = width * (spacingPx / mRenderColumns.size)

                rect.left = (index + 1) * spread!! * barWidth
                rect.right = rect.left + step
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val spacingPx = Settings2.visualizerSpacing * 2
            val stepRatio = 1.9f
            val left = bounds.width().toFloat()
            val spread = Settings2.visualizerScale * 0.8f
            mRenderColumns.forEachIndexed { index, rect ->
                val width = left / (mRenderColumns.size * stepRatio)
                val step = width * (spacingPx / mRenderColumns.size)

                rect.left = (index + 1) * spread * barWidth
                rect.right = rect.left + step
            }
        }
    }

    /**
     * layoutColumns takes the new area directly, so storing it in bounds afterwards only matters
     * to the next draw.
     */
    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        layoutColumns(drawArea)
        bounds.set(drawArea)
        updateColumnHeights(data)
    }

    override fun onStop() {
    }

    override fun getMode(): Visualizer.Mode
        = Visualizer.Mode.FFT

    /**
     * data holds interleaved real and imaginary bytes, so pair i feeds column i. Columns beyond
     * the last full pair keep their previous top.
     */
    private fun updateColumnHeights(data: ByteArray) {
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            val k = 38.0f
            val n = min((data.size / 2), mRenderColumns.size)
            var i = 0
            while (i < n) {
                val r = data[2 * i].toInt()
                val j = data[2 * i + 1].toInt()
                // log10 of the squared magnitude: r = 10 and j = 10 give log10(200) ≈ 2.30, and
                // with k = 38 the top is ≈ -29.2. The largest pair, -128 and -128, gives ≈ -57.2.
                val dbValue = log10((r * r + j * j).toFloat())
                mRenderColumns[i].top = -(dbValue * k / 3)
                // A zero pair makes log10 return negative infinity, which turns into a positive
                // top. The clamp puts it back to 0, so the column is not drawn.
                mRenderColumns[i].top = if (mRenderColumns[i].top > -0.0f) 0.0f else mRenderColumns[i].top
                i += 1
            }
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            val p = AppPref.instance.getValue(Settings2.showVisHeightKey, 38f)
            val n = min((data.size / 2), mRenderColumns.size)
            var i = 0
            while (i < n) {
                val r = data[2 * i].toInt()
                val j = data[2 * i + 1].toInt()
                val dbValue = log10((r * r + j * j).toFloat())
                mRenderColumns[i].top = -(dbValue * p!! / 3)
                mRenderColumns[i].top = if (mRenderColumns[i].top > -0.0f) 0.0f else mRenderColumns[i].top
                i += 1
            }
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            val p = Settings2.visualizerHeight
            val n = min((data.size / 2), mRenderColumns.size)
            var i = 0
            while (i < n) {
                val r = data[2 * i].toInt()
                val j = data[2 * i + 1].toInt()
                val dbValue = log10((r * r + j * j).toFloat())
                mRenderColumns[i].top = -(dbValue * p / 3)
                mRenderColumns[i].top = if (mRenderColumns[i].top > -0.0f) 0.0f else mRenderColumns[i].top
                i += 1
            }
        }
    }

    
    override fun draw(canvas: Canvas) {
        canvas.save()

        // On the status bar the canvas is moved to the right edge and turned 180°, so columns run
        // right to left and grow downward.
        val gravity = AppPref.instance.getValue(Settings2.gravityKey, Settings2.aboveNavigationKey)
        if (gravity == Settings2.onStatusBarKey) {
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2.0f)
            canvas.rotate(180f)
        } else {
            canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2.0f)
        }
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        if (Settings2.storageMode == Settings2.storageModes[0]) {
            // paint is a field reused across frames, so every branch that does not use a gradient
            // clears the shader left from an earlier frame.
            paint.shader = null
            paint.color = Color.GRAY
            fill.color = Color.CYAN
        } else if (Settings2.storageMode == Settings2.storageModes[1]) {
            val isGradientEnabled = AppPref.instance.getValue(Settings2.showGradientKey, false)
            if (isGradientEnabled == true) {
                // The gradient runs from x = 0 to the last column's left edge and is mirrored
                // beyond it.
                val gradient = LinearGradient(
                    0f, 0f, mRenderColumns[mRenderColumns.size - 1].left, 0f,
                    AppPref.instance.getValue(Settings2.colorStartKey, 0)!!,
                    AppPref.instance.getValue(Settings2.showRightGradientKey, 0)!!,
                    Shader.TileMode.MIRROR
                )
                paint.shader = gradient
                // Ключ для обводки - showVisColorTopKey
                fill.color = AppPref.instance.getValue(Settings2.showVisColorTopKey, Color.CYAN)!!
            } else {
                paint.shader = null
                // Ключ для заливки - showVisColorKey
                paint.color = AppPref.instance.getValue(Settings2.showVisColorKey, Color.GRAY)!!
                // Ключ для обводки - showVisColorTopKey
                fill.color = AppPref.instance.getValue(Settings2.showVisColorTopKey, Color.CYAN)!!
            }
            // Both paints get the same alpha, defaulting to 50 of 255.
            fill.alpha = AppPref.instance.getValue(Settings2.showAlphaKey, 50)!!
            paint.alpha = AppPref.instance.getValue(Settings2.showAlphaKey, 50)!!
        } else if (Settings2.storageMode == Settings2.storageModes[3]) {
            if (Settings2.isGradientEnabled) {
                val gradient = LinearGradient(
                    0f, 0f, mRenderColumns[mRenderColumns.size - 1].left, 0f,
                    Settings2.colorStart, Settings2.colorEnd,
                    Shader.TileMode.MIRROR
                )
                paint.shader = gradient
                paint.color = Color.GRAY
                fill.color = Settings2.thirdColor
            } else {
                paint.shader = null
                // A color of 0 counts as unset. It is replaced by gray for the segments or cyan
                // for the cap, and that default is written back into Settings2.
                if (Settings2.singleColor == 0 && Settings2.thirdColor == 0) {
                    paint.color = Color.GRAY
                    fill.color = Color.CYAN
                    if (Settings2.singleColor == 0) Settings2.singleColor = Color.GRAY
                    if (Settings2.thirdColor == 0) Settings2.thirdColor = Color.CYAN
                } else if (Settings2.singleColor == 0 && Settings2.thirdColor != 0) {
                    paint.color = Color.GRAY
                    fill.color = Settings2.thirdColor
                    if (Settings2.singleColor == 0) Settings2.singleColor = Color.GRAY
                } else if (Settings2.singleColor != 0 && Settings2.thirdColor == 0) {
                    paint.color = Settings2.singleColor
                    fill.color = Color.CYAN
                    if (Settings2.thirdColor == 0) Settings2.thirdColor = Color.CYAN
                } else {
                    paint.color = Settings2.singleColor
                    fill.color = Settings2.thirdColor
                }
            }
            // visualizerAngle is used as the alpha for both paints in mode 3.
            paint.alpha = Settings2.visualizerAngle
            fill.alpha = Settings2.visualizerAngle
        }

        val bars = mRenderColumns
        for (column in bars) {
            if (column.top < 0) { // Рисуем только если значение столбика отрицательное
                // Рисуем основной столбик
                var y = 0f
                // Segments are 10 px tall with a 14 px step, leaving 4 px gaps, and they keep
                // going while y is within 15 px above the top. A top of -29.2 gives segments at y
                // = 0, -14, -28 and -42, so the highest segment reaches -52.
                while (y >= column.top - 15) {
                    paint.style = Paint.Style.FILL
                    val rect = RectF(column.left, y - 10, column.right, y)
                    canvas.drawRoundRect(rect, 0f, cornerRadius, paint)
                    y -= 14
                }

                // Верхняя граница заливки пика - это всегда 15 пикселей выше верхней границы самого столбика.
                var start = column.top - 15

                // Only columns taller than 35 px get the two outlined bands. Tops between 0 and
                // -35 go straight to the cap.
                if (column.top < -35) { // Если пик достаточно высок, рисуем разделители
                    fill.style = Paint.Style.STROKE // Указываем, что мы рисуем только границы, а не заливку
                    fill.strokeWidth = 1.5f       // Устанавливаем тонкую толщину

                    // Рисуем первую линию пика.
                    val rect2 = RectF(column.left, start - 12, column.right, start)
                    canvas.drawRoundRect(rect2, 0f, cornerRadius, fill) // Рисуем с подгонкой 12px

                    // Вторая линия над первой.
                    fill.style = Paint.Style.STROKE
                    fill.strokeWidth = 1.5f
                    val rect3 = RectF(column.left, start - 18, column.right, start - 12)
                    canvas.drawRoundRect(rect3, 0f, cornerRadius, fill) // Еще одна линия, выше и тоньше
                    // Moving start above both outlines places the cap on top of them. For a top of
                    // -40, start goes from -55 to -73.
                    start -= 18
                }
                // Крышечка пика над линиями
                fill.style = Paint.Style.FILL
                fill.strokeWidth = 1.5f
                // The cap uses the fill paint in FILL style, so it takes the same color as the
                // outlines but is drawn solid.
                val rect0 = RectF(column.left, start, column.right, start - 6)
                canvas.drawRoundRect(rect0, 0f, cornerRadius, fill)
            }
        }

        canvas.restore()
    }

}
