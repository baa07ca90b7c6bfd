/*
 * Adds, edits or deletes one order-remark quick-input tag in the shared
 * AppSettings.remarkQuickInputTags list and saves the list through SettingsStore. The "position"
 * extra picks the mode: -1 means add a new tag, any other value edits or deletes the tag at that
 * index. Deleting returns result code 1 and saving returns RESULT_OK, so the caller can tell the
 * two apart.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.cart.SettingsStore
import app.util.DeviceUtil
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import deadline.statebutton.StateButton
import java.util.Arrays

/**
 * 订单备注快速输入自定义内容
 */
class PopRemarkQuickInputEdit : PopBaseActivity(), View.OnClickListener {
    /**
     * -1 means a new tag; any other value is an index into remarkQuickInputTags.
     */
    private var position = -1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_remark_quick_input_tag_edit)
        position = intent.getIntExtra("position", -1)
        findViewById<TextView>(R.id.title_tv)?.setText(R.string.order_remark_quick_input)
        // In edit mode the delete button is shown and the field is prefilled, with the cursor
        // moved to the end.
        if (position > -1) {
            findViewById<StateButton>(R.id.del_btn)?.setVisibility(View.VISIBLE)
            findViewById<StateButton>(R.id.ok_btn)?.setText(R.string.finish)
            val remarkTv = findViewById<EditText>(R.id.remark_tv)
            remarkTv.setText(AppSettings.remarkQuickInputTags[position])
            remarkTv.setSelection(remarkTv.length())
        } else {
            findViewById<StateButton>(R.id.del_btn)?.setVisibility(View.INVISIBLE)
            findViewById<StateButton>(R.id.ok_btn)?.setText(R.string.new_add)
        }

        findViewById<StateButton>(R.id.del_btn)?.setOnClickListener(this)
        findViewById<StateButton>(R.id.ok_btn)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Repeated taps close together are ignored, so one tap cannot save or delete twice.
        if (DeviceUtil.isFastClick()) {
            return
        }

        when(view?.id) {
            R.id.del_btn -> {
                val quickTags = AppSettings.remarkQuickInputTags
                // Copies every tag except the one at position and shifts later tags down one slot;
                // for example, [a, b, c] at position 1 becomes [a, c].
                val newList = arrayOfNulls<String>(quickTags.size - 1)
                for (i in quickTags.indices) {
                    if (i == position) {
                        continue
                    }
                    if (i > position) {
                        newList[i - 1] = quickTags[i]
                        continue
                    }
                    newList[i] = quickTags[i]
                }
                AppSettings.remarkQuickInputTags = newList.filterNotNull().toMutableList()
                SettingsStore.saveRemarkQuickInputTags(AppSettings.remarkQuickInputTags)
                setResult(1)
                finish()
            }
            R.id.ok_btn -> {
                val remarkTv = findViewById<EditText>(R.id.remark_tv)
                // Surrounding whitespace is trimmed, and blank input is rejected with a toast.
                val remarkTxt = remarkTv.text.toString().trim()
                if (remarkTxt.isEmpty()) {
                    showToastRes(R.string.input_first)
                    return
                }
                if (position > -1) {
                    val quickTags = AppSettings.remarkQuickInputTags
                    // Edits the shared list in place, then saves it.
                    quickTags[position] = remarkTxt
                    SettingsStore.saveRemarkQuickInputTags(quickTags)
                } else {
                    val quickTags = AppSettings.remarkQuickInputTags
                    // Adds to a new copy of the list, then sets it back on AppSettings and saves
                    // it.
                    val newQuickTags = ArrayList<String>(quickTags)
                    newQuickTags.add(remarkTxt)
                    AppSettings.remarkQuickInputTags = newQuickTags
                    SettingsStore.saveRemarkQuickInputTags(newQuickTags)
                }
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
