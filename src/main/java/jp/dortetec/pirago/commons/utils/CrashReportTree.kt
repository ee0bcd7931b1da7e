/*
 * A Timber tree whose log override does nothing, so every message planted through it is dropped
 * whatever its priority or tag.
 */
package jp.dortetec.pirago.commons.utils

import timber.log.Timber

class CrashReportTree : Timber.Tree() {

    private val CRASHLYTICS_KEY_PRIORITY = "priority"
    private val CRASHLYTICS_KEY_TAG = "tag"
    private val CRASHLYTICS_KEY_MESSAGE = "message"

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // All log output is discarded.
    }
}
