/*
 * Hub screen for wholesale settings: each row opens a sub-screen, the user and print rows only
 * after a cashier permission check, and one row logs the account out. Logout runs in two phases.
 * First, logout() runs after the dialog is confirmed, wipes login data, the database and
 * WholesaleState, starts a background task and shows a loading view. The rest of the reset runs in
 * onInitEvent when an InitEvent of type 6 arrives while clearingAccount is set. Between the
 * phases, loggingOut blocks key events and title back clicks. The last step finishes every
 * activity in activityStack and opens WelcomeActivity with relogin set to true.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity
import cn.valririo.www.android_phone_pos.app.ValririoApp
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AgreementLinks
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.DatabaseHolder
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.http.HttpExecutor
import app.log.Logger
import cn.valririo.www.otto.InitEvent
import app.util.DeviceUtil
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.wholesale_activity_setting.*

class WholesaleSettingActivity : BaseActivity(), View.OnClickListener {
    // Set by logout() and cleared on the UI thread once the reset finishes; while it is true,
    // every key event is consumed and the title back button does nothing.
    private var loggingOut: Boolean = false
    // Gates onInitEvent so that a type-6 InitEvent only triggers the destructive reset after this
    // screen has started clearing the account.
    private var clearingAccount: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_setting)
        // onInitEvent is reached only through this bus subscription, and it is what completes the
        // logout and dismisses the loading view.
        registerBus()

        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholesale_setting)
        leftIv.setOnClickListener(this)
        user_setting_ll.setOnClickListener(this)
        print_setting_ll.setOnClickListener(this)
        product_setting_ll.setOnClickListener(this)
        purchase_setting_ll.setOnClickListener(this)
        customer_category_setting_ll.setOnClickListener(this)
        web_order_reminder_setting_ll.setOnClickListener(this)
        about_ll.setOnClickListener(this)
        exit_ll.setOnClickListener(this)
        order_setting_ll.setOnClickListener(this)
        label_print_ll.setOnClickListener(this)
        user_protocol_ll.setOnClickListener(this)
        privacy_protocol_ll.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> finishWithCancel()
            R.id.user_setting_ll -> {
                // Without the matching cashier permission, only a short message is shown; the
                // other rows open without any check.
                if (CashierPermissions.hasLoginPermission(CashierPermissions.settingUserKey)) {
                    startActivity(Intent(this, WholesaleUserSettingActivity::class.java))
                } else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                }
            }
            R.id.print_setting_ll -> {
                if (CashierPermissions.hasLoginPermission(CashierPermissions.settingPrintKey)) {
                    startActivity(Intent(this, WholesalePrintSettingActivity::class.java))
                } else {
                    showShortMessage(R.string.wholesale_user_not_auth)
                }
            }
            R.id.product_setting_ll -> {
                startActivity(Intent(this, WholesaleProductSettingActivity::class.java))
            }
            R.id.purchase_setting_ll -> {
                startActivity(Intent(this, WholesalePurchaseSettingActivity::class.java))
            }
            R.id.order_setting_ll -> {
                startActivity(Intent(this, WholesaleOrderSettingActivity::class.java))
            }
            R.id.customer_category_setting_ll -> {
                startActivity(Intent(this, WholesaleCustomerCategorySettingActivity::class.java))
            }
            R.id.web_order_reminder_setting_ll -> {
                startActivity(Intent(this, WholesaleWebOrderReminderActivity::class.java))
            }
            R.id.about_ll -> {
                startActivity(Intent(this, WholesaleAboutActivity::class.java))
            }
            R.id.exit_ll -> {
                exit()
            }
            R.id.label_print_ll -> {
                ActivityNavigator.openLabelPrint(this)
            }
            R.id.user_protocol_ll -> {
                AgreementLinks.openUrl(this, "https://agreements.example/mWholesaleRegister/userService.html")
            }
            R.id.privacy_protocol_ll -> {
                AgreementLinks.openUrl(this, "https://agreements.example/mWholesaleRegister/private.html")
            }
        }
    }

    override fun onTitleLeftClick(view: View) {
        if (!loggingOut) {
            super.onTitleLeftClick(view)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Returning true swallows the event, so Back cannot leave the screen while the account is
        // half cleared.
        if (loggingOut) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun exit() {
        // A tap that DeviceUtil.isFastClick reports as too quick returns without opening a second
        // dialog.
        if (DeviceUtil.isFastClick()) {
            return
        }
        val confirmTip = getString(R.string.comfirm_account_logout)
        val leftText = getString(R.string.wholeSale_confirm)
        WarningDialogFragment.newInstance(confirmTip, leftText).apply {
            setListener(object : BaseDialogFragment.ActionListener {
                override fun onCancel2() {}
                // The dialog's confirm action arrives through onOpenSettings; cancel and quit do
                // nothing.
                override fun onOpenSettings(intent: Intent?) {
                    logout()
                }

                override fun onQuit() {}
            })
        }.show(this)
    }

    private fun logout() {
        // Set before anything is torn down, so navigation is already blocked during the clearing
        // below.
        loggingOut = true
        PosSettings.setLoginAccount(null)
        PosSettings.clearLoginState()
        RamState.deviceEvents.clear()
        // The database is cleared here and recreated later in onInitEvent.
        DatabaseHolder.clearDatabase()
        RamState.cashierData.loginDatetime = ""
        clearWholesaleState()
        resetAllData()
    }

    // Resets the customer, sale and purchase receipts, their editing flags, the supplier, the
    // price history and the web order flag, so the next account starts with none of the previous
    // account's data.
    private fun clearWholesaleState() {
        //清空批发顾客
        WholesaleState.wholesaleCustomer = WholesaleState.defaultCustomer()
        //清空批发单据
        WholesaleState.receipt = null
        WholesaleState.setSaleEditing(false)
        WholesaleState.setSaleModified(false)
        WholesaleState.setSaleReturning(false)
        //清空批发供应商
        WholesaleState.supplier = null
        WholesaleState.purchaseReceipt = null
        WholesaleState.setPurchaseEditing(false)
        //清空供应商商品批发价
        WholesaleState.lastPrices = null
        WholesaleState.lastSuppliers = null
        WholesaleState.setWebOrderEnabled(false)
    }

    private fun resetAllData() {
        Logger.info("清除账号信息中……")
        // Must be set before the task is submitted, otherwise onInitEvent would ignore the type-6
        // event.
        clearingAccount = true
        showLoadingWithLog(getString(R.string.account_clearing))

        // The background task only stops the take-out service; settings, cashier data and the
        // database are reset in onInitEvent.
        HttpExecutor.getExecutor().execute(ClearAccountRunnable)
    }

    // A singleton object, so each logout submits the same Runnable, and it holds no reference to
    // the activity.
    private object ClearAccountRunnable : Runnable {
        override fun run() {
            AppSettings.stopTakeOutService()
        }
    }

    @Subscribe
    fun onInitEvent(event: InitEvent) {
        // Other event types, and any event that arrives when this screen has not started a logout,
        // are ignored.
        if (clearingAccount && event.type == 6) {
            // These resets run on whichever thread delivered the event; only the UI work below is
            // posted to the main thread.
            AppSettings.resetAllSettings()
            RamState.clearCashierData()
            DatabaseHolder.recreateDatabase()
            Logger.info("清除账号信息完成")
            runOnUiThread {
                loggingOut = false
                dismissLoading()
                ManagerApp.initHelper.reset()
                // Finishes every tracked activity, this one included, and empties the stack, so no
                // earlier screen remains behind WelcomeActivity.
                val iterator: Iterator<Activity> = activityStack.iterator()
                while (iterator.hasNext()) {
                    iterator.next().finish()
                }
                activityStack.clear()

                val intent = Intent(this, WelcomeActivity::class.java)
                intent.putExtra("relogin", true)
                startActivity(intent)
            }
        }
    }
}
