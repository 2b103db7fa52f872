/*
 * Shows a settings screen whose controls read and write values in AppPref. onCreate calls init,
 * which lays out the container, shows the theme label, loads the six switches and the timeout seek
 * bar from stored values, and then attaches listeners that save every change at once. All four
 * clickable views share one onClick, which picks the action by view id: go back, pick a theme, or
 * edit the comma-separated "ITEMS_OF_PANEL" list in a checkbox dialog. The lateinit appPref field
 * is shared state, and init must assign it before any restore or setup helper runs.
 */
package com.jalsavan.volumestyle.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import app.core.ActivityUtils
import app.core.AppConfig
import app.core.showThemeDialog
import base.BaseActivity
import com.common.module.storage.AppPref
import com.common.module.utils.SCREEN_WIDTH
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.application.BaseApplication
import listener.CompletionListener
import listeners.ThemeChangeListener
import com.jalsavan.volumestyle.R.id as ViewIds

class SettingActivity : BaseActivity(), CompletionListener, View.OnClickListener {

    /**
     * Assigned in init. Reading it before that throws UninitializedPropertyAccessException, so
     * every helper that uses it must run after the assignment.
     */
    private lateinit var appPref: AppPref

    /**
     * Gives this activity to BaseActivity as its CompletionListener.
     */
    override fun getListener(): CompletionListener? = this
    override fun getLayoutId(): Int? = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because every step in init looks up views by id.
        init()
    }

    /**
     * Reads "darkTheme" (default false) straight from AppPref.instance rather than the appPref
     * field, which is why init can call it before that field is assigned.
     */
    private fun updateThemeLabel() {
        val isDark = AppPref.instance.getValue<Boolean>("darkTheme", false)
        if (isDark) {
            findViewById<AppCompatTextView>(ViewIds.tvThemeName)?.setText(R.string.dark_theme)
        } else if (!isDark) {
            findViewById<AppCompatTextView>(ViewIds.tvThemeName)?.setText(R.string.light_theme)
        }
    }

    /**
     * The dialog opens with the current stored flag. On a change, the new flag is saved before
     * applyThemeMode is called. updateThemeLabel runs last, so it reads the value just saved and
     * shows the new theme name.
     */
    private fun showThemeChooser() {
        showThemeDialog(this, AppPref.instance.getValue<Boolean>("darkTheme", false), object :
            ThemeChangeListener {
            override fun onThemeChanged(isDarkTheme: Boolean) {
                // Sets a fade animation on this activity's window, not on the dialog's.
                window?.setWindowAnimations(R.style.WindowAnimationFadeInOut)
                AppPref.instance.setValue("darkTheme", isDarkTheme)

                BaseApplication.instance.applyThemeMode()

                updateThemeLabel()
            }
        })
    }

    override fun onComplete() {
    }

    /**
     * Switch states are restored before their listeners are attached. Setting isChecked during
     * restore therefore cannot fire a listener that writes the same value back.
     */
    private fun init() {
        ActivityUtils.setupContainer(this, findViewById<RelativeLayout>(ViewIds.rlContainer))
        ActivityUtils.setupActivity(this)
        updateThemeLabel()

        appPref = AppPref.instance
        restoreSwitchStates()
        setupClickListeners()
        setupSwitchListeners()
        setupTimeOutSeekBar()
    }

    /**
     * Each switch takes its own boolean key, defaulting to false. A view that is not found is
     * skipped by the safe call.
     */
    private fun restoreSwitchStates() {
        findViewById<SwitchCompat>(ViewIds.switchShowRinger)?.isChecked =
            appPref.getValue<Boolean>("SHOW_RINGER_SWITCH", false)
        findViewById<SwitchCompat>(ViewIds.switchVibrate)?.isChecked =
            appPref.getValue<Boolean>("VIBRATE_WHILE_TOUCH", false)
        findViewById<SwitchCompat>(ViewIds.switchHidePanelScreenshot)?.isChecked =
            appPref.getValue<Boolean>("HIDE_PANEL_WHILE_TACK_SCREENSHOT", false)
        findViewById<SwitchCompat>(ViewIds.switchFirstPressVolumeChange)?.isChecked =
            appPref.getValue<Boolean>("FIRST_PRESS_VOLUME_CHANGE", false)
        findViewById<SwitchCompat>(ViewIds.switchPlaySound)?.isChecked =
            appPref.getValue<Boolean>("PLAY_SOUND_WHILE_CHANGE_VOLUME", false)
        findViewById<SwitchCompat>(ViewIds.switchDimBackground)?.isChecked =
            appPref.getValue<Boolean>("DIM_BACKGROUND_BEHIND_PANEL", false)
    }

    private fun setupTimeOutSeekBar() {
        // The seek bar's progress from the layout serves as the default when "DIALOG_TIME_OUT" has
        // never been stored.
        val initialProgress = findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)?.progress
        // A stored value with four or more digits is in milliseconds
        if (appPref.getValue<Int>("DIALOG_TIME_OUT", initialProgress).toString().length >= 4) {
            // Millisecond branch: a stored 5000 has length 4, so progress becomes 5000 / 1000 = 5
            // and the label reads "5 s". Integer division drops any remainder, so 5999 also gives
            // 5.
            findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)
                ?.setProgress(
                    appPref.getValue<Int>(
                        "DIALOG_TIME_OUT",
                        findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)?.progress
                    ) / 1000
                )
            findViewById<AppCompatTextView>(ViewIds.tvTimeout)
                .setText(findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)?.progress.toString().trim() + " s")
        } else {
            // Second branch: a stored 5 has length 1 and is used as the progress as-is. SeekBar
            // clamps values outside its range.
            findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)
                ?.setProgress(
                    appPref.getValue<Int>(
                        "DIALOG_TIME_OUT",
                        findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)?.progress
                    )
                )
            findViewById<AppCompatTextView>(ViewIds.tvTimeout)
                .setText(findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)?.progress.toString().trim() + " s")
        }
        // The listener is attached only after the initial setProgress, so restoring the value does
        // not trigger a save.
        findViewById<AppCompatSeekBar>(ViewIds.seekbarTimeout)
            ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Runs for user and programmatic changes alike, since fromUser is ignored.
                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                    findViewById<AppCompatTextView>(ViewIds.tvTimeout)
                        .setText(progress.toString() + " s")
                    // Stores milliseconds, so progress 7 is saved as 7000. This matches the length
                    // check above, which divides by 1000 again on the next load.
                    appPref.setValue("DIALOG_TIME_OUT", 1000 * progress)
                }

                override fun onStartTrackingTouch(bar: SeekBar?) {
                }

                override fun onStopTrackingTouch(bar: SeekBar?) {
                    // While dragging, 0 can be stored briefly. On release, a progress of 0 or 1 is
                    // set to 1. When that changes the value, onProgressChanged fires again and
                    // stores 1000.
                    if (bar?.progress!! <= 1) {
                        bar!!.setProgress(1)
                    }
                }
            })
    }

    /**
     * Each toggle writes its key immediately. The keys must match the ones read in
     * restoreSwitchStates, or the switches will not keep their state.
     */
    private fun setupSwitchListeners() {
        findViewById<SwitchCompat>(ViewIds.switchShowRinger)
            ?.setOnCheckedChangeListener { _, isChecked ->
                appPref.setValue("SHOW_RINGER_SWITCH", isChecked)
            }
        findViewById<SwitchCompat>(ViewIds.switchVibrate)
            ?.setOnCheckedChangeListener { _, isChecked ->
                appPref.setValue("VIBRATE_WHILE_TOUCH", isChecked)
            }
        findViewById<SwitchCompat>(ViewIds.switchHidePanelScreenshot)
            ?.setOnCheckedChangeListener { _, isChecked ->
                appPref.setValue("HIDE_PANEL_WHILE_TACK_SCREENSHOT", isChecked)
            }
        findViewById<SwitchCompat>(ViewIds.switchFirstPressVolumeChange)
            ?.setOnCheckedChangeListener { _, isChecked ->
                appPref.setValue("FIRST_PRESS_VOLUME_CHANGE", isChecked)
            }
        findViewById<SwitchCompat>(ViewIds.switchPlaySound)
            ?.setOnCheckedChangeListener { _, isChecked ->
                appPref.setValue("PLAY_SOUND_WHILE_CHANGE_VOLUME", isChecked)
            }
        findViewById<SwitchCompat>(ViewIds.switchDimBackground)
            ?.setOnCheckedChangeListener { _, isChecked ->
                appPref.setValue("DIM_BACKGROUND_BEHIND_PANEL", isChecked)
            }
    }

    /**
     * All four views send their clicks to onClick, which branches on the view id.
     */
    private fun setupClickListeners() {
        findViewById<AppCompatImageView>(ViewIds.ivBack)?.setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.llChangeIconStyle)?.setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.llAppThemes)?.setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.llTotalSlider)?.setOnClickListener(this)
    }

    private fun onChangeIconStyleClick() {
    }

    /**
     * The dialog is built fresh on each tap, so its checkboxes always reflect the currently stored
     * list.
     */
    private fun showSliderSelectDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_for_slider_select)
        val layoutParams = WindowManager.LayoutParams()
        dialog.window?.apply {
            // Starts from the window's current attributes, so only width and height are changed.
            layoutParams.copyFrom(attributes)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            // The final width is the screen width minus a twentieth of it, using integer division:
            // 1080 gives 1080 - 54 = 1026.
            layoutParams.width = SCREEN_WIDTH - SCREEN_WIDTH / 20
            attributes = layoutParams
        }
        val buttonOk: AppCompatButton = dialog.findViewById(R.id.btnOk)
        val buttonCancel: AppCompatButton = dialog.findViewById(R.id.btnCancel)
        val cbMedia: CheckBox = dialog.findViewById(R.id.cbMedia)
        val cbRing: CheckBox = dialog.findViewById(R.id.cbRing)
        val cbAlarm: CheckBox = dialog.findViewById(R.id.cbAlarm)
        val cbVoiceCall: CheckBox = dialog.findViewById(R.id.cbVoiceCall)
        val cbNoti: CheckBox = dialog.findViewById(R.id.cbNoti)
        val cbSystemVol: CheckBox = dialog.findViewById(R.id.cbSystemVol)
        val cbBluetooth: CheckBox = dialog.findViewById(R.id.cbBluetooth)
        val cbCast: CheckBox = dialog.findViewById(R.id.cbCast)
        val cbBright: CheckBox = dialog.findViewById(R.id.cbBright)

        // A comma-separated list of panel keys. AppConfig.keyOrderList is used when nothing is
        // stored.
        val arrayItems = appPref.getValue<String>("ITEMS_OF_PANEL", AppConfig.keyOrderList)

        // Empty tokens, for example from a trailing comma, are skipped, and unknown tokens are
        // ignored. This loop only checks boxes and never unchecks them, so other boxes keep their
        // layout state.
        for (items in arrayItems.split(",")) {
            if (items.isNotEmpty()) {
                when {
                    items == AppConfig.mediaKey -> {
                        cbMedia.isChecked = true
                    }
                    items == AppConfig.ringKey -> {
                        cbRing.isChecked = true
                    }
                    items == AppConfig.alarmKey -> {
                        cbAlarm.isChecked = true
                    }
                    items == AppConfig.voiceCallKey -> {
                        cbVoiceCall.isChecked = true
                    }
                    items == AppConfig.notificationKey -> {
                        cbNoti.isChecked = true
                    }
                    items == AppConfig.systemKey -> {
                        cbSystemVol.isChecked = true
                    }
                    items == AppConfig.bluetoothKey -> {
                        cbBluetooth.isChecked = true
                    }
                    items == AppConfig.castKey -> {
                        cbCast.isChecked = true
                    }
                    items == AppConfig.brightnessKey -> {
                        cbBright.isChecked = true
                    }
                    else -> {

                    }
                }
            }
        }

        buttonOk.setOnClickListener {
            // The list is rebuilt in the fixed checkbox order, not the stored order. With media
            // and alarm checked it becomes "mediaKey,alarmKey,", and the trailing comma is removed
            // below.
            var finalItemList = ""

            if (cbMedia.isChecked) {
                finalItemList += AppConfig.mediaKey + ","
            }
            if (cbRing.isChecked) {
                finalItemList += AppConfig.ringKey + ","
            }
            if (cbAlarm.isChecked) {
                finalItemList += AppConfig.alarmKey + ","
            }
            if (cbVoiceCall.isChecked) {
                finalItemList += AppConfig.voiceCallKey + ","
            }
            if (cbNoti.isChecked) {
                finalItemList += AppConfig.notificationKey + ","
            }
            if (cbSystemVol.isChecked) {
                finalItemList += AppConfig.systemKey + ","
            }
            if (cbBluetooth.isChecked) {
                finalItemList += AppConfig.bluetoothKey + ","
            }
            if (cbCast.isChecked) {
                finalItemList += AppConfig.castKey + ","
            }
            if (cbBright.isChecked) {
                finalItemList += AppConfig.brightnessKey + ","
            }

            // Every appended key ends with a comma, so any selection contains one. A string with
            // no comma means nothing was checked.
            if (finalItemList.contains(",")) {
                finalItemList = finalItemList.removeSuffix(",")
            } else {
                if (finalItemList.isEmpty()) {
                    // With nothing checked, the default list is saved instead of an empty string.
                    finalItemList = AppConfig.keyOrderList
                }
            }

            appPref.setValue("ITEMS_OF_PANEL", finalItemList)
            // The list is saved before the dialog closes. Cancel and back close it without saving.
            dialog.cancel()
        }

        buttonCancel.setOnClickListener {
            dialog.cancel()
        }

        // Returns true for every key, so the dialog consumes all key events it receives, not only
        // back.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.cancel()
            }
            true
        }

        // Touches outside do not close the dialog, so only OK, Cancel or back can dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onBackPressed() {
        // The default back handling runs first, and ActivityUtils.onActivityBack runs after it.
        super.onBackPressed()
        ActivityUtils.onActivityBack(this)
    }

    /**
     * The back icon calls onBackPressed, so it follows the same path as the system back button.
     * Ids not listed here are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                this.onBackPressed()
            }
            R.id.llChangeIconStyle -> {
                onChangeIconStyleClick()
            }
            R.id.llAppThemes -> {
                showThemeChooser()
            }
            R.id.llTotalSlider -> {
                showSliderSelectDialog()
            }
        }
    }

}
