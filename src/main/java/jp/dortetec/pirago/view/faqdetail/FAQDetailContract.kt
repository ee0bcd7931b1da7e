/*
 * Declares the empty View and Presenter roles that link the FAQ detail screen to its presenter.
 */
package jp.dortetec.pirago.view.faqdetail

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface FAQDetailContract {
    interface View: MVPView {
    }

    interface Presenter{
    }
}
