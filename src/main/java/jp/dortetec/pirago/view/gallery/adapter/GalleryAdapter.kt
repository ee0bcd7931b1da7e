/*
 * Binds ImageModel items into GalleryViewHolder cells and shows or hides each cell's selection
 * checkbox according to one select-mode flag. Each bind runs through handleItemView, which fills
 * the holder, hands it the base adapter's click and long-click listeners and then applies the
 * flag. toggleSelectMode sets the flag and rebinds every visible row.
 */
package jp.dortetec.pirago.view.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.ImageModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.view.gallery.adapter.viewholder.GalleryViewHolder

class GalleryAdapter(activity: FragmentActivity) : BaseAdapter<ImageModel>(activity, false) {

    var isEnableSelectMode: Boolean = false

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(GalleryViewHolder.LAYOUT_ID, parent, false)
        return GalleryViewHolder(view)
    }

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        handleItemView(holder as GalleryViewHolder, getItem(position))
    }

    /**
     * Each position is its own view type, so a recycled holder is only reused for the same
     * position.
     */
    override fun getActualItemViewType(position: Int): Int {
        return position
    }

    private fun handleItemView(viewHolder: GalleryViewHolder, item: ImageModel?) {
        viewHolder.fillData(item)
        viewHolder.onRecyclerViewItemClick = onRecyclerViewItemClick
        viewHolder.onRecyclerViewItemLongClick = onRecyclerViewItemLongClick
        if (isEnableSelectMode) {
            viewHolder.cbSelect?.visibility = View.VISIBLE
        } else {
            viewHolder.cbSelect?.visibility = View.INVISIBLE
            // Unchecking on leaving select mode keeps earlier selections from reappearing when the
            // mode is turned back on.
            viewHolder.cbSelect?.isChecked = false
        }
    }

    fun toggleSelectMode(isEnable: Boolean) {
        isEnableSelectMode = isEnable
        notifyDataSetChanged()
    }
}
