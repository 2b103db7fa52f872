/*
 * Holds one process-wide set of constants and a few mutable flags in a Kotlin object, which is
 * created on first access. Nearly every value is a private field behind a read-only getter, so
 * callers share the same keys, default sizes and colors without being able to reassign them. Only
 * the brightness-mode flag, the brightness-slider flag and the slider step count can be changed,
 * and those changes live only in memory, so a new process starts again from the declared defaults.
 * The pending-items list is handed out as the same mutable instance to every caller.
 */
package app.core

import android.Manifest
import android.os.Build
import android.os.Environment
import java.io.File

object AppConfig {
    private var _adDataFileKey = "adDataFile"
    private var _launchedFromNotifKey = "launchedFromNotif"
    private var _isBrightnessMode = false
    private var _isBrightnessSliderChanged = false
    private var _isAppStopIgnored = false
    /**
     * Built once, when the object is first touched, by joining the external storage root with a
     * folder name; a root R gives R/Photo Blender.
     */
    private var photoBlenderDir = (Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Photo Blender")
    /**
     * Property initializers run in declaration order, so this line and tempDir depend on
     * photoBlenderDir being declared above them; tempDir comes out as R/Photo Blender/.temp.
     */
    private var imagesDir = photoBlenderDir + File.separator + "Photo Blender Images"
    private var tempDir = photoBlenderDir + File.separator + ".temp"
    private val _notificationHour = 9

    private var scaleFactor = 1.25f
    /**
     * Slider identifiers are the strings "1" through "9" rather than ints. keyOrderList spells out
     * the first four by value, so changing any of those four values means changing that default
     * string as well.
     */
    private var _mediaKey = "1"
    private var _ringKey = "2"
    private var _alarmKey = "3"
    private var _voiceCallKey = "4"
    private var _notificationKey = "5"
    private var _systemKey = "6"
    private var _bluetoothKey = "7"
    private var _castKey = "8"
    private var _brightnessKey = "9"

    private var _columnCount = 2
    private var _rowCount = 6
    private var _volumeCastChangedAction = "volume_cast_changed"
    private var _isChangeCastKey = "isChangeCast"
    private var _isChangeBrightKey = "isChangeBright"
    /**
     * A comma-separated order of mediaKey to voiceCallKey.
     */
    private var _keyOrderList = "1,2,3,4"
    /**
     * -1 stands for "nothing chosen" because it can never be a zero-based position, so callers
     * compare against noSelection rather than against 0.
     */
    private var _noSelection = -1
    private var _defaultPanelRadius = 20f
    private var _sliderStepCount = 5

    //panel values
    private var _defaultSeekBarWidth = 25
    private var _panelPadding = 10
    private var _defaultPanelWidth = 150
    private var _defaultSeekBarRadius = 10
    private var _disabledColor = -0x7f7f80
    /**
     * accentColor and highlightColor start with the same value but are separate fields, so
     * changing one leaves the other as it was.
     */
    private var _accentColor = -0xbf7f
    private var _highlightColor = -0xbf7f
    private var _showRingerModeKey = "SHOW_RINGER_MODE"
    private var _panelPositionKey = "PANEL_POSITION"
    private var panelRadiusKey = "PANEL_RADIUS_FOR_DB"
    private var _panelSpacingKey = "PANEL_SPACING"
    private var panelWidthKey = "PANEL_WIDTH"
    private var panelBgColorKey = "PANEL_BG_COLOR"
    private var seekBarRadiusKey = "SEEK_BAR_RADIUS"
    private var seekBarWidthKey = "SEEK_BAR_WIDTH"
    private var _seekBarHeightKey = "SEEK_BAR_HEIGHT"
    private var seekBarBgColorKey = "SEEK_BAR_BG_COLOR"
    private var seekBarProgressColorKey = "SEEK_BAR_PROGRESS_COLOR"
    private var _iconColorKey = "ICON_COLOR"
    private var jumpSliderToChangeVolumeKey = "JUMP_SLIDER_TO_CHANGE_VOLUME"
    private var _thumbIconIdKey = "THUMB_ICON_ID"
    private var _bottomIconBgKey = "BOTTOM_ICON_BG"
    private var _seekBarBgKey = "SEEK_BAR_BG"
    private var _selectedSeekBarPositionKey = "SELECTED_SEEK_BAR_POSITION"
    private var _dataPassKey = "DATA_PASS"
    private var _positionLeftKey = "POSITION_LEFT"
    private var _positionRightKey = "POSITION_RIGHT"
    private var _forAccentColorKey = "FOR_ACCENT_COLOR"
    private var _forBgColorKey = "For_BG_COLOR"
    private var _sliderTypeNormalKey = "SLIDER_TYPE_NORMAL"
    private var _sliderTypeAnimatedKey = "SLIDER_TYPE_ANIMATED"
    private var _xxxhighKey = "XXXHIGH"
    private var _xxhdpiKey = "XXHDPI"
    private var _xhdpiKey = "XHDPI"
    private val _hdpiKey = "HDPI"
    private var _mdpiKey = "MDPI"
    private var _ldpiKey = "LDPI"
    private var _deviceSettingKey = "DEVICE_SETTING"
    private var _selectNewFromHereKey = "SELECT_NEW_FROM_HERE"
    /**
     * Created once and returned as this same instance by pendingItems, so every caller adds to and
     * removes from one shared list. Nothing in this object clears it, so entries stay until a
     * caller removes them or the process ends.
     */
    private val _pendingItems = ArrayList<String>()
    private val _fromOnClickKey = "FROM_ON_CLICK"
    private val _fromOnActivityResultKey = "FROM_ON_ACTIVITY_RESULT"
    private val _forNotificationKey = "FOR_NOTIFICATION"
    /**
     * showPermissionDialog compares this text by value, so callers must pass forAccessibilityKey
     * itself rather than retyping the string; a mismatch leaves the dialog with its layout's
     * default text.
     */
    private val _forAccessibilityKey = "FOR_ACCEESSIBILITY"

    //seek bar track values
    private val _seekBarTrackRadiusKey = "SEEK_BAR_TRACK_RADIUS"
    private val _seekBarTrackBgColorKey = "SEEK_BAR_TRACK_BG_COLOR"
    private val _seekBarTrackPaddingKey = "SEEK_BAR_TRACK_PADDING"
    private val _seekBarTrackProgressColorKey = "SEEK_BAR_TRACK_PROGRESS_COLOR"

    //variables for permission requests
    private val requestCode = 1414
    /**
     * Evaluated once at initialization. On API 31 (S) and later it holds BLUETOOTH_CONNECT, which
     * is a runtime permission from that level on. On older versions it is empty, so code that
     * requests this array asks for nothing.
     */
    private val _bluetoothPermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT
        )
        else arrayOf<String>()

    val panelPadding: Int
        get() = _panelPadding

    val defaultPanelWidth: Int
        get() = _defaultPanelWidth

    val defaultPanelRadius: Float
        get() = _defaultPanelRadius

    val columnCount: Int
        get() = _columnCount

    val alarmKey: String
        get() = _alarmKey

    val bluetoothKey: String
        get() = _bluetoothKey

    val brightnessKey: String
        get() = _brightnessKey

    val castKey: String
        get() = _castKey

    val mediaKey: String
        get() = _mediaKey

    val notificationKey: String
        get() = _notificationKey

    val ringKey: String
        get() = _ringKey

    val systemKey: String
        get() = _systemKey

    val voiceCallKey: String
        get() = _voiceCallKey

    val seekBarBgKey: String
        get() = _seekBarBgKey

    val seekBarHeightKey: String
        get() = _seekBarHeightKey

    val seekBarTrackBgColorKey: String
        get() = _seekBarTrackBgColorKey

    val seekBarTrackPaddingKey: String
        get() = _seekBarTrackPaddingKey

    val seekBarTrackProgressColorKey: String
        get() = _seekBarTrackProgressColorKey

    val seekBarTrackRadiusKey: String
        get() = _seekBarTrackRadiusKey

    val selectedSeekBarPositionKey: String
        get() = _selectedSeekBarPositionKey

    val selectNewFromHereKey: String
        get() = _selectNewFromHereKey

    val showRingerModeKey: String
        get() = _showRingerModeKey

    val sliderTypeAnimatedKey: String
        get() = _sliderTypeAnimatedKey

    val sliderTypeNormalKey: String
        get() = _sliderTypeNormalKey

    val sliderStepCount: Int
        get() = _sliderStepCount

    val defaultSeekBarRadius: Int
        get() = _defaultSeekBarRadius

    val adDataFileKey: String
        get() = _adDataFileKey

    val defaultSeekBarWidth: Int
        get() = _defaultSeekBarWidth

    val rowCount: Int
        get() = _rowCount

    val disabledColor: Int
        get() = _disabledColor

    /**
     * Returns the backing array itself, not a copy, so writing into it changes what every later
     * caller sees.
     */
    val bluetoothPermissions: Array<String>
        get() = _bluetoothPermissions

    val accentColor: Int
        get() = _accentColor

    val bottomIconBgKey: String
        get() = _bottomIconBgKey

    val highlightColor: Int
        get() = _highlightColor

    val volumeCastChangedAction: String
        get() = _volumeCastChangedAction

    val thumbIconIdKey: String
        get() = _thumbIconIdKey

    val dataPassKey: String
        get() = _dataPassKey

    val deviceSettingKey: String
        get() = _deviceSettingKey

    val forAccessibilityKey: String
        get() = _forAccessibilityKey

    val xxxhighKey: String
        get() = _xxxhighKey

    val forAccentColorKey: String
        get() = _forAccentColorKey

    val forNotificationKey: String
        get() = _forNotificationKey

    val fromOnActivityResultKey: String
        get() = _fromOnActivityResultKey

    val fromOnClickKey: String
        get() = _fromOnClickKey

    val forBgColorKey: String
        get() = _forBgColorKey

    val hdpiKey: String
        get() = _hdpiKey

    val iconColorKey: String
        get() = _iconColorKey

    val keyOrderList: String
        get() = _keyOrderList

    val launchedFromNotifKey: String
        get() = _launchedFromNotifKey

    val ldpiKey: String
        get() = _ldpiKey

    val pendingItems: ArrayList<String>
        get() = _pendingItems

    val mdpiKey: String
        get() = _mdpiKey

    val notificationHour: Int
        get() = _notificationHour

    val panelPositionKey: String
        get() = _panelPositionKey

    val panelSpacingKey: String
        get() = _panelSpacingKey

    val positionLeftKey: String
        get() = _positionLeftKey

    val positionRightKey: String
        get() = _positionRightKey

    val noSelection: Int
        get() = _noSelection

    /**
     * For a property named isBrightnessMode, Kotlin names the JVM setter setBrightnessMode, so it
     * does not clash with setIsBrightnessMode below. Both write the same field, and either can be
     * used.
     */
    var isBrightnessMode: Boolean
        get() = _isBrightnessMode
        set(brightnessMode) {
            _isBrightnessMode = brightnessMode
        }

    val isBrightnessSliderChanged: Boolean
        get() = _isBrightnessSliderChanged

    val isChangeBrightKey: String
        get() = _isChangeBrightKey

    val isChangeCastKey: String
        get() = _isChangeCastKey

    /**
     * Returns a flag that starts false and has no setter in this object.
     */
    fun isAppStopIgnored(): Boolean = _isAppStopIgnored

    fun setIsBrightnessMode(brightnessMode: Boolean) {
        _isBrightnessMode = brightnessMode
    }

    /**
     * Only this method changes isBrightnessSliderChanged; the flag stays as set for the rest of
     * the process until a caller passes a new value.
     */
    fun setBrightnessSliderChanged(changed: Boolean) {
        _isBrightnessSliderChanged = changed
    }

    /**
     * Overwrites the step count that every reader of sliderStepCount sees from then on. The
     * argument is not checked, so zero or negative counts are stored as given. The value is kept
     * only in memory and returns to 5 when a new process creates the object again.
     */
    fun setSliderStepCountTemp(stepCount: Int) {
        _sliderStepCount = stepCount
    }

    val xhdpiKey: String
        get() = _xhdpiKey

    val xxhdpiKey: String
        get() = _xxhdpiKey
}
