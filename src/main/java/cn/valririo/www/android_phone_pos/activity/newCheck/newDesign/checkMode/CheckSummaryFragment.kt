/*
 * Shows the stock-taking records of the current plan and participant as a list, and opens the
 * matching product or batch when a row is tapped. onCalculate builds a cursor, wraps it in a new
 * CheckSimpleProductCursorAdapter and attaches it to the list. It runs once the view exists, and
 * again each time the fragment becomes visible to the user. The cursor query depends on the host
 * activity's mode, so the fragment must be hosted by CheckingModeActivity, or the casts throw.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckSimpleProductCursorAdapter
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.database.ProductBatchDao
import cn.valririo.www.database.ProductCheckDao
import app.util.ListUtils

class CheckSummaryFragment : CheckModeFragmentBase() {
    /**
     * The fragment owns this cursor. It is closed when onCalculate replaces it or when the view is
     * destroyed.
     */
    private var mCursor: Cursor? = null
    private lateinit var adapter: CheckSimpleProductCursorAdapter

    private val checkDao: ProductCheckDao = ProductCheckDao.getInstance()


    companion object {
        public fun newInstance(): CheckSummaryFragment {
            return CheckSummaryFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_check_summary, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView: ListView = view.findViewById(R.id.checked_ls)
        // The clicked row's id is used as the check record id. A row with no batch_no tag opens
        // the product directly; a tagged row opens the multi-check screen for that batch.
        listView.setOnItemClickListener { parent, rowView, position, id ->
            val list = checkDao.queryAllChecks("id=?", arrayOf(id.toString() + ""))
            if (ListUtils.hasItems(list)) {
                // A missing tag and an empty tag both take the product path, because of
                // isNullOrEmpty.
                val batchNo = rowView.getTag(R.id.batch_no) as? String
                if (batchNo.isNullOrEmpty()) {
                    val check = list[0]
                    (activity as CheckingModeActivity).showProduct(check.sdkProduct, true)
                    return@setOnItemClickListener
                }
                // The batch lookup needs the product uid, so the first matching check is first
                // converted to a product.
                val product = list[0].convertToProduct()
                val productBatchDao = ProductBatchDao.getInstance()
                val queryBatches = productBatchDao.queryBatches(
                    "productUid=? AND batchNo=?",
                    arrayOf(product.sdkProduct.uid.toString(), batchNo)
                )
                // Only the first matching batch is used. With no match, an error message is shown
                // and nothing opens.
                if (queryBatches.isNotEmpty()) {
                    val productBatch = queryBatches[0]
                    app.common.util.ActivityNavigator.openMultiCheck(
                        activity,
                        product,
                        -1,
                        productBatch,
                        (activity as CheckingModeActivity).mode
                    )
                } else {
                    showTextMessage(getString(R.string.product_batch_error))
                }
            }
        }
        // Fills the list as soon as the click handler is set up, without waiting for a visibility
        // change.
        onCalculate()
    }

    override fun onCalculate() {
        // Returns when the view does not exist yet or has already been destroyed, so no query runs
        // without a list to show it.
        val listView: ListView = view?.findViewById<ListView>(R.id.checked_ls) ?: return
        val mode = (activity as CheckingModeActivity).mode
        val oldCursor = mCursor
        // Mode 1 reads from queryBatchSummaryCursor and any other mode from queryBatchCursor. Both
        // are filtered by the plan uid and participant uid in StockTakingPlanState.
        mCursor = if (mode == 1) {
            checkDao.queryBatchSummaryCursor(
                "pc.planUid=? AND pc.participantUid=?",
                arrayOf(
                    StockTakingPlanState.plan.uid.toString(),
                    StockTakingPlanState.getParticipantUid().toString()
                )
            )
        } else {
            checkDao.queryBatchCursor(
                "pc.planUid=? AND pc.participantUid=?",
                arrayOf(
                    StockTakingPlanState.plan.uid.toString(),
                    StockTakingPlanState.getParticipantUid().toString()
                )
            )
        }
        // A fresh adapter is built on each call instead of swapping the cursor on the existing
        // one.
        adapter = CheckSimpleProductCursorAdapter(
            activity,
            mCursor,
            false
        )
        adapter.setMode((activity as CheckingModeActivity).mode)
        adapter.setItemLayoutId(R.layout.adapter_check_simple_product)
        listView.adapter = adapter
        // The old cursor is closed only after the new adapter is attached, so the list never reads
        // from a closed cursor.
        oldCursor?.close()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility hints can arrive before the view exists; this lookup stops the call in that
        // case.
        val listView: ListView = view?.findViewById<ListView>(R.id.checked_ls) ?: return
        if (isVisibleToUser) {
            onCalculate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Setting the field to null keeps a later onCalculate from closing this cursor a second
        // time.
        mCursor?.close()
        mCursor = null
    }

}
