/*
 * Shows ExerciseModel items as RecyclerView rows through BaseAdapter's hooks.
 * onActualCreateViewHolder inflates the exercise row into a ListExerciseHolder.
 * onActualBindViewHolder fills that holder with the item at the position and attaches the
 * adapter's inherited item-click callback.
 */
package jp.dortetec.pirago.view.listexercise.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.ExerciseModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.view.listexercise.adapter.viewholder.ListExerciseHolder

class ListExerciseAdapter(context: FragmentActivity) : BaseAdapter<ExerciseModel>(context, false) {

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onActualCreateViewHolder only ever creates ListExerciseHolder.
        handleItemView(holder as ListExerciseHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ListExerciseHolder.LAYOUT_ID, parent, false)
        return ListExerciseHolder(view)
    }

    /**
     * Each position is its own view type, but onActualCreateViewHolder ignores viewType, so every
     * type gets the same holder and layout.
     */
    override fun getActualItemViewType(position: Int): Int {
        return position
    }

    private fun handleItemView(viewHolder: ListExerciseHolder, item: ExerciseModel?) {
        viewHolder.fillData(item)
        // The callback is set again on each bind.
        viewHolder.setOnRecyclerViewItemClick(onRecyclerViewItemClick)
    }
}
