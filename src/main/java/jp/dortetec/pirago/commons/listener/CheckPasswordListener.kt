/*
 * Callbacks for the three outcomes of a password check: cancel, success and mismatch.
 */
package jp.dortetec.pirago.commons.listener

interface CheckPasswordListener {

    fun onCancelPressed()
    fun onCheckPasswordSuccess()
    fun onPasswordNotMatch()
}
