/*
 * Stand-in for the swipe-open helper (atownsend.swipeopenhelper), which is not on any registry here: a
 * swipe-to-reveal helper over RecyclerView's ItemTouchHelper. A row slides by as far as its hidden view is
 * wide and stays open there; it never leaves the list.
 */
package atownsend.swipeopenhelper

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

interface SwipeOpenViewHolder {
    fun getViewHolder(): RecyclerView.ViewHolder
    fun getSwipeView(): View
    fun getStartHiddenViewSize(): Float
    fun getEndHiddenViewSize(): Float
    fun notifyStartOpen()
    fun notifyEndOpen()
}

class SwipeOpenItemTouchHelper(private val callback: SimpleCallback) : ItemTouchHelper(callback) {

    init {
        callback.helper = this
    }

    /** When true, opening a row closes the one open before. */
    fun setCloseOnAction(closeOnAction: Boolean) {
        callback.closeOnAction = closeOnAction
    }

    open class SimpleCallback(private val swipeDirs: Int) : ItemTouchHelper.Callback() {
        internal var helper: SwipeOpenItemTouchHelper? = null
        internal var closeOnAction = false
        private var openHolder: SwipeOpenViewHolder? = null

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (viewHolder is SwipeOpenViewHolder) makeMovementFlags(0, swipeDirs) else 0

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        /** Never swiped away: the row only opens. */
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = Float.MAX_VALUE

        override fun getSwipeEscapeVelocity(defaultValue: Float) = Float.MAX_VALUE

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // The swipe view keeps its place: open stays open.
        }

        override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            val holder = viewHolder as? SwipeOpenViewHolder ?: return
            if (!isCurrentlyActive) return
            val end = holder.getEndHiddenViewSize()
            val start = holder.getStartHiddenViewSize()
            val x = dX.coerceIn(-end, start)
            holder.getSwipeView().translationX = x
            when {
                end > 0 && x <= -end / 2 -> open(holder, -end) { holder.notifyEndOpen() }
                start > 0 && x >= start / 2 -> open(holder, start) { holder.notifyStartOpen() }
                x == 0f && openHolder === holder -> openHolder = null
            }
        }

        private fun open(holder: SwipeOpenViewHolder, x: Float, notify: () -> Unit) {
            if (openHolder === holder) return
            if (closeOnAction) openHolder?.getSwipeView()?.translationX = 0f
            openHolder = holder
            holder.getSwipeView().translationX = x
            notify()
        }
    }
}
