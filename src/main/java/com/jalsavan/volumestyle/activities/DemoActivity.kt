/*
 * Builds a promotional screen from cached JSON, which Gson parses into AdDataResponse, and fills
 * the logo, description and button labels from its changeStatus part. Navigate opens
 * changeStatus.playStoreUrl through a view intent. Skip starts MainActivity with comeFromDemo set
 * and closes this screen, and back calls finishAffinity.
 */
package com.jalsavan.volumestyle.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.google.gson.Gson
import com.jalsavan.volumestyle.R
import app.core.readCacheFile
import listener.CompletionListener
import base.BaseActivity

class DemoActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adDataResponse: AdDataResponse

    override fun getLayoutId(): Int = R.layout.activity_demo

    override fun getListener(): CompletionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val jsonContent = readCacheFile()
        adDataResponse = Gson().fromJson(jsonContent, AdDataResponse::class.java)

        val changeAppResponse = adDataResponse.changeStatus

        // Errors while loading the logo are printed and skipped, so the rest of the screen still
        // fills in.
        try {
            val profileImageView = findViewById<AppCompatImageView>(R.id.ivLogo)
            Glide.with(this)
                .load(changeAppResponse?.appLogo)
                .into(profileImageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<AppCompatTextView>(R.id.tvDescription)?.text = changeAppResponse?.description


        // Trailing empty parts are dropped before the count is checked. Example: "Get it##Install"
        // gives Get it and Install for the two views, while text without ## gives a single part,
        // so the whole string goes to tvNavigate.
        val splitPlaceHolder = changeAppResponse?.buttonText?.split("##".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        if (splitPlaceHolder != null && splitPlaceHolder.size == 2) {
            findViewById<AppCompatTextView>(R.id.tvButtonFirst)?.text = splitPlaceHolder[0]
            findViewById<AppCompatTextView>(R.id.tvNavigate)?.text = splitPlaceHolder[1]
        } else {
            findViewById<AppCompatTextView>(R.id.tvNavigate)?.text = changeAppResponse?.buttonText
        }

        setupClickListeners()
    }

    private fun setupClickListeners() {
        findViewById<AppCompatTextView>(R.id.tvNavigate).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSkip).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvNavigate -> {
                // Reads the URL from the response parsed in init, which must have run first.
                openPlayStoreUrl(adDataResponse.changeStatus?.playStoreUrl)
            }

            R.id.tvSkip -> {
                openMainAndFinish()
            }
        }
    }

    private fun openPlayStoreUrl(url: String?) {
        // A null URL makes the tap do nothing.
        if (url != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            this.startActivity(intent)
        }
    }

    private fun openMainAndFinish() {
        val intent = Intent(this, MainActivity::class.java)
        // Sets the comeFromDemo extra to true for MainActivity.
        intent.putExtra("comeFromDemo", true)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        // finishAffinity closes this activity together with the ones below it in the task that
        // share its affinity, rather than returning to a previous screen.
        finishAffinity()
    }
}
