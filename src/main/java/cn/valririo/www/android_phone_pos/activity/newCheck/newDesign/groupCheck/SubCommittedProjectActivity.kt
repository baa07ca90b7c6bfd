/*
 * Shows a submitted stock-taking plan: its header details and a list of summary counts that opens
 * the matching product screens. onCreate reads the plan, fills the header, clears the local stores
 * and starts a two-phase paged download. onHttpRespond receives each response from the event bus.
 * It first pages through the taking items, then pages through the products added after the plan
 * was created, and at the end computes the counts and builds the list adapter. Both phases share
 * the offset field, which is reset to 0 between them.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.common.util.ActivityNavigator
import app.customer.StockTakingApi
import app.data.dao.CashierDao
import app.data.dao.DatabaseHelper
import app.data.dao.PlanStockManager
import cn.valririo.www.database.ProductDao
import app.data.dao.StockQueryManager
import app.util.DateUtil
import app.util.ListUtils
import com.squareup.otto.Subscribe
import cn.garravan.valririo.sync.entity.SyncStockTakingItem
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.SummaryAdapter
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkProduct
import me.grantland.widget.AutofitTextView

class SubCommittedProjectActivity : BaseActivity() {
    private lateinit var plan: SyncStockTakingPlan
    /**
     * Row offset sent with the next page request. It grows by pageSize after each full page and
     * goes back to 0 when the product phase starts.
     */
    private var offset = 0
    /**
     * Chooses both the rows SummaryAdapter shows and how a clicked position is mapped in the click
     * handler.
     */
    private var editable = false

    // Makes sure the product DAO is created before the stores below
    init {
        ProductDao.getInstance()
    }

    private val productStore: PlanStockManager = PlanStockManager.getInstance()
    private val takingItemStore: StockQueryManager = StockQueryManager.getInstance()
    /**
     * Counts from StockTakingPlanHelper.getStockCounts. Only indices 1 to 5 are read here. It is
     * assigned only after the last product page arrives.
     */
    private lateinit var summaryData: LongArray

    /**
     * A page holding exactly pageSize rows triggers another request; a shorter page ends the
     * phase. For example, 1200 items are fetched at offsets 0, 500 and 1000, and the 200-row third
     * page starts the product phase.
     */
    val pageSize = 500

    /**
     * The tag added here must equal the tag onHttpRespond compares, or the response is never
     * routed back to this phase.
     */
    private fun fetchTakingItems(planUid: Long) {
        StockTakingApi.summaryTakingData(logTag, planUid, offset, pageSize)
        addRequestTag(logTag + "summaryTakingDataAsTakingItems")
        showLoadingDefault()
    }

    /**
     * Shows no loading dialog of its own, because the one opened in the first phase stays up until
     * the last product page or an error.
     */
    private fun fetchProducts(planUid: Long) {
        StockTakingApi.queryProductAddedAfterPlan(logTag, planUid, offset, pageSize)
        addRequestTag(logTag + "queryProductAddAfterPlanCreate")
    }

    /**
     * The creator name is looked up in the local cashier table, and its view keeps its current
     * text when no row matches.
     */
    private fun bindPlanHeader() {
        val titleBar = findViewById<View>(R.id.title_bar)
        val titleTv = titleBar.findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.text = plan.planName

        val creatorUid = plan.createCashierUid
        val cashiers = CashierDao.getInstance().queryByWhere("uid=?", arrayOf("${creatorUid!!}"))
        if (ListUtils.hasItems(cashiers)) {
            val name = cashiers[0].name
            val creatorTv = findViewById<TextView>(R.id.creator_tv)
            creatorTv.text = name
        }

        val createTimeTv = findViewById<TextView>(R.id.create_time_tv)
        createTimeTv.text = DateUtil.formatTime(plan.createTime)

        val finishTimeTv = findViewById<TextView>(R.id.finish_time_tv)
        finishTimeTv.text = DateUtil.formatTime(plan.endTime)

        // Counts the products of every scope, including its category options and their child categories
        val scopes = plan.scopes
        // Total for one scope is its own products plus, for each category option, that category's
        // products and its child categories' products. For example, 10 + 4 + (3 + 2) = 19.
        var productCount = 0L
        for (scope in scopes) {
            val uid = scope.entityKey
            var count = ProductDao.getInstance().countByUid(uid).toLong()
            val categories = RamState.sessionData.getSubCategoryOptions(uid, false)
            if (ListUtils.hasItems(categories)) {
                for (categoryOption in categories) {
                    var categoryCount = ProductDao.getInstance().countByUid(categoryOption.categoryUid!!).toLong()
                    val childs = ProductDao.getInstance().getChildUids(categoryOption.sdkCategory.uid)
                    if (ListUtils.hasItems(childs)) {
                        for (childUid in childs) {
                            categoryCount += ProductDao.getInstance().countByUid(childUid)
                        }
                    }
                    count += categoryCount
                }
            }
            productCount += count
        }

        val rangeTv = findViewById<TextView>(R.id.range_tv)
        // The long total is narrowed to Int for the format arguments.
        rangeTv.text = getString(R.string.subproject_scope, scopes.size, productCount.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_committed_project)
        registerBus()

        // The plan must arrive as the Serializable extra "projectPlan".
        plan = intent.getSerializableExtra("projectPlan") as SyncStockTakingPlan
        // Kept on StockTakingManager so the range click below can pass the same options on.
        StockTakingManager.categoryOptions = StockTakingPlanHelper.getPlanCategoryOptions(plan)

        // Set from a fixed authority code checked by RamState.hasCashierAuth.
        editable = RamState.hasCashierAuth(1369619075620456481L)

        val rangeLl = findViewById<LinearLayout>(R.id.rang_ll)
        rangeLl.setOnClickListener {
            ActivityNavigator.openCtgCheckCtgRange(this, plan, StockTakingManager.categoryOptions, 6)
        }

        val lv = findViewById<ListView>(R.id.lv)
        // A row whose count is zero shows a toast instead of opening a screen.
        lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (editable) {
                when (position) {
                    // Editable row 0 uses whatever remains after subtracting entries 2 and 3 from
                    // entry 1. For example, 100 - 20 - 5 = 75 opens the screen, while 0 shows the
                    // toast.
                    0 -> if (summaryData[1] - summaryData[2] - summaryData[3] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    }
                    1 -> if (summaryData[2] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    }
                    2 -> if (summaryData[3] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    }
                    3 -> if (summaryData[4] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    }
                    4 -> if (summaryData[5] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    }
                }
                // In editable mode the clicked position is passed on unchanged. Positions past 4
                // skip the checks.
                ActivityNavigator.openCtgCheckSummaryProduct(this@SubCommittedProjectActivity, position)
            } else {
                // Read-only mode shows three rows, mapped as row 0 to 5 (checks entry 1), row 1 to
                // 3 (checks entry 4) and row 2 to 4 (checks entry 5).
                when (position) {
                    0 -> if (summaryData[1] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    } else {
                        ActivityNavigator.openCtgCheckSummaryProduct(this@SubCommittedProjectActivity, 5)
                    }
                    1 -> if (summaryData[4] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    } else {
                        ActivityNavigator.openCtgCheckSummaryProduct(this@SubCommittedProjectActivity, 3)
                    }
                    2 -> if (summaryData[5] == 0L) {
                        showToastRes(R.string.not_this_type_products)
                        return@OnItemClickListener
                    } else {
                        ActivityNavigator.openCtgCheckSummaryProduct(this@SubCommittedProjectActivity, 4)
                    }
                }
            }
        }

        bindPlanHeader()
        // Offset, stores and the tempProduct table are cleared before the first request, so pages
        // from an earlier visit are not mixed into this load.
        offset = 0
        StockQueryManager.getInstance().reset()
        DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS tempProduct")
        PlanStockManager.getInstance().clear()
        fetchTakingItems(plan.uid)
        // Replaces the default loading text shown by fetchTakingItems.
        showLoadingRes(R.string.get_stock_taking)
    }

    // Loads the taking items page by page, then the products added after the plan was created
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<Any>) {
        // The tag decides which phase this response belongs to. Responses with other tags are
        // ignored.
        if (data.tag == logTag + "summaryTakingDataAsTakingItems") {
            if (data.isSuccess) {
                // Storing the page runs on a worker thread. The follow-up is posted back through
                // the ListView so that offset and the next request are handled on the main thread.
                Thread(Runnable {
                    val items = data.result as Array<SyncStockTakingItem>?
                    takingItemStore.addItems(items)
                    // The size of this page alone decides whether another page is requested.
                    val currentBatchCount = items!!.size
                    System.gc()
                    findViewById<ListView>(R.id.lv).post {
                        if (currentBatchCount == pageSize) {
                            offset += pageSize
                            fetchTakingItems(plan.uid)
                        } else {
                            // Resets the offset so the product phase starts from its first row.
                            offset = 0
                            fetchProducts(plan.uid)
                        }
                    }
                }).start()
            } else {
                // A failed page at any offset ends the load, shows the server's error text and
                // finishes with a cancel result.
                dismissLoading()
                showToastText(data.allErrorMessage)
                finishWithCancel()
            }
        } else if (data.tag == logTag + "queryProductAddAfterPlanCreate") {
            if (data.isSuccess) {
                Thread(Runnable {
                    val products = data.result as Array<SdkProduct>?
                    productStore.addProducts(products)
                    val currentBatchCount = products!!.size
                    System.gc()
                    findViewById<ListView>(R.id.lv).post {
                        if (currentBatchCount == pageSize) {
                            offset += pageSize
                            fetchProducts(plan.uid)
                        } else {
                            dismissLoading()
                            // Counts are computed only after both phases end, so they cover every
                            // stored item and product.
                            summaryData = StockTakingPlanHelper.getStockCounts(plan)
                            // The adapter receives entries 1 to 5 in order, and the click
                            // handler's positions are read against these same entries.
                            val adapter = SummaryAdapter(
                                this@SubCommittedProjectActivity,
                                editable,
                                summaryData[1],
                                summaryData[2],
                                summaryData[3],
                                summaryData[4],
                                summaryData[5]
                            )
                            val lv = findViewById<ListView>(R.id.lv)
                            lv.adapter = adapter
                        }
                    }
                }).start()
            } else {
                dismissLoading()
                showToastText(data.allErrorMessage)
                finishWithCancel()
            }
        }
    }
}
