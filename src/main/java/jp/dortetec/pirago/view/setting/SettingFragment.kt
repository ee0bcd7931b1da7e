/*
 * Runs the settings screen: language choice, passcode protection for album and pairing, plan
 * status, logout, contact and copying the user ID. setUpView binds the lateinit views and must run
 * before initView and initData, which use them. Both toggles and the passcode change one shared
 * settingModel and save it with UserManager.setSetting. Turning a toggle off, or changing an
 * existing passcode, first goes through CheckPasswordDialog, whose callbacks re-enable the toggles
 * and either save the change or restore the old state. Logout goes through the presenter, which
 * calls back logoutSuccess.
 */
package jp.dortetec.pirago.view.setting

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton

import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.UserDetailModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.listener.CheckPasswordListener
import jp.dortetec.pirago.commons.listener.SavePasswordListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.model.LanguageModel
import jp.dortetec.pirago.commons.model.SettingModel
import jp.dortetec.pirago.commons.utils.DateUtils
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.commons.utils.StorageUtils
import jp.dortetec.pirago.view.contactus.ContactUsFragment
import jp.dortetec.pirago.view.dialog.CheckPasswordDialog
import jp.dortetec.pirago.view.dialog.SetPasswordDialog
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.password.PasswordFragment
import jp.dortetec.pirago.view.password.PasswordType
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment
import jp.dortetec.pirago.view.selectlanguage.adapter.SelectLanguageAdapter

class SettingFragment : BaseFragment(), SettingContract.View {

    private lateinit var tvSelectLanguage: TextView
    private lateinit var cbAlbumPass: ToggleButton
    private lateinit var cbPairingPass: ToggleButton
    private lateinit var btnSetPassword: Button
    private lateinit var btnPremiumPlan: Button
    private lateinit var btnChangePassword: Button
    private lateinit var btnLogout: Button
    private lateinit var tvCurrentPlan: TextView
    private lateinit var tvExpireDate: TextView
    private lateinit var userDetail: UserDetailModel
    private lateinit var setPassDialog: SetPasswordDialog

    /**
     * The picker and initData set isCheck on the elements of this list, and the adapter reads that
     * flag to show which language is selected.
     */
    private var languages: MutableList<LanguageModel> = AppConstants.LANGUAGE_ARRAY
    /**
     * Read once when the fragment is built; falls back to LANGUAGE_DEFAULT when no language is
     * stored, and the picker updates it.
     */
    private var languageCode = UserManager.getLanguage() ?: AppConstants.LANGUAGE_DEFAULT

    /**
     * Read once when the fragment is built. Toggle changes and a new passcode are written into
     * this object and then saved, so it stays the source of truth while the screen is open.
     */
    private var settingModel: SettingModel = UserManager.getSetting()
    private lateinit var btnContact: TextView
    private lateinit var btnCopySettings: TextView
    private lateinit var tvUserIDSettings: TextView

    companion object {
        @JvmStatic
        val TAG = "SettingFragment"
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    /**
     * Attached to this view in initializePresenter; its logout result comes back through
     * logoutSuccess.
     */
    val presenter: SettingPresenter =
        SettingPresenter()

    override fun setUpView() {
        super.setUpView()

        rootView!!.apply {
            tvSelectLanguage = findViewById(R.id.tvSelectLanguage)
            btnSetPassword = findViewById(R.id.btnSetPassword)
            cbPairingPass = findViewById(R.id.cbPairingPass)
            cbAlbumPass = findViewById(R.id.cbAlbumPass)
            btnLogout = findViewById(R.id.btnLogout)
            tvCurrentPlan = findViewById(R.id.tvCurrentPlan)
            tvExpireDate = findViewById(R.id.tvExpireDate)
            btnPremiumPlan = findViewById(R.id.btnPremiumPlan)
            btnChangePassword = findViewById(R.id.btnChangePassword)
            btnCopySettings = findViewById(R.id.btnCopySettings)
            tvUserIDSettings = findViewById(R.id.tvUserIDSettings)
            btnContact = findViewById(R.id.btnContact)

        }

        // Loaded here so initData can show the UID; onResume reloads it for the plan display.
        userDetail = UserManager.getUserDetail()


    }

    override fun initView() {
        setPassDialog = SetPasswordDialog.newInstance()
        btnLogout.setOnClickListener {
            // Logout asks for confirmation first, because logoutSuccess deletes every stored
            // image.
            mainActivity?.alert(
                resources.getString(R.string.str_delete_album),
                positiveButton = resources.getString(R.string.ok),
                positivePress = {
                    presenter.logout()
                },
                negativeButton = resources.getString(R.string.cancel)
            )

        }
        tvSelectLanguage.setOnClickListener {
            showDialogLanguagePicker()
        }

        btnSetPassword.setOnClickListener {
            // Reads a fresh setting from UserManager. With no passcode yet, the user sets one
            // directly; otherwise the current passcode must be verified first.
            if (UserManager.getSetting().passcode.isEmpty())
                showPassDialog(setPassDialog)
            else
                showCheckPassDialog(R.id.btnSetPassword)

        }

        // The toggles only work once a passcode exists. Their state is set before the listeners
        // are attached, so these assignments do not trigger a save or a passcode check.
        cbAlbumPass.isEnabled = settingModel.passcode.isNotEmpty()
        cbPairingPass.isEnabled = settingModel.passcode.isNotEmpty()
        cbAlbumPass.isChecked = settingModel.isPassAlbum
        cbPairingPass.isChecked = settingModel.isPassPairing
        // Turning protection on saves at once. Turning it off locks both toggles and asks for the
        // passcode, passing false as the value to save if the check succeeds.
        cbAlbumPass.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingModel.isPassAlbum = isChecked
                UserManager.setSetting(settingModel)
            } else {
                disableCheckBoxes()
                showCheckPassDialog(R.id.cbAlbumPass, isChecked)
            }
        }

        cbPairingPass.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingModel.isPassPairing = isChecked
                UserManager.setSetting(settingModel)
            } else {
                disableCheckBoxes()
                showCheckPassDialog(R.id.cbPairingPass, isChecked)
            }
        }

        btnPremiumPlan.setOnClickListener {
            FragmentUtils.pushFragment(
                mainActivity!!,
                UpgradePremiumFragment.newInstance(1)
            )
        }

        btnChangePassword.setOnClickListener {

            FragmentUtils.pushFragment(
                mainActivity!!,
                PasswordFragment.newInstance(PasswordType.CHANGE_PASSWORD)
            )
        }

        // Sets the passcode button to "set" or "change" from the current settingModel.
        checkPasscode()
        btnContact.setOnClickListener {
            FragmentUtils.pushFragment(
                mainActivity!!,
                ContactUsFragment.newInstance()
            )
        }
        btnCopySettings.setOnClickListener {
            // Copies the UID that initData placed in this text view.
            copyUserId(tvUserIDSettings.text.toString())
        }
    }


    override fun initData() {

        // first throws if no entry has the stored code, so languageCode must match an entry of
        // LANGUAGE_ARRAY.
        val language = languages.first { languageModel -> languageModel.codeName == languageCode }
        tvSelectLanguage.text = language.name
        // Flags the stored language and clears all others, so the picker opens with it marked.
        languages.forEach { languageModel -> languageModel.isCheck = (languageModel == language) }
        tvUserIDSettings.text = userDetail.UID
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    override fun onException(error: Exception) {
    }

    override fun showEmpty() {
    }

    /**
     * Builds a list dialog over the shared languages. Choosing an item closes the dialog and
     * applies the language. The "cancel" positive button has no listener and only dismisses.
     */
    private fun showDialogLanguagePicker() {
        val adapter = SelectLanguageAdapter(mainActivity!!, languages)
        val builder = AlertDialog.Builder(mainActivity)
            .setAdapter(adapter) { dialogInterface, position ->
                languages.forEach { languageModel -> languageModel.isCheck = false }
                tvSelectLanguage.text = languages[position].name
                languages[position].isCheck = true
                // An entry with a null codeName falls back to LANGUAGE_DEFAULT. The code is then
                // saved through both UserManager setters and passed to the activity.
                languageCode = languages[position].codeName ?: AppConstants.LANGUAGE_DEFAULT
                UserManager.setLanguage(languageCode)
                UserManager.setStrLanguage(languageCode)
                mainActivity?.setLanguage(languageCode)
            }
        val tv = TextView(mainActivity)
        tv.text = resources.getString(R.string.str_select_language)
        tv.textSize = 18f
        tv.setPadding(30, 30, 30, 30)
        tv.setBackgroundColor(Color.rgb(245, 245, 245))
        tv.gravity = Gravity.CENTER_HORIZONTAL
        builder.setCustomTitle(tv)

        builder.setPositiveButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.show()
        // Fixes the width to dimen_300dp after show(); the height wraps the list.
        dialog.window?.setLayout(resources.getDimension(R.dimen.dimen_300dp).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun getTitleResId(): Int {
        return R.string.str_title_setting
    }

    override fun logoutSuccess() {
        // Runs after the presenter reports a logout: deletes stored images, then clears the back
        // stack before replacing, so the login screen is left alone on top.
        StorageUtils.deleteAllImage(mainActivity!!)
        mainActivity?.popEntireFragmentBackStack()
        FragmentUtils.replaceFragment(mainActivity!!, LoginFragment.newInstance())
    }

    /**
     * actionId is a view id that picks what a successful check unlocks: saving a toggle's new
     * value, or opening the set-passcode dialog.
     */
    private fun showCheckPassDialog(actionId: Int, check: Boolean? = null) {
        // check is null only for btnSetPassword, whose branches never read it. The toggle branches
        // always get a Boolean, so the !! there holds.
        val dialog = CheckPasswordDialog.newInstance()
        dialog.listener = object : CheckPasswordListener {
            override fun onCheckPasswordSuccess() {
                // Each outcome re-enables the toggles that disableCheckBoxes locked while the
                // dialog was open.
                enableCheckBoxes()
                when (actionId) {
                    R.id.cbAlbumPass -> {
                        // For example, album turned off: check is false, so a correct passcode
                        // stores isPassAlbum = false.
                        settingModel.isPassAlbum = check!!
                        UserManager.setSetting(settingModel)
                    }
                    R.id.cbPairingPass -> {
                        settingModel.isPassPairing = check!!
                        UserManager.setSetting(settingModel)
                    }
                    R.id.btnSetPassword -> {
                        showPassDialog(setPassDialog)
                    }
                }
            }

            override fun onPasswordNotMatch() {
                enableCheckBoxes()
                when (actionId) {
                    R.id.cbAlbumPass -> {
                        // Restores the toggle to on. This fires the listener's checked branch,
                        // which saves true again, matching what was already stored.
                        cbAlbumPass.isChecked = !check!!
                    }
                    R.id.cbPairingPass -> {
                        cbPairingPass.isChecked = !check!!
                    }
                }
                mainActivity?.toast(
                    resources.getString(R.string.str_incorrect_passcode)
                )
            }

            // Cancelling reverts a toggle like a wrong passcode does, but shows no message; for
            // the passcode button nothing else happens.
            override fun onCancelPressed() {
                enableCheckBoxes()
                when (actionId) {
                    R.id.cbAlbumPass -> {
                        cbAlbumPass.isChecked = !check!!
                    }
                    R.id.cbPairingPass -> {
                        cbPairingPass.isChecked = !check!!
                    }
                }
            }
        }
        dialog.show(
            mainActivity?.supportFragmentManager!!, CheckPasswordDialog.TAG
        )
    }

    /**
     * Reuses the one SetPasswordDialog made in initView, replacing its listener on each call.
     */
    private fun showPassDialog(dialog: SetPasswordDialog) {
        dialog.listener = object : SavePasswordListener {
            override fun onClickListener(pass: String) {
                // A confirmed passcode is stored, unlocks both toggles and turns the button label
                // to "change passcode".
                settingModel.passcode = pass
                UserManager.setSetting(settingModel)
                cbAlbumPass.isEnabled = true
                cbPairingPass.isEnabled = true
                checkPasscode()
            }

            override fun onPasswordNotMatch() {
                mainActivity?.toast(resources.getString(R.string.str_password_doesnt_match))
            }
        }
        dialog.show(
            mainActivity?.supportFragmentManager!!, SetPasswordDialog.TAG
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so the plan section reflects changes made on other screens,
        // such as the upgrade screen.
        userDetail = UserManager.getUserDetail()
        premiumCheck(userDetail)
    }

    private fun premiumCheck(userData: UserDetailModel) {
        // Premium users see the plan name, the expiry date in DATE_FORMAT_YYYY_MM_DD and a "change
        // plan" button. Others get GONE on the expiry line, so it takes no space, and a "become
        // member" button.
        if (userData.isPremium) {
            tvCurrentPlan.text = resources.getString(R.string.str_current_plan) + " " +
                    userData.currentPlan
            tvExpireDate.visibility = View.VISIBLE
            tvExpireDate.text = resources.getString(R.string.str_payment_exprire_date) + " " +
                    DateUtils.getDateFrom(userData.expiredDate, AppConstants.DATE_FORMAT_YYYY_MM_DD)
            btnPremiumPlan.text = resources.getString(R.string.str_change_plan)
        } else {
            tvCurrentPlan.text = resources.getString(R.string.str_payment)
            tvExpireDate.visibility = View.GONE
            btnPremiumPlan.text = resources.getString(R.string.str_become_member)
        }
    }

    private fun disableCheckBoxes() {
        // Locks both toggles while a passcode check is pending, so the other toggle cannot start a
        // second check.
        cbAlbumPass.isEnabled = false
        cbPairingPass.isEnabled = false
    }

    private fun enableCheckBoxes() {
        cbAlbumPass.isEnabled = true
        cbPairingPass.isEnabled = true
    }

    private fun checkPasscode() {
        // Reads settingModel, so it reflects a passcode saved in showPassDialog without reloading
        // from UserManager.
        btnSetPassword.text = if (settingModel.passcode.isNotEmpty())
            resources.getString(R.string.str_change_passcode) else resources.getString(
            R.string.str_set_passcode
        )

    }

    private fun copyUserId(userId: String) {
        val clipboard =
            PiApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

        val clip = ClipData.newPlainText(userId, userId)
        // If the clipboard service cast gives null, nothing is copied, but the toast below is
        // still shown.
        clipboard?.setPrimaryClip(clip)
        activity?.toast(resources.getString(R.string.str_copied_clipboard))
    }
}
