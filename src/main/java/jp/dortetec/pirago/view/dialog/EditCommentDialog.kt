/*
 * Edits the text of a CommentModel received as a Parcelable. The Edit button starts dimmed and
 * disabled and turns on only when the trimmed text is non-blank and differs from the comment it
 * started with. Pressing it writes the new text into item, passes item to editListener and closes.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.listener.EditCommentListener

class EditCommentDialog : BaseNormalDialog() {
    var editListener: EditCommentListener? = null

    /**
     * Replaced in handleArgument, and its comment field is overwritten in place when Edit is
     * pressed.
     */
    var item: CommentModel =
        CommentModel()

    override fun handleArgument(arguments: Bundle?) {
        // If the arguments are missing or lack DATA_COMMENT, an empty CommentModel is used.
        item = arguments?.getParcelable(DATA_COMMENT) ?: CommentModel()
    }

    override fun initView() {
        view.findViewById<EditText>(R.id.edtComment)?.setText(item.comment)
        view.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            dismiss()
        }

        // Disabled at first because setText above runs before the watcher is attached, and the
        // unchanged text could not pass the check anyway.
        view.findViewById<Button>(R.id.btnEdit)?.alpha = 0.5f
        view.findViewById<Button>(R.id.btnEdit)?.isEnabled = false

        view.findViewById<EditText>(R.id.edtComment)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Compares the trimmed input with item.comment, which stays unchanged until Edit
                // is pressed. For example, "hi " against "hi" keeps the button disabled.
                if (p0.isNullOrBlank() || (p0.toString().trim() == item.comment)) {
                    view.findViewById<Button>(R.id.btnEdit)?.alpha = 0.5f
                    view.findViewById<Button>(R.id.btnEdit)?.isEnabled = false
                } else {
                    view.findViewById<Button>(R.id.btnEdit)?.alpha = 1f
                    view.findViewById<Button>(R.id.btnEdit)?.isEnabled = true
                }
            }
        })

        view.findViewById<Button>(R.id.btnEdit)?.setOnClickListener {
            item.comment = view.findViewById<EditText>(R.id.edtComment)?.text.toString().trim()
            // With no listener set, the edit is stored only in item, and the dialog still closes.
            editListener?.onClickEditListener(item)
            dismiss()
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_comment
    }

    companion object {
        @JvmStatic
        val TAG = "EditCommentDialog"
        @JvmStatic
        val DATA_COMMENT = "DATA_COMMENT"

        fun newInstance(data: CommentModel): EditCommentDialog {
            val fragment = EditCommentDialog()
            val args = Bundle()
            args.putParcelable(DATA_COMMENT, data)
            fragment.arguments = args
            return fragment
        }
    }
}
