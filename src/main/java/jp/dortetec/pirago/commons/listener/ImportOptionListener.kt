/*
 * Callback that passes the chosen import option as a string.
 */
package jp.dortetec.pirago.commons.listener

interface ImportOptionListener {
    fun onImportOptionClicked(type:String)
}
