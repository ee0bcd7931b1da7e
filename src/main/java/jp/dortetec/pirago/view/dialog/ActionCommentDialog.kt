/*
 * Shows a bottom-sheet menu of copy, edit and delete actions for one comment, reports the chosen
 * action to a listener as a number, then closes. newInstance packs the comment and an owner flag
 * into the arguments, and handleArgument reads them back into item and isOwner. initView uses
 * those two fields to decide which actions are visible, so it needs handleArgument to have run
 * first.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.base.BaseSheetDialog
import jp.dortetec.pirago.commons.listener.ActionCommentListener

class ActionCommentDialog : BaseSheetDialog() {

    companion object {
        @JvmStatic
        val TAG = "ActionCommentDialog"

        @JvmStatic
        val DATA_COMMENT = "DATA_COMMENT"
        @JvmStatic
        val ID_OWNER_THREAD = "ID_OWNER_THREAD"

        /**
         * isOwner is stored under ID_OWNER_THREAD and decides whether delete stays visible when
         * the comment's hasComment is false.
         */
        fun newInstance(data : CommentModel, isOwner: Boolean): ActionCommentDialog {
            val dialog = ActionCommentDialog()
            val bdl = Bundle()
            bdl.putParcelable(DATA_COMMENT, data)
            bdl.putBoolean(ID_OWNER_THREAD, isOwner)
            dialog.arguments = bdl
            return dialog
        }
    }

    private var isOwner: Boolean = false
    var item = CommentModel()
    var commentListener: ActionCommentListener? = null

    override fun handleArgument() {
        // A missing comment falls back to an empty CommentModel rather than null, so initView can
        // read hasComment without a null check.
        item = arguments?.getParcelable(DATA_COMMENT) ?: CommentModel()
        isOwner = arguments?.getBoolean(ID_OWNER_THREAD) ?: isOwner
    }

    override fun initView() {
        // With hasComment true, both edit and delete show. Otherwise edit is hidden and delete
        // shows only for the owner, so hasComment false with isOwner false leaves just copy.
        if (item.hasComment){
            view.findViewById<TextView>(R.id.tvEdit)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvDelete)?.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tvEdit)?.visibility = View.GONE
            if (isOwner){
                view.findViewById<TextView>(R.id.tvDelete)?.visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tvDelete)?.visibility = View.GONE
            }
        }

    }

    override fun initData() {
        // Codes sent are 0 for copy, 1 for edit and 2 for delete. With no listener set, a tap only
        // dismisses.
        view.findViewById<TextView>(R.id.tvCopy)?.setOnClickListener {
            commentListener?.onClickListener(0)
            dismiss()
        }

        view.findViewById<TextView>(R.id.tvEdit)?.setOnClickListener {

            commentListener?.onClickListener(1)
            dismiss()
        }

        view.findViewById<TextView>(R.id.tvDelete)?.setOnClickListener {

            commentListener?.onClickListener(2)
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_comment
    }

}
