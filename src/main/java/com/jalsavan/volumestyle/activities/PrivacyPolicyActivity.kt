/*
 * Shows a web page in a WebView under a titled header, loading the URL passed in the launching
 * intent's "url" extra. onCreate inflates the shared web-view layout and runs init, which sets up
 * the header, colours the status bar, adds side margins to the WebView and loads the page.
 */
package com.jalsavan.volumestyle.activities

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.R.id as ViewIds

class PrivacyPolicyActivity : AppCompatActivity() {

    private fun setupHeader() {
        findViewById<AppCompatTextView>(ViewIds.tvTitle)?.apply {
            text = getString(R.string.privacy_policy)
        }
        findViewById<AppCompatImageView>(ViewIds.ivBack)?.apply {
            setOnClickListener {
                // The back arrow goes through onBackPressed, so it acts the same as the system
                // back key.
                this@PrivacyPolicyActivity.onBackPressed()
            }
        }
    }

    private fun init() {
        setupHeader()
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
        findViewById<WebView>(ViewIds.webView).let {
            val lpr = it?.layoutParams as ViewGroup.MarginLayoutParams
            // setMargins takes raw pixels, not dp: 20 px on the left and right, none on top or
            // bottom.
            lpr.setMargins(20, 0, 20, 0)
            // Assigning the params back makes the view pick up the changed margins on its next
            // layout.
            findViewById<WebView>(ViewIds.webView)?.layoutParams = lpr
        }
        loadPolicyPage()
    }

    private fun loadPolicyPage() {
        val url: String?
        if (intent == null) {
            finish()
        }
        val webView = findViewById<WebView>(ViewIds.webView)
        if (webView != null) {
            webView.clearCache(true)
            webView.settings.javaScriptEnabled = true
            webView.settings.builtInZoomControls = true
            // Scale 1 is a percentage; with overview mode and a wide viewport, the page opens
            // zoomed out to fit the screen width, and the built-in controls let the reader zoom
            // back in.
            webView.setInitialScale(1)
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
            url = intent.getStringExtra("url")
            // With no "url" extra, nothing is loaded and the WebView stays blank.
            if (url != null) {
                webView.loadUrl(url)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comman_activity_webview_all)
        init()
        setupHeader()
        loadPolicyPage()
    }
}
