/*
 * Single callback that signals the app has been killed.
 */
package jp.dortetec.pirago.commons.listener

interface AppLifeCycleListener {
    fun onAppKilled()
}
