/*
 * Shows a user's avatar, name and ID in a dialog and lets the ID be copied to the clipboard.
 * newInstance stores the three strings in the arguments bundle under the KEY_ constants,
 * handleArgument reads them back into the fields, and initData puts the fields into the views.
 * initData therefore shows the passed values only after handleArgument has run, and any missing
 * key falls back to an empty string.
 */
package jp.dortetec.pirago.view.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.utils.ImageUtils
import kotlinx.android.synthetic.main.dialog_info_user.*

class InfoUserDialog : BaseNormalDialog() {
    var idUser: String = ""
    var urlAvatar: String = ""
    var userName: String = ""

    companion object {
        @JvmStatic
        val TAG = "InfoUserDialog"
        @JvmStatic
        val KEY_USER_ID = "KEY_USER_ID"
        @JvmStatic
        val KEY_USER_AVATAR = "KEY_USER_AVATAR"
        @JvmStatic
        val KEY_USER_NAME = "KEY_USER_NAME"

        fun newInstance(
            idUser: String,
            urlAvatar: String,
            userName: String
        ): InfoUserDialog {
            val dialogFragment = InfoUserDialog()
            val bundle = Bundle()
            bundle.putString(KEY_USER_ID, idUser)
            bundle.putString(KEY_USER_AVATAR, urlAvatar)
            bundle.putString(KEY_USER_NAME, userName)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_info_user
    }

    override fun handleArgument(arguments: Bundle?) {
        arguments?.apply {
            idUser = getString(KEY_USER_ID, "")
            urlAvatar = getString(KEY_USER_AVATAR, "")
            userName = getString(KEY_USER_NAME, "")
        }
    }

    override fun initView() {
        // Tapping the ID row copies the idUser field, not the text shown in tvUserID.
        viewUserID.setOnClickListener {
            copyToClipboard(idUser)
        }
        btnClose.setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {
        ImageUtils.loadImageUri(urlAvatar, imgAvatar)
        tvUserName.text = userName
        tvUserID.text = idUser
    }

    private fun copyToClipboard(text: String) {
        // The clipboard comes from the application instance rather than the dialog's context. If
        // the service is null, the copy is skipped but the toast still appears whenever the dialog
        // is attached to an activity.
        val clipboard =
            PiApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(text, text)
        clipboard?.setPrimaryClip(clip)
        activity?.apply {
            toast(resources.getString(R.string.str_copied_clipboard))
        }
    }
}
