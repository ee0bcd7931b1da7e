/*
 * Hides the soft keyboard by asking InputMethodManager to hide input for a window token taken from
 * the focused view, a fragment's root view or a given view. setUpTouchOutSideToHideKeyboard walks
 * a view tree so that touching any non-EditText view runs that same hide.
 */
package jp.dortetec.pirago.commons.extensions

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment

fun Activity.hideKeyboard() {
    val currentFocus = currentFocus
    // With no focused view there is no token, so nothing is hidden.
    if (currentFocus != null) {
        val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }
}

fun Fragment.hideKeyboard() {
    // A fragment with no view or no activity is skipped; its root view supplies the token.
    if (view != null && activity != null)
        activity!!.hideKeyboard(view!!)
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Dialog.hideKeyboard() {
    val currentFocus = currentFocus
    if (currentFocus != null) {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }
}

/**
 * Reads the soft input mode flags from the window's layout attributes.
 */
fun Window.getSoftInputMode() = attributes.softInputMode

fun Activity.setUpTouchOutSideToHideKeyboard(view: View?) {
    // Set up touch listener for non-text box views to hide keyboard.
    if (view !is EditText && view != null) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener { _, _ ->
            val currentFocus = currentFocus
            if (currentFocus != null) {
                val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
            // Returning false leaves the touch unconsumed, so clicks and scrolls still work.
            false
        }
    }

    //If a layout container, iterate over children and seed recursion.
    if (view is ViewGroup) {
        (0 until view.childCount).map { view.getChildAt(it) }.forEach {
            // Recursion reaches every descendant, giving each non-EditText one the listener.
            setUpTouchOutSideToHideKeyboard(it)
        }
    }
}
