/*
 * Declares the view and presenter contracts MainActivity and MainPresenter implement.
 */
package jp.dortetec.pirago.view.main

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface MainContract {
    interface View : MVPView
    interface Presenter
}
