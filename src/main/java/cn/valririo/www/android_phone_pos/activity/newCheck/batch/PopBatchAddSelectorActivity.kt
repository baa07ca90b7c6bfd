/*
 * Shows the batches of one product in a popup list, and each tap on a row's add icon saves that
 * batch's count plus one. onCreate reads the product and the "from" value from the intent, runs
 * the batch query and binds the resulting cursor to a CursorAdapter. BatchAdapter reads each row
 * by column position and hands the values to Holder.bind, which fills the row and sets the add
 * handler. The add handler saves a batch stock item through the DAO, runs the query again and
 * swaps the new cursor in. The ok button, close button, back key, doExit and finishWithCancel all
 * call finishWithResult, so each of them returns the product with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.batch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.data.dao.StockTakingPlanProductBatchStockItemDao
import cn.valririo.www.database.ProductBatchDao
import app.util.ExchangeConverter
import app.util.NumberUtils
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.vo.SdkProduct
import java.math.BigDecimal

class PopBatchAddSelectorActivity : PopBaseActivity() {
    /**
     * Created on first use by findViewCached and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private lateinit var sdkProduct: SdkProduct
    /**
     * Passed unchanged to queryProductBatches in onCreate and again after each save, so the
     * refreshed list uses the same filter as the first one.
     */
    private var from = 0

    private lateinit var adapter: BatchAdapter

    /**
     * Replaced after every save by the add handler, and onDestroy closes whichever cursor is
     * current at that point.
     */
    private lateinit var cursor: Cursor

    /**
     * The result carries the same SdkProduct that came in under the "sdkProduct" extra, which lets
     * the caller pick up where it left off.
     */
    private fun finishWithResult() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent.putExtra("sdkProduct", sdkProduct))
        finish()
    }

    override fun doExit(v: View?) {
       finishWithResult()
    }

    /**
     * Cancelling also ends with RESULT_OK and the product, not RESULT_CANCELED.
     */
    override fun finishWithCancel() {
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pop_batch_product_selector)
        // The "sdkProduct" extra is required, because a missing extra makes this cast throw and
        // onCreate fail.
        sdkProduct = intent.getSerializableExtra("sdkProduct") as SdkProduct
        from = intent.getIntExtra("from", 0)

        (findViewCached(R.id.ok_btn) as Button).setOnClickListener {
            finishWithResult()
        }
        (findViewCached(R.id.close_ib) as ImageButton).setOnClickListener {
            finishWithResult()
        }
        (findViewCached(R.id.title_tv) as TextView).text = getString(R.string.choose_batch_product, sdkProduct.name)

        // bindView reads this query's result by column index 0 to 10, so the column order of the
        // query and those indexes must stay in step.
        cursor = ProductBatchDao.getInstance().queryProductBatches(sdkProduct.uid, StockTakingPlanState.getParticipantUid(), from)
        adapter = BatchAdapter(this, cursor, false)
        (findViewCached(R.id.ls) as ListView).adapter = adapter
    }

    override fun onDestroy() {
        cursor.close()
        super.onDestroy()
    }

    /**
     * The back key is consumed and routed to finishWithResult instead of the default back
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * newView inflates a row and stores a Holder in its tag, and bindView reads the cursor's
     * current row and passes it to that Holder.
     */
    inner class BatchAdapter(context: Context, c: Cursor, autoRequery: Boolean) : CursorAdapter(context, c, autoRequery) {
        private val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun bindView(view: View, context: Context?, c: Cursor) {
            val batchUid = c.getLong(0)
            val batchNo = c.getString(1)
            val mfgDate = c.getString(2)
            val expDate = c.getString(3)
            val takingStock = c.getString(4)
            // A NULL unit column reads as 0 here, which is why the add handler treats 0L the same
            // as null.
            val takingUnitUid = c.getLong(5)
            val adjustStock = c.getString(6)
            val adjustUnitUid = c.getLong(7)
            val stock = c.getString(8)
            // Column 9 is null-checked so that a missing base unit name adds nothing when it is
            // appended to a count.
            val baseUnitName = if (!c.isNull(9)) c.getString(9) else ""
            val adjustType = c.getInt(10)
            (view.tag as Holder).bind(
                batchUid, batchNo, mfgDate, expDate, takingStock, takingUnitUid, adjustStock, adjustUnitUid, stock, baseUnitName, adjustType,
            )
        }

        override fun newView(context: Context?, c: Cursor?, parent: ViewGroup?): View {
            val view = inflater.inflate(R.layout.item_batch_product_add, parent, false)
            val holder = Holder(view)
            view.tag = holder
            return view
        }
    }

    inner class Holder(private val itemView: View) {
        @SuppressLint("SetTextI18n")
        fun bind(
            batchUid: Long, batchNo: String, mfgDate: String?, expDate: String?, takingStock: String?, takingUnitUid: Long?,
            adjustStock: String?, adjustUnitUid: Long?, stock: String?, baseUnitName: String?, adjustType: Int,
        ) {
            (itemView.findViewById(R.id.batch_no_tv) as TextView).text = getString(R.string.batch_no_ph, batchNo)
            // The date row is hidden only when both dates are null, and if just one is null its
            // text is left empty.
            if (mfgDate == null && expDate == null) {
                itemView.findViewById<LinearLayout>(R.id.date_ll).visibility = View.GONE
            } else {
                (itemView.findViewById(R.id.mfg_tv) as TextView).text =
                    if (mfgDate == null) "" else if (mfgDate.length >= 19) {
                        getString(R.string.mfg_ph, mfgDate.substring(0, 10))
                    } else {
                        getString(R.string.mfg_ph, mfgDate)
                    }
                (itemView.findViewById(R.id.exp_tv) as TextView).text =
                    if (expDate == null) "" else if (expDate.length >= 19) {
                        getString(R.string.exp_ph, expDate.substring(0, 10))
                    } else {
                        getString(R.string.exp_ph, expDate)
                    }
                itemView.findViewById<LinearLayout>(R.id.date_ll).visibility = View.VISIBLE
            }
            val checkNumTv = itemView.findViewById<TextView>(R.id.check_num_tv)
            if (takingStock != null) {
                // The unit is looked up by uid in the in-memory unit list on every bind.
                val takingUnit = RamState.productUnits.find { u -> u.uid == takingUnitUid }
                // If the unit uid is not in RamState.productUnits, the base unit name is shown
                // instead.
                val takingUnitName = if (takingUnit == null) baseUnitName else takingUnit.name
                // The count and the unit name are joined with no space, so "3" and "box" show as
                // "3box".
                checkNumTv.text = getString(R.string.check_num_ph, takingStock + takingUnitName)
            } else {
                checkNumTv.text = ""
            }

            if (adjustStock != null) {
                // When an adjusted count exists, the taken count is shown disabled and the
                // adjusted count is shown next to it.
                checkNumTv.isEnabled = false
                val adjustUnit = RamState.productUnits.find { u -> u.uid == adjustUnitUid }
                val adjustUnitName = if (adjustUnit == null) baseUnitName else adjustUnit.name
                (itemView.findViewById(R.id.adjust_num_tv) as TextView).apply {
                    text = adjustStock + adjustUnitName
                    visibility = View.VISIBLE
                }
            } else {
                checkNumTv.isEnabled = true
                (itemView.findViewById(R.id.adjust_num_tv) as TextView).apply {
                    text = ""
                    visibility = View.GONE
                }
            }

            // The listener is set again on every bind, so a reused row view acts on the values of
            // the row it now shows.
            itemView.findViewById<ImageView>(R.id.add_iv).setOnClickListener {
                val batchStock = SyncStockTakingPlanProductBatchStockItem()
                val currentPlan = StockTakingPlanState.plan
                batchStock.stockTakingPlanUid = currentPlan.uid
                batchStock.participantUid = StockTakingPlanState.getParticipantUid()
                batchStock.productUid = sdkProduct.uid
                batchStock.productBatchNo = batchNo
                // The batch's stock column is kept as the old stock, and text that cannot be
                // parsed becomes null.
                batchStock.oldStock = NumberUtils.parseDecimalOrDefault(stock, null)

                // There are three cases. An existing adjusted count goes up by one and keeps its
                // adjustType. Otherwise an existing taken count goes up by one with adjustType 2,
                // so "4" is saved as 5. With neither, the count starts at 1 with adjustType 1.
                if (adjustStock.isNullOrEmpty()) {

                    if (takingStock.isNullOrEmpty()) {
                        batchStock.takingStock = BigDecimal.ONE
                        batchStock.adjustType = 1
                        // With a real unit, the base unit stock comes from that unit's exchange
                        // rate. Without one, the count is taken to be in base units, so the base
                        // stock equals the taken stock.
                        if (takingUnitUid != null && takingUnitUid != 0L) {
                            batchStock.baseUnitStock = ExchangeConverter.convertByExchangeRate(sdkProduct.uid, takingUnitUid, batchStock.takingStock)
                            batchStock.takingStockUnitUid = takingUnitUid
                        } else {
                            //按照基础单位换算
                            batchStock.baseUnitStock = batchStock.takingStock
                            batchStock.setTakingStockUnitUid(sdkProduct.getBaseUnit()?.syncProductUnit?.uid)
                        }
                        StockTakingPlanProductBatchStockItemDao.getInstance().save(batchStock)
                    } else {
                        val oldStock = NumberUtils.str2Decimal(takingStock)
                        val newStock = oldStock.add(BigDecimal.ONE)
                        batchStock.takingStock = newStock
                        batchStock.adjustType = 2
                        // Here the base stock is converted before the unit fallback below is
                        // applied, so the conversion receives takingUnitUid as read from the row.
                        batchStock.baseUnitStock = ExchangeConverter.convertByExchangeRate(sdkProduct.uid, takingUnitUid, batchStock.takingStock)
                        if (takingUnitUid != null && takingUnitUid != 0L) {
                            batchStock.takingStockUnitUid = takingUnitUid
                        } else {
                            batchStock.takingStockUnitUid = sdkProduct.getBaseUnit()?.syncProductUnit?.uid
                        }
                        StockTakingPlanProductBatchStockItemDao.getInstance().save(batchStock)
                    }
                } else {
                    val oldStock = NumberUtils.str2Decimal(adjustStock)
                    val newStock = oldStock.add(BigDecimal.ONE)
                    batchStock.takingStock = newStock
                    batchStock.adjustType = adjustType
                    // The stored unit falls back to the product's base unit, but the conversion on
                    // the next line still receives adjustUnitUid as read from the row.
                    batchStock.takingStockUnitUid = if (adjustUnitUid != null && adjustUnitUid != 0L) {
                        adjustUnitUid
                    } else {
                        sdkProduct.getBaseUnit()?.syncProductUnit?.uid
                    }
                    batchStock.baseUnitStock = ExchangeConverter.convertByExchangeRate(sdkProduct.uid, adjustUnitUid, batchStock.takingStock)
                    StockTakingPlanProductBatchStockItemDao.getInstance().save(batchStock)
                }

                // The query runs again with the same arguments as in onCreate so that every row,
                // including this one, shows the saved count.
                val newCursor = ProductBatchDao.getInstance().queryProductBatches(sdkProduct.uid, StockTakingPlanState.getParticipantUid(), from)
                cursor = newCursor
                // swapCursor hands back the previous cursor without closing it, so it is closed
                // here. onDestroy closes the cursor that is current at that time.
                adapter.swapCursor(cursor)?.close()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The first call for an id asks findViewById and stores the answer. Later calls return the
     * stored view. A null answer is stored as null, so the next call looks it up again.
     */
    private fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
