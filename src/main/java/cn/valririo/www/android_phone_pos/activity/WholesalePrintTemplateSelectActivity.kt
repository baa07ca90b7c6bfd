/*
 * Shows the name of the current wholesale print template and opens the template editor from a
 * single row, then passes the editor's result back to its own caller. The paper and template
 * settings arrive as Parcelable extras, are kept in lateinit fields and are forwarded unchanged to
 * the editor. When the editor returns RESULT_OK under request code 2016, this screen hands the
 * same result intent upward and closes itself.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate

class WholesalePrintTemplateSelectActivity : BaseActivity() {
    companion object {}

    private lateinit var paperSetting: WholesalePrintPaperSetting
    private lateinit var templateSetting: WholesalePrintTemplate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_print_template_select)
        // Both extras must be present and of these types, otherwise the cast throws here, before
        // initView reads templateSetting.
        paperSetting = intent.getParcelableExtra<Parcelable>("paperSetting") as WholesalePrintPaperSetting
        templateSetting = intent.getParcelableExtra<Parcelable>("templateSetting") as WholesalePrintTemplate
        initView()
    }

    private fun initView() {
        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv.setText(R.string.wholeSale_select_template)

        val rightIv = findViewById<ImageView>(R.id.rightIv)
        rightIv.visibility = View.GONE

        val templateNameTv = findViewById<TextView>(R.id.template_name_tv)
        templateNameTv.text = templateSetting.name

        val defaultTemplateLl = findViewById<LinearLayout>(R.id.default_template_ll)
        defaultTemplateLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@WholesalePrintTemplateSelectActivity, WholesalePrintTemplateEditActivity::class.java)
                intent.putExtra("paperSetting", paperSetting as Parcelable)
                intent.putExtra("templateSetting", templateSetting as Parcelable)
                // Request code 2016 must match the check in onActivityResult, or the editor's
                // result is never relayed.
                startActivityForResult(intent, 2016)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other outcome, such as the editor being cancelled, leaves this screen open.
        if (requestCode == 2016 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
