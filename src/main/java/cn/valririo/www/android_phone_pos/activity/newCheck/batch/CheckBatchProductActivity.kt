/*
 * Lists batch rows for the one product named by the "productUid" extra and shows that product's
 * name as the title. The "from" extra chooses where the cursor comes from. Mode 0 reads
 * TempParticipantBatchStockItemTable, while modes 1 and 2 read StockTakingProductBatchItemDao for
 * StockTakingManager's current plan, and mode 2 also relabels the value header. BatchAdapter, a
 * CursorAdapter, builds one row view per item and fills its text from the cursor columns. The
 * activity owns the cursor: onDestroy detaches the adapter and then closes it.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.batch

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ListView
import android.widget.TextView
import app.data.dao.StockTakingProductBatchItemDao
import cn.valririo.www.database.ProductDao
import app.data.dao.TempParticipantBatchStockItemTable
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import me.grantland.widget.AutofitTextView

class CheckBatchProductActivity : BaseActivity() {
    private var cursor: Cursor? = null
    private var mode: Int = 0
    private var findViewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key_value_list)
        // 0 is both the default for a missing extra and the value treated as no product.
        val productUid = intent.getLongExtra("productUid", 0L)
        mode = intent.getIntExtra("from", 0)
        if (productUid == 0L) {
            showToastRes(R.string.product_error)
            finishWithCancel()
            // Returning stops the view and cursor setup from running after finish.
            return
        }
        val sdkProduct = ProductDao.getInstance().queryProductByUid(productUid)
        val titleBar: View = findCachedViewById(R.id.title_bar)!!
        val titleTv: TextView = titleBar.findViewById<View>(R.id.title_tv) as AutofitTextView
        titleTv.text = sdkProduct.name
        // Any mode other than 0, 1 or 2 leaves cursor null, so the cursor!! below throws.
        when (mode) {
            0 -> {
                cursor = TempParticipantBatchStockItemTable.getInstance().queryJoinedItems(productUid)
            }
            1 -> {
                val plan: SyncStockTakingPlan = StockTakingManager.currentPlan
                // The second argument is true only when the plan's planType is 1.
                cursor = StockTakingProductBatchItemDao.getInstance().queryBatchesByUid(productUid, plan.planType == 1)
            }
            2 -> {
                (findCachedViewById(R.id.value_str_tv) as TextView).text = getString(R.string.check_adjusted_qty)
                val plan: SyncStockTakingPlan = StockTakingManager.currentPlan
                cursor = StockTakingProductBatchItemDao.getInstance().queryBatchesByUid(productUid, plan.planType == 1)
            }
        }
        (findCachedViewById(R.id.lv) as ListView).adapter = BatchAdapter(this, cursor!!)
    }

    override fun onDestroy() {
        (findCachedViewById(R.id.lv) as ListView).adapter = null
        // The cursor is still null here if onCreate finished early on a zero uid.
        cursor?.close()
        super.onDestroy()
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        if (findViewCache == null) {
            findViewCache = HashMap()
        }
        var view = findViewCache!![id]
        if (view == null) {
            view = findViewById(id)
            findViewCache!![id] = view
        }
        return view
    }

    /**
     * Passing false as autoRequery means the adapter does not requery the cursor itself.
     */
    inner class BatchAdapter(context: Context, cursor: Cursor) : CursorAdapter(context, cursor, false) {
        private val inflater: LayoutInflater =
            this@CheckBatchProductActivity.getSystemService("layout_inflater") as LayoutInflater

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            // Column positions are fixed: 0 is the batch number, 1 the value, 2 an optional suffix
            // and 4 a quantity.
            val batchNo = cursor.getString(0)
            val value = cursor.getString(1)
            val suffix = if (cursor.isNull(2)) null else cursor.getString(2)
            val qty = if (cursor.isNull(4)) null else cursor.getInt(4)
            val holder = view.tag as Holder
            holder.bind(batchNo, value, suffix, qty)
        }

        /**
         * Each new row stores a Holder in its tag, and bindView reads it back for every row,
         * recycled ones included.
         */
        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.adapter_key_value, parent, false)
            view.tag = Holder(view)
            return view
        }

        inner class Holder(itemView: View) {
            private var itemView: View = itemView

            fun bind(batchNo: String, value: String?, suffix: String?, qty: Int?) {
                (itemView.findViewById<View>(R.id.key_tv) as TextView).text = batchNo
                (itemView.findViewById<View>(R.id.value_tv) as TextView).isSelected = false
                (itemView.findViewById<View>(R.id.value_tv) as TextView).isActivated = false
                (itemView.findViewById<View>(R.id.value_tv) as TextView).text = "" + value + (suffix ?: "")
            }
        }
    }
}
