/*
 * Shows a wholesale customer's reconciliation screen with a receipt tab and a refund log tab, each
 * backed by a fragment built from the customer in the launching intent. Tab clicks restyle both
 * buttons and call switchFragment, which updates currentTab; the search icon forwards to the
 * fragment at currentTab.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.WholesaleCustomer

/**
 * 客户对账活动
 */
class CustomerReconciliationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent's "wholesaleCustomer" extra; both fragments are built with a non-null
     * assertion on it, so a launch without that extra throws.
     */
    private var wholesaleCustomer: WholesaleCustomer? = null
    /**
     * Order matters: index 0 must be the receipt fragment and index 1 the refund log fragment,
     * because onClick casts by index.
     */
    private lateinit var fragments: List<BaseFragment>
    private var currentTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_reconciliation)
        
        // 获取客户信息
        wholesaleCustomer = intent.getParcelableExtra("wholesaleCustomer")
        
        // 初始化Fragment列表
        fragments = arrayListOf(
            CustomerReceiptDetailFragment.newInstance(wholesaleCustomer!!),
            CustomerRefundLogDetailFragment.newInstance(wholesaleCustomer!!)
        )
        
        // 设置点击事件
        findViewById<Button>(R.id.reconciliationBtn).setOnClickListener(this)
        findViewById<Button>(R.id.refundLogBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.rightIv).setOnClickListener(this)
        
        // 默认选择第一个
        findViewById<Button>(R.id.reconciliationBtn).performClick()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The chosen tab is activated and set to 20sp and the other reset to 17sp;
            // performClick in onCreate runs this branch to set the starting state.
            R.id.reconciliationBtn -> {
                findViewById<Button>(R.id.reconciliationBtn).isActivated = true
                findViewById<Button>(R.id.reconciliationBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                findViewById<Button>(R.id.refundLogBtn).isActivated = false
                findViewById<Button>(R.id.refundLogBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                switchFragment(0)
            }
            R.id.refundLogBtn -> {
                findViewById<Button>(R.id.refundLogBtn).isActivated = true
                findViewById<Button>(R.id.refundLogBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                findViewById<Button>(R.id.reconciliationBtn).isActivated = false
                findViewById<Button>(R.id.reconciliationBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                switchFragment(1)
            }
            R.id.rightIv -> {
                if (currentTab == 0) {
                    (fragments[currentTab] as CustomerReceiptDetailFragment).openDebtSearch()
                } else {
                    (fragments[currentTab] as CustomerRefundLogDetailFragment).openSearch()
                }
            }
        }
    }

    // 隐藏当前Fragment，显示或添加选中的Fragment
    private fun switchFragment(index: Int) {
        val transaction = fragmentManager!!.beginTransaction()
        val targetFragment = fragments[index]
        val currentFragment = fragments[currentTab]
        
        // Re-selecting the visible tab skips the hide, so the transaction only shows it.
        if (currentFragment != targetFragment) {
            transaction.hide(currentFragment)
        }
        
        // A tab's first visit adds its fragment, tagged by class name, and later visits only show
        // it again. Example: starting on tab 0, choosing refund log hides fragment 0 and adds
        // fragment 1.
        if (!targetFragment.isAdded) {
            transaction.add(R.id.contentFl, targetFragment, targetFragment.javaClass.name).commitAllowingStateLoss()
        } else {
            transaction.show(targetFragment).commitAllowingStateLoss()
        }
        
        // Set after the transaction so the next call hides this fragment.
        currentTab = index
    }

}
