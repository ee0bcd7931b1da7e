package jp.dortetec.pirago.commons.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * True when the permission is already granted; otherwise asks for it, and the answer comes to
     * the activity's onRequestPermissionsResult under requestCode.
     */
    fun requestPermission(activity: Activity, requestCode: Int, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }
}
