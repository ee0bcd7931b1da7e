/*
 * Presenter for the ranking screen, adding nothing beyond the view attachment inherited from
 * BasePresenter.
 */
package jp.dortetec.pirago.view.ranking

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class RankingPresenter : BasePresenter<RankingContract.View>(), RankingContract.Presenter
