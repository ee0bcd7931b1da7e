/*
 * Declares the avatar settings contract: each of the three presenter requests has its own success
 * callback on the view, and failures use onError, which comes from MVPView.
 */
package jp.dortetec.pirago.view.avatar

import jp.dortetec.pirago.commons.api.model.AllAttributesModel
import jp.dortetec.pirago.commons.api.model.DataAttributeModel
import jp.dortetec.pirago.commons.api.request.SetAvatarRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface SettingAvatarContract {
    interface View: MVPView {
        fun getAttributesSuccess(response: DataAttributeModel)
        fun getAllBodySuccess(response: AllAttributesModel)
        fun setAvatarSuccess()
    }

    interface Presenter {
        fun getAttributes()
        fun getAllBody()
        fun setAvatar(request: SetAvatarRequest)
    }
}
