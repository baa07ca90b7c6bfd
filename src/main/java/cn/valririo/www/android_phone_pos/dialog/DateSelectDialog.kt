/*
 * Shows a date picker in a dialog and returns the chosen date as text. The start date comes from
 * the "date" argument, or from today if it is empty, and is split on '-' into year, month and day.
 * An optional "title" argument replaces the default title. OK puts the picked date into an Intent
 * extra "date" and passes it to listener.onOpenSettings. Close and cancel call listener.onCancel2,
 * and the Enter and Escape keys act as OK and cancel.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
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
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.log.Logger
import app.util.DateUtil
import java.util.Calendar

class DateSelectDialog : BaseDialogFragment(), View.OnClickListener {

    companion object {

        fun newInstance(date: String?) :DateSelectDialog{
            val dialog = DateSelectDialog()
            val bundle = Bundle()
            bundle.putString("date", date)
            //传递参数给DialogFragment
            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Holds the start date parsed in onCreateDialog. Month is zero-based, as Calendar and
     * DatePicker expect.
     */
    private var year = 1991
    private var month = 0
    private var day = 1
    private lateinit var datePicker:DatePicker

    /**
     * Close and cancel behave the same: they dismiss first, then notify the listener.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.close_iv->{
                dismiss()
                listener?.onCancel2()
            }
            R.id.cancel_btn->{
                dismiss()
                listener?.onCancel2()
            }
            // The picker is still held in datePicker after dismiss(), so it can be read for the
            // result.
            R.id.ok_btn->{
                dismiss()
                val intent = Intent()
                intent.putExtra("date", getSelectedDate())
                listener?.onOpenSettings(intent)
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        var date = arguments?.getString("date")
        val title = arguments?.getString("title")

        // A null or empty date falls back to today's date, formatted by DateUtil, so the split
        // below gets a string in the same format.
        if (TextUtils.isEmpty(date)){
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            date =DateUtil.getDateStr(calendar)
            Logger.log("chl", "dateTime ==" + date)
        }
        // The date needs at least three '-'-separated integer parts; otherwise toInt or the index
        // access throws.
        val dateSplit = date!!.split('-')

        year = dateSplit[0].toInt()
        // For example, "2020-03-15" gives year 2020, month 2 and day 15.
        month = dateSplit[1].toInt() - 1
        day = dateSplit[2].toInt()

        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.wholesale_dialog_select_date, null)
        datePicker = dialogView.findViewById(R.id.date_picker)
        dialog.setContentView(dialogView)

        val titleTv = dialog.findViewById(R.id.title_tv) as TextView
        titleTv.setText(R.string.select_date)
        dialog.findViewById<Button>(R.id.cancel_btn).setOnClickListener(this)
        dialog.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)

        // The divider is recoloured before the picker is set to the parsed start date.
        setDividerColor(datePicker)
        datePicker.updateDate(year, month, day)
        //只设置标题
        if (!title.isNullOrEmpty()) {
            // Only the title text changes; the layout is the same with or without a title
            // argument.
            val titleTv = dialog.findViewById(R.id.title_tv) as TextView
            titleTv.text = title
        }
        dialog.setContentView(dialogView)

        // Reacts only to ACTION_DOWN, so one key press fires one click. Returning false for other
        // keys leaves them to default dialog handling.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    dialog.findViewById<Button>(R.id.ok_btn)?.performClick()
                    return@setOnKeyListener true
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    dialog.findViewById<Button>(R.id.cancel_btn)?.performClick()
                    return@setOnKeyListener true
                }
            }
            false
        }
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // The width comes from a dimension resource and the height wraps the content.
        dialog!!.window!!.setLayout(AndroidUtil.getDimen(R.dimen.wholesale_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 通过反射设置日期选择器分割线的颜色
     */
    private fun setDividerColor(picker:DatePicker) {
        // Expects the picker's first child to hold a LinearLayout whose children are all
        // NumberPicker; if the view tree differs, these casts throw.
        val pickerLayout = picker.getChildAt(0) as LinearLayout
        val spinners = pickerLayout.getChildAt(0) as LinearLayout

        val cnt = spinners.childCount
        for (i in 0 until cnt) {
            val numberPicker = spinners.getChildAt(i) as NumberPicker
            // Finds the private NumberPicker field "mSelectionDivider" by name and replaces it
            // with a pink ColorDrawable. Failures are printed, not rethrown, and the loop stops
            // after the first field that matches.
            val pickerFields = NumberPicker::class.java.declaredFields
            for (field in pickerFields) {
                if (field.name == "mSelectionDivider") {
                    field.isAccessible = true
                    try {
                        val colorDrawable = ColorDrawable(
                                AndroidUtil.getColor(R.color.color_pink))
                        field.set(numberPicker, colorDrawable)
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

    /**
     * 获取选择的时间作为返回用
     */
    private fun getSelectedDate(): String {
        // The Calendar starts at the current time, so only the date fields are overwritten. For
        // example, a picker at 2020 / 2 / 15 gives March 15, 2020 before DateUtil formats it.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, datePicker.year)
        calendar.set(Calendar.MONTH, datePicker.month)
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)

        return DateUtil.getDateStr(calendar)
    }
}
