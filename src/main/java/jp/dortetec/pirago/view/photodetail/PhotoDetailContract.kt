/*
 * Declares the photo upload contract: the presenter posts an image part with named text fields,
 * and the view is told of success.
 */
package jp.dortetec.pirago.view.photodetail

import jp.dortetec.pirago.commons.base.mvp.MVPView

import okhttp3.MultipartBody
import okhttp3.RequestBody

interface PhotoDetailContract {
    interface View: MVPView {
        fun postPhotoSuccess()
    }

    interface Presenter {
        fun postPhoto(file: MultipartBody.Part, infoMap: HashMap<String, RequestBody>)
    }
}
