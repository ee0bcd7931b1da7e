/*
 * Generic item-click callback that gives the view and a possibly null item.
 */
package jp.dortetec.pirago.commons.listener

import android.view.View

interface OnRecyclerViewItemClick<T> {
    fun onItemClick(view: View, item: T?)
}
