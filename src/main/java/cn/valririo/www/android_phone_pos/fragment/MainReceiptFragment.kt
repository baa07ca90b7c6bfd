/*
 * Hosts three child fragments in one container and switches among them by hiding the current one
 * and then adding or showing the chosen one through the child fragment manager. The buttons
 * saleBtn, webBtn and purchaseBtn map to tab indices 0, 1 and 2. onClick restyles the buttons and
 * then calls switchTab. onViewCreated clicks saleBtn from code so the first tab appears.
 * currentTab is shared state: switchTab updates it, and onHiddenChanged reads it to forward
 * visibility to the tab being shown.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R

class MainReceiptFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): MainReceiptFragment {
            return MainReceiptFragment()
        }
    }

    /**
     * Index into tabFragments of the shown child. It starts at 0, so the first switchTab(0) sees
     * old and new as the same fragment and hides nothing.
     */
    private var currentTab = 0

    /**
     * Each tab is created once per host and reused. The list order must match the indices passed
     * to switchTab: 0 sale, 1 web, 2 purchase.
     */
    private var tabFragments: List<BaseFragment> = arrayListOf(
        ReceiptTabsFragment(),
        WebReceiptFragment(),
        WholesalePurchaseTabFragment()
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_main_receipt, container, false)
        registerBus()
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.saleBtn).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.webBtn).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.purchaseBtn).setOnClickListener(this)
        // Runs onClick so the first tab is added and its button styled. It must come after the
        // listeners are set, or the click would do nothing.
        this.view!!.findViewById<Button>(R.id.saleBtn).performClick()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a return to visible is forwarded, and only to the tab currently shown. The other
        // tabs stay hidden.
        if (!hidden) {
            tabFragments[currentTab].onHiddenChanged(hidden)
        }
    }

    override fun onClick(v: View?) {
        // Each branch marks the clicked button activated at 20sp and the other two inactive at
        // 17sp, then switches tab. A null view or an unlisted id does nothing.
        when (v?.id) {
            R.id.saleBtn -> {
                view!!.findViewById<Button>(R.id.saleBtn).setActivated(true)
                view!!.findViewById<Button>(R.id.saleBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                view!!.findViewById<Button>(R.id.webBtn).setActivated(false)
                view!!.findViewById<Button>(R.id.webBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                view!!.findViewById<Button>(R.id.purchaseBtn).setActivated(false)
                view!!.findViewById<Button>(R.id.purchaseBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                switchTab(0)
            }
            R.id.webBtn -> {
                view!!.findViewById<Button>(R.id.webBtn).setActivated(true)
                view!!.findViewById<Button>(R.id.webBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                view!!.findViewById<Button>(R.id.saleBtn).setActivated(false)
                view!!.findViewById<Button>(R.id.saleBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                view!!.findViewById<Button>(R.id.purchaseBtn).setActivated(false)
                view!!.findViewById<Button>(R.id.purchaseBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                switchTab(1)
            }
            R.id.purchaseBtn -> {
                view!!.findViewById<Button>(R.id.purchaseBtn).setActivated(true)
                view!!.findViewById<Button>(R.id.purchaseBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                view!!.findViewById<Button>(R.id.saleBtn).setActivated(false)
                view!!.findViewById<Button>(R.id.saleBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                view!!.findViewById<Button>(R.id.webBtn).setActivated(false)
                view!!.findViewById<Button>(R.id.webBtn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                switchTab(2)
            }
        }
    }

    private fun switchTab(newTab: Int) {
        val fragmentManager = childFragmentManager!!
        val transaction = fragmentManager.beginTransaction()

        val newFragment = tabFragments[newTab]
        val oldFragment = tabFragments[currentTab]


        // When the same tab is clicked again, nothing is hidden and the transaction only shows the
        // tab again.
        if (oldFragment != newFragment) {
            transaction.hide(oldFragment)
        }

        // The first selection of a tab adds it into contentFl, tagged with its class name. Later
        // selections show the existing instance. commitAllowingStateLoss lets the commit proceed
        // even after state has been saved.
        if (!newFragment.isAdded) {
            transaction.add(R.id.contentFl, newFragment, newFragment.javaClass.name).commitAllowingStateLoss()
        } else {
            transaction.show(newFragment).commitAllowingStateLoss()
        }

        // Updated after the commit so the next call hides this tab.
        currentTab = newTab
    }
}
