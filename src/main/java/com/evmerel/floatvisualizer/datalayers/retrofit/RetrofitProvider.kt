package com.evmerel.floatvisualizer.datalayers.retrofit

import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.evmerel.floatvisualizer.R
import com.evmerel.floatvisualizer.application.BaseApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    // The ad server's base URL: the "AD_SERVER_URL" preference when set, else the ad_server_url string.
    const val AD_SERVER_URL_KEY = "AD_SERVER_URL"

    fun <T> createAdService(service: Class<T>): T {
        val baseUrl = AppPref.getInstance().getValue(
            AD_SERVER_URL_KEY,
            BaseApplication.getInstance().getString(R.string.ad_server_url)
        )!!
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            // Answers reach the callback on the main thread, as Retrofit does on Android.
            .callbackExecutor(ContextCompat.getMainExecutor(BaseApplication.getInstance()))
            .build()
            .create(service)
    }
}
