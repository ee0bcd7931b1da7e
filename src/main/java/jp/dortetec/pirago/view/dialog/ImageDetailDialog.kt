/*
 * Presents share, meal and delete choices for a photo in a sheet dialog. Each tap first dismisses
 * the sheet and then reports a fixed option string to delegate, which tells the actions apart by
 * string.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.widget.LinearLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseSheetDialog
import jp.dortetec.pirago.commons.listener.ImportOptionListener

class ImageDetailDialog : BaseSheetDialog() {
    /**
     * If delegate is null, a tap only closes the sheet.
     */
    var delegate : ImportOptionListener? = null

    override fun initView() {
        view.findViewById<LinearLayout>(R.id.llShare).setOnClickListener{
            dismiss()
            // The strings "share", "meal" and "delete" are what the receiving ImportOptionListener
            // has to match on.
            delegate?.onImportOptionClicked("share")
        }

        view.findViewById<LinearLayout>(R.id.llMeal).setOnClickListener{
            dismiss()
            delegate?.onImportOptionClicked("meal")
        }

        view.findViewById<LinearLayout>(R.id.llDelete).setOnClickListener{
            dismiss()
            delegate?.onImportOptionClicked("delete")
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.dialog_photo_option

    override fun handleArgument() {

    }

    companion object {
        @JvmStatic
        val TAG = "ImageDetailDialog"
        /**
         * Attaches an empty Bundle because the dialog reads no arguments.
         */
        fun newInstance(): ImageDetailDialog {
            return ImageDetailDialog().apply {
                arguments = Bundle()
            }
        }
    }
}
