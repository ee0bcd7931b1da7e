package jp.dortetec.pirago.commons.base.recycler.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The loading row at the end of a list (item_load_more).
 */
class DefaultLoadMoreViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun getInstance(view: View): RecyclerView.ViewHolder = DefaultLoadMoreViewHolder(view)
    }
}
