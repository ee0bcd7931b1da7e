/*
 * Callback that passes a user's id, avatar URL and name when the avatar is clicked.
 */
package jp.dortetec.pirago.commons.listener

interface UserClickListener {
    fun avatarOnClickListener(idUser: String, urlAvatar: String, userName: String)
}
