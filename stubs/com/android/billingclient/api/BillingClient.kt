// Stand-in for the in-app billing client: not served here. Nothing is ever bought: every product reads
// as unpaid and every purchase flow ends not completed, unless a test sets purchasedForTest.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting

@Suppress("UNUSED_PARAMETER")
class BillingClient(context: Context) {

    fun isPurchased(productId: String): Boolean = purchasedForTest

    fun launchBillingFlow(activity: Activity, productId: String, onResult: (Boolean) -> Unit) {
        onResult(purchasedForTest)
    }

    companion object {
        @VisibleForTesting
        @JvmStatic
        var purchasedForTest: Boolean = false
    }
}
