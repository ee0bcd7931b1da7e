/*
 * Declares the list-video view as a base list view over VideoModel items and DataVideoModel
 * responses; Presenter adds nothing.
 */
package jp.dortetec.pirago.view.listvideo

import jp.dortetec.pirago.commons.api.model.DataVideoModel
import jp.dortetec.pirago.commons.api.model.VideoModel
import jp.dortetec.pirago.commons.base.list.BaseListContract

interface ListVideoContract : BaseListContract {
    interface View : BaseListContract.View<VideoModel, DataVideoModel>

    interface Presenter
}
