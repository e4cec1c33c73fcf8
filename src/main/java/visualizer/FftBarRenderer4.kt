/*
 * Draws FFT data as a row of dots, one per column. setSamplingRate sizes the shared column array
 * and clears bounds; it must run first because mRenderColumns is lateinit. onWaveformUpdate lays
 * out column x positions, copies the draw area and turns FFT pairs into negative column tops; draw
 * then puts a dot above each raised column. Storage modes at indexes 0, 1 and 3 take spacing,
 * height scale, radius and colour from fixed values, shared preferences or Settings2 fields; any
 * other mode leaves columns and paint unchanged.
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

/**
 * 以傅里叶变换后的数据计算各列高度，并在每列顶部绘制圆点
 */

class FftBarRenderer4:Visualizer {

    override fun getMode(): Visualizer.Mode
        = Visualizer.Mode.FFT

    override fun setSamplingRate(samplingRate: Int) {
        // One column per 20 px of screen width, capped at samplingRate; a 1080 px wide screen
        // gives 54 columns. Bounds stay empty until the first update.
        mRenderColumns = Array(min(Settings2.screenWidth / 20, samplingRate)) { RectF(0f, 0f, 0f, 0f) }
        bounds.set(0, 0, 0, 0)
    }

    override fun onWaveformUpdate(drawArea: Rect, data: ByteArray) {
        updateColumns(drawArea)
        bounds.set(drawArea)
        updateHeights(data)
    }

    override fun onStop() {

    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        // With the status-bar gravity, the origin goes to the right edge at vertical centre and a
        // 180° turn flips both axes, so columns run leftward and dots sit below centre. Otherwise
        // the origin is the left edge at vertical centre.
        if(AppPref.instance.sharedPreferences.getString(Settings2.gravityKey,Settings2.aboveNavigationKey) == Settings2.onStatusBarKey){
            canvas.translate(bounds.right.toFloat(), (bounds.top + bounds.bottom) / 2f)
            canvas.rotate(180.0F)
        }else {
            canvas.translate(bounds.left.toFloat(), (bounds.top + bounds.bottom) / 2f)
        }
        paint.style = Paint.Style.FILL
        // In any other mode mRadius stays 0, so every dot gets radius 0.
        var mRadius = 0F
        val storageMode = Settings2.storageMode
        if(storageMode == Settings2.storageModes[0]){
            mRadius = 32f * 0.9F
            paint.color = Color.CYAN
        }else if (storageMode == Settings2.storageModes[1]){
            mRadius = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisWidthKey,1f) * 0.9F
            paint.strokeWidth = mRadius * 0.2F
            if(AppPref.instance.sharedPreferences.getBoolean(Settings2.showGradientKey,false)) {
                // The gradient runs from the origin to the last column's left edge and is mirrored
                // beyond it.
                val gradient = LinearGradient(0f, 0f, mRenderColumns[mRenderColumns.size-1].left,0F,
                                               AppPref.instance.sharedPreferences.getInt(Settings2.colorStartKey,0x000000),
                                               AppPref.instance.sharedPreferences.getInt(Settings2.showRightGradientKey,0x000000), Shader.TileMode.MIRROR)
                paint.shader = gradient
            } else {
                paint.shader = null
                paint.color = AppPref.instance.sharedPreferences.getInt(Settings2.showVisColorKey,Color.CYAN)
            }
            // Alpha is set after the colour, so it replaces the colour's own alpha.
            paint.alpha = AppPref.instance.sharedPreferences.getInt(Settings2.showAlphaKey,50)
        } else if (storageMode == Settings2.storageModes[3]){
            mRadius = Settings2.visualizerSpacing
            paint.strokeWidth = mRadius * 0.2F
            if(Settings2.isGradientEnabled) {
                val gradient = LinearGradient(0f, 0f, mRenderColumns[mRenderColumns.size-1].left,0F,
                                               Settings2.colorStart,
                                               Settings2.colorEnd, Shader.TileMode.MIRROR)
                paint.shader = gradient
            } else {
                paint.shader = null
                // A singleColor of 0 is treated as unset and falls back to red.
                if (Settings2.singleColor == 0) paint.color = Color.RED else paint.color = Settings2.singleColor
            }
            paint.alpha = Settings2.visualizerAngle
        }
        for (i in mRenderColumns.indices) {
            val x = mRenderColumns[i]
            // Only columns with a negative top get a dot. Radius is height / 5 × mRadius × 0.03;
            // in mode 0 (mRadius 28.8), top −40 gives 8 × 0.864 ≈ 6.9 px.
            if(x.top < 0){
                canvas.drawCircle((x.left+x.right)/2,x.top,-x.top / 5F * mRadius * 0.03F,paint)
            }
        }
        canvas.restore()
    }


    private lateinit var mRenderColumns: Array<RectF>
    private val bounds = Rect()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun updateColumns(drawArea: Rect) {
        when(Settings2.storageMode){
            Settings2.storageModes[0] -> {
                var l = 0
                mRenderColumns.forEach {
                    // Column i starts at i × 45 and is 25 wide, so column 3 spans 135 to 160.
                    // drawArea is not used for layout.
                    it.left = l * 1.0F * 45f
                    it.right = it.left + 25f
                    l++
                }
            }
            Settings2.storageModes[1] -> {
                // The spread, scaled by 0.9, multiplies the 45 px pitch while width stays 25, so a
                // spread below about 0.62 makes columns overlap.
                var floatValue = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisSpreadKey, 1f)
                floatValue = floatValue * 0.9f
                var l = 0
                mRenderColumns.forEach {
                    it.left = l * floatValue * 45f
                    it.right = it.left + 25f
                    l++
                }
            }
            Settings2.storageModes[3] -> {
                var floatValue = Settings2.visualizerScale * 0.9f
                var l = 0
                mRenderColumns.forEach {
                    it.left = l * floatValue * 45f
                    it.right = it.left + 25f
                    l++
                }
            }
            else -> {

            }
        }
    }

    private fun updateHeights(data: ByteArray) {
        when(Settings2.storageMode){
            Settings2.storageModes[0] -> {
                // data holds byte pairs, each squared and summed. Extra pairs are ignored, and
                // columns beyond the pair count keep their previous tops.
                var len = minOf(data.size / 2, mRenderColumns.size)
                for (i in 0 until len) {
                    // Signed bytes are multiplied as Int; at most 2 × 128² = 32768. Pair (30, 40)
                    // gives 2500, log10 ≈ 3.398, height ≈ 43.0, top −43. A zero pair gives
                    // −infinity height.
                    val powf = (data[2*i] * data[2*i] + data[2*i+1] * data[2*i+1]).toFloat()
                    val logf = (log10(powf.toDouble())).toFloat()
                    val h = logf * 38f / 3
                    mRenderColumns[i].top = -h
                    // A top that is not negative (power ≤ 1, including the +infinity from a zero
                    // pair) is clamped to 0, so no dot is drawn.
                    if(mRenderColumns[i].top > -0) mRenderColumns[i].top = 0F
                }
            }
            Settings2.storageModes[1] -> {
                // The same formula as mode 0, with the height preference (default 38) as scale.
                val prod:Float = AppPref.instance.sharedPreferences.getFloat(Settings2.showVisHeightKey,38F)
                var len = minOf(data.size / 2, mRenderColumns.size)
                for (i in 0 until len) {
                    val powf = (data[2*i] * data[2*i] + data[2*i+1] * data[2*i+1]).toFloat()
                    val logf = (log10(powf.toDouble())).toFloat()
                    val h = logf * prod / 3
                    mRenderColumns[i].top = -h
                    if(mRenderColumns[i].top > -0) mRenderColumns[i].top = 0F
                }
            }
            Settings2.storageModes[3] -> {
                // Mode 3 takes its height scale from Settings2.visualizerHeight.
                val prod:Float = Settings2.visualizerHeight
                val len = minOf(data.size / 2, mRenderColumns.size)
                for (i in 0 until len) {
                    val powf = (data[2*i] * data[2*i] + data[2*i+1] * data[2*i+1]).toFloat()
                    val logf = (log10(powf.toDouble())).toFloat()
                    val h = logf * prod / 3
                    mRenderColumns[i].top = -h
                    if(mRenderColumns[i].top > -0) mRenderColumns[i].top = 0F
                }
            }
            else -> {

            }
        }
    }
}
