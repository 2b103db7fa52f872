package base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.core.AppOpenManager
import com.common.module.storage.AppPref
import com.google.android.ump.ConsentForm
import com.jalsavan.volumestyle.application.BaseApplication
import listener.CompletionListener
import listener.LoadListener

/**
 * Sets the content view from getLayoutId and calls the listener's onComplete; once the subclass's
 * onCreate has run, a LoadListener gets onLoaded(true). On coming back to the foreground it shows
 * the app-open ad, which the first screen has already fetched.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Whether the app-open ad may show on the next resume; a subclass clears it when it comes back
     * from a screen it opened itself (onActivityResult), so no ad covers that return.
     */
    var isFlag: Boolean = true

    open fun getLayoutId(): Int? = null

    open fun getListener(): CompletionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId()?.let { setContentView(it) }
        // Built here, before the screen starts, so the manager tracks it as the current activity.
        AppOpenManager.getInstance(BaseApplication.instance)?.loadAd(true, true, !isAdFree())
        getListener()?.onComplete()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        (this as? LoadListener)?.onLoaded(true)
    }

    override fun onResume() {
        super.onResume()
        if (appStopped && resumeFlag && isFlag && !isAdFree()) {
            AppOpenManager.getInstance(BaseApplication.instance)?.showAdIfAvailable(true, true, true)
        }
        appStopped = false
        resumeFlag = true
        isFlag = true
    }

    private fun isAdFree() = AppPref.getInstance().sharedPreferences.getBoolean(AppPref.REMOVE_ADS_KEY, false)

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }

    fun showConsentForm() {
        ConsentForm.show(this) { }
    }

    fun refreshScreen() {
        recreate()
    }

    companion object {
        /** Set when the whole app went to the background. */
        private var appStopped = false

        /** Cleared by an activity, before its onResume, to skip the app-open ad once. */
        private var resumeFlag = true

        fun setAppStopped(stopped: Boolean) {
            appStopped = stopped
        }

        fun setResumeFlag(flag: Boolean) {
            resumeFlag = flag
        }
    }
}
