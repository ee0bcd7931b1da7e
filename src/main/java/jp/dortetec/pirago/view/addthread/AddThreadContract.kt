/*
 * Declares the contract for a thread form screen: the presenter sends an optional file part and
 * named form fields to add or update, and the view hears of success.
 */
package jp.dortetec.pirago.view.addthread

import java.util.HashMap

import jp.dortetec.pirago.commons.base.mvp.MVPView

import okhttp3.MultipartBody
import okhttp3.RequestBody

interface AddThreadContract {
    interface View : MVPView {
        fun addThreadSuccess()
        fun updateThreadSuccess()
    }

    interface Presenter {
        fun addThread(file: MultipartBody.Part?, infoMap: HashMap<String, RequestBody>)
        fun updateThread(file: MultipartBody.Part?, infoMap: HashMap<String, RequestBody>)
    }
}
