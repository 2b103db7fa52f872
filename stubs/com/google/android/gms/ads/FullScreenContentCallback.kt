// Stand-in for the mobile ads SDK's full-screen ad callback: not served here.
package com.google.android.gms.ads

open class FullScreenContentCallback {

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdShowedFullScreenContent() {}
}
