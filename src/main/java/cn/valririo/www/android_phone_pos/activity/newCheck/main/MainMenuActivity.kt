/*
 * Shows a grid menu built from the R.array.system_menu_wk strings and routes taps by position: 0
 * opens the check main screen, 1 the system menu, and 2 a logout confirmation. When the first
 * focus arrives, the activity jumps straight to the check main screen, so the menu is what the
 * user returns to. The back key reuses the position-2 path. onActivityResult handles the relogin
 * and menu-reveal results. The activity registers on the event bus in onCreate so that
 * onSericeInitedOK receives init events.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity
import cn.valririo.www.android_phone_pos.activity.main.MenuAdapter
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import app.log.Logger
import cn.valririo.www.otto.InitEvent
import app.checkout.sale.SellingManager
import com.squareup.otto.Subscribe
import hardware.my_printer.PrinterManager
import me.grantland.widget.AutofitTextView

class MainMenuActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)
        registerBus()
        // Each creation installs a new SellingManager as the shared session data, replacing
        // whatever an earlier screen left in RamState.
        RamState.sessionData = SellingManager()
        var leftIv = findViewById<ImageView>(R.id.left_iv)
        leftIv.setVisibility(View.INVISIBLE)
        var titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.setText(R.string.app_name)
        var menuGv = findViewById<GridView>(R.id.menu_gv)
        // Positions follow the order of R.array.system_menu_wk, and positions beyond 2 do nothing.
        // Reordering the array changes which action a tap, or the back key, fires.
        menuGv.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Logger.debug("position = $position")
                when (position) {
                    0 -> ActivityNavigator.startCheckMain(this@MainMenuActivity)
                    1 -> ActivityNavigator.startSystemMenuItem(this@MainMenuActivity)
                    2 -> {
                        var dialog = ConfirmDialog.newInstance(getString(R.string.check_cashier_logout_warning))
                        // Only onOpenSettings acts, as the confirm path: this screen is finished
                        // with a cancel result before the logout screen starts. The other two
                        // callbacks leave the menu open.
                        dialog.setListener(object : BaseDialogFragment.ActionListener {
                            override fun onCancel2() {
                            }

                            override fun onOpenSettings(intent: Intent?) {
                                finishWithCancel()
                                ActivityNavigator.startLogout(this@MainMenuActivity)
                            }

                            override fun onQuit() {
                            }

                        })
                        dialog.show(this@MainMenuActivity)
                    }
                }
            }

        })
        var menus = resources.getStringArray(R.array.system_menu_wk)
        menuGv.setAdapter(MenuAdapter(this, menus))
    }

    /**
     * Opens the check main screen as soon as the first focus arrives, the same target as menu
     * position 0, then defers to the base class for the return value.
     */
    override fun onFirstFocus(): Boolean {
        ActivityNavigator.startCheckMain(this)
        return super.onFirstFocus()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // back acts like the logout menu entry
                findViewById<GridView>(R.id.menu_gv).performItemClick(null, 2, 0)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first for every request code; the cases below add behaviour only for 59 and
        // 194.
        when (requestCode) {
            59 -> {
                // Result 1 restarts from the welcome screen: the init helper is reset, this
                // activity is finished, and WelcomeActivity is started with relogin set to true.
                if (resultCode == 1) {
                    ManagerApp.initHelper.reset()
                    finish()
                    var intent = Intent(this, WelcomeActivity::class.java)
                    intent.putExtra("relogin", true)
                    startActivity(intent)
                }
            }

            194 -> {
                var menuGv = findViewById<GridView>(R.id.menu_gv)
                // Only an INVISIBLE grid is revealed, together with the title bar; a grid that is
                // already visible, or GONE, is left untouched.
                if (menuGv.getVisibility() == View.INVISIBLE) {
                    menuGv.setVisibility(View.VISIBLE)
                    var titleBar = findViewById<View>(R.id.title_bar)
                    titleBar.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    @Subscribe
    fun onSericeInitedOK(event: InitEvent) {
        Logger.debug("DDDDDDDDD onSericeInitedOK")
        var type = event.type
        // Type 0 triggers printer setup through PrinterManager.
        if (type == 0) {
            PrinterManager.initPrinters()
        }
        if (type == 1) {
            event.status
        }
    }


}
