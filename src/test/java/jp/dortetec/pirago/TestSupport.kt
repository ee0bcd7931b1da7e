package jp.dortetec.pirago

import android.content.Context
import jp.dortetec.pirago.commons.utils.SharedPreUtils

/**
 * Robolectric gives every test a new application, while SharedPreUtils keeps the editor of the
 * first one in a static field (a phone runs one application per process). Point it at this test's
 * preferences before the test runs.
 */
fun usePreferencesOfThisTest() {
    val editor = PiApplication.instance.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
    SharedPreUtils::class.java.getDeclaredField("editor").apply { isAccessible = true }.set(null, editor)
}
