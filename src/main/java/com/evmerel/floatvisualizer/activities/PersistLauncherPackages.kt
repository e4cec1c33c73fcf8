/*
 * A suspend function object that, when invoked, stores the AtomicReference's current string under
 * both totalAppKey and overAppVisualizerKey through AppPref, so both preferences start from one
 * package list.
 */
package com.evmerel.floatvisualizer.activities

import app.prefs.Settings2
import com.common.module.storage.AppPref
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class PersistLauncherPackages(private val launcherPackages: AtomicReference<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppPref.getInstance().setValue(Settings2.totalAppKey, launcherPackages.get())
        AppPref.getInstance().setValue(Settings2.overAppVisualizerKey, launcherPackages.get())
    }
}
