/*
 * Offers gallery or camera as the source of an image in a sheet dialog. Each button reports
 * "gallery" or "camera" to delegate and then dismisses, which is the reverse of the order
 * ImageDetailDialog uses.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.widget.Button
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseSheetDialog
import jp.dortetec.pirago.commons.listener.ImportOptionListener

class ImportImageDialog : BaseSheetDialog() {
    /**
     * If delegate is null, pressing a button only closes the dialog.
     */
    var delegate : ImportOptionListener? = null

    override fun initView() {
        view.findViewById<Button>(R.id.btnGallery).setOnClickListener{
            delegate?.onImportOptionClicked("gallery")
            dismiss()
        }

        view.findViewById<Button>(R.id.btnCamera).setOnClickListener{
            delegate?.onImportOptionClicked("camera")
            dismiss()
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.dialog_import_image

    override fun handleArgument() {

    }

    companion object {
        @JvmStatic
        val TAG = "ImportImageDialog"
        /**
         * Attaches an empty Bundle because handleArgument reads nothing.
         */
        fun newInstance(): ImportImageDialog {
            return ImportImageDialog().apply {
                arguments = Bundle()
            }
        }
    }
}
