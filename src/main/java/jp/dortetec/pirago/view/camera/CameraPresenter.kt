/*
 * Camera presenter that declares no members beyond BasePresenter and the contract.
 */
package jp.dortetec.pirago.view.camera

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class CameraPresenter: BasePresenter<CameraContract.View>(), CameraContract.Presenter
