/*
 * Ties the meal ranking screen to the shared list contract, with RankingModel items and
 * RankingDataModel pages.
 */
package jp.dortetec.pirago.view.rankingmeal

import jp.dortetec.pirago.commons.api.model.RankingDataModel
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface RankingMealContract : BaseListContract {

    interface View : BaseListContract.View<RankingModel, RankingDataModel>

    interface Presenter
}
