/*
 * Shows a static help layout and closes it with a cancel result from onClick.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R

class WkHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wk_help)
    }

    /**
     * Public and taking a View, which is the signature a layout's android:onClick attribute needs;
     * any view routed here closes the page.
     */
    fun onClick(v: View) {
        finishWithCancel()
    }

    companion object

}
