/*
 * Builds and loads AdMob ads into views the caller supplies: a fixed-size banner inside a
 * container, one interstitial held between calls, and a native ad assembled in code from a
 * headline view and, for the large form, a body view. Each entry point checks the shared adEnabled
 * switch before requesting anything. The interstitial path needs loadInterstitialAd to have
 * delivered an ad before showInterstitialAd can display one. Showing drops the held ad and
 * requests the next.
 */
package app.prefs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * AdMob banners, native ad and interstitial for the screens. Nothing loads while [adEnabled] is false
 * (no consent yet, or ad-free); a container whose ad does not load is hidden.
 */
object AdHelper {
    /**
     * Read at the start of each call, not when a request finishes, so switching it off does not
     * hide a banner or native ad already loaded.
     */
    var adEnabled = false

    private const val BANNER_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private const val INTERSTITIAL_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private const val NATIVE_AD_UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    /**
     * Holds at most one loaded interstitial; while it is non-null, loadInterstitialAd sends no new
     * request.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Handles the container exactly as showBottomBanner does.
     */
    fun showRelativeBanner(activity: Activity, container: ViewGroup) = showBottomBanner(activity, container)

    fun showBottomBanner(context: Activity, view: ViewGroup) {
        if (!adEnabled) {
            // Hiding the container keeps an empty ad slot from taking layout space while ads are
            // off.
            view.visibility = View.GONE
            return
        }
        val adView = AdView(context)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(BANNER_AD_UNIT)
        // The container keeps its current visibility until the request ends, then becomes visible
        // or gone according to the outcome.
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                view.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                view.visibility = View.GONE
            }
        })
        // Clearing first makes a repeated call replace the earlier banner instead of stacking a
        // second one.
        view.removeAllViews()
        view.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun loadInterstitialAd(activity: Activity) {
        if (!adEnabled || interstitialAd != null) return
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@AdHelper.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load leaves nothing held, so the next loadInterstitialAd call tries
                    // again.
                    this@AdHelper.interstitialAd = null
                }
            })
    }

    // Shows the interstitial loaded earlier, if any, and loads the next one.
    fun showInterstitialAd(activity: Activity) {
        if (adEnabled) interstitialAd?.show(activity)
        // Cleared even when ads are off, so an interstitial loaded earlier is never shown later.
        interstitialAd = null
        // Requests the next ad now so it can be ready for the following call; this returns at once
        // while ads are off.
        loadInterstitialAd(activity)
    }

    // A large native ad shows its body text under the headline.
    fun loadNativeAd(activity: Activity, frame: FrameLayout, isLarge: Boolean) {
        if (!adEnabled) {
            frame.visibility = View.GONE
            return
        }
        // Each TextView is both added to the layout and registered on the NativeAdView, so the ad
        // knows which view shows which asset.
        AdLoader.Builder(activity, NATIVE_AD_UNIT)
            .forNativeAd { nativeAd ->
                val adView = NativeAdView(activity)
                val content = LinearLayout(activity)
                content.orientation = LinearLayout.VERTICAL
                val headline = TextView(activity)
                headline.text = nativeAd.headline
                content.addView(headline)
                adView.setHeadlineView(headline)
                if (isLarge) {
                    val body = TextView(activity)
                    body.text = nativeAd.body
                    content.addView(body)
                    adView.setBodyView(body)
                }
                adView.addView(content)
                // Called after the asset views are registered, binding the ad to them.
                adView.setNativeAd(nativeAd)
                // Replaces any native ad the frame showed before.
                frame.removeAllViews()
                frame.addView(adView)
                frame.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    frame.visibility = View.GONE
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
