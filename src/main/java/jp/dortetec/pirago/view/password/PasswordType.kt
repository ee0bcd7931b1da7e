/*
 * Tells the shared reply handler which password request's success callback to call.
 */
package jp.dortetec.pirago.view.password

enum class PasswordType {
    CHANGE_PASSWORD, RECOVER_PASSWORD
}
