/*
 * Presenter for the FAQ detail screen; it adds no members to BasePresenter.
 */
package jp.dortetec.pirago.view.faqdetail

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class FAQDetailPresenter: BasePresenter<FAQDetailContract.View>(), FAQDetailContract.Presenter {
}
