/*
 * Shows two pages for the supplier passed in the intent under "wholesaleSupplier": a receipt
 * detail fragment and a refund log fragment, switched by two tab buttons. onCreate builds both
 * fragments up front, wires the two tabs and the search icon to onClick, then simulates a tap on
 * the first tab so page 0 is shown at start. switchFragment keeps both fragments in one container,
 * adding each on first use and afterwards only hiding and showing it, while currentIndex records
 * the visible one. The search icon forwards to whichever page currentIndex points at.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Fragment
import android.app.FragmentTransaction
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.fragment.SupplierReceiptDetailFragment
import cn.valririo.www.android_phone_pos.fragment.SupplierRefundLogDetailFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.WholesaleSupplier

class SupplierReconciliationActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created lazily by findCachedView and maps view ids to views already looked up.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Index 0 is the receipt page and index 1 the refund log page; onClick's casts and
     * switchFragment's indexes depend on this order.
     */
    private lateinit var fragmentList: List<BaseFragment>
    /**
     * Starts at 0, so the first switchFragment(0) finds current and next equal and hides nothing.
     */
    private var currentIndex: Int = 0
    private var supplier: WholesaleSupplier? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_reconciliation)
        // The supplier is read before the fragments are built because both fragments receive it;
        // the closing performClick runs the tab-0 branch of onClick.
        supplier = getIntent().getSerializableExtra("wholesaleSupplier") as WholesaleSupplier?
        fragmentList = arrayListOf<BaseFragment>(SupplierReceiptDetailFragment.newInstance(supplier!!), SupplierRefundLogDetailFragment.newInstance(supplier!!))
        (findCachedView(R.id.reconciliationBtn) as Button).setOnClickListener(this)
        (findCachedView(R.id.refundLogBtn) as Button).setOnClickListener(this)
        (findCachedView(R.id.rightIv) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.reconciliationBtn) as Button).performClick()
    }

    /**
     * The activated state and text size mark the selected tab: unit 2 is scaled pixels, 20sp for
     * the selected tab and 17sp for the other.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.reconciliationBtn -> {
                (findCachedView(R.id.reconciliationBtn) as Button).setActivated(true)
                (findCachedView(R.id.reconciliationBtn) as Button).setTextSize(2, 20.0f)
                (findCachedView(R.id.refundLogBtn) as Button).setActivated(false)
                (findCachedView(R.id.refundLogBtn) as Button).setTextSize(2, 17f)
                switchFragment(0)
            }
            R.id.refundLogBtn -> {
                (findCachedView(R.id.refundLogBtn) as Button).setActivated(true)
                (findCachedView(R.id.refundLogBtn) as Button).setTextSize(2, 20.0f)
                (findCachedView(R.id.reconciliationBtn) as Button).setActivated(false)
                (findCachedView(R.id.reconciliationBtn) as Button).setTextSize(2, 17f)
                switchFragment(1)
            }
            R.id.rightIv -> {
                // The cast must match the list order, so index 0 is treated as the receipt
                // fragment and any other index as the refund log fragment.
                if (currentIndex == 0) {
                    (fragmentList.get(currentIndex) as SupplierReceiptDetailFragment).openSearch()
                } else {
                    (fragmentList.get(currentIndex) as SupplierRefundLogDetailFragment).openSearch()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Hides the visible fragment and shows the requested one in a single transaction.
     */
    private fun switchFragment(index: Int) {
        val transaction: FragmentTransaction = getFragmentManager()!!.beginTransaction()
        val nextFragment: BaseFragment = fragmentList.get(index)
        val currentFragment: BaseFragment = fragmentList.get(currentIndex)
        // Tapping the tab that is already shown gives equal fragments, so nothing is hidden.
        if (currentFragment != nextFragment) {
            transaction.hide(currentFragment as Fragment)
        }
        // On first use the fragment is added with its class name as the tag; later calls only show
        // it. commitAllowingStateLoss commits even after the activity state has been saved.
        if (!nextFragment.isAdded()) {
            transaction.add(R.id.contentFl, nextFragment as Fragment, nextFragment.javaClass.getName()).commitAllowingStateLoss()
        } else {
            transaction.show(nextFragment as Fragment).commitAllowingStateLoss()
        }
        // Updated only after the commit, so the hide step above still uses the old index.
        currentIndex = index
    }

    // Looks up a view once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null lookup result is stored as null, so the next call tries findViewById again.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
