/*
 * Lets the user edit a panel's display settings: the values are read from AppPref's
 * SharedPreferences into this screen's switches, seek bars, radio buttons, check boxes and color
 * swatches, and changes are written back under the same keys. onCreate calls init, which fills the
 * views from storage first and attaches listeners only afterwards. Most controls save as soon as
 * they change. The item check boxes save only when the items button is clicked, and colors save
 * only when OK is pressed in the picker dialog. The key and default used to read a value must
 * match the key and type used to write it.
 */
package com.jalsavan.volumestyle.activities

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import base.BaseActivity
import listener.CompletionListener
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import app.core.AppConfig
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.jalsavan.volumestyle.R.id as ViewIds

/**
 * Serves as the single click listener for the items button and all seven color swatches; onClick
 * tells them apart by view id.
 */
class PanelEditActivity : BaseActivity(), CompletionListener, View.OnClickListener {
    /**
     * Returns this activity as its own CompletionListener; onComplete below has an empty body.
     */
    override fun getListener(): CompletionListener {
        return this
    }

    /**
     * Assigned in init. Any listener or loadSettings call made before init runs would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var appPref: AppPref

    override fun getLayoutId(): Int? {
        return R.layout.activity_panel_edit
    }

    /**
     * Every lookup here uses a safe call, so a view missing from the layout simply gets no
     * listener.
     */
    private fun initListeners() {
        findViewById<SwitchCompat>(ViewIds.gradientSwitch)?.setOnCheckedChangeListener { bt, isChecked -> onGradientCheckedChanged(bt, isChecked) }
        findViewById<SwitchCompat>(ViewIds.ringerSwitch)?.setOnCheckedChangeListener { bt, isChecked -> onRingerSwitchChanged(bt, isChecked) }
        findViewById<SwitchCompat>(ViewIds.dialogPositionSwitch)?.setOnCheckedChangeListener { bt, isChecked -> onDialogPosChanged(bt, isChecked) }
        findViewById<AppCompatSeekBar>(ViewIds.panelRadiusSeekBar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Stored as a Float because loadSettings reads this key with getFloat, and
                    // SharedPreferences throws ClassCastException when the stored type differs.
                    // Any other writer of PANEL_RADIUS must also store a Float.
                    appPref.setValue("PANEL_RADIUS", progress.toFloat())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            }
        )
        findViewById<AppCompatSeekBar>(ViewIds.seekBarHeightSeekBar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // A progress of 0 is stored as 1, so the stored height is at least 1. For
                    // example, progress 0 saves 1 and progress 7 saves 7.
                    if (progress == 0) {
                        appPref.setValue("SEEKBAR_HEIGHT", 1)
                    } else {
                        appPref.setValue("SEEKBAR_HEIGHT", progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            }
        )
        findViewById<AppCompatSeekBar>(ViewIds.seekBarWidthSeekBar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Same floor as the height bar: progress 0 saves 1, and any other progress is
                    // saved unchanged.
                    if (progress == 0) {
                        appPref.setValue("SEEKBAR_WIDTH", 1)
                    } else {
                        appPref.setValue("SEEKBAR_WIDTH", progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            }
        )
        // Uses the named inner listener, which adds the 100 offset that loadSettings subtracts.
        findViewById<AppCompatSeekBar>(ViewIds.panelWidthSeekBar)?.setOnSeekBarChangeListener(WidthSeekBarListener())
        findViewById<AppCompatSeekBar>(ViewIds.panelSpacingSeekBar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Spacing and seek bar radius are saved as the raw progress, with no offset or
                    // floor.
                    appPref.setValue("PANEL_SPACING", progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            }
        )
        findViewById<AppCompatSeekBar>(ViewIds.seekBarRadiusSeekBar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    appPref.setValue("SEEKBAR_RADIUS", progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            }
        )
        // Maps the checked radio id to a time-out in milliseconds; see onTimeOutChanged.
        findViewById<RadioGroup>(ViewIds.timeOutRadioGroup)?.setOnCheckedChangeListener { _, checkedId -> onTimeOutChanged(checkedId) }
        // This button is the only place where the item check box states are saved.
        findViewById<AppCompatButton>(ViewIds.itemsButton)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.panelBgColorView)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.seekBarBgColorView)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.seekBarProgressColorView)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.seekBarThumbColorView)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.gradientStartColorView)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.gradientCenterColorView)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(ViewIds.gradientEndColorView)?.setOnClickListener(this)
    }

    private fun init() {
        // appPref must be set before loadSettings reads through it.
        appPref = AppPref.getInstance()
        // Runs before initListeners, so setting progress and checked states here fires no
        // listener. If the order were swapped, a stored height of 0 would be loaded as progress 0
        // and then saved back as 1.
        loadSettings()
        initListeners()
    }

    private fun onGradientCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        appPref.setValue("IS_GRADIENT_OF_PANEL_BG_COLOR", isChecked)
    }

    private fun onRingerSwitchChanged(bt: CompoundButton?, isChecked: Boolean) {
        appPref.setValue("SHOW_RINGER_SWITCH", isChecked)
    }

    private fun onDialogPosChanged(bt: CompoundButton?, isChecked: Boolean) {
        // On saves 2 and off saves 1. loadSettings treats only 2 as on and defaults to 2, so the
        // switch shows on when nothing is stored.
        if (isChecked) {
            appPref.setValue("DIALOG_POS", 2)
        } else {
            appPref.setValue("DIALOG_POS", 1)
        }
    }

    private fun onTimeOutChanged(checkedId: Int) {
        // Any other id, such as the -1 RadioGroup passes when the selection is cleared, matches no
        // branch and saves nothing.
        when (checkedId) {
            ViewIds.timeOut2sRadio -> appPref.setValue("DIALOG_TIME_OUT", 2000)
            ViewIds.timeOut3sRadio -> appPref.setValue("DIALOG_TIME_OUT", 3000)
            ViewIds.timeOut4sRadio -> appPref.setValue("DIALOG_TIME_OUT", 4000)
            ViewIds.timeOut5sRadio -> appPref.setValue("DIALOG_TIME_OUT", 5000)
            ViewIds.timeOut6sRadio -> appPref.setValue("DIALOG_TIME_OUT", 6000)
        }
    }

    /**
     * Request codes 0 to 6 each pair one preference key with one swatch view. The same pairing
     * must be kept here, in the OK handler and in onClick, or a color will be saved under the
     * wrong key.
     */
    private fun showColorPicker(requestCode: Int) {
        val initialColor: Int = when (requestCode) {
            0 -> {
                // Each default here matches the one loadSettings uses, so the picker opens on the
                // color the swatch currently shows.
                appPref.sharedPreferences.getInt("PANEL_BG_COL", AppConfig.noSelection)
            }

            1 -> {
                appPref.sharedPreferences.getInt("SEEKBAR_BG_COL", AppConfig.disabledColor)
            }

            2 -> {
                appPref.sharedPreferences.getInt("SEEKBAR_PROGRESS_COL", AppConfig.accentColor)
            }

            3 -> {
                appPref.sharedPreferences.getInt("SEEKBAR_THUMB_COL", AppConfig.highlightColor)
            }

            4 -> {
                appPref.sharedPreferences.getInt("GRAD_START", AppConfig.noSelection)
            }

            5 -> {
                appPref.sharedPreferences.getInt("GRAD_CENTER", AppConfig.noSelection)
            }

            6 -> {
                appPref.sharedPreferences.getInt("GRAD_END", AppConfig.noSelection)
            }

            else -> {
                // With an unknown request code the picker opens on AppConfig.noSelection, and
                // the OK handler below matches no branch, so nothing is saved.
                AppConfig.noSelection
            }
        }

        // Opens a flower-style color wheel with density 12. Cancel has an empty handler, so
        // nothing is stored when the dialog is dismissed that way.
        ColorPickerDialogBuilder.with(this)
            .setTitle(getString(R.string.choose_color))
            .initialColor(initialColor)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .setPositiveButton(getString(R.string.ok)) { dialogInterface, selectedColor, array ->
                when (requestCode) {
                    // Saving and repainting the swatch together keeps the screen in step with
                    // storage without reloading it.
                    0 -> {
                        appPref.setValue("PANEL_BG_COL", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.panelBgColorView)?.setBackgroundColor(selectedColor)
                    }

                    1 -> {
                        appPref.setValue("SEEKBAR_BG_COL", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.seekBarBgColorView)?.setBackgroundColor(selectedColor)
                    }

                    2 -> {
                        appPref.setValue("SEEKBAR_PROGRESS_COL", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.seekBarProgressColorView)?.setBackgroundColor(selectedColor)
                    }

                    3 -> {
                        appPref.setValue("SEEKBAR_THUMB_COL", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.seekBarThumbColorView)?.setBackgroundColor(selectedColor)
                    }

                    4 -> {
                        appPref.setValue("GRAD_START", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.gradientStartColorView)?.setBackgroundColor(selectedColor)
                    }

                    5 -> {
                        appPref.setValue("GRAD_CENTER", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.gradientCenterColorView)?.setBackgroundColor(selectedColor)
                    }

                    6 -> {
                        appPref.setValue("GRAD_END", selectedColor)
                        findViewById<AppCompatImageView>(ViewIds.gradientEndColorView)?.setBackgroundColor(selectedColor)
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, which ->
            }
            .build()
            .show()
    }

    /**
     * Reads every setting and applies it to its view. Views are only set to values here; listeners
     * are attached later by init.
     */
    private fun loadSettings() {
        appPref.sharedPreferences.run {
            /***** Panel Items */
            val items = getString("ITEMS_OF_PANEL", AppConfig.keyOrderList) as String
            for (item in items.split(",")) {
                // Skips empty pieces, such as the one between two adjacent commas or after a
                // trailing comma.
                if (item.isEmpty()) continue
                // Each known key checks its box, and unknown entries are ignored. Boxes are only
                // ever set to checked here, so a box whose key is absent keeps its state from the
                // layout.
                if (item == AppConfig.mediaKey) {
                    findViewById<CheckBox>(ViewIds.keyOneCheckBox).isChecked = true
                } else if (item == AppConfig.ringKey) {
                    findViewById<CheckBox>(ViewIds.keyTwoCheckBox).isChecked = true
                } else if (item == AppConfig.alarmKey) {
                    findViewById<CheckBox>(ViewIds.keyThreeCheckBox).isChecked = true
                } else if (item == AppConfig.voiceCallKey) {
                    findViewById<CheckBox>(ViewIds.keyFourCheckBox).isChecked = true
                } else if (item == AppConfig.notificationKey) {
                    findViewById<CheckBox>(ViewIds.keyFiveCheckBox).isChecked = true
                } else if (item == AppConfig.systemKey) {
                    findViewById<CheckBox>(ViewIds.keySixCheckBox).isChecked = true
                } else if (item == AppConfig.bluetoothKey) {
                    findViewById<CheckBox>(ViewIds.keySevenCheckBox).isChecked = true
                } else if (item == AppConfig.castKey) {
                    findViewById<CheckBox>(ViewIds.keyEightCheckBox).isChecked = true
                } else if (item == AppConfig.brightnessKey) {
                    findViewById<CheckBox>(ViewIds.keyNineCheckBox).isChecked = true
                }
            }

            /***** Switches */
            findViewById<SwitchCompat>(ViewIds.ringerSwitch)?.isChecked = getBoolean("SHOW_RINGER_SWITCH", true)

            /***** Time Out */
            when (getInt("DIALOG_TIME_OUT", 3000)) {
                // A stored value other than these five leaves every radio button as the layout
                // defines it.
                2000 -> findViewById<RadioButton>(ViewIds.timeOut2sRadio).isChecked = true
                3000 -> findViewById<RadioButton>(ViewIds.timeOut3sRadio).isChecked = true
                4000 -> findViewById<RadioButton>(ViewIds.timeOut4sRadio).isChecked = true
                5000 -> findViewById<RadioButton>(ViewIds.timeOut5sRadio).isChecked = true
                6000 -> findViewById<RadioButton>(ViewIds.timeOut6sRadio).isChecked = true
            }

            /***** Dialog Position */
            findViewById<SwitchCompat>(ViewIds.dialogPositionSwitch)?.isChecked = (getInt("DIALOG_POS", 2) == 2)

            /***** Panel Settings */
            findViewById<AppCompatImageView>(ViewIds.panelBgColorView)?.setBackgroundColor(getInt("PANEL_BG_COL", AppConfig.noSelection))
            // The stored Float is cut to an Int for the progress, so 12.7 becomes 12.
            findViewById<ProgressBar>(ViewIds.panelRadiusSeekBar)?.progress = getFloat("PANEL_RADIUS", AppConfig.defaultPanelRadius).toInt()

            /***** Seekbar Settings */
            findViewById<ProgressBar>(ViewIds.panelSpacingSeekBar).progress = getInt("PANEL_SPACING", AppConfig.panelPadding)
            // The range is set before the progress, which means stored widths of 100 to 200 map to
            // progress 0 to 100. For example, a width of 150 becomes progress 50.
            findViewById<AppCompatSeekBar>(ViewIds.panelWidthSeekBar).max = 100
            // the width bar starts at a panel width of 100
            findViewById<ProgressBar>(ViewIds.panelWidthSeekBar).progress = getInt("PANEL_WIDTH", AppConfig.defaultPanelWidth) - 100
            // Unlike the other bars, the height default comes from AppConfig.sliderStepCount.
            findViewById<ProgressBar>(ViewIds.seekBarHeightSeekBar).progress = getInt("SEEKBAR_HEIGHT", AppConfig.sliderStepCount)
            findViewById<ProgressBar>(ViewIds.seekBarWidthSeekBar).progress = getInt("SEEKBAR_WIDTH", AppConfig.defaultSeekBarWidth)
            findViewById<ProgressBar>(ViewIds.seekBarRadiusSeekBar).progress = getInt("SEEKBAR_RADIUS", AppConfig.defaultSeekBarRadius)
            findViewById<AppCompatImageView>(ViewIds.seekBarBgColorView)?.setBackgroundColor(getInt("SEEKBAR_BG_COL", AppConfig.disabledColor))
            findViewById<AppCompatImageView>(ViewIds.seekBarProgressColorView)?.setBackgroundColor(getInt("SEEKBAR_PROGRESS_COL", AppConfig.accentColor))
            findViewById<AppCompatImageView>(ViewIds.seekBarThumbColorView)?.setBackgroundColor(getInt("SEEKBAR_THUMB_COL", AppConfig.highlightColor))

            /***** Gradient Settings */
            val isGradients = getBoolean("IS_GRADIENT_OF_PANEL_BG_COLOR", false)
            // Only the switch reflects this flag. The three gradient swatches below are painted
            // whether it is on or off.
            findViewById<SwitchCompat>(ViewIds.gradientSwitch)?.isChecked = isGradients

            findViewById<AppCompatImageView>(ViewIds.gradientStartColorView)?.setBackgroundColor(getInt("GRAD_START", AppConfig.noSelection))
            findViewById<AppCompatImageView>(ViewIds.gradientCenterColorView)?.setBackgroundColor(getInt("GRAD_CENTER", AppConfig.noSelection))
            findViewById<AppCompatImageView>(ViewIds.gradientEndColorView)?.setBackgroundColor(getInt("GRAD_END", AppConfig.noSelection))
        }
    }

    /**
     * Items are saved only here. Each color swatch opens the picker with the request code that
     * matches its key.
     */
    override fun onClick(button: View?) {
        when (button?.id) {
            ViewIds.itemsButton -> {
                // The string is built in the fixed order of the check boxes, not in the previously
                // stored order. For example, with boxes one and three checked it becomes mediaKey,
                // a comma, alarmKey and a trailing comma before trimming.
                var items = ""
                findViewById<CheckBox>(ViewIds.keyOneCheckBox).let { item1 ->
                    if (item1.isChecked) {
                        items += AppConfig.mediaKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keyTwoCheckBox).let { item2 ->
                    if (item2.isChecked) {
                        items += AppConfig.ringKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keyThreeCheckBox).let { item3 ->
                    if (item3.isChecked) {
                        items += AppConfig.alarmKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keyFourCheckBox).let { item4 ->
                    if (item4.isChecked) {
                        items += AppConfig.voiceCallKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keyFiveCheckBox).let { item5 ->
                    if (item5.isChecked) {
                        items += AppConfig.notificationKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keySixCheckBox).let { item6 ->
                    if (item6.isChecked) {
                        items += AppConfig.systemKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keySevenCheckBox).let { item7 ->
                    if (item7.isChecked) {
                        items += AppConfig.bluetoothKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keyEightCheckBox).let { item8 ->
                    if (item8.isChecked) {
                        items += AppConfig.castKey + ","
                    }
                }
                findViewById<CheckBox>(ViewIds.keyNineCheckBox).let { item9 ->
                    if (item9.isChecked) {
                        items += AppConfig.brightnessKey + ","
                    }
                }

                // Every append ends with a comma, so the else branch is reached only when no box
                // is checked. In that case the default AppConfig.keyOrderList is saved instead of
                // an empty string.
                if (items.endsWith(",")) {
                    // drop the trailing separator
                    items = items.substring(0, items.lastIndexOf(","))
                } else if (items.isEmpty()) {
                    items = AppConfig.keyOrderList
                }
                // The result is read back by loadSettings on the next visit.
                appPref.setValue("ITEMS_OF_PANEL", items)
            }

            ViewIds.panelBgColorView -> {
                showColorPicker(0)
            }

            ViewIds.seekBarBgColorView -> showColorPicker(1)
            ViewIds.seekBarProgressColorView -> showColorPicker(2)
            ViewIds.seekBarThumbColorView -> showColorPicker(3)
            ViewIds.gradientStartColorView -> showColorPicker(4)
            ViewIds.gradientCenterColorView -> showColorPicker(5)
            ViewIds.gradientEndColorView -> showColorPicker(6)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // init looks up views, so it runs after super.onCreate and must stay after it.
        init()
    }

    /**
     * Required by CompletionListener; this screen does nothing when it is called.
     */
    override fun onComplete() {
    }

    /**
     * Declared inner so it can reach the activity's appPref. Progress 40 saves a panel width of
     * 140, and progress 0 to 100 gives widths of 100 to 200.
     */
    private inner class WidthSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // the width bar starts at a panel width of 100
            appPref.setValue("PANEL_WIDTH", progress + 100)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }
}
