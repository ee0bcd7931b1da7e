/*
 * Specializes the shared list contract's view for FAQ items and pages; Presenter declares no
 * members.
 */
package jp.dortetec.pirago.view.faq

import jp.dortetec.pirago.commons.api.model.FAQModel
import jp.dortetec.pirago.commons.api.model.FAQsModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface FAQContract : BaseListContract {
    interface View : BaseListContract.View<FAQModel, FAQsModel>

    interface Presenter
}
