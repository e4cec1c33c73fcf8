/*
 * Runs the app from launch through AppStart.run, bounded at 35 seconds, and expects exactly the
 * splash screen, then the main screen. On the main screen it expects a seven-item drawer menu and
 * visible visualizer and visualizer-settings buttons.
 */
package com.evmerel.floatvisualizer

import android.view.View
import com.evmerel.floatvisualizer.activities.MainActivity
import com.evmerel.floatvisualizer.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsAtSplashAndReachesMainWithDrawerAndOptions() {
        val screens = AppStart.run(seconds = 35)
        // The whole list is compared, so an extra or missing screen fails, not only a wrong last
        // one.
        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), screens.map { it.javaClass })
        val main = screens.last() as MainActivity
        assertEquals(7, main.binding.navigationView.menu.size())
        assertEquals(View.VISIBLE, main.binding.optionsLayout.btnVisualizer.visibility)
        assertEquals(View.VISIBLE, main.binding.secondOptionsLayout.btnVisualizerSettings.visibility)
    }
}
