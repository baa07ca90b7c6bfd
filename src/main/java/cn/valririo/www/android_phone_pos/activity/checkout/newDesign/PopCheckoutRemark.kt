/*
 * Shows a popup for editing a remark, prefilled from the "remark" extra. If
 * AppSettings.remarkQuickInputTags has entries, each one becomes a chip that appends its text to
 * the field. The chosen keyboard mode depends on whether any chips exist. OK returns the trimmed
 * text with RESULT_OK, delete returns RESULT_FIRST_USER, and the keyboard is hidden when the
 * activity is destroyed.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import app.util.DeviceUtil
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import cn.valririo.www.view.PredicateLayout
import deadline.statebutton.StateButton

class PopCheckoutRemark : PopBaseActivity(), View.OnClickListener {
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_checkout_remark)
        (findCachedView(R.id.title_tv) as TextView).setText(R.string.remark)
        (findCachedView(R.id.del_btn) as StateButton).setOnClickListener(this)
        (findCachedView(R.id.ok_btn) as StateButton).setOnClickListener(this)

        // 快捷标签输入
        val quickInputTags = AppSettings.remarkQuickInputTags
        // With no chips, the keyboard opens at once and the window resizes. With chips, the
        // keyboard starts hidden and the window pans, so the chips are what the user sees first.
        if (quickInputTags.size == 0) {
            (findCachedView(R.id.quick_input_pl) as PredicateLayout).visibility = View.GONE
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        } else {
            (findCachedView(R.id.quick_input_pl) as PredicateLayout).removeAllViews()
            for (quickTag in AppSettings.remarkQuickInputTags) {
                val tagView = layoutInflater.inflate(R.layout.adapter_remark_tag, null)
                val tagTv = tagView.findViewById<TextView>(R.id.tag_tv)
                tagTv.setText(quickTag)
                tagTv.setOnClickListener(object : View.OnClickListener {
                    // Adds a space and then the chip text, then moves the cursor to the end.
                    // Example: "no ice" plus chip "takeaway" gives "no ice takeaway". An empty
                    // field gives " takeaway", and the leading space is removed by the trim on OK.
                    override fun onClick(v: View?) {
                        (findCachedView(R.id.remark_tv) as EditText).setText(
                            "${(findCachedView(R.id.remark_tv) as EditText).text} ${(v as TextView).text}"
                        )
                        (findCachedView(R.id.remark_tv) as EditText).setSelection(
                            (findCachedView(
                                R.id.remark_tv
                            ) as EditText).length()
                        )
                    }
                })
                (findCachedView(R.id.quick_input_pl) as PredicateLayout).addView(tagView)
            }
            (findCachedView(R.id.quick_input_pl) as PredicateLayout).visibility = View.VISIBLE
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

        // 填入传入的 remark
        val remark = intent.getStringExtra("remark")
        // A null or empty extra leaves the field blank.
        if (!remark.isNullOrEmpty()) {
            (findCachedView(R.id.remark_tv) as EditText).setText(remark)
            (findCachedView(R.id.remark_tv) as EditText).setSelection(
                (findCachedView(R.id.remark_tv) as EditText).length()
            )
        }
    }

    override fun onClick(v: View?) {
        if (DeviceUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.del_btn -> {
                setResult(RESULT_FIRST_USER)
                finish()
            }

            R.id.ok_btn -> {
                val intent = Intent()
                val remark = ((findCachedView(
                    R.id.remark_tv
                ) as EditText).text.toString())
                // Trimming removes the leading space that a quick-input chip adds to an empty
                // field, plus any other surrounding whitespace.
                intent.putExtra("remark", remark.trim())
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Hides the keyboard using the remark field before the base class teardown runs.
        DeviceUtil.hideKeyboard((findCachedView(R.id.remark_tv) as EditText))
        super.onDestroy()
    }

    /**
     * Caches views by id in the same way as PopCheckoutLabel, so the many repeated remark_tv
     * lookups call findViewById only once.
     */
    fun findCachedView(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }
}
