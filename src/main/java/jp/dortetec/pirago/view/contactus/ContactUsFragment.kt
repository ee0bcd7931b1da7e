/*
 * Shows a contact form whose send button is enabled only while the text box holds non-blank text,
 * and passes the trimmed text to ContactUsPresenter. The presenter is created with the fragment
 * and attached in initializePresenter, after which it drives the progress, error and success
 * callbacks here. On success the fragment clears the box, shows a toast and pops itself off the
 * back stack. Errors are shown as an alert.
 */
package jp.dortetec.pirago.view.contactus

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.setUpTouchOutSideToHideKeyboard
import jp.dortetec.pirago.commons.extensions.setEnable
import jp.dortetec.pirago.commons.extensions.toast

class ContactUsFragment : BaseFragment(), ContactUsContract.View {
    private lateinit var edtInputContent: EditText
    private lateinit var btnSendContact: Button
    private lateinit var viewContainer: ConstraintLayout
    var presenter = ContactUsPresenter()
    companion object {
        @JvmStatic
        val TAG : String = "ContactUsFragment"
        fun newInstance(): ContactUsFragment {
            return ContactUsFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact_us
    }

    override fun setUpView() {
        super.setUpView()
        // Throws if rootView is null when this runs.
        edtInputContent = rootView!!.findViewById(R.id.edtInputContent)
        btnSendContact = rootView!!.findViewById(R.id.btnSendContact)
        viewContainer = rootView!!.findViewById(R.id.mainView)
    }

    override fun getTitleResId(): Int {
        return R.string.str_contact_us
    }

    override fun initData() {
    }

    override fun initView() {
        mainActivity?.let { it.setUpTouchOutSideToHideKeyboard(viewContainer) }
        // Starts disabled because the box is empty until the watcher first fires.
        btnSendContact.isEnabled = false
        edtInputContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With trim and then isBlank, whitespace-only text such as "   " keeps the button
                // disabled.
                btnSendContact.setEnable(!s.toString().trim().isBlank())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        btnSendContact.setOnClickListener {
            // Sends the trimmed text, so surrounding spaces never reach the request.
            presenter.sendContent(edtInputContent.text.toString().trim())
        }
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }
    /**
     * Callback when successfully sent the feedback to the server
     */
    override fun sendContentSuccess() {
        // Sets a single space, not empty text; the watcher then sees blank text and disables the
        // button.
        edtInputContent.setText(" ")
        mainActivity?.let { it.toast(resources.getString(R.string.str_send_contact_successfully)) }
        mainActivity?.popBackStack()
    }

    override fun showEmpty() {
    }

    override fun onException(exception: Exception) {
    }

    /**
     * The type value is ignored; the shared loading indicator is shown instead.
     */
    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(errorDetail: String?) {
        // The alert is skipped when there is no mainActivity.
        mainActivity?.let { it.alert(errorDetail) }
    }
}
