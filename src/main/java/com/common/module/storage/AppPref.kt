/*
 * Stores and reads typed key-value settings in two private preference files: user data in one, app
 * hint data in the other. A single instance is created once through initialize and reached through
 * getInstance or the companion get. Each setter sends its value through the private edit helper,
 * which picks the file and saves with apply(). Each getter switches on the reified type to call
 * the matching typed read. When no default is given, numbers and booleans fall back to 0, 0f or
 * false.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

class AppPref(mContext: Context) {

    /**
     * Backs setValue, getValue and the typed getters; clearUserData and clearAppData both empty
     * it.
     */
    var sharedPreferences: SharedPreferences =
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Backs setAppValue and getAppValue only; clearAppData is the only clear that touches it.
     */
    var sharedPreferencesApp: SharedPreferences =
        mContext.getSharedPreferences(PREF_HINT_NAME, Context.MODE_PRIVATE)

    companion object {
        // Renames the Java getter so it does not clash with the explicit getInstance() function.
        @get:JvmName("instanceValue")
        lateinit var instance: AppPref
            private set
        private const val PREF_NAME = "user_data"
        private const val PREF_HINT_NAME = "app_hint_data"
        const val IS_STATUS_CHANGED = "isStatusChanged"

        const val EEA_USER_KEY = "EEA_USER"

        const val FOREGROUND_PACKAGE = "FOREGROUND_PACKAGE"
        const val FOREGROUND_PACKAGE_TIME = "FOREGROUND_PACKAGE_TIME"
        const val IS_PURCHASE_PENDING = "IS_PURCHASE_PENDING"

        const val IS_APP_IN_BG = "IS_APP_IN_BG"

        const val REMOVE_ADS_KEY ="REMOVE_ADS_KEY"
        const val IS_FROM_PLAY_STORE = "IS_FROM_PLAY_STORE"
        const val NATIVE_ADS_CODE = "NATIVE_ADS_CODE"



        // Throws if initialize has not run yet, because the lateinit instance is still unassigned.
        @Synchronized
        fun getInstance(): AppPref {
            return instance
        }

        // Only the first call builds the instance; later calls keep it and ignore their context.
        fun initialize(context: Context) {
            if (!::instance.isInitialized) {
                instance = AppPref(context)
            }
        }

        // Because of !!, this throws when getValue yields null, for example when the stored value
        // is not of type T.
        inline fun <reified T : Any> get(key: String, default: T): T = getInstance().getValue(key, default)!!
    }

    private fun clearAppData() {
        sharedPreferences.edit().clear().apply()
        sharedPreferencesApp.edit().clear().apply()
    }

    private fun clearUserData() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Same type switch as setValue, but writes to the app hint file.
     */
    fun setAppValue(key: String, value: Any?) {
        when (value) {
            is String? -> {
                edit(true) {
                    putString(key, value)
                }
            }
            is Int? -> {
                edit(true) {
                    value?.apply { putInt(key, this) }
                }
            }
            is Boolean? -> {
                edit(true) {
                    value?.apply { putBoolean(key, this) }
                }
            }
            is Float? -> {
                edit(true) {
                    value?.apply { putFloat(key, this) }
                }
            }
            is Long? -> {
                edit(true) {
                    value?.apply { putLong(key, this) }
                }
            }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Save preference value
     */
    fun setValue(key: String, value: Any?) {
        // A null value matches the String? branch first, so putString(key, null) removes the key;
        // the later nullable branches therefore only ever receive non-null values.
        when (value) {
            is String? -> {
                edit {
                    putString(key, value)
                }
            }
            is Int? -> {
                edit {
                    value?.apply { putInt(key, this) }
                }
            }
            is Boolean? -> {
                edit {
                    value?.apply { putBoolean(key, this) }
                }
            }
            is Float? -> {
                edit {
                    value?.apply { putFloat(key, this) }
                }
            }
            is Long? -> {
                edit {
                    value?.apply { putLong(key, this) }
                }
            }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Unlike getValue, the cast to T happens inside each branch, and the reads come from the app
     * hint file.
     */
    inline fun <reified T> getAppValue(key: String, default: T? = null): T? {
        return with(sharedPreferencesApp) {
            when (T::class) {
                String::class -> getString(key, default as? String) as? T
                Int::class -> getInt(key, default as? Int ?: 0) as? T
                Boolean::class -> getBoolean(key, default as? Boolean ?: false) as? T
                Float::class -> getFloat(key, default as? Float ?: 0f) as? T
                Long::class -> getLong(key, default as? Long ?: 0) as? T
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        }
    }

    inline fun <reified T> getValue(key: String, default: T? = null): T? {
        return with(sharedPreferences) {
            when (T::class) {
                // A missing String returns the given default, which may be null.
                String::class -> getString(key, default as? String)
                // With no default, a missing key gives 0, not null. For example, getInt("x") with
                // nothing stored returns 0.
                Int::class -> getInt(key, default as? Int ?: 0)
                Boolean::class -> getBoolean(key, default as? Boolean ?: false)
                Float::class -> getFloat(key, default as? Float ?: 0f)
                Long::class -> getLong(key, default as? Long ?: 0)
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        } as? T
    }

    /**
     * Enables index syntax, such as pref["key", 5].
     */
    inline operator fun <reified T> get(key: String, default: T? = null): T? = getValue(key, default)
    fun getFloat(key: String, default: Float? = null): Float? = getValue(key, default)
    fun getInt(key: String, default: Int? = null): Int? = getValue(key, default)
    fun getString(key: String, default: String? = null): String? = getValue(key, default)
    fun getBoolean(key: String, default: Boolean? = null): Boolean? = getValue(key, default)

    /**
     * Same type mapping as getValue, but reads from whichever preferences object it is called on.
     */
    inline fun <reified T> SharedPreferences.get(key: String, default: T? = null): T? {
        return with(this) {
            when (T::class) {
                String::class -> getString(key, default as? String)
                Int::class -> getInt(key, default as? Int ?: 0)
                Boolean::class -> getBoolean(key, default as? Boolean ?: false)
                Float::class -> getFloat(key, default as? Float ?: 0f)
                Long::class -> getLong(key, default as? Long ?: 0)
                else -> throw UnsupportedOperationException("Not yet implemented")
            }
        } as? T
    }

    /**
     * isAppPref picks the app hint file when true and the user file otherwise; apply() saves in
     * the background without reporting failure.
     */
    private inline fun edit(isAppPref: Boolean = false, operation: SharedPreferences.Editor.() -> Unit) {
        val edit = if (isAppPref) sharedPreferencesApp.edit() else sharedPreferences.edit()
        edit.operation()
        edit.apply()
    }
}
