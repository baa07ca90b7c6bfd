/*
 * Lets the user pick one paper style for a wholesale print setting from a list, saves it to the
 * server and returns the updated setting to the caller. Two string arrays, style codes and display
 * names matched by position, feed an inner adapter. Each row shows a name and marks the row whose
 * code equals selectedStyle. Tapping a row only changes selectedStyle. Save copies it into the
 * setting and starts a tagged request and loading dialog. The same bus steps as the page settings
 * screen follow: a success response, then a LoadingEvent with callBackCode 1, ending with
 * RESULT_OK and finish.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.WholesalePrintPaperSetting
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_wholesale_paper_width_setting.*

class WholesalePrintPaperWidthSettingActivity : BaseActivity() {
    // Starts as the incoming setting's style and changes only on row taps; the list's check mark
    // is derived from it on every bind.
    private var selectedStyle: String? = null
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var paperSetting: WholesalePrintPaperSetting
    // Style codes; position i here pairs with the display name at position i in
    // paperStyleNameArray, so that array needs at least as many entries.
    private lateinit var paperStyleArray: Array<String>
    private lateinit var paperStyleNameArray: Array<String>

    companion object {
        const val ARGS_PAPER_SETTING = "paperSetting"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_paper_width_setting)
        registerBus()


        titleTv.text = getString(R.string.wholeSale_receipt_width)
        rightIv.visibility = View.GONE
        saveBtn.setOnClickListener {
            save()
        }

        paperStyleArray = AndroidUtil.getStringArray(R.array.wholesalePaperStyle)
        paperStyleNameArray = AndroidUtil.getStringArray(R.array.wholesalePaperStyleName)
        paperSetting = intent.getParcelableExtra(ARGS_PAPER_SETTING)
        // Pre-selects the saved style; if it matches no code, no row is marked until the user taps
        // one.
        selectedStyle = paperSetting.paperStyle

        var adapter = PaperWidthAdapter()
        itemLs.adapter = adapter
        // Stores the code, not the name, then notifyDataSetChanged rebinds the visible rows so the
        // mark moves, e.g. tapping position 2 marks only the row whose code equals
        // paperStyleArray[2].
        itemLs.setOnItemClickListener { _, _, position, _ ->
            selectedStyle = paperStyleArray[position]
            adapter.notifyDataSetChanged()
        }
    }


    private fun save() {
        // The choice reaches the setting only here, so leaving without saving returns no result
        // and discards it.
        paperSetting.paperStyle = selectedStyle!!
        // Same tag form as the page settings screen, e.g. "A" gives "AsavePaperSetting"; response
        // and callback matching depend on it.
        val tag = tag + "savePaperSetting"
        WholesalePrintTemplates.savePaperSetting(paperSetting, tag)
        addTag(tag)
        loadingDialog = LoadingDialog.getInstance(tag, getString(R.string.wholesale_saving), 0)
        loadingDialog.show(this)
    }

    private fun showSaveSuccess() {
        val tag = tag + "savePaperSetting"
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag
        loadingEvent.status = 1
        loadingEvent.type = 0
        loadingEvent.msg = getString(R.string.wholesale_save_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        if (tags.contains(tag)) {
            if (data.isSuccess) {
                if (tag == this.tag + "savePaperSetting") {
                    showSaveSuccess()
                }
            } else {
                // This failure branch relies on save having assigned the lateinit loadingDialog.
                loadingDialog.dismissAllowingStateLoss()
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else {
                    if (isActive) {
                        DialogHelper.getInstance().show(this)
                    } else {
                        showShortMessage(R.string.net_error_warning)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.tag == tag + "savePaperSetting") {
            if (event.callBackCode == 1) {
                val intent = Intent()
                // Returned under the same key as ARGS_PAPER_SETTING.
                intent.putExtra("paperSetting", paperSetting)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    /**
     * 批发单据打印设置适配器
     */
    private inner class PaperWidthAdapter : BaseAdapter() {

        /**
         * Row count follows the code array, not the name array.
         */
        override fun getCount(): Int {
            return paperStyleArray.size
        }

        override fun getItem(position: Int): Any {
            return paperStyleArray[position]

        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                val inflater = layoutInflater
                view = inflater.inflate(R.layout.wholesale_adapter_single_selector, parent, false)
            }
            var holder: ItemViewHolder

            // Recycled rows carry their holder in the view tag, so findViewById runs only once per
            // inflated row.
            if (view!!.tag != null) {
                holder = view.tag as ItemViewHolder
            } else {
                holder = ItemViewHolder(view)
            }
            view.tag = holder
            holder.bind(position)
            return view
        }

        private inner class ItemViewHolder constructor(view: View) {
            private var nameTv: TextView = view.findViewById(R.id.nameTv)
            private var checkIv: ImageView = view.findViewById(R.id.checkIv)

            fun bind(position: Int) {
                nameTv.text = paperStyleNameArray[position]
                // The chosen row is marked through isActivated, not visibility; only rows whose
                // code equals selectedStyle are activated.
                checkIv.isActivated = paperStyleArray[position] == selectedStyle
            }

        }
    }

}
