/*
 * Shows a date picker dialog that starts on a dash-separated year-month-day string passed as the
 * "date" argument, or on today when that argument is empty. newInstance stores the string, and
 * onCreateDialog parses it into year, month and day, inflates the layout, tints the spinner
 * dividers and wires the buttons and keys. On OK the picker's current date is formatted through
 * DateUtil and passed to listener.onResult under the "date" extra. Cancel calls
 * listener.onCancelled instead, and both paths dismiss first.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import app.common.util.ViewUtil
import app.log.Logger
import app.util.DateUtil
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import java.util.Calendar

class DatePickerDialog2 : BaseDialogFragment(),
        View.OnClickListener {
    
    /**
     * The parsed start date, overwritten in onCreateDialog before use; month is zero-based as
     * Calendar and DatePicker expect, so "2020-03-05" gives month 2.
     */
    private var year = 1991
    private var month = 0
    private var day = 1
    
    companion object {
        /**
         * A null or empty dateString makes the dialog open on the current date.
         */
        fun newInstance(dateString: String?): DatePickerDialog2 {

            val dialog = DatePickerDialog2()
            val args = Bundle()
            args.putString("date", dateString)
            dialog.arguments = args
            return dialog
        }
    }
    
    /**
     * Assigned in onCreateDialog; dateString and the OK click must not run before that.
     */
    private lateinit var datePicker: DatePicker
    
    private//输入日期
    val dateString: String
        get() {
            // Reads the picker's live selection rather than the initial fields, so it reflects the
            // user's choice; only the date fields are set, so the other Calendar fields keep the
            // current time.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, datePicker.year)
            calendar.set(Calendar.MONTH, datePicker.month)
            calendar.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            return DateUtil.getDateStr(calendar)
        }
    
    
    /**
     * For each spinner, sets NumberPicker's private mSelectionDivider to a pink ColorDrawable by
     * reflection. The casts assume the picker's first child is a LinearLayout whose first child
     * holds only NumberPickers; any other layout throws ClassCastException, which is not caught
     * here.
     */
    private fun setPickerDividerColor(picker: DatePicker) {
        val pickerLayout = picker.getChildAt(0) as LinearLayout
        val spinners = pickerLayout.getChildAt(0) as LinearLayout
        for (i in 0 until spinners.childCount) {
            val numberPicker = spinners.getChildAt(i) as NumberPicker
            
            val pickerFields = NumberPicker::class.java.declaredFields
            
            for (field in pickerFields) {
                // Stops at the first field with this name; if none matches, that spinner keeps its
                // default divider.
                if (field.name == "mSelectionDivider") {
                    field.isAccessible = true
                    try {
                        field.set(numberPicker, ColorDrawable(ViewUtil.getColor2(R.color.color_pink)))
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    } catch (e: Resources.NotFoundException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                    
                    break
                }
            }
        }
    }
    
    //设置分割线的颜色值结束
    
    
    override fun onClick(view: View?) {
        // A null view or any other id does nothing.
        when (view?.id) {
            R.id.close_iv, R.id.cancel_btn//取消
            -> {
                dismiss()
                listener?.onCancelled()
            }
            R.id.ok_btn//完成
            -> {
                dismiss()
                listener?.onResult(Intent().apply {
                    putExtra("date", dateString)
                })
            }
        }
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val args = arguments
        // newInstance only writes "date", so a custom title appears only if the caller adds
        // "title" to the arguments.
        var fullDate: String? = args?.getString("date")
        val title = args?.getString("title")
        if (TextUtils.isEmpty(fullDate)) {
            val date = Calendar.getInstance()
            date.timeInMillis = System.currentTimeMillis()
            fullDate = DateUtil.getDateStr(date)
            Logger.error("tqy", "dateTime ==" + fullDate)
        }
        // Expects at least three numeric dash-separated parts, e.g. "2021-07-15" gives year 2021,
        // month 6, day 15; fewer parts or non-numbers throw.
        val splitDate = fullDate!!.split('-')
        year = Integer.parseInt(splitDate[0])
        month = Integer.parseInt(splitDate[1]) - 1
        day = Integer.parseInt(splitDate[2])
        // Must run while attached to an activity; a null activity makes this cast throw.
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View? = inflater.inflate(R.layout.wholesale_dialog_select_date, null)
        datePicker = view!!.findViewById(R.id.date_picker)
        dialog.setContentView(view)
        dialog.findViewById<TextView>(R.id.title_tv).setText(R.string.select_date)
        dialog.findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)
        setPickerDividerColor(datePicker)
        // Moves the picker to the parsed start date instead of its own default.
        datePicker.updateDate(year, month, day)
        if (!title.isNullOrEmpty()) {
            dialog.findViewById<TextView>(R.id.title_tv).setText(title)
        }
        
        dialog.setContentView(view)
        // Hardware Enter and Escape reuse the OK and Cancel paths via performClick; other keys and
        // key-up events return false and fall through to default handling.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        dialog.findViewById<Button>(R.id.ok_btn)?.performClick()
                        true
                    }
                    KeyEvent.KEYCODE_ESCAPE -> {
                        dialog.findViewById<Button>(R.id.cancel_btn)?.performClick()
                        true
                    }
                    else -> {
                        false
                    }
                }
            } else {
                false
            }
        }
        return dialog
    }
    
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the width from the dimension resource and the wrapped height
        // are reapplied each time the dialog returns.
        val window = dialog!!.window!!
        window.setLayout(ViewUtil.getDimensionPixelSize(R.dimen.wholesale_dialog_width),
                WindowManager.LayoutParams.WRAP_CONTENT)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
