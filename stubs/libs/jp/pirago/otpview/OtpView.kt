/*
 * Stand-in for the OTP entry view module (jp.pirago.otpview), which is not in this repository nor on any
 * registry: a field for the digits of an e-mail code that tells its listener of each input and of the
 * complete code.
 */
package jp.pirago.otpview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText

interface OTPListener {
    fun onTextInputListener(text: String)
    fun onOTPComplete(otp: String)
}

class OtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    companion object {
        const val OTP_LENGTH = 6
    }

    var otpListener: OTPListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(OTP_LENGTH))
        gravity = Gravity.CENTER
        letterSpacing = 0.5f
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                setTextColor(Color.BLACK)
                otpListener?.onTextInputListener(text)
                if (text.length == OTP_LENGTH) {
                    otpListener?.onOTPComplete(text)
                }
            }
        })
    }

    /** Marks the entered code as complete. */
    fun showSuccess() {
        setTextColor(Color.rgb(0x2E, 0x7D, 0x32))
    }
}
