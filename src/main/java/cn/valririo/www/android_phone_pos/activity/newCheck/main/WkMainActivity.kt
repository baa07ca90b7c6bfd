/*
 * Runs the stock-taking home screen on top of CheckDataGetActivity, which loads the current plan
 * and answers through the callbacks overridden here. Each callback picks a panel: new_check_ll
 * with four plan-type cards when there is no plan, continue_cd for a plan not yet joined or not
 * finished, net_error_ll after a failed load, and init_cd restored before a reload.
 * isPlanNotJoined records which mode continue_cd shows, so the continue button either joins or
 * resumes. The inherited enabled flag lets only the first callback that sees it open help, joining
 * or checking automatically. Later reloads through onFirstFocus only redraw the panels.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckDataGetActivity
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.InitEvent
import cn.valririo.www.otto.ProgressEvent
import app.checkout.sale.SellingManager
import app.util.DeviceUtil
import com.squareup.otto.Subscribe
import hardware.my_printer.PrinterManager
import net.frakbot.jumpingbeans.JumpingBeans

class WkMainActivity : CheckDataGetActivity(), View.OnClickListener {

    /**
     * Set true by showNotJoinedPlan and false by showUnfinishedPlan; read only by the continue
     * button to choose between joining and resuming.
     */
    private var isPlanNotJoined = false
    /**
     * Holds the jumping-dots animation that showStateAnimation builds for state_tv.
     */
    private var continueTextAnimator: JumpingBeans? = null

    override fun onClick(v: View?) {
        // Clicks that isFastClick flags are dropped before any navigation happens.
        if (DeviceUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.back_iv -> finish()
            R.id.setting_iv -> ActivityNavigator.startSetting(this)
            R.id.help_iv -> ActivityNavigator.startHelp(this)
            // Plan type codes: 1 for the all-store card and 2 for the group card. The ctg card
            // passes -9999 and the brand card -9998, the value onNoPlan treats as a brand
            // plan.
            R.id.all_store_cv -> ActivityNavigator.startCreatePlan(this, 1)
            R.id.group_cv -> ActivityNavigator.startCreatePlan(this, 2)
            R.id.ctg_cv -> ActivityNavigator.startCreatePlan(this, -9999)
            R.id.brand_cv -> ActivityNavigator.startCreatePlan(this, -9998)
            // For a plan not yet joined, group plans (planType 2) go to the group join screen,
            // which takes no plan argument, and every other type goes to the normal join screen
            // with the stored plan. A joined plan resumes checking.
            R.id.continue_btn -> if (isPlanNotJoined) {
                var plan = StockTakingPlanState.plan
                if (plan.planType == 2) {
                    ActivityNavigator.startJoinGroupPlan(this)
                } else {
                    ActivityNavigator.startJoinPlan(this, StockTakingPlanState.plan)
                }
            } else {
                ActivityNavigator.startChecking(this, StockTakingPlanState.plan)
            }
            R.id.retry_btn -> {
                // Retry resets the state text, hides the error panel and calls onFirstFocus again,
                // the same reload entry that several activity results use.
                var stateTv = findViewById<TextView>(R.id.state_tv)
                stateTv.text = "获取盘点数据"
                var netErrorLl = findViewById<LinearLayout>(R.id.net_error_ll)
                netErrorLl.setVisibility(View.GONE)
                onFirstFocus()
            }
            R.id.net_setting_btn -> NetworkUtil.openNetworkSetting(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both globals are set before super.onCreate, so a fresh SellingManager session and
        // brandLoaded = true are already in place when the base class's onCreate runs.
        RamState.sessionData = SellingManager()
        StockTakingPlanState.brandLoaded = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wk_main)
        // CheckDataGetActivity.onCreate has registered it for the bus already
        var backIv = findViewById<ImageView>(R.id.back_iv)
        backIv.setOnClickListener(this)
        var settingIv = findViewById<ImageView>(R.id.setting_iv)
        settingIv.setOnClickListener(this)
        var helpIv = findViewById<ImageView>(R.id.help_iv)
        helpIv.setOnClickListener(this)
        var allStoreCv = findViewById<CardView>(R.id.all_store_cv)
        allStoreCv.setOnClickListener(this)
        var groupCv = findViewById<CardView>(R.id.group_cv)
        groupCv.setOnClickListener(this)
        var ctgCv = findViewById<CardView>(R.id.ctg_cv)
        ctgCv.setOnClickListener(this)
        var brandCv = findViewById<CardView>(R.id.brand_cv)
        brandCv.setOnClickListener(this)
        var continueBtn = findViewById<Button>(R.id.continue_btn)
        continueBtn.setOnClickListener(this)
        var retryBtn = findViewById<Button>(R.id.retry_btn)
        retryBtn.setOnClickListener(this)
        var netSettingBtn = findViewById<Button>(R.id.net_setting_btn)
        netSettingBtn.setOnClickListener(this)
        // The setting icon is hidden, the logo is removed from the layout, and the back icon is
        // shown.
        settingIv.setVisibility(View.INVISIBLE)
        var logoIv = findViewById<ImageView>(R.id.logo_iv)
        logoIv.setVisibility(View.GONE)
        backIv.setVisibility(View.VISIBLE)
    }

    /**
     * Back finishes this screen directly, with no confirmation, and consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Appends jumping dots to the current state_tv text and keeps the animator in
     * continueTextAnimator.
     */
    override fun showStateAnimation() {
        continueTextAnimator = JumpingBeans.with(findViewById<TextView>(R.id.state_tv)).appendJumpingDots().build()
    }

    override fun onNoPlan() {
        // A saved plan that resumeSavedPlan picks up takes priority; the new-plan panel is shown
        // only when it returns false.
        if (!resumeSavedPlan()) {
            var initCd = findViewById<CardView>(R.id.init_cd)
            initCd.setVisibility(View.GONE)

            var continueCd = findViewById<CardView>(R.id.continue_cd)
            continueCd.setVisibility(View.GONE)

            var newCheckLl = findViewById<LinearLayout>(R.id.new_check_ll)
            newCheckLl.setVisibility(View.VISIBLE)

            if (enabled) {
                enabled = false
                // show the help page for the first three times
                var times = PosSettings.getHelpShowTimes()
                // Stored counts 0, 1 and 2 each open help and raise the count by one; at 3 this
                // stops. It only runs while enabled is still true, and it clears that flag.
                if (times < 3) {
                    var helpIv = findViewById<ImageView>(R.id.help_iv)
                    helpIv.performClick()
                    PosSettings.setHelpShowTimes(++times)
                }
            }
        }
    }

    /**
     * Join pending only updates the panel; unlike onPlanNotJoined, it never opens the join screen.
     */
    override fun onPlanJoinPending() {
        showNotJoinedPlan()
    }

    override fun onPlanNotJoined(plan: SyncStockTakingPlan?) {
        showNotJoinedPlan()
        // Opens the join screen for this plan only once; later calls just show the join card.
        if (enabled) {
            enabled = false
            ActivityNavigator.startJoinPlan(this, plan)
        }
    }

    override fun onUnfinishedPlan(plan: SyncStockTakingPlan?) {
        showUnfinishedPlan()
        if (enabled) {
            enabled = false
            ActivityNavigator.startChecking(this, plan)
        }
    }

    /**
     * Hides the new-check and continue panels and shows the error text with the retry and
     * network-settings panel; init_cd keeps its current visibility.
     */
    override fun onLoadFailed() {
        var newCheckLl = findViewById<LinearLayout>(R.id.new_check_ll)
        newCheckLl.setVisibility(View.GONE)

        var continueCd = findViewById<CardView>(R.id.continue_cd)
        continueCd.setVisibility(View.GONE)

        var stateTv = findViewById<TextView>(R.id.state_tv)
        stateTv.text = getString(R.string.net_connect_error)
        var netErrorLl = findViewById<LinearLayout>(R.id.net_error_ll)
        netErrorLl.setVisibility(View.VISIBLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes handled here do not reach super.onActivityResult; only unlisted codes fall
        // through to it.
        when (requestCode) {
            // Result 1 restarts at the welcome screen with relogin set. Result 2 returns to
            // cashier login with from = 1 and clears cashierLoggedIn. Other results are ignored.
            204 -> when (resultCode) {
                1 -> {
                    ManagerApp.initHelper.reset()
                    finish()
                    var intent = Intent(this@WkMainActivity, WelcomeActivity::class.java)
                    intent.putExtra("relogin", true)
                    startActivity(intent)
                }

                2 -> {
                    var intent = Intent(this@WkMainActivity, CashierLoginActivity::class.java)
                    intent.putExtra("from", 1)
                    startActivity(intent)
                    finish()
                    RamState.cashierLoggedIn = false
                }
                else -> {
                }
            }

            185 -> {
                // OK resumes checking the plan held in StockTakingPlanState, result 6022 reloads,
                // and any other result leaves the screen as it is.
                if (resultCode == Activity.RESULT_OK) {
                    showUnfinishedPlan()
                    ActivityNavigator.startChecking(this, StockTakingPlanState.plan)
                } else if (resultCode == 6022) {
                    onFirstFocus()
                }
            }

            189, 191 -> {
                // OK requires a SyncStockTakingPlan under the "plan" extra, because the cast is to
                // a non-null type and throws when data or the extra is missing. That plan then
                // opens checking with the flag true. Any other result reloads.
                if (resultCode == Activity.RESULT_OK) {
                    showUnfinishedPlan()
                    ActivityNavigator.startCheckingAfterJoin(
                            this,
                            data?.getSerializableExtra("plan") as SyncStockTakingPlan
                            , true)
                } else {
                    onFirstFocus()
                }
            }

            // Any result resets the panels to init_cd and then reloads.
            188 -> {
                showInitState()
                onFirstFocus()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    @Subscribe
    override fun onHttpRespond(data: ApiRespondData<*>) {
        super.onHttpRespond(data)
    }

    @Subscribe
    override fun onProgress(event: ProgressEvent) {
        super.onProgress(event)
    }

    /**
     * The three show methods keep init_cd, new_check_ll and continue_cd mutually exclusive: each
     * makes one visible and hides the other two.
     */
    private fun showInitState() {
        var initCd = findViewById<CardView>(R.id.init_cd)
        initCd.setVisibility(View.VISIBLE)
        var newCheckLl = findViewById<LinearLayout>(R.id.new_check_ll)
        newCheckLl.setVisibility(View.GONE)
        var continueCd = findViewById<CardView>(R.id.continue_cd)
        continueCd.setVisibility(View.GONE)
    }

    /**
     * Turns continue_cd into the join prompt and sets isPlanNotJoined, so the button joins the
     * plan.
     */
    private fun showNotJoinedPlan() {
        var initCd = findViewById<CardView>(R.id.init_cd)
        initCd.setVisibility(View.GONE)
        var newCheckLl = findViewById<LinearLayout>(R.id.new_check_ll)
        newCheckLl.setVisibility(View.GONE)
        var continueTv = findViewById<TextView>(R.id.continue_tv)
        continueTv.text = getString(R.string.has_not_joined_check_plan)
        var continueBtn = findViewById<Button>(R.id.continue_btn)
        continueBtn.text = getString(R.string.check_join)
        var continueCd = findViewById<CardView>(R.id.continue_cd)
        continueCd.setVisibility(View.VISIBLE)
        isPlanNotJoined = true
    }

    /**
     * Turns continue_cd into the resume prompt and clears isPlanNotJoined, so the button resumes
     * checking.
     */
    private fun showUnfinishedPlan() {
        var initCd = findViewById<CardView>(R.id.init_cd)
        initCd.setVisibility(View.GONE)
        var newCheckLl = findViewById<LinearLayout>(R.id.new_check_ll)
        newCheckLl.setVisibility(View.GONE)
        var continueTv = findViewById<TextView>(R.id.continue_tv)
        continueTv.text = getString(R.string.check_not_finish_hint)
        var continueBtn = findViewById<Button>(R.id.continue_btn)
        continueBtn.text = getString(R.string.continue_last_check)
        var continueCd = findViewById<CardView>(R.id.continue_cd)
        continueCd.setVisibility(View.VISIBLE)
        isPlanNotJoined = false
    }


    /**
     * Type 0 init events set up printers, as in the main menu screen.
     */
    @Subscribe
    fun onSericeInitedOK(event: InitEvent) {
        Logger.debug("DDDDDDDDD onSericeInitedOK")
        var type = event.type
        if (type == 0) {
            PrinterManager.initPrinters()
        }
        if (type == 1) {
            event.status
        }
    }

}
