/*
 * Hosts the app's fragments under one toolbar and ad banner. initView wires the toolbar buttons,
 * tracks the back-stack size and asks for camera and storage permissions. Once they are granted,
 * flowShowScreen picks the first screen from UserManager: language choice, home or login. Back
 * handling runs through onLeftClickListener, whose returned code picks the action, and falls back
 * to onBackStack, which pops a fragment or, at the root, asks before finishing. Permission answers
 * continue the chain in onRequestPermissionsResult, and a denial closes the activity.
 */
package jp.dortetec.pirago.view.main

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseActivity
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.AppLifeCycleListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.commons.utils.PermissionUtils
import jp.dortetec.pirago.view.dialog.InfoUserDialog
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.notification.NotificationFragment
import jp.dortetec.pirago.view.photodetail.PhotoDetailFragment
import jp.dortetec.pirago.view.selectlanguage.LanguageFragment

import timber.log.Timber

class MainActivity : BaseActivity(), MainContract.View {

    /********* Variables, Values start here **********/

    var presenter = MainPresenter()
    /**
     * Told through onAppKilled when the activity stops while PhotoDetailFragment is current in the
     * container; when null, nothing is told.
     */
    var appStateDelegate: AppLifeCycleListener? = null
    /**
     * Kept equal to the fragment manager's back-stack entry count by the listener from
     * setUpBackStackChange; onBackStack pops while it is above zero and offers to exit at zero.
     */
    private var backStackCount: Int = 0
    /**
     * While true, onKeyDown returns false at once for every key, so the back key is not handled
     * here.
     */
    var isUploadingPhoto = false
    var ivRightButton: ImageView? = null
    var ivLeftButton: ImageView? = null
    var tvTitle: TextView? = null
    var tvNumberNotification: TextView? = null
    lateinit var adView: AdView

    /********* Variables, Values finish here **********/

    /********* Override functions start here **********/
    override val layout: Int = R.layout.activity_main

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun initView() {
        super.initView()
        ivRightButton = findViewById(R.id.ivRightButton)
        ivLeftButton = findViewById(R.id.ivLeftButton)
        tvTitle = findViewById(R.id.tvTitle)
        tvNumberNotification = findViewById(R.id.tvNumberNotification)
        adView = findViewById(R.id.adView)
        // The tap forwards to whatever onRightClickListener is set; with none set, it does
        // nothing.
        ivRightButton?.setOnClickListener {
            onRightClickListener?.onRightPress()
        }
        ivLeftButton?.setOnClickListener {
            onBackPressed()
        }
        setUpToolbar()
        setUpBackStackChange()
        // Both calls must return true for the first screen to show now, and && skips the storage
        // request when the camera call returns false; otherwise the chain continues in
        // onRequestPermissionsResult.
        if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST_CODE, Manifest.permission.CAMERA)
            && PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            flowShowScreen()
        }
        // Only a failed ad load is logged; the other listener callbacks do nothing.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                //no-op
            }

            override fun onAdClosed() {
                //no-op
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                Timber.e("---------------- : %s", adError.message)
            }

            override fun onAdLeftApplication() {
                //no-op
            }

            override fun onAdLoaded() {
                //no-op
            }

            override fun onAdOpened() {
                //no-op
            }
        }
    }


    /**
     * The order matters because a blank language wins even for a signed-in user. For example,
     * saved loginData with no language still shows the language screen, and only loginData set by
     * LoginPresenter leads to home.
     */
    private fun flowShowScreen() {
        if (UserManager.strLanguage.isNullOrBlank()) {
            showSelectLanguage()
        } else if (UserManager.loginData != null) {
            showHomeView()
        } else {
            showLoginView()
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar((toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
    }

    private fun setUpBackStackChange() {
        supportFragmentManager.addOnBackStackChangedListener {
            backStackCount = supportFragmentManager.backStackEntryCount
        }
    }

    /**
     * Reuses a fragment found by tag or makes a new one, clears the whole back stack, then adds
     * the fragment only if it is not already added. The home and language screens follow the same
     * steps.
     */
    private fun showLoginView() {
        var fragment =
            supportFragmentManager.findFragmentByTag(LoginFragment.TAG) as? LoginFragment
        if (fragment == null) {
            fragment = LoginFragment.newInstance()
        }
        popEntireFragmentBackStack()
        if (!fragment.isAdded) {
            FragmentUtils.showFragment(this, fragment, false, null, LoginFragment.TAG, false, null)
        }
    }

    private fun showHomeView() {
        var fragment =
            supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as? HomeFragment
        if (fragment == null) {
            fragment = HomeFragment.newInstance()
        }
        popEntireFragmentBackStack()
        if (!fragment.isAdded) {
            FragmentUtils.showFragment(this, fragment, false, null, HomeFragment.TAG, false, null)
        }
    }


    private fun showSelectLanguage() {
        var fragment =
            supportFragmentManager.findFragmentByTag(LanguageFragment.TAG) as? LanguageFragment
        if (fragment == null) {
            fragment = LanguageFragment.newInstance()
        }
        popEntireFragmentBackStack()
        if (!fragment.isAdded) {
            FragmentUtils.showFragment(this, fragment, false, null, LanguageFragment.TAG, false, null)
        }
    }

    override fun onError(message: String?) {

    }

    override fun onException(error: Exception) {

    }

    override fun showEmpty() {

    }

    /**
     * onLeftPress returns a code: 0 opens notifications, 1 goes back, 2 asks before closing the
     * add-thread screen, and 3 or any other value does nothing. Without a listener, the press goes
     * straight to onBackStack.
     */
    override fun onBackPressed() {
        if (onLeftClickListener != null) {
            when (onLeftClickListener?.onLeftPress()) {
                3 -> {}
                0 -> FragmentUtils.pushFragment(this, NotificationFragment.newInstance())
                1 -> onBackStack()
                2 -> showMsgAddThread()
            }

        } else {
            onBackStack()
        }
    }

    /**
     * Unlike onBackPressed, the back key sends 0, any unlisted code and a missing listener to
     * onBackStack. It returns true so the key counts as handled, while other keys return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isUploadingPhoto) {
            return false
        }
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                when (onLeftClickListener?.onLeftPress()) {
                    3 -> {}
                    2 -> showMsgAddThread()
                    else -> onBackStack()
                }
                true
            }

            else -> false
        }
    }

    private fun onBackStack() {
        if (backStackCount > 0) {
            popBackStack()
        } else {
            // At the root, leaving needs a confirmation: OK finishes the activity and Cancel just
            // closes the dialog.
            val builder = AlertDialog.Builder(this, R.style.DialogStyle)
            builder.setTitle(resources.getString(R.string.str_exit_app))
                .setMessage(resources.getString(R.string.str_question_exit_app))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                    finish()
                }
                .setNegativeButton(resources.getString(R.string.cancel), null)

            builder.create().show()
        }
    }

    /**
     * Confirming calls popBackStack; cancelling leaves the screen as it is.
     */
    private fun showMsgAddThread() {
        alert(
            resources.getString(R.string.msg_close_add_thread),
            positiveButton = resources.getString(R.string.ok),
            negativeButton = resources.getString(R.string.cancel),
            positivePress = { popBackStack() }
        )
    }

    /**
     * Every fragment this manager holds gets each result whatever its request code; child
     * fragments nested inside them are not reached by this loop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only the first result is read; an interrupted request, which has none, is ignored. A camera
     * grant requests WRITE_EXTERNAL_STORAGE under code 3, and that grant shows the first screen.
     * Any denial shows an alert that finishes the activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (grantResults.firstOrNull()) {
            PackageManager.PERMISSION_GRANTED -> {
                if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
                    // Granted before, it is not asked again and no answer comes: go on at once.
                    if (PermissionUtils.requestPermission(
                        this,
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )) flowShowScreen()
                } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
                    flowShowScreen()
                }
            }

            PackageManager.PERMISSION_DENIED -> {
                alert(
                    resources.getString(R.string.str_permission_require),
                    callback = { finish() }
                )
            }
        }
    }

    /**
     * Only when PhotoDetailFragment is current in the container is the delegate told, before
     * super.onStop; any other fragment or a null delegate triggers nothing.
     */
    override fun onStop() {
        when (FragmentUtils.getCurrentFragment(this, R.id.container)) {
            is PhotoDetailFragment -> {
                appStateDelegate?.onAppKilled()
            }
        }
        super.onStop()
    }

    fun showInfoUser(idUser: String, urlAvatar: String, userName: String) {
        InfoUserDialog.newInstance(idUser, urlAvatar, userName).show(supportFragmentManager,
            InfoUserDialog.TAG)
    }

    /********* Override functions finish here **********/

    /********* companion start here **********/
    companion object {
        /**
         * Code 2 is also used for the READ_EXTERNAL_STORAGE request in initView, so its grant
         * takes the camera branch. For example, a camera grant under 2 leads to the storage
         * request under 3, whose grant calls flowShowScreen.
         */
        private const val CAMERA_PERMISSIONS_REQUEST_CODE = 2
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 3
    }
    /********* companion finish here **********/

}
