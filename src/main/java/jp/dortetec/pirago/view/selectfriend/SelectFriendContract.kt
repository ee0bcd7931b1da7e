/*
 * Ties the friend picker to the shared list contract; its view shows PairingModel rows from
 * DataPairingModel pages.
 */
package jp.dortetec.pirago.view.selectfriend

import jp.dortetec.pirago.commons.api.model.DataPairingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface SelectFriendContract : BaseListContract {

    interface View : BaseListContract.View<PairingModel, DataPairingModel>
    interface Presenter

}
