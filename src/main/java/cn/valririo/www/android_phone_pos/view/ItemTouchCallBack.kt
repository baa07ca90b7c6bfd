/*
 * Sets drag rules for an ItemTouchHelper on a RecyclerView and forwards drags and swipes to an
 * optional listener. getMovementFlags picks drag directions from the layout manager and turns
 * swiping off; onMove hands the listener both adapter positions so it can reorder its data.
 */
package cn.valririo.www.android_phone_pos.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger

class ItemTouchCallBack(private val listener: ItemTouchListener?) : ItemTouchHelper.Callback() {
    private val TAG = "drag"

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        Logger.log(TAG, ">>>>getMovementFlags")
        // Stays 0 for layout managers that are neither grid nor linear, so their items cannot be
        // dragged.
        var dragFlag = 0
        val manager = recyclerView.layoutManager
        // Grid is tested first because GridLayoutManager extends LinearLayoutManager; the other
        // order would limit grids to vertical drags.
        if (manager is GridLayoutManager) {
            dragFlag =
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
        } else if (manager is LinearLayoutManager) {
            dragFlag =
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        val swipeFlag = 0
        return makeMovementFlags(dragFlag, swipeFlag)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        Logger.log(TAG, ">>>>onMove")
        val srcPos = source.adapterPosition
        val tarPos = target.adapterPosition
        if (listener != null) {
            listener.onItemMoved(srcPos, tarPos)
        }
        // The listener is called even when the positions match; for example, dropping position 2
        // onto 5 reports (2, 5) and returns true, while 3 onto 3 returns false.
        return srcPos != tarPos
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Logger.log(TAG, ">>>>onSwiped")
        val position = viewHolder.adapterPosition
        listener?.onItemSwiped(position)
    }

    interface ItemTouchListener {
        fun onItemMoved(srcPos: Int, tarPos: Int)
        fun onItemSwiped(position: Int)
    }
}
