/*
 * Shows a 24-hour time picker seeded from a minute count and returns the chosen time as a minute
 * count string. newInstance stores the string under DATA_TIME, and handleArgument copies it into
 * dataTime, which initView needs before it splits the value into hour and minute. OK recombines
 * the picker fields and hands the result to listener, then closes.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.widget.Button
import android.widget.TimePicker
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.listener.EditActionTimeListener

class EditActionTimePickerDialog : BaseNormalDialog() {
    /**
     * Must be assigned by the caller before OK is tapped, since reading an unassigned lateinit
     * property throws.
     */
    lateinit var listener: EditActionTimeListener
    private var dataTime = ""

    override fun handleArgument(arguments: Bundle?) {
        arguments?.apply {
            // Bundle.getString with a default also returns the default when null was stored, so
            // newInstance(null) keeps dataTime's current value.
            dataTime = getString(DATA_TIME, dataTime)
        }
    }

    override fun initView() {
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            this.dismiss()
        }
        view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
        // dataTime holds the total number of minutes
        val hour = dataTime.toInt() /60
        val minute = dataTime.toInt() %60
        view.findViewById<TimePicker>(R.id.timePicker).hour = hour
        view.findViewById<TimePicker>(R.id.timePicker).minute = minute

        view.findViewById<Button>(R.id.btnOk).setOnClickListener {
            // Inverse of the split above, so 9:05 becomes 9*60+5 = 545 and an untouched picker
            // returns the value it was given.
            val time = view.findViewById<TimePicker>(R.id.timePicker).hour*60 +
                    view.findViewById<TimePicker>(R.id.timePicker).minute

            listener.onClickEditListener(time.toString())
            dismiss()
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_time_picker
    }

    companion object {
        @JvmStatic
        val TAG = "EditActionTimePickerDialog"
        @JvmStatic
        val DATA_TIME = "DATA_TIME"

        fun newInstance(data: String?): EditActionTimePickerDialog {
            val fragment = EditActionTimePickerDialog()
            val args = Bundle()
            args.putString(DATA_TIME, data)
            fragment.arguments = args
            return fragment
        }
    }
}
