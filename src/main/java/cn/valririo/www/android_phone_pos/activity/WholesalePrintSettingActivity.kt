/*
 * Shows and edits the wholesale print settings. onFirstFocus loads the paper setting and the sale
 * and purchase templates on a background executor, then fills in the labels on the UI thread. The
 * rows open editor screens that receive the current settings as Parcelable extras.
 * onActivityResult replaces the held settings with what those screens return. onResume refreshes
 * the printer and cloud printer labels each time the screen returns. onClick and the show methods
 * read the lateinit fields, so they depend on that background load having finished.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.app.RamState
import app.data.dao.CloudPrinterDao
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.http.HttpExecutor
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate

class WholesalePrintSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Current paper setting. It is set by the load, then replaced by results from the paper-width
     * and page screens, and sent to every editor.
     */
    private lateinit var paperSetting: WholesalePrintPaperSetting
    /**
     * The templates are held separately by type: a returned template with templateType 0 goes to
     * the sale field, and any other type goes to the purchase field.
     */
    private lateinit var saleTemplateSetting: WholesalePrintTemplate
    private lateinit var purchaseTemplateSetting: WholesalePrintTemplate
    /**
     * Looked up once in onCreate. It is null on a device without Bluetooth, which makes onResume
     * skip the device lookup.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_print_setting)
        initViews()
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Routes the back icon and every settings row to onClick, and hides the right icon.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.titleTv).also { view -> view.text = getString(R.string.wholesale_print_setting) }
        findViewById<ImageView>(R.id.rightIv).also { view -> view.visibility = View.GONE }
        findViewById<ImageView>(R.id.leftIv).also { view -> view.setOnClickListener(this) }
        findViewById<LinearLayout>(R.id.printer_ll).also { view -> view.setOnClickListener(this) }
        findViewById<LinearLayout>(R.id.sale_template_ll).also { view -> view.setOnClickListener(this) }
        findViewById<LinearLayout>(R.id.purchase_template_ll).also { view -> view.setOnClickListener(this) }
        findViewById<LinearLayout>(R.id.receipt_ll).also { view -> view.setOnClickListener(this) }
        findViewById<LinearLayout>(R.id.page_ll).also { view -> view.setOnClickListener(this) }
        findViewById<LinearLayout>(R.id.cloud_printer_ll).also { view -> view.setOnClickListener(this) }
    }

    /**
     * The receipt label is chosen from paperStyle. A style outside the four listed values leaves
     * the label's current text unchanged.
     */
    private fun showPaperInfo() {
        when (paperSetting.paperStyle) {
            "58" -> findViewById<TextView>(R.id.receipt_name_tv).text = getString(R.string.wholesale_receipt_type_58mm)
            "80" -> findViewById<TextView>(R.id.receipt_name_tv).text = getString(R.string.wholesale_receipt_type_80mm)
            "110" -> findViewById<TextView>(R.id.receipt_name_tv).text = getString(R.string.wholesale_receipt_type_110mm)
            "241" -> findViewById<TextView>(R.id.receipt_name_tv).text = getString(R.string.wholesale_receipt_type_241mm)
        }

        // The page row reads as set when any one of the four page flags equals 1; for example,
        // pageNum == 1 alone is enough.
        if (paperSetting.page.run { showHeader == 1 || showFooter == 1 || pageCalc == 1 || pageNum == 1 }) {
            findViewById<TextView>(R.id.page_tv).text = getString(R.string.has_set)
        } else {
            findViewById<TextView>(R.id.page_tv).text = getString(R.string.has_not_set)

        }
    }

    private fun showTemplateNames() {
        findViewById<TextView>(R.id.sale_template_tv).text = saleTemplateSetting.name
        findViewById<TextView>(R.id.purchase_template_tv).text = purchaseTemplateSetting.name
    }

    /**
     * All three values are assigned before runOnUiThread posts the UI update, so the show methods
     * only run after the fields are initialized.
     */
    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        HttpExecutor.getExecutor().execute {
            paperSetting = WholesalePrintTemplates.loadPaperSetting()
            // template type 0 is the sale template, 1 the purchase template
            saleTemplateSetting = WholesalePrintTemplates.loadTemplate(0)
            purchaseTemplateSetting = WholesalePrintTemplates.loadTemplate(1)
            runOnUiThread {
                dismissLoading()
                showPaperInfo()
                showTemplateNames()
            }
        }
        return super.onFirstFocus()
    }

    /**
     * Runs on every return to this screen, so changes made in the printer and cloud printer
     * screens, which give no result, show up here.
     */
    override fun onResume() {
        super.onResume()
        val printerName = PosSettings.getPrinterName()
        // A saved printer name takes precedence over the Bluetooth lookup. The label is the name
        // followed by the printer string.
        if(!printerName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.printer_name_tv).text = printerName + getString(R.string.printer)
        } else if(bluetoothAdapter != null) {
            val address = PosSettings.getBluetoothPrinterAddress()
            // The device name is shown only if an address is saved, the adapter is enabled and
            // RamState.socket (the live connection) is non-null. Otherwise the label keeps its layout text.
            if (!address.isNullOrEmpty() && bluetoothAdapter!!.isEnabled) {
                val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                if (device != null && RamState.socket != null) {
                    findViewById<TextView>(R.id.printer_name_tv).text = device.name + getString(R.string.printer)
                }
            }
        }
        // Counts cloud printers whose bindStatus is 1. Any bound printer at all marks the row as
        // set.
        val count = CloudPrinterDao.getInstance().query("bindStatus=?", arrayOf("1")).size
        if (count > 0) {
            findViewById<TextView>(R.id.cloud_printer_name_tv).setText(R.string.has_set)
        } else {
            findViewById<TextView>(R.id.cloud_printer_name_tv).setText(R.string.has_not_set)
        }
    }

    /**
     * The printer and cloud printer rows open without a result. The other rows open for a result
     * and pass the current settings along.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> finishWithCancel()
            R.id.printer_ll -> startActivity(Intent(this@WholesalePrintSettingActivity,
                    WholesalePrinterActivity::class.java))
            // Both template rows share request code 2014. The returned template's templateType
            // decides which field it replaces.
            R.id.sale_template_ll -> {
                startActivityForResult(Intent(this, WholesalePrintTemplateSelectActivity::class.java).apply {
                    putExtra("paperSetting", paperSetting)
                    putExtra("templateSetting", saleTemplateSetting)
                }, 2014)
            }
            R.id.purchase_template_ll -> {
                startActivityForResult(Intent(this, WholesalePrintTemplateSelectActivity::class.java).apply {
                    putExtra("paperSetting", paperSetting)
                    putExtra("templateSetting", purchaseTemplateSetting)
                }, 2014)
            }
            // The paper-width and page screens use different request codes. Both return the
            // paperSetting extra and are handled in the same branch.
            R.id.receipt_ll -> {
                startActivityForResult(Intent(this@WholesalePrintSettingActivity, WholesalePrintPaperWidthSettingActivity::class.java).apply {
                    putExtra("paperSetting", paperSetting)
                }, 2009)
            }
            R.id.page_ll -> {
                startActivityForResult(Intent(this@WholesalePrintSettingActivity, WholesalePrintPageSettingActivity::class.java).apply {
                    putExtra("paperSetting", paperSetting)
                }, 2015)
            }
            R.id.cloud_printer_ll -> {
                startActivity(Intent(this@WholesalePrintSettingActivity, WholesaleCloudPrintSettingActivity::class.java))
            }
        }
    }

    /**
     * A reply without data is ignored, and so is any non-OK result code; in both cases the current
     * settings are kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(data == null) {
            return
        }
        when(requestCode) {
            2009, 2015 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The non-null assertion throws if an OK reply lacks the paperSetting extra.
                    // The same holds for templateSetting below.
                    paperSetting = data.getParcelableExtra("paperSetting")!!
                    showPaperInfo()
                }
            }
            2014 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val templateSetting: WholesalePrintTemplate = data.getParcelableExtra("templateSetting")!!
                    if (templateSetting.templateType == 0) {
                        saleTemplateSetting = templateSetting
                    } else {
                        purchaseTemplateSetting = templateSetting
                    }
                }
            }
        }
    }

}
