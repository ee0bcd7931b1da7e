/*
 * Callback for a right press that returns a Boolean result.
 */
package jp.dortetec.pirago.commons.listener

interface OnRightClickListener {
    fun onRightPress():Boolean
}
