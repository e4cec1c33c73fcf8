package render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.SurfaceView
import app.render.Visualizer
import logging.AppLog
import android.media.audiofx.Visualizer as AudioCapture

/**
 * Captures the output of an audio session and, for each capture, lets the renderers of that
 * capture's mode update and draw on a SurfaceView.
 */
class VisualizerEngine {

    private var sessionId = 0
    private var capture: AudioCapture? = null
    private var surfaceView: SurfaceView? = null
    private var renderers: Array<Visualizer> = emptyArray()
    private val bounds = Rect()

    /** Session 0 is the global output mix. */
    fun configure(sessionId: Int) {
        this.sessionId = sessionId
    }

    @Synchronized
    fun start(surface: SurfaceView, effects: Array<Visualizer>) {
        stop()
        surfaceView = surface
        renderers = effects
        try {
            AudioCapture(sessionId).also { capture = it }.apply {
                enabled = false
                captureSize = AudioCapture.getCaptureSizeRange()[1]
                effects.forEach { it.setSamplingRate(samplingRate) }
                setDataCaptureListener(object : AudioCapture.OnDataCaptureListener {
                    override fun onWaveFormDataCapture(visualizer: AudioCapture?, waveform: ByteArray, samplingRate: Int) =
                        drawFrame(Visualizer.Mode.WAVE, waveform)

                    override fun onFftDataCapture(visualizer: AudioCapture?, fft: ByteArray, samplingRate: Int) =
                        drawFrame(Visualizer.Mode.FFT, fft)
                }, AudioCapture.getMaxCaptureRate(),
                    effects.any { it.mode == Visualizer.Mode.WAVE },
                    effects.any { it.mode == Visualizer.Mode.FFT })
                enabled = true
            }
        } catch (e: RuntimeException) {
            // No capture without the audio permission or when the session is busy
            AppLog.log("VisualizerEngine", e.toString())
            capture?.release()
            capture = null
        }
    }

    @Synchronized
    fun stop() {
        capture?.let {
            it.enabled = false
            it.release()
        }
        capture = null
        renderers.forEach { it.onStop() }
        renderers = emptyArray()
        withCanvas { }
        surfaceView = null
    }

    @Synchronized
    private fun drawFrame(mode: Visualizer.Mode, data: ByteArray) = withCanvas { canvas ->
        bounds.set(0, 0, canvas.width, canvas.height)
        for (renderer in renderers) {
            if (renderer.mode == mode) {
                renderer.onWaveformUpdate(bounds, data)
                renderer.draw(canvas)
            }
        }
    }

    /** Locks the surface's canvas, clears it, runs [block] and posts it; skipped while there is no surface. */
    private fun withCanvas(block: (Canvas) -> Unit) {
        val holder = surfaceView?.holder ?: return
        val canvas = holder.lockCanvas() ?: return
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        block(canvas)
        holder.unlockCanvasAndPost(canvas)
    }
}
