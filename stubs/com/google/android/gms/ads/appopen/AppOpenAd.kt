// Stand-in for the mobile ads SDK's app-open ad: not served here. load() hands a new ad to the
// callback on the main thread; show() counts the showing and tells the full-screen callback on the
// main thread, so a callback set right after show() still hears it. Nothing is fetched or drawn.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class AppOpenAd private constructor(val adUnitId: String) {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    var showCount: Int = 0
        private set

    @Suppress("UNUSED_PARAMETER")
    fun show(activity: Activity) {
        showCount++
        Handler(Looper.getMainLooper()).post { fullScreenContentCallback?.onAdShowedFullScreenContent() }
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(AppOpenAd(adUnitId)) }
        }
    }
}
