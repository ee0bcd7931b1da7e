/*
 * Stand-in for the phone: Robolectric is the app's host here. This is the host's part of the start command
 * (mvn -q test -Dtest=PhoneHost): it starts the backend stand-in on the port of the app's base-URL setting,
 * launches MainActivity as the launcher intent does, grants each runtime permission the app asks for as a
 * user would, lets the main looper run, and prints what the first screen shows. Tests start the app
 * through the same functions.
 */
package stubs.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import jp.dortetec.pirago.R
import jp.dortetec.pirago.view.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.server.BackendServer
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class PhoneHost {

    companion object {
        private var backend: BackendServer? = null

        /** The backend stand-in, started once on the port that the app's base-URL setting names. */
        @Synchronized
        fun backend(): BackendServer = backend ?: run {
            val url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url)
            BackendServer(URI(url).port).start().also { backend = it }
        }

        /** Launches the app from its launcher intent and answers its permission questions with "allow". */
        fun launch(): ActivityController<MainActivity> {
            backend()
            // A phone's clock shows the real time, not the 1970 that the test clock starts at.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
            // The phone knows its image types by file extension, as every Android does.
            val types = shadowOf(MimeTypeMap.getSingleton())
            listOf("jpeg" to "image/jpeg", "jpg" to "image/jpeg", "png" to "image/png", "bmp" to "image/bmp", "gif" to "image/gif")
                .forEach { (extension, type) -> types.addExtensionMimeTypeMapping(extension, type) }
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            grantAsked(controller.get())
            return controller
        }

        /** Grants what the activity asks for, one question after another, as a user taps "allow". */
        fun grantAsked(activity: Activity) {
            var handled: Any? = null
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                val asked = shadowOf(activity).lastRequestedPermission ?: return
                if (asked === handled) return
                handled = asked
                shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
                // The answer as the system hands it back to the activity.
                val answer = Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, answer))
            }
        }

        /** The texts a person sees on the screen, top to bottom: labels, buttons, fields (or their hints). */
        fun visibleTexts(view: View): List<String> {
            if (!view.isShown) return emptyList()
            val own = (view as? TextView)?.let { if (it is EditText && it.text.isEmpty()) it.hint else it.text }
                ?.toString()?.trim()?.takeIf { it.isNotEmpty() }
            val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { visibleTexts(group.getChildAt(it)) } }
            return listOfNotNull(own) + children.orEmpty()
        }
    }

    @Test
    fun start() {
        val activity = launch().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: " + activity.tvTitle?.text)
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
    }
}
