/*
 * Pairs a categories view, which is handed a successful categories response, with a presenter that
 * starts the fetch.
 */
package jp.dortetec.pirago.view.categories

import jp.dortetec.pirago.commons.api.response.CategoriesResponse
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface CategoriesContract {
    interface View : MVPView {
        fun getCategoriesSuccess(response: CategoriesResponse)
    }

    interface Presenter {
        fun getCategories()
    }
}
