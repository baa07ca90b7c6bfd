/*
 * Provides a product-settings menu whose three rows open the category, brand and specification
 * setting screens, while the back icon leaves through finishWithCancel. The activity itself is the
 * click listener for all four views, and onClick dispatches on the view id. A new row therefore
 * needs both a setOnClickListener call in onCreate and a matching branch. Each screen is launched
 * with plain startActivity, so no result comes back here.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R

class WholesaleProductSettingActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // A null view or an id without a branch is ignored.
        when (v?.id) {
            R.id.leftIv -> finishWithCancel()

            R.id.category_setting_ll -> startActivity(Intent(this, WholesaleCategorySettingActivity::class.java))

            R.id.brand_setting_ll -> startActivity(Intent(this, WholesaleBrandSettingActivity::class.java))

            R.id.specification_setting_ll -> startActivity(Intent(this, SpecificationSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_product_setting)

        val rightIv = findViewById<ImageView>(R.id.rightIv)
        // The shared title bar's right icon has no use on this screen, so it is removed from the
        // layout.
        rightIv.visibility = View.GONE

        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv.setText(getString(R.string.wholesale_product_setting))

        val leftIv = findViewById<ImageView>(R.id.leftIv)
        leftIv.setOnClickListener(this)

        val categoryLl = findViewById<LinearLayout>(R.id.category_setting_ll)
        categoryLl.setOnClickListener(this)

        val brandLl = findViewById<LinearLayout>(R.id.brand_setting_ll)
        brandLl.setOnClickListener(this)

        val specificationLl = findViewById<LinearLayout>(R.id.specification_setting_ll)
        specificationLl.setOnClickListener(this)
    }
}
