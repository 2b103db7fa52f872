/*
 * Lets the user pick apps from the device's launcher list and stores the picks as one
 * comma-separated package string in AppPref under PKG_NAME_FOR_OPEN_APP. init reads the saved
 * string. setupRecyclerView then shows a loading message, attaches an adapter and starts a
 * coroutine that queries packages on the IO dispatcher and passes them to the adapter. Tapping a
 * row toggles its flag and adds or removes its package in selectedApps, and both Done and back
 * write that string back.
 */
package com.jalsavan.volumestyle.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.adapter.AppListAdapter
import app.core.getAppIcon
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import listener.CompletionListener
import app.model.AppDetails
import analytics.saveClickForAnalytics
import com.common.module.view.CustomRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import base.BaseActivity

class AppListActivity : BaseActivity(), View.OnClickListener, CompletionListener {

    private lateinit var appPref: AppPref
    private var appList: List<AppDetails> = mutableListOf()
    private lateinit var appListAdapter: AppListAdapter
    /**
     * CoroutineScope() adds a Job to this context, so the cancel in onDestroy stops a package
     * query that is still running when the screen closes.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds comma-separated package names with a comma after each, e.g. "a,b,"; null or empty
     * means no app is picked.
     */
    private var selectedApps: String? = null
    private val rvAppList get() = findViewById<CustomRecyclerView>(R.id.rvAppList)

    override fun getLayoutId(): Int = R.layout.activity_app_list

    override fun getListener(): CompletionListener = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onDestroy() {
        if (activityScope.isActive) {
            activityScope.cancel()
        }
        super.onDestroy()
    }

    private fun init() {
        appPref = AppPref.getInstance()
        selectedApps = appPref.getValue<String?>("PKG_NAME_FOR_OPEN_APP")
        setupClickListeners()
        setupRecyclerView()
    }

    private fun setupClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivDone).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.ivDone -> {
                savePackageForOpenApp()
            }
        }
    }

    private fun savePackageForOpenApp() {
        appPref.setValue("PKG_NAME_FOR_OPEN_APP", selectedApps)
    }

    private fun setupRecyclerView() {
        showLoadingState()

        appListAdapter = object : AppListAdapter(this@AppListActivity, appList) {
            override fun onAppSelected(appDetails: AppDetails) {
                // Selection changes only once the list is non-empty, and notifyDataSetChanged then
                // rebinds the rows so their new flags show.
                if (appList.isNotEmpty()) {
                    toggleAppSelection(appDetails)
                    notifyDataSetChanged()
                }
            }
        }

        rvAppList.setAdapter(appListAdapter)

        loadAppNamesFromSystem()
    }

    private fun toggleAppSelection(appDetails: AppDetails) {
        if (appDetails.isSelected) {
            appDetails.isSelected = false

            // With a null or empty string there is nothing to strip, and this check also keeps the
            // !! in removeFromSelection from being reached with null.
            if (!selectedApps.isNullOrEmpty()) {
                selectedApps = removeFromSelection(appDetails.packageName)
            }
        } else {
            appDetails.isSelected = true

            selectedApps = addToSelection(appDetails.packageName)
        }
    }

    private fun removeFromSelection(packageName: String): String? {
        var result = selectedApps!!

        if (isPicked(packageName)) {
            // Example: "a,b," splits to [a, b, ""]; removing a leaves [b, ""], which joins back to
            // "b,", so the trailing-comma form is kept.
            result = (result.split(",") - packageName).joinToString(",")
        }

        return result
    }

    /**
     * Whole entries of the comma-separated selectedApps are compared, so no name matches a prefix of another.
     */
    private fun isPicked(packageName: String) = selectedApps.orEmpty().split(",").contains(packageName)

    private fun addToSelection(packageName: String): String {
        var result = selectedApps.orEmpty()

        if (!isPicked(packageName)) {
            // Example: adding c to "a," gives "a,c,", and a name already present is not added
            // twice.
            result += "$packageName,"
        }

        return result
    }

    private fun loadAppNamesFromSystem() {
        activityScope.launch {
            // The package query and icon loading run on the IO dispatcher, off the UI thread.
            appList = withContext(Dispatchers.IO) { queryLaunchableApps(this@AppListActivity) }

            withContext(Dispatchers.Main) {
                appListAdapter.setApps(appList)
            }

            // Replaces the loading text with the no-data text, passing false where
            // showLoadingState passes true.
            rvAppList.setEmptyData(getString(R.string.no_data_found), false)
        }
    }

    private fun queryLaunchableApps(context: Context): List<AppDetails> {
        val appList = mutableListOf<AppDetails>()

        // A MAIN action with the LAUNCHER category matches the activities listed in the
        // home-screen launcher.
        val mainIntent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }

        val launchableApps = context.packageManager.queryIntentActivities(mainIntent, 0)

        launchableApps.forEach { resolveInfo ->
            val packageName = resolveInfo.activityInfo.packageName.trim { it <= ' ' }

            // Skips this app's own package, comparing the names without regard to case.
            if (!packageName.equals(this.packageName, ignoreCase = true)) {

                val appDetails = AppDetails().apply {
                    icon = getAppIcon(this@AppListActivity, packageName)
                    appName = resolveInfo.loadLabel(context.packageManager).toString().trim { it <= ' ' }
                    this.packageName = packageName
                    // Rows start out checked when their package is already in the saved string.
                    isSelected = isPicked(packageName)
                }

                appList.add(appDetails)
            }
        }

        return appList
    }

    private fun showLoadingState() {
        // Binds llEmptyViewMain as the list's empty view before the loading text is set.
        rvAppList?.setEmptyView(findViewById(R.id.llEmptyViewMain))
        rvAppList?.setEmptyData(getString(R.string.loading), true)
    }

    override fun onComplete() {
    }

    override fun onBackPressed() {
        // Back also saves the current selection, so the choice is kept even if Done was never
        // tapped.
        savePackageForOpenApp()

        saveClickForAnalytics("App List Screen", "backpress")

        super.onBackPressed()
    }
}
