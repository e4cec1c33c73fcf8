/*
 * Draws a wheel whose paint layers a hue sweep under a white-to-transparent radial fade, both
 * rebuilt around the view centre in onSizeChanged, plus a black ring marking the last touch. Touch
 * handling turns the touch point into an angle and a distance, clamps the distance to the wheel's
 * rim, and takes hue from the angle and saturation from the distance, with value fixed at 1. The
 * result is stored in color and sent to the listener on down, move and up; the marker returns to
 * the centre whenever the size changes.
 */
package com.evmerel.floatvisualizer.colorpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * A colour wheel: the angle picks the hue, the distance from the centre the saturation. Each
 * touch reports the picked colour to the listener.
 */
class ColorPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnColorPickedListener {
        fun onColorPicked(color: Int)
    }

    var listener: OnColorPickedListener? = null

    /**
     * Starts white, the colour at the centre where the marker first sits; only touches change it.
     */
    var color: Int = Color.WHITE
        private set

    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.BLACK
    }
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var markerX = 0f
    private var markerY = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // The shorter side sets the radius, so a view that is not square leaves blank space beside
        // the wheel.
        radius = min(w, h) / 2f
        markerX = centerX
        markerY = centerY
        // Seven stops at 0, 60, up to 360 degrees; % 360 turns the last into 0, repeating red so
        // the sweep closes without a seam. The sweep starts at the positive x axis and runs
        // clockwise on screen, as atan2 does with y pointing down, so the hue drawn under a finger
        // equals the hue computed for it.
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf((it * 60f) % 360f, 1f, 1f)) }
        val sweep = SweepGradient(centerX, centerY, hues, null)
        // Drawn over the sweep, the fade at fraction t of the radius gives white times (1 - t)
        // plus hue times t, which is exactly HSV saturation t at value 1, the colour onTouchEvent
        // computes.
        val radial = RadialGradient(centerX, centerY, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        wheelPaint.shader = ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, wheelPaint)
        canvas.drawCircle(markerX, markerY, 12f, markerPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val dx = event.x - centerX
                val dy = event.y - centerY
                // Touches outside the wheel clamp to its rim: with radius 100, a touch 150 away
                // gives distance 100 and saturation 1.
                val distance = min(hypot(dx, dy), radius)
                val angle = atan2(dy, dx)
                markerX = centerX + distance * cos(angle)
                markerY = centerY + distance * sin(angle)
                // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps that
                // to 0 up to 360, so -90 becomes 270.
                val hue = (Math.toDegrees(angle.toDouble()).toFloat() + 360f) % 360f
                // Saturation runs from 0 at the centre to 1 at the rim; with value fixed at 1, no
                // dark colour can be picked.
                color = Color.HSVToColor(floatArrayOf(hue, distance / radius, 1f))
                listener?.onColorPicked(color)
                invalidate()
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true
            }
        }
        // Other actions, such as cancel, leave colour and marker unchanged.
        return super.onTouchEvent(event)
    }
}
