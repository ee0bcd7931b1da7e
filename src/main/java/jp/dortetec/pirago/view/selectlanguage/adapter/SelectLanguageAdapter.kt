/*
 * Feeds a list of LanguageModel entries to a ListView-style widget, such as the language dialog.
 * Each row shows the entry's name and shows the tick only when isCheck is true, so callers set the
 * flags before the list is drawn.
 */
package jp.dortetec.pirago.view.selectlanguage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.model.LanguageModel

class SelectLanguageAdapter(context: Context, private var mList: List<LanguageModel>) : BaseAdapter() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)


    override fun getItem(position: Int): Any {
        return mList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mList.size
    }

    /**
     * A row is inflated only when there is no recycled view; its two child views are kept in a
     * ViewHolder stored in the tag. Both fields are set again on every call, because a recycled
     * row still holds the last entry's text and tick.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            holder = ViewHolder()
            convertView = inflater.inflate(R.layout.item_spinner, parent, false)
            holder.tvTitle = convertView.findViewById(R.id.tvTitle)
            holder.ivTick = convertView.findViewById(R.id.ivTick)
            convertView.tag = holder
        } else
            holder = convertView.tag as ViewHolder

        holder.tvTitle?.text = mList[position].name
        if (mList[position].isCheck) {
            // INVISIBLE rather than GONE keeps the tick's space, so names stay aligned whether or
            // not a row is checked.
            holder.ivTick?.visibility = View.VISIBLE
        } else
            holder.ivTick?.visibility = View.INVISIBLE
        return convertView!!
    }

    private inner class ViewHolder {
        internal var tvTitle: TextView? = null
        internal var ivTick: ImageView? = null
    }
}
