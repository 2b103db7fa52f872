/*
 * Stores app settings as key-value pairs in two private SharedPreferences files, user_data and
 * app_hint_data, behind one shared instance. Reads go through the reified get extension, which
 * picks the getter from the requested type. Writes go through setValue or setAppValue, which pick
 * the putter from the runtime type of the value and save it through the private edit helper.
 * initialize must run before getInstance or instance is used.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

class AppPref(mContext: Context) {

    /**
     * Main file, user_data; getValue, setValue and edit with isApp false all use it.
     */
    var sharedPreferences: SharedPreferences =
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Second file, app_hint_data; only the App-suffixed methods and edit(true) touch it.
     */
    var sharedPreferencesApp: SharedPreferences =
        mContext.getSharedPreferences(PREF_HINT_NAME, Context.MODE_PRIVATE)

    /**
     * Clears both files, whereas clearUserData below clears only user_data.
     */
    private fun clearAppData() {
        sharedPreferences.edit().clear().apply()
        sharedPreferencesApp.edit().clear().apply()
    }

    private fun clearUserData() {
        sharedPreferences.edit().clear().apply()
    }

    // Inline function to enforce compile-time type safety with reified T
    inline fun <reified T> SharedPreferences.get(
        key: String,
        defaultValue: T? = null
    ): T? {
        // Dispatches on the reified type, so the caller's type argument alone decides which getter
        // runs.
        return when (T::class) {
            String::class -> {
                getString(key, defaultValue as? String) as T?
            }

            Int::class -> {
                // The platform getter needs a primitive default, so a null default becomes 0; for
                // example, get<Int>("k") on a missing key returns 0, not null.
                getInt(key, defaultValue as? Int ?: 0) as T?
            }

            Boolean::class -> {
                getBoolean(key, defaultValue as? Boolean ?: false) as T?
            }

            Float::class -> {
                getFloat(key, defaultValue as? Float ?: 0f) as T?
            }

            Long::class -> {
                getLong(key, defaultValue as? Long ?: 0L) as T?
            }

            else -> {
                // Any type other than String, Int, Boolean, Float or Long fails here at runtime
                // rather than at compile time.
                throw UnsupportedOperationException("Not yet implemented")
            }
        }
    }

    /**
     * Opens a fresh editor on the file chosen by isApp, runs block on it, then apply() saves the
     * change asynchronously.
     */
    private inline fun edit(
        isApp: Boolean = false,
        block: SharedPreferences.Editor.() -> Unit
    ) {
        if (isApp) {
            sharedPreferencesApp.edit().apply(block).apply()
        } else {
            sharedPreferences.edit().apply(block).apply()
        }
    }

    /**
     * Reads user_data and casts the result to the non-null T.
     */
    inline fun <reified T> getValue(key: String, defaultValue: T? = null): T {
        return sharedPreferences.get(key, defaultValue) as T
    }

    /**
     * Same lookup on app_hint_data, but it keeps the nullable result.
     */
    inline fun <reified T> getAppValue(key: String, defaultValue: T? = null): T? {
        return sharedPreferencesApp.get(key, defaultValue)
    }

    fun setValue(key: String, value: Any?) {
        when (value) {
            // A null value is written as a null String, which SharedPreferences treats as removing
            // the key.
            null, is String -> {
                edit { putString(key, value as? String) }
            }

            is Int -> edit { putInt(key, value) }
            is Boolean -> {
                edit { putBoolean(key, value) }
            }

            is Float -> {
                edit { putFloat(key, value) }
            }

            is Long -> {
                edit { putLong(key, value) }
            }

            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Mirror of setValue that writes to app_hint_data by passing true to edit.
     */
    fun setAppValue(key: String, value: Any?) {
        when (value) {
            null, is String -> {
                edit(true) { putString(key, value as? String) }
            }

            is Int -> edit(true) { putInt(key, value) }
            is Boolean -> {
                edit(true) { putBoolean(key, value) }
            }

            is Float -> {
                edit(true) { putFloat(key, value) }
            }

            is Long -> {
                edit(true) { putLong(key, value) }
            }

            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Key names are plain strings; a key written as one type and read as another is handled by the
     * platform getter, not here.
     */
    companion object {
        const val IS_GRADIENT_OF_PANEL_BG_COLOR = "IS_GRADIENT_OF_PANEL_BG_COLOR"
        const val FIRST_PRESS_VOLUME_CHANGE = "FIRST_PRESS_VOLUME_CHANGE"
        const val JUMP_ON_TOUCH = "JUMP_ON_TOUCH"
        const val SHOW_RINGER_SWITCH = "SHOW_RINGER_SWITCH"
        const val DIM_BACKGROUND_BEHIND_PANEL = "DIM_BACKGROUND_BEHIND_PANEL"
        const val DIALOG_POS = "DIALOG_POS"
        const val DIALOG_TIME_OUT = "DIALOG_TIME_OUT"
        const val HIDE_PANEL_WHILE_TACK_SCREENSHOT = "HIDE_PANEL_WHILE_TACK_SCREENSHOT"
        const val PLAY_SOUND_WHILE_CHANGE_VOLUME = "PLAY_SOUND_WHILE_CHANGE_VOLUME"
        const val AUTO_START_PREF_KEY = "AUTO_START_PREF_KEY"
        const val AUTO_START_PREF = "AUTO_START_PREF"
        const val VIBRATE_WHILE_TOUCH = "VIBRATE_WHILE_TOUCH"
        const val SAVED_RING_MODE = "SAVED_RING_MODE"
        const val ITEMS_OF_PANEL = "ITEMS_OF_PANEL"
        const val IS_BLUETOOTH_ON = "IS_BLUETOOTH_ON"
        const val IS_ENABLE = "IS_ENABLE"
        const val IS_PURCHASE_PENDING = "IS_PURCHASE_PENDING"
        const val FLASH_ON_FROM_SHORTCUT = "FLASH_ON_FROM_SHORTCUT"
        const val GRAD_START = "GRAD_START"
        const val GRAD_END = "GRAD_END"
        const val GRAD_CENTER = "GRAD_CENTER"
        const val PKG_NAME_FOR_OPEN_APP = "PKG_NAME_FOR_OPEN_APP"
        const val PREVIOUS_SELECTED_GRADIENT_COLOR_FOR_BACKGROUND = "PREVIOUS_SELECTED_GRADIENT_COLOR"
        const val PANEL_SPACING = "PANEL_SPACING"
        const val DARK_THEME = "darkTheme"
        const val PANEL_RADIUS = "PANEL_RADIUS"
        const val PANEL_WIDTH = "PANEL_WIDTH"
        const val SEEKBAR_HEIGHT = "SEEKBAR_HEIGHT"
        const val SEEKBAR_WIDTH = "SEEKBAR_WIDTH"
        const val SEEKBAR_RADIUS = "SEEKBAR_RADIUS"
        const val SEEKBAR_BG_COL = "SEEKBAR_BG_COL"
        const val SEEKBAR_PROGRESS_COL = "SEEKBAR_PROGRESS_COL"
        const val SEEKBAR_THUMB_COL = "SEEKBAR_THUMB_COL"
        const val IS_ACCENT_COLOR_GRADIENT = "IS_ACCENT_COLOR_GRADIENT"
        const val IS_STATUS_CHANGED = "isStatusChanged"
        const val FIRST_THEME_CHECK = "firstThemeCheck"
        const val PANEL_BG_COL = "PANEL_BG_COL"
        const val NATIVE_ADS_CODE = "NATIVE_ADS_CODE"
        const val EEA_USER_KEY = "EEA_USER"
        const val SELECTED_APP = "selectedApp"
        const val PREVIOUS_ACCENT_COLOR = "PREVIOUS_ACCENT_COLOR"
        const val REMOVE_ADS_KEY = "REMOVE_ADS_KEY"
        const val IS_FROM_PLAY_STORE = "IS_FROM_PLAY_STORE"

        private const val PREF_NAME = "user_data"
        private const val PREF_HINT_NAME = "app_hint_data"

        /**
         * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AppPref
            /**
             * From Java the getter is named requireInstance, so it does not clash with getInstance
             * below.
             */
            @JvmName("requireInstance") get
            private set

        @Synchronized
        fun getInstance(): AppPref {
            return instance
        }

        fun initialize(context: Context) {
            // Creates the instance only on the first call; later calls keep the first AppPref even
            // if given a different Context.
            if (!::instance.isInitialized) {
                instance = AppPref(context)
            }
        }
    }
}
