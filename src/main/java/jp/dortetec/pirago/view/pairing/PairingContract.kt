/*
 * Declares the pairing screen's MVP view and presenter roles, both without members.
 */
package jp.dortetec.pirago.view.pairing

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface PairingContract {
    interface View : MVPView

    interface Presenter
}
