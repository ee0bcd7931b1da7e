/*
 * Callback for a left press that returns an integer result.
 */
package jp.dortetec.pirago.commons.listener

interface OnLeftClickListener {
    fun onLeftPress(): Int
}
