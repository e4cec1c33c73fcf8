package scratcheng

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.media.audiofx.Visualizer
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import app.overlay.OverlayWindow
import app.prefs.Settings2
import app.usage.ForegroundAppTracker
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.services.OverLayService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowVisualizer
import render.VisualizerEngine
import java.io.File
import java.time.Duration

@Implements(Visualizer::class)
class RangeShadow : ShadowVisualizer() {
    @Implementation override fun native_getSamplingRate(): Int = 44100000
    companion object {
        @JvmStatic @Implementation fun getCaptureSizeRange(): IntArray = intArrayOf(128, 1024)
        @JvmStatic @Implementation fun getMaxCaptureRate(): Int = 20000
    }
}

class BitmapSurface(context: Context, val bitmap: Bitmap) : SurfaceView(context) {
    private val h = object : SurfaceHolder {
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas() = Canvas(bitmap)
        override fun lockCanvas(dirty: Rect?) = Canvas(bitmap)
        override fun unlockCanvasAndPost(canvas: Canvas) {}
        override fun getSurfaceFrame() = Rect(0, 0, bitmap.width, bitmap.height)
        override fun getSurface(): Surface? = null
    }
    override fun getHolder(): SurfaceHolder = h
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RangeShadow::class])
class EngineScratchTest {
    private fun painted(b: Bitmap): Int {
        var n = 0
        for (x in 0 until b.width step 2) for (y in 0 until b.height step 2) if (Color.alpha(b.getPixel(x, y)) != 0) n++
        return n
    }

    @Test
    fun renderers() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        AppPref.initialize(app)
        println("screenWidth=" + Settings2.screenWidth)
        if (Settings2.screenWidth == 0) Settings2.screenWidth = 1080
        val bitmap = Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888)
        val surface = BitmapSurface(app, bitmap)
        val engine = VisualizerEngine().apply { configure(0) }
        val fft = ByteArray(1024) { ((it * 37) % 120 + 5).toByte() }
        val prefs = AppPref.getInstance().sharedPreferences
        val out = StringBuilder()
        for (mode in intArrayOf(0, 1, 3)) for (gradient in listOf(false, true)) {
            Settings2.storageMode = Settings2.storageModes[mode]
            Settings2.isGradientEnabled = gradient
            Settings2.colorStart = Color.RED; Settings2.colorEnd = Color.BLUE
            Settings2.visualizerSpacing = 32f; Settings2.visualizerHeight = 38f; Settings2.visualizerScale = 1f; Settings2.visualizerAngle = 200
            prefs.edit().putBoolean(Settings2.showGradientKey, gradient).putInt(Settings2.colorStartKey, Color.GREEN)
                .putInt(Settings2.showRightGradientKey, Color.YELLOW).putInt(Settings2.showAlphaKey, 200)
                .putFloat(Settings2.showVisWidthKey, 32f).putFloat(Settings2.showVisHeightKey, 38f).putFloat(Settings2.showVisSpreadKey, 1f)
                .putBoolean(Settings2.showVizDefaultKey, false).putInt(Settings2.showVisColorKey, Color.MAGENTA).putInt(Settings2.showVisColorTopKey, Color.WHITE).commit()
            for (i in 0 until 16) {
                bitmap.eraseColor(Color.TRANSPARENT)
                try {
                    engine.start(surface, OverLayService.effects[i])
                    val f = VisualizerEngine::class.java.getDeclaredField("capture").apply { isAccessible = true }
                    val cap = f.get(engine) as Visualizer
                    val sh = Shadow.extract<ShadowVisualizer>(cap)
                    sh.setSource(object : ShadowVisualizer.VisualizerSource {
                        override fun getSamplingRate() = 44100000
                        override fun getFft(fftArr: ByteArray): Int { fft.copyInto(fftArr, 0, 0, minOf(fft.size, fftArr.size)); return 0 }
                    })
                    sh.triggerDataCapture()
                    sh.triggerDataCapture()
                    val p = painted(bitmap)
                    if (mode == 1 && gradient) File("/tmp/eng-shots/r$i.png").apply { parentFile!!.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    engine.stop()
                    out.append("mode=$mode grad=$gradient r=$i painted=$p afterStop=${painted(bitmap)}\n")
                } catch (t: Throwable) {
                    out.append("mode=$mode grad=$gradient r=$i FAIL $t @ ${t.stackTrace.take(3)}\n")
                    engine.stop()
                }
            }
        }
        println(out)
    }

    @Test
    fun overlayAndTracker() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        AppPref.initialize(app)
        val w = OverlayWindow()
        val sv = w.attach(app)
        for (g in listOf(Settings2.onStatusBarKey, Settings2.onNavigationKey, Settings2.aboveNavigationKey, Settings2.customPositionKey)) {
            AppPref.getInstance().sharedPreferences.edit().putString(Settings2.gravityKey, g).putInt(Settings2.visualizerXKey, 40).putInt(Settings2.visualizerYKey, 500).commit()
            w.applyPrefsLayout(app)
            val lp = sv.layoutParams as android.view.WindowManager.LayoutParams
            println("gravity=$g -> g=${lp.gravity} x=${lp.x} y=${lp.y} h=${lp.height} type=${lp.type}")
        }
        w.hide(); println("hidden vis=${sv.visibility}"); w.show(); println("shown vis=${sv.visibility}")
        w.remove(); w.remove(); println("removed, attached=${sv.isAttachedToWindow}")

        val usm = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val seen = mutableListOf<String>()
        val t = ForegroundAppTracker(app) { seen += it }
        t.start()
        val now = System.currentTimeMillis()
        shadowOf(usm).addEvent("com.example.music", now, UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(usm).addEvent("com.example.launcher", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        t.stop()
        println("tracker saw $seen")
    }
}
