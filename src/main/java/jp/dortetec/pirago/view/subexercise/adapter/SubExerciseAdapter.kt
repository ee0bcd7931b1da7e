/*
 * Binds SubExerciseModel items into SubExerciseHolder rows through BaseAdapter's create, bind and
 * view-type hooks. Each bind fills the holder from the item and then hands it the adapter's single
 * register listener, so that listener must be set before the first row is bound.
 */
package jp.dortetec.pirago.view.subexercise.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import jp.dortetec.pirago.commons.api.model.SubExerciseModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.SubExerciseListener
import jp.dortetec.pirago.view.subexercise.adapter.viewholder.SubExerciseHolder

class SubExerciseAdapter(context: FragmentActivity) : BaseAdapter<SubExerciseModel>(context, false) {

    /**
     * One instance is shared by every holder; reading this lateinit before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickRegisterListener: SubExerciseListener

    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because onActualCreateViewHolder only ever builds SubExerciseHolder.
        handleItemView(holder as SubExerciseHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SubExerciseHolder(LayoutInflater.from(parent.context).inflate(SubExerciseHolder.LAYOUT_ID, parent, false))
    }

    private fun handleItemView(viewHolder: SubExerciseHolder, item: SubExerciseModel?) {
        viewHolder.fillData(item)
        viewHolder.onClickRegisterListener = onClickRegisterListener
    }

    // Every position gets its own view type
    override fun getActualItemViewType(position: Int): Int {
        return position
    }
}
