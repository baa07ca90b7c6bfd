/*
 * Shows the main menu as a grid of labels and reports the chosen entry to the launching screen as
 * an int "menu" extra with RESULT_OK. onCreate picks the label array from AppSettings and the
 * wholesale flag, then installs a click handler. That handler matches the tapped label against
 * string resources and, after any setting, network or cashier-permission checks, calls
 * finishWithMenu. When the logged-in cashier lacks a permission, CashierAuthDialog asks for
 * another cashier, and its success callback usually finishes with the same code. The fixed
 * buttons, the back key and onActivityResult also close the screen, while bus events and onResume
 * refresh the grid.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.cart.NetworkUtil;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 主界面的主菜单
 */
public class MenuActivity extends BaseActivity {

    /**
     * The views below are filled in by MenuActivity$$ViewBinder when ButterKnife.bind runs in
     * onCreate. They stay null if onCreate returns before that call.
     */
    @Bind(R.id.menu_gv)
    GridView menuGv;
    @Bind(R.id.cashier_iv)
    CircleImageView cashierIv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.login_time_tv)
    TextView loginTimeTv;
    @Bind(R.id.handover_tv)
    TextView handoverTv;
    @Bind(R.id.menu_ll)
    LinearLayout menuLl;
    @Bind(R.id.billing_ll)
    LinearLayout billingLl;

    /**
     * These are the grid labels in display order. A grid position indexes this array, and the
     * click handler chooses its branch by comparing the label text, not the position.
     */
    private String[] menuItems;
    /**
     * Kept as a field so onResume and onMessageUpdateEvent can ask the grid to redraw. It is still
     * null when onCreate returned early.
     */
    private MenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class marks a restore from saved state, onCreate returns before any
        // layout, binding or listener is set up.
        if (fromSavedState) {
            return;
        }

        CashierData cashierData = RamState.cashierData;
        // Every later step reads the login cashier, so without cashier data the screen is left
        // empty rather than failing on null.
        if (cashierData == null || cashierData.getLoginCashier() == null) {
            return;
        }

        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);

        registerBus();

        // Only the first matching branch sets the array. For example, ticketFunction 4 with cloud
        // printing off and table fee on gives system_menu_selfretail. printerType is consulted
        // only when ticketFunction is none of 1, 3 or 4.
        int ticketFunction = AppSettings.ticketFunction;
        if (ticketFunction == 3) {
            menuItems = ViewUtil.getStringArray2(R.array.system_menu_hys);
        } else if (ticketFunction == 1) {
            menuItems = ViewUtil.getStringArray2(R.array.system_menu_hys_buy);
        } else if (ticketFunction == 4) {
            // For ticketFunction 4 only, a broadcast with this action goes out before the array is
            // chosen.
            Intent intent = new Intent();
            intent.setAction("com.outform.unhidebar");
            sendBroadcast(intent);

            if (AppSettings.cloudPrintEnabled) {
                menuItems = ViewUtil.getStringArray2(R.array.system_menu_hys_buy_new);
            } else {
                if (AppSettings.tableFeeEnabled) {
                    menuItems = ViewUtil.getStringArray2(R.array.system_menu_selfretail);
                } else {
                    menuItems = ViewUtil.getStringArray2(R.array.system_menu_hys_buy);
                }
            }
        } else if (AppSettings.printerType == 0) {
            menuItems = ViewUtil.getStringArray2(R.array.system_menu_retail);
        } else {
            menuItems = ViewUtil.getStringArray2(R.array.system_menu);
        }

        // Wholesale overrides whichever array was picked above. It also swaps the bottom area,
        // hiding menuLl and showing billingLl; every other mode does the reverse.
        if (RamState.isWholesaleIndustry()) {
            menuItems = ViewUtil.getStringArray2(R.array.industory_wholesale_menu);
            registerBus();
            menuLl.setVisibility(View.GONE);
            billingLl.setVisibility(View.VISIBLE);
        } else {
            menuLl.setVisibility(View.VISIBLE);
            billingLl.setVisibility(View.GONE);
        }

        menuGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come too close together are ignored.
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                String menu;
                // A position past the end of the array becomes an empty label, which the check
                // below then ignores.
                if (position < menuItems.length) {
                    menu = menuItems[position];
                } else {
                    menu = "";
                }

                Logger.log("MenuPop onItemClick menu = " + menu);
                if (StringUtil.isNullOrEmpty(menu)) {
                    return;
                }

                //交接班
                if (menu.equals(ViewUtil.getString2(R.string.menu_handover))) {
                    finishWithMenu(0);
                }
                //打开钱箱
                else if (menu.equals(ViewUtil.getString2(R.string.menu_open_cash_box))) {
                    finishWithMenu(1);
                }
                //商品退货
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_back))) {
                    // 是否有可用于退款的支付方式
                    boolean hasRefundPayment = false;
                    // A payment method counts as usable for refunds only if it is enabled, its
                    // code is not 3, 11 or 13, and its code is not in Defaults.EMPTY_INT_ARRAY.
                    // For example, if only codes 3 and 11 are enabled, hasRefundPayment stays
                    // false.
                    for (SdkCustomerPayMethod sdkCustomerPayMethod : RamState.activePayMethods) {
                        Integer code = sdkCustomerPayMethod.getCode();

                        if (sdkCustomerPayMethod.getEnable() == 1
                                && code != 3
                                && code != 11
                                && code != 13) {
                            boolean isOnline = false;
                            for (int payCode : Defaults.EMPTY_INT_ARRAY) {
                                if (code == payCode) {
                                    isOnline = true;
                                    break;
                                }
                            }

                            if (!isOnline) {
                                hasRefundPayment = true;
                                break;
                            }
                        }
                    }

                    // Wholesale skips the refund-payment requirement. Every other mode stops here
                    // with a toast.
                    if (!hasRefundPayment && !RamState.isWholesaleIndustry()) {
                        showToastRes(R.string.need_refund_payment);
                        return;
                    }

                    // With the return permission the code is 28 for wholesale and 2 otherwise.
                    // After dialog approval, wholesale instead opens billing directly and this
                    // screen stays open.
                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_PRODUCT_RETURN)) {
                        if (RamState.isWholesaleIndustry()) {
                            finishWithMenu(28);
                        } else {
                            finishWithMenu(2);
                        }
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_PRODUCT_RETURN);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                if (RamState.isWholesaleIndustry()) {
                                    ActivityNavigator.openBilling(MenuActivity.this, true);
                                } else {
                                    finishWithMenu(2);
                                }
                            }

                            // Cancelling the dialog does nothing, so the menu stays open. The same
                            // holds for every permission dialog below.
                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                //新增客户
                else if (menu.equals(ViewUtil.getString2(R.string.menu_add_customer))) {
                    // Checks run in this order: the store setting, then network, then permission.
                    // The first failure shows its message and stops.
                    if (!AppSettings.allowAddCustomer) {
                        showToastText(getString(R.string.has_no_auth));
                        return;
                    }

                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    // This branch asks RamState whether the permission is granted, while most
                    // others ask the login cashier's hasAuth. Either way, without the permission
                    // the dialog must succeed before code 3 is returned.
                    if (!RamState.hasCashierAuth(SdkCashierAuth.AUTHID_FORBID_CUSTOMER_ADD)) {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_FORBID_CUSTOMER_ADD);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(3);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    } else {
                        finishWithMenu(3);
                    }
                }
                //小票历史
                else if (menu.equals(ViewUtil.getString2(R.string.menu_ticket_history))) {
                    finishWithMenu(4);
                }
                //商品新增
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_add))) {
                    // Same gating as adding a customer: the setting, then network, then
                    // AUTHID_UDPDATE_PRODUCT on the login cashier or through the dialog, ending in
                    // code 5.
                    if (!AppSettings.allowAddProduct) {
                        showToastText(getString(R.string.has_no_auth));
                        return;
                    }

                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
                        finishWithMenu(5);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(5);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                //商品盘点
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_check))) {
                    finishWithMenu(6);
                }
                //商品批量清零
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_check_zero))) {
                    // Needs the network first, then AUTHID_STOCK_CHECK directly or through the
                    // dialog, before returning code 7.
                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_STOCK_CHECK)) {
                        finishWithMenu(7);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_STOCK_CHECK);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(7);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                //申请订货
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_request))) {
                    finishWithMenu(8);
                }
                //批量出库
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_flow_out))) {
                    // Needs the network, then AUTHID_FLOW_OUT directly or through the dialog,
                    // before returning code 9.
                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_FLOW_OUT)) {
                        finishWithMenu(9);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_FLOW_OUT);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(9);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                // 流水同步
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_flow_sync))) {
                    finishWithMenu(13);
                }
                // 网单
                else if (menu.equals(ViewUtil.getString2(R.string.menu_web_order))) {
                    finishWithMenu(14);
                }
                //商品制造
                else if (menu.equals(ViewUtil.getString2(R.string.menu_produce))) {
                    finishWithMenu(10);
                }
                //商品报废
                else if (menu.equals(ViewUtil.getString2(R.string.menu_discard))) {
                    // Needs the network, then AUTHID_FORBID_DISCARD directly or through the
                    // dialog, before returning code 11.
                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_FORBID_DISCARD)) {
                        finishWithMenu(11);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_FORBID_DISCARD);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(11);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                //设置
                else if (menu.equals(ViewUtil.getString2(R.string.menu_setting))) {
                    finishWithMenu(12);
                }
                //消息
                else if (menu.equals(ViewUtil.getString2(R.string.menu_msg_center))) {
                    finishWithMenu(15);
                }
                //挂单取单
                else if (menu.equals(ViewUtil.getString2(R.string.menu_hang_get))) {
                    finishWithMenu(16);
                }
                //上菜服务
                else if (menu.equals(ViewUtil.getString2(R.string.menu_serving))) {
                    finishWithMenu(17);
                }
                //标签打印
                else if (menu.equals(ViewUtil.getString2(R.string.menu_label_print))) {
                    finishWithMenu(18);
                }
                //订货
                else if (menu.equals(ViewUtil.getString2(R.string.menu_order_goods))) {
                    // Needs the network, then AUTHID_FLOW_REQUEST directly or through the dialog,
                    // before returning code 19.
                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_FLOW_REQUEST)) {
                        finishWithMenu(19);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_FLOW_REQUEST);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(19);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                // 入库
                else if (menu.equals(ViewUtil.getString2(R.string.menu_product_flow_in))) {
                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    // Unlike the other gated entries, there is no dialog here. Without
                    // AUTHID_FLOW_IN_COMMIT only a toast is shown.
                    if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_FLOW_IN_COMMIT)) {
                        finishWithMenu(20);
                    } else {
                        showToastText(getString(R.string.cashier_has_no_auth));
                    }
                }
                // 现金收支
                else if (menu.equals(ViewUtil.getString2(R.string.cash_income_expense))) {
                    finishWithMenu(22);
                }
                // 批发开单
                if (menu.equals(ViewUtil.getString2(R.string.menu_whole_sale_order))) {
                    finishWithMenu(26);
                }
                // 库存查询
                if (menu.equals(ViewUtil.getString2(R.string.menu_stock_search))) {
                    // Wholesale returns code 27 without any permission check. Other modes need
                    // AUTHID_CHECK_HISTORY or dialog approval.
                    if (RamState.isWholesaleIndustry() || RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_CHECK_HISTORY)) {
                        finishWithMenu(27);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_CHECK_HISTORY);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(27);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
                // 核销单
                if (menu.equals(ViewUtil.getString2(R.string.menu_order_hexiao))) {
                    // This entry opens the verification screen directly and returns no code, so
                    // the menu stays open underneath it.
                    ActivityNavigator.openVerification(MenuActivity.this);
                }

                // 商品修改
                if (menu.equals(ViewUtil.getString2(R.string.menu_product_edit))) {
                    // Product editing uses the same AUTHID_UDPDATE_PRODUCT permission as product
                    // adding, but checks its own store setting and returns code 29.
                    if (!AppSettings.allowEditProduct) {
                        showToastText(getString(R.string.has_no_auth));
                        return;
                    }
                    if (!NetworkUtil.isConnected()) {
                        NetworkErrorHandler.newInstance().show(MenuActivity.this);
                        return;
                    }

                    if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
                        finishWithMenu(29);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT);
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier authCashier) {
                                finishWithMenu(29);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        cashierAuthDialog.show(MenuActivity.this);
                    }
                }
            }
        });

        // Shows the name followed by the job number in parentheses, so name A with job number 007
        // appears as A(007).
        nameTv.setText(RamState.cashierData.getLoginCashier().getName() + "(" + RamState.cashierData.getLoginCashier().getJobNumber() + ")");
        // Characters 11 to 15 are taken, which for a value shaped like yyyy-MM-dd HH:mm:ss is the
        // HH:mm part. A string shorter than 16 characters would throw
        // StringIndexOutOfBoundsException.
        loginTimeTv.setText(RamState.cashierData.getLoginDatetime().substring(11, 16));

        // The adapter is created only after menuItems is final, including the wholesale override.
        adapter = new MenuAdapter(this, menuItems);
        menuGv.setAdapter(adapter);

        // In wholesale with autoStart set, billing opens as soon as the menu is built, on top of
        // this screen.
        if (RamState.isWholesaleIndustry() && RamState.sessionData.autoStart) {
            ActivityNavigator.openBilling(this, false);
        }
    }

    /**
     * Back ends with RESULT_CANCELED and no extra. The handover text returns 0, the same code as
     * the handover grid entry, and the billing area returns 25.
     */
    @OnClick({R.id.back_ll, R.id.handover_tv, R.id.billing_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.handover_tv:
                finishWithMenu(0);
                break;
            case R.id.billing_ll:
                finishWithMenu(25);
                break;
        }
    }

    // 返回所选菜单的编号并关闭菜单
    private void finishWithMenu(int menuCode) {
        // The launching screen reads the int extra "menu". Ending through the overridden finish
        // applies the slide animation.
        Intent intent = new Intent();
        intent.putExtra("menu", menuCode);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so that it replaces the default animation
        // for this close.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 194 with RESULT_OK closes this screen without setting a new result, so any
        // result set earlier stands, otherwise Android's default RESULT_CANCELED. Every other
        // request except 171 is ignored.
        if (requestCode != 171) {
            if (requestCode == 194
                    && resultCode == RESULT_OK) {
                finish();
            }
            return;
        }

        // For request 171, RESULT_OK maps to code 2 and a result code of 1 maps to 28. Any other
        // result leaves the menu open.
        if (resultCode == RESULT_OK) {
            finishWithMenu(2);
        } else if (resultCode == 1) {
            finishWithMenu(28);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In wholesale the back key finishes with RESULT_OK and code 0, the handover code, and
        // consumes the event. Other modes and other keys use the default handling.
        if (RamState.isWholesaleIndustry()) {
            // 返回键 关闭窗口
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent();
                intent.putExtra("menu", 0);
                setResult(RESULT_OK, intent);

                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onMessageUpdateEvent(MessageUpdateEvent event) {
        // The adapter is copied to a local and checked because events can arrive when onCreate
        // returned before creating it. A non-null adapter redraws all grid items.
        BaseAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the grid each time the screen returns to the foreground, with the same null
        // guard as the event handler.
        BaseAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
