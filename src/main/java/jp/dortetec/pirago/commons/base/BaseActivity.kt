/*
 * Base screen that applies the stored app language before the activity is created, then inflates
 * the subclass layout and runs presenter setup, view lookup and intent handling in a fixed order.
 * Context, resource and locale queries all pass through one LocalizationActivityDelegate, so later
 * resource lookups follow the chosen language. A shared loading overlay serves as the MVP progress
 * indicator and blocks back presses while shown. Helpers pop the fragment back stack and open the
 * system settings page for a package.
 */
package jp.dortetec.pirago.commons.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import com.google.android.material.appbar.AppBarLayout

import java.util.Locale

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.mvp.MVPView
import jp.dortetec.pirago.commons.extensions.isNull
import jp.dortetec.pirago.commons.listener.OnLeftClickListener
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.manager.UserManager

import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(), MVPView, OnLocaleChangedListener {

    /**
     * Built at construction, so it already exists when attachBaseContext runs, which happens
     * before onCreate.
     */
    private val localizationDelegate = LocalizationActivityDelegate(this)

    /**
     * Layout resource id passed to setContentView in onCreate, before initView looks up any views.
     */
    abstract val layout: Int

    var appBarLayout: AppBarLayout? = null

    var toolbar: Toolbar? = null
    /**
     * Stays null when the layout has no layoutLoading view, which turns the progress methods into
     * no-ops and lets back presses always proceed.
     */
    var layoutLoading: View? = null
    /**
     * JvmName renames the generated setter so it does not clash with the explicit
     * setOnLeftClickListener below, which has the same JVM signature.
     */
    @set:JvmName("assignOnLeftClickListener")
    var onLeftClickListener: OnLeftClickListener? = null
    @set:JvmName("assignOnRightClickListener")
    var onRightClickListener: OnRightClickListener? = null

    fun setOnLeftClickListener(listener: OnLeftClickListener?) {
        onLeftClickListener = listener
    }

    fun setOnRightClickListener(listener: OnRightClickListener?) {
        onRightClickListener = listener
    }

    override fun onBeforeLocaleChanged() {}
    override fun onAfterLocaleChanged() {}
    
    override fun onCreate(savedInstanceState: Bundle?) {
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate()
        // Runs before super.onCreate and setContentView so the inflated layout already uses the
        // stored language.
        checkLanguage()
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        // The presenter is set up before initView and initData, so both can use it.
        initializePresenter()
        sendScreenName()
        initView()
        initData()
    }

    private fun checkLanguage() {
        val strLanguage = UserManager.strLanguage
        // A null or empty stored language leaves the current locale untouched, and an unrecognised
        // code falls back to English.
        if (!strLanguage.isNullOrEmpty()) {
            when (strLanguage) {
                "en" -> {
                    val locale = Locale.ENGLISH
                    setLocale(locale)
                }
                "ja" -> {
                    val locale = Locale.JAPAN
                    setLocale(locale)
                }
                "vi" -> {
                    // Locale has no Vietnamese constant, so the bare language code is passed
                    // instead.
                    setLanguage("vi")
                }
                else -> {
                    val locale = Locale.ENGLISH
                    setLocale(locale)
                }
            }
        }
    }

    protected abstract fun initializePresenter()

    open fun initView() {
        appBarLayout = findViewById(R.id.appbar)
        toolbar = findViewById(R.id.toolbar)
        layoutLoading = findViewById(R.id.layoutLoading)
        // Consume clicks so views behind the loading overlay stay untouchable
        layoutLoading?.setOnClickListener { }
    }

    open fun initData() {
        handleIntent(intent)
    }

    open fun handleIntent(intent: Intent?) {

    }

    private val screenName: String
        get() = ""

    private fun sendScreenName() {
        val screen = screenName
        if (!screen.isNull()) {
            Timber.e("BaseActivity $screen")
        }
    }

    override fun onBackPressed() {
        // Back presses are ignored while the loading overlay is visible.
        if (layoutLoading?.visibility != View.VISIBLE) {
            super.onBackPressed()
        }
    }

    fun popEntireFragmentBackStack() {
        // The count is read once and one pop is queued per entry; pops run asynchronously, so the
        // stack is empty only after the pending transactions execute.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        for (i in 0 until backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
    }

    fun popBackStack() {
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        if (backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }

    fun popTagBackStack(tag: String) {
        // The inclusive flag removes the tagged entry along with every entry above it; if no entry
        // has the tag, nothing is popped.
        supportFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun goToAppPermissionSetting(applicationId: String) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A package: URI selects which app's details screen Settings opens.
        val uri = Uri.fromParts("package", applicationId, null)
        intent.data = uri
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * type is ignored, so every kind of progress shows the same overlay.
     */
    override fun showProgress(type: Int?) {
        layoutLoading?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        layoutLoading?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        localizationDelegate.onResume(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the delegate's locale; a null base is passed on unchanged.
        super.attachBaseContext(if (newBase != null) localizationDelegate.attachBaseContext(newBase) else null)
    }

    override fun getApplicationContext(): Context {
        // Returns delegate-adjusted objects so strings resolve in the selected language.
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return localizationDelegate.getResources(super.getResources())
    }

    fun setLanguage(language: String) {
        localizationDelegate.setLanguage(this, language)
    }

    fun setLanguage(language: String, country: String) {
        localizationDelegate.setLanguage(this, language, country)
    }

    fun setLanguage(locale: Locale) {
        localizationDelegate.setLanguage(this, locale)
    }

    fun getCurrentLanguage(): Locale {
        return localizationDelegate.getLanguage(this)
    }

    /**
     * Same call as setLanguage(Locale), kept private for checkLanguage.
     */
    private fun setLocale(locale: Locale) {
        localizationDelegate.setLanguage(this, locale)
    }
}
