package com.evmerel.floatvisualizer

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.common.module.storage.AppPref
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: Robolectric is this app's host here. Launches the app from its launcher intent, delivers what
 * the system delivers (the connectivity broadcast), lets each screen run, prints each screen it reaches and
 * writes a PNG of it under target/screens. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val screens = run(seconds = 40)
        check(screens.isNotEmpty())
    }

    companion object {
        const val HOME = "com.android.launcher3"
        const val PLAYER = "com.example.player"

        /** What the system does around the app: a new process (AppPref keeps its first context for the
         * process's life, so it is bound anew to this test's application), the manifest's content providers,
         * and a home launcher and a music player installed. */
        @Suppress("UNCHECKED_CAST")
        fun boot() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            AppPref::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, AppPref(app))
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>)
            }
            val pm = shadowOf(app.packageManager)
            for (pkg in listOf(HOME, PLAYER)) pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg.substringAfterLast('.') }
            }).also { pm.setApplicationIcon(pkg, ColorDrawable(Color.GRAY)) }
            val home = ComponentName(HOME, "$HOME.Launcher")
            pm.addActivityIfNotPresent(home)
            pm.addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT)
            })
            val player = ComponentName(PLAYER, "$PLAYER.Main")
            pm.addActivityIfNotPresent(player)
            pm.addIntentFilterForActivity(player, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            val button = ComponentName(PLAYER, "$PLAYER.MediaButton")
            pm.addReceiverIfNotPresent(button)
            pm.addIntentFilterForReceiver(button, IntentFilter(Intent.ACTION_MEDIA_BUTTON))
        }

        /** Runs the app from its launcher for [seconds] of app time; returns the screens it reached, in order. */
        fun run(seconds: Int): List<Activity> {
            boot()
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val reached = mutableListOf<Activity>()
            var current = open(launch, reached)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            repeat(seconds) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                val next = shadowOf(current.get()).nextStartedActivity
                if (next != null && next.component?.packageName == app.packageName) {
                    snapshot(current.get(), reached.size)
                    current = open(next, reached)
                }
            }
            snapshot(current.get(), reached.size)
            return reached
        }

        @Suppress("UNCHECKED_CAST")
        private fun open(intent: Intent, reached: MutableList<Activity>): ActivityController<Activity> {
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val controller = Robolectric.buildActivity(type, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            reached += activity
            println("Screen ${reached.size}: ${type.simpleName}")
            return controller
        }

        /** Writes what [activity] shows to target/screens/NN-Name.png. */
        fun snapshot(activity: Activity, number: Int) {
            val name = "%02d-%s".format(number, activity.javaClass.simpleName)
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
