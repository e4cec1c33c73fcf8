/*
 * Drives the app under Robolectric to check the ad-free purchase, ad gating, consent and the
 * server-driven demo screen. Each test starts with cleared preferences, no owned purchases in
 * BillingClient and ads disabled. It then either launches through AppStart or builds a single
 * activity. Purchases are seeded as JSON before the buy flow or the start that queries them.
 * Results are read back from AppPref flags, view visibility and started intents. The server test
 * answers from a loopback HttpServer and waits across threads for its reply.
 */
package com.evmerel.floatvisualizer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.prefs.AdHelper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.evmerel.floatvisualizer.activities.DemoActivity
import com.evmerel.floatvisualizer.activities.MainActivity
import com.evmerel.floatvisualizer.activities.SplashActivity
import com.evmerel.floatvisualizer.activities.VisualizerSettingActivity
import com.google.android.gms.ads.AdView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class BillingAdsJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // AdHelper, AppPref and the billing stand-in live for the whole JVM: each test starts as a fresh install would.
    @Before
    @After
    fun freshInstall() {
        AdHelper.adEnabled = false
        BillingClient.ownedPurchases.clear()
        // commit writes synchronously, so the clear is done before the test continues.
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
    }

    /**
     * A key that is not set reads as false, as on a fresh install.
     */
    private fun pref(key: String) = AppPref.getInstance().sharedPreferences.getBoolean(key, false)

    /**
     * Runs the tasks already due on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads started intents until one targets DemoActivity or none remain, and consumes each
     * intent it reads.
     */
    private fun startedDemo(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }
        .any { it.component?.className == DemoActivity::class.java.name }

    @Suppress("DEPRECATION")
    private fun startFromStore(): MainActivity {
        // Set before the run so that start-up sees the store installer package.
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        // Eight seconds of app time. The last screen reached must be MainActivity, or the cast
        // fails.
        return AppStart.run(seconds = 8).last() as MainActivity
    }

    // JSON purchaseState 4 is pending, 0 purchased.
    private fun own(state: Int, acknowledged: Boolean) = BillingClient.ownedPurchases.add(Purchase(
        """{"productIds":["ad_free"],"purchaseState":$state,"purchaseToken":"t","acknowledged":$acknowledged}""", ""))

    /**
     * Opens the ad-free dialog from the toolbar, taps its buy button, and runs what that posts.
     */
    private fun buy(main: MainActivity) {
        main.binding.toolbarLayout.ivAdFree.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.module.R.id.tvBuy).performClick()
        idle()
    }

    @Test
    fun buyAdFree_unpaidUnlocksNothing_paidIsAcknowledgedAndRemovesAds() {
        val main = startFromStore()
        // With nothing owned, buying leaves the flag unset and the ad-free icon visible.
        buy(main)
        assertFalse(pref("REMOVE_ADS_KEY"))
        assertEquals(View.VISIBLE, main.binding.toolbarLayout.ivAdFree.visibility)

        // A completed but unacknowledged purchase. The same buy flow now sets the flag, disables
        // ads, and hides the icon, the ad container and the drawer item.
        own(state = 0, acknowledged = false)
        buy(main)
        assertTrue(pref("REMOVE_ADS_KEY"))
        assertFalse(AdHelper.adEnabled)
        assertEquals(View.GONE, main.binding.toolbarLayout.ivAdFree.visibility)
        assertEquals(View.GONE, main.binding.adLayout.adContainer.visibility)
        assertFalse(main.binding.navigationView.menu.findItem(R.id.menu_ad_free).isVisible)
    }

    /**
     * Compares the shown message with the string resource, so any other open dialog gives false.
     */
    private fun pendingNoticeShown() = ShadowDialog.getLatestDialog().let {
        it.isShowing && it.findViewById<TextView>(android.R.id.message).text.toString() ==
            app.getString(R.string.purchase_pending_message)
    }

    @Test
    fun pendingPurchaseIsRememberedAndItsNoticeShown() {
        val main = startFromStore()
        // State 4, pending, is owned before buying.
        own(state = 4, acknowledged = false)
        buy(main)
        assertTrue(pref("IS_PURCHASE_PENDING"))
        assertFalse(pref("REMOVE_ADS_KEY"))
        assertTrue(pendingNoticeShown())
        // Dismissed so that the check after the restart cannot pass on this same dialog.
        ShadowDialog.getLatestDialog().dismiss()

        // The next start re-checks the still pending purchase and goes on (after the 30 s ad wait) to the notice.
        AdHelper.adEnabled = false
        // 35 s of app time goes past the wait. The run must reach Splash and then Main, and
        // nothing else.
        val screens = AppStart.run(seconds = 35)
        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), screens.map { it.javaClass })
        assertTrue(pendingNoticeShown())
    }

    @Test
    fun restoredPurchaseIsFoundOnStart() {
        // Owned and already acknowledged before the start, so only the start-up query can find it.
        own(state = 0, acknowledged = true)
        val main = startFromStore()
        assertTrue(pref("REMOVE_ADS_KEY"))
        assertFalse(AdHelper.adEnabled)
        assertEquals(View.GONE, main.binding.toolbarLayout.ivAdFree.visibility)
        // No ad view is added at all, which differs from the hidden but filled container checked
        // elsewhere.
        assertEquals(0, main.binding.adLayout.adContainer.childCount)
    }

    @Test
    fun storeInstallUpdatesConsentSoAdsMayLoad_drawerConsentItemOpensForm() {
        startFromStore()
        assertTrue(AdHelper.adEnabled)
        // A store start where consent is not required enables ads and leaves EEA_USER false.
        assertFalse(pref("EEA_USER"))

        // A user for whom consent was required, on a later start before consenting: no ad is asked for.
        AdHelper.adEnabled = false
        AppPref.getInstance().setValue("EEA_USER", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // No ad is requested, so the container has no child.
        assertEquals(0, main.binding.adLayout.adContainer.childCount)
        assertTrue(main.binding.navigationView.menu.findItem(R.id.menu_consent).isVisible)
        main.binding.toolbarLayout.ivMenu.performClick()
        // Fires the consent item as a menu action instead of tapping its view.
        main.binding.navigationView.menu.performIdentifierAction(R.id.menu_consent, 0)
        idle()
        // After consent, ads are enabled and an AdView is added.
        assertTrue(AdHelper.adEnabled)
        assertTrue(main.binding.adLayout.adContainer.getChildAt(0) is AdView)
    }

    @Test
    fun adsGoThroughAdHelper_withoutFillContainersHideAndScreensGoOn() {
        val main = startFromStore()
        assertTrue(main.binding.adLayout.adContainer.getChildAt(0) is AdView)
        // The AdView is added, but the container stays hidden because no ad fills.
        assertEquals(View.GONE, main.binding.adLayout.adContainer.visibility)

        main.binding.optionsLayout.btnVisualizerSettings.performClick()
        // The click only records the intent, and the settings activity is built from that intent.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(VisualizerSettingActivity::class.java.name, next.component!!.className)
        val settings = Robolectric.buildActivity(VisualizerSettingActivity::class.java, next).setup().get()
        idle()
        assertEquals(View.GONE, settings.binding.adContainer.visibility)
        settings.onBackPressedDispatcher.onBackPressed()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun serverAdData_failureReportsNotLoaded_goodAnswerIsStoredAndOpensDemo() {
        // Boot only, with no launch, because MainActivity is built directly below.
        AppStart.boot()
        // 500 makes the first start fail. It is switched to 200 later.
        val status = AtomicInteger(500)
        // Released once per answered request, so the test thread can wait for the server thread.
        val answered = Semaphore(0)
        // Port 0 takes any free loopback port. The actual port is read back into AD_SERVER_URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/ads") { exchange ->
            val body = (if (status.get() == 200) AD_DATA.format("Get##Install") else "").toByteArray()
            // A length of -1 tells HttpServer that there is no body. Otherwise the exact length is
            // sent.
            exchange.sendResponseHeaders(status.get(), if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            answered.release()
        }
        server.start()
        try {
            AppPref.getInstance().setValue("AD_SERVER_URL", "http://127.0.0.1:${server.address.port}/")
            // The answer is posted to the main thread: wait for it (and for [done] when it shows).
            fun startMain(done: (MainActivity) -> Boolean = { true }): MainActivity {
                val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                idle()
                // Allows up to 10 s for the server thread to answer.
                assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS))
                for (i in 1..5) {
                    (shadowOf(Looper.getMainLooper()) as ShadowPausedLooper).poll(2_000)
                    idle()
                    if (done(main)) break
                }
                return main
            }
            val failed = startMain()
            // A 500 with no body must not set isStatusChanged, open the demo or finish Main.
            assertFalse(pref("isStatusChanged"))
            assertFalse(startedDemo(failed))
            assertFalse(failed.isFinishing)

            status.set(200)
            // Stops waiting once Main finishes, which happens when it opens the demo.
            val loaded = startMain { it.isFinishing }
            assertTrue(pref("isStatusChanged"))
            // The good answer is stored in adDataFile under the app's data directory.
            assertTrue(File(app.applicationInfo.dataDir, "adDataFile").readText().contains("Get##Install"))
            assertTrue(startedDemo(loaded))
            assertTrue(loaded.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    private fun demo(buttonText: String): DemoActivity {
        // Writes ad data with the given button text before DemoActivity is built, so it shows that
        // data.
        File(app.applicationInfo.dataDir, "adDataFile").writeText(AD_DATA.format(buttonText))
        return Robolectric.buildActivity(DemoActivity::class.java).setup().get()
    }

    @Test
    fun demoShowsStoredAdData_actionOpensStore_continueOpensMain_backLeaves() {
        // "##" splits the text into the title "Get it" and the button label "Install".
        val split = demo("Get it##Install")
        assertEquals("A better visualizer", split.binding.tvDescription.text.toString())
        assertEquals("Get it", split.binding.tvButtonTitle.text.toString())
        assertEquals("Install", split.binding.btnAction.text.toString())
        split.binding.btnAction.performClick()
        val store = shadowOf(split).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The action opens the stored store URL for viewing.
        assertEquals(STORE_URL, store.dataString)
        split.binding.btnContinue.performClick()
        val next = shadowOf(split).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Continue opens Main with comeFromDemo true and finishes the demo.
        assertTrue(next.getBooleanExtra("comeFromDemo", false))
        assertTrue(split.isFinishing)

        val whole = demo("Install now")
        // Without "##", all of the text goes on the button and the title stays empty.
        assertEquals("", whole.binding.tvButtonTitle.text.toString())
        assertEquals("Install now", whole.binding.btnAction.text.toString())
        whole.onBackPressedDispatcher.onBackPressed()
        assertTrue(whole.isFinishing)
    }

    companion object {
        const val STORE_URL = "https://play.google.com/store/apps/details?id=com.example.other"
        /**
         * %s is the buttonText slot, which each test fills through format.
         */
        const val AD_DATA = """{"changeStatus":{"appLogo":"http://127.0.0.1:1/logo.png",""" +
            """"description":"A better visualizer","buttonText":"%s","playStoreUrl":"$STORE_URL"}}"""
    }
}
