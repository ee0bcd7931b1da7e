/*
 * Lets the user choose the app language and then moves on to the login screen. The current code
 * comes from UserManager when the fragment is constructed, or from LANGUAGE_DEFAULT if none is
 * stored, and its name is shown in tvSelectLanguage. Tapping that text opens an AlertDialog that
 * lists the entries through SelectLanguageAdapter. Picking an entry saves the code and applies it
 * to the activity at once; Save stores it again and replaces this screen with LoginFragment. The
 * isCheck flags on the language entries are the state shared with the adapter, which draws each
 * tick from them.
 */
package jp.dortetec.pirago.view.selectlanguage

import android.app.AlertDialog
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.login.LoginFragment
import jp.dortetec.pirago.view.selectlanguage.adapter.SelectLanguageAdapter

class LanguageFragment : BaseFragment(), LanguageContract.View {
    private var tvSelectLanguage: TextView? = null
    private var btnSave: Button? = null
    private var languages = AppConstants.LANGUAGE_ARRAY
    private var languageCode: String

    init {
        // Read once at construction, so a language stored later by another screen is not seen
        // until a new instance is made.
        languageCode = UserManager.getLanguage() ?: AppConstants.LANGUAGE_DEFAULT
    }

    override fun setUpView() {
        super.setUpView()
        tvSelectLanguage = rootView?.findViewById(R.id.tvSelectLanguage)
        btnSave = rootView?.findViewById(R.id.btnSave)
    }

    override fun initView() {
        tvSelectLanguage?.setOnClickListener { showDialogLanguagePicker() }
        btnSave?.setOnClickListener {
            // The code is saved before navigating away; mainActivity must be set, or the !!
            // throws.
            UserManager.setStrLanguage(languageCode)
            FragmentUtils.replaceFragment(mainActivity!!, LoginFragment.newInstance())
        }
    }

    override fun initData() {
        // first throws NoSuchElementException when no entry's codeName equals languageCode, so the
        // stored or default code must be one of the array's codes.
        val languageModel = languages.first{ languageModel -> languageModel.codeName == languageCode}
        tvSelectLanguage?.text = languageModel.name
        // Only the entry that equals the current one is flagged, so the dialog opens with its tick
        // already on the active language.
        languages.forEach{item -> item.isCheck = item==languageModel}
    }

    private fun showDialogLanguagePicker() {
        val adapter = SelectLanguageAdapter(mainActivity!!, languages)
        val builder = AlertDialog.Builder(mainActivity)
                .setAdapter(adapter) { dialog, which ->
                    languages.forEach{item -> item.isCheck=false }
                    tvSelectLanguage?.text = languages.get(which).name
                    languages.get(which).isCheck = true
                    // A null codeName falls back to LANGUAGE_DEFAULT; the choice is stored and
                    // applied to the activity right away, not only when Save is pressed.
                    languageCode = languages[which].codeName ?: AppConstants.LANGUAGE_DEFAULT
                    UserManager.setLanguage(languageCode)
                    mainActivity?.setLanguage(languageCode)
                }
        val tvTitle = TextView(mainActivity)
        tvTitle.text = resources.getString(R.string.str_select_language)
        tvTitle.textSize = 18f
        tvTitle.setPadding(30, 30, 30, 30)
        tvTitle.setBackgroundColor(Color.rgb(245, 245, 245))
        tvTitle.gravity = Gravity.CENTER_HORIZONTAL
        builder.setCustomTitle(tvTitle)
        // The button has a null listener, so pressing it only closes the dialog and keeps the
        // current choice.
        builder.setPositiveButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.show()

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            // The width is fixed to the dimen_300dp resource and the height wraps the list; if the
            // window is null, the default size stays.
            dialogWindow.setLayout(resources.getDimension(R.dimen.dimen_300dp).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun getLeftIconId(): Int {
        return R.drawable.ic_none
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_language
    }


    override fun showProgress(type: Int?) {}

    override fun hideProgress() {}

    override fun onException(error: Exception) {}

    override fun showEmpty() {}

    override fun onError(message: String?) {}

    override fun showAdMob(): Boolean {
        return false
    }

    /**
     * initializePresenter attaches this fragment to this presenter as its view.
     */
    val presenter: LanguagePresenter = LanguagePresenter()


    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getTitleResId(): Int {
        return R.string.str_select_language
    }

    companion object {
        @JvmStatic
        val TAG = "LanguageFragment"

        fun newInstance(): LanguageFragment {
            return LanguageFragment()
        }
    }
}
