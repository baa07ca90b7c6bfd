/*
 * Runs the wholesale cashier's main screen: a bottom navigation bar swaps among five fragments
 * held in bottomNavList, and a side drawer, locked closed, shows the cashier, role and membership
 * header with links to settings, account, supplier, report and logout. onCreate builds the
 * fragments, starts a fresh wholesale selling session in RamState, starts services and registers
 * four scan receivers, which onDestroy unregisters. onFirstFocus then runs the role check, creates
 * default print templates, sets up printers and restores any unfinished cart. Otto bus handlers
 * cover cart recalculation, tagged HTTP replies (only tags added with addTag are handled), APK
 * download completion and new web order sounds. noOrderSelected and selectedMenuId are shared by
 * the navigation handler, onNewIntent and the public setters that other screens call.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout

import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity
import cn.valririo.www.android_phone_pos.activity.setting.AccountActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.fragment.MainCustomerFragment
import cn.valririo.www.android_phone_pos.fragment.MainProductFragment
import cn.valririo.www.android_phone_pos.fragment.MainReceiptFragment
import cn.valririo.www.android_phone_pos.fragment.SellingProductFragment
import cn.valririo.www.android_phone_pos.fragment.WholesaleBillingFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.service.WholesaleWebOrderService
import cn.valririo.www.android_phone_pos.view.ProgressDialog
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.BarcodeScanner
import cn.valririo.www.android_phone_pos.wholesale.CashierApi
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.DecodeReceiverRegistry
import cn.valririo.www.android_phone_pos.wholesale.NavigationStyler
import cn.valririo.www.android_phone_pos.wholesale.SunmiScanReceiverRegistry
import cn.valririo.www.android_phone_pos.wholesale.WeChatShareUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.android_phone_pos.scan.ScanResultReceiverManager
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import app.data.dao.CashierExtDao
import cn.valririo.www.database.DatabaseHolder
import cn.valririo.www.database.PrintPaperSettingDao
import cn.valririo.www.database.PrintTemplateDao
import cn.valririo.www.database.ProductSpecificationDao
import app.data.dao.VipUserDao
import cn.valririo.www.database.WholesaleCartRecordDao
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.hardware.printer.BluetoothPrinter
import cn.valririo.www.hardware.printer.HardwareTaskGroup
import cn.valririo.www.hardware.printer.PrintSupport
import cn.valririo.www.hardware.printer.WholesaleBillPrintSelector
import cn.valririo.www.hardware.printer.WholesaleBillPrinter2
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.HttpExecutor
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.request.ApiClient
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CaculateEvent
import cn.valririo.www.otto.InitEvent
import cn.valririo.www.otto.ProgressEvent
import cn.valririo.www.otto.RefreshEvent
import app.checkout.sale.SellingManager
import cn.valririo.www.service.SyncService
import cn.valririo.www.service.TakeOutPollingService
import cn.valririo.www.service.hardware.HardwareService
import cn.valririo.www.service.dispatch.database.DatabaseProvider
import cn.valririo.www.download.ApkDownloadCompleteEvent
import cn.valririo.www.download.ApkDownloader
import app.util.DateUtil
import app.util.CryptoUtil
import app.json.JsonHelper
import app.util.DeviceUtil
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkUpgrade
import cn.valririo.www.vo.WholesaleUser

import com.squareup.otto.Subscribe
import com.google.android.material.bottomnavigation.BottomNavigationView

import hardware.my_printer.PrinterManager

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * 批发新版收银
 *
 */
class NewWholesaleMainActivity : BaseActivity(), View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Fixed order, which switchFragment and onKeyDown index into: 0 billing, 1 selling product, 2
     * product, 3 customer, 4 receipt. It must be assigned before the navigation listener first
     * fires, because selecting an item calls switchFragment at once.
     */
    private lateinit var bottomNavList: List<BaseFragment>
    /**
     * Index into bottomNavList of the fragment now shown. switchFragment hides this fragment
     * before showing the target and only then updates the index.
     */
    private var selectedNavIndex: Int = 0
    /**
     * When true, the order tab shows the selling-product fragment (index 1) instead of billing
     * (index 0). onNewIntent sets it from whether a current receipt exists, and loadUnfinishedCart
     * and setCustomerChanged(true) clear it.
     */
    private var noOrderSelected: Boolean = false
    /**
     * Last menu item the user was allowed to open. It stays at -1 until the first accepted
     * selection, and while it is -1 a denied tab has nothing to fall back to.
     */
    private var selectedMenuId: Int = -1

    /**
     * Created only after checkAppUpdate finds a newer version, so startUpgrade and
     * promptInstallApk depend on it being set first.
     */
    private var apkDownloader: ApkDownloader? = null
    /**
     * Set when a quiet download finishes while the activity is inactive, so the install prompt is
     * deferred to the next onResume.
     */
    private var installPending: Boolean = false
    /**
     * True only for the quiet Wi-Fi download. It switches the completion handler from installing
     * at once to asking first.
     */
    private var installAfterDownload: Boolean = false

    /**
     * All four receivers are registered in onCreate and unregistered in onDestroy.
     */
    private val scanReceiverManager = ScanResultReceiverManager()
    private val decodeReceiverRegistry = DecodeReceiverRegistry()
    private val sunmiReceiverRegistry = SunmiScanReceiverRegistry()
    private val barcodeScanner = BarcodeScanner()

    /**
     * Built in prepareSound. releaseSound checks isInitialized because onCreate can return before
     * prepareSound runs.
     */
    private lateinit var soundPool: SoundPool
    private var soundIdNewOrder: Int = 0
    /**
     * Time of the last played alert in milliseconds. 0 means nothing has been played yet, so the
     * first alert always plays.
     */
    private var lastSoundTime: Long = 0L
    /**
     * Minimum gap in milliseconds between two new-order alerts. See playSyncSound.
     */
    private val syncSoundIntervalMs = 3000

    /**
     * Handles the drawer entries wired in setupDrawer. Ids that are not listed fall through to the
     * empty else branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.user_setting_ll -> {
                // Without the setting permission the cashier only sees a toast, and the settings
                // screen does not open.
                if (CashierPermissions.hasLoginPermission(CashierPermissions.settingKey)) {
                    startActivity(Intent(this, WholesaleSettingActivity::class.java))
                } else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                }
            }

            R.id.data_sync_ll -> {
                startActivity(Intent(this, AccountActivity::class.java))
            }

            R.id.supplier_ll -> {
                // The supplier screen is refused while the current session's sale list still holds
                // products, so a sale cart and a purchase cart are never edited together.
                if (RamState.sessionData.saleData.productList.isNotEmpty()) {
                    showShortMessage(R.string.shopping_cart_no_empty)
                    return
                }
                startActivity(Intent(this, WholesaleSupplierActivity::class.java))
            }

            R.id.report_ll -> {
                startActivity(Intent(this, WholesaleReportActivity::class.java))
            }

            R.id.exit_tv -> {
                logout()
            }

            else -> {}
        }
    }

    /**
     * Takes effect the next time the order tab is selected, not immediately.
     */
    fun setNoOrderSelected(selected: Boolean) {
        noOrderSelected = selected
    }

    /**
     * The current wholesale customer was picked on another tab: the order tab then opens on the
     * billing page, which shows the new customer.
     */
    fun setCustomerChanged(changed: Boolean) {
        // Only true has an effect. false leaves the current flag as it is.
        if (changed) {
            noOrderSelected = false
        }
    }

    /**
     * Handles every tab tap as well as the programmatic selections made in onCreate, onNewIntent,
     * selectOrderTab and the revert posts below.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navigation)
        val menu = bottomNavigationView.menu
        // All four icons are reset to their plain form first, so only the accepted item ends up
        // with its "present" icon. A denied item keeps the plain icon.
        menu.findItem(R.id.nav_order).setIcon(R.mipmap.icon_order)
        menu.findItem(R.id.nav_product).setIcon(R.mipmap.icon_commodity)
        menu.findItem(R.id.nav_customer).setIcon(R.mipmap.icon_client)
        menu.findItem(R.id.nav_receipts).setIcon(R.mipmap.icon_receipts)
        when (item.itemId) {
            R.id.nav_order -> {
                item.setIcon(R.mipmap.icon_order_present)
                // Example: with noOrderSelected true, tapping Order shows bottomNavList[1]
                // (selling product). With it false, the tap shows bottomNavList[0] (billing).
                if (noOrderSelected) {
                    switchFragment(1)
                    // 此时记录的上次选中菜单为商品菜单
                    selectedMenuId = R.id.nav_product
                } else {
                    switchFragment(0)
                    selectedMenuId = item.itemId
                }

            }

            R.id.nav_product -> {
                if (CashierPermissions.hasLoginPermission(CashierPermissions.product)) {
                    item.setIcon(R.mipmap.icon_commodity_present)
                    switchFragment(2)
                    selectedMenuId = item.itemId
                } else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                    //选中原先的menu
                    if (selectedMenuId > -1) {
                        // Posted so that it runs after this callback returns and the view has
                        // applied its own selection. Setting selectedItemId calls this method
                        // again with the previous id, which redoes that tab's permission check and
                        // icon.
                        findViewById<BottomNavigationView>(R.id.navigation).post {
                            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = selectedMenuId
                        }
                    }
                }
            }

            R.id.nav_customer -> {
                if (CashierPermissions.hasLoginPermission(CashierPermissions.customer)) {
                    item.setIcon(R.mipmap.icon_client_present)
                    switchFragment(3)
                    selectedMenuId = item.itemId
                } else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                    //选中原先的menu
                    if (selectedMenuId > -1) {
                        findViewById<BottomNavigationView>(R.id.navigation).post {
                            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = selectedMenuId
                        }
                    }
                }
            }

            R.id.nav_receipts -> {
                if (CashierPermissions.hasLoginPermission(CashierPermissions.billKey)) {
                    item.setIcon(R.mipmap.icon_receipts_present)
                    switchFragment(4)
                    selectedMenuId = item.itemId
                } else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                    // Only the receipts branch also unchecks the denied item here. Product and
                    // customer rely on the posted reselection alone.
                    item.isChecked = false
                    //选中原先的menu
                    if (selectedMenuId > -1) {
                        findViewById<BottomNavigationView>(R.id.navigation).post {
                            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = selectedMenuId
                        }
                    }
                }
            }
        }
        // Always true, so the bar marks the tapped item as selected even when access was denied.
        // The posted reselection then moves the selection back.
        return true
    }

    /**
     * Reuses one fragment instance per tab. The first visit adds the fragment to content_ll,
     * tagged with its class name, and later visits just show it. Example: going from index 0 to 2
     * for the first time hides the billing fragment and adds the product fragment.
     * commitAllowingStateLoss lets the switch go through even after the activity's state has been
     * saved.
     */
    private fun switchFragment(index: Int) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        val targetFragment = bottomNavList[index]
        val hideFragment = bottomNavList[selectedNavIndex]
        // Skipping the hide when the target is already current keeps a repeated tap from hiding
        // the fragment and then showing it again in the same transaction.
        if (hideFragment != targetFragment) {
            fragmentTransaction.hide(hideFragment)
        }
        if (!targetFragment.isAdded) {
            fragmentTransaction.add(R.id.content_ll, targetFragment, targetFragment.javaClass.name).commitAllowingStateLoss()
        } else {
            fragmentTransaction.show(targetFragment).commitAllowingStateLoss()
        }
        selectedNavIndex = index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class's restored flag is set, onCreate returns before any layout,
        // fragments, receivers, services or sound are set up.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_new_wholesale_main)
        registerBus()
        AppSettings.sensorEnabled = true
        // Must come before the selectedItemId assignment below, because that assignment runs
        // onNavigationItemSelected, which reads this list.
        bottomNavList = arrayListOf(WholesaleBillingFragment.newInstance(), SellingProductFragment.newInstance(), MainProductFragment.newInstance(), MainCustomerFragment.newInstance(), MainReceiptFragment.newInstance())
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(this)
        findViewById<BottomNavigationView>(R.id.navigation).itemIconTintList = null
        NavigationStyler.applyStyle(findViewById(R.id.navigation))
        // Selecting menu item 0 fires the listener, so the first screen is chosen by the order-tab
        // rule and selectedMenuId gets its first value.
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = findViewById<BottomNavigationView>(R.id.navigation).menu.getItem(0).itemId
        // The header reads the logged-in cashier, account and VIP data already held in RamState.
        setupDrawer()
        // Replaces any previous selling session with a new SellingManager, so cart lists from an
        // earlier screen are not carried over. setupDrawer runs before this replacement.
        RamState.sessionData = SellingManager()
        RamState.sessionData.saleMode = 1
        RamState.wholesaleMode = true
        val context = this
        TakeOutPollingService.start(context)
        DatabaseProvider.getInstance().start()
        WeChatShareUtil.register(context)
        checkAppUpdate()
        scanReceiverManager.registerScanReceiver()
        decodeReceiverRegistry.register()
        sunmiReceiverRegistry.register()
        barcodeScanner.registerScanReceiver()

        // The reminder setting is copied into WholesaleState. The same flag later decides whether
        // onWebOrderComing plays a sound.
        WholesaleState.setWebOrderEnabled(WholesaleSettings.isWebOrderReminder())
        if (WholesaleState.isWebOrderEnabled()) {
            WholesaleWebOrderService.startWholesaleService(context)
        }
        prepareSound()
    }

    /**
     * Restores the cart saved in WholesaleCartRecordDao. Mode 0 records are added back and the
     * order tab opens on billing. Only when there are none are mode 1 records checked, and for
     * those the cashier is asked whether to continue in the supplier screen.
     */
    private fun loadUnfinishedCart() {
        val barCodeList = WholesaleCartRecordDao.getInstance().query("mode=?", arrayOf(0.toString()))
        val saleProductProcessor = SaleProductProcessor.getSaleProductProcessor(this)
        if (barCodeList.isNotEmpty()) {
            for (product in barCodeList) {
                saleProductProcessor.addProduct(product)
            }
            // Cleared before selectOrderTab so that the order tab lands on billing (index 0),
            // where the restored products are shown.
            noOrderSelected = false
            selectOrderTab()
        } else {
            val purchaseList = WholesaleCartRecordDao.getInstance().query("mode=?", arrayOf(1.toString()))
            if (purchaseList.isNotEmpty()) {
                val warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.continue_edit_purchase_cart), getString(R.string.continue_str))
                warningDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
                    // Confirm action: adds the mode 1 records to the cart and opens
                    // WholesaleSupplierActivity with FROM set to 1.
                    override fun onOpenSettings(intent: Intent?) {
                        for (product in purchaseList) {
                            saleProductProcessor.addProduct(product)
                        }
                        val supplierIntent = Intent(this@NewWholesaleMainActivity, WholesaleSupplierActivity::class.java)
                        supplierIntent.putExtra("FROM", 1)
                        startActivity(supplierIntent)
                    }

                    // Dismissing with quit leaves the mode 1 records stored.
                    override fun onQuit() {
                    }

                    // The other dismiss action deletes every mode 1 record, so the prompt has
                    // nothing to offer on a later check.
                    override fun onCancel2() {
                        WholesaleCartRecordDao.getInstance().deleteByMode(1)
                    }
                })
                warningDialogFragment.show(this)
            }
        }
    }

    /**
     * Sends the account and a fixed client type, encrypted with the account password, to the
     * upgrade endpoint. A returned SdkUpgrade leads to one of three paths: a quiet download on
     * Wi-Fi, a Wi-Fi warning dialog, or a release-notes dialog. A failed flag or an error callback
     * only shows a toast.
     */
    private fun checkAppUpdate() {
        val param = HashMap<String, String>(3)
        param["account"] = RamState.account.account
        param["clientType"] = "android_pos_phone_newWholesale"
        val finalData = JsonHelper.getGson().toJson(param)
        val encryptedData = CryptoUtil.encrypt(finalData, RamState.account.password)
        val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/version/queryLatestUserUpdateVersion")
        ApiClient.request(url, this@NewWholesaleMainActivity, param, SdkUpgrade::class.java, null, encryptedData, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                if (response.isSuccess) {
                    val upgrade = response.result as? SdkUpgrade
                    if (upgrade != null) {
                        // Example: edition 12 against installed version code 11, with an expiry
                        // time still ahead, counts as new. Edition 11 against 11, or any expired
                        // record, only logs.
                        val newVersion = (upgrade.edition > DeviceUtil.getVerCode()) && (upgrade.expiredDateTime > DeviceUtil.getTimeNow())
                        if (newVersion) {
                            // Created before branching, because both the silent download and the
                            // dialog path through startUpgrade use it.
                            apkDownloader = ApkDownloader(activityRef)
                            // 静默更新：wifi 下直接后台下载
                            if (upgrade.quiet != null && upgrade.quiet == 1) {
                                if (DeviceUtil.isWifiConnected(activityRef)) {
                                    // Set before download starts, so the completion event takes
                                    // the prompt or defer route instead of installing straight
                                    // away.
                                    installAfterDownload = true
                                    apkDownloader!!.download(upgrade.url, upgrade.edition.toString(), DeviceUtil.getAppName() + upgrade.edition, DeviceUtil.getAppName())
                                } else {
                                    val warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.wholesale_tips_no_wifi_update), getString(R.string.wholesale_update_now))
                                    warningDialogFragment.show(activityRef)
                                    warningDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
                                        override fun onOpenSettings(intent: Intent?) {
                                            startUpgrade(upgrade)
                                        }

                                        override fun onQuit() {
                                        }

                                        override fun onCancel2() {
                                        }
                                    })
                                }
                            } else {
                                // 否则提示升级
                                var newsStr = upgrade.news
                                // When the release notes are empty, the dialog shows the no-Wi-Fi
                                // update message instead.
                                if (TextUtils.isEmpty(newsStr)) {
                                    newsStr = getString(R.string.wholesale_tips_no_wifi_update)
                                }
                                val warningDialogFragment = WarningDialogFragment.newInstance(newsStr, getString(R.string.wholesale_update_now))
                                warningDialogFragment.show(activityRef)
                                warningDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
                                    override fun onOpenSettings(intent: Intent?) {
                                        startUpgrade(upgrade)
                                    }

                                    override fun onQuit() {
                                    }

                                    override fun onCancel2() {

                                    }
                                })
                            }
                        } else {
                            Logger.debug("已经是最新版本了")
                        }
                    } else {
                        Logger.debug("云端未配置该账号UserUpdateVersion或该更新已过期")
                    }
                } else {
                    showShortMessage(getString(R.string.wholesale_query_new_version_error))
                }
            }

            override fun error(response: ApiRespondData<*>) {
                showShortMessage(getString(R.string.wholesale_query_new_version_error))
            }
        })
    }

    /**
     * Requires apkDownloader to be set by checkAppUpdate. Unlike the quiet path, the file name and
     * title use the app_name resource. A ProgressDialog is shown and fed by the downloader's
     * progress listener.
     */
    private fun startUpgrade(sdkUpgrade: SdkUpgrade) {
        apkDownloader!!.download(
            sdkUpgrade.url, sdkUpgrade.edition.toString(),
            getString(R.string.app_name) + sdkUpgrade.edition,
            getString(R.string.app_name)
        )
        val progressDialog = ProgressDialog.newInstance()
        progressDialog.show(activityRef)
        apkDownloader!!.setDownloadListener { progress -> progressDialog.setProgress(progress) }
    }

    @Subscribe
    fun onApkDownloadCompleteEvent(downloadCompleteEvent: ApkDownloadCompleteEvent) {
        // Covers four cases. Not quiet and active installs at once. Not quiet and inactive is
        // ignored. Quiet and active prompts the cashier. Quiet and inactive sets installPending so
        // onResume prompts later.
        if (!isActive && !installAfterDownload) return
        if (!installAfterDownload) {
            apkDownloader?.install()
        } else if (isActive) {
            promptInstallApk()
        } else {
            installPending = true
        }
    }

    /**
     * Installation happens only when the cashier confirms. The other two actions just close the
     * dialog.
     */
    private fun promptInstallApk() {
        val warningDialogFragment = WarningDialogFragment.newInstance(this.getString(R.string.wholesale_message_install_app), AndroidUtil.getString(R.string.wholesale_apk_install_now))
        warningDialogFragment.show(this)
        warningDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                apkDownloader!!.install()
            }

            override fun onQuit() {
            }

            override fun onCancel2() {

            }
        })
    }

    /**
     * Undoes the onCreate registrations. The web order service is stopped even when the setting
     * never started it.
     */
    override fun onDestroy() {
        WeChatShareUtil.unregister()
        scanReceiverManager.unregisterScanReceiver()
        decodeReceiverRegistry.unregister()
        sunmiReceiverRegistry.unregister()
        barcodeScanner.unregisterScanReceiver()

        WholesaleWebOrderService.stopService(this)
        releaseSound()
        super.onDestroy()
    }

    @Subscribe
    fun refrushResult(caculateEvent: CaculateEvent) {
        if (caculateEvent.resultPlus != null) {
            RamState.sessionData.saleData.products.clear()
            RamState.sessionData.saleData.products.addAll(caculateEvent.resultPlus)

            RamState.sessionData.saleData.productList.clear()
            RamState.sessionData.saleData.productList.addAll(caculateEvent.resultPlus)

            RamState.sessionData.saleData.productsByUid.clear()
            // Cleared first, so the stored cart always mirrors the list just received, with no
            // leftover rows.
            WholesaleCartRecordDao.getInstance().clearAll()
            for (product in RamState.sessionData.saleData.products) {
                WholesaleCartRecordDao.getInstance().insert(product)
                // Groups products by batchId. Example: products p1 and p2 in batch A and p3 in
                // batch B give A→[p1, p2] and B→[p3].
                var nowBatchList = RamState.sessionData.saleData.productsByUid[product.batchId]
                if (nowBatchList == null) {
                    nowBatchList = ArrayList()
                }
                nowBatchList.add(product)
                RamState.sessionData.saleData.productsByUid.put(product.batchId, nowBatchList)
            }
            val refreshEvent = RefreshEvent()
            refreshEvent.type = 19
            BusProvider.getInstance().post(refreshEvent)
        }
    }

    fun openDrawer() {
        // The drawer is locked closed, which stops swipe gestures, so callers open it through this
        // method. The check avoids reopening an open drawer.
        if (!findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let {
            // Only ACTION_DOWN is checked. When the drawer is open, the event is consumed so that
            // onKeyDown never sees this back press.
            if (it.keyCode == KeyEvent.KEYCODE_BACK && it.action == KeyEvent.ACTION_DOWN) {
                if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Back never finishes this activity. The selling-product fragment handles back itself, and
     * every other tab sends the user to the home screen, leaving the session in place. Returning
     * true consumes the key in both cases.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomNavList[selectedNavIndex] is SellingProductFragment) {
                (bottomNavList[selectedNavIndex] as SellingProductFragment).back()
            } else {
                val toHome = Intent("android.intent.action.MAIN").apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    addCategory("android.intent.category.HOME")
                }
                startActivity(toHome)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupDrawer() {
        // Locked closed, so the drawer opens only through openDrawer.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        refreshHeader()
        findViewById<LinearLayout>(R.id.user_setting_ll).setOnClickListener(this@NewWholesaleMainActivity)
        findViewById<TextView>(R.id.exit_tv).setOnClickListener(this@NewWholesaleMainActivity)

        findViewById<LinearLayout>(R.id.data_sync_ll).setOnClickListener(this@NewWholesaleMainActivity)
        findViewById<LinearLayout>(R.id.supplier_ll).setOnClickListener(this@NewWholesaleMainActivity)
        findViewById<LinearLayout>(R.id.report_ll).setOnClickListener(this@NewWholesaleMainActivity)

    }

    /**
     * Runs from setupDrawer and on every onResume, so changes made on other screens to the
     * cashier, role or membership show when the cashier returns.
     */
    private fun refreshHeader() {
        findViewById<TextView>(R.id.store_name_tv).text = RamState.user.company
        // Any roleUid other than 1 or 2 falls back to the same gray assistant badge as 0.
        when (RamState.cashierData.loginCashier.roleUid) {
            0L -> {
                // 普通账户
                findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_gray)
                findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_assistant)
            }

            1L -> {
                // 高级账户
                findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_yellow)
                findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_manager)
            }

            2L -> {
                // 管理员
                findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_orange_2dp)
                findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_boss)
            }

            else -> {
                findViewById<TextView>(R.id.user_role_tv).setBackgroundResource(R.drawable.wholesale_bg_gradient_gray)
                findViewById<TextView>(R.id.user_role_tv).text = getString(R.string.wholeSale_role_assistant)
            }
        }
        findViewById<TextView>(R.id.user_name_tv).text = RamState.cashierData.loginCashier.name
        findViewById<TextView>(R.id.account_name_tv).text = getString(R.string.wholeSale_account, RamState.account.account)
        findViewById<TextView>(R.id.version_tv).text = getString(R.string.wholesale_version_name, DeviceUtil.getVersionName())

        // Only the first record with vipTypeNumber "1100" is used. With none, the date and badge
        // views keep whatever they already show.
        val vipUserList = VipUserDao.getInstance().query("vipTypeNumber=?", arrayOf("1100"))
        if (vipUserList.isNotEmpty()) {
            // Expects endDatetime to hold at least 19 characters. The first 19 are shown before
            // the expiry label.
            findViewById<TextView>(R.id.end_date_tv).text = vipUserList[0].endDatetime.substring(0, 19) + " 到期"
            val dateTimeStart: Date = DateUtil.parseDate(vipUserList[0].startDatetime)
            val dateTimeEnd: Date = DateUtil.parseDate(vipUserList[0].endDatetime)
            // Whole days, because integer division truncates. Example: a span of 363 days and 23
            // hours gives 363, which is the day tier. 364 reaches the year tier and 3649 the
            // lifelong tier.
            val interval = ((dateTimeEnd.time - dateTimeStart.time) / (1000 * 3600 * 24))
            // 不少于3649天认为是终身会员
            if (interval >= 3652 - 3) {
                findViewById<TextView>(R.id.end_date_tv).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.vip_ic).setImageResource(R.drawable.pic_vip_lifelong)
            } else if (interval >= 365 - 1) {
                // 不少于364天认为是年会员
                findViewById<TextView>(R.id.end_date_tv).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.vip_ic).setImageResource(R.drawable.pic_vip_year)
            } else {
                // 其余是天会员
                findViewById<TextView>(R.id.end_date_tv).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.vip_ic).setImageResource(R.drawable.pic_vip_day)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshHeader()
        // Cleared before prompting, so the deferred install prompt appears only once.
        if (installPending) {
            installPending = false
            promptInstallApk()
        }
    }

    /**
     * Clears the saved login, the selling session, the database holder, the login time and all
     * wholesale state, then opens the cashier login with from set to 1 and finishes this activity.
     * Order matters: the state is cleared before the login screen starts.
     */
    private fun logout() {
        PosSettings.saveLoginCashier(null)
        PosSettings.clearLoginInfo()

        RamState.sessionData.clearSellingData()

        DatabaseHolder.clearAll()

        RamState.cashierData.loginDatetime = ""
        clearWholesaleState()
        val intent = Intent(this, CashierLoginActivity::class.java)
        intent.putExtra("from", 1)
        startActivity(intent)
        finish()
    }

    @Subscribe
    fun onHttpRespond(response: ApiRespondData<*>) {
        val tag = response.tag
        if (!tags.contains(tag)) {
            return
        }
        if (tag == this.tag + "queryRoleAuth") {
            if (response.isSuccess) {
                // Step two of the role check: after the auth query succeeds, the cashier is saved
                // with full rights.
                saveRoleAuth()
            } else {
                showShortMessage(response.allErrorMessage)
                dismissLoading()
            }
        } else if (tag == this.tag + "saveRole") {
            if (response.isSuccess) {
                // Each successful save is followed by a sync on HttpExecutor, so the network call
                // runs off the main thread.
                HttpExecutor.getInstance().execute { SyncService.syncCashierExt() }
            } else {
                dismissLoading()
                showShortMessage(response.allErrorMessage)
            }
        } else if (tag == this.tag + "savePaperSetting") {
            if (response.isSuccess) {
                HttpExecutor.getInstance().execute { SyncService.syncPrintPaperSetting() }
            } else {
                dismissLoading()
                showShortMessage(response.allErrorMessage)
            }
        } else if (tag == this.tag + "savePrintTemplate") {
            if (response.isSuccess) {
                HttpExecutor.getInstance().execute { SyncService.syncPrintTemplate() }
            } else {
                dismissLoading()
                showShortMessage(response.allErrorMessage)
            }
        } else if (tag == this.tag + "add_product_specification") {
            if (response.isSuccess) {
                // A null result is skipped, and the local row is written only if it does not exist
                // yet.
                val sdkProductSpecification = response.result as SdkProductSpecification?
                sdkProductSpecification?.let {
                    ProductSpecificationDao.getInstance().saveIfAbsent(sdkProductSpecification)
                }
            } else {
                dismissLoading()
                showShortMessage(response.allErrorMessage)
            }
        }
    }

    /**
     * Resets the customer to the default customer and clears the sale, purchase, supplier, price
     * and web-order state, so the next cashier starts clean.
     */
    private fun clearWholesaleState() {
        WholesaleState.wholesaleCustomer = WholesaleState.defaultCustomer()
        WholesaleState.receipt = null
        WholesaleState.setSaleEditing(false)
        WholesaleState.setSaleModified(false)
        WholesaleState.setSaleReturning(false)
        WholesaleState.supplier = null
        WholesaleState.purchaseReceipt = null
        WholesaleState.setPurchaseEditing(false)
        WholesaleState.lastPrices = null
        WholesaleState.lastSuppliers = null
        WholesaleState.setWebOrderEnabled(false)
    }

    override fun onNewIntent(intent: Intent?) {
        // The order tab opens on billing when a current receipt exists, and on the selling-product
        // fragment otherwise.
        super.onNewIntent(intent)
        noOrderSelected = WholesaleState.currentReceipt() == null
        selectOrderTab()
    }

    fun selectOrderTab() {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_order
    }

    override fun onFirstFocus(): Boolean {
        // Runs role auth, templates, printers and cart restore in that order. Role auth and the
        // templates may start network calls whose replies come back through onHttpRespond.
        checkRoleAuth()
        ensurePrintTemplates()
        ensureHardwareServices()
        loadUnfinishedCart()
        return super.onFirstFocus()
    }

    private fun checkRoleAuth() {
        // The query uses the first record only. When it already holds an employeeRoleUid, no
        // request is sent and no loading indicator appears.
        val existing = CashierExtDao.getInstance().query("cashierUid=?", arrayOf("" + RamState.cashierData.loginCashier.uid))
        if (existing.size != 0 && existing[0].employeeRoleUid != null) {
            return
        }

        showLoadingDefault()

        CashierApi.queryAuth(this.tag + "queryRoleAuth")
        addTag(this.tag + "queryRoleAuth")
    }

    /**
     * Builds a WholesaleUser from the logged-in cashier with roleUid 2, which refreshHeader labels
     * as wholeSale_role_boss. Every permission flag is set to 1. The reply arrives under the
     * saveRole tag.
     */
    private fun saveRoleAuth() {
        val loginCashier = RamState.cashierData.loginCashier

        val user = WholesaleUser()
        user.uid = loginCashier.uid
        user.name = loginCashier.name
        user.tel = loginCashier.tel
        user.jobNumber = loginCashier.jobNumber
        user.cashierPassword = loginCashier.password
        user.enable = loginCashier.enable
        user.roleUid = 2L

        user.createOrder = 1
        user.customer = 1
        user.customerEdit = 1
        user.customerRepayment = 1
        user.product = 1
        user.productEdit = 1
        user.productRead = 1
        user.bill = 1
        user.sale = 1
        user.saleRead = 1
        user.saleCancel = 1
        user.saleEdit = 1
        user.saleSell = 1
        user.saleReceipt = 1
        user.saleWrite = 1
        user.pendingOrder = 1
        user.pendingOrderConfirm = 1
        user.pendingOrderEdit = 1
        user.setting = 1
        user.settingUser = 1
        user.settingPrint = 1

        val tag = this.tag + "saveRole"

        CashierApi.saveCashier(user, tag)
        addTag(tag)
    }

    /**
     * Only printers with saved settings are set up. Each printer is unregistered and then
     * registered again before its two wholesale bill print supports are added.
     */
    private fun ensureHardwareServices() {
        val printInfo = PosSettings.getPrinterInfo()
        val printer = PosSettings.getBluetoothPrinter()

        if (!printInfo.isNullOrEmpty()) {
            val printerForTsc = HardwareTaskGroup(0)
            HardwareService.getInstance().unregisterPrinter(printerForTsc)

            // Writes back the value just read, so the printer info stays saved in settings.
            PosSettings.savePrinterInfo(printInfo)
            HardwareService.getInstance().registerPrinter(printerForTsc)

            printerForTsc.addSupport(PrintSupport(WholesaleBillPrintSelector::class.java, 0L))
            printerForTsc.addSupport(PrintSupport(WholesaleBillPrinter2::class.java, 0L))
        }

        if (!printer.isNullOrEmpty()) {
            // 蓝牙打印机
            val bluetoothPrinter = BluetoothPrinter()
            HardwareService.getInstance().unregisterPrinter(bluetoothPrinter)
            HardwareService.getInstance().registerBluetoothPrinter(bluetoothPrinter)

            bluetoothPrinter.addJobKey(PrintSupport(WholesaleBillPrintSelector::class.java, 0L))
            bluetoothPrinter.addJobKey(PrintSupport(WholesaleBillPrinter2::class.java, 0L))
        }

    }

    @Subscribe
    fun onProgress(event: ProgressEvent) {
        // Bus events may arrive on any thread, so loading is dismissed on the UI thread. Other
        // progress values only log.
        runOnUiThread {
            val progress = event.progress
            Logger.debug("XXXXXX progress = " + event.progress)
            if (progress == 100) {
                //成功
                dismissLoading()
            } else if (progress == -1) {
                //失败
                dismissLoading()

            }
        }
    }

    /**
     * Creates defaults only for what is missing locally: the paper setting with templateType 99
     * and templates 0 and 1. Each save is tagged, and a successful reply triggers the matching
     * sync in onHttpRespond.
     */
    private fun ensurePrintTemplates() {
        var paperSettingList = PrintPaperSettingDao.getInstance().query("templateType=?", arrayOf(99.toString()))
        if (paperSettingList.size == 0) {
            WholesalePrintTemplates.savePaperSetting(WholesalePrintTemplates.loadDefaultPaperSetting(), this.tag + "savePaperSetting")
            addTag(this.tag + "savePaperSetting")
        }

        var purchaseTemplateList = PrintTemplateDao.getInstance().query("templateType=?", arrayOf(0.toString()))
        if (purchaseTemplateList.size == 0) {
            WholesalePrintTemplates.saveTemplate(WholesalePrintTemplates.loadDefaultTemplate(0), this.tag + "savePrintTemplate")
            addTag(this.tag + "savePrintTemplate")
        }

        var billTemplateList = PrintTemplateDao.getInstance().query("templateType=?", arrayOf(1.toString()))
        if (billTemplateList.size == 0) {
            WholesalePrintTemplates.saveTemplate(WholesalePrintTemplates.loadDefaultTemplate(1), this.tag + "savePrintTemplate")
            addTag(this.tag + "savePrintTemplate")
        }
    }

    @Subscribe
    fun onWebOrderComing(event: RefreshEvent) {
        // The sound plays only while web-order reminders are enabled. Other RefreshEvent types are
        // ignored here.
        if (event.type == RefreshEvent.TYPE_NEW_WHOLESALE_WEB_ORDER) {
            if (WholesaleState.isWebOrderEnabled()) {
                playSyncSound(soundIdNewOrder)
            }
        }
    }

    @Subscribe
    fun onSericeInitedOK(event: InitEvent) {
        // Only init events of type 0 start the printer manager.
        if (event.type == 0) {
            PrinterManager.init()
        }
    }

    private fun prepareSound() {
        // Plays on the notification stream with at most 3 streams at once. Loading runs
        // asynchronously, and the completion listener below only logs.
        soundPool = SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0)

        soundIdNewOrder = soundPool.load(this, R.raw.new_order, 0)
        Logger.debug("prepareCheckSyncSound soundIdNewOrder = $soundIdNewOrder")
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            Logger.debug("onLoadComplete sampleId = $sampleId, status = $status")
        }
    }

    /**
     * Throttled: a sound plays only when nothing has played yet or more than syncSoundIntervalMs
     * has passed. Example: with the last sound at t=0, an event at 2000 ms is skipped and one at
     * 3500 ms plays. A skipped event does not move lastSoundTime, and a gap of exactly 3000 ms is
     * still skipped.
     */
    fun playSyncSound(soundId: Int) {
        val timeMillis = System.currentTimeMillis()

        Logger.debug("playSyncTaskCurrent timeMillis = $timeMillis")
        if (lastSoundTime == 0L || (timeMillis - lastSoundTime) > syncSoundIntervalMs) {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
            lastSoundTime = timeMillis
        }
    }

    private fun releaseSound() {
        Logger.debug("stopCheckSyncSound")
        // When onCreate returned early, the pool was never built, so this guard returns before
        // stop or release.
        if (!::soundPool.isInitialized) return
        soundPool.stop(soundIdNewOrder)
        soundPool.release()
    }
}
