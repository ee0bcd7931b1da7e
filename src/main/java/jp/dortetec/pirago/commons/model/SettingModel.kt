/*
 * Stores pairing and album pass flags and a passcode, which UserManager saves as snake_case JSON.
 */
package jp.dortetec.pirago.commons.model

data class SettingModel (
    var isPassPairing: Boolean = false,
    var isPassAlbum: Boolean = false,
    var passcode: String = ""
)
