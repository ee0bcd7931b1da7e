/*
 * Stores and reads typed values in one private preferences file of the application, with the type
 * chosen by a Class argument. Reads use a getter that fetches the file from PiApplication on every
 * call. Writes share one editor, created once when the companion is initialized. All three methods
 * are synchronized on the companion.
 */
package jp.dortetec.pirago.commons.utils

import android.content.Context
import android.content.SharedPreferences
import jp.dortetec.pirago.PiApplication

class SharedPreUtils {

    companion object{

        private const val SHARED_PREFERENCES = "preferences"

        private var editor: SharedPreferences.Editor = sharedPreferences.edit()

        private val sharedPreferences: SharedPreferences
            get() = PiApplication.instance
                .getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)

        @Synchronized
        fun <T> getDataFromSharedPref(dataType: Class<T>, key: String): Any? {
            var data: Any? = null
            // Only the primitive class objects for Int, Long and Boolean match, so a boxed class
            // such as java.lang.Integer falls through to null. A missing key gives 0, null, 0L or
            // false.
            if (dataType == Int::class.javaPrimitiveType) {
                data = sharedPreferences.getInt(key, 0)
            } else if (dataType == String::class.java) {
                data = sharedPreferences.getString(key, null)
            } else if (dataType == Long::class.javaPrimitiveType) {
                data = sharedPreferences.getLong(key, 0L)
            } else if (dataType == Boolean::class.javaPrimitiveType) {
                data = sharedPreferences.getBoolean(key, false)
            }
            return data
        }

        @Synchronized
        fun <T> putDataToSharedPref(data: T, dataType: Class<*>, key: String) {
            // For an unmatched type nothing is put, but apply still runs.
            if (dataType == Int::class.javaPrimitiveType) {
                editor.putInt(key, data as Int)
            } else if (dataType == String::class.java) {
                editor.putString(key, data as String)
            } else if (dataType == Long::class.javaPrimitiveType) {
                editor.putLong(key, data as Long)
            } else if (dataType == Boolean::class.javaPrimitiveType) {
                editor.putBoolean(key, data as Boolean)
            }
            editor.apply()
        }

        @Synchronized
        fun removeKey(key: String) {
            // Uses the same shared editor, so it also applies any pending puts.
            editor.remove(key).apply()
        }
    }
}
