/*
 * One swipeable list row for an ActionModel, showing its name and time and revealing a delete
 * label when swiped toward the end. fillData finds the views and wires the two clicks to the
 * listener; the swipe callbacks then use those views, so fillData must run before they are asked
 * for sizes or the swipe view.
 */
package jp.dortetec.pirago.view.settingaction.adapter.viewholder

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atownsend.swipeopenhelper.SwipeOpenViewHolder
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ActionModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.listener.SettingActionListener

class SettingActionHolder(itemView: View) : BaseViewHolder<ActionModel>(itemView),
    SwipeOpenViewHolder {
    private lateinit var viewMain: RelativeLayout
    private lateinit var tvExercise: TextView
    private lateinit var btnActionTime: Button
    private lateinit var tvDeleteExercise: TextView
    /**
     * Set by the adapter after fillData; read only when a click fires.
     */
    lateinit var listener: SettingActionListener

    override fun fillData(item: ActionModel?) {
        super.fillData(item)
        viewMain = itemView.findViewById(R.id.viewMain)
        tvExercise = itemView.findViewById(R.id.tvExercise)
        btnActionTime = itemView.findViewById(R.id.btnActionTime)
        tvDeleteExercise = itemView.findViewById(R.id.tvDeleteExercise)
        // On a null item the views are still found, but earlier text and click handlers are left
        // in place.
        item ?: return
        tvExercise.text = item.name
        btnActionTime.text =
            "${item.time} ${itemView.resources.getString(R.string.str_minutes)}"
        btnActionTime.setOnClickListener { listener.onClickEditTime(item) }
        tvDeleteExercise.setOnClickListener { listener.onClickDeleteAction(item) }
        viewMain.setOnClickListener {  }
    }

    override fun getViewHolder(): RecyclerView.ViewHolder {
        return this
    }

    /**
     * Zero means nothing is hidden at the start side, so only an end-side reveal is possible.
     */
    override fun getStartHiddenViewSize(): Float {
        return 0f
    }

    override fun getEndHiddenViewSize(): Float {
        // The row can slide open by exactly the delete label's measured width, which stays 0 until
        // layout has measured it.
        return tvDeleteExercise.measuredWidth.toFloat()
    }

    override fun getSwipeView(): View {
        // The main content layout is the part that moves, uncovering the delete label behind it.
        return viewMain
    }

    override fun notifyStartOpen() {
    }

    override fun notifyEndOpen() {
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_setting_action
    }
}
