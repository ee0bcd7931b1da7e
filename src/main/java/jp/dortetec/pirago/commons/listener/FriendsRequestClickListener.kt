/*
 * Callback that passes a PairingModel and an integer confirmation status.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.PairingModel

interface FriendsRequestClickListener {
    fun onRequestFriendListener(item: PairingModel, statusConfirm:Int)
}
