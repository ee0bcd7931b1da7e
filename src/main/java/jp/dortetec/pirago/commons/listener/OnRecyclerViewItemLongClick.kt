/*
 * Generic long-click callback that gives the view and a possibly null item.
 */
package jp.dortetec.pirago.commons.listener

import android.view.View

interface OnRecyclerViewItemLongClick<T> {
    fun onItemLongClick(view: View, item: T?)
}
