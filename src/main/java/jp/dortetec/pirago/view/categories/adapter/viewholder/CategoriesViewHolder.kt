/*
 * Fills one category row: each fillData call looks up the icon and title views, writes the model's
 * title, loads the icon from the model's url only when both item and url are non-null, then tints
 * the icon dark.
 */
package jp.dortetec.pirago.view.categories.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CategoryModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.setImage

class CategoriesViewHolder(itemView: View) : BaseViewHolder<CategoryModel>(itemView){
    private var ivIconCategory: ImageView?=null
    private var tvTitleCategory: TextView?=null
    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_categories
    }

    override fun fillData(item: CategoryModel?) {
        super.fillData(item)
        ivIconCategory=itemView.findViewById(R.id.ivIconCategory)
        tvTitleCategory=itemView.findViewById(R.id.tvTitleCategory)
        tvTitleCategory?.text=item?.title
        item?.let { category ->
            category.url?.let { url ->
                ivIconCategory?.apply {
                    setImage(url)
                }
            }
        }
        // The tint runs even when setImage was skipped, so a null item or url still gets the
        // filter.
        ivIconCategory?.apply {
            setColorFilter(itemView.resources.getColor(R.color.bg_base_dark,null))
        }
    }



}
