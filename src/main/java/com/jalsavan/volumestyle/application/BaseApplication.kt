/*
 * Sets up app-wide state when the process starts. It stores itself in the static instance,
 * initializes AppPref and the window dimensions, applies the saved light or dark mode, and then
 * observes the whole-process lifecycle. When the app as a whole stops, it marks BaseActivity as
 * stopped unless AppConfig says to ignore that stop. It also exposes a theme re-apply helper and a
 * time-based integer id generator.
 */
package com.jalsavan.volumestyle.application

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.AppConfig
import app.core.isDarkThemeEnabled
import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions
import base.BaseActivity
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import java.util.Date
import java.util.Random

class BaseApplication : MultiDexApplication(), LifecycleEventObserver {
    companion object {
        lateinit var instance: BaseApplication
        private var active: Boolean = true
        fun isActive() = active
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned first, so that code reached from the calls below can already read the companion
        // instance.
        instance = this
        MultiDex.install(this)
        AppPref.initialize(this)
        setBaseWindowDimensions(this)
        applyStoredTheme()
        ProcessLifecycleOwner.get()
            .lifecycle.addObserver(this)
    }
    private fun applyStoredTheme() {
        val firstThemeCheck = AppPref.instance.sharedPreferences.getBoolean("firstThemeCheck", false)
        // Only on the first run: dark theme is stored as off and the flag is saved, so later
        // launches skip this block.
        if (!firstThemeCheck) {
            AppPref.instance.setValue("darkTheme", false)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            AppPref.instance.setValue("firstThemeCheck", true)
        }
        // The flag has just been set if it was missing, so this re-reads it and applies the stored
        // dark-theme choice on every launch.
        if (AppPref.instance.sharedPreferences.getBoolean("firstThemeCheck", false)) {
            val darkTheme = AppPref.instance.sharedPreferences.getBoolean("darkTheme", false)
            if (darkTheme) { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES) } else { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) }
        }
    }
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // ProcessLifecycleOwner sends ON_STOP only once no activity of the app is visible, not
            // for each activity.
            Lifecycle.Event.ON_STOP -> {
                if (!AppConfig.isAppStopIgnored())
                    BaseActivity.setAppStopped(true)
            }
            else -> {}
        }
    }
    fun applyThemeMode() {
        if (isDarkThemeEnabled()) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
    // Seconds since the epoch, wrapped into the Int range
    fun createUniqueId(): Int {
        // For example, 1,700,000,000,000 ms gives 1,700,000,000 s, which is below
        // Integer.MAX_VALUE and stays unchanged. Two calls within the same second return the same
        // id. The fallback range is 10 to 9008.
        val idd: Int
        try {
            val now = Date()
            idd = (now.time / 1000L % Integer.MAX_VALUE)
                .toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            return Random()
                .nextInt(8999) + 10
        }
        return idd
    }
}
