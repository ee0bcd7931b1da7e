/*
 * Declares empty View and Presenter contracts for a camera screen, adding nothing beyond MVPView.
 */
package jp.dortetec.pirago.view.camera

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface CameraContract {

    interface View : MVPView {

    }

    interface Presenter {

    }

}
