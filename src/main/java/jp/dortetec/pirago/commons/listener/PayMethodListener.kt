/*
 * Callback that passes the chosen payment method as a string type.
 */
package jp.dortetec.pirago.commons.listener

interface PayMethodListener {
    fun onClickListener(type: String)
}
