package jp.dortetec.pirago.commons.utils

import timber.log.Timber

/**
 * A debug tree whose tags carry the class, method and line number of the log call.
 */
class DebugReportTree : Timber.DebugTree() {
    override fun createStackElementTag(element: StackTraceElement): String {
        return String.format("[C:%s] [M:%s] [L:%s]",
                super.createStackElementTag(element), element.methodName, element.lineNumber)
    }
}
