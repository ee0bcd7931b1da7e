/*
 * Keeps the user's session and preferences in shared preferences through SharedPreUtils, with each
 * value under its own string key. Booleans, language strings and the push token are stored as they
 * are. Login data, user detail and settings are written as JSON by one Gson instance and parsed
 * back on read. The properties forward to the matching methods, so Kotlin callers get property
 * syntax while the explicit get and set methods stay callable.
 */
package jp.dortetec.pirago.commons.manager

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.dortetec.pirago.commons.api.model.LoginDataModel
import jp.dortetec.pirago.commons.api.model.UserDetailModel
import jp.dortetec.pirago.commons.model.SettingModel
import jp.dortetec.pirago.commons.utils.SharedPreUtils
import java.lang.reflect.Modifier

object UserManager {
    private const val KEY_IS_AUTHEN = "KEY_IS_AUTHEN"
    private const val LOGIN_RESPONSE = "LOGIN_RESPONSE"
    private const val KEY_USER_DETAIL = "KEY_USER_DETAIL"
    private const val KEY_LANGUAGE = "KEY_LANGUAGE"
    private const val KEY_SAVED_LANGUAGE = "KEY_IS_SAVED_LANGUAGE"
    private const val KEY_FCM_TOKEN = "KEY_FCM_TOKEN"
    private const val KEY_IS_SHOW_CHAT = "KEY_IS_SHOW_CHAT"
    private const val KEY_SETTING_DEFAULT = "KEY_SETTING_DEFAULT"

    /**
     * Created once when the object first loads, and shared by every JSON read and write below.
     */
    private val gSon = provideGSon()

    val strLanguage: String? @JvmName("strLanguageProp") get() = getStrLanguage()
    val userDetail: UserDetailModel @JvmName("userDetailProp") get() = getUserDetail()
    val fcmToken: String @JvmName("fcmTokenProp") get() = getFcmToken()
    val setting: SettingModel @JvmName("settingProp") get() = getSetting()
    /**
     * Assigning this property calls setLoginData, so it also sets the authentication flag to true,
     * even when the assigned value is null.
     */
    var loginData: LoginDataModel?
        @JvmName("loginDataProp") get() = getLoginData()
        @JvmName("loginDataProp") set(value) = setLoginData(value)

    /**
     * A field named isPassAlbum is stored as "is_pass_album". Passing these modifiers replaces
     * Gson's default exclusions, so transient and static are listed again. FINAL also skips Kotlin
     * val backing fields, so only var fields round-trip.
     */
    private fun provideGSon(): Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
        .create()

    /**
     * The hard cast requires SharedPreUtils to return a non-null Boolean for this key.
     */
    fun isAuthentication(): Boolean {
        return SharedPreUtils.getDataFromSharedPref(Boolean::class.java, KEY_IS_AUTHEN) as Boolean
    }

    fun setAuthentication(value: Boolean) {
        SharedPreUtils.putDataToSharedPref(value, Boolean::class.java, KEY_IS_AUTHEN)
    }

    fun getLoginData(): LoginDataModel? {
        // "" from clearDataLogin is blank and reads back as null. The safe cast also yields null
        // for any non-String value.
        val data = SharedPreUtils.getDataFromSharedPref(String::class.java, LOGIN_RESPONSE) as? String
        return if (data.isNullOrBlank()) null else gSon.fromJson(data, LoginDataModel::class.java)
    }

    fun setLoginData(data: LoginDataModel?) {
        // For null input, toJson writes "null". That text is not blank, and fromJson turns it back
        // into null on the next read.
        setAuthentication(true)
        SharedPreUtils.putDataToSharedPref(gSon.toJson(data), String::class.java, LOGIN_RESPONSE)
    }

    fun clearDataLogin() {
        SharedPreUtils.putDataToSharedPref("", String::class.java, LOGIN_RESPONSE)
    }

    /**
     * Returns an empty model rather than null when nothing is stored.
     */
    fun getUserDetail(): UserDetailModel {
        val detail = SharedPreUtils.getDataFromSharedPref(String::class.java, KEY_USER_DETAIL) as? String
        if (detail.isNullOrBlank()) {
            return UserDetailModel()
        }
        return gSon.fromJson(detail, UserDetailModel::class.java)
    }

    fun setUserDetail(userDetail: UserDetailModel) {
        val detail = gSon.toJson(userDetail)
        SharedPreUtils.putDataToSharedPref(detail, String::class.java, KEY_USER_DETAIL)
    }

    fun getStrLanguage(): String? {
        return SharedPreUtils.getDataFromSharedPref(String::class.java, KEY_LANGUAGE) as? String
    }

    fun setStrLanguage(language: String?) {
        SharedPreUtils.putDataToSharedPref(language, String::class.java, KEY_LANGUAGE)
    }

    /**
     * Uses a different key from getStrLanguage, so the two language values are stored
     * independently.
     */
    fun getLanguage(): String? {
        return SharedPreUtils.getDataFromSharedPref(String::class.java, KEY_SAVED_LANGUAGE) as? String
    }

    fun setLanguage(language: String?) {
        SharedPreUtils.putDataToSharedPref(language, String::class.java, KEY_SAVED_LANGUAGE)
    }

    fun getFcmToken(): String {
        // Falls back to "" when no String is stored.
        return SharedPreUtils.getDataFromSharedPref(String::class.java, KEY_FCM_TOKEN) as? String ?: ""
    }

    fun setFcmToken(token: String) {
        SharedPreUtils.putDataToSharedPref(token, String::class.java, KEY_FCM_TOKEN)
    }

    fun isChatShow(): Boolean {
        return SharedPreUtils.getDataFromSharedPref(Boolean::class.java, KEY_IS_SHOW_CHAT) as Boolean
    }

    fun setChatShow(value: Boolean) {
        SharedPreUtils.putDataToSharedPref(value, Boolean::class.java, KEY_IS_SHOW_CHAT)
    }

    fun getSetting(): SettingModel {
        val detail = SharedPreUtils.getDataFromSharedPref(String::class.java, KEY_SETTING_DEFAULT) as? String
        if (detail.isNullOrBlank()) {
            // The fallback has both pass flags false and an empty passcode.
            return SettingModel();
        }
        return gSon.fromJson(detail, SettingModel::class.java)
    }

    fun setSetting(data: SettingModel) {
        SharedPreUtils.putDataToSharedPref(gSon.toJson(data), String::class.java, KEY_SETTING_DEFAULT)
    }

    fun clearSetting() {
        // Stores "", so the next getSetting call returns the defaults.
        SharedPreUtils.putDataToSharedPref("", String::class.java, KEY_SETTING_DEFAULT)
    }
}
