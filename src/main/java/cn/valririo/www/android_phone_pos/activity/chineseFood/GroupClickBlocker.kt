/*
 * A group-click listener that returns true, consuming the tap so tapping a group never expands or
 * collapses it.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.view.View
import android.widget.ExpandableListView

internal object GroupClickBlocker : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long) = true
}
