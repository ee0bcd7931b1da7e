/*
 * Gallery presenter bound to the gallery view through BasePresenter, with no members of its own.
 */
package jp.dortetec.pirago.view.gallery

import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class GalleryPresenter : BasePresenter<GalleryContract.View>(), GalleryContract.Presenter
