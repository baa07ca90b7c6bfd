/*
 * An item click listener whose handler does nothing, for rows that need no tap action.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.view.BaseRecyclerViewAdapter

internal object EmptyItemClickListener : BaseRecyclerViewAdapter.OnItemClickListener{
    override fun onItemClick(position: Int) {

    }

}
