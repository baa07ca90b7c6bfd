/*
 * Shows the saved remark quick-input tags from AppSettings as tappable chips, with a counter out
 * of ten. Tapping a tag opens the remark editor with its index; a "+" chip, shown only while fewer
 * than ten tags exist, opens it with -1. When a result with request code 224 comes back as
 * RESULT_OK or 1, the chips are rebuilt from AppSettings. getCachedView keeps found views in a map
 * so repeated lookups skip findViewById.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppSettings
import app.util.DeviceUtil
import cn.valririo.www.view.PredicateLayout
import me.grantland.widget.AutofitTextView
import java.util.HashMap

/**
 * 快速输入标签
 */
class RemarkQuickInputActivity : BaseActivity() {

    companion object

    private val cachedViews = HashMap<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remark_quick_input)
        val titleTv = getCachedView(R.id.title_tv) as AutofitTextView
        titleTv.setText(R.string.order_remark_quick_input)
        refreshQuickInputTags()

    }

    private fun refreshQuickInputTags() {
        val quickInputPl = getCachedView(R.id.quick_input_pl) as PredicateLayout
        // Clearing first lets a rebuild after editing replace the chips instead of adding a second
        // set.
        quickInputPl.removeAllViews()
        for (i in 0 until AppSettings.remarkQuickInputTags.size) {
            val view = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
            val tagTv = view.findViewById<TextView>(R.id.tag_tv)
            tagTv.text = AppSettings.remarkQuickInputTags[i]
            tagTv.setOnClickListener {
                if (DeviceUtil.isClickBlocked()) {
                    return@setOnClickListener
                }
                // Each listener captures its own loop index i, so tag 0 opens the editor with 0
                // and tag 2 with 2.
                ActivityNavigator.openRemarkEdit(this, i)
            }
            quickInputPl.addView(view)
        }
        if (AppSettings.remarkQuickInputTags.size < 10) {
            val view = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
            val tagTv = view.findViewById<TextView>(R.id.tag_tv)
            tagTv.text = "+"
            tagTv.setTextColor(resources.getColor(R.color.white))
            tagTv.background = resources.getDrawable(R.drawable.flow_tag_add_bg)
            quickInputPl.addView(view)
            tagTv.setOnClickListener {
                if (DeviceUtil.isClickBlocked()) {
                    return@setOnClickListener
                }
                ActivityNavigator.openRemarkEdit(this, -1)
            }
        }
        quickInputPl.visibility = View.VISIBLE
        val cntTv = getCachedView(R.id.cnt_tv) as TextView
        // With three tags this shows "3/10".
        cntTv.text = AppSettings.remarkQuickInputTags.size.toString() + "/" + "10"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 224) {
            if (resultCode == Activity.RESULT_OK || resultCode == 1) {
                refreshQuickInputTags()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun getCachedView(resId: Int): View? {
        var view = cachedViews[resId]
        // A lookup that returns null is stored but tried again on the next call, since the check
        // is on the value, not the key.
        if (view == null) {
            view = findViewById(resId)
            cachedViews[resId] = view
        }
        return view
    }

}
