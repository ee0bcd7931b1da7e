/*
 * Adds nothing to BasePresenter beyond typing it to the pairing view.
 */
package jp.dortetec.pirago.view.pairing

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class PairingPresenter : BasePresenter<PairingContract.View>(), PairingContract.Presenter
