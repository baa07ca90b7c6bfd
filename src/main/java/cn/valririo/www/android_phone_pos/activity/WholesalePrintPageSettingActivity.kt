/*
 * Lets the user toggle four page print options of a wholesale paper setting, saves them to the
 * server, then returns the edited setting to the caller. The setting arrives as a parcelable
 * extra. Each row tap flips one 0/1 flag and redraws every checkbox from the model. The save
 * button starts a tagged request and a loading dialog. Bus events finish the flow: a successful
 * response posts a LoadingEvent under the same tag, and a LoadingEvent with callBackCode 1 under
 * that tag sets RESULT_OK and finishes.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.WholesalePrintPaperSetting
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_wholesale_print_page_setting.*

class WholesalePrintPageSettingActivity : BaseActivity(), View.OnClickListener {
    // Edited in place by onClick and sent back whole in the result; it must be assigned in
    // onCreate before refreshCheckBoxes or any click reads it.
    private lateinit var paperSetting: WholesalePrintPaperSetting

    companion object {
        const val ARGS_PAPER_SETTING = "paperSetting"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_print_page_setting)
        registerBus()


        titleTv.text = getString(R.string.wholesale_print_page_setting)
        rightIv.visibility = View.GONE
        show_header_ll.setOnClickListener(this)
        show_footer_ll.setOnClickListener(this)
        subtotal_ll.setOnClickListener(this)
        page_num_ll.setOnClickListener(this)

        saveBtn.setOnClickListener(this)
        // Read after the listeners are attached but before the first refresh, which needs it.
        paperSetting = intent.getParcelableExtra(ARGS_PAPER_SETTING)

        refreshCheckBoxes()
    }

    // A box is ticked only when its flag equals exactly 1, so a stored value such as 2 shows as
    // unticked.
    private fun refreshCheckBoxes() {
        show_header_cb.isChecked = paperSetting.page.showHeader == 1
        show_footer_cb.isChecked = paperSetting.page.showFooter == 1
        subtotal_cb.isChecked = paperSetting.page.pageCalc == 1
        page_num_cb.isChecked = paperSetting.page.pageNum == 1
    }

    // Each row click flips its flag: 1 becomes 0 and any other value becomes 1, e.g. showHeader 0
    // -> 1 -> 0. The view is then redrawn from the model rather than toggled directly.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.show_header_ll -> {
                if (paperSetting.page.showHeader == 1) {
                    paperSetting.page.showHeader = 0
                } else {
                    paperSetting.page.showHeader = 1
                }
                refreshCheckBoxes()
            }
            R.id.show_footer_ll -> {
                if (paperSetting.page.showFooter == 1) {
                    paperSetting.page.showFooter = 0
                } else {
                    paperSetting.page.showFooter = 1
                }
                refreshCheckBoxes()
            }
            R.id.subtotal_ll -> {
                if (paperSetting.page.pageCalc == 1) {
                    paperSetting.page.pageCalc = 0
                } else {
                    paperSetting.page.pageCalc = 1
                }
                refreshCheckBoxes()
            }
            R.id.page_num_ll -> {
                if (paperSetting.page.pageNum == 1) {
                    paperSetting.page.pageNum = 0
                } else {
                    paperSetting.page.pageNum = 1
                }
                refreshCheckBoxes()
            }
            R.id.saveBtn -> save()
        }
    }


    private lateinit var loadingDialog: LoadingDialog
    private fun save() {
        // With an activity tag of "A" the request tag is "AsavePaperSetting"; the response, the
        // success event and the callback are all matched against this same string.
        val tag = tag + "savePaperSetting"
        WholesalePrintTemplates.savePaperSetting(paperSetting, tag)
        addTag(tag)
        loadingDialog = LoadingDialog.getInstance(tag, getString(R.string.wholesale_saving), 0)
        loadingDialog.show(this)
    }


    // Posts a tagged success event with status 1 and type 0 for the loading dialog keyed by the
    // same tag; closing the screen happens later in onLoadingEvent.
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
        // Responses whose tag this activity did not register are ignored.
        if (tags.contains(tag)) {
            if (data.isSuccess) {
                if (tag == this.tag + "savePaperSetting") {
                    showSaveSuccess()
                }
            } else {
                // loadingDialog is lateinit and assigned only in save, so this branch expects a
                // save to have run.
                loadingDialog.dismissAllowingStateLoss()
                // With no network error the server's own message is shown; otherwise an active
                // activity shows a dialog and an inactive one a short warning.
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
            // Only callBackCode 1 closes the screen; other codes leave it open.
            if (event.callBackCode == 1) {
                val intent = Intent()
                // The key equals ARGS_PAPER_SETTING, so the caller can read the result with that
                // constant.
                intent.putExtra("paperSetting", paperSetting)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }
}
