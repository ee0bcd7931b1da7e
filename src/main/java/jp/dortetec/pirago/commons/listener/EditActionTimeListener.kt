/*
 * Callback that passes an edited action time as a string.
 */
package jp.dortetec.pirago.commons.listener

interface EditActionTimeListener {
    fun onClickEditListener(time:String)
}
