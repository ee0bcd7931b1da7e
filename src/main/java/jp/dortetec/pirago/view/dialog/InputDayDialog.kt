/*
 * Asks the user for a comment and, for the "before_after" type, a day count, then passes them to
 * an InputDayListener. newInstance sets the type directly on the field, and initView switches on
 * it to show or hide the day input and to decide what Save sends. Save starts disabled, and only
 * the text watcher or the "meal" branch enables it. The item field is not read here.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.view.View.VISIBLE
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.NotificationModel
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.listener.InputDayListener
import kotlinx.android.synthetic.main.dialog_input_day.*

class InputDayDialog : BaseNormalDialog() {

    var item = NotificationModel()
    var delegate: InputDayListener? = null

    var type = ""

    companion object {
        @JvmStatic
        val TAG = "InputDayDialog"

        fun newInstance(uploadType: String): InputDayDialog {
            val dialogFragment = InputDayDialog()
            dialogFragment.arguments = Bundle()
            dialogFragment.type = uploadType
            return dialogFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_input_day
    }

    override fun handleArgument(arguments: Bundle?) {
    }

    override fun initView() {
        // With a type that matches neither branch, Save stays disabled, so only Cancel can close
        // the dialog.
        toggleButton(false)
        when (type) {
            "before_after" -> {
                tvDialogTitle.visibility = VISIBLE
                edtInputDay.visibility = VISIBLE
                edtInputDay.addTextChangedListener(object : TextWatcher {
                    // For example, typing "0" leaves Save dimmed at alpha 0.5 and "7" restores
                    // alpha 1. Clearing the field disables it again, because the empty check runs
                    // before toInt.
                    override fun afterTextChanged(p0: Editable?) {
                        // Save is only allowed for a positive day count
                        toggleButton(p0.toString().isNotEmpty() && p0.toString().toInt() > 0)
                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }
                })
            }
            "meal" -> {
                tvDialogTitle.visibility = GONE
                edtInputDay.visibility = GONE
                toggleButton(true)
            }
        }
        // The dialog closes only through its buttons, so the screen behind always hears of it:
        // Cancel calls onDismiss, and Save closes the dialog after onClickSaveInputDay.
        isCancelable = false
        btnCancel.setOnClickListener {
            dismiss()
            delegate?.apply {
                this.onDismiss()
            }
        }
        btnSave.setOnClickListener {
            when (type) {
                "before_after" -> {
                    delegate?.apply {
                        // Save can only be clicked after the watcher has seen a positive number,
                        // so this parse runs on text that was already accepted. The text is
                        // trimmed first.
                        this.onClickSaveInputDay(
                            type,
                            edtInputComment.text.toString(),
                            edtInputDay.text.toString().trim().toInt()
                        )
                    }
                }
                "meal" -> {
                    delegate?.apply {
                        // Meal entries carry no day count, so null is passed in its place.
                        this.onClickSaveInputDay(
                            type,
                            edtInputComment.text.toString(),

                            null
                        )
                    }
                }
            }

            dismiss()
        }
    }

    private fun toggleButton(isEnable: Boolean) {
        btnSave.isEnabled = isEnable
        btnSave.alpha = if (isEnable) 1F else 0.5F
    }

    override fun initData() {
    }
}
