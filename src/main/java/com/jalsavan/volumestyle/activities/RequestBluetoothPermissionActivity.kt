/*
 * Asks for the Bluetooth permissions listed in AppConfig.bluetoothPermissions, then opens
 * MainActivity once all of them are granted. The grant button either requests them with code 12345
 * or goes straight on if they are already held. Replies come back through
 * onRequestPermissionsResult, or through onActivityResult when the rationale dialog sends the user
 * to app settings with the same code. Both handlers build a label for scan or connect permissions
 * that can no longer be requested. They then show a rationale dialog whose positive action asks
 * again or opens settings.
 */
package com.jalsavan.volumestyle.activities

import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import app.core.AppConfig
import app.core.PermissionUtils
import app.core.openAppSettings
import com.jalsavan.volumestyle.R
import listener.CompletionListener
import com.jalsavan.volumestyle.R.id as ViewIds
import base.BaseActivity

class RequestBluetoothPermissionActivity : BaseActivity() , CompletionListener {

    /**
     * Registers this activity as its own CompletionListener, and its onComplete is empty.
     */
    override fun getListener(): CompletionListener? = this

    override fun getLayoutId(): Int? =
        R.layout.activity_request_bluetooth_permission

    private fun bindPermissionButton() {
        findViewById<AppCompatTextView>(ViewIds.tvGrantPermission).apply {
            setOnClickListener {
                // The button re-checks the grants at click time, so a user who is already granted
                // skips the system prompt entirely.
                if (!hasBluetoothPermissions()) {
                    PermissionUtils.requestPermissions(
                        this@RequestBluetoothPermissionActivity,
                        AppConfig.bluetoothPermissions,
                        12345
                    )
                } else
                    launchMainActivity()
            }
        }
    }

    private fun hasBluetoothPermissions() =
        PermissionUtils.hasPermissions(
            this, AppConfig.bluetoothPermissions
        )

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code 12345 is also passed to openAppSettings, so on return the current grants are
            // checked again rather than the resultCode.
            12345 -> {
                if (PermissionUtils.hasPermissions(
                        this,
                        AppConfig.bluetoothPermissions
                    )
                ) {
                    launchMainActivity()
                } else {
                    val permission = StringBuilder()
                    var showPermission = true
                    // Scan and connect share one showPermission flag, so nearby_and_ is appended
                    // at most once. For example, with both blocked, the first one appends it and
                    // the second one sees the flag already false.
                    for (i in AppConfig.bluetoothPermissions.indices) {
                        if (AppConfig.bluetoothPermissions[i] == "android.permission.BLUETOOTH_SCAN") {
                            if (!PermissionUtils.canRequestPermission(
                                    this,
                                    AppConfig.bluetoothPermissions[i]
                                )
                            ) {
                                if (showPermission) {
                                    permission.append(getString(R.string.nearby_and_))
                                    showPermission = false
                                }
                            }
                        }
                        if (AppConfig.bluetoothPermissions[i] == "android.permission.BLUETOOTH_CONNECT") {
                            if (!PermissionUtils.canRequestPermission(
                                    this,
                                    AppConfig.bluetoothPermissions[i]
                                )) {
                                if (showPermission) {
                                    permission.append(getString(R.string.nearby_and_))
                                    showPermission = false
                                }
                            }
                        }
                    }
                    if (!permission.isBlank()) {
                        // Runs only when something was appended; it drops the last two characters
                        // of that text before adding the _permission suffix.
                        permission.delete(permission.length - 2, permission.length)
                        permission.append(getString(R.string._permission))
                    }
                    // showPermission is still true only when no scan or connect entry was found
                    // unrequestable. On Android 12 (S) and later that case gets
                    // please_allow_precise; every other case gets allow_msg.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && showPermission) {
                        showPermissionRationale(
                            requestCode, permission.toString(),
                            getString(R.string.please_allow_precise),
                            AppConfig.bluetoothPermissions
                        )
                    } else
                        showPermissionRationale(
                            requestCode, permission.toString(),
                            getString(R.string.allow_msg),
                            AppConfig.bluetoothPermissions
                        )
                }
            }
        }
    }

    private fun showPermissionRationale(
        requestCode: Int,
        permission: String,
        msg: String,
        permissions: Array<String>
    ) {
        // Any rationale dialog already showing is dismissed before the one for this result opens.
        PermissionUtils.dismissRationaleDialog()
        PermissionUtils.showRationaleDialog(this,
            permission, msg,{
            // If the permissions can no longer be requested, the positive action opens app
            // settings, and the return lands in onActivityResult. Otherwise it asks again and the
            // reply lands in onRequestPermissionsResult. The second, empty lambda means dismissing
            // the dialog does nothing.
            if (!PermissionUtils.canRequestPermissions(
                    this, permissions)
            )
                openAppSettings(requestCode)
            else
                PermissionUtils.requestPermissions(
                    this,
                    permissions,
                    requestCode
                )
        },{

        })


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById(ViewIds.tbMain)
        setToolbar(toolbar)
        bindPermissionButton()
    }

    fun launchMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the current task before MainActivity starts, so back
        // from MainActivity cannot return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            12345 -> {
                // permissionCount tallies granted entries and is compared with grantResults.size
                // below. For example, with two permissions and one granted, the count is 1, not 2,
                // so the rationale is shown.
                var permissionCount = 0
                var showPermission = true
                val permission = StringBuilder()
                for (i in grantResults.indices) {
                    if (grantResults[i] == PERMISSION_GRANTED) {
                        permissionCount++
                    } else {
                        // Only denied entries reach here, and they build the same label as in
                        // onActivityResult.
                        if (permissions[i] == "android.permission.BLUETOOTH_SCAN") {
                            if (!PermissionUtils.canRequestPermission(
                                    this,
                                    permissions[i]
                                )
                            ) {
                                if (showPermission) {
                                    permission.append(getString(R.string.nearby_and_))
                                    showPermission = false
                                }
                            }
                        }
                        if (permissions[i] == "android.permission.BLUETOOTH_CONNECT") {
                            if (!PermissionUtils.canRequestPermission(
                                    this,
                                    permissions[i]
                                    )
                            ) {
                                if (showPermission) {
                                    permission.append(getString(R.string.nearby_and_))
                                    showPermission = false
                                }
                            }
                        }
                    }
                }
                if (!permission.isBlank()) {
                    permission.delete(permission.length - 2, permission.length)
                    permission.append(getString(R.string._permission))
                }
                // The size check matters because Android delivers empty arrays when a request is
                // interrupted. Without it, 0 == 0 would launch MainActivity with nothing granted.
                if (permissionCount == grantResults.size && grantResults.size != 0) {
                    launchMainActivity()
                } else {
                    // The message is chosen the same way as in onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S&& showPermission) {
                        showPermissionRationale(
                            requestCode, permission.toString(),
                            getString(R.string.please_allow_precise),
                            AppConfig.bluetoothPermissions
                        )
                    } else
                        showPermissionRationale(
                            requestCode, permission.toString(),
                            getString(R.string.allow_msg),
                            AppConfig.bluetoothPermissions
                        )
                }
            }
        }
    }

    override fun onResume() {
        // The flag is cleared before super.onResume(), so BaseActivity's resume handling already
        // sees false.
        BaseActivity.setResumeFlag(false)
        super.onResume()
    }

    override fun onComplete() {}

}
