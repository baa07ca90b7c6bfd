/*
 * Hosts the wholesale selling fragment in purchase mode. onCreate sets the shared
 * WholesaleState.mode before the fragment is created or restored. The back key is passed to the
 * fragment instead of closing the activity.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.KeyEvent
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.fragment.WholesaleSellingFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState

class WholesalePurchaseActivity : BaseActivity() {

    private lateinit var sellingProductFragment: WholesaleSellingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_purchase)
        registerBus()
        // purchase mode
        WholesaleState.mode = 3
        // After recreation the framework restores the fragment. It is reused and only added when
        // none is found, which keeps content_ll from holding two copies.
        val restored = fragmentManager.findFragmentById(R.id.content_ll) as? WholesaleSellingFragment
        sellingProductFragment = restored ?: WholesaleSellingFragment.FACTORY.newInstance()
        if (restored == null) fragmentManager.beginTransaction().apply {
            add(R.id.content_ll, sellingProductFragment)
        }.commitAllowingStateLoss()
    }

    /**
     * Back always returns true, so only the fragment's back() decides what happens. Other keys get
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                sellingProductFragment.back()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
