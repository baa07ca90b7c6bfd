/*
 * Shows a settings screen where invoicing is switched on or off and six invoice fields are edited.
 * On create it reads the allow flag from SettingsStore and the field values from InvoiceConfig,
 * and shows the field group only while the box is checked. Saving writes the trimmed fields only
 * when the box is checked, then stores the flag and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import app.cart.SettingsStore
import app.einvoice.InvoiceConfig
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import com.andreabaccega.widget.FormEditText
import me.grantland.widget.AutofitTextView

class TwInvoiceSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When fromSavedState is true, onCreate returns before setContentView, so no layout,
        // values or listeners are set up in that pass.
        if (fromSavedState) {
            return
        }
        setContentView(R.layout.activity_tw_invoice_setting)

        findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.tw_invoice_setting)
        findViewById<CheckBox>(R.id.allowInvoiceCb).isChecked = SettingsStore.isInvoiceAllowed()
        // INVISIBLE keeps the hidden group's layout space, unlike GONE, so the rows below do not
        // move when the box is toggled.
        findViewById<LinearLayout>(R.id.twInvoiceLl).visibility = if (findViewById<CheckBox>(R.id.allowInvoiceCb).isChecked) View.VISIBLE else View.INVISIBLE

        // Toggling only changes visibility; nothing is stored until the save row is tapped.
        findViewById<CheckBox>(R.id.allowInvoiceCb).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.twInvoiceLl).visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
        }
        findViewById<FormEditText>(R.id.ridEt).setText(InvoiceConfig.getInvoiceRid())
        findViewById<FormEditText>(R.id.pnameEt).setText(InvoiceConfig.getInvoicePName())
        findViewById<FormEditText>(R.id.businessIdEt).setText(InvoiceConfig.getInvoiceBusinessId())
        findViewById<FormEditText>(R.id.branchNoEt).setText(InvoiceConfig.getInvoiceBranchNo())
        findViewById<FormEditText>(R.id.posNoEt).setText(InvoiceConfig.getInvoicePosNo())
        findViewById<FormEditText>(R.id.pidEt).setText(InvoiceConfig.getInvoicePid())

        findViewById<LinearLayout>(R.id.saveLl).setOnClickListener {
            val allowChecked = findViewById<CheckBox>(R.id.allowInvoiceCb).isChecked
            // With short-circuit &&, checking stops at the first field that fails, so later fields
            // are not tested on that click; with the box unchecked no field is tested and saving
            // goes ahead.
            if (allowChecked && !(findViewById<FormEditText>(R.id.ridEt).testValidity() && findViewById<FormEditText>(R.id.pnameEt).testValidity() && findViewById<FormEditText>(R.id.businessIdEt).testValidity() && findViewById<FormEditText>(R.id.branchNoEt).testValidity() && findViewById<FormEditText>(R.id.posNoEt).testValidity() && findViewById<FormEditText>(R.id.pidEt).testValidity())) {
                return@setOnClickListener
            }
            if (allowChecked) {
                // When the box is unchecked these setters are skipped, so the previously stored
                // values stay and reappear the next time the screen opens.
                InvoiceConfig.setInvoiceRid(findViewById<FormEditText>(R.id.ridEt).text.toString().trim())
                InvoiceConfig.setInvoicePName(findViewById<FormEditText>(R.id.pnameEt).text.toString().trim())
                InvoiceConfig.setInvoiceBusinessId(findViewById<FormEditText>(R.id.businessIdEt).text.toString().trim())
                InvoiceConfig.setInvoiceBranchNo(findViewById<FormEditText>(R.id.branchNoEt).text.toString().trim())
                InvoiceConfig.setInvoicePosNo(findViewById<FormEditText>(R.id.posNoEt).text.toString().trim())
                InvoiceConfig.setInvoicePid(findViewById<FormEditText>(R.id.pidEt).text.toString().trim())
            }
            // The allow flag is written once the fields above are saved, or when the box is unchecked.
            SettingsStore.setInvoiceAllowed(findViewById<CheckBox>(R.id.allowInvoiceCb).isChecked)

            // RESULT_OK is set on every completed save, whether or not anything changed.
            setResult(RESULT_OK)
            finish()
        }
    }
}
