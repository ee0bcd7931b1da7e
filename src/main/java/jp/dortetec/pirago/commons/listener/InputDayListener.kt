/*
 * Callbacks for saving typed input with an optional day count, or for dismissing.
 */
package jp.dortetec.pirago.commons.listener

interface InputDayListener {
    fun onClickSaveInputDay(type:String, content:String, days: Int?)
    fun onDismiss()
}
