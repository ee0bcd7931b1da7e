/*
 * Callbacks that pass a password to save, or report that the entries do not match.
 */
package jp.dortetec.pirago.commons.listener

interface SavePasswordListener {
    fun onClickListener(pass: String)
    fun onPasswordNotMatch()
}
