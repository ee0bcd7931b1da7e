/*
 * Declares the friends screen contract, whose View is a BaseListContract view typed for
 * PairingModel items and DataPairingModel data.
 */
package jp.dortetec.pirago.view.friends

import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface FriendsContract : BaseListContract {
    interface View : BaseListContract.View<PairingModel, DataPairingModel>

    interface Presenter
}
