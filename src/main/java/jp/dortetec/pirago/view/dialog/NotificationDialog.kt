/*
 * Shows one NotificationModel's title, content and send time in a dialog closed by its button. The
 * model travels as a Parcelable under DATA_NOTIFICATION. handleArgument replaces the default item
 * with it, and initData copies its fields into the views.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.NotificationModel
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.extensions.secondsToDate
import kotlinx.android.synthetic.main.dialog_notification.*

class NotificationDialog : BaseNormalDialog() {

    var item = NotificationModel()

    companion object {
        @JvmStatic
        val TAG = "NotificationDialog"
        @JvmStatic
        val DATA_NOTIFICATION = "DATA_NOTIFICATION"

        fun newInstance(data: NotificationModel): NotificationDialog {
            val dialogFragment = NotificationDialog()
            val bundle = Bundle()
            bundle.putParcelable(DATA_NOTIFICATION, data)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_notification
    }

    override fun handleArgument(arguments: Bundle?) {
        // The !! throws when the bundle or the parcel is absent, so the dialog has to be built
        // through newInstance.
        item = arguments?.getParcelable<NotificationModel>(DATA_NOTIFICATION)!!
    }

    override fun initView() {
        btnClose.setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {
        tvTitle.text = item.title
        tvContent.text = item.content
        // With a null sentAt, the date text is set to null and secondsToDate is not called.
        tvDate.text = item.sentAt?.secondsToDate()
    }
}
