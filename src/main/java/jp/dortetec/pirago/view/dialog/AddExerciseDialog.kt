/*
 * Collects a new exercise's name and time in a dialog and hands both, trimmed, to an
 * AddExerciseListener. The add button starts disabled, and the time field's watcher turns it on or
 * off. The name field's watcher and the add click both run checkValidateName, which shows or hides
 * a warning and sets isCheckName. The click acts only when that flag is true, so the time rule
 * decides whether the button can be pressed and the name rule decides whether pressing it does
 * anything.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.extensions.setEnable
import jp.dortetec.pirago.commons.listener.AddExerciseListener

class AddExerciseDialog : BaseNormalDialog() {

    companion object {
        @JvmStatic
        val TAG = "AddExerciseDialog"

        /**
         * The arguments are an empty Bundle, and handleArgument reads nothing from them.
         */
        fun newInstance(): AddExerciseDialog {
            val dialog = AddExerciseDialog()
            val bdl = Bundle()
            dialog.arguments = bdl
            return dialog
        }
    }

    /**
     * Must be assigned before the add button is tapped with a valid name, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener : AddExerciseListener

    private var item = CommentModel()
    /**
     * Written only by checkValidateName and read only by the add click.
     */
    private var isCheckName = false

    override fun handleArgument(arguments: Bundle?) {
    }

    override fun initView() {
        // Starts disabled until the time watcher sees a positive number.
        view.findViewById<Button>(R.id.btnAddExercise).setEnable(false)
       view.findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
           dismiss()
       }

        view.findViewById<EditText>(R.id.edtActionName).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                checkValidateName(p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        view.findViewById<EditText>(R.id.edtAddActionTime).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Add is enabled only for non-blank time text above zero: "0" or a lone "." keeps
                // it disabled, "1.5" enables it.
                if (!p0.toString().isBlank() && (p0.toString().toFloatOrNull() ?: 0f) > 0 ){
                    view.findViewById<Button>(R.id.btnAddExercise).setEnable(true)
                }
                else {
                    view.findViewById<Button>(R.id.btnAddExercise).setEnable(false)
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        view.findViewById<Button>(R.id.btnAddExercise).setOnClickListener {
            val nameExercise = view.findViewById<EditText>(R.id.edtActionName).text.toString().trim()
            val time = view.findViewById<EditText>(R.id.edtAddActionTime).text.toString().trim()
            // The name is rechecked here on trimmed text, while the watcher checks untrimmed text.
            // For example, "  " passes the watcher's isEmpty test, but here it trims to "" and
            // fails, showing the warning and blocking the listener call.
            checkValidateName(nameExercise)
            if (isCheckName){
                // The time is passed as trimmed text, not as a number.
                listener.addExerciseListener(nameExercise, time)
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_add_exercise
    }

    override fun initData() {
    }

    private fun checkValidateName(name: String){
        // Only an empty string counts as invalid here, so whitespace passes unless the caller
        // trims it first.
        if (!TextUtils.isEmpty(name)){
            view.findViewById<EditText>(R.id.edtActionName).background = resources.getDrawable(R.drawable.bg_edit_text, null)
            view.findViewById<TextView>(R.id.tvWarningActionName)?.visibility = View.GONE
            isCheckName = true
        }
        else {
            isCheckName = false
            view.findViewById<TextView>(R.id.tvWarningActionName).visibility = View.VISIBLE
            view.findViewById<EditText>(R.id.edtActionName).background = resources.getDrawable(R.drawable.bg_edit_text_error, null)
        }
    }

}
