/*
 * Backs a spinner with a list of TypeModel entries, showing each entry's name and a tick icon that
 * is visible only while its isCheck flag is set. A new row is inflated once and its child views
 * are cached in a ViewHolder stored as the view tag. Recycled rows reuse that holder and skip
 * findViewById.
 */
package jp.dortetec.pirago.view.avatar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.TypeModel

class SpinnerAdapter(context: Context, private val mList: List<TypeModel>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        // A recycled convertView must carry the ViewHolder tag set at inflation, or the cast
        // fails.
        val viewHolder = if (convertView == null) {
            val view = inflater.inflate(R.layout.item_spinner, parent, false)
            itemView = view
            ViewHolder().apply {
                tvTitle = view.findViewById(R.id.tvTitle)
                ivTick = view.findViewById(R.id.ivTick)
                view.tag = this
            }
        } else {
            itemView = convertView
            convertView.tag as ViewHolder
        }
        viewHolder.tvTitle?.text = mList[position].name
        if (mList[position].isCheck) {
            viewHolder.ivTick?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not shift
            // between checked and unchecked entries.
            viewHolder.ivTick?.visibility = View.INVISIBLE
        }
        return itemView
    }

    private class ViewHolder {
        internal var tvTitle: TextView? = null
        internal var ivTick: ImageView? = null
    }

    override fun getItem(position: Int): Any {
        return mList[position]
    }

    /**
     * The position doubles as the id, so ids follow list order rather than the items themselves.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mList.size
    }
}
