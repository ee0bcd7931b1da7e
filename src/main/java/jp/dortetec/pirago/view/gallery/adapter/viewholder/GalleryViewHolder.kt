/*
 * Holds one gallery grid cell. On each bind it looks up the image view and the checkbox, keeps
 * them in public fields for the adapter to change, and loads the item's image URI into the image
 * view.
 */
package jp.dortetec.pirago.view.gallery.adapter.viewholder

import android.view.View
import android.widget.CheckBox
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ImageModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.customview.SquareImageView
import jp.dortetec.pirago.commons.extensions.setImageWithUri

class GalleryViewHolder(itemView: View) : BaseViewHolder<ImageModel>(itemView) {

    var ivGallery: SquareImageView? = null
    var cbSelect: CheckBox? = null

    override fun fillData(item: ImageModel?) {
        super.fillData(item)
        ivGallery = itemView.findViewById(R.id.ivGallery)
        cbSelect = itemView.findViewById(R.id.cbSelect)

        // Nothing is loaded when the item or its URI is null.
        item?.imageUri?.let {
            ivGallery.setImageWithUri(it)
        }
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID: Int = R.layout.item_gallery
    }
}
