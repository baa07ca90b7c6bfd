/*
 * Lets the user view and change the web and takeout order settings held in PosSettings. onCreate
 * binds the views, registers on the event bus and loads every checkbox. Clicks only change the
 * widgets, keeping each master switch in line with its group. Nothing is written back until
 * onDestroy calls saveSettings, which also starts or stops TakeOutPollingService and
 * WebOrderExecutor and updates AppSettings.fnWeightEnabled. The sync button sends a tagged
 * history-order query whose answer arrives through onHttpRespond. New orders are filled in,
 * auto-processed and kept, so finishWithCancel can return them as the activity result.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.order.OrderHelper;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.hangorder.OperateLogs;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.service.TakeOutPollingService;
import app.takeout.verify.WebOrderExecutor;
import app.util.ListUtils;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TakeOutSettingActivity extends BaseActivity {
    /**
     * Master switch for receiveCb, kdsCb, deliveryCb and checkoutCb; it is checked whenever at
     * least one of them is.
     */
    CheckBox settingAntuCb;
    SmoothCheckBox receiveCb;
    SmoothCheckBox kdsCb;
    SmoothCheckBox deliveryCb;
    SmoothCheckBox checkoutCb;
    SmoothCheckBox appointment_manual_cb;
    /**
     * Master switch for the four receive* order-source boxes below, kept in step the same way.
     */
    CheckBox takeoutSettingCb;
    /**
     * orderPromptCb and printReceiptCb have no click handling; only their checked state when the
     * screen is destroyed gets saved.
     */
    CheckBox orderPromptCb;
    CheckBox printReceiptCb;
    SmoothCheckBox receiveEleCb;
    SmoothCheckBox receiveMeituanCb;
    SmoothCheckBox receiveKoubeiCb;
    SmoothCheckBox receiveZiyingCb;

    LinearLayout fn_weight_ll;
    CheckBox fn_weight_cb;
    CheckBox instore_print_receipt_cb;

    Button sync_web_order_btn;

    /**
     * Appended to the inherited tag to mark the history query, both when sending it and when
     * matching its response.
     */
    private final String queryHistoryOrdersTag = "queryHistoryOrders";

    /**
     * Stays null until a sync finds at least one order not yet stored. A later sync with no new
     * orders keeps the previous list.
     */
    private ArrayList<ProductOrderAndItems> queriedOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_setting);
        // Views must be bound before loadSettings touches the fields, and the bus must be
        // registered so onHttpRespond can receive responses.
        ButterKnife.bind(this);
        registerBus();
        loadSettings();
    }

    private void loadSettings() {
        settingAntuCb.setChecked(PosSettings.isSettingAuto());
        receiveCb.setChecked(PosSettings.isReceive(), false);
        kdsCb.setChecked(PosSettings.isKds(), false);
        deliveryCb.setChecked(PosSettings.isDelivery(), false);
        checkoutCb.setChecked(PosSettings.isCheckout(), false);
        appointment_manual_cb.setChecked(PosSettings.isAppointmentManual(), false);
        takeoutSettingCb.setChecked(PosSettings.isTakeout());
        orderPromptCb.setChecked(PosSettings.isOrderPrompt());
        printReceiptCb.setChecked(PosSettings.isPrintReceipt());
        instore_print_receipt_cb.setChecked(PosSettings.isInstorePrintReceipt());
        receiveEleCb.setChecked(PosSettings.isReceiveEle());
        receiveMeituanCb.setChecked(PosSettings.isReceiveMeituan());
        receiveKoubeiCb.setChecked(PosSettings.isReceiveKoubei());
        receiveZiyingCb.setChecked(PosSettings.isReceiveZiying());
        fn_weight_cb.setChecked(PosSettings.isFnWeight());

        // The fn weight option is only offered when the second entry is of type 2 or 5
        if (RamState.deliverBeans.size() > 1 && (RamState.deliverBeans.get(1).getTypeId() == 2 || RamState.deliverBeans.get(1).getTypeId() == 5)) {
            fn_weight_ll.setVisibility(View.VISIBLE);
        } else {
            // This branch is also taken when deliverBeans has fewer than two entries, because the
            // size check runs before get(1). Hiding only the layout leaves fn_weight_cb's loaded
            // value in place, and saveSettings still writes it back.
            fn_weight_ll.setVisibility(View.GONE);
        }
    }

    /**
     * The view binder calls this for every bound click. The plain CheckBoxes settingAntuCb and
     * takeoutSettingCb have already toggled themselves when this runs, so isChecked gives their
     * new state. The SmoothCheckBoxes are flipped here explicitly before the matching master is
     * recomputed.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_auto_cb:
                // Example: unchecking the master clears all four children, and checking it again
                // turns all four on, even ones that were off before.
                if (!settingAntuCb.isChecked()) {
                    receiveCb.setChecked(false, true);
                    kdsCb.setChecked(false, true);
                    deliveryCb.setChecked(false, true);
                    checkoutCb.setChecked(false, true);
                } else {
                    receiveCb.setChecked(true, true);
                    kdsCb.setChecked(true, true);
                    deliveryCb.setChecked(true, true);
                    checkoutCb.setChecked(true, true);
                }

                break;
            case R.id.receive_checkbox:
                receiveCb.setChecked(!receiveCb.isChecked(), true);
                syncAutoCheckWithChildren();
                break;
            case R.id.kds_checkbox:
                kdsCb.setChecked(!kdsCb.isChecked(), true);
                syncAutoCheckWithChildren();
                break;
            case R.id.delivery_checkbox:
                deliveryCb.setChecked(!deliveryCb.isChecked(), true);
                syncAutoCheckWithChildren();
                break;
            case R.id.checkout_checkbox:
                checkoutCb.setChecked(!checkoutCb.isChecked(), true);
                syncAutoCheckWithChildren();
                break;
            // This box is not part of the auto group, so no master is recomputed.
            case R.id.appointment_manual_cb:
                appointment_manual_cb.setChecked(!appointment_manual_cb.isChecked(), true);
                break;
            case R.id.takeout_setting_cb:
                if (!takeoutSettingCb.isChecked()) {
                    receiveEleCb.setChecked(false, true);
                    receiveMeituanCb.setChecked(false, true);
                    receiveKoubeiCb.setChecked(false, true);
                    receiveZiyingCb.setChecked(false, true);
                } else {
                    receiveEleCb.setChecked(true, true);
                    receiveMeituanCb.setChecked(true, true);
                    receiveKoubeiCb.setChecked(true, true);
                    receiveZiyingCb.setChecked(true, true);
                }

                break;
            case R.id.receive_ele_cb:
                receiveEleCb.setChecked(!receiveEleCb.isChecked(), true);
                syncTakeoutCheckWithChildren();
                break;
            case R.id.receive_meituan_cb:
                receiveMeituanCb.setChecked(!receiveMeituanCb.isChecked(), true);
                syncTakeoutCheckWithChildren();
                break;
            case R.id.receive_koubei_cb:
                receiveKoubeiCb.setChecked(!receiveKoubeiCb.isChecked(), true);
                syncTakeoutCheckWithChildren();
                break;
            case R.id.receive_ziying_cb:
                receiveZiyingCb.setChecked(!receiveZiyingCb.isChecked(), true);
                syncTakeoutCheckWithChildren();
                break;
            // The tag is also added to tags, because onHttpRespond ignores any response whose tag
            // is not there.
            case R.id.sync_web_order_btn:
                showLoadingDefault();
                OrderHelper.queryHistoryOrders(tag + queryHistoryOrdersTag);
                addTag(tag + queryHistoryOrdersTag);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps settingAntuCb equal to "any child checked". Example: only kdsCb is on and the user
     * unticks it, so all four are off and the master clears. setChecked on a CheckBox does not
     * fire its click listener, so this never cascades back to the children.
     */
    private void syncAutoCheckWithChildren() {
        if (!receiveCb.isChecked() && !kdsCb.isChecked() && !deliveryCb.isChecked() && !checkoutCb.isChecked()) {
            settingAntuCb.setChecked(false);
        } else if ((receiveCb.isChecked() || kdsCb.isChecked() || deliveryCb.isChecked() || checkoutCb.isChecked()) && !settingAntuCb.isChecked()) {
            settingAntuCb.setChecked(true);
        }

    }

    /**
     * Applies the same rule to takeoutSettingCb over the four order-source boxes.
     */
    private void syncTakeoutCheckWithChildren() {
        if (!receiveEleCb.isChecked() && !receiveMeituanCb.isChecked() && !receiveKoubeiCb.isChecked() && !receiveZiyingCb.isChecked()) {
            takeoutSettingCb.setChecked(false);
        } else if ((receiveEleCb.isChecked() || receiveMeituanCb.isChecked() || receiveKoubeiCb.isChecked() || receiveZiyingCb.isChecked()) && !takeoutSettingCb.isChecked()) {
            takeoutSettingCb.setChecked(true);
        }
    }

    /**
     * Writes each PosSettings value from the current widget state; the takeout and auto switches
     * also start or stop background work.
     */
    private void saveSettings() {
        PosSettings.setSettingAuto(settingAntuCb.isChecked());
        PosSettings.setReceive(receiveCb.isChecked());
        PosSettings.setKds(kdsCb.isChecked());
        PosSettings.setDelivery(deliveryCb.isChecked());
        PosSettings.setCheckout(checkoutCb.isChecked());
        PosSettings.setAppointmentManual(appointment_manual_cb.isChecked());
        PosSettings.setTakeout(takeoutSettingCb.isChecked());
        // The service is started or stopped on every save, whether or not the switch changed.
        if (takeoutSettingCb.isChecked()) {
            TakeOutPollingService.startService(this);
        } else {
            TakeOutPollingService.stopService(this);
        }
        PosSettings.setOrderPrompt(orderPromptCb.isChecked());

        // With auto on, the executor is stopped and started again, so each save restarts it. With
        // auto off, it is only stopped.
        if (settingAntuCb.isChecked()) {
            WebOrderExecutor.getInstance().stop();
            WebOrderExecutor.getInstance().start();
        } else {
            WebOrderExecutor.getInstance().stop();
        }
        PosSettings.setPrintReceipt(printReceiptCb.isChecked());
        PosSettings.setInstorePrintReceipt(instore_print_receipt_cb.isChecked());
        PosSettings.setReceiveEle(receiveEleCb.isChecked());
        PosSettings.setReceiveMeituan(receiveMeituanCb.isChecked());
        PosSettings.setReceiveKoubei(receiveKoubeiCb.isChecked());
        PosSettings.setReceiveZiying(receiveZiyingCb.isChecked());
        PosSettings.setFnWeight(fn_weight_cb.isChecked());
        // In-memory flag read by DeliveryFeeHelper, set here so the packaging step follows the new
        // choice at once.
        AppSettings.fnWeightEnabled = fn_weight_cb.isChecked();

        // Logs values read back from PosSettings, so it records what was just stored.
        OperateLogs.logCartEvent("接收网单开关：" + (PosSettings.isTakeout() + ", ELE：" + PosSettings.isReceiveEle()
                + ", MeiTuan: " + PosSettings.isReceiveMeituan() + ", KouBei: " + PosSettings.isReceiveKoubei() + ", ZiYing: " + PosSettings.isReceiveZiying()));
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (!tags.contains(tag)) {
            return;
        }

        if (tag.equals(this.tag + queryHistoryOrdersTag)) {
            if (respondData.isSuccess()) {
                ProductOrderAndItems[] orders = (ProductOrderAndItems[]) respondData.getResult();
                List<ProductOrderAndItems> orderList = new ArrayList<>();

                for (ProductOrderAndItems order : orders) {
                    // Skips any order whose id already has a row in the local order table, so
                    // repeated syncs add only unseen orders.
                    long count = OrderDao.getInstance().count("id=?", new String[]{order.getId() + ""});
                    if (count == 0) {
                        // Missing fields get defaults: state 0, source ZIYING_WAIMAI, and a total
                        // quantity summed from the items. For example, items of 2 and 1.5 give
                        // 3.5.
                        if (order.getState() == null) {
                            order.setState(0);
                        }

                        if (TextUtils.isEmpty(order.getOrderSource())) {
                            order.setOrderSource("ZIYING_WAIMAI");
                        }

                        if (order.getTotalQuantity() == null) {
                            BigDecimal totalQty = BigDecimal.ZERO;
                            for (Item item : order.getOrderItems()) {
                                totalQty = totalQty.add(item.getProductQuantity());
                            }
                            order.setTotalQuantity(totalQty);
                        }
                        orderList.add(order);
                    }
                }

                if (ListUtils.isNotEmpty(orderList)) {
                    // Only the new orders are auto-processed, and the returned list is what gets
                    // kept.
                    orderList = OrderHelper.autoProcessOrders(orderList, null);
                    queriedOrders = new ArrayList<>(orderList.size());
                    queriedOrders.addAll(orderList);
                }

                // Success is reported even when no new order was found.
                showShortMessage(R.string.sync_success);
                dismissLoading();
            } else {
                dismissLoading();
                showShortMessage(respondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Leaving after a sync that found new orders returns them under "queryOrders" with RESULT_OK;
     * otherwise the base cancel behaviour applies.
     */
    @Override
    public void finishWithCancel() {
        if (ListUtils.isNotEmpty(queriedOrders)) {
            Intent result = new Intent();
            result.putExtra("queryOrders", queriedOrders);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            super.finishWithCancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Settings are saved before super.onDestroy, while the bound fields are still set, so
        // leaving by any path that destroys the activity persists them.
        saveSettings();
        super.onDestroy();
    }
}
