/*
 * Shows the stock-taking batches of one product for the current participant in a popup and saves a
 * counted quantity for the batch the user picks. onCreate reads the product and the from mode from
 * the intent, queries a batch cursor and binds it through BatchAdapter and Holder. Tapping a row's
 * edit icon stores that batch in the shared batch field and opens the multi-check popup.
 * onActivityResult then reads that field to build and save a batch stock item, and requeries the
 * cursor so the list shows the new count. Every exit path returns RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.batch

class PopBatchEditSelectorActivity : cn.valririo.www.android_phone_pos.base.PopBaseActivity() {

    /**
     * Mode passed on to the batch query and to the multi-check popup; the value 1 also changes how
     * oldStock and adjustType are derived when a count is saved.
     */
    private var from = 0
    private lateinit var sdkProduct: cn.valririo.www.vo.SdkProduct
    /**
     * Stays null until an edit icon is tapped; the click listener sets it and onActivityResult
     * reads it, so the saved item refers to the most recently tapped batch.
     */
    private var batch: cn.garravan.valririo.sync.entity.SyncProductBatch? = null
    /**
     * Owned by this activity: it is swapped on every save and closed in onDestroy.
     */
    private lateinit var cursor: android.database.Cursor
    private lateinit var adapter: BatchAdapter

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(cn.valririo.www.android_phone_pos.newWholesale.R.layout.pop_batch_product_selector)
        // The caller must pass a SdkProduct under "sdkProduct"; the non-null cast fails if the
        // extra is missing.
        sdkProduct = intent.getSerializableExtra("sdkProduct") as cn.valririo.www.vo.SdkProduct
        from = intent.getIntExtra("from", 0)

        // Sends back the launching intent unchanged, whereas the other exits build a fresh intent
        // that carries only the product.
        findViewById<android.widget.Button>(cn.valririo.www.android_phone_pos.newWholesale.R.id.ok_btn).setOnClickListener {
            setResult(android.app.Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<android.widget.ImageButton>(cn.valririo.www.android_phone_pos.newWholesale.R.id.close_ib).setOnClickListener {
            returnSelectedProduct()
        }
        findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.title_tv).text =
            getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.choose_batch_product, sdkProduct.name)

        val participantUid = cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState.getParticipantUid()
        // bindView reads this cursor by column position 0 to 9, so the query's column order must
        // not change.
        cursor = cn.valririo.www.database.ProductBatchDao.getInstance().queryStockTakingBatches(sdkProduct.uid, participantUid, from)
        app.log.Logger.debug("tester cursor count ====", cursor.count)
        adapter = BatchAdapter(this, cursor, false)
        findViewById<android.widget.ListView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.ls).adapter = adapter
    }

    override fun onDestroy() {
        cursor.close()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        // Back is consumed and reported as RESULT_OK with the product rather than as a cancel.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            returnSelectedProduct()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shared by close, back, finishWithCancel and doExit, so the caller gets the same RESULT_OK
     * and product extra from each of them.
     */
    private fun returnSelectedProduct() {
        val intent = android.content.Intent()
        setResult(android.app.Activity.RESULT_OK, intent.putExtra("sdkProduct", sdkProduct))
        finish()
    }

    override fun finishWithCancel() {
        returnSelectedProduct()
    }

    override fun doExit(v: android.view.View?) {
        returnSelectedProduct()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result from the multi-check popup that carries a Product is saved; any
        // other result is ignored.
        if (requestCode == cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity.requestCode && resultCode == android.app.Activity.RESULT_OK) {
            val product = data?.getSerializableExtra("product") as? cn.valririo.www.mo.Product
            if (product != null) {
                val item = cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem().apply {
                    stockTakingPlanUid = cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState.plan.uid
                    participantUid = cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState.getParticipantUid()
                    productUid = sdkProduct.uid
                    productBatchNo = batch?.batchNo

                    // With from equal to 1, an already checked stock-batch row for this product
                    // and batch number supplies oldStock from its newStock, with adjustType 2.
                    // Without such a row, oldStock is the batch's current stock and adjustType is
                    // 1. Other modes leave adjustType unset.
                    if (from == 1) {
                        val stockBatchItems = cn.valririo.www.database.StockBatchTable.getInstance()
                            .queryCheckedItems("productUid=? AND productBatchNo=?", arrayOf(batch?.productUid.toString(), batch?.batchNo))
                        if (stockBatchItems.isNotEmpty()) {
                            oldStock = stockBatchItems[0].newStock
                            adjustType = 2
                        } else {
                            oldStock = batch?.currentStock
                            adjustType = 1
                        }
                    } else {
                        oldStock = batch?.currentStock
                    }

                    takingStock = product.qty
                    takingStockUnitUid = product.productUnitUid
                    // Converts the counted quantity from the chosen unit to the product's base
                    // unit, so counts entered in different units stay comparable.
                    baseUnitStock = app.util.ExchangeConverter.convertByExchangeRate(sdkProduct.uid, takingStockUnitUid, takingStock)
                }

                app.data.dao.StockTakingPlanProductBatchStockItemDao.getInstance().save(item)
                // changeCursor closes the previous cursor, so only the newest one is left open for
                // onDestroy to close.
                cursor = cn.valririo.www.database.ProductBatchDao.getInstance().queryStockTakingBatches(sdkProduct.uid, cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState.getParticipantUid(), from)
                adapter.changeCursor(cursor)
                adapter.notifyDataSetChanged()
            }
        }
    }

    inner class BatchAdapter(context: android.content.Context, c: android.database.Cursor, autoRequery: Boolean) : android.widget.CursorAdapter(context, c, autoRequery) {
        /**
         * Uses the outer activity's system service, which is possible because the adapter is an
         * inner class.
         */
        private val inflater: android.view.LayoutInflater = getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as android.view.LayoutInflater

        override fun newView(context: android.content.Context?, cursor: android.database.Cursor?, parent: android.view.ViewGroup?): android.view.View {
            val v = inflater.inflate(cn.valririo.www.android_phone_pos.newWholesale.R.layout.item_batch_product_edit, parent, false)
            v.tag = Holder(v)
            return v
        }

        override fun bindView(view: android.view.View?, context: android.content.Context?, cursor: android.database.Cursor) {
            // Column positions must match queryStockTakingBatches. An absent check or adjustment
            // comes back as a null string, which the Holder treats as "not counted".
            val productBatchUid = cursor.getLong(0)
            val batchNo = cursor.getString(1)
            val mfgDate = cursor.getString(2)
            val expDate = cursor.getString(3)
            val checkNum = cursor.getString(4)
            val checkUnitUid = cursor.getLong(5)
            val adjustNum = cursor.getString(6)
            val adjustUnitUid = cursor.getLong(7)
            val stock = cursor.getString(8)
            // A NULL unit name becomes an empty string, which is used when the unit uid is not in
            // RamState.productUnits.
            val unitName = if (!cursor.isNull(9)) cursor.getString(9) else ""

            // The Holder was attached as the tag in newView, so a recycled view reuses it.
            val holder = view!!.tag as Holder
            holder.bindItem(productBatchUid, batchNo, mfgDate, expDate, checkNum, checkUnitUid, adjustNum, adjustUnitUid, stock, unitName)
        }
    }

    inner class Holder(private var itemView: android.view.View) {
        fun bindItem(productBatchUid: Long, batchNo: String, mfgDate: String?, expDate: String?, checkNum: String?, checkUnitUid: Long?, adjustNum: String?, adjustUnitUid: Long?, stock: String?, unitName: String?) {
            itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.batch_no_tv).text = getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.batch_no_ph, batchNo)

            // The date row is shown when either date is present. A value of 19 or more characters,
            // such as a "yyyy-MM-dd HH:mm:ss" timestamp, is cut to its first 10 characters, the
            // date part.
            if (mfgDate != null || expDate != null) {
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.mfg_tv).text = if (mfgDate == null) {
                    ""
                } else if (mfgDate.length >= 19) {
                    getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.mfg_ph, mfgDate.substring(0, 10))
                } else {
                    getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.mfg_ph, mfgDate)
                }

                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.exp_tv).text = if (expDate == null) {
                    ""
                } else if (expDate.length >= 19) {
                    getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.exp_ph, expDate.substring(0, 10))
                } else {
                    getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.exp_ph, expDate)
                }

                itemView.findViewById<android.widget.LinearLayout>(cn.valririo.www.android_phone_pos.newWholesale.R.id.date_ll).visibility = android.view.View.VISIBLE
            } else {
                itemView.findViewById<android.widget.LinearLayout>(cn.valririo.www.android_phone_pos.newWholesale.R.id.date_ll).visibility = android.view.View.GONE
            }

            if (checkNum != null) {
                // Looks up the unit's name by uid in the in-memory unit list and falls back to the
                // unit name from the cursor when no unit matches.
                val checkUnit = cn.valririo.www.app.RamState.productUnits.firstOrNull { it.uid == checkUnitUid }
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.check_num_tv).text = getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.check_num_ph, checkNum + (if (checkUnit == null) unitName else checkUnit.name))
            } else {
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.check_num_tv).text = ""
            }

            // A batch that already has an adjustment shows the check text as disabled and displays
            // the adjustment with its unit.
            if (adjustNum != null) {
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.check_num_tv).isEnabled = false
                val adjustUnit = cn.valririo.www.app.RamState.productUnits.firstOrNull { it.uid == adjustUnitUid }
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.adjust_num_tv).text = adjustNum + (if (adjustUnit == null) unitName else adjustUnit.name)
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.adjust_num_tv).visibility = android.view.View.VISIBLE
            } else {
                // Views are recycled, so the enabled state and the adjustment text must be reset
                // here, or a row would keep the previous batch's values.
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.check_num_tv).isEnabled = true
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.adjust_num_tv).text = ""
                itemView.findViewById<android.widget.TextView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.adjust_num_tv).visibility = android.view.View.GONE
            }

            itemView.findViewById<android.widget.ImageView>(cn.valririo.www.android_phone_pos.newWholesale.R.id.edit_iv).setOnClickListener {
                // Takes the first batch matching the uid and throws if none is found. It is stored
                // in the activity field because onActivityResult needs it after the popup returns.
                batch = cn.valririo.www.database.ProductBatchDao.getInstance().queryBatches("uid=?", arrayOf(productBatchUid.toString()))[0]
                app.common.util.ActivityNavigator.openMultiCheck(
                    this@PopBatchEditSelectorActivity,
                    cn.valririo.www.mo.Product(sdkProduct, if (stock.isNullOrEmpty()) null else app.util.NumberUtils.parseDecimal(stock)),
                    -1,
                    batch,
                    from
                )
            }
        }
    }

    companion object
}
