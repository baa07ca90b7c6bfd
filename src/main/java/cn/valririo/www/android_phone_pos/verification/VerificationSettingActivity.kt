/*
 * Shows a screen with two checkboxes for the web-order auto-verification and kitchen-print
 * options, backed by PosSettings. onCreate sets the layout and title, copies both stored values
 * into the boxes, and only then attaches listeners that write each change back; onDestroy saves
 * them once more.
 */
package cn.valririo.www.android_phone_pos.verification

import android.os.Bundle
import android.widget.CheckBox
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.hangorder.PosSettings
import me.grantland.widget.AutofitTextView

class VerificationSettingActivity : BaseActivity() {

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_setting)

        val titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.text = getString(R.string.verification_setting)

        // The checkboxes start from the stored settings. Each toggle is saved as it
        // happens.
        findViewById<CheckBox>(R.id.weborderAutoVerificationCb).isChecked = PosSettings.weborderAutoVerification()
        // Both boxes get their stored state before any listener is attached on the next lines, so
        // this initial load does not write back to PosSettings.
        findViewById<CheckBox>(R.id.weborderVerificationKitchenprintCb).isChecked = PosSettings.weborderVerificationKitchenprint()
        findViewById<CheckBox>(R.id.weborderAutoVerificationCb).setOnCheckedChangeListener { _, checked -> PosSettings.setWeborderAutoVerification(checked) }
        findViewById<CheckBox>(R.id.weborderVerificationKitchenprintCb).setOnCheckedChangeListener { _, checked -> PosSettings.setWeborderVerificationKitchenprint(checked) }

    }

    /**
     * Both states are also written back here when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Reads the states from the views, so the saved values match what the listeners last
        // wrote.
        PosSettings.setWeborderAutoVerification(findViewById<CheckBox>(R.id.weborderAutoVerificationCb).isChecked)
        PosSettings.setWeborderVerificationKitchenprint(findViewById<CheckBox>(R.id.weborderVerificationKitchenprintCb).isChecked)
    }
}
