package app.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R

object PermissionUtils {

    private var rationaleDialog: AlertDialog? = null

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Records each permission as asked (in AppPref's hint file), to tell "never asked" from "don't ask again". */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        permissions.forEach { AppPref.getInstance().setAppValue(askedKey(it), true) }
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * False only for a permission that was asked before and is still denied with no rationale to
     * show: the system no longer asks for it, so only app settings can grant it.
     */
    fun canRequestPermission(activity: Activity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ||
                !AppPref.getInstance().sharedPreferencesApp.getBoolean(askedKey(permission), false) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    fun canRequestPermissions(activity: Activity, permissions: Array<String>): Boolean =
        permissions.all { canRequestPermission(activity, it) }

    fun showRationaleDialog(
        activity: Activity,
        permissionText: String,
        message: String,
        onAllow: () -> Unit,
        onCancel: () -> Unit
    ) {
        rationaleDialog = AlertDialog.Builder(activity)
            .setTitle(permissionText)
            .setMessage(message)
            .setPositiveButton(R.string.rationale_allow) { _, _ -> onAllow() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            .show()
    }

    fun dismissRationaleDialog() {
        rationaleDialog?.dismiss()
        rationaleDialog = null
    }

    private fun askedKey(permission: String) = "ASKED_$permission"
}
