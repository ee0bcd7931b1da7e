/*
 * Wraps Toast and AlertDialog creation for any Context. Each alert is built in the AppCompat light
 * alert theme, cannot be cancelled, and shows at once. When no negative label is given, it falls
 * back to str_close. Each button dismisses the dialog before it runs the caller's callback. The
 * short overloads forward to the fuller forms with defaults.
 */
package jp.dortetec.pirago.commons.extensions

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.dortetec.pirago.R

fun Context.toast(message: String?, length: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, message, length).show()
}

/**
 * Two-button form: each button's callback runs after it dismisses the dialog. A null
 * callbackNegative makes the negative button only close the dialog.
 */
fun Context.alert(
        message: String?,
        title: String? = "",
        positiveButton: String? = null,
        positivePress: (DialogInterface) -> Unit = {},
        negativeButton: String? = null,
        callbackNegative: ((DialogInterface) -> Unit)? = null
) {
    AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
        setMessage(message)
        setPositiveButton(positiveButton) { dialog, _ ->
            dialog.dismiss()
            positivePress(dialog)
        }

        setNegativeButton(negativeButton ?: getString(R.string.str_close)) { dialog, _ ->
            dialog.dismiss()
            callbackNegative?.invoke(dialog)
        }
        // The back key and outside touches cannot close it, so only a button dismisses it.
        setCancelable(false)
        show()
    }
}

/**
 * Single-button form: only a negative button, whose callback defaults to doing nothing.
 */
fun Context.alert(
        message: String?,
        title: String? = "",
        negativeButton: String? = null,
        callback: (DialogInterface) -> Unit = {}
) {
    AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
        setMessage(message)
        setNegativeButton(negativeButton ?: getString(R.string.str_close)) { dialog, _ ->
            dialog.dismiss()
            callback(dialog)
        }
        setCancelable(false)
        show()
    }
}

fun DialogFragment.isShowing(): Boolean {
    // True only while the fragment's dialog exists and is showing, false before it is created.
    return dialog != null && dialog?.isShowing == true
}

fun Context.alert(message: String?) {
    alert(message, title = "", negativeButton = null)
}

fun Context.alert(message: String?, title: String?) {
    alert(message, title, negativeButton = null)
}

fun Context.alert(message: String?, title: String?, negativeButton: String?) {
    alert(message, title, negativeButton, {})
}

/**
 * Fixed-length toast that always uses LENGTH_LONG.
 */
fun Context.toast(message: String?) {
    toast(message, Toast.LENGTH_LONG)
}
