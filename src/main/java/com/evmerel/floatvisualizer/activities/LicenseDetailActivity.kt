/*
 * Shows the bundled license HTML in a WebView beneath a toolbar whose back button goes through the
 * back dispatcher. onCreate applies the cutout insets and then calls init, which sets up the
 * toolbar and side margins before loading the page from the app's assets.
 */
package com.evmerel.floatvisualizer.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.evmerel.floatvisualizer.R
import listeners.CompletionListener
import app.binding.CommanActivityWebviewAllBinding
import java.io.IOException

class LicenseDetailActivity : BaseBillingActivity<CommanActivityWebviewAllBinding>(CommanActivityWebviewAllBinding::inflate) {
    override fun getOnCompleteCallback(): CompletionListener? {
       return null
    }
    /** Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayCutOutInsetsWithToolbar(binding.root, binding.tbMain.toolbar)
        init()

    }

    // Init methods
    private fun init() {
        setUpToolbar()
        val param = binding.wvAll.layoutParams as ViewGroup.MarginLayoutParams
        // Margins are in pixels: 20 on the left and right, none on the top and bottom.
        param.setMargins(20, 0, 20, 0)
        binding.wvAll.layoutParams = param
        loadUrl()
    }

    private fun loadUrl(){
        var webView = binding.wvAll
        // The cache is cleared so each visit reads the asset again. Overview mode with a wide
        // viewport fits the page to the screen width, and built-in zoom lets the user enlarge it.
        webView.clearCache(true)
        webView.settings.setBuiltInZoomControls(true)
        webView.setInitialScale(2)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        try {
            val assets = assets.list("license")!!
            if (assets != null) {
                for (asset in assets) {
                    // Every non-empty name ending in ".html" under assets/license is loaded into
                    // the same WebView, so when there are several matches each call replaces the
                    // one before it.
                    if (!TextUtils.isEmpty(asset) && asset.endsWith(".html"))
                        webView.loadUrl("file:///android_asset/license/$asset")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    override fun shouldFinishOnBack(): Boolean {
        return true
    }

    private fun setUpToolbar() {
        binding.tbMain.titleView.setText(getString(R.string.licenses))
        binding.tbMain.backButton.visibility = View.VISIBLE
        binding.tbMain.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

}
