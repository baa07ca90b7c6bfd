/*
 * Shows five receipt lists as tabs: each button click marks that button active and swaps the
 * matching child fragment into contentFl. The children are created once with the field and reused,
 * and showPage adds a child the first time it is picked and afterwards only hides and shows it,
 * tracking the visible one in currentIndex. The first tab opens through a simulated click once the
 * view exists.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.otto.BusProvider
import kotlinx.android.synthetic.main.fragment_sale_receipt.*

class ReceiptTabsFragment : BaseFragment(), View.OnClickListener {

    private var currentIndex = 0
    // 顺序与五个页签按钮一一对应
    private var fragments: List<BaseFragment> = arrayListOf(
        WholesaleReceiptFragment.newInstance(0),
        WholesaleReceiptFragment.newInstance(1),
        WholesaleReceiptFragment.newInstance(3),
        WholesaleReceiptFragment.newInstance(4),
        WholesaleReceiptFragment.newInstance(2),
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sale_receipt, container, false)
        BusProvider.getInstance().register(this);
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        draftBtn.setOnClickListener(this)
        saleBtn.setOnClickListener(this)
        debtBtn.setOnClickListener(this)
        refundBtn.setOnClickListener(this)
        invalidBtn.setOnClickListener(this)

        // Goes through the normal click path to open the first tab; currentIndex is still 0, so
        // showPage hides nothing and only adds the first child.
        draftBtn.performClick()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // A child's own hidden state does not change when this parent is shown again, so the
            // visible child is told directly; hiding is not forwarded.
            fragments[currentIndex].onHiddenChanged(hidden)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.draftBtn -> {
                activateButton(draftBtn)
                showPage(0)
            }

            R.id.saleBtn -> {
                activateButton(saleBtn)
                showPage(1)
            }

            R.id.debtBtn -> {
                activateButton(debtBtn)
                showPage(2)
            }

            R.id.refundBtn -> {
                activateButton(refundBtn)
                showPage(3)
            }

            R.id.invalidBtn -> {
                activateButton(invalidBtn)
                showPage(4)
            }
        }
    }


    // Clears all five flags before setting one, so exactly one tab looks selected.
    private fun activateButton(btn: Button) {
        draftBtn.isActivated = false
        saleBtn.isActivated = false
        debtBtn.isActivated = false
        refundBtn.isActivated = false
        invalidBtn.isActivated = false

        btn.isActivated = true
    }

    private fun showPage(index: Int) {
        val mFragmentTransaction = childFragmentManager.beginTransaction()
        val toFragment: BaseFragment = fragments[index]
        val fragment: BaseFragment = fragments[currentIndex]
        if (fragment != toFragment) {
            mFragmentTransaction.hide(fragment)
        }

        // Clicking the tab that is already open skips the hide above and just shows it again.
        // commitAllowingStateLoss lets the switch go through even after state was saved, but then
        // the change may not be restored.
        if (!toFragment.isAdded) {
            mFragmentTransaction.add(R.id.contentFl, toFragment, toFragment.javaClass.name)
                .commitAllowingStateLoss()
        } else {
            mFragmentTransaction.show(toFragment).commitAllowingStateLoss()
        }
        currentIndex = index
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create() = ReceiptTabsFragment()
    }
}
