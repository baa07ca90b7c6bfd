/*
 * Hosts a single receipt list, the child built with newInstance(5), inside contentFl and asks it
 * to reload whenever this fragment is shown again.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R

class WebReceiptFragment : BaseFragment() {

    private val receiptFragment = WholesaleReceiptFragment.newInstance(5)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_web_receipt, container, false)
        registerBus()
        return view
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mFragmentTransaction = childFragmentManager.beginTransaction()
        // Added once each time the view is created, tagged with the child's class name.
        mFragmentTransaction.add(R.id.contentFl, receiptFragment, receiptFragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Only the un-hide case triggers a reload, through the child's
            // loadReceiptsIfAuthorized, because the child's own hidden state does not change with
            // this parent's.
            receiptFragment.loadReceiptsIfAuthorized()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create() = WebReceiptFragment()
    }
}
