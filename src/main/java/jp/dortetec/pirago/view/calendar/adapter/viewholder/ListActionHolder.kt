/*
 * Binds one ActionModel to the item_action row, putting its name into tvExercise and its time
 * followed by the minutes string into tvActionTime.
 */
package jp.dortetec.pirago.view.calendar.adapter.viewholder

import android.view.View
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ActionModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder

class ListActionHolder(itemView: View) :
  BaseViewHolder<ActionModel?>(itemView) {
  private lateinit var tvExercise: TextView
  private lateinit var tvActionTime: TextView
  override fun fillData(item: ActionModel?) {
    super.fillData(item)
    // Both views are looked up again on every fillData call, not once when the holder is created.
    tvExercise = itemView.findViewById(R.id.tvExercise)
    tvActionTime = itemView.findViewById(R.id.tvActionTime)
    tvExercise.text = item?.name
    // If the item or its time is null, the template renders the literal text "null" before the
    // minutes string.
    tvActionTime.text = "${item?.time} " + itemView.resources.getString(R.string.str_minutes)
  }

  companion object {
    @JvmStatic
    val LAYOUT_ID: Int = R.layout.item_action
  }
}
