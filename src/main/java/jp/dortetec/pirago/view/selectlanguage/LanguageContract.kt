/*
 * Empty MVP contract that pairs the language screen's view and presenter.
 */
package jp.dortetec.pirago.view.selectlanguage

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface LanguageContract {
    interface View : MVPView
    interface Presenter
}
