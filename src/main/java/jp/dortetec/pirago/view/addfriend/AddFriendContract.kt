/*
 * Declares the add-friend screen contract: the view shows paged pairing results and gets per-user
 * success callbacks, while the presenter sends confirm and new friend requests.
 */
package jp.dortetec.pirago.view.addfriend

import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface AddFriendContract {

    interface View : BaseListContract.View<PairingModel, DataPairingModel> {

        /**
         * statusConfirm carries the confirm value of the request that succeeded.
         */
        fun confirmFriendSuccess(uID:String, statusConfirm: Int)
        fun sendFriendSuccess(uID:String)
    }

    interface Presenter {
        fun confirmFriend(uID: String, request: ConfirmFriendRequest)
        fun sendFriendRequest(uID: String, email: String)
    }
}
