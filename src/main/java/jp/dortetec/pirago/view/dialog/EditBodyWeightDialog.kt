/*
 * Edits a numeric body weight or water amount and returns it as text. The unit argument picks the
 * title and unit label: "weight" or "water", while any other value leaves the layout's text. A
 * TextWatcher enables OK only for plausible numbers, and OK sends the trimmed text to
 * editWeightListener before dismissing. The watcher is attached after setText, so the prefilled
 * value is not checked until the user edits it.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.extensions.setEnable
import jp.dortetec.pirago.commons.listener.EditBodyWeightListener

class EditBodyWeightDialog : BaseNormalDialog() {
    /**
     * Lateinit, so it has to be set before OK is pressed or the click throws.
     */
    lateinit var editWeightListener: EditBodyWeightListener
    private var dataWeight = ""
    /**
     * Compared against the literals "weight" and "water" both here and in the watcher's range
     * check.
     */
    private var unit = ""

    override fun handleArgument(arguments: Bundle?) {
        arguments?.apply {
            dataWeight = this.getString(DATA_WEIGHT, dataWeight)
            unit = this.getString(KEY_UNIT, unit)
        }
    }

    override fun initView() {
        when(unit) {
            "weight" ->{
                view.findViewById<TextView>(R.id.tvTitle).text =
                    resources.getString(R.string.str_weight)
                view.findViewById<TextView>(R.id.ivUnit).text =
                    AppConstants.WEIGHT_UNIT
            }
            "water"  ->{
                view.findViewById<TextView>(R.id.tvTitle).text =
                    resources.getString(R.string.str_amount_of_water)
                view.findViewById<TextView>(R.id.ivUnit).text =
                    AppConstants.WATER_UNIT
            }
        }
        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            this.dismiss()
        }

        // Prefills the field; the watcher below has not been added yet, so this call does not
        // change OK's enabled state.
        view.findViewById<EditText>(R.id.edtEditWeight).setText(dataWeight)
        view.findViewById<EditText>(R.id.edtEditWeight).addTextChangedListener(object :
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
                val value = p0.toString()
                // Empty or whitespace-only text falls to the else branch and disables OK.
                if (value.isNotEmpty() && value.isNotBlank()) {
                    val startsWithDot = value.startsWith(".")
                    val endsWithDot = value.endsWith(".")
                    // A leading or trailing dot such as ".5" or "5." disables OK, even though
                    // these strings would parse as floats.
                    if (startsWithDot || endsWithDot) {
                        view.findViewById<Button>(R.id.btnOk).setEnable(false)

                    }
                    else {
                        // Water accepts values above 0 up to and including 4, so "4" enables OK
                        // while "4.1" and "0" do not. Weight has only a lower bound.
                        if (unit == "water") {
                            view.findViewById<Button>(R.id.btnOk).setEnable(value.toFloat() > 0 && value.toFloat() <= 4)
                        } else {
                            view.findViewById<Button>(R.id.btnOk).setEnable(value.toFloat() > 0)
                        }
                    }
                } else {
                    view.findViewById<Button>(R.id.btnOk).setEnable(false)
                }
            }
        })

        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            // Trimmed so that surrounding spaces never reach the listener.
            val value = view.findViewById<EditText>(R.id.edtEditWeight).text.toString().trim()
            editWeightListener.onClickEditListener(value)
            dismiss()
        }
    }


    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_weight
    }

    companion object {
        @JvmStatic
        val TAG = "EditBodyWeightDialog"
        @JvmStatic
        val DATA_WEIGHT = "DATA_WEIGHT"
        @JvmStatic
        val KEY_UNIT = "KEY_UNIT"
        fun newInstance(data: String?, unit: String): EditBodyWeightDialog {
            val fragment = EditBodyWeightDialog()
            val args = Bundle()
            // A null data leaves DATA_WEIGHT unset, so handleArgument keeps dataWeight's current
            // value.
            if (data != null) {
                args.putString(DATA_WEIGHT, data)
            }
            args.putString(KEY_UNIT, unit)
            fragment.arguments = args
            return fragment
        }
    }
}
