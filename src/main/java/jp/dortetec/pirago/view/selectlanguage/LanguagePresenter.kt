/*
 * Presenter that adds nothing to BasePresenter; LanguageFragment attaches itself as its view.
 */
package jp.dortetec.pirago.view.selectlanguage

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class LanguagePresenter : BasePresenter<LanguageContract.View>(), LanguageContract.Presenter
