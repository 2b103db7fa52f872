package com.jalsavan.volumestyle.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalsavan.volumestyle.R
import listener.CompletionListener
import java.io.IOException
import base.BaseActivity

class LicenseDetailActivity : BaseActivity() {
    private var pathSeparator = "/"
    private var assetFolder = "license"

    override fun getLayoutId(): Int = R.layout.comman_activity_webview_all

    override fun getListener(): CompletionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()

        val webView = findViewById<WebView>(R.id.wvAll)
        val params: ViewGroup.MarginLayoutParams = webView?.layoutParams as ViewGroup.MarginLayoutParams
        // setMargins takes pixels, so the 20 on each side is not scaled by screen density.
        params.setMargins(20, 0, 20, 0)
        // Assigning the params back makes the view lay out again with the new margins.
        findViewById<WebView>(R.id.wvAll)?.layoutParams = params

        val statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        window.statusBarColor = statusBarColor

        loadLicenseFile()
    }

    private fun loadLicenseFile() {
        val webView = findViewById<WebView>(R.id.wvAll)
        if (webView != null) {
            // Passing true also clears disk files, so an older cached copy of the page is not
            // shown.
            webView.clearCache(true)
            webView.settings.builtInZoomControls = true
            webView.setInitialScale(2)
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
            try {
                val indexHtmlPath = assets.list(assetFolder)?.get(0)!!
                webView.loadUrl(
                    "file:///android_asset"
                            + pathSeparator
                            + assetFolder
                            + pathSeparator
                            + indexHtmlPath
                )
            } catch (e: IOException) {
                // Only an IOException from listing the assets is caught here.
                e.printStackTrace()
            }
        }
    }

    private fun setupToolbar() {
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle)?.text = getString(R.string.license_credits)

        findViewById<AppCompatImageView>(R.id.ivEnd)?.visibility = View.VISIBLE
        // The shared layout's back arrow belongs to the privacy screen; here the close icon does it.
        findViewById<AppCompatImageView>(R.id.ivBack)?.visibility = View.GONE

        // The close icon goes through onBackPressed, so it behaves like the system back.
        findViewById<AppCompatImageView>(R.id.ivEnd)?.setOnClickListener { view ->
            onCloseClicked(
                view
            )
        }
    }

    private fun onCloseClicked(view: View) {
        onBackPressed()
    }
}
