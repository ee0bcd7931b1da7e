package jp.dortetec.pirago

import android.app.Application
import android.content.pm.ApplicationInfo
import jp.dortetec.pirago.commons.utils.CrashReportTree
import jp.dortetec.pirago.commons.utils.DebugReportTree
import timber.log.Timber

class PiApplication : Application() {

    companion object {
        /**
         * The running application, for helpers that have no context of their own.
         */
        lateinit var instance: PiApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.plant(if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) DebugReportTree() else CrashReportTree())
    }
}
