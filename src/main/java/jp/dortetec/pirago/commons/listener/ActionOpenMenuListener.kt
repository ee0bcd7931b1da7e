/*
 * Single callback that reports a menu click as an integer type.
 */
package jp.dortetec.pirago.commons.listener

interface ActionOpenMenuListener {
    fun onClickListener(type:Int)
}
