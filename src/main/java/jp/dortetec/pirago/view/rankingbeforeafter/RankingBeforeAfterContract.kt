/*
 * Ties the before/after ranking screen to the shared list contract, typing its view by
 * RankingModel and RankingDataModel; its Presenter interface declares nothing.
 */
package jp.dortetec.pirago.view.rankingbeforeafter

import jp.dortetec.pirago.commons.api.model.RankingDataModel
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface RankingBeforeAfterContract : BaseListContract {
    interface View : BaseListContract.View<RankingModel, RankingDataModel>
    interface Presenter
}
