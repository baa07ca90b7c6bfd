/*
 * Drives an expandable list with restaurant areas as groups and each area's tables as children.
 * setTables stores the selected tables and regroups them by restaurantAreaUid into tablesByArea.
 * Group rows read that map to show how many tables are selected in each area. Child rows check the
 * stored list directly to set their activated state. The grouping is rebuilt only inside
 * setTables, so rows show a changed selection only after it is called again and the views are
 * rebuilt.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter

import android.content.Context
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import app.util.ListUtils
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.SdkRestaurantArea
import cn.valririo.www.vo.SdkRestaurantTable
import java.util.ArrayList

class ChineseFoodInChargeTablesEditAdapter(
        private val context: Context,
        val areas: List<SdkRestaurantArea>
) : BaseExpandableListAdapter() {

    /**
     * Maps an area uid to the selected tables in that area. It stays empty while tables is null.
     */
    private val tablesByArea = LongSparseArray<List<SdkRestaurantTable>>()
    private var tables: List<SdkRestaurantTable>? = null

    /**
     * The map is cleared before regrouping, so a table dropped from the selection also disappears
     * from its area's count. Passing null leaves no counts and no activated rows.
     */
    fun setTables(tables: List<SdkRestaurantTable>?) {
        this.tables = tables

        // Group the selected tables by their area
        tablesByArea.clear()
        if (this.tables != null) {
            for (t in this.tables!!) {
                // The first table of an area creates its list. Later tables are appended through a
                // cast to ArrayList, which works because every list stored here is created on this
                // path.
                if (tablesByArea.get(t.restaurantAreaUid) == null) {
                    val list = ArrayList<SdkRestaurantTable>()
                    list.add(t)
                    tablesByArea.put(t.restaurantAreaUid, list)
                } else {
                    (tablesByArea.get(t.restaurantAreaUid) as java.util.ArrayList<SdkRestaurantTable>).add(t)
                }
            }
        }
    }

    /**
     * getGroup and getChild return null. The holders read areas directly instead.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var itemView = convertView
        val holder: GroupHolder
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.adapter_chinese_food_charge_tables_group, parent, false)
            holder = GroupHolder(itemView)
            itemView!!.tag = holder
        } else {
            holder = itemView.tag as GroupHolder
        }

        // Binds on every call with no position cache, so the label always reflects the current
        // tablesByArea.
        holder.bind(groupPosition)
        return itemView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var returnView = convertView
        val holder: ChildHolder
        if (returnView == null) {
            returnView = LayoutInflater.from(context).inflate(R.layout.adapter_chinese_food_charge_tables_child, parent, false)
            holder = ChildHolder(returnView!!)
            returnView.tag = holder
        } else {
            // convertView is non-null here and is the same view as returnView.
            holder = convertView!!.tag as ChildHolder
        }

        holder.bind(groupPosition, childPosition)

        return returnView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return areas.size
    }

    /**
     * The child count comes from the area's full table list, not from the selected tables.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return areas[groupPosition].sdkRestaurantTables.size
    }

    inner class GroupHolder(private val itemView: View) {

        fun bind(groupPosition: Int) {
            val area = areas[groupPosition]
            val name = area.name
            val cnt = area.sdkRestaurantTables.size
            // For example, an area named A with 5 tables shows "A(5)".
            itemView.findViewById<TextView>(R.id.area_info_tv).text = name + "(" + cnt + ")"

            val selected = tablesByArea.get(area.uid)
            if (ListUtils.isNotEmpty(selected)) {
                // With 2 selected tables in the area this reads "选中2桌". Otherwise the text is
                // cleared, so a recycled row never keeps another area's count.
                itemView.findViewById<TextView>(R.id.area_selected_tv).text = "选中" + selected!!.size + "桌"
            } else {
                itemView.findViewById<TextView>(R.id.area_selected_tv).text = ""
            }
        }
    }

    inner class ChildHolder(private val itemView: View) {

        fun bind(groupPosition: Int, childPosition: Int) {
            val area = areas[groupPosition]
            val table = area.sdkRestaurantTables[childPosition]
            itemView.findViewById<TextView>(R.id.table_name_tv).text = table.name
            // A row is activated when the selected list contains this table, matched by the
            // table's equals. A null list activates no row.
            itemView.isActivated = tables != null && tables!!.contains(table)
        }
    }
}
