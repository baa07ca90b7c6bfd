/*
 * Shared base for checkout screens that turns the sale held in RamState.sessionData into a hang
 * receipt and reacts to the outcome. openHangIfNotEmpty and openHangTarget choose a follow-up
 * screen from AppSettings.deviceMode, saleMode and isSelfOrderMode. onActivityResult then reads
 * what that screen returns (mark number, remark, guider, print flag) and calls CheckoutCalculator.
 * A local call finishes at once with onHangCompleted; a remote call shows a loading dialog and
 * waits. Remote results arrive as HangEvent on the Otto bus and are relayed as LoadingEvent under
 * a tag of this.tag plus "clientHang" or "clientHangAdd". onLoadingEvent acts only on tags
 * registered with addTag, and subclasses supply onHangCompleted and setCheckoutEnabled.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.hang.MarkNoDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.PendingOrderPaymentDao;
import cn.valririo.www.hangorder.CheckoutCalculator;
import cn.valririo.www.hangorder.HangOrderManager;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.hangorder.OperateLogs;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.request.KaiTaiAndAddPendingOrderRequest;
import app.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.common.ServiceConstants;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkGuider;

import com.squareup.otto.Subscribe;

/**
 *    商品结算界面的共通代码提取
 * 结算代码分界
 */
public abstract class ShoppingCarFunActivity extends BaseActivity {

    /**
     * 挂单加载弹窗
     */
    private LoadingDialog loadingFragment;

    /**
     * 是否需要刷新界面
     */
    protected boolean needsRefresh = false;

    /**
     * 备注
     */
    protected String remark;

    /**
     * 显示挂单加载弹窗
     */
    public void showHangLoading() {
        // The suffix must match the tag that onHangEvent and onLoadingEvent build, or the dialog
        // never gets its result. addTag registers the tag so it passes the tags.contains check in
        // onLoadingEvent. Each call replaces the loadingFragment reference.
        String tag = this.tag + "clientHang";
        loadingFragment = LoadingDialog.newInstance(tag, AndroidUtil.getString(R.string.client_hanging));
        loadingFragment.show(this);
        addTag(tag);
    }


    /**
     * 显示追加挂单加载弹窗
     */
    public void showHangAddLoading() {
        // Same pattern as showHangLoading, with the "clientHangAdd" suffix, which routes results
        // from the append flow (HangEvent type 2) to this dialog.
        String tag = this.tag + "clientHangAdd";
        loadingFragment = LoadingDialog.newInstance(tag, AndroidUtil.getString(R.string.client_hang_adding));
        loadingFragment.show(this);
        addTag(tag);
    }

    /**
     * 处理重复单号
     *
     * @param markNo      要添加的桌号，来自用户输入
     * @param remark      要添加的说明，来自用户选择
     */
    protected void handleRepeatMarkNo(String markNo, final String remark) {
        // Only device modes 0, 1 and 3 react. Modes 0 and 1 show a MarkNoDialog with the repeated
        // number in its text; mode 3 shows a plain confirmation. In any other mode nothing is
        // shown.
        if (AppSettings.deviceMode == 0 || AppSettings.deviceMode == 1) {
            MarkNoDialog dialog = MarkNoDialog.newInstance(getString(R.string.markno_repeat, markNo));
            dialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onOpenSettings(Intent intent) {
                    // The remark is stored in the sale data before merging, so the appended items
                    // carry the remark picked for this hang.
                    RamState.sessionData.saleData.remarkText = remark;

                    // Mode 0 merges locally into currentHangReceipt, which onActivityResult sets
                    // when it finds the matching mark number. Only this path prints and completes.
                    // Mode 1 just runs recalculate and completes nothing here.
                    if (AppSettings.deviceMode == 0) {
                        if (RamState.sessionData.currentHangReceipt != null) {
                            CheckoutCalculator.addToHangReceipt(RamState.sessionData.currentHangReceipt, RamState.sessionData.saleData, true);

                            printHangReceipt();
                            onHangCompleted();
                        } else {
                            showShortMessage(R.string.add_hang_receipt_fail);
                        }
                    } else {
                        CheckoutCalculator.recalculate();
                    }
                }

                @Override
                public void onCancel2() {
                    // Cancelling keeps the remark on the activity, so openHangTarget passes it to
                    // later screens, and then reopens the remark screen with it.
                    ShoppingCarFunActivity.this.remark = remark;
                    ActivityNavigator.openRemark(ShoppingCarFunActivity.this, remark);
                }

                @Override
                public void onQuit() {
                }
            });
            dialog.show(this);
        } else if (AppSettings.deviceMode == 3) {
            ConfirmDialog2 dialog = ConfirmDialog2.newInstance(R.string.markno_repeat_warning);
            dialog.setCancelOnTouchOutside(true);
            dialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onOpenSettings(Intent intent) {
                    // Confirming re-runs the normal routing in openHangTarget with the current
                    // session state.
                    openHangTarget();
                }

                @Override
                public void onCancel2() {
                }

                @Override
                public void onQuit() {
                }
            });
            dialog.show(this);
        }
    }

    /**
     * 打印挂单凭证
     */
    protected void printHangReceipt() {
        // Only writes an operation log entry of kind 3 for the current receipt, with the other
        // arguments null. Subclasses can override it because it is protected.
        OperateLogs.logHangChange(3, RamState.sessionData.currentHangReceipt, null, null, null, null, null);
    }

    /**
     * 挂单结束事件处理
     */
    @Subscribe
    public void onHangEvent(HangEvent event) {
        // Events that arrive while the activity is inactive are dropped, not queued, so the
        // loading dialog gets no update from them.
        if (!isActive) {
            return;
        }

        // Otto delivers an event on the thread that posted it, so the dialog work is moved to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                int type = event.getType();
                int result = event.getResult();

                // Any result other than 112233 counts as a failure. The type picks which loading
                // dialog gets the message: 0 the hang dialog, 2 the append dialog. Types 3 and 4
                // do nothing before the early return.
                if (result != 112233) {//增添单据失败
                    if (type == 0) {
                        String errorMsg = event.getMsg();
                        Logger.info("XXXXX errorMsg = " + errorMsg + ", ? = " + errorMsg.equals(ServiceConstants.REPEAT_ERROR));

                        final String repeatMark = "repeat";

                        String tag = ShoppingCarFunActivity.this.tag + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(2);
                        // A message of exactly "repeat" is replaced with a localized text that
                        // includes sessionData.markNo, and the event is marked type 1. Any other
                        // failure passes its raw message with the default type.
                        if (errorMsg.equals(repeatMark)) {
                            errorMsg = getString(R.string.markno_repeat_loading, RamState.sessionData.markNo);
                            loadingEvent.setMsg(errorMsg);
                            loadingEvent.setType(1);
                        } else {
                            loadingEvent.setMsg(errorMsg);
                        }
                        BusProvider.getInstance().post(loadingEvent);
                        // The tag is registered again so that the dialog's reply still passes the
                        // tags check in onLoadingEvent.
                        addTag(tag);

                    } else if (type == 2) {
                        String msg = event.getMsg();
                        String tag = ShoppingCarFunActivity.this.tag + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);
                        addTag(tag);

                    } else if (type == 3) {

                    } else if (type == 4) {

                    }
                    return;
                }

                // On success, status 1 with a success text closes out the matching dialog. Types
                // 3, 4 and 5 do nothing.
                if (type == 0) {
                    String tag = ShoppingCarFunActivity.this.tag + "clientHang";
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setMsg(AndroidUtil.getString(R.string.client_hanged));
                    BusProvider.getInstance().post(loadingEvent);
                    addTag(tag);
                } else if (type == 2) {
                    String tag = ShoppingCarFunActivity.this.tag + "clientHangAdd";
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setMsg(AndroidUtil.getString(R.string.client_add_to_success));
                    BusProvider.getInstance().post(loadingEvent);
                    addTag(tag);
                } else if (type == 3) {

                } else if (type == 4) {

                } else if (type == 5) {

                }
            }
        });
    }

    /**
     * 加载事件处理
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        Logger.info(event);
        String tag = event.getTag();
        // Tags not registered through addTag are ignored, so events for other screens' dialogs
        // never trigger this screen's completion.
        if (tags.contains(tag)) {
            int callBackCode = event.getCallBackCode();
            if (tag.equals(this.tag + "clientHang")) {
                Logger.info("TAG_HANG");
                // For the hang dialog, callback code 1 completes. Otherwise action code 2 switches
                // to the append flow: the append dialog is shown and recalculate runs again, and
                // its result returns as a "clientHangAdd" event.
                if (callBackCode == 1) {//添加成功
                    onHangCompleted();
                } else {
                    int actionCode = event.getActionCode();
                    if (actionCode == 2) {
                        showHangAddLoading();
                        CheckoutCalculator.recalculate();
                    }
                }
            }
            // This is a separate if, not an else-if, but the two suffixes differ, so at most one
            // branch runs for a tag.
            if (tag.equals(this.tag + "clientHangAdd")) {
                Logger.info("TAG_HANG_ADD");
                if (event.getCallBackCode() == 1) {
                    onHangCompleted();
                }
            }
        }
    }

    /**
     * 打开挂单界面
     */
    public void openHangTarget() {
        // Mode 0: with saleMode 6 and restaurant areas present, the table picker opens for the
        // current receipt, but only if that receipt is not null. Flag value 5 is passed as
        // isFakeOrder. Without areas, the mark-number checkout opens. Any other saleMode opens
        // plain checkout.
        if (AppSettings.deviceMode == 0) {
            if (RamState.sessionData.saleMode == 6) {
                if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                    if (RamState.sessionData.currentHangReceipt != null) {
                        //有区域、台位
                        boolean isFakeOrder = (RamState.sessionData.currentHangReceipt.getFlag().intValue() == 5);
                        ActivityNavigator.openRestaurantTables(this, RamState.sessionData.currentHangReceipt.getSdkRestaurantTables(), isFakeOrder);
                    }
                } else {
                    //无区域、台位，输入单号
                    HangReceipt hangReceipt = RamState.sessionData.currentHangReceipt;
                    // With no current receipt, null is passed as the mark number.
                    ActivityNavigator.openCheckoutWithMarkNo(this, hangReceipt == null ? null : hangReceipt.getMarkNO(), remark);
                }
            } else {
                ActivityNavigator.openCheckout(this);
            }
        } else if (AppSettings.deviceMode == 1) {
            // Mode 1 branches on isSelfOrderMode. Without it, saleMode 1 opens the remark screen;
            // with it, saleMode 1 opens checkout. SaleMode 6 routes the same way in both, and
            // other sale modes open nothing. Modes other than 0 and 1 do nothing.
            if (!AppSettings.isSelfOrderMode) {
                if (RamState.sessionData.saleMode == 1) {
                    //填写备注
                    ActivityNavigator.openRemark(this, remark);
                } else if (RamState.sessionData.saleMode == 6) {
                    if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                        //有区域、台位
                        boolean isFakeOrder = (RamState.sessionData.currentHangReceipt.getFlag().intValue() == 5);
                        ActivityNavigator.openRestaurantTables(this, RamState.sessionData.currentHangReceipt.getSdkRestaurantTables(), isFakeOrder);
                    } else {
                        //无区域、台位，输入单号
                        HangReceipt hangReceipt = RamState.sessionData.currentHangReceipt;
                        ActivityNavigator.openCheckoutWithMarkNo(this, hangReceipt.getMarkNO(), remark);
                    }
                }
            } else {
                if (RamState.sessionData.saleMode == 1) {
                    //结算
                    ActivityNavigator.openCheckout(this);
                } else if (RamState.sessionData.saleMode == 6) {
                    if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                        boolean isFakeOrder = (RamState.sessionData.currentHangReceipt.getFlag().intValue() == 5);
                        ActivityNavigator.openRestaurantTables(this, RamState.sessionData.currentHangReceipt.getSdkRestaurantTables(), isFakeOrder);
                    } else {
                        HangReceipt hangReceipt = RamState.sessionData.currentHangReceipt;
                        ActivityNavigator.openCheckoutWithMarkNo(this, hangReceipt.getMarkNO(), remark);
                    }
                }
            }
        }
    }

    /**
     * 如果有数据，打开挂单界面
     */
    protected void openHangIfNotEmpty() {
        // An empty cart shows a message and opens nothing.
        if (!ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
            showShortMessage(R.string.car_empty);
            return;
        }

        openHangTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16: RESULT_OK completes; result 1 hands the returned intent to
        // ActivityNavigator; any other result completes only if a subclass has set needsRefresh.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                //一单多桌
                onHangCompleted();
            } else if (resultCode == 1) {
                ActivityNavigator.handleReturnIntent(this, data);
            } else if (needsRefresh) {
                onHangCompleted();
            }
        } else if (requestCode == 47) {
            if (resultCode == Activity.RESULT_OK) {
                onHangCompleted();
            }
        } else if (requestCode == 48) {
            if (resultCode == Activity.RESULT_OK) {
                // Request 48 appends to the current receipt. The remark and guider are stored
                // first, and the print flag defaults to true when the extra is missing.
                RamState.sessionData.saleData.remarkText = data.getStringExtra("remark");
                RamState.sessionData.saleData.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                boolean isPrintHangReceipt = data.getBooleanExtra("print", true);
                // In mode 1 the append goes through the network. Without a network, a dialog is
                // shown and nothing is sent, though the remark and guider are already stored. When
                // sent, the result returns as HangEvent type 2.
                if (AppSettings.deviceMode == 1) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        DialogHelper.newInstance().show(this);
                        return;
                    }
                    CheckoutCalculator.addToHangReceipt(RamState.sessionData.currentHangReceipt, RamState.sessionData.saleData);
                    showHangAddLoading();
                } else {
                    // In local modes, an empty product list is rejected before merging. Otherwise
                    // the merge, message, log entry and completion all happen here.
                    if (RamState.sessionData.saleData.productList.size() == 0) {
                        showShortMessage(R.string.no_hang_add_product);
                        return;
                    }

                    CheckoutCalculator.addToHangReceipt(RamState.sessionData.currentHangReceipt, RamState.sessionData.saleData, isPrintHangReceipt);

                    showShortMessage(R.string.host_add_to_success);
                    printHangReceipt();
                    onHangCompleted();
                }
            }
        } else if (requestCode == 49) {
            if (resultCode == Activity.RESULT_OK) {
                String markNo = data.getStringExtra("markNo");
                RamState.sessionData.markNo = markNo;
                RamState.sessionData.saleData.remarkText = data.getStringExtra("remark");
                RamState.sessionData.saleData.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");
                boolean isPrintHangReceipt = data.getBooleanExtra("print", true);

                // Request 49 carries a new mark number. SaleMode 6 follows the same network or
                // local split as request 48, except that mode 1 uses addToHangMarkNo with the mark
                // number. It then returns before the lookup below.
                if (RamState.sessionData.saleMode == 6) {
                    //有区域、台位的情况
                    if (AppSettings.deviceMode == 1) {
                        if (!NetworkUtil.isNetworkAvailable()) {
                            DialogHelper.newInstance().show(this);
                            return;
                        }

                        CheckoutCalculator.addToHangMarkNo(RamState.sessionData.saleData, markNo);
                        showHangAddLoading();
                    } else {
                        if (RamState.sessionData.saleData.productList.size() == 0) {
                            showShortMessage(R.string.no_hang_add_product);
                            return;
                        }

                        CheckoutCalculator.addToHangReceipt(RamState.sessionData.currentHangReceipt, RamState.sessionData.saleData, isPrintHangReceipt);

                        showShortMessage(R.string.host_add_to_success);
                        printHangReceipt();
                        onHangCompleted();
                    }

                    return;
                }

                // Mode 0 checks for an existing receipt with the same mark number, ignoring case,
                // so "a12" matches "A12". A match becomes currentHangReceipt and goes to
                // handleRepeatMarkNo; otherwise a new receipt is created locally and the flow
                // completes.
                if (AppSettings.deviceMode == 0) {
                    boolean hasMarkNo = false;
                    for (HangReceipt hangReceipt : RamState.hangReceipts) {
                        if (hangReceipt.getMarkNO().equalsIgnoreCase(markNo)) {
                            hasMarkNo = true;
                            RamState.sessionData.currentHangReceipt = hangReceipt;
                            break;
                        }
                    }

                    if (hasMarkNo) {
                        handleRepeatMarkNo(markNo, RamState.sessionData.saleData.remarkText);
                    } else {
                        CheckoutCalculator.addToHangMarkNo(markNo, RamState.sessionData.saleData, 0);
                        showShortMessage(R.string.hang_myself_success);
                        onHangCompleted();
                    }
                } else {
                    // Other modes show the hang dialog first, so it is up before the HangEvent
                    // type 0 result comes back through onHangEvent.
                    showHangLoading();
                    CheckoutCalculator.addToHangMarkNo(markNo, RamState.sessionData.saleData, 0);
                }
            }
        }
    }


    /**
     * 弹出询问，是否使用通过将次数商品的提示窗口
     */
    public void showPassProductUseDialog() {
        Logger.debug("chl", "========showPassProductUseDialog==========");
        // The prompt runs at most once per sale: passMode 0 means undecided, and confirming sets 1
        // while cancelling or quitting sets -1. It appears only if some product has a pass product
        // cost.
        if (!isActive) {
            return;
        }

        //不能重新设置通过商品使用选项
        if (RamState.sessionData.saleData.passMode != 0) {
            return;
        }

        boolean hasPassProduct = false;
        for (Product product : RamState.sessionData.saleData.productList) {
            if (product.getSdkCustomerPassProductCost() != null) {
                hasPassProduct = true;
                break;
            }
        }

        if (hasPassProduct) {
            ConfirmDialog2 dialog = ConfirmDialog2.newInstance(R.string.confirm_use_pass_product);
            dialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onOpenSettings(Intent intent) {
                    RamState.sessionData.saleData.passMode = 1;
                }

                @Override
                public void onCancel2() {
                    RamState.sessionData.saleData.passMode = -1;
                    RamState.sessionData.resetPassProductOption();
                }

                @Override
                public void onQuit() {
                    RamState.sessionData.saleData.passMode = -1;
                    RamState.sessionData.resetPassProductOption();
                }
            });
            dialog.show(activityRef);
        }
    }

    /**
     * 判断是否单据需要指定通过商品的会员，如果需要则弹出提示
     */
    public boolean checkPassProductCustomer() {
        // Returns true only when matchPassProducts asks for a customer and none is set. The dialog
        // is non-blocking, so true tells the caller to stop the current checkout while the choice
        // is made.
        boolean needsSetCustomer = RamState.sessionData.matchPassProducts();

        if (needsSetCustomer) {
            if (RamState.sessionData.saleData.customer == null) {
                ConfirmDialog2 dialog = ConfirmDialog2.newInstance(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
                dialog.setConfirmText(getString(R.string.set_now));
                dialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onOpenSettings(Intent intent) {
                        //弹出会员选择框
                        onTitleRightClick(null);
                    }

                    @Override
                    public void onCancel2() {
                        if (RamState.sessionData.needCustomerReset) {
                            resumeAfterCustomerSet();
                        }
                    }

                    @Override
                    public void onQuit() {
                        if (RamState.sessionData.needCustomerReset) {
                            resumeAfterCustomerSet();
                        }
                    }
                });
                dialog.show(this);
            } else {
                // A customer is already attached, so nothing needs setting and the method reports
                // false.
                needsSetCustomer = false;
            }
        }

        return needsSetCustomer;
    }

    /**
     * 会员选择弹窗之后的恢复
     */
    protected void resumeAfterCustomerSet() {
        // Marks the session as requiring a customer and lets the subclass re-enable its checkout
        // button.
        RamState.sessionData.setRequireCustomer(true);
        setCheckoutEnabled(true);
    }

    /**
     * 构建开台并加单请求
     *
     * @param isPrint 是否打印
     */
    protected KaiTaiAndAddPendingOrderRequest buildPendingOrderRequest(boolean isPrint) {
        // Requires at least one entry in restaurantTables, since it reads the first table's
        // status. If that table's pending order already has payments recorded in
        // PendingOrderPaymentDao, a fixed message asks the user to clear the table first, and null
        // is returned. Callers must handle null.
        TableStatus tableStatus = RamState.sessionData.saleData.restaurantTables.get(0).getTableStatus();
        if (tableStatus != null && tableStatus.getPendingOrderUid() > 0
                && PendingOrderPaymentDao.getInstance().queryPayments("pendingOrderUid=?", new String[]{tableStatus.getPendingOrderUid() + ""}).size() > 0) {
            ConfirmDialog2 dialog = ConfirmDialog2.newInstance("该桌号单据已支付，不允许追加，请先进行清台");
            dialog.setCancelOnTouchOutside(true);
            dialog.show(activityRef);
            return null;
        }

        // The loading dialog is shown only after the paid check passes, so the null path leaves no
        // dialog open.
        showLoadingRes(R.string.client_hanging);


        // Three request sources, in priority order. A self-service order uses its order number as
        // source uid and always passes false for printing. A table status builds an appointment
        // request with that table's source uid and number. With neither, a plain open-table
        // request uses the current time.
        if (RamState.sessionData.saleData.selfServiceOrder != null) {
            long sourceUid = NumberUtils.toLongId(RamState.sessionData.saleData.selfServiceOrder.getOrderNo());
            return HangOrderManager.openTableAndAddOrder(tag,
                    RamState.sessionData.saleData,
                    sourceUid,
                    PendingOrderSourceType.SelfServiceOrder,
                    0, RamState.sessionData.saleData.selfServiceOrder.getOrderNo(), false);
        } else if (tableStatus != null) {
            return HangOrderManager.openTableAndAddOrder(tag,
                    RamState.sessionData.saleData,
                    NumberUtils.currentTime(),
                    PendingOrderSourceType.Appointment,
                    tableStatus.getSourceUid(),
                    tableStatus.getSourceNumber(),
                    isPrint);
        } else {
            return HangOrderManager.openTableWithOrder(tag,
                    RamState.sessionData.saleData,
                    NumberUtils.currentTime(),
                    isPrint);
        }
    }

    /**
     * 挂单完成
     */
    public abstract void onHangCompleted();

    /**
     * 设置结账按钮的可编辑性
     */
    protected abstract void setCheckoutEnabled(boolean enabled);
}
