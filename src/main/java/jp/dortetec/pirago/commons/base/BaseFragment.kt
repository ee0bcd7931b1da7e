/*
 * Gives screens hosted in the main activity a shared frame: each subclass layout is placed inside
 * a common container that also holds loading, network-error and empty-list panels, and on resume
 * the main activity's title, side icons, notification badge and ad banner are set from overridable
 * hooks. onCreate sets up the presenter, then passes the arguments, the saved state and the
 * activity's launch extras to hooks. onCreateView builds the frame once, then calls setUpView,
 * initView and initData in that order. The initial* methods show at most one of the three panels,
 * and initialResponseHandled hides all of them.
 */
package jp.dortetec.pirago.commons.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.mvp.MVPView
import jp.dortetec.pirago.commons.extensions.hideKeyboard
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.faqdetail.FAQDetailFragment
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.listvideo.ListVideoFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.photodetail.PhotoDetailFragment

abstract class BaseFragment : Fragment(), MVPView {

    /* action */
    private var fragmentViewParent: ViewGroup? = null
    private var reInitDataOnResume = false

    /* UI element */
    private var initialProgressBar: View? = null
    private var initialNetworkError: View? = null
    private var initialEmptyList: View? = null
    private var btnReload: Button? = null
    private var tvEmptyText: TextView? = null

    /* data title bar */
    private var titleString: String? = null
    /**
     * Set by updateTitle(String); when non-null it takes precedence over the resource title in
     * setTitle.
     */
    private var titleStringUpdate: String? = null
    /**
     * A value of 0 means not yet resolved: getTitleString fills it lazily from getTitleResId, and
     * updateTitle(Int) overrides it.
     */
    private var titleResId: Int = 0
    /**
     * Resolved lazily from getRightIconId on the first getRightIcon call; 0 means none yet.
     */
    private var iconRightResId: Int = 0
    /**
     * The renamed JVM accessors keep the property's generated getter and setter from clashing with
     * the explicit getRootView and setRootView below.
     */
    @get:JvmName("rootViewRef") @set:JvmName("rootViewRef")
    protected var rootView: ViewGroup? = null
    /**
     * Badge count; 0 hides the badge in setNumberNotification.
     */
    private var numberNotify: Int = 0
    /**
     * return layout id.
     *
     * @return id.
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    protected fun getRootView(): ViewGroup? {
        return rootView
    }

    protected fun setRootView(rootView: ViewGroup?){
        this.rootView = rootView
    }

    @StringRes
    open fun getTitleResId(): Int {
        return 0
    }

    /**
     * The default empty string blanks the title when setTitleCustom runs, unless a subclass
     * overrides this.
     */
    open fun getTitleResCustom(): String? {
        return ""
    }

    @DrawableRes
    open fun getRightIconId(): Int {
        return 0
    }
    @DrawableRes
    open fun getLeftIconId(): Int {
        return 0
    }

    @StringRes
    open fun getEmptyTextResId(): Int {
        return 0
    }

    /**
     * init view and data.
     */
    protected abstract fun initView()

    protected abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializePresenter()
        handleArguments(arguments)
        handleSavedInstanceState(savedInstanceState)
        // Extras come from the hosting activity's intent, so every fragment in that activity sees
        // the same bundle; activity!! throws if the fragment is not attached.
        handleExtras(activity!!.intent.extras)
    }

    open fun handleArguments(arguments: Bundle?) {

    }

    open fun handleSavedInstanceState(savedInstanceState: Bundle?) {

    }

    open fun handleExtras(extras: Bundle?) {
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Reuses the stored root view when one exists, so inflation and the init calls run only
        // until onDestroy clears it.
        return getRootView() ?: createRootView(inflater, container)
    }

    private fun createRootView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // Builds the shared frame; the subclass layout is inflated separately and added to
        // layout_content.
        val rootView = inflater!!.inflate(R.layout.fragment_base, container, false) as ViewGroup
        setRootView(rootView)
        fragmentViewParent = rootView.findViewById(R.id.layout_content)
        fragmentViewParent!!.addView(inflater.inflate(getLayoutId(), container, false))
        initialProgressBar = getRootView()?.findViewById(R.id.layout_loading)
        // error
        initialNetworkError = getRootView()?.findViewById(R.id.layout_error)
        // empty list
        initialEmptyList = getRootView()?.findViewById(R.id.layout_empty)
        // Runs before initView and initData, so the panels are already hidden for plain fragments
        // before subclass code can show one again.
        bypassCommonNetworkLoadingIfNecessary()
        setUpView()
        initView()
        initData()
        return getRootView()!!
    }

    private fun bypassCommonNetworkLoadingIfNecessary() {
        // Fragments that do not implement the marker interface have every panel hidden at once;
        // implementers keep the layout's initial state until they call an initial* method.
        if (this !is CommonNetworkLoadingAndErrorHandling) {
            initialResponseHandled()
        }
    }

    protected abstract fun initializePresenter()

    private fun reInitData() {
        if (isVisible) {
            reInitDataOnResume = false
            initialProgressBar?.visibility = View.VISIBLE
            initialNetworkError?.visibility = View.GONE
            initData()
        } else {
            reInitDataOnResume = true
        }
    }

    override fun onDestroy() {
        fragmentViewParent = null
        rootView=null
        activity!!.hideKeyboard()
        super.onDestroy()
    }

    override fun onDestroyView() {
        activity!!.hideKeyboard()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setNumberNotification()
        setIconRight()
        setIconLeft()
        setTitle()
        setShowAdMob()
        // The !! throws if the host is not a MainActivity.
        val currentFragment = FragmentUtils.getCurrentFragment(getMainActivity()!!, R.id.container)
        // For these three screens the custom title replaces the one setTitle wrote just above.
        if (currentFragment is PhotoDetailFragment ||
                currentFragment is ListVideoFragment ||
                currentFragment is FAQDetailFragment) {
            setTitleCustom()
        }
        if (reInitDataOnResume) {
            reInitData()
        }
    }

    /**
     * Precedence example: after updateTitle("News") the bar shows "News"; without it, the resource
     * title is used; if that resolves to null, the bar is blanked.
     */
    private fun setTitle() {
        if (this.activity is AppCompatActivity) {
            titleString = titleStringUpdate ?: getTitleString()
            if (titleString != null) {
                getMainActivity()?.tvTitle?.text = titleString
            } else {
                getMainActivity()?.tvTitle?.text = ""
            }
        }

    }

    private fun setTitleCustom() {
        if (this.activity is AppCompatActivity) {
            titleString = getTitleResCustom()
            getMainActivity()?.tvTitle?.text = titleString ?: ""
        }

    }

    private fun showAndHideOthers(target: View?) {
        showOrHide(initialProgressBar, target)
        showOrHide(initialNetworkError, target)
        showOrHide(initialEmptyList, target)
    }

    private fun showOrHide(subject: View?, target: View?) {
        // Compares by identity; when the target is fragmentViewParent, no panel matches, so all
        // three are hidden.
        subject?.visibility = if (subject === target) View.VISIBLE else View.GONE
    }

    protected fun initialLoadingProgress() {
        showAndHideOthers(initialProgressBar)
    }

    protected fun initialNetworkError() {
        showAndHideOthers(initialNetworkError)
    }

    protected fun initialResponseHandled() {
        showAndHideOthers(fragmentViewParent)
    }

    interface CommonNetworkLoadingAndErrorHandling

    /**
     * If getTitleResId also returns 0, titleResId stays 0, null is returned, and the hook is asked
     * again on the next call.
     */
    private fun getTitleString(): String? {
        if (titleResId == 0) {
            titleResId = getTitleResId()
        }
        return if (titleResId > 0) {
            getString(titleResId)
        } else {
            null
        }
    }

    /**
     * Does not clear titleStringUpdate, so a string set earlier through updateTitle(String) still
     * takes precedence.
     */
    fun updateTitle(resId: Int) {
        titleResId = resId
        setTitle()
    }

    fun updateTitle(strTitle: String) {
        titleStringUpdate = strTitle
        setTitle()
    }

    fun showNumberNotify(number: Int) {
        numberNotify = number
        setNumberNotification()
    }

    /**
     * Renamed JVM getter avoids a clash with the explicit getMainActivity function.
     */
    val mainActivity: MainActivity?
        @JvmName("mainActivityRef") get() = getMainActivity()

    fun getMainActivity(): MainActivity? {
        return if (activity != null) {
            activity as? MainActivity
        } else {
            null
        }
    }

    open fun setUpView() {
        // initial view
        btnReload = getRootView()?.findViewById(R.id.initialReloadButton)
        // Retry shows the progress panel, then reruns initData; the subclass must call
        // initialResponseHandled or initialNetworkError afterwards to leave that state.
        btnReload?.setOnClickListener {
            showAndHideOthers(initialProgressBar)
            initData()
        }
        // text empty
        tvEmptyText = getRootView()?.findViewById(R.id.tv_empty_text)
        // Only overrides the layout's empty text when a subclass supplies a non-zero resource.
        if (getEmptyTextResId() != 0) {
            tvEmptyText?.setText(getEmptyTextResId())
        }
    }

    open fun showAdMob(): Boolean {
        return true
    }

    private fun setShowAdMob() {
        if (showAdMob()) {
            // Hidden for premium users and for screens whose showAdMob returns false; the !! calls
            // throw if isPremium is null or the host is not a MainActivity.
            if (UserManager.userDetail.isPremium!!) {
                getMainActivity()!!.adView.visibility = View.GONE
            } else {
                getMainActivity()!!.adView.visibility = View.VISIBLE
            }
        } else {
            getMainActivity()!!.adView.visibility = View.GONE
        }
    }

    private fun setIconRight() {
        // When an icon exists, getRightIcon is called twice, so two drawables are loaded.
        if (getRightIcon() == null) {
            getMainActivity()?.ivRightButton?.visibility = View.INVISIBLE
        } else {
            getMainActivity()?.ivRightButton?.visibility = View.VISIBLE
            getMainActivity()?.ivRightButton?.setImageDrawable(getRightIcon())
        }
    }

    /**
     * Left icon rules: 0 shows the back arrow, ic_none hides the button but keeps its space, and
     * any other id is shown as given.
     */
    private fun setIconLeft() {
        getMainActivity()?.ivLeftButton?.visibility = View.VISIBLE
        val leftIconId = getLeftIconId()
        if (leftIconId != 0) {
            if (leftIconId != R.drawable.ic_none)
                getMainActivity()?.ivLeftButton?.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                resources,
                                getLeftIconId(),
                                null
                        )
                )
            else {
                getMainActivity()?.ivLeftButton?.visibility = View.INVISIBLE
            }
        } else {
            getMainActivity()?.ivLeftButton?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_arrow_back,
                            null
                    )
            )
        }
    }

    private fun getRightIcon(): Drawable?
    {
        // Only a positive id loads a drawable; 0 or negative values give null, which hides the
        // right button.
        if (iconRightResId == 0) {
            iconRightResId = getRightIconId()
        }
        return if (iconRightResId > 0) {
            ResourcesCompat.getDrawable(
                    resources,
                    iconRightResId,
                    null
            )
        } else {
            null
        }
    }

    private fun setNumberNotification() {
        val currentFragment = FragmentUtils.getCurrentFragment(getMainActivity()!!, R.id.container)
        // A count of 0 hides the badge; a non-zero count is shown only when the current fragment
        // is HomeFragment, and on other screens the badge visibility is left as it was. Example:
        // 12 shows "9+" and 7 shows "7".
        when {
            numberNotify == 0 -> getMainActivity()?.tvNumberNotification?.visibility = View.GONE
            currentFragment is HomeFragment -> {
                getMainActivity()?.tvNumberNotification?.visibility = View.VISIBLE
                if (numberNotify >= 10) {
                    getMainActivity()?.tvNumberNotification?.text = "9+"
                } else {
                    getMainActivity()?.tvNumberNotification?.text = numberNotify.toString()
                }
            }
        }
    }
}
