/*
 * Draws an FFT spectrum as a smooth curve with a dot above each active bin, inside a rectangle
 * supplied by the host. setSamplingRate must run first, because it sizes the column and dot arrays
 * that every later call reads. Each onWaveformUpdate lays out column x positions, stores the draw
 * area, then turns byte pairs into negative heights. draw later reads those heights and the
 * current storage mode. The storage mode picks the spacing, height scale, colours and alpha from
 * AppPref or Settings2.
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

/**
 * Column tops are kept negative, so they rise upward from a baseline at y = 0. draw places that
 * baseline at the vertical centre of drawArea.
 */
class FftRenderer2 : Visualizer {

    // 频谱缓存
    private lateinit var mRenderColumns: Array<RectF>

    // 圆点缓存
    private lateinit var mTopCircle: Array<Float>

    // 绘制区域
    private val drawArea = Rect()

    private val baseSize = 30f

    // 画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 设置采样率
    override fun setSamplingRate(samplingRate: Int) {
        // Column count is the smaller of screen width divided by 20 and the sampling rate, so a
        // 1080 px screen gives at most 54 columns. mTopCircle is given the same length so that
        // both arrays share one index.
        mRenderColumns = Array(min(Settings2.getScreenWidth() / 20, samplingRate)) { RectF(0f, 0f, 0f, 0f) }
        drawArea.set(0, 0, 0, 0)
        mTopCircle = Array(min(Settings2.getScreenWidth() / 20, samplingRate)) { 0f }
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        // 更新布局
        updateColumns(drawArea);

        // 计算和更新fft数据
        this.drawArea.set(drawArea)
        // This runs after updateColumns, so heights are written into columns whose x positions for
        // this frame are already set.
        applyFftData(data)
    }

    // 绘制频谱
    override fun draw(canvas: Canvas) {
        // 根据位置设置画布方向
        canvas.save()
        val rect = drawArea
        // In status-bar gravity the origin moves to the right edge and the canvas turns 180
        // degrees, so the spectrum runs right-to-left and points downward. Otherwise it starts at
        // the left edge.
        if (AppPref.instance.get(Settings2.gravityKey, Settings2.onNavigationKey) == Settings2.onStatusBarKey) {
            canvas.translate(rect.right.toFloat(), (rect.top + rect.bottom) / 2f)
            canvas.rotate(180f)
        } else {
            canvas.translate(rect.left.toFloat(), (rect.top + rect.bottom) / 2f)
        }

        // 设置画笔
        val rectPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        rectPaint.style = Paint.Style.FILL
        val storage = Settings2.getStorageMode()
        // 线宽和圆点大小的缩放
        val widthScale: Float
        // widthScale only sizes the dots. In modes other than 0, 1 and 3 it is 0, so every dot
        // radius becomes 0.
        when {
            storage == Settings2.storageModes[0] -> {
                widthScale = 32f * 0.9f
                paint.setShader(null)
                paint.color = Color.GRAY
                rectPaint.setColor(Color.CYAN)
            }
            storage == Settings2.storageModes[1] -> {
                // The width preference is scaled by 0.9, and the curve's stroke is one fifth of
                // the result.
                widthScale = AppPref.instance.get(Settings2.showVisWidthKey, 1f)?.times(0.9f)!!
                paint.strokeWidth = widthScale * 0.2f
                if (AppPref.instance.get(Settings2.showGradientKey, false) == true) {
                    // 创建线性渐变对象
                    val gradient: Shader = LinearGradient(
                        0f,
                        0f,
                        (mRenderColumns.get(mRenderColumns.size - 1).left),
                        0f,
                        AppPref.instance.get(Settings2.colorStartKey, 0)!!,
                        AppPref.instance.get(Settings2.showRightGradientKey, 0)!!,
                        Shader.TileMode.MIRROR
                    )
                    // 设置渐变对象给画笔
                    paint.setShader(gradient)

                    // The gradient spans from x = 0 to the last column's left edge and mirrors
                    // beyond it. It tints only the curve; the dots stay one solid colour.
                    rectPaint.setColor((AppPref.instance.get(Settings2.showVisColorTopKey, Color.CYAN)!!))

                } else {
                    paint.setShader(null)
                    paint.color = AppPref.instance.get(Settings2.showVisColorKey, Color.GRAY)!!
                    rectPaint.setColor(AppPref.instance.get(Settings2.showVisColorTopKey, Color.CYAN)!!)
                }
                rectPaint.setAlpha(AppPref.instance.get(Settings2.showAlphaKey, 50)!!)
                paint.alpha = AppPref.instance.get(Settings2.showAlphaKey, 50)!!
            }
            storage == Settings2.storageModes[3] -> {
                widthScale = Settings2.getVisualizerSpacing()
                paint.strokeWidth = widthScale * 0.2f
                if (Settings2.isGradientEnabled()) {
                    val gradient: Shader = LinearGradient(
                        0f,
                        0f,
                        (mRenderColumns.get(mRenderColumns.size - 1).left),
                        0f,
                        Settings2.getColorStart(),
                        Settings2.getColorEnd(),
                        Shader.TileMode.MIRROR
                    )
                    paint.setShader(gradient)
                    paint.color = Color.GRAY
                    rectPaint.setColor(Settings2.getThirdColor())
                } else {
                    paint.setShader(null)
                    // A stored value of 0 counts as unset here. Grey is used for the curve and red
                    // for the dots this frame, and the defaults grey and cyan are written back. On
                    // later frames the last branch then applies them.
                    if (Settings2.getSingleColor() == 0 && Settings2.getThirdColor() == 0) {
                        paint.color = Color.GRAY
                        rectPaint.setColor(Color.RED)
                        if (Settings2.getSingleColor() == 0) {
                            Settings2.setSingleColor(Color.GRAY)
                        }
                        if (Settings2.getThirdColor() == 0) {
                            Settings2.setThirdColor(Color.CYAN)
                        }
                    } else if (Settings2.getSingleColor() == 0 && Settings2.getThirdColor() != 0) {
                        paint.color = Color.GRAY
                        rectPaint.setColor(Settings2.getThirdColor())
                        if (Settings2.getSingleColor() == 0) {
                            Settings2.setSingleColor(Color.GRAY)
                        }
                    } else if (Settings2.getSingleColor() != 0 && Settings2.getThirdColor() == 0) {
                        paint.color = Settings2.getSingleColor()
                        rectPaint.setColor(Color.CYAN)
                        if (Settings2.getThirdColor() == 0) {
                            Settings2.setThirdColor(Color.CYAN)
                        }
                    } else {
                        paint.color = Settings2.getSingleColor()
                        rectPaint.setColor(Settings2.getThirdColor())
                    }
                }
                // Both paints take their alpha from Settings2.visualizerAngle.
                rectPaint.setAlpha(Settings2.visualizerAngle)
                paint.alpha = Settings2.visualizerAngle
            }

            else -> widthScale = 0f
        }
        paint.style = Paint.Style.STROKE

        // 绘制曲线和圆点
        val path1 = Path()
        // The path starts at the baseline origin and first draws a straight line up to the first
        // column's top.
        path1.lineTo(mRenderColumns.get(0).left, mRenderColumns.get(0).top)
        // 曲线控制点的纵向偏移
        val radius = 5f
        // ln counts columns sitting at or below the baseline. lx and ly hold the previous curve
        // end point, which serves as the next control point.
        var ln = 0;
        var lx = 0f; var ly = 0f
        // 计算中间点并绘制圆形
        for (i in 0..< mRenderColumns.size) {
            // Only columns above the baseline add a curve segment and a dot. Each segment ends at
            // the next column's top, pushed down by radius, and uses the previous end as its
            // control point.
            if (mRenderColumns.get(i).top < 0) {
                if (i <= mRenderColumns.size - 2) {
                    val centerX = mRenderColumns.get(i + 1).left
                    path1.quadTo(
                        lx,
                        ly + radius,
                        centerX,
                        mRenderColumns.get(i + 1).top + radius
                    )
                    lx = mRenderColumns.get(i + 1).left
                    ly = mRenderColumns.get(i + 1).top + radius
                }
                // 大柱上面圆球
                canvas.drawCircle(
                    (mRenderColumns.get(i).left + mRenderColumns.get(i).right) / 2,
                    mRenderColumns.get(i).top,
                    (-mRenderColumns.get(i).top) / 5 * widthScale * 0.03f,
                    rectPaint
                )
            } else {
                ln++
            }
        }
        // The path is stroked only if at least one column is above the baseline. Its final line
        // returns to the baseline under the last column.
        if (ln != mRenderColumns.size) {
            path1.lineTo(mRenderColumns.get(mRenderColumns.size-1).left, 0.0f)
            canvas.drawPath(path1, paint)
        }
        // 恢复画布
        canvas.restore()
    }

    /**
     * Sets each column's x span as left = index × f × 45 and right = left + 25. In mode 0, f is 1,
     * so column 3 spans 135 to 160. For modes other than 0, 1 and 3, positions stay unchanged.
     */
    private fun updateColumns(area: Rect) {
        // 更新柱体位置
        val storage = Settings2.getStorageMode()
        if (storage == Settings2.storageModes[0]) {
            for ((index, p1) in mRenderColumns.withIndex()) {
                p1.left = index * 1f * 45f
                p1.right = p1.left + 25f
            }
        } else if (storage == Settings2.storageModes[1]) {
            val f = AppPref.instance.get(Settings2.showVisSpreadKey, 1f)?.times(0.9f)
            for ((index, p1) in mRenderColumns.withIndex()) {
                p1.left = index * f!! * 45f
                p1.right = p1.left + 25f
            }
        } else if (storage == Settings2.storageModes[3]) {
            val f = Settings2.getVisualizerScale() * 0.9f
            for ((index, p1) in mRenderColumns.withIndex()) {
                p1.left = index * f * 45f
                p1.right = p1.left + 25f
            }
        }
    }

    /**
     * Reads the bytes as (real, imaginary) pairs and computes the squared magnitude. It processes
     * at most as many bins as there are columns. Byte times Byte yields Int, so the sum is at most
     * 2 × 128² = 32768.
     */
    private fun applyFftData(array: ByteArray) {
        val storage = Settings2.getStorageMode()
        if (storage == Settings2.storageModes[0]) {
            for (i in 0..<min(array.size / 2, mRenderColumns.size)) {
                val value = (array[2 * i] * array[2 * i] + array[2 * i + 1] * array[2 * i + 1]).toFloat()

                // Height is −log10(power) × 38 / 3. For example, a power of 10000 gives −4 × 12.67
                // ≈ −50.7, and the dot size recorded is 50.7 / 6 ≈ 8.4.
                mRenderColumns[i].top = -(log10(value) * 38f / 3f) // 调整比例
                // In mode 0, a power of 0 or 1 gives a top of +∞ or −0, so it is clamped to −5.
                // Every processed column therefore stays above the baseline and gets a dot.
                if (mRenderColumns[i].top > -5) {
                    mRenderColumns[i].top = -5f
                    mTopCircle[i] = 4f
                } else {
                    mTopCircle[i] = -mRenderColumns[i].top / 6
                }
            }
        } else if (storage == Settings2.storageModes[1]) {
            val num = AppPref.instance.get(Settings2.showVisHeightKey, 38f)
            for (i in 0..<min(array.size / 2, mRenderColumns.size)) {
                val value = (array[2 * i] * array[2 * i] + array[2 * i + 1] * array[2 * i + 1]).toFloat()

                mRenderColumns[i].top = -1*(log10(value) * num!! / 3f) // 调整比例
                // In this mode, columns clamp to 0 instead of −5. That leaves them on the
                // baseline, where draw skips them and counts them in ln.
                if (mRenderColumns[i].top > 0) {
                    mRenderColumns[i].top = 0f
                    mTopCircle[i] = 4f
                } else {
                    mTopCircle[i] = -mRenderColumns[i].top / 6
                }
            }
        } else if (storage == Settings2.storageModes[3]) {
            // This works like the previous branch, except the height scale comes from Settings2
            // rather than AppPref.
            val num = Settings2.getVisualizerHeight()
            for (i in 0..<min(array.size / 2, mRenderColumns.size)) {
                val value = (array[2 * i] * array[2 * i] + array[2 * i + 1] * array[2 * i + 1]).toFloat()

                mRenderColumns[i].top = -1*(log10(value) * num / 3f) // 调整比例
                if (mRenderColumns[i].top > 0) {
                    mRenderColumns[i].top = 0f
                    mTopCircle[i] = 4f
                } else {
                    mTopCircle[i] = -mRenderColumns[i].top / 6
                }
            }
        }
    }

    /**
     * There is nothing to release, because the arrays and paint are reused until setSamplingRate
     * replaces the arrays.
     */
    override fun onStop() {
        // 什么也不做
    }

    /**
     * This mode tells the host to supply FFT data to onWaveformUpdate.
     */
    override fun getMode(): Visualizer.Mode {
        return Visualizer.Mode.FFT
    }

}
