/*
 * Shows a list of ActionModel items as swipeable rows, creating a SettingActionHolder for each and
 * binding it to its item. Binding fills the row and then hands the holder the adapter's
 * settingActionListener, so that listener must be assigned before the first bind, or reading the
 * lateinit property throws.
 */
package jp.dortetec.pirago.view.settingaction.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.commons.api.model.ActionModel
import jp.dortetec.pirago.commons.base.recycler.adapter.BaseAdapter
import jp.dortetec.pirago.commons.listener.SettingActionListener
import jp.dortetec.pirago.view.settingaction.adapter.viewholder.SettingActionHolder

class SettingActionAdapter(context: FragmentActivity) : BaseAdapter<ActionModel>(context,
    false
) {
    /**
     * Shared by every bound row; taps on a row's time button or delete label are forwarded here.
     */
    lateinit var settingActionListener: SettingActionListener
    override fun onActualBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        handleItemView(holder as SettingActionHolder, getItem(position))
    }

    override fun onActualCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SettingActionHolder(
            LayoutInflater.from(parent.context).inflate(SettingActionHolder.LAYOUT_ID, parent, false)
        )
    }

    private fun handleItemView(viewHolder: SettingActionHolder, item: ActionModel?) {
        viewHolder.fillData(item)
        // Assigned after fillData, which is fine because the click lambdas read the holder's
        // listener only when tapped.
        viewHolder.listener = settingActionListener
    }

    override fun getActualItemViewType(position: Int): Int {
        // Uses the position itself as the view type, so no two positions share a type.
        return position
    }
}
