/*
 * Shows two alert dialogs. In the rate dialog, Rate runs the caller's callback and Later only
 * closes it. In the ad-free dialog, Buy starts a billing flow for one fixed product id. On success
 * it stores the ad-free flag and calls the caller's callback; otherwise it shows a toast.
 */
package com.module.utils

import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R

/**
 * Product id passed to every ad-free billing flow started here.
 */
private const val AD_FREE_PRODUCT_ID = "remove_ads"

fun showRateAppDialog(activity: Activity, onRate: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(R.string.rate_dialog_title)
        .setMessage(R.string.rate_dialog_message)
        .setPositiveButton(R.string.rate_dialog_rate) { _, _ -> onRate() }
        .setNegativeButton(R.string.rate_dialog_later, null)
        .show()
}

/** Buy starts the purchase; once it is paid, the user is stored as ad-free. */
fun showDialogBuyAdFree(activity: Activity, onPurchased: () -> Unit) {
    AlertDialog.Builder(activity)
        .setTitle(R.string.ad_free_dialog_title)
        .setMessage(R.string.ad_free_dialog_message)
        .setPositiveButton(R.string.ad_free_dialog_buy) { _, _ ->
            BillingClient(activity).launchBillingFlow(activity, AD_FREE_PRODUCT_ID) { purchased ->
                if (purchased) {
                    // The flag is written before onPurchased runs, so the callback runs after the
                    // preference has been set.
                    AppPref.getInstance().setValue(AppPref.REMOVE_ADS_KEY, true)
                    onPurchased()
                } else {
                    // A purchased value of false, for any reason the billing flow reports, only
                    // shows this toast and leaves the stored flag as it was.
                    Toast.makeText(activity, R.string.ad_free_not_completed, Toast.LENGTH_SHORT).show()
                }
            }
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
