/*
 * Pairs an MVPView-based gallery view with a presenter role that declares no methods.
 */
package jp.dortetec.pirago.view.gallery

import jp.dortetec.pirago.commons.base.mvp.MVPView

interface GalleryContract {

    interface View : MVPView

    interface Presenter
}
