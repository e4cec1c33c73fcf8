/*
 * Splash screen that waits for an interstitial ad or a countdown, then moves on to DemoActivity or
 * MainActivity. onCreate may start billing and records whether the install came from the Play
 * Store. init then loads the ad, picks the timeout and starts the timer. The timer and both ad
 * callbacks all lead into navigateOnward, and the navigationStarted flag lets it run at most once.
 * Until navigationDone is set, leaving the screen through a stop or the back button kills the
 * process.
 */
package com.evmerel.floatvisualizer.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatTextView
import app.binding.SplashBinding
import app.prefs.AdHelper
import app.prefs.DeviceUtils
import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import com.common.module.storage.AppPref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class SplashActivity : BaseBillingActivity<SplashBinding>(SplashBinding::inflate),
    CompletionListener {
    // Private properties
    private var interstitialAd: InterstitialAd? = null
    private var countdownTimer: CountDownTimer? = null
    private var splashDelay: Int = 0
    /**
     * Guards navigateOnward so that the timer, ad-loaded and ad-failed paths cannot navigate
     * twice.
     */
    private var navigationStarted: Boolean = false

    // set once the splash has navigated onward; until then stopping the splash exits the app
    private var navigationDone: Boolean=false

    // Functions

    /** Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val  bindingRoot = binding.root
        val toolbar = binding.toolbarLayout.toolbar
        displayCutOutInsetsWithToolbar(bindingRoot, toolbar)

        // A billing connection is opened here only when ads were removed or a purchase is still
        // pending.
        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            startBillingConnection()
        } else {
            val isPurchasePending  = AppPref.getInstance().sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
            if (isPurchasePending) {
                startBillingConnection()
            }
        }

        //setting if app is from play store
        val isFromPlayStore = DeviceUtils.isFromPlayStore(this)
        AppPref.getInstance().setValue("IS_FROM_PLAY_STORE", isFromPlayStore)



        // When isDeviceAndroid12Up is false the splash starts at once. Otherwise it starts here
        // only when ads are enabled or removed; in any other case init runs only through
        // onComplete.
        if (!DeviceUtils.isDeviceAndroid12Up(this)) {
            init()
            return
        }
        if (AdHelper.adEnabled) {
            init()

        } else {
            if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
                init()
            }
        }
    }

    // Init methods
    private fun init() {
        val versionView: AppCompatTextView = binding.tvVersion
        BaseBillingActivity.inBackground = false
        showVersionText()
        loadInterstitialAd()
        // loadAdTimeout must run before the timer is built, because splashDelay is read when the
        // CountDownTimer is constructed; with its initial 0 the timer would finish almost at once.
        loadAdTimeout()

        // Ticks are ignored. Only onFinish matters, and the ad callbacks cancel the timer before
        // it fires.
        countdownTimer = object : CountDownTimer(splashDelay.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                navigateOnward()
            }
        }
        countdownTimer!!.start()

    }

    override fun getOnCompleteCallback(): CompletionListener {
        return this

    }

    override fun onComplete() {
        init()
    }

    //Overriden super methods
    override fun onStop() {
        // Leaving the splash before it has navigated ends the app instead of leaving it in the
        // background.
        if (!navigationDone) {
            exitApp()
        }
        super.onStop()

    }
    // Functions

    // exits the app unless the splash has already navigated onward
    override fun shouldFinishOnBack(): Boolean {
        if (!navigationDone) {
            exitApp()
        }
        return true
    }

    private fun exitApp() {
        moveTaskToBack(true)
        finish()
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    /**
     * The field is nulled, so a second call, as on the failure path, does nothing.
     */
    private fun cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
        }
        countdownTimer = null

    }


    private fun loadInterstitialAd() {
         if (AdHelper.adEnabled) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        this@SplashActivity.interstitialAd = interstitialAd
                        cancelCountdown()
                        navigateOnward()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        this@SplashActivity.interstitialAd = null
                        // On failure the timer stops and navigation follows 3000 ms later,
                        // whatever time the countdown had left.
                        cancelCountdown()
                        // proceed after a short delay
                        Handler(Looper.getMainLooper()).postDelayed({
                            cancelCountdown()
                            navigateOnward()
                        }, 3000)
                    }
                }
            )
        }
    }

    private fun navigateOnward() {
        if (navigationStarted) return
        navigationStarted = true

        val isDeviceAndroid12Up: Boolean = DeviceUtils.isDeviceAndroid12Up(this)
        // DemoActivity is chosen only when isDeviceAndroid12Up is false and the stored
        // isStatusChanged flag is true; every other case launches MainActivity.
        if (!isDeviceAndroid12Up &&
            AppPref.getInstance().sharedPreferences.getBoolean("isStatusChanged", false)
        ) {
            val intent = Intent(this, DemoActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            launchActivity(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
        }

        // show the loaded interstitial only for Play Store installs
        if (AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            interstitialAd?.show(this)
        }
        // Set before finish, so the onStop that follows finish does not call exitApp.
        navigationDone = true

        finish()
    }




    private fun loadAdTimeout() {
        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            // Example: a Play Store install with ads on where isDeviceAndroid12Up is true keeps
            // 30000 ms. A non-Play Store install or an older device gets 3000 ms regardless of
            // ads.
            splashDelay = 3000
        } else {
            splashDelay = 30000
        }

        if (!DeviceUtils.isDeviceAndroid12Up(this)) {
            splashDelay = 3000
        }
        if (!AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            splashDelay = 3000
        }

    }

    private fun showVersionText(){
       // The version text is the string resource followed directly by the literal, with no
       // separator between them.
       binding.tvVersion.text = getString(R.string.version)+"1.0.4"
    }




}
