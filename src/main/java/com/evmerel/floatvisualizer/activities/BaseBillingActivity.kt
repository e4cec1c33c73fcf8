/*
 * Base activity that inflates a view binding, fits content to system bar insets, handles back
 * presses and drives the purchase and consent flow that decides whether ads are shown. Billing
 * results arrive through onPurchasesUpdated and onQueryPurchasesResponse, and both feed
 * processPurchases, which acknowledges or records the "ad_free" purchase in AppPref and AdHelper.
 * A connectivity receiver, registered in onStart and unregistered in onStop, reconnects billing
 * while ads are neither removed nor enabled; queryPurchases then either marks ads removed or falls
 * through to the consent request. Each branch that ends a flow calls notifyAdFlowComplete, which
 * runs the subclass's completion callback on the UI thread. The class also offers screen
 * navigation with optional animation or interstitial, and fetches server ad data into a file.
 */
package com.evmerel.floatvisualizer.activities

import ads.AdManager
import android.app.ActivityOptions
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.evmerel.floatvisualizer.application.BaseApplication
import com.evmerel.floatvisualizer.datalayers.retrofit.ApiInterface
import com.evmerel.floatvisualizer.datalayers.retrofit.RetrofitProvider
import com.evmerel.floatvisualizer.datalayers.serverad.OnAdLoaded
import listeners.CompletionListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.prefs.AdHelper
import app.prefs.DeviceUtils
import com.common.module.model.AdDataResponse
import com.common.module.utils.AD_FILE_NAME
import com.google.gson.Gson
import java.io.File

/**
 * Subclasses pass a factory that turns a LayoutInflater into their binding; it is called once in
 * onCreate and the result is kept in binding.
 */
abstract class BaseBillingActivity<VB : ViewBinding>(
    private val bindingFactory: (LayoutInflater) -> VB,
) : AppCompatActivity(),
    PurchasesUpdatedListener,
    PurchasesResponseListener {
        private var productIds = arrayOf<String>()
        /**
         * Created by startBillingConnection, which builds a new client on every call, or lazily by
         * queryProductDetails and the connectivity receiver when not yet initialized;
         * queryOwnedPurchases, processPurchases and launchPurchaseFlow expect it to exist already.
         */
        private lateinit var billingClient: BillingClient
        private val requestCode = 1210

        /**
         * Companion state is shared by every instance of every subclass, so a flag set from one
         * screen is seen and consumed by whichever activity resumes next.
         */
        companion object {
            /**
             * One-shot flag: onResume clears it right after pushing the ad state to AdManager
             * once.
             */
            private var checkOnResume = false
            var inBackground = false

            fun setCheckOnResume(check: Boolean) {
                checkOnResume = check
            }
        }

    lateinit var binding: VB

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate, so the window is set up before any
        // content is attached.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // binding is a lateinit assigned here, so reading it before super.onCreate has run throws.
        binding = bindingFactory(layoutInflater)
        setContentView(binding.root)
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Starts with isAppearanceLightStatusBars false, meaning light status bar icons;
        // subclasses with light backgrounds call setStatusBarLight(true).
        setStatusBarLight(false)
    }

    /**
     * Initialized at construction, before onCreate registers it. Because it is always enabled, the
     * default back action never runs; when shouldFinishOnBack returns false the back press is
     * simply swallowed.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (shouldFinishOnBack()) {
                    finish()
                }
            }
        }

    /**
     * Asked on every back press; returning false keeps the activity open.
     */
    protected abstract fun shouldFinishOnBack(): Boolean


    /**
     * Receives results of launchBillingFlow. OK with a null list does nothing and signals no
     * completion; ITEM_ALREADY_OWNED re-reads owned purchases instead of using the list; any other
     * code, such as a user cancel, ends the ad flow with no pref changes.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: MutableList<Purchase>?,
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> list?.let { processPurchases(it) }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> queryOwnedPurchases()
            else -> notifyAdFlowComplete()
        }
    }

    /**
     * Serves queryOwnedPurchases because this activity is passed as its listener; the response
     * code is not checked, so an error with an empty list just processes nothing.
     */
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>,
    ) {
        processPurchases(purchases)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // AdManager gets the IS_FROM_PLAY_STORE flag, true, and whether ads should show. That last
        // value is true only when REMOVE_ADS_KEY is false and AdHelper.adEnabled is true; for
        // example, a removed-ads user gives false even when adEnabled is true.
        if (checkOnResume) {
            checkOnResume = false
            AdManager.getInstance(BaseApplication.getInstance())?.updateState(
                AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false),
                true,
                !AppPref.getInstance().sharedPreferences.getBoolean(
                    "REMOVE_ADS_KEY",
                    false
                ) && AdHelper.adEnabled
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop keeps the pair balanced; unregistering a
        // receiver that was never registered throws.
        registerConnectivityReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(connectivityReceiver)
    }


    /**
     * Pads the root on all four sides; the listener reruns on every inset change, such as
     * rotation, and setPadding overwrites any padding set in layout XML.
     */
    protected fun applySystemBarInsets(rootView: View) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            applyInsetsPadding(view, insets)
        }
    }


    /**
     * Splits the insets: the root gets left, right and bottom padding with top forced to zero, and
     * the toolbar, when given, takes only the top inset. With a null toolbar no view receives the
     * top inset.
     */
    protected fun displayCutOutInsetsWithToolbar(rootView: View, toolbar: View?) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            applyInsetsPaddingNoTopPadding(view, insets)
        }
        toolbar?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                applyTopInsetPadding(view, insets)
            }
        }
    }

    private fun applyInsetsPadding(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Asking for both types gives the larger inset on each side; for example, a 24px status
        // bar and a 32px top cutout give a top of 32.
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        view.setPadding(
            systemBars.left,
            systemBars.top,
            systemBars.right,
            systemBars.bottom
        )
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun applyInsetsPaddingNoTopPadding(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        view.setPadding(
            systemBars.left,
            0,
            systemBars.right,
            systemBars.bottom
        )
        return insets
    }

    private fun applyTopInsetPadding(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        view.setPadding(
            0,
            systemBars.top,
            0,
            0
        )
        return insets
    }

    /**
     * true requests dark icons for a light status bar background; false requests light icons.
     */
    protected fun setStatusBarLight(isLight: Boolean) {
        val controller = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = isLight
    }



    /**
     * Pending one-time purchases are enabled so PENDING states can reach processPurchases. On an
     * OK setup, owned in-app purchases are read and routed through onQueryPurchasesResponse;
     * failed setups and disconnects are ignored and signal no completion.
     */
    fun startBillingConnection() {
        billingClient =
            BillingClient
                .newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(
                    PendingPurchasesParams
                        .newBuilder()
                        .enableOneTimeProducts()
                        .build()
                ).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    queryOwnedPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Open for subclasses. Only INAPP purchases are requested, matching the one-time "ad_free"
     * product, and the result goes to onQueryPurchasesResponse.
     */
    open fun queryOwnedPurchases() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.INAPP)
                .build(),
            this
        )
    }

    /**
     * Buy path started by purchaseAdFree: details result, then onProductDetailsResult,
     * launchPurchaseFlow and finally onPurchasesUpdated. When the client is not ready it connects
     * and calls itself again on OK, so the second pass finds isReady true and queries; a failed
     * setup stops there without signalling completion.
     */
    fun queryProductDetails() {
        if (!::billingClient.isInitialized) {
            billingClient = BillingClient
                .newBuilder(this)
                .setListener(this)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .build()
        }

        if (billingClient.isReady) {
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("ad_free")
                            .setProductType(ProductType.INAPP)
                            .build()
                    )
                )
                .build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                onProductDetailsResult(billingResult, productDetailsList)
            }
        } else {
            // Client not ready, connect and retry
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryProductDetails()
                    }
                }
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * Only entries containing "ad_free" matter. PURCHASED but unacknowledged is acknowledged
     * first, and ads are removed only once onAcknowledgeResult sees OK; already acknowledged
     * purchases remove ads at once. UNSPECIFIED_STATE clears the remove-ads and pending flags
     * without completing; PENDING sets the pending flag and completes. With several matching
     * purchases, notifyAdFlowComplete can run more than once.
     */
    private fun processPurchases(purchasesList: List<Purchase>) {
        for (purchase in purchasesList) {
            if (purchase.products.contains("ad_free") && purchase.purchaseState == PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener)
                } else {
                    // An already acknowledged purchase switches ad state off immediately, using
                    // the same writes as onAcknowledgeResult.
                    AppPref.getInstance().setValue("EEA_USER", false)
                    AdHelper.adEnabled = false
                    AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
                    DeviceUtils.onAdsRemoved()
                    notifyAdFlowComplete()
                }
            } else if (purchase.products.contains("ad_free") && purchase.purchaseState == PurchaseState.UNSPECIFIED_STATE) {
                AppPref.getInstance().setValue("REMOVE_ADS_KEY", false)
                AppPref.getInstance().setValue("IS_PURCHASE_PENDING", false)
            } else if (purchase.products.contains("ad_free") && purchase.purchaseState == PurchaseState.PENDING) {
                AppPref.getInstance().setValue("IS_PURCHASE_PENDING", true)
                notifyAdFlowComplete()
            }
        }
    }

    /**
     * One listener serves every acknowledgement; no purchase token comes back, so each result is
     * handled the same way.
     */
    private val acknowledgeListener =
        AcknowledgePurchaseResponseListener { billingResult ->
            onAcknowledgeResult(billingResult)
        }

    /**
     * Non-OK results and lists without "ad_free" end silently with no completion; each "ad_free"
     * entry found launches the purchase flow.
     */
    private fun onProductDetailsResult(
        billingResult: BillingResult,
        productDetailsList: QueryProductDetailsResult,
    ) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            for (productDetails in productDetailsList.productDetailsList) {
                when (productDetails.productId) {
                    "ad_free" -> {
                        launchPurchaseFlow(productDetails)
                    }
                }
            }
        }
    }

    /**
     * One product per flow; the outcome comes back through onPurchasesUpdated because this
     * activity is the client's listener.
     */
    private fun launchPurchaseFlow(details: ProductDetails) {
        val productDetailsParamsList =
            listOf(
                ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(details)
                    .build()
            )

        val billingFlowParams =
            BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    private fun completeAdFlow() {
        getOnCompleteCallback()?.onComplete()
    }

    /**
     * May return null, in which case finishing a flow does nothing.
     */
    protected abstract fun getOnCompleteCallback(): CompletionListener?

    open fun notifyAdFlowComplete() {
        // Posts to the UI thread so the callback can touch views whichever thread the billing or
        // consent result came on; on the main thread runOnUiThread runs it at once.
        runOnUiThread {
            completeAdFlow()
        }
    }


    /**
     * Loads a form without first checking whether consent is required; success shows it, while a
     * load failure completes the flow immediately.
     */
    open fun loadConsentForm() {
        val onLoadSuccessListener =
            UserMessagingPlatform.OnConsentFormLoadSuccessListener { consentForm ->
                showConsentForm(consentForm)
            }
        val onLoadFailureListener =
            UserMessagingPlatform.OnConsentFormLoadFailureListener { loadError ->
                onConsentLoadFailed(loadError)
            }

        UserMessagingPlatform.loadConsentForm(this, onLoadSuccessListener, onLoadFailureListener)
    }

    private fun onConsentLoadFailed(loadError: FormError?) {
        notifyAdFlowComplete()
    }

    private fun showConsentForm(consentForm: ConsentForm) {

        val onConsentFormDismissedListener = ConsentForm.OnConsentFormDismissedListener { formError ->
            handleConsentFormResult(formError)
        }
        // On dismissal handleConsentFormResult re-reads the consent state.
        consentForm.show(this, onConsentFormDismissedListener)
    }

    /**
     * Any dismissal, with or without error, stores canRequestAds as the ad flag and completes;
     * formError is not inspected.
     */
    private fun handleConsentFormResult(formError: FormError?) {
        AdHelper.adEnabled =
            UserMessagingPlatform
                .getConsentInformation(this)
                .canRequestAds()

        notifyAdFlowComplete()
    }

    /**
     * Only OK removes ads and clears the pending flag; any other code changes nothing and signals
     * no completion, so the purchase is acknowledged again the next time processPurchases sees it.
     */
    private fun onAcknowledgeResult(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            AppPref.getInstance().setValue("EEA_USER", false)
            AdHelper.adEnabled = false
            AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
            DeviceUtils.onAdsRemoved()
            AppPref.getInstance().setValue("IS_PURCHASE_PENDING", false)
            notifyAdFlowComplete()
        }
    }

    /**
     * Consent is requested only for installs flagged IS_FROM_PLAY_STORE; others complete at once
     * with adEnabled unchanged. A successful update leads to loadConsentFormIfRequired, while an
     * update failure completes without touching prefs.
     */
    private fun requestConsentIfNeeded() {
        if (AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            // Request an update for the consent information.
            val consentInformation = UserMessagingPlatform.getConsentInformation(this)
            val consentRequestParameters =
                ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build()
            consentInformation.requestConsentInfoUpdate(
                this,
                consentRequestParameters,
                {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    loadConsentFormIfRequired(consentInformation)
                }
            ) { formError: FormError? ->
                onConsentInfoFailed(formError)
            }
        } else {
            notifyAdFlowComplete()
        }
    }

    private fun onConsentInfoFailed(formError: FormError?) {
        notifyAdFlowComplete()
    }

    /**
     * The form is shown only if the consent SDK reports one is required; either way the earlier
     * consentInformation is read afterwards.
     */
    private fun loadConsentFormIfRequired(consentInformation: ConsentInformation) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { loadAndShowError ->
            saveConsentResult(consentInformation, loadAndShowError)
        }
    }

    private fun saveConsentResult(consentInformation: ConsentInformation, loadAndShowError: FormError?) {
        // True for any status other than NOT_REQUIRED, so UNKNOWN, REQUIRED and OBTAINED all store
        // true; a user who has already given consent still counts as EEA_USER.
        AppPref.getInstance().setValue("EEA_USER", consentInformation.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED)
        AdHelper.adEnabled = consentInformation.canRequestAds()

        notifyAdFlowComplete()
    }

    /**
     * Reached from the connectivity receiver after a fresh connection. It does not acknowledge:
     * any PURCHASED "ad_free" entry removes ads and completes, otherwise the consent request runs.
     * The response code is not checked, so an error with an empty list leads to the consent
     * request.
     */
    private fun queryPurchases() {
        if (billingClient.isReady) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()
            billingClient.queryPurchasesAsync(queryPurchasesParams, object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(
                    billingResult: BillingResult,
                    purchases: MutableList<Purchase>
                ) {
                    var isAdFree = false

                    for (purchase in purchases) {
                        if (purchase.products.contains("ad_free") && purchase.purchaseState == PurchaseState.PURCHASED) {
                            isAdFree = true
                            // The first matching purchase is enough; later entries are not
                            // examined.
                            break
                        }
                    }

                    if (isAdFree) {
                        AdHelper.adEnabled = false
                        AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
                        DeviceUtils.onAdsRemoved()
                        notifyAdFlowComplete()
                    } else {
                        requestConsentIfNeeded()
                    }
                }
            })
        } else {
            notifyAdFlowComplete()
        }
    }

    private fun registerConnectivityReceiver() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        // Both actions lead to the same onReceive check.
        registerReceiver(connectivityReceiver, filter)
    }

    // Reconnects billing when connectivity changes and ads are not removed
    private val connectivityReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                val removeAds =
                    AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

                // Acts only when ads were not bought yet are disabled, a state the code here
                // reaches when consent did not allow ads; with adEnabled true the broadcast is
                // ignored.
                if (!removeAds && !AdHelper.adEnabled) {
                    if (!this@BaseBillingActivity::billingClient.isInitialized) {
                        billingClient = BillingClient
                            .newBuilder(this@BaseBillingActivity)
                            .setListener(this@BaseBillingActivity)
                            .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                    .enableOneTimeProducts()
                                    .build()
                            )
                            .build()
                    }
                    // An already ready client does nothing more, so repeated broadcasts while
                    // connected do not query purchases again.
                    if (!billingClient.isReady) {
                        billingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                if (billingResult.responseCode == BillingResponseCode.OK) {
                                    queryPurchases()
                                }
                            }

                            override fun onBillingServiceDisconnected() {}
                        })
                    }
                }
            }
        }

    /**
     * With a shared view a scene transition is used and shouldAnimate, enterAnim, exitAnim and
     * shouldShowAd are ignored. Otherwise the next activity starts with custom animations or none,
     * then the interstitial is shown, then this activity finishes if asked. Any exception, such as
     * no activity matching the intent, is printed and swallowed, so callers get no signal.
     */
    fun navigateToDifferentScreen(
        nextScreenIntent: Intent,
        sharedView: View? = null,
        sharedElementName: String = "",
        shouldAnimate: Boolean = true,
        shouldFinish: Boolean = false,
        shouldShowAd: Boolean = false,
        enterAnim: Int = R.anim.enter_anim,
        exitAnim: Int = R.anim.exit_anim
    ) {
        try {
            if (sharedView != null) {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this, sharedView, sharedElementName
                )
                startActivity(nextScreenIntent, options.toBundle())
                if (shouldFinish) finish()
            } else {
                if (shouldAnimate) {
                    val options = ActivityOptions.makeCustomAnimation(this, enterAnim, exitAnim)
                    startActivity(nextScreenIntent, options.toBundle())
                } else {
                    startActivity(nextScreenIntent)
                }

                if (shouldShowAd) {
                    AdHelper.showInterstitialAd(this)
                }

                if (shouldFinish) finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Default animation, no finish, with an interstitial shown after starting the next screen.
     */
    fun startWithAd(intent: Intent) = navigateToDifferentScreen(intent, shouldShowAd = true)

    fun launchActivity(intent: Intent) = navigateToDifferentScreen(intent)

    fun loadAd(adLoadListener: OnAdLoaded) = loadServerAds(adLoadListener)

    /**
     * Starts the "ad_free" purchase path.
     */
    fun purchaseAdFree() = queryProductDetails()

    fun loadServerAds(adLoadListener: OnAdLoaded) {
        // Offline calls do nothing at all: adLoadListener is never called, so a caller waiting on
        // it gets no result.
        if (DeviceUtils.isOnline(this)) {
            val retrofit =
                RetrofitProvider.createAdService(ApiInterface::class.java)

            retrofit.getServerAdsUsingAppKey("YOUR_APP_KEY")
                .enqueue(ServerAdsCallback(adLoadListener, this))
        }
    }

    /**
     * Holds the activity so results arriving after it starts finishing are dropped and the
     * listener is never called. The generic T lets it serve any response type.
     */
    private class ServerAdsCallback<T>(
        private val adLoadListener: OnAdLoaded,
        private val activity: BaseBillingActivity<*>,
    ) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (activity.isFinishing) return
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // Saved where readeDataFromFile looks; a "changeStatus" entry marks the status as changed.
                File(activity.applicationInfo.dataDir, AD_FILE_NAME).writeText(Gson().toJson(body))
                // A body that is not an AdDataResponse, or one whose changeStatus is null, stores
                // false.
                AppPref.getInstance().setValue("isStatusChanged", (body as? AdDataResponse)?.changeStatus != null)
            }
            // Reports true only for a successful response with a body; a successful response with
            // no body reports false and writes nothing.
            adLoadListener.adLoad(response.isSuccessful && body != null)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (activity.isFinishing) return
            // Network and conversion failures report false unless the activity is finishing.
            adLoadListener.adLoad(false)
        }
    }


}
