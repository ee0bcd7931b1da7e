/*
 * Declares the ranking screen's MVP pair: a view on MVPView and an empty presenter interface.
 */
package jp.dortetec.pirago.view.ranking

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface RankingContract {
    interface View: MVPView {

    }

    interface Presenter {
    }
}
