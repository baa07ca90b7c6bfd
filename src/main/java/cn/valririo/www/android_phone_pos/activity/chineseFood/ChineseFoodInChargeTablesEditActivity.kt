/*
 * Lets the user toggle which restaurant tables are selected, grouped by area, and saves the
 * selection on OK. The starting list comes from the "arg_tables" extra and goes to
 * ChineseFoodInChargeTablesAdapter, which is built over RamState.restaurantAreas. Every group is
 * expanded and group clicks are blocked, so all tables stay visible. A child click adds or removes
 * that table and refreshes the adapter. OK passes the list to TableForCashierDao.saveTables and
 * returns RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodInChargeTablesAdapter
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.database.TableForCashierDao
import app.log.Logger
import cn.valririo.www.view.StaticExpandableListView
import cn.valririo.www.vo.SdkRestaurantTable
import deadline.statebutton.StateButton
import me.grantland.widget.AutofitTextView

class ChineseFoodInChargeTablesEditActivity : BaseActivity(), View.OnClickListener {

    private var selectedTables: ArrayList<SdkRestaurantTable>? = null
    private lateinit var adapter: ChineseFoodInChargeTablesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chinese_food_charge_tables_edit)
        // initViews hands this list to the adapter, so it must be read before initViews runs.
        selectedTables = intent.getSerializableExtra("arg_tables") as java.util.ArrayList<SdkRestaurantTable>
        initViews()
    }

    private fun initViews() {
        val title = findViewById<AutofitTextView>(R.id.title_tv)
        title.text = getString(R.string.order_detail)
        val right = findViewById<ImageView>(R.id.right_iv)
        right.visibility = View.GONE
        findViewById<StateButton>(R.id.ok_btn).setOnClickListener(this)

        val areas = RamState.restaurantAreas
        adapter = ChineseFoodInChargeTablesAdapter(this, areas)
        adapter.setSelectedTables(selectedTables)

        val tableView = findViewById<StaticExpandableListView>(R.id.table_els)
        tableView.setAdapter(adapter)
        // The range is built once from count before any group opens, so each group is expanded a
        // single time even though count grows as groups open.
        for (i in 0 until tableView.count) {
            findViewById<StaticExpandableListView>(R.id.table_els).expandGroup(i)
        }
        // Consumes group taps so the groups expanded above cannot be collapsed.
        findViewById<StaticExpandableListView>(R.id.table_els).setOnGroupClickListener(GroupClickBlocker)
        findViewById<StaticExpandableListView>(R.id.table_els).setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            Logger.log("chl", "xxxxxxxxxxxxgroupPosition==", groupPosition, "===childPosition=", childPosition)
            // Positions index RamState.restaurantAreas, the list given to the adapter, so both
            // must hold the same order.
            val sdkRestaurantArea = RamState.restaurantAreas[groupPosition]
            val sdkRestaurantTable = sdkRestaurantArea.sdkRestaurantTables[childPosition]

            // Created on first use, so a toggle works even when no list has been set.
            if (selectedTables == null) {
                selectedTables = arrayListOf()
            }
            // A toggle that relies on SdkRestaurantTable equality. Tapping a selected table
            // removes it, and tapping it again adds it back at the end of the list.
            if (selectedTables!!.contains(sdkRestaurantTable)) {
                selectedTables!!.remove(sdkRestaurantTable)
            } else {
                selectedTables!!.add(sdkRestaurantTable)
            }
            adapter.setSelectedTables(selectedTables)
            adapter.notifyDataSetChanged()
            // Returning true marks the child click as handled.
            true
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ok_btn) {
            TableForCashierDao.getInstance().saveTables(selectedTables)
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {}
}
