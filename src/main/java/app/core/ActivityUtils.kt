package app.core

import android.app.Activity
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.jalsavan.volumestyle.R

object ActivityUtils {

    /** Banners show only to users who are not ad-free and installed the app from a store. */
    fun isBannerEnabled(): Boolean {
        val prefs = AppPref.getInstance().sharedPreferences
        return !prefs.getBoolean(AppPref.REMOVE_ADS_KEY, false) &&
                prefs.getBoolean(AppPref.IS_FROM_PLAY_STORE, false)
    }

    fun loadBanner(activity: Activity, container: RelativeLayout?) {
        val adView = AdView(activity)
        // Both onComplete and onResume load it: keep one banner.
        container?.removeAllViews()
        container?.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /** Keeps the screen's container clear of the system bars. */
    fun setupContainer(activity: Activity, view: RelativeLayout?) {
        view?.fitsSystemWindows = true
    }

    /** Gives the status bar the app's primary colour. */
    fun setupActivity(activity: Activity) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimary)
    }

    /** Fades out the screen being left. */
    fun onActivityBack(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
