package com.evmerel.floatvisualizer.application

import android.app.Application
import app.prefs.storeScreenSize
import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions

class BaseApplication : Application() {

    // One id for the scheduled reminder, so a new reminder replaces the one still showing.
    val notificationId = 1001

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Preferences, dialog width and renderer screen size are read before any screen sets them.
        AppPref.initialize(this)
        setBaseWindowDimensions(this)
        storeScreenSize()
    }

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
