/*
 * Shows a list of ActionModel items, each inflated from ListActionHolder.LAYOUT_ID and filled by
 * the holder's fillData. The base adapter supplies items through getItem, and this class only
 * creates and binds holders, passing null items on unchanged.
 */
package jp.dortetec.pirago.view.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.ActionModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.view.calendar.adapter.viewholder.ListActionHolder

class ListActionAdapter(context: FragmentActivity) : BaseAdapter<ActionModel?>(context, false) {
  override fun onActualCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    val view: View = LayoutInflater.from(parent.context).inflate(
        ListActionHolder.LAYOUT_ID, parent,
        false
    )
    return ListActionHolder(view)
  }

  override fun onActualBindViewHolder(
    holder: RecyclerView.ViewHolder?,
    position: Int
  ) {
    handleItemView(holder as ListActionHolder, getItem(position))
  }

  private fun handleItemView(
    viewHolder: ListActionHolder,
    item: ActionModel?
  ) {
    viewHolder.fillData(item)
  }

  override fun getActualItemViewType(position: Int): Int {
    // Each position returns its own value, so row 3 gives type 3; onActualCreateViewHolder ignores
    // viewType, so every type gets the same layout.
    return position
  }
}
