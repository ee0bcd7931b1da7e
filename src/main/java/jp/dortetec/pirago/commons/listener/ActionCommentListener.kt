/*
 * Single callback that reports a click as an integer type.
 */
package jp.dortetec.pirago.commons.listener

interface ActionCommentListener {
    fun onClickListener(type:Int)
}
