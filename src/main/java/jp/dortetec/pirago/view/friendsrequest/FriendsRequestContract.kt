/*
 * Defines the friend-request screen's contract. The view reuses the shared list contract with
 * PairingModel and DataPairingModel and adds a confirmation callback.
 */
package jp.dortetec.pirago.view.friendsrequest

import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface FriendsRequestContract : BaseListContract {
    interface View : BaseListContract.View<PairingModel, DataPairingModel> {
        fun confirmFriendSuccess(uID: String, statusConfirm: Int)
    }

    interface Presenter {
        /**
         * This Presenter does not extend any list presenter and declares only this call.
         */
        fun confirmFriend(uID: String, request: ConfirmFriendRequest)
    }
}
