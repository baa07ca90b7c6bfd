/*
 * Lets a user bind a new cloud print server or manage an already stored one, saving
 * SdkCloudPrinter records through CloudPrinterDao and returning RESULT_OK or RESULT_CANCELED to
 * the caller. A "printer" extra in the intent selects edit mode, with the ID and key locked and
 * the delete and unbind controls shown; without it the screen is in add mode with a confirm
 * button. The server ID and secret key are typed or filled from a scanned QR code in
 * onActivityResult, and fetchPrinterList uses them to load the server's printers into
 * PrinterAdapter. The first fetched printer's driver name and port become the model and port that
 * confirm and saveAndExit store.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.PrinterSearchDialog
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CloudPrintApi
import app.data.dao.CloudPrinterDao
import app.log.Logger
import cn.valririo.www.mo.SdkCloudPrinter
import app.json.JsonHelper as JsonUtil
import app.util.CodecUtils
import cn.valririo.www.vo.WSYLGetPrinterListResponse
import cn.valririo.www.vo.WSYLPrinter
import com.android.volley.VolleyError
import kotlinx.android.synthetic.main.activity_wholesale_bind_cloud_printer.*
import kotlinx.android.synthetic.main.adapter_search_cloud_printer.view.*
import org.json.JSONObject

class WholesaleBindCloudPrinterActivity : BaseActivity(), View.OnClickListener {

    /**
     * Record being edited, or null in add mode; set once in onCreate. The unbind, rebind and
     * edit-mode save paths dereference it with !!, so they need edit mode.
     */
    private var cloudPrinter: SdkCloudPrinter? = null
    /**
     * Holds the list from the last successful non-empty fetch in this session and is null until
     * then; element 0 supplies model and port when saving.
     */
    private var printers: List<WSYLPrinter>? = null
    private var printerAdapter: PrinterAdapter? = null

    private var isNewPrinter = true
    /**
     * While true, each row hides its defaultTv.
     */
    private var isDefault = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_bind_cloud_printer)

        // The cast goes through a nullable type, so a missing extra gives null instead of
        // throwing, and that null selects add mode.
        cloudPrinter = intent.getSerializableExtra("printer") as SdkCloudPrinter?
        isNewPrinter = (cloudPrinter == null)

        titleTv.text= getString(R.string.wholesale_bind_server)
        rightIv.visibility= View.GONE

        // Add mode shows only the confirm area; edit mode shows only the delete and unbind area.
        if (isNewPrinter) {
            confirmLl.visibility = View.VISIBLE
            delLl.visibility = View.GONE
        } else {
            confirmLl.visibility = View.GONE
            delLl.visibility = View.VISIBLE
        }

        // In add mode this does nothing because cloudPrinter is null.
        fillPrinterInfo()

        delBtn.setOnClickListener(this)
        unBindBtn.setOnClickListener(this)
        confirmBtn.setOnClickListener(this)
        scan_ll.setOnClickListener(this)
        refreshTv.setOnClickListener(this)

        // No adapter is attached here, so printerRv stays empty until fetchPrinterList succeeds.
        val linearLayoutManager = LinearLayoutManager(activityRef)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        printerRv.layoutManager = linearLayoutManager
    }

    /**
     * Reads the current field text rather than the stored record, so scanned or edited values are
     * used. If either field is empty it returns without any message. On success with code 200 and
     * data present, a total of 0 shows a message and keeps any earlier list; otherwise printers
     * and a new adapter replace the old ones.
     */
    private fun fetchPrinterList() {
        val serverId = serverIdEt.text.toString()
        val serverSecretKey = serverSecretKeyEt.text.toString()

        if (serverId.isNotEmpty() && serverSecretKey.isNotEmpty()) {
            showLoadingDefault()
            CloudPrintApi.getPrinterList(serverId, serverSecretKey, object : CloudPrintApi.Callback {
                override fun onSuccess(jsonObject: JSONObject) {
                    Logger.log("xxx", "gson str == ", jsonObject.toString())
                    // The JSONObject is turned back into a string and parsed with Gson into the
                    // typed response.
                    val response = JsonUtil.getGson().fromJson(jsonObject.toString(), WSYLGetPrinterListResponse::class.java)
                    // Loading is dismissed before branching so every success branch hides it; the
                    // error callback does the same.
                    dismissLoading()
                    if (response.code == 200 && response.data != null) {
                        // Only total is checked, so the row list is adopted whenever total is not
                        // 0.
                        if (response.data.total == 0) {
                            showShortMessage("没有可用打印机!")
                        } else {
                            printers = response.data.row
                            printerAdapter = PrinterAdapter(printers)
                            printerRv.adapter = printerAdapter
                        }
                    } else {
                        val msg = response.msg
                        // A fixed failure text is shown when the server message is null or empty.
                        val message = if (msg.isNullOrEmpty()) "获取打印机列表失败!" else msg
                        showShortMessage(message)
                    }
                }

                override fun onErrorResponse(error: VolleyError) {
                    Logger.log("xxx", " error!!!")
                    dismissLoading()
                    showShortMessage("获取打印机列表失败!")
                }
            })
        }
    }

    private fun fillPrinterInfo() {
        // ID and key are made read-only, leaving the server name as the only field that
        // saveAndExit writes back from the form.
        cloudPrinter?.let {printer->
            serverNameEt.setText(printer.serverName)
            serverIdEt.setText(printer.serverId)
            serverIdEt.isEnabled = false
            serverSecretKeyEt.setText(printer.serverSecretKey)
            serverSecretKeyEt.isEnabled = false
            // Any bindStatus other than 1 relabels the button for rebinding, matching the branch
            // onClick takes.
            if (printer.bindStatus != 1) {
                unBindBtn.setText(R.string.wholesale_rebind_server)
            }
        }
    }

    companion object {}

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.delBtn -> deletePrinter()

            R.id.scan_ll -> {
                val intent = Intent(activityRef, WholesaleQrCodeActivity::class.java)
                val qrType = WholesaleQrCodeActivity.getTypeBind()
                intent.putExtra("type", qrType)
                // onActivityResult matches this request code to read the scanned text.
                startActivityForResult(intent, 1009)
            }

            R.id.unBindBtn -> {
                // A status of 1 asks before unbinding; any other value, such as 0 after an unbind,
                // rebinds at once.
                if (cloudPrinter!!.bindStatus == 1) {
                  unbindPrinter()
                } else {
                    rebindPrinter()
                }
            }

            R.id.confirmBtn -> {
                confirm()
            }
            R.id.refreshTv -> {
                fetchPrinterList()
            }
        }
    }

    private fun deletePrinter() {
        val warningDialogFragment = WarningDialogFragment.newInstance("确定要删除该设备吗", "确定")
        warningDialogFragment.setListener(object : BaseDialogFragment.ActionListener{
            override fun onCancel2() {
            }

            override fun onQuit() {
            }

            override fun onOpenSettings(intent: Intent?) {
                // Only this callback deletes; the other two leave the record and the screen
                // untouched.
                CloudPrinterDao.getInstance().delete(cloudPrinter)
                setResult(RESULT_OK)
                finish()
            }

        })
        warningDialogFragment.show(activityRef)
    }

    private fun unbindPrinter() {
        val warningDialogFragment = WarningDialogFragment.newInstance("确定要解绑该设备吗", "确定")
        warningDialogFragment.setListener(object : BaseDialogFragment.ActionListener{
            override fun onCancel2() {
            }

            override fun onQuit() {
            }

            override fun onOpenSettings(intent: Intent?) {
                // Unbinding keeps the stored row with status 0, so reopening it shows the rebind
                // label.
                cloudPrinter!!.bindStatus = 0
                CloudPrinterDao.getInstance().update(cloudPrinter)
                setResult(RESULT_OK)
                finish()
            }

        })
        warningDialogFragment.show(activityRef)
    }

    private fun rebindPrinter() {
        // Rebinding needs no confirmation dialog.
        cloudPrinter!!.bindStatus = 1
        CloudPrinterDao.getInstance().update(cloudPrinter)
        showShortMessage("绑定成功!")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Validates name, ID and key in that order and stops at the first empty one with its message.
     * Then it saves a new bound record and finishes with RESULT_OK.
     */
    private fun confirm() {
        val serverName = serverNameEt.text.toString()
        val serverId = serverIdEt.text.toString()
        val serverSecretKey = serverSecretKeyEt.text.toString()

        if (serverName.isEmpty()) {
            showShortMessage("请先输入服务器名称")
            return
        }

        if (serverId.isEmpty()) {
            showShortMessage("请先输入服务器ID")
            return
        }

        if (serverSecretKey.isEmpty()) {
            showShortMessage("请先输入服务器密钥")
            return
        }

        // The duplicate check matches the exact ID and key pair, so the same ID with a different
        // key passes.
        val boundPrinters = CloudPrinterDao.getInstance().query("serverId=? AND serverSecretKey=?", arrayOf(serverId, serverSecretKey))
        if (boundPrinters.isNotEmpty()) {
            showShortMessage("该设备绑定!")
            return
        }

        // Without a fetched list the record gets a null model and port 1; with a list whose first
        // entry has driver "X" and port 2, it gets "X" and 2.
        var model: String? = null
        var port = 1
        printers?.let {
            if (it.isNotEmpty()) {
                model = it[0].driver_name
                port = it[0].port
            }
        }

        val cloudPrinter = SdkCloudPrinter()
        cloudPrinter.serverName = serverName
        cloudPrinter.serverId = serverId
        cloudPrinter.serverSecretKey = serverSecretKey
        cloudPrinter.model = model
        cloudPrinter.port = port
        cloudPrinter.bindStatus = 1
        CloudPrinterDao.getInstance().insert(cloudPrinter)

        setResult(RESULT_OK)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is consumed so the default back handling cannot finish the activity without
            // going through saveAndExit.
            saveAndExit()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onTitleLeftClick(v: View?) {
        saveAndExit()
    }

    /**
     * In add mode the screen closes with RESULT_CANCELED and nothing typed is saved. In edit mode
     * a non-empty name writes name, model and port and returns RESULT_OK; an empty name cancels
     * without writing anything, even after a fetch.
     */
    private fun saveAndExit() {
        if (cloudPrinter == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        val serverName = serverNameEt.text.toString()
        var model: String? = cloudPrinter!!.model
        // These fields are written back on every save. When no list was fetched in this session,
        // the stored model and port are kept.
        var port = cloudPrinter!!.port
        printers?.let {
            // An empty fetched list leaves the stored model and port as they were.
            if (printers!!.size > 0) {
                model = printers!![0].driver_name
                port = printers!![0].port
            }
        }

        if (serverName.isNotEmpty()) {
            cloudPrinter!!.serverName = serverName
            cloudPrinter!!.model = model
            cloudPrinter!!.port = port

            CloudPrinterDao.getInstance().update(cloudPrinter)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            1009 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val code = data!!.getStringExtra("qrCode")

                    // Only text containing "token=" is used; everything after its first occurrence
                    // is taken, the 6 being the length of "token=".
                    if (code.isNotEmpty() && code.contains("token=")) {
                        val token = code.substring(code.indexOf("token=")+6, code.length)

                        // The token decodes to "serverId:serverSecretKey"
                        val decodeStr = CodecUtils.base64Decode(token)

                        // With fewer than two parts the scan is ignored; with more than two, parts
                        // after the second are dropped, so "a:b:c" gives ID "a" and key "b".
                        val text = decodeStr.split(":")
                        if (text.size < 2) return
                        val serverId = text[0]
                        val serverSecretKey = text[1]

                        // This only fills the fields; the user still has to refresh or confirm.
                        serverIdEt.setText(serverId)
                        serverSecretKeyEt.setText(serverSecretKey)
                    }
                }
            }
        }
    }

    /**
     * Keeps the list it was built with; a later fetch builds a new adapter instead of updating
     * this one.
     */
    inner class PrinterAdapter(val printers: List<WSYLPrinter>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(activityRef).inflate(R.layout.adapter_search_cloud_printer, parent, false)
            return PrinterViewHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as PrinterViewHolder).bindView(position)
        }

        override fun getItemCount(): Int {
            return printers?.size ?: 0
        }

        inner class PrinterViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
            fun bindView(pos: Int) {
                val printer = printers!![pos]
                // The row title is "USB" followed by the port, so port 2 shows "USB2".
                view.nameTv.text = "USB${printer.port}"

                // A null or empty driver name shows a fixed placeholder text.
                if (printer.driver_name.isNullOrEmpty()) {
                    view.printerModelTv.text = "未知设备"
                } else {
                    view.printerModelTv.text = printer.driver_name
                }

                if (isDefault) {
                    view.defaultTv.visibility = View.GONE
                } else {
                    view.defaultTv.visibility = View.VISIBLE
                }

                view.defaultTv.setOnClickListener {

                }

                // Selecting a name in the search dialog changes driver_name on the same
                // WSYLPrinter object held in the activity's printers list. When this is row 0,
                // that name becomes the model that confirm and saveAndExit store.
                view.changeTv.setOnClickListener {
                    val printerDialog = PrinterSearchDialog()
                    printerDialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onCancel2() {
                        }

                        override fun onQuit() {
                        }

                        override fun onOpenSettings(intent: Intent?) {
                            intent?.let {
                                val printerName = it.getStringExtra("printer")
                                printer.driver_name = printerName
                                // Only this row is redrawn.
                                notifyItemChanged(pos)
                            }
                        }

                    })
                    printerDialog.show(this@WholesaleBindCloudPrinterActivity.activityRef)
                }
            }
        }
    }
}
