package com.jalsavan.volumestyle.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.core.AppConfig
import app.core.PermissionUtils
import app.core.isInstalledFromStore
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R

/**
 * Launcher screen: records whether the app came from a store, then after a second opens the
 * Bluetooth permission screen (Android 12+, permission missing) or MainActivity.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AppPref.getInstance().setValue(AppPref.IS_FROM_PLAY_STORE, isInstalledFromStore())
        Handler(Looper.getMainLooper()).postDelayed({
            val next =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    !PermissionUtils.hasPermissions(this, AppConfig.bluetoothPermissions)
                ) RequestBluetoothPermissionActivity::class.java
                else MainActivity::class.java
            startActivity(Intent(this, next))
            finish()
        }, 1000)
    }
}
