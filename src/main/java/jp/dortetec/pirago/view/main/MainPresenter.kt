/*
 * MainActivity attaches as view; all behaviour comes from BasePresenter.
 */
package jp.dortetec.pirago.view.main

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter
