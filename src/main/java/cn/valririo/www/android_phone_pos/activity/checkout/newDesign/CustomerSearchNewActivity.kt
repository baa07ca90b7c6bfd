/*
 * Lets a cashier find a customer by keyword, then opens that customer's detail screen and returns
 * OK when a customer is confirmed there. Text can arrive from the on-screen number keyboard
 * fragment, the system keyboard, scan events on the event bus, a scan result from another
 * activity, or an NFC card read through foreground dispatch, and every one of these paths ends in
 * performSearch. performSearch clears the old results and sends either a QR validation request
 * (input over 32 characters) or a paged customer search. Responses return on the event bus to
 * onHttpResponse, which handles only tags this activity registered. The validation response is fed
 * into a second search, and a search response replaces the customers list and rebuilds the list
 * adapter.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.cart.NetworkUtil
import app.common.util.ActivityNavigator
import app.common.util.PrintLauncher
import app.customer.CustomerHelper
import app.log.Logger
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.DateUtil
import app.util.DeviceUtil
import app.util.CodecUtils
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import app.util.TagReader
import butterknife.ButterKnife
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.HighlightUtils
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerSearch
import cn.valririo.www.vo.SdkCashierAuth
import java.io.IOException
import me.grantland.widget.AutofitTextView

/**
 * 选择客户（新UI设计版本）
 * 继承 BaseActivity
 */
class CustomerSearchNewActivity : BaseActivity(), View.OnClickListener {

    // NFC 相关
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Built in onCreate only when NFC is usable; onResume needs pendingIntent, intentFilters and
     * techLists together to enable foreground dispatch.
     */
    private var pendingIntent: PendingIntent? = null
    private var intentFilters: Array<IntentFilter>? = null
    private var techLists: Array<Array<String>>? = null
    /**
     * Holds the last card number read by either NFC path. It is written to the keyword field
     * before the search runs.
     */
    private var nfcData: String? = null
    /**
     * Time of the last accepted scan event, used by onInputEvent to drop repeated scans that
     * arrive within 500 ms.
     */
    private var lastScanTime: Long = 0

    /**
     * Rebuilt after every non-empty search response. It wraps the list object that customers
     * pointed to at that moment.
     */
    private var customerAdapter: CustomerSearchAdapter? = null
    /**
     * Replaced by each search response and cleared at the start of each search. Row positions from
     * the list view and the choose buttons index into it.
     */
    private var customers: MutableList<SdkCustomer>? = ArrayList()
    /**
     * Created and added in onCreate before any click, bus or keyboard callback can use it.
     */
    lateinit var keyboardFragment: GenNumberKeyboardFragment

    /** 判断是否使用数字键盘 */
    private val useNumberKeyboard: Boolean = RamState.hasCashierAuth(SdkCashierAuth.AUTHID_NO_CARD_SEARCH)

    /**
     * Handles two results: request code 58 carries a scanned value, and the detail screen's
     * request code reports whether a customer was chosen.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The "qrCode" extra is written into the keyword field with the cursor at the end, then
        // searched at once, the same as a scan event.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<EditText>(R.id.keyword_et).setText(data?.getStringExtra("qrCode"))
                findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())

                performSearch()
            }
        } else if (requestCode == CustomerDetailActivityNew.getRequestCode()) {
            // The customer was confirmed on the detail screen, so OK is passed on to this screen's
            // caller and the screen closes.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled detail screen sends back its possibly updated customer so the row
                // can show fresh data.
                val sdkCustomer = data!!.getSerializableExtra("sdkCustomer") as SdkCustomer
                // indexOf relies on SdkCustomer's equals. If that customer is no longer in the
                // list, for example after a newer search, -1 leaves the list unchanged.
                val index = customers!!.indexOf(sdkCustomer)

                if (index != -1) {
                    customers!![index] = sdkCustomer
                    customerAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * clear_iv resets results and input, and keyword_ll reopens the number keyboard and rebinds it
     * to the keyword field.
     */
    public override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.clear_iv) {
            // Clearing the list empties the same object the current adapter wraps, so notifying
            // the adapter shows zero rows.
            customers?.clear()
            customerAdapter?.notifyDataSetChanged()

            // 重置键盘输入
            keyboardFragment.clearInput()

            // 根据权限控制键盘显示
            if (useNumberKeyboard) {
                findViewById<View>(R.id.keyboard_fl).visibility = View.VISIBLE
                // The fragment's own view may have been hidden after a successful search, so
                // showing the container alone would not bring the keys back.
                keyboardFragment.view!!.visibility = View.VISIBLE
            }
        } else if (id == R.id.keyword_ll) {
            // 根据权限控制键盘显示
            if (useNumberKeyboard) {
                // 有权限：显示数字键盘
                findViewById<View>(R.id.keyboard_fl).visibility = View.VISIBLE
                // Both the container and the fragment view must be visible, because onHttpResponse
                // hides both after a search.
                keyboardFragment.view!!.visibility = View.VISIBLE
            }
            // 无论是否显示数字键盘，都要绑定EditText
            keyboardFragment.bindInputView(findViewById<EditText>(R.id.keyword_et))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_search_new)
        ButterKnife.bind(this)
        // Registration is needed for the @Subscribe handlers below to receive customer, input and
        // HTTP response events.
        registerBus()

        // 初始化标题栏
        val titleBar = findViewById<View>(R.id.title_bar)
        (titleBar.findViewById<View>(R.id.title_tv) as AutofitTextView).setText(R.string.select_customer)

        // 扫码按钮
        (titleBar.findViewById<View>(R.id.right_iv) as ImageView).setImageResource(R.drawable.scanner_icon)

        // Only toggles the clear button. INVISIBLE rather than GONE keeps its space so the row
        // layout does not shift.
        findViewById<EditText>(R.id.keyword_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // For example, typing one character shows the clear button, and deleting back to
                // empty hides it again.
                if (s.length > 0) {
                    findViewById<View>(R.id.clear_iv).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.clear_iv).visibility = View.INVISIBLE
                }
            }
        })

        findViewById<EditText>(R.id.keyword_et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A search starts only for a key-down event whose action is search or IME_NULL.
                // When the editor action arrives with a null event, false is returned and no
                // search runs.
                if (event != null) {
                    if (event.action == KeyEvent.ACTION_DOWN &&
                            (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) &&
                            event.action == KeyEvent.ACTION_DOWN) {
                        performSearch()
                        return true
                    }
                }

                return false
            }

        })

        // The fragment goes into keyboard_fl and is then bound to keyword_et, so its key presses
        // edit that field.
        keyboardFragment = GenNumberKeyboardFragment()
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment::class.java.name).commit()
        keyboardFragment.setActionType(7)
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(action: String) {
                // SYSTEM_KEYBOARD selects all text so that typing on the system keyboard replaces
                // it. Any other action searches when there is text, or asks for input first.
                if (action == "SYSTEM_KEYBOARD") {
                    findViewById<EditText>(R.id.keyword_et).selectAll()
                    DeviceUtil.showKeyboard(findViewById<EditText>(R.id.keyword_et))
                } else {
                    if (findViewById<EditText>(R.id.keyword_et).length() > 0) {
                        performSearch()
                    } else {
                        showToastRes(R.string.input_first)
                    }
                }
            }
        })
        // 绑定EditText
        keyboardFragment.bindInputView(findViewById<EditText>(R.id.keyword_et))

        // 根据权限控制键盘显示
        if (useNumberKeyboard) {
            // 有权限：显示数字键盘
            findViewById<View>(R.id.keyboard_fl).visibility = View.VISIBLE

            // 显示最近选择的客户
            val recentLoginMember = RamState.sessionData.saleData.originalCustomer
            // Offers the customer kept in the session sale data as a one-tap shortcut. Tapping
            // fills in that customer's number, hides the hint and searches.
            if (recentLoginMember != null) {
                findViewById<TextView>(R.id.recent_customer_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.recent_customer_tv).text = String.format(
                        getString(R.string.recent_login_customer),
                        RamState.sessionData.saleData.originalCustomer.name
                )
                findViewById<TextView>(R.id.recent_customer_tv).setOnClickListener {
                    findViewById<EditText>(R.id.keyword_et).setText(
                            RamState.sessionData.saleData.originalCustomer.number)
                    findViewById<TextView>(R.id.recent_customer_tv).visibility = View.GONE
                    performSearch()
                }
            } else {
                findViewById<TextView>(R.id.recent_customer_tv).visibility = View.GONE
            }
        } else {
            // 隐藏数字键盘框，EditText设置为不可编辑
            findViewById<View>(R.id.keyboard_fl).visibility = View.GONE
            // TYPE_NULL keeps the system keyboard from opening for this field, so text comes
            // through the programmatic setText paths such as scans, card reads and activity
            // results.
            val keywordEt = findViewById<EditText>(R.id.keyword_et)
            keywordEt.inputType = InputType.TYPE_NULL
        }

        findViewById<View>(R.id.keyword_ll).setOnClickListener(this)
        findViewById<View>(R.id.clear_iv).setOnClickListener(this)

        val listView = findViewById<ListView>(R.id.customer_ls)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A plain row tap opens the detail screen with target 0. The row's choose button
                // uses target 2.
                openCustomerDetail(position)
            }
        }

        needsM1Card = true
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        // The pending intent uses SINGLE_TOP, so a discovered tag is delivered to this running
        // instance through onNewIntent instead of starting a new one.
        if (isNfcAvailable) {
            //创建一个发送DISCOVERED消息的PendingIntent
            pendingIntent = PendingIntent.getActivity(this, 0, Intent(this,
                    CustomerSearchNewActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
            val tech = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
            tech.addCategory("*/*")
            intentFilters = arrayOf(tech)
            // Each inner array must match in full and the outer array is alternatives, so a tag
            // exposing either MifareClassic or NfcA is dispatched here.
            techLists = arrayOf(arrayOf(MifareClassic::class.java.name), arrayOf(NfcA::class.java.name))
        }
    }

    /**
     * 客户事件
     *
     * @param event
     */
    @Subscribe
    fun onCustomerEvent(event: CustomerEvent) {
        // Type 0 closes the screen with OK. Type 7 swaps an updated customer into the visible
        // list.
        if (event.type == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (event.type == 7) {
            Logger.printChunked("TYPE_REFRUSH sdkCustomers = $customers")

            // With no results there is nothing to refresh, and this also guards the loop below
            // against a null list.
            if (!ListUtils.isNotEmpty(customers)) {
                return
            }

            val eventSdkCustomer = event.sdkCustomer
            Logger.printChunked("sdkCustomer.uid = " + eventSdkCustomer.uid)
            for (i in 0 until customers!!.size) {
                val sdkCustomer = customers!![i]
                Logger.printChunked("checkCustomer.uid = " + sdkCustomer.uid)
                // == calls equals, so the first entry equal to the event's customer is replaced
                // and the loop stops.
                if (sdkCustomer == eventSdkCustomer) {
                    Logger.printChunked("sdkCustomer.money = " + eventSdkCustomer.money)
                    customers!![i] = eventSdkCustomer
                    customerAdapter!!.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    /**
     * 请求后台经过
     *
     * @param data
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        // The bus delivers every response to every registered subscriber, so only tags added
        // through addRequestTag are handled here.
        if (!requestTags.contains(data.tag)) {
            return
        }

        if (data.isSuccess) {
            // A successful QR validation returns a string that becomes the keyword for a normal
            // paged search, chaining the two requests.
            if (data.tag == logTag + "validateCustomer") {
                val apiResult = data.result as String
                CustomerHelper.searchCustomerPage(apiResult, logTag + "searchCustomers")
                addRequestTag(logTag + "searchCustomers")
            }
            if (data.tag == logTag + "searchCustomers") {
                DeviceUtil.hideKeyboard(findViewById(R.id.keyword_et))
                val sdkCustomerSearch = data.result as SdkCustomerSearch?

                if (sdkCustomerSearch == null) {
                    dismissLoading()
                    showToastRes(R.string.search_no_customers)
                    return
                }
                // The response's list becomes the activity's list. A later performSearch clears
                // this object before the next request.
                customers = sdkCustomerSearch.sdkCustomers

                if (customers == null || customers!!.size == 0) {
                    dismissLoading()
                    showToastRes(R.string.search_no_customers)
                    return
                }

                // 搜索成功后，隐藏数字键盘
                keyboardFragment.view!!.visibility = View.GONE
                findViewById<View>(R.id.keyboard_fl).visibility = View.GONE

                // A new adapter is built for each response. Rows highlight whatever text is in
                // keyword_et when they bind.
                customerAdapter = CustomerSearchAdapter(customers)
                findViewById<ListView>(R.id.customer_ls).adapter = customerAdapter
                dismissLoading()

                // 搜索成功后隐藏最近客户提示
                findViewById<TextView>(R.id.recent_customer_tv).visibility = View.GONE

                // 如果只有一个客户搜索结果，直接打开其客户详情
                if (customers!!.size == 1) {
                    // A single match skips the list and opens its detail screen with target 2, the
                    // same target as the row's choose button.
                    openCustomerDetail(0, 2)
                }
            }
        } else {
            dismissLoading()
            // With no volleyError the server answered but reported failure, so its message is
            // shown. Otherwise it is a network failure, handled by dialog only while the screen is
            // active.
            if (data.volleyError == null) {
                showToastText(data.allErrorMessage)
            } else {
                if (isActive()) {
                    NetworkErrorHandler.getInstance().handle(this)
                } else {
                    showToastRes(R.string.net_error_warning)
                }
            }
        }
    }

    /**
     * 按下输入事件
     *
     * @param event
     */
    @Subscribe
    fun onInputEvent(event: InputEvent) {
        // Scanner and keyboard events can arrive while the screen is in the background or closing,
        // and those are ignored.
        if (!isActive() || this.isFinishing) {
            return
        }

        val data = event.data
        Logger.printChunked("onInputEvent data = $data")

        when (event.type) {
            1, 5, 0 -> {
                // Types 1, 5 and 0 carry a whole scanned value. They are ignored while
                // m1CardActive is set, or within 500 ms of the last accepted scan. For example,
                // scans at 1000 ms and 1300 ms keep only the first, and one at 1600 ms is
                // accepted.
                if (m1CardActive || System.currentTimeMillis() - lastScanTime < 500) {
                    return
                }

                // The time is recorded before the empty and duplicate checks, so even a dropped
                // empty scan restarts the 500 ms window.
                lastScanTime = System.currentTimeMillis()

                if (data == null || data == "") {
                    return
                }

                val inputEt = findViewById<EditText>(R.id.keyword_et)
                // Re-scanning the value already in the field would repeat the same search, so it
                // is skipped.
                if (inputEt.text.toString() == data) {
                    return
                }

                // The field update and the search run on the UI thread, because the event may be
                // posted from another thread.
                runOnUiThread {
                    findViewById<EditText>(R.id.keyword_et).setText(data)
                    findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())

                    performSearch()
                }
            }
            else -> {
                // Other event types are single key presses: OK searches, DEL removes one
                // character, ALL_DEL clears and shows the keyboard, "." is ignored, and anything
                // else is appended.
                if (data == "OK") {
                    performSearch()
                } else if (data == "DEL") {
                    if (findViewById<EditText>(R.id.keyword_et).length() > 0) {
                        // Example: "1234" becomes "123", and the cursor is then moved to the end
                        // of the shorter text.
                        findViewById<EditText>(R.id.keyword_et).setText(
                                findViewById<EditText>(R.id.keyword_et).getText().subSequence(
                                        0,
                                        findViewById<EditText>(R.id.keyword_et).length() - 1
                                )
                        )
                        findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())
                    }
                } else if (data == "ALL_DEL") {
                    // Besides clearing, the fragment view is made visible again in case a
                    // successful search had hidden it.
                    keyboardFragment.clearInput()

                    keyboardFragment.view!!.visibility = View.VISIBLE
                } else {
                    if (".".equals(data))
                        return

                    // Appending to the whole text puts each key at the end, wherever the cursor
                    // was.
                    val inputText = findViewById<EditText>(R.id.keyword_et).text.toString() + data
                    Logger.printChunked("inputText = $inputText")

                    findViewById<EditText>(R.id.keyword_et).setText(inputText)
                    findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())
                }
            }
        }
    }

    /**
     * Receives tags from foreground dispatch. The tag's number is written into the keyword field
     * and searched.
     */
    override fun onNewIntent(intent: Intent) {
        Logger.error("onNewIntent", "NFC onNewIntent!")
        super.onNewIntent(intent)
        if (NfcAdapter.ACTION_TECH_DISCOVERED == intent.action || NfcAdapter.ACTION_TAG_DISCOVERED == this.intent.action) {
            val tagFromIntent = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            // One app name reads the card number through readMifareClassicTag, and every other app
            // name uses TagReader.
            if ("PDA" == AppSettings.appName) {
                readMifareClassicTag(tagFromIntent!!, intent)
            } else {
                nfcData = TagReader.readTagData(tagFromIntent)
                if (!TextUtils.isEmpty(nfcData)) {
                    Logger.error("onNewIntent", "data=" + nfcData!!)
                    // A card whose number is already in the field does not trigger a second
                    // search.
                    if (findViewById<EditText>(R.id.keyword_et).text.toString() != nfcData) {
                        runOnUiThread {
                            findViewById<EditText>(R.id.keyword_et).setText(nfcData)
                            findViewById<EditText>(R.id.keyword_et).setSelection(
                                    findViewById<EditText>(R.id.keyword_et).length()
                            )

                            performSearch()
                        }
                    }
                }
            }
        }
    }

    /**
     * Foreground dispatch must be turned off before the activity leaves the foreground, pairing
     * with onResume.
     */
    override fun onPause() {
        super.onPause()
        if (isNfcAvailable) {
            nfcAdapter!!.disableForegroundDispatch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNfcAvailable && pendingIntent != null && nfcAdapter != null) {
            // The Android API allows foreground dispatch only while the activity is resumed, so it
            // is enabled here on every resume.
            nfcAdapter!!.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists)
        }
    }

    override fun onTitleLeftClick(view: View) {
        DeviceUtil.hideKeyboard(findViewById(R.id.keyword_et))
        super.onTitleLeftClick(view)
    }

    override fun onTitleRightClick(view: View) {
        super.onTitleRightClick(view)
        PrintLauncher.print(this, 0)
    }

    /**
     * NFC counts as usable only when the device has an adapter, it is switched on, and the app
     * name is not the one excluded value.
     */
    private val isNfcAvailable: Boolean
        get() = nfcAdapter != null && nfcAdapter!!.isEnabled && "chinaums" != AppSettings.appName

    /**
     * 执行客户搜索查询。
     */
    private fun performSearch() {
        // Without a network connection no request is sent, and the shared error handler is shown
        // instead.
        if (!NetworkUtil.isNetworkAvailable()) {
            NetworkErrorHandler.getInstance().handle(this)
            return
        }

        val inputStr = StringUtil.cleanInput(findViewById<EditText>(R.id.keyword_et).getText().toString())
        Logger.printChunked("inputStr = $inputStr")

        if (inputStr == null || inputStr == "") {
            showToastRes(R.string.input_before_search)

            return
        }

        // 先清除数据，确保旧的查询结果不会影响UI显示
        customers?.clear()
        val listView = findViewById<ListView>(R.id.customer_ls)
        listView.adapter = null

        // 输入超过32位时，按二维码数据校验客户
        if (inputStr.length > 32) {
            showLoadingDefault()
            searchByQrCode(inputStr)
        } else {
            // The cleaned text is written back, so the field and the row highlighting match the
            // keyword that was actually sent.
            findViewById<EditText>(R.id.keyword_et).setText(inputStr)
            findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())

            showLoadingDefault()
            val tag = logTag + "searchCustomers"
            CustomerHelper.searchCustomerPage(inputStr, tag)
            addRequestTag(tag)
        }
    }

    /**
     * 根据二维码查询客户信息。
     */
    private fun searchByQrCode(qrCode: String) {
        val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/customer/validateqrcode")
        // Copying CachedValues into a new HashMap keeps qrCodeData out of the shared map.
        val params = HashMap(ApiUrls.CachedValues)
        params["qrCodeData"] = qrCode

        // The response is read as a String under the validateCustomer tag, which onHttpResponse
        // then turns into a search.
        val request = ApiRequest(url, params, String::class.java, logTag + "validateCustomer")
        ManagerApp.getRequestQueue().add(request)
        addRequestTag(logTag + "validateCustomer")
    }

    /**
     * 选择客户事件监听器
     */
    val chooseListener: View.OnClickListener = View.OnClickListener { v ->
        val position = v.tag as Int
        // The clicked view's tag is the row position, set in getView for each bind.
        openCustomerDetail(position, 2)
    }

    /**
     * 打开客户详情。
     */
    private fun openCustomerDetail(position: Int) {
        openCustomerDetail(position, 0)
    }

    /**
     * 打开客户详情，并传入目标页。
     */
    private fun openCustomerDetail(position: Int, target: Int) {
        // Both entry points go through the same checks, so disabled or expired customers never
        // reach the detail screen.
        Logger.printChunked("go2CustomerDetail, position = $position , target = $target")

        // Drops a repeat tap so that a double tap does not open two detail screens.
        if (DeviceUtil.isFastClick()) {
            return
        }

        val sdkCustomer = customers!![position]

        if (sdkCustomer.enable == 0) {
            showToastRes(R.string.customer_disable)
            return
        }

        // 会员过期
        val expiryDate = sdkCustomer.expiryDate
        // An empty expiry date means no expiry. Otherwise the dates are compared as strings, which
        // orders them correctly only when both use the same fixed-width, year-first format.
        if (!StringUtil.isEmpty(expiryDate)) {
            val curDate = DateUtil.getDateTimeStr()
            if (expiryDate.compareTo(curDate) < 0) {
                showToastRes(R.string.customer_expired)
                return
            }
        }

        val intent = Intent(this, CustomerDetailActivityNew::class.java)
        // The customer travels as a Serializable extra. The detail screen sends it back under the
        // same key when it is cancelled.
        intent.putExtra("sdkCustomer", customers!![position])
        intent.putExtra("target", target)
        ActivityNavigator.startIntentRequest28(this, intent)
    }

    /**
     * Reads the tag's ID, reverses its four bytes and turns the result into a 10-digit decimal
     * string that is searched like typed input.
     */
    private fun readMifareClassicTag(tag: Tag, intent: Intent) {
        val techList = tag.techList
        var haveMifareClassic = false
        // A substring match accepts any tech class name containing MifareClassic. Tags without one
        // are logged and ignored.
        for (tech in techList) {
            if (tech.indexOf("MifareClassic") >= 0) {
                haveMifareClassic = true
                break
            }
        }

        if (!haveMifareClassic) {
            Logger.error("chl", "不支持MifareClassic")
            return
        }

        val mifareClassic = MifareClassic.get(tag)

        try {
            mifareClassic.connect()
            // The ID bytes become uppercase hex, are parsed as a Long and are cut to an Int's low
            // 32 bits. For example, bytes 04 A1 B2 C3 give 0x04A1B2C3.
            var cardId = java.lang.Long.parseLong(CodecUtils.toHexUpper(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)), 16).toInt()
            Logger.error("chl", "before === $cardId")

            // 字节序反转
            cardId =
                    (cardId shr 24 and 0xFF) or
                            (cardId shr 8 and 0xFF00) or
                            (cardId shl 8 and 0xFF0000) or
                            (cardId shl 24 and -0x1000000)

            // toHexString reads the Int as unsigned, so the decimal stays positive. For example,
            // 0xC3B2A104 gives 3283263748.
            nfcData = "" + java.lang.Long.parseLong(Integer.toHexString(cardId), 16)
            // An unsigned 32-bit value has at most 10 decimal digits, so padding gives a fixed
            // width. For example, 4660 becomes 0000004660.
            if (nfcData!!.length < 10) {
                val zeros = StringBuilder()
                for (i in 0 until 10 - nfcData!!.length) {
                    zeros.append("0")
                }
                nfcData = zeros.toString() + nfcData
            }

            if (!TextUtils.isEmpty(nfcData)) {
                Logger.error("onNewIntent", "data=" + nfcData!!)
                if (findViewById<EditText>(R.id.keyword_et).text.toString() != nfcData) {
                    runOnUiThread {
                        findViewById<EditText>(R.id.keyword_et).setText(nfcData)
                        findViewById<EditText>(R.id.keyword_et).setSelection(findViewById<EditText>(R.id.keyword_et).length())

                        performSearch()
                    }
                }
            }

            Logger.error("chl", "data === $nfcData")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The tag connection is closed in every case, so a later read can connect again.
            try {
                mifareClassic?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * Lists search results, greying out disabled or expired customers, and wires each row's choose
     * button to chooseListener.
     */
    inner class CustomerSearchAdapter(private val customers: List<SdkCustomer>?) : BaseAdapter() {
        private val inflater: LayoutInflater

        init {
            inflater = this@CustomerSearchNewActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            // A null list shows zero rows instead of failing.
            return customers?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            return customers!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled row views keep their holder in the view tag. A freshly inflated view gets a
            // new holder.
            val view = convertView ?: inflater.inflate(R.layout.adapter_search_customer_new, parent, false)
            val holder: ViewHolder = when {
                view.tag != null -> view.tag as ViewHolder
                else -> ViewHolder(view)
            }

            val sdkCustomer = customers!![position]

            // Rebinding is skipped when the holder already shows this exact object, checked by
            // reference.
            if (holder.customer == null || holder.customer !== sdkCustomer) {
                holder.bindView(sdkCustomer)
            }

            // The same disabled and expiry rules as openCustomerDetail decide whether the row is
            // enabled.
            var workView = false
            // 冻结
            if (sdkCustomer.enable == 0) {
                workView = true
            }
            // 会员过期
            val expiryDate = sdkCustomer.expiryDate
            if (!StringUtil.isEmpty(expiryDate)) {
                val curDate = DateUtil.getDateTimeStr()
                if (expiryDate.compareTo(curDate) < 0) {
                    workView = true
                }
            }
            view.isEnabled = !workView

            view.tag = holder

            val chooseView = view.findViewById<TextView>(R.id.choose_tv)
            // The choose button stores the current position on each bind, because recycled rows
            // change position.
            chooseView.tag = position
            chooseView.setOnClickListener(chooseListener)

            return view
        }

        inner class ViewHolder(private val convertView: View) {
            var customer: SdkCustomer? = null
                private set

            /**
             * Highlights the current keyword in the name and phone, formats money and points,
             * blanks the coupon text, then remembers the customer for the reuse check in getView.
             */
            fun bindView(sdkCustomer: SdkCustomer) {
                (convertView.findViewById<View>(R.id.name_tv) as TextView).text = Html.fromHtml(
                        HighlightUtils.highlightKeyword(
                                sdkCustomer.name,
                                findViewById<EditText>(R.id.keyword_et).text.toString(),
                                R.color.pp_blue
                        )
                )
                (convertView.findViewById<View>(R.id.value_tv) as TextView).text = Html.fromHtml(
                        HighlightUtils.highlightKeyword(
                                sdkCustomer.tel,
                                findViewById<EditText>(R.id.keyword_et).text.toString(),
                                R.color.pp_blue
                        )
                )

                (convertView.findViewById<View>(R.id.balance_tv) as TextView).text = getString(
                        R.string.customer_list_money,
                        AppConstants.currencySymbol + NumberUtils.formatDefault(sdkCustomer.money)
                )
                (convertView.findViewById<View>(R.id.point_tv) as TextView).text = getString(
                        R.string.customer_list_point,
                        NumberUtils.formatDefault(sdkCustomer.point)
                )

                // 优惠券置空
                (convertView.findViewById<View>(R.id.coupon_tv) as TextView).text = ""

                // Recorded last, so getView treats the holder as bound only after all fields are
                // set.
                customer = sdkCustomer
            }
        }
    }
}
