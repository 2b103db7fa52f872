package app.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.jalsavan.volumestyle.application.BaseApplication
import java.util.Date

/**
 * Registers itself for activity callbacks on construction, so build it only through getInstance; a
 * second instance would register a second time.
 */
class AppOpenManager(private val myApplication: BaseApplication) :
    Application.ActivityLifecycleCallbacks {
    private var loadTime: Long = 0

    /** Keep track of the current [Activity].  */
    private var currentActivity: Activity? = null
    private var maxAgeHours: Long = 4

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
    }

    /** Check if ad exists and can be shown.  */
    private val isAdAvailable: Boolean
        get() = appOpenAd != null && isLoadedWithin(maxAgeHours)

    /** Check if ad was loaded less than n hours ago.  */
    private fun isLoadedWithin(numHours: Long): Boolean {
        // Example: 4 hours is 4 * 3,600,000 = 14,400,000 ms; an older ad counts as unavailable.
        val delayMilliseconds = numHours * 3600000
        return Date().time - loadTime < delayMilliseconds
    }

    /**
     * Request an ad.
     */
    fun loadAd(consentFinish: Boolean, isForeground: Boolean, AdUnitIdEnabled: Boolean) {

        if (!consentFinish || !isForeground || !AdUnitIdEnabled) return

        // Do not load ad if there is an unused ad.
        if (isAdAvailable) {
            return
        }
        val loadCallback: AppOpenAd.AppOpenAdLoadCallback = object :
            AppOpenAd.AppOpenAdLoadCallback() {
            // Failed loads are not handled, so appOpenAd stays null and the next show call retries
            // the load.
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                appOpenAd = ad
                loadTime = Date().time
            }

        }
        val request = AdRequest.Builder().build()

        AppOpenAd.load(
            myApplication,
            "ca-app-pub-0000000000000000/0000000000",
            request,
            loadCallback
        )
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable(
        consentFinish: Boolean,
        isForeground: Boolean,
        AdUnitIdEnabled: Boolean
    ) {

        if (!consentFinish || !isForeground || !AdUnitIdEnabled) return

        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable) {
            loadAd(consentFinish, isForeground, AdUnitIdEnabled)
            return
        }

        val fullScreenContentCallback: FullScreenContentCallback = object :
            FullScreenContentCallback() {
            // Clearing the ad before loading is needed; otherwise isAdAvailable stays true and
            // loadAd returns early.
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null
                isShowingAd = false

                loadAd(consentFinish, isForeground, AdUnitIdEnabled)
            }

            // An ad that failed to show is dropped, so the next call loads a new one.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
            }
            override fun onAdShowedFullScreenContent() {
                isShowingAd = true
            }
        }
        // With no tracked activity nothing is shown and the ad stays cached.
        currentActivity?.let { appOpenAd?.show(it) }
        appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    /**
     * Cleared when any activity is destroyed, not only the tracked one, until another one starts
     * or resumes.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    companion object {
        /**
         * Shared by every instance, so the loaded ad and the showing flag are the same whichever
         * instance is called.
         */
        private var appOpenAd: AppOpenAd? = null
        private var isShowingAd = false

        @SuppressLint("StaticFieldLeak")
        private var instance: AppOpenManager? = null

        fun getInstance(baseApplication: BaseApplication): AppOpenManager? {
            if (instance == null) {
                instance = AppOpenManager(baseApplication)
            }
            return instance
        }


    }


}
