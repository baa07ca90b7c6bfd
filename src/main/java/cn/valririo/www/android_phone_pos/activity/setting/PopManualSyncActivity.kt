/*
 * Shows a popup where the user picks which data groups (products, promotions, users) to sync, and
 * passes that choice back through the shared DatabaseHolder.syncClasses collection. Tapping a row
 * label forwards the tap to its checkbox, and onCheckedChanged keeps the "select all" box
 * consistent with the three group boxes. Confirming fills syncClasses from FirstApiSync for each
 * checked group and finishes with RESULT_OK; close and cancel go through finishWithCancel().
 */
package cn.valririo.www.android_phone_pos.activity.setting

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.database.DatabaseHolder
import cn.valririo.www.http.FirstApiSync
import cn.valririo.www.util.ClickGuard
import cn.refactor.library.SmoothCheckBox
import kotlinx.android.synthetic.main.pop_manual_sync.*

class PopManualSyncActivity : PopBaseActivity(), View.OnClickListener,
    SmoothCheckBox.OnCheckedChangeListener {

    companion object

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.close_ib,
            R.id.cancel_btn -> {
                finishWithCancel()
            }

            R.id.ok_btn -> {
                // Cleared before the empty-selection check, so a rejected confirm leaves
                // syncClasses empty rather than holding an earlier selection.
                DatabaseHolder.syncClasses.clear()

                if (!product_cb.isChecked
                    && !promotion_cb.isChecked
                    && !user_cb.isChecked
                ) {
                    showShortMessage(getString(R.string.select_sync_data_warning))
                    return
                }

                // Each checked group appends its classes; with product and user checked,
                // syncClasses ends up holding the product classes followed by the user classes.
                if (product_cb.isChecked) {
                    DatabaseHolder.syncClasses.addAll(FirstApiSync.getProductClasses())
                }
                if (promotion_cb.isChecked) {
                    DatabaseHolder.syncClasses.addAll(FirstApiSync.getPromotionClasses())
                }
                if (user_cb.isChecked) {
                    DatabaseHolder.syncClasses.addAll(FirstApiSync.getUserClasses())
                }

                // RESULT_OK is set only on this path, after syncClasses has been filled.
                setResult(RESULT_OK)
                finish()
            }

            // Row containers forward their clicks to the matching checkbox, so the row and the box
            // toggle the same state and fire the same listener.
            R.id.all_select_ll -> {
                all_select_cb.performClick()
            }

            R.id.product_ll -> {
                product_cb.performClick()
            }

            R.id.promotion_ll -> {
                promotion_cb.performClick()
            }

            R.id.user_ll -> {
                user_cb.performClick()
            }
            else -> {}
        }
    }

    override fun onCheckedChanged(box: SmoothCheckBox?, checked: Boolean) {
        // Detach listeners so that programmatic changes below don't re-enter this callback
        setCheckBoxListener(null)

        when (box?.id) {
            // Setting the three group boxes here does not call back into this method, because the
            // listeners were detached just above.
            R.id.all_select_cb -> {
                if (checked) {
                    product_cb.isChecked = true
                    promotion_cb.isChecked = true
                    user_cb.isChecked = true
                } else {
                    product_cb.isChecked = false
                    promotion_cb.isChecked = false
                    user_cb.isChecked = false
                }
            }
            R.id.product_cb -> {
                // "Select all" stays checked only while all three groups are checked; for example,
                // unchecking product while the others are checked clears it.
                all_select_cb.isChecked = checked && promotion_cb.isChecked && user_cb.isChecked
            }
            R.id.promotion_cb -> {
                all_select_cb.isChecked = checked && product_cb.isChecked && user_cb.isChecked
            }
            R.id.user_cb -> {
                all_select_cb.isChecked = checked && product_cb.isChecked && promotion_cb.isChecked
            }
        }

        // Listeners are reattached so the next user tap is handled again.
        setCheckBoxListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pop_manual_sync)

        close_ib.setOnClickListener(this)
        cancel_btn.setOnClickListener(this)
        ok_btn.setOnClickListener(this)

        all_select_ll.setOnClickListener(this)
        product_ll.setOnClickListener(this)
        promotion_ll.setOnClickListener(this)
        user_ll.setOnClickListener(this)
        // content_ll has no case in onClick, so its clicks fall through to the empty else branch.
        content_ll.setOnClickListener(this)

        setCheckBoxListener(this)
    }

    // Passing null detaches all four listeners at once; onCheckedChanged does this around its
    // programmatic updates.
    private fun setCheckBoxListener(listener: SmoothCheckBox.OnCheckedChangeListener?) {
        all_select_cb.setOnCheckedChangeListener(listener)
        product_cb.setOnCheckedChangeListener(listener)
        promotion_cb.setOnCheckedChangeListener(listener)
        user_cb.setOnCheckedChangeListener(listener)
    }
}
