/*
 * Pairs the contact-us screen's success callback with the presenter call that sends typed content.
 */
package jp.dortetec.pirago.view.contactus

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface ContactUsContract {
    interface View : MVPView {
        fun sendContentSuccess()
    }

    interface Presenter {
        fun sendContent(content: String)
    }
}
