/*
 * Gathers stand-alone helpers, mostly Context and Activity extensions, that open settings, store
 * and share screens, check install source, network and accessibility state, post notifications,
 * and turn stored strings and JSON into values. None of the functions keeps state between calls:
 * settings come from AppPref's shared preferences and constants from AppConfig. Several catch
 * their expected platform exceptions and return a neutral value such as false, null or a -1 triple
 * instead of throwing.
 */
package app.core

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.widget.RelativeLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessaging
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.activities.SplashActivity
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import app.logging.Logger
import org.json.JSONArray
import java.util.Calendar
import java.util.concurrent.TimeUnit

fun Activity.openAppSettings(requestCodeToGetBackResult: Int) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    // A positive request code routes the result back to this activity's onActivityResult; zero or
    // negative opens the screen without expecting a result.
    if (requestCodeToGetBackResult > 0) {
        startActivityForResult(intent, requestCodeToGetBackResult)
    } else {
        startActivity(intent)
    }
}

/**
 * Reads the "darkTheme" preference and defaults to false when it has never been written.
 */
fun isDarkThemeEnabled() =
    AppPref.getInstance().sharedPreferences.getBoolean("darkTheme", false)

fun Context.isInstalledFromStore(): Boolean {
    // Each entry is matched as a prefix of the installer package name, so the short entries match
    // any installer whose name begins with them.
    val validInstallers = arrayListOf(
        "com.android.vending",
        "com.google.android.feedback",
        "com.sec.android.app.samsungapps",
        "com.realmestore.app", //realme
        "com.amazon.venezia", //amazon
        "vivo",
        "xiaomi",
        "com.heytap.market",
    )

    try {

        // From API 30 (R) the initiating package from the install source info is used; older
        // versions use the older installer lookup. Both can yield null, as with a sideloaded
        // install, which gives false.
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val installSourceInfo = packageManager?.getInstallSourceInfo(packageName)
            installSourceInfo?.initiatingPackageName
        } else packageManager?.getInstallerPackageName(packageName)

        return installer != null && validInstallers.any { installer.startsWith(it) }

    } catch (e: PackageManager.NameNotFoundException) {
        // An unknown package name counts as not installed from a store.
        return false
    }
}

fun Context.openPlayStoreListing() {
    val uri = Uri.parse("market://details?id=$packageName")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    // The flags open the listing in its own new task and keep it out of the back stack.
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    )
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        // With no app handling the market scheme, the same listing opens as a web URL.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}

fun Context.isNetworkConnected(): Boolean {
    return try {
        var isNetworkActive = false

        // The service is looked up through the application context first, with this context as a
        // fallback if that lookup throws; any other failure makes the function return false.
        var connectivityManager: ConnectivityManager? = try {
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (connectivityManager == null) {
            try {
                connectivityManager = getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (connectivityManager != null) {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                // A network that is still connecting counts as active.
                isNetworkActive = activeNetwork.isConnectedOrConnecting
            }
        }

        isNetworkActive
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun Context.shareApp(shareText: String) {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        // The shared text gets two newlines and then a store link built from this app's package
        // name.
        putExtra(
            Intent.EXTRA_TEXT,
            shareText + "\n\n" + "https://play.google.com/store/apps/details?id=" + this@shareApp.packageName
        )
        type = "text/plain"
    }

    val shareIntent = Intent.createChooser(sendIntent, "Share")
    startActivity(shareIntent)
}

fun Context.isAccessibilityServiceEnabled(): Boolean {
    val accessibilityEnabled =
        Settings.Secure.getInt(
            this.applicationContext.contentResolver,
            Settings.Secure.ACCESSIBILITY_ENABLED, 0
        )
    // The global accessibility switch must be on (1) before the list of enabled services is read;
    // otherwise the result is false.
    if (accessibilityEnabled == 1) {
        val settingValue =
            Settings.Secure.getString(
                this.applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
        if (settingValue != null) {
            val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')
            mStringColonSplitter.setString(settingValue)
            while (mStringColonSplitter.hasNext()) {
                val accessibilityService = mStringColonSplitter.next()
                // Entries are compared case-insensitively to the full "package/canonical class
                // name" form of ManageVolumeService, so an entry in the short ".Class" form does
                // not match here.
                if (accessibilityService
                        .equals(
                            this.packageName +
                                    "/" +
                                    ManageVolumeService::class.java.canonicalName, ignoreCase = true
                        )
                )
                    return true
            }
        }
    }
    return false
}

// Checks whether the given accessibility service is enabled.
fun isServiceEnabled(context: Context, accessibilityService: Class<*>?): Boolean {
    // A null class throws here. Unlike the function above, this one does not check the global
    // accessibility switch.
    val serviceString = ComponentName(context, accessibilityService!!)

    val prefString: String? = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    )

    return if (prefString == null) false
    else {
        TextUtils.SimpleStringSplitter(':').apply {
            setString(prefString)
        }.any {
            // Each entry is parsed into a ComponentName before comparing, so the short
            // "package/.Class" form matches as well as the full class name.
            ComponentName.unflattenFromString(it) == serviceString
        }
    }
}

fun Context.showNotification(
    channelId: String,
    notificationId: Int,
    title: String,
    message: String,
    intent: Intent
) {
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The request code is always 0; FLAG_IMMUTABLE meets the mutability flag required from Android
    // 12, and FLAG_ONE_SHOT lets the intent fire only once.
    val pendingIntent =
        PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

    val soundUri =
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    val smallIcon = R.drawable.ic_notification

    val color = ContextCompat.getColor(this, com.module.R.color.colorPrimary)

    // From Android O a notification must belong to a channel, so one is created on each call; a
    // second call with the same id keeps the existing channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel =
            NotificationChannel(
                channelId,
                getString(R.string.scheduled_notification), NotificationManager.IMPORTANCE_DEFAULT
            )
        channel.description = getString(R.string.scheduled_notification)
        channel.enableLights(true)
        channel.lightColor = Color.BLUE
        channel.enableVibration(true)
        channel.setShowBadge(true)
        notificationManager.createNotificationChannel(channel)
    }

    val builder =
        NotificationCompat.Builder(this, channelId)

    builder.setSmallIcon(smallIcon)
    builder.setContentTitle(title)
        .setContentText(message)
    val bigTextStyle =
        NotificationCompat.BigTextStyle()
            .bigText(message)
    builder.setStyle(bigTextStyle)
    builder.setAutoCancel(true)
    builder.setSound(soundUri)
    // The low priority only applies below Android O; from O the channel's default importance
    // decides.
    builder.setPriority(NotificationCompat.PRIORITY_LOW)
    builder.setColor(color)
    builder.setContentIntent(pendingIntent)

    val resultNotification =
        builder.build()
    notificationManager.notify(notificationId, resultNotification)
}

fun getAppIcon(context: Context, packageName: String?): Drawable? {
    return try {
        val pm: PackageManager = context.packageManager
        // A null package name throws here; an unknown package is logged and gives null.
        pm.getApplicationIcon(packageName!!)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }
}

/**
 * Swaps the container between the selected and unselected card backgrounds.
 */
fun updateCardBackground(context: Context, isSelected: Boolean, rlItemContainer: RelativeLayout) {
    if (isSelected) rlItemContainer.background = ContextCompat.getDrawable(
        context,
        R.drawable.drawable_selected_card_bg
    )
    else rlItemContainer.background = ContextCompat.getDrawable(
        context,
        R.drawable.drawable_not_selected_card_bg
    )
}

fun deleteTokenIfAdsRemoved() {
    val shouldHideAds = AppPref.getInstance().sharedPreferences.getBoolean(
        "REMOVE_ADS_KEY",
        false
    )
    // When the remove-ads preference is true, the Firebase messaging token is deleted, so messages
    // sent to the old token no longer reach this device.
    if (shouldHideAds) FirebaseMessaging.getInstance().deleteToken()
}

/**
 * @return Minutes until the configured hour today, or until twelve hours after it
 * if that hour has already passed.
 * Once both have passed, minutes until the hour tomorrow.
 */
fun minutesUntilNextWindow(): Long {
    val current = Calendar.getInstance()
    val start = Calendar.getInstance()
    val end = Calendar.getInstance()
    start[Calendar.HOUR_OF_DAY] = AppConfig.notificationHour
    start[Calendar.MINUTE] = 0
    start[Calendar.SECOND] = 0
    end[Calendar.HOUR_OF_DAY] = AppConfig.notificationHour + 12
    end[Calendar.MINUTE] = 0
    end[Calendar.SECOND] = 0

    val now = current.timeInMillis
    val s = start.timeInMillis
    val e = end.timeInMillis

    // Example with notificationHour 9 at 10:30: 09:00 has passed, so the delta is to 21:00, 630
    // minutes. With 20 at 21:00, the end hour 32 becomes 08:00 next day, 660 minutes. Minutes are
    // truncated.
    var delta = s - now
    if (delta <= 0) {
        delta = e - now
    }
    // Third case: with notificationHour 9 at 22:00, both 09:00 and 21:00 have passed, so the
    // target is 09:00 tomorrow, 660 minutes away.
    if (delta <= 0) {
        delta = s + TimeUnit.DAYS.toMillis(1) - now
    }

    return TimeUnit.MILLISECONDS.toMinutes(delta)
}

/**
 * Parses a "&&"-separated string into [time, startColor, endColor].
 */
fun parseColorTriple(dataArray: String): IntArray? {
    if (dataArray != "") {
        val colorCodeArray = dataArray.split("&&")
        // The first field is parsed outside the try, so an empty or non-numeric first field throws
        // out of this function.
        val time = colorCodeArray[0].toInt()
        if (time != -1) {
            return try {
                val startColor: Int
                var endColor: Int
                // "5&&10&&20" gives [5, 10, 20]. "5&&10&&" splits to ["5", "10", ""] and gives [5,
                // 10, 10], one colour used for both ends.
                if (colorCodeArray[2] != "") {
                    startColor = colorCodeArray[1].toInt()
                    endColor = colorCodeArray[2].toInt()
                } else {
                    endColor = colorCodeArray[1].toInt()
                    startColor = colorCodeArray[1].toInt()
                }
                intArrayOf(time, startColor, endColor)
            } catch (e: Exception) {
                // Input with fewer than three fields, such as "5&&10", fails at index 2 and lands
                // here, giving [5, 5, 5].
                if (colorCodeArray[0] != "") {
                    val colorCode = colorCodeArray[0].toInt()
                    intArrayOf(colorCode, colorCode, colorCode)
                } else {
                    e.message?.let { Logger.log("getColorCodeFromString", it) }
                    null
                }
            }
        } else {
            // A time of -1, like an empty input, yields the [-1, -1, -1] "no value" triple.
            return intArrayOf(-1, -1, -1)
        }
    } else {
        return intArrayOf(-1, -1, -1)
    }
}

/**
 * NEW_TASK with CLEAR_TASK clears the existing task so the splash screen becomes its root; the
 * extra marks that the launch came from a notification.
 */
fun Context.createSplashIntent() = Intent(this, SplashActivity::class.java).apply {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    putExtra(AppConfig.launchedFromNotifKey, true)
}

/**
 * The ints of a JSON array, such as a style's colour list.
 */
fun JSONArray.toIntArray() = IntArray(length()) { getInt(it) }
