package cn.valririo.www.android_phone_pos.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import app.cart.SettingsStore
import app.common.ViewIds
import app.einvoice.InvoiceConfig
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import com.andreabaccega.widget.FormEditText
import me.grantland.widget.AutofitTextView

class TwInvoiceSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity returns here, so the layout and listeners are only set up on a fresh
        // start.
        if (fromSavedState) {
            return
        }
        setContentView(R.layout.activity_tw_invoice_setting)

        findViewById<AutofitTextView>(ViewIds.title_tv).text = getString(R.string.tw_invoice_setting)
        findViewById<CheckBox>(ViewIds.allowInvoiceCb).isChecked = SettingsStore.isInvoiceAllowed()
        // INVISIBLE keeps the form's space in the layout, so toggling the box does not shift the
        // save button.
        findViewById<LinearLayout>(ViewIds.twInvoiceLl).visibility = if (findViewById<CheckBox>(ViewIds.allowInvoiceCb).isChecked) View.VISIBLE else View.INVISIBLE

        findViewById<CheckBox>(ViewIds.allowInvoiceCb).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(ViewIds.twInvoiceLl).visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
        }
        findViewById<FormEditText>(ViewIds.ridEt).setText(InvoiceConfig.getInvoiceRid())
        findViewById<FormEditText>(ViewIds.pnameEt).setText(InvoiceConfig.getInvoicePName())
        findViewById<FormEditText>(ViewIds.businessIdEt).setText(InvoiceConfig.getInvoiceBusinessId())
        findViewById<FormEditText>(ViewIds.branchNoEt).setText(InvoiceConfig.getInvoiceBranchNo())
        findViewById<FormEditText>(ViewIds.posNoEt).setText(InvoiceConfig.getInvoicePosNo())
        findViewById<FormEditText>(ViewIds.pidEt).setText(InvoiceConfig.getInvoicePid())

        findViewById<LinearLayout>(ViewIds.saveLl).setOnClickListener {
            // Fields are saved only while the box is checked and every field passes; && stops at
            // the first failing field, so only that field is validated and shows its error.
            val allowChecked = findViewById<CheckBox>(ViewIds.allowInvoiceCb).isChecked
            if (allowChecked && !(findViewById<FormEditText>(ViewIds.ridEt).testValidity() && findViewById<FormEditText>(ViewIds.pnameEt).testValidity() && findViewById<FormEditText>(ViewIds.businessIdEt).testValidity() && findViewById<FormEditText>(ViewIds.branchNoEt).testValidity() && findViewById<FormEditText>(ViewIds.posNoEt).testValidity() && findViewById<FormEditText>(ViewIds.pidEt).testValidity())) {
                return@setOnClickListener
            }
            if (allowChecked) {
                // Values are trimmed before saving, so padding typed around an ID is never stored.
                InvoiceConfig.setInvoiceRid(findViewById<FormEditText>(ViewIds.ridEt).text.toString().trim())
                InvoiceConfig.setInvoicePName(findViewById<FormEditText>(ViewIds.pnameEt).text.toString().trim())
                InvoiceConfig.setInvoiceBusinessId(findViewById<FormEditText>(ViewIds.businessIdEt).text.toString().trim())
                InvoiceConfig.setInvoiceBranchNo(findViewById<FormEditText>(ViewIds.branchNoEt).text.toString().trim())
                InvoiceConfig.setInvoicePosNo(findViewById<FormEditText>(ViewIds.posNoEt).text.toString().trim())
                InvoiceConfig.setInvoicePid(findViewById<FormEditText>(ViewIds.pidEt).text.toString().trim())
            }
            // The allow flag is written once the fields above are saved, or when the box is unchecked.
            SettingsStore.setInvoiceAllowed(findViewById<CheckBox>(ViewIds.allowInvoiceCb).isChecked)

            setResult(RESULT_OK)
            finish()
        }
    }
}
