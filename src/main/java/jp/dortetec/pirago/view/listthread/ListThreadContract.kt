/*
 * Declares the list-thread screen's contract: the view shows ThreadModel lists with
 * DataListThreadModel data and receives like results, and the presenter offers postLike.
 */
package jp.dortetec.pirago.view.listthread

import jp.dortetec.pirago.commons.api.model.DataListThreadModel
import jp.dortetec.pirago.commons.api.model.LikeDataModel
import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface ListThreadContract : BaseListContract {

    interface View : BaseListContract.View<ThreadModel, DataListThreadModel> {

        /**
         * id is the thread that was liked.
         */
        fun postLikeSuccess(id: Int, data: LikeDataModel)
    }

    interface Presenter {

        fun postLike(id: Int)
    }
}
