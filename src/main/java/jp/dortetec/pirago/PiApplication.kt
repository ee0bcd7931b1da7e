package jp.dortetec.pirago

import android.app.Application
import android.content.pm.ApplicationInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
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
        // What Firebase's own init provider does from these values; this build merges no library manifest.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                .build())
        }
    }
}
