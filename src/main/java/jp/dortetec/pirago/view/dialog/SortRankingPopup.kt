/*
 * Shows a drop-down menu with two sort choices under an anchor view. Each tap calls the matching
 * SortRankingListener method and closes the menu. showPopup inflates a fresh layout and builds a
 * new PopupWindow on every call instead of showing this instance. sortListener is read when an
 * option is tapped.
 */
package jp.dortetec.pirago.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.listener.SortRankingListener

class SortRankingPopup(context: Context) : PopupWindow(context) {
    var sortListener: SortRankingListener? = null

    fun showPopup(context: Context, view: View) {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with no parent, since the PopupWindow hosts it. WRAP_CONTENT then
        // sizes the window to its content.
        val popupView: View = inflater.inflate(R.layout.popup_sort_ranking, null)

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A touch outside the menu closes it without calling the listener.
        popupWindow.isOutsideTouchable = true

        val rankingView: TextView = popupView.findViewById(R.id.tvRanking)
        val latestView: TextView = popupView.findViewById(R.id.tvLatest)

        rankingView.setOnClickListener {
            sortListener?.rankingListener()
            popupWindow.dismiss()
        }

        latestView.setOnClickListener {
            sortListener?.latestListener()
            popupWindow.dismiss()
        }

        // The menu opens just below the anchor view passed in.
        popupWindow.showAsDropDown(view)
    }
}
