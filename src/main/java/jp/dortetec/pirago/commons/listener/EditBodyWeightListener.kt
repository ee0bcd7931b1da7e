/*
 * Callback that passes edited body-weight data as a string.
 */
package jp.dortetec.pirago.commons.listener

interface EditBodyWeightListener {
    fun onClickEditListener(dataWeight: String)
}
