/*
 * Shows one web or takeout order in detail: delivery time, customer, items, fee rows and payment
 * rows. It also moves the order through its action buttons for receive, kitchen print, delivery,
 * checkout and cancel. The order comes from the intent or from OrderCache and is kept in the order
 * field. Each server reply copies the returned state into that field, into the buttons through
 * updateStateButtons and, in most paths, into OrderCache. Order actions are tagged with logTag
 * plus a suffix, registered in requestTags and answered on the bus in onHttpRespond, while
 * delivery calls use ResponseListener callbacks. Choices made in other screens come back through
 * onActivityResult and are matched by the title extra or by request code.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.app.RamState;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.view.StaticListView;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.ProductorderExtraFee;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.TicketCallback;
import app.customer.WebOrderHelper;
import cn.valririo.www.order.OrderHelper;
import app.data.dao.CustomerCache;
import app.data.dao.OrderCache;
import cn.valririo.www.database.ProductDao;
import app.checkout.sale.SellingManager;
import app.http.queue.ResponseListener;
import app.log.Logger;
import app.print.receipt.ReceiptPrinter;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class TakeOutDetailActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.delivery_tv)
    TextView deliveryTv;
    @Bind(R.id.customer_info_tv)
    TextView customerInfoTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.product_lv)
    StaticListView productLv;
    @Bind(R.id.order_fee_ll)
    LinearLayout orderFeeLl;
    @Bind(R.id.order_pay_ll)
    LinearLayout orderPayLl;
    @Bind(R.id.order_receive_tv)
    TextView orderReceiveTv;
    @Bind(R.id.order_kds_tv)
    TextView orderKdsTv;
    @Bind(R.id.order_delivery_tv)
    TextView orderDeliveryTv;
    @Bind(R.id.order_checkout_tv)
    TextView orderCheckoutTv;
    @Bind(R.id.datetime_tv)
    TextView dateTimeTv;
    @Bind(R.id.order_kds_ll)
    LinearLayout orderKdsLl;
    @Bind(R.id.order_kds_arrow)
    ImageView orderKdsArrow;
    @Bind(R.id.line_fl)
    FrameLayout lineFl;
    @Bind(R.id.indicator_iv)
    ImageView indicatorIv;
    @Bind(R.id.deliver_ll)
    LinearLayout deliverLl;
    @Bind(R.id.delivertype_iv)
    ImageView deliverTypeIv;
    @Bind(R.id.delivertype_tv)
    TextView deliverTypeTv;
    @Bind(R.id.deliver_status_tv)
    TextView deliverStatusTv;
    @Bind(R.id.copy_btn)
    Button copy_btn;

    /**
     * The single order object this screen works on. Every handler reads it and changes its state
     * in place, so order must be set before bindOrderViews or any click handler runs.
     */
    private ProductOrderAndItems order;

    /**
     * Id of the current delivery order, where 0 means there is none. It is seeded from the order
     * in onCreate, replaced in fetchDeliverOrder, set to 0 when the delivery detail screen returns
     * OK, and used for every delivery detail query and delivery cancel.
     */
    private long logisticsOrderUid;
    /**
     * Set when the screen was opened from a hang receipt. finishWithResult closes the screen only
     * in that case, and handleCheckoutResult passes whether it is set to saveLocalOrderAsync.
     */
    private HangReceipt hangReceipt;
    /**
     * Set when fetchDeliverOrder has already saved the order as a ticket, so the deliveryOrder
     * reply in onHttpRespond does not save it a second time.
     */
    private boolean deliveryOrderSent = false;

    /**
     * The reasons most recently loaded by loadCancelReasons. The cancel-reason result in
     * onActivityResult indexes this array by the position the user picked.
     */
    private DeliverOrderCancelReason[] cancelReasons;
    /**
     * Set to true by onTitleRightClick before it loads cancel reasons. After the delivery cancel
     * succeeds, true means the order itself is then cancelled or refunded, not just the delivery.
     */
    private boolean cancelAfterDeliver = false;
    /**
     * The delivery order returned by addLogisticsOrder. It is held only until the next successful
     * DeliverRefreshCallback, which copies it into the order if the detail status is not -1 and
     * then clears it.
     */
    TakeoutDeliverOrder deliverOrder;
    /**
     * The goods types most recently loaded by loadDeliverGoodsTypes. The goods-type result in
     * onActivityResult indexes this list by the picked position.
     */
    private List<DeliverGoodsType.CargoTypesBean> cargoTypes;

    /**
     * Creates a delivery order on the server and then refreshes its detail. The order's logistics
     * fields are saved only in DeliverRefreshCallback, after that detail query comes back.
     */
    private void fetchDeliverOrder() {
        showLoadingRes(R.string.deliver_loading);
        // A fresh id is made on every call and replaces the old one in the field, so each attempt
        // sends its own id, and later detail queries and cancels use this latest one.
        logisticsOrderUid = NumberUtils.generateTimestampId();
        WebOrderHelper.addLogisticsOrder(order, logisticsOrderUid, 101, new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                dismissLoading();
                if (respondData.isSuccess()) {
                    deliverOrder = (TakeoutDeliverOrder) respondData.getResult();
                    // The buttons switch to the 101 layout here, but the order's own state becomes
                    // 101 only when saveLogisticsOrder runs from the detail callback.
                    updateStateButtons(101);
                    // For delivery types 0 and 4 the ticket is saved now, and deliveryOrderSent
                    // keeps the later shipping reply from saving it again.
                    if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                        WebOrderHelper.saveOrderAsTicket(order);
                        deliveryOrderSent = true;
                    }
                    deliverLl.setVisibility(View.VISIBLE);
                    lineFl.setVisibility(View.VISIBLE);
                    // DeliverRefreshCallback reads the deliverOrder assigned above, so that
                    // assignment has to happen before this query is sent.
                    WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverRefreshCallback());
                } else {
                    String[] msg = respondData.getMessages();
                    Logger.error("chl", " error message : " + msg);
                    // Only the first server message is shown, in a single-button dialog. When
                    // there are no messages the failure is only logged.
                    if (msg != null && msg.length > 0) {
                        WarningDialog2 dialog = WarningDialog2.newTextInstance(ViewUtil.getString2(R.string.title_deliver_fail), msg[0]);
                        dialog.setSingleButtonMode(true);
                        dialog.showFromActivity(TakeOutDetailActivity.this);
                    }
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                dismissLoading();
                String[] msg = respondData.getMessages();
                Logger.error("chl", " error message : " + msg);
                if (msg != null && msg.length > 0) {
                    ManagerApp.getInstance().showMessage(msg[0]);
                }
            }
        });
    }

    /**
     * Stores the delivery link on the order: state 101, the current logisticsOrderUid, type 0 and
     * the platform of the given delivery order, then writes the order to OrderCache.
     * onTitleRightClick looks for type 0 to decide whether to check delivery status before
     * cancelling.
     */
    public void saveLogisticsOrder(TakeoutDeliverOrder deliverOrder) {
        order.setState(101);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(deliverOrder.getLogisticsPlatform());
        OrderCache.getInstance().update(order);
    }

    /**
     * Asks the server to cancel the web order. The tag is added only when the helper returns true,
     * because onHttpRespond acts only on registered tags; the cancelOrder branch there then
     * finishes the screen.
     */
    public void cancelOrder(String orderNo) {
        String tag = logTag + "cancelOrder";
        if (WebOrderHelper.cancelWebOrder(orderNo, tag)) {
            addRequestTag(tag);
        }
    }

    /**
     * Handles a delivery detail reply. It saves any pending deliverOrder into the order when the
     * detail exists and its status is not -1, then shows the newest distribution entry in the
     * delivery strip.
     */
    class DeliverRefreshCallback implements ResponseListener {
        @Override
        public void success(ApiRespondData respondData) {
            if (respondData.isSuccess()) {
                TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respondData.getResult();
                if (detail != null && detail.getStatus() != -1 && deliverOrder != null) {
                    saveLogisticsOrder(deliverOrder);
                }
                // Cleared whether or not it was saved, so any later refresh, such as the one sent
                // after a delivery cancel, cannot save an old delivery order.
                deliverOrder = null;
                if (detail != null && detail.getDistributionInfos() != null && detail.getDistributionInfos().length > 0) {
                    // The last array entry is treated as the current status. For example, with
                    // three entries the one at index 2 is shown.
                    LogisticsOrderDistributionInfo info = detail.getDistributionInfos()[detail.getDistributionInfos().length - 1];
                    showDeliverStatus(info);
                }
            } else {
                String[] msg = respondData.getMessages();
                Logger.error("chl", " error message : " + msg);
                if (msg != null && msg.length > 0) {
                    ManagerApp.getInstance().showMessage(msg[0]);
                }
            }
        }

        @Override
        public void error(ApiRespondData respondData) {
            String[] msg = respondData.getMessages();
            Logger.error("chl", " error message : " + msg);
            if (msg != null && msg.length > 0) {
                ManagerApp.getInstance().showMessage(msg[0]);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under request code 215 are told apart by the title extra, which matches the
        // titles this screen passes to openSingleItemButtonSelect for delivery type, goods type
        // and cancel reason.
        if (requestCode == 215) {
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("title");
                if (getString(R.string.title_deliver_type).equals(title)) {
                    // The position indexes RamState.deliverBeans, the same list the chooser in
                    // onClick was built from. That list must not change while the chooser is open,
                    // or the index may select another entry.
                    int position = data.getIntExtra("defaultPosition", -1);
                    int typeId = RamState.deliverBeans.get(position).getTypeId();
                    // Type 0 ships the order directly without a delivery order. Types 2 and 5 ask
                    // for package details first, type 4 asks for a goods type first, and any other
                    // type creates a delivery order only if the order has none yet.
                    switch (typeId) {
                        case 0:
                            showLoadingRes(R.string.takeout_order_deliverying);
                            sendDeliveryOrder(order.getOrderNo());
                            break;
                        case 2:
                        case 5:
                            showPackageDialog(typeId);
                            break;
                        case 4:
                            loadDeliverGoodsTypes();
                            break;
                        default:
                            if (order.getLogisticsOrderUid() == 0) {
                                // Defers fetchDeliverOrder to a later pass of the main thread, so
                                // it runs after onActivityResult has returned.
                                deliveryTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchDeliverOrder();
                                    }
                                });
                            }
                            break;
                    }
                } else if (getString(R.string.title_deliver_goods_type).equals(title)) {
                    int position = data.getIntExtra("defaultPosition", -1);
                    // The chosen goods type is stored on the order before fetchDeliverOrder runs,
                    // so the delivery request sent from there can include it.
                    int goodsType = cargoTypes.get(position).getType();
                    order.setCargoType(goodsType);
                    deliveryTv.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchDeliverOrder();
                        }
                    });
                } else if (getString(R.string.title_cancel_reason).equals(title)) {
                    showLoadingText(ViewUtil.getString2(R.string.deliver_canceling));
                    int position = data.getIntExtra("defaultPosition", -1);
                    // Cancels the current delivery order with the chosen reason's id and text. The
                    // index comes from the same cancelReasons array the chooser list was built
                    // from.
                    WebOrderHelper.cancelLogisticsOrder(logisticsOrderUid, cancelReasons[position].getId(),
                            cancelReasons[position].getReason(),
                            3,
                            new ResponseListener() {
                                @Override
                                public void success(ApiRespondData respondData) {
                                    dismissLoading();
                                    if (respondData.isSuccess()) {
                                        // Stores state -1 and logistics type 1 on the order and in
                                        // the cache. Because the type is no longer 0, a later tap
                                        // on the title's right button goes straight to
                                        // cancelOrderOrRefund.
                                        order.setState(-1);
                                        order.setLogisticsOrderType(1);
                                        OrderCache.getInstance().update(order);
                                        // When the delivery cancel was part of cancelling the
                                        // whole order, the flow continues to the order cancel or
                                        // refund. Otherwise only the delivery is dropped, and the
                                        // strip is refreshed.
                                        if (cancelAfterDeliver) {
                                            cancelOrderOrRefund();
                                        } else {
                                            showToastText(ViewUtil.getString2(R.string.cancel_success));
                                            updateStateButtons(-1);
                                            WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverRefreshCallback());
                                        }
                                    } else {
                                        String[] msg = respondData.getMessages();
                                        Logger.error("chl", " error message : " + msg);
                                        if (msg != null && msg.length > 0) {
                                            WarningDialog2 dialog = WarningDialog2.newTextInstance(ViewUtil.getString2(R.string.title_cancel_deliver_fail), msg[0]);
                                            dialog.setSingleButtonMode(true);
                                            // activeInstance is used because this code runs inside
                                            // an anonymous listener, where this is not the
                                            // activity.
                                            dialog.showFromActivity(activeInstance);
                                        }
                                    }
                                }

                                @Override
                                public void error(ApiRespondData respondData) {
                                    dismissLoading();
                                    String[] msg = respondData.getMessages();
                                    Logger.error("chl", " error message : " + msg);
                                    if (msg != null && msg.length > 0) {
                                        ManagerApp.getInstance().showMessage(msg[0]);
                                    }
                                }
                            }
                    );
                }
            }
        } else if (DeliverDetailActivity.Companion.getDeliverRequestCode() == requestCode) {
            if (RESULT_OK == resultCode) {
                // Both the field and the order are reset to 0, so later checks on either one see
                // no delivery order.
                logisticsOrderUid = 0L;
                order.setLogisticsOrderUid(0L);
                OrderCache.getInstance().update(order);
                deliverLl.setVisibility(View.GONE);
                lineFl.setVisibility(View.GONE);
                showLoadingRes(R.string.takeout_order_deliverying);
                sendDeliveryOrder(order.getOrderNo());
            } else if (1 == resultCode) {
                // Only state, delivery id, type and platform are copied from the returned order;
                // the rest of the local order is left unchanged.
                ProductOrderAndItems requestOrder = (ProductOrderAndItems) data.getSerializableExtra(DeliverDetailActivity.Companion.getDeliverEntityKey());
                int state = requestOrder.getState();
                long deliverUid = requestOrder.getLogisticsOrderUid();
                int type = requestOrder.getLogisticsOrderType();
                String platform = requestOrder.getLogisticsPlatform();

                logisticsOrderUid = deliverUid;
                order.setState(state);
                order.setLogisticsOrderUid(logisticsOrderUid);
                order.setLogisticsOrderType(type);
                order.setLogisticsPlatform(platform);
                updateStateButtons(order.getState());
                WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverRefreshCallback());
            }
        }
    }

    @OnClick({R.id.deliver_ll, R.id.order_receive_tv, R.id.order_kds_tv, R.id.order_delivery_tv, R.id.order_checkout_tv, R.id.copy_btn})
    public void onClick(View v) {
        // The state is read once at click time, so the kitchen dialog's callback compares against
        // the state as it was when the button was tapped.
        final String orderNo = order.getOrderNo();
        final int state = order.getState();
        switch (v.getId()) {
            case R.id.deliver_ll:
                ActivityNavigator.openDeliverDetail(activeInstance, order);
                break;
            case R.id.order_receive_tv:
                showLoadingRes(R.string.takeout_order_receiving);
                receiveOrder(orderNo);
                break;
            case R.id.order_kds_tv:
                // 打印厨打
                WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByTitleMsgRes(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc);
                warningDialog2.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_not));
                warningDialog2.setOkText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_kds_confirm_yes));
                warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent intent) {
                        if (state != 100) {
                            updateStateButtons(100);
                            OrderCache.getInstance().updateState(order.getId(), 100);
                            order.setState(100);
                        }
                        WebOrderHelper.printWebOrder(order);
                    }

                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                warningDialog2.showFromActivity(this);
                break;
            case R.id.order_delivery_tv:
                // Ignores a second tap that arrives too soon, so two delivery flows cannot start
                // at once.
                if (DeviceUtil.isFastClick()) {
                    return;
                }
                // Orders that need a delivery platform go through platform selection; all others
                // are shipped directly below.
                if (OrderHelper.needSelectLogistics(order)) {
                    // With exactly two delivery choices, no chooser is shown and the entry at
                    // index 1 is used. For example, deliverBeans [A, B] behaves as if B had been
                    // picked.
                    if (RamState.deliverBeans.size() == 2) {
                        int typeId = RamState.deliverBeans.get(1).getTypeId();
                        switch (typeId) {
                            case 2:
                            case 5:
                                showPackageDialog(typeId);
                                break;
                            case 4:
                                loadDeliverGoodsTypes();
                                break;
                            default:
                                if (order.getLogisticsOrderUid() == 0) {
                                    fetchDeliverOrder();
                                }
                                break;
                        }
                        return;
                    }
                    // The chooser rows are built in deliverBeans order, so the position returned
                    // in onActivityResult maps straight back to that list. The -1 means no row is
                    // preselected.
                    ArrayList<SingleItemSelectBean> deliverTypes = new ArrayList<>();
                    for (int i = 0; i < RamState.deliverBeans.size(); i++) {
                        String item = RamState.deliverBeans.get(i).getType();
                        int typeRes = ViewUtil.getLogoRes(RamState.deliverBeans.get(i).getTypeId());
                        deliverTypes.add(new SingleItemSelectBean(typeRes, item));
                    }
                    ActivityNavigator.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_type), deliverTypes, -1, getString(R.string.deliver));
                } else {
                    showLoadingRes(R.string.takeout_order_deliverying);
                    sendDeliveryOrder(orderNo);
                }
                break;
            case R.id.order_checkout_tv:
                showLoadingRes(R.string.takeout_order_checkout_online);
                // With a customer number, the member is looked up first, and the memberInfo branch
                // of onHttpRespond saves the member and then checks out. Without a number,
                // checkout starts at once.
                String customerNumber = order.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    //需要查询会员
                    String tag = logTag + "memberInfo";
                    WebOrderHelper.queryCustomerByNumber(customerNumber, tag);
                    addRequestTag(tag);
                } else {
                    // 在线收款
                    checkoutOrder(orderNo);
                }
                break;
            case R.id.copy_btn:
                // The clip holds the name, then the phone, then the address only when it has text.
                // For example, a name, a phone and an empty address give a clip with two items.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    String customerAddress = order.getCustomerAddress();
                    ClipData clipData = ClipData.newPlainText("storefront", order.getCustomerName());
                    String phone = order.getCustomerTel();
                    clipData.addItem(new ClipData.Item(phone));
                    if (StringUtil.hasText(customerAddress)) {
                        clipData.addItem(new ClipData.Item(customerAddress));
                    }
                    clipboardManager.setPrimaryClip(clipData);
                    showToastRes(R.string.copy_success_hint);
                }
                break;
        }

    }

    /**
     * Starts the server checkout. The reply is handled by the checkoutOrder branch of
     * onHttpRespond, which calls handleCheckoutResult.
     */
    private void checkoutOrder(String orderNo) {
        String tag = logTag + "checkoutOrder";
        if (WebOrderHelper.completeWebOrder(orderNo, tag)) {
            addRequestTag(tag);
        }
    }

    /**
     * Confirms a new order on the server. The reply only updates the state and dismisses the
     * loading dialog started by the click.
     */
    private void receiveOrder(String orderNo) {
        String tag = logTag + "receivedOrder";
        if (WebOrderHelper.confirmNewWebOrder(orderNo, tag)) {
            addRequestTag(tag);
        }
    }

    /**
     * Ships the order on the server. The reply may save a ticket and, for pay type 2, offer to
     * check out right away.
     */
    private void sendDeliveryOrder(String orderNo) {
        String tag = logTag + "deliveryOrder";
        if (WebOrderHelper.shipWebOrder(orderNo, tag)) {
            addRequestTag(tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_detail);
        // Views must be bound before bindOrderViews and before any bus event that calls
        // updateStateButtons.
        ButterKnife.bind(this);

        // Registering on the bus is what lets onHttpRespond and onTakeOutOrderAutoEvent receive
        // events.
        registerBus();

        // The order comes from the extras, or else from OrderCache by the hang receipt's web order
        // number. When that lookup finds nothing, onCreate closes the screen before binding views.
        if (getIntent() != null) {
            order = (ProductOrderAndItems) getIntent().getSerializableExtra("args_order");
            hangReceipt = (HangReceipt) getIntent().getSerializableExtra("args_hang_receipt");
            if (order == null && hangReceipt != null) {
                order = OrderCache.getInstance().findByWebOrderNo(hangReceipt.getWebOrderNo());
                if (order == null) {
                    finish();
                    return;
                }
            }
            // The delivery id is seeded from the order, so an order that already has a delivery
            // shows the delivery strip in bindOrderViews.
            logisticsOrderUid = order.getLogisticsOrderUid();
        }
        bindOrderViews();
    }

    /**
     * Fills every section once from the order. Fee and payment rows are appended with addView, so
     * calling this a second time would add duplicate rows.
     */
    private void bindOrderViews() {

        titleTv.setText(R.string.takeout_detail_title);
        rightTv.setText(R.string.order_cancel);
        rightTv.setClickable(true);
        // The pattern shows month, day and 24-hour time, without a year, and is used for the
        // delivery, reservation and order times.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        // Delivery types 1 and 2 show fixed labels. Any other type shows the delivery time, or
        // else the reservation time, or else the deliver-now label.
        Integer deliveryType = order.getDeliveryType();
        if (deliveryType == 1) {
            deliveryTv.setText(R.string.delivery_self);
        } else if (deliveryType == 2) {
            deliveryTv.setText(R.string.instore);
        } else {
            Date deliveryTime = order.getDeliveryTime();
            if (deliveryTime != null) {
                String timeStr = sdf.format(deliveryTime);
                // The delivery time comes before its label here, while the reservation text below
                // puts the label first.
                deliveryTv.setText(timeStr + deliveryTv.getResources().getString(R.string.takeout_order_delivery));
            } else {
                Date reserveTime = order.getReservationTime();
                if (reserveTime != null) {
                    String timeStr = sdf.format(reserveTime);
                    deliveryTv.setText(ViewUtil.getString2(R.string.takeout_reversation) + timeStr);
                } else {
                    deliveryTv.setText(ViewUtil.getString2(R.string.takeout_order_delivery_now));
                }
            }

        }

        //地址
        String customerName = order.getCustomerName();
        String customerTel = order.getCustomerTel();
        String address = order.getCustomerAddress();
        StringBuilder customerBuilder = new StringBuilder();
        // The customer text is the name and phone on one line and the address on the next.
        customerBuilder.append(customerName).append(" ").append(customerTel).append("\n").append(address);
        customerInfoTv.setText(customerBuilder);

        String remark = order.getComment();
        if (!TextUtils.isEmpty(remark)) {
            remarkLl.setVisibility(View.VISIBLE);
            remarkTv.setText(remark);
        } else {
            remarkLl.setVisibility(View.GONE);
        }
        dateTimeTv.setText(sdf.format(order.getDatetime()));

        List<Item> productList = order.getOrderItems();
        Logger.error("chl", "productList size >>> " + productList.size());
        // The items total is summed from each item's product total, not taken from the order
        // total. For example, items of 12.50 and 7.50 show 20.00 even when fees raise the order
        // total.
        BigDecimal items_total_amount=BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(productList)) {
            ProductAdapter productAdapter = new ProductAdapter(this, productList);
            productLv.setAdapter(productAdapter);
            for(Item item : productList){
                items_total_amount = items_total_amount.add(item.getProductTotalAmount());
            }
        } else {
            productLv.setVisibility(View.GONE);
        }

        // 添加商品总数量项
        String total_qty = getString(R.string.takeout_total_qty, order.getTotalQuantity().intValue());
        TakeoutFeeView totalQtyView = new TakeoutFeeView(this, total_qty, null);
        orderFeeLl.addView(totalQtyView.getRootView());
        // 添加商品总金额项
        String left_content = ViewUtil.getString2(R.string.takeout_order_product_total_amount);
        String right_content = AppConstants.currencySymbol + NumberUtils.formatDefault(items_total_amount);
        TakeoutFeeView totalFeeView = new TakeoutFeeView(this, left_content, right_content);
        orderFeeLl.addView(totalFeeView.getRootView());
        // 添加配送费项
        left_content = ViewUtil.getString2(R.string.takeout_order_shipping_fee);
        right_content = "+" + AppConstants.currencySymbol + NumberUtils.formatDefault(order.getShippingFee());
        TakeoutFeeView shippingFeeView = new TakeoutFeeView(this, left_content, right_content);
        orderFeeLl.addView(shippingFeeView.getRootView());
        // Extra fee rows are placed after the shipping fee and before the package and tax rows.
        addExtraFeeRows(order.getExtraFees());

        // 添加包装费
        BigDecimal result = order.getPackageFee();
        // Package and tax rows appear only when the amount is above zero, so null, zero or
        // negative amounts add no row.
        if (result != null && result.compareTo(BigDecimal.ZERO) > 0) {
            left_content = ViewUtil.getString2(R.string.takeout_order_package_fee);
            right_content = "+" + AppConstants.currencySymbol + NumberUtils.formatDefault(order.getPackageFee());
            TakeoutFeeView packageFeeView = new TakeoutFeeView(this, left_content, right_content);
            orderFeeLl.addView(packageFeeView.getRootView());
        }
        //添加税费
        result = order.getTaxFee();
        if (result != null && result.compareTo(BigDecimal.ZERO) > 0) {
            right_content = "+" + AppConstants.currencySymbol + NumberUtils.formatDefault(order.getTaxFee());
            TakeoutFeeView taxFeeView = new TakeoutFeeView(this, ViewUtil.getString2(R.string.tax_amount), right_content);
            orderFeeLl.addView(taxFeeView.getRootView());
        }
        // 应收金额
        left_content = ViewUtil.getString2(R.string.takeout_order_receivable_amount);
        // The receivable row uses the order total and is the only fee row shown in blue.
        right_content = AppConstants.currencySymbol + NumberUtils.formatDefault(order.getTotalAmount());
        TakeoutFeeView receivableView = new TakeoutFeeView(this, left_content, right_content);
        receivableView.setLeftTextStyle(0, ViewUtil.getColor2(R.color.pp_blue));
        receivableView.setRightTextStyle(0, ViewUtil.getColor2(R.color.pp_blue));
        orderFeeLl.addView(receivableView.getRootView());

        // 加入支付方式
        List<OrderPayInfo> orderPayinfos = order.getOrderPayinfos();
        // Each recorded payment gets its own row. Without any, a single row shows the full total
        // under a name taken from the payment method, the pay type or the order source.
        if (ListUtils.isNotEmpty(orderPayinfos)) {
            for (OrderPayInfo orderPayInfo : orderPayinfos) {
                String name = WebOrderHelper.getPayMethodName(orderPayInfo.getPayMethodName());
                right_content = AppConstants.currencySymbol + NumberUtils.formatDefault(orderPayInfo.getPayAmount());
                orderPayLl.addView(new TakeoutFeeView(this, name, right_content).getRootView());
            }

        } else {
            String paymentMethod = order.getPaymentMethod();
            if (!TextUtils.isEmpty(paymentMethod)) {
                left_content = WebOrderHelper.getPayMethodName(paymentMethod);
            } else {
                // Pay type 1 shows the cash-on-delivery label. For other pay types the label
                // depends on whether the order source is ZIYING_PLATFORM.
                if (order.getPayType() == 1) {
                    left_content = ViewUtil.getString2(R.string.takeout_order_cash_on_delivery);
                } else {
                    if (order.getOrderSource().equals("ZIYING_PLATFORM")) {
                        left_content = ViewUtil.getString2(R.string.order_source_ziying_platform_pay);
                    } else {
                        left_content = ViewUtil.getString2(R.string.takeout_order_pay_online);
                    }
                }
            }
            right_content = AppConstants.currencySymbol + NumberUtils.formatDefault(order.getTotalAmount());
            orderPayLl.addView(new TakeoutFeeView(this, left_content, right_content).getRootView());
        }
        // 加入实收金额
        left_content = ViewUtil.getString2(R.string.takeout_order_received_amount);
        right_content = NumberUtils.formatDefault(order.getTotalAmount());
        TakeoutFeeView recieveAmountView = new TakeoutFeeView(this, left_content, right_content);
        recieveAmountView.setLeftTextStyle(0, ViewUtil.getColor2(R.color.pp_blue));
        recieveAmountView.setRightTextStyle(0, ViewUtil.getColor2(R.color.pp_blue));
        orderPayLl.addView(recieveAmountView.getRootView());
        //是否支持KDS
        if ("餐饮行业".equals(RamState.user.getIndustry()) || "烘焙行业".equals(RamState.user.getIndustry())) {
            orderKdsLl.setVisibility(View.VISIBLE);
            orderKdsArrow.setVisibility(View.VISIBLE);
        } else {
            orderKdsLl.setVisibility(View.GONE);
            orderKdsArrow.setVisibility(View.GONE);
        }

        Integer orderState = order.getState();
        // State 101 or -1 labels the delivery button as delivering. Any other state labels it by
        // delivery type, and updateStateButtons may later change that text.
        updateStateButtons(orderState);
        if (orderState == 101 || orderState == -1) {
            orderDeliveryTv.setText(getString(R.string.delivering));
        } else {
            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                orderDeliveryTv.setText(R.string.order_delivery);
            } else {
                orderDeliveryTv.setText(R.string.instore);
            }
        }

        // The delivery strip is shown only when a delivery order exists and the order is not in
        // state 3.
        if (logisticsOrderUid != 0 && orderState != 3) {
            deliverLl.setVisibility(View.VISIBLE);
            lineFl.setVisibility(View.VISIBLE);
            // Posted so the views are laid out before they are measured. The indicator is centred
            // under the delivery button; for example, a button at x 300 that is 200 wide, with a
            // 20-wide indicator, puts the indicator at 300 + 100 - 10 = 390.
            deliverLl.post(new Runnable() {
                @Override
                public void run() {
                    //设置指示器的位置
                    int location[] = new int[2];
                    orderDeliveryTv.getLocationOnScreen(location);
                    int indicatorX = location[0];
                    int width = indicatorIv.getMeasuredWidth();
                    indicatorX += orderDeliveryTv.getMeasuredWidth() / 2 - width / 2;
                    indicatorIv.layout(indicatorX, indicatorIv.getTop(), indicatorX + width, indicatorIv.getBottom());
                    //状态
                    WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new DeliverRefreshCallback());
                }
            });

        } else {
            deliverLl.setVisibility(View.GONE);
            lineFl.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all four action buttons to white, gray and disabled, then turns on only those that
     * fit the given state. States with no case, such as 4, leave all four disabled, and state 3
     * also hides the delivery strip.
     */
    private void updateStateButtons(int orderState) {

        int grayColor = ViewUtil.getColor2(R.color.takeout_order_item_completed);
        int whiteColor = ViewUtil.getColor2(R.color.white);
        orderReceiveTv.setBackgroundResource(R.color.white);
        orderReceiveTv.setTextColor(grayColor);
        orderKdsTv.setBackgroundResource(R.color.white);
        orderKdsTv.setTextColor(grayColor);
        orderDeliveryTv.setBackgroundResource(R.color.white);
        orderDeliveryTv.setTextColor(grayColor);
        orderCheckoutTv.setBackgroundResource(R.color.white);
        orderCheckoutTv.setTextColor(grayColor);
        orderReceiveTv.setEnabled(false);
        orderKdsTv.setEnabled(false);
        orderDeliveryTv.setEnabled(false);
        orderCheckoutTv.setEnabled(false);
        switch (orderState) {
            case 0:
            case 1:
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderReceiveTv.setTextColor(whiteColor);
                orderReceiveTv.setEnabled(true);
                break;
            case 2:
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderCheckoutTv.setTextColor(whiteColor);
                orderCheckoutTv.setEnabled(true);
                break;
            case 5:
            case 8:
                // In states 5 and 8 the kitchen button offers a first print. In state 100 it is
                // relabelled for printing again.
                orderKdsTv.setText(R.string.order_kds);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(whiteColor);
                orderKdsTv.setEnabled(true);

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(whiteColor);
                orderDeliveryTv.setEnabled(true);
                break;
            case 100:
                orderKdsTv.setText(R.string.takeout_order_kds_again);
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderKdsTv.setTextColor(whiteColor);
                orderKdsTv.setEnabled(true);

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(whiteColor);
                orderDeliveryTv.setEnabled(true);
                break;
            case -1:
            // In states -1 and 101 the delivery button is highlighted and labelled as delivering
            // but stays disabled.
            case 101:
                orderDeliveryTv.setText(ViewUtil.getString2(R.string.delivering));
                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg);
                orderDeliveryTv.setTextColor(whiteColor);
                orderDeliveryTv.setEnabled(false);
                break;
            case 3:
                orderDeliveryTv.setText(R.string.order_delivery);
                deliverLl.setVisibility(View.GONE);
                lineFl.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Receives every API response on the bus but acts only on tags this screen registered. It
     * branches to member lookup, refund, or the four order actions, which share the step of
     * copying the returned state into the buttons, the cache and the order.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        if (requestTags.contains(tag)) {
            // Saves the first found customer whose number matches the order's. Checkout then
            // starts whether or not any match was found.
            if (tag.equals(logTag + "memberInfo")) {
                if (apiRespondData.isSuccess()) {
                    List<SdkCustomer> customerList = ((SdkCustomerSearch) apiRespondData.getResult()).getSdkCustomers();
                    for (SdkCustomer customer : customerList) {
                        if (customer.getNumber().equals(order.getCustomerNumber())) {
                            TicketCustomer webTicketCustomer = new TicketCustomer(customer, order.getOrderNo());
                            CustomerCache.getInstance().save(webTicketCustomer);
                            break;
                        }
                    }
                    checkoutOrder(order.getOrderNo()); // 收银操作
                } else {
                    dismissLoading();
                    showToastRes(R.string.web_order_customer_error);
                }
            } else if (tag.contains("web_order_refund")) {
                // A successful refund response is followed by cancelling the web order.
                if (apiRespondData.isSuccess()) {
                    showToastRes(R.string.refund_success);
                    // The order is cancelled only after the refund succeeds, and that cancel reply
                    // then finishes the screen.
                    cancelOrder(order.getOrderNo());
                } else {
                    dismissLoading();
                    String[] msg = apiRespondData.getMessages();
                    if (msg != null && msg.length > 0) {
                        showToastText(msg[0]);
                    }
                }
            } else {
                // The four order actions share this path. A success with no result only dismisses
                // the loading dialog.
                int orderId = order.getId();
                if (apiRespondData.isSuccess()) {
                    OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                    if (result != null) {
                        int state = result.getState();
                        int payType = order.getPayType();
                        if (tag.equals(logTag + "cancelOrder")) {
                            updateStateButtons(state);
                            OrderCache.getInstance().updateState(orderId, state);
                            order.setState(state);
                            // finishWithResult closes the screen only when it was opened from a
                            // hang receipt. Otherwise the screen stays open showing the new state.
                            finishWithResult();
                            dismissLoading();
                        } else if (tag.equals(logTag + "receivedOrder")) {
                            updateStateButtons(state);
                            OrderCache.getInstance().updateState(orderId, state);
                            order.setState(state);
                            dismissLoading();
                        } else if (tag.equals(logTag + "deliveryOrder")) {
                            // Skipped when fetchDeliverOrder already saved the ticket for this
                            // order.
                            if (!deliveryOrderSent && (order.getDeliveryType() == 0 || order.getDeliveryType() == 4)) {
                                WebOrderHelper.saveOrderAsTicket(order);
                            }
                            updateStateButtons(state);
                            OrderCache.getInstance().updateState(orderId, state);
                            order.setState(state);
                            dismissLoading();
                            // 配送成功
                            if (payType == 2) {
                                // For pay type 2 the user is offered checkout right away.
                                // Confirming calls performClick on the checkout button, so it
                                // follows the same path as a tap.
                                WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByTitleMsgRes(R.string.takeout_order_checkout_warning,
                                        R.string.takeout_order_checkout_warning_desc);
                                warningDialog2.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                                warningDialog2.setOkText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                                warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onResult(Intent intent) {
                                        Logger.error("chl", "发货成功，收银单据");
                                        orderCheckoutTv.performClick();
                                    }

                                    @Override
                                    public void onOpened() {

                                    }

                                    @Override
                                    public void onCancelled() {
                                        Logger.error("chl", "发货成功 下次再说");
                                    }
                                });
                                warningDialog2.showFromActivity(this);
                            }
                        } else if (tag.equals(logTag + "checkoutOrder")) {
                            updateStateButtons(state);
                            OrderCache.getInstance().updateState(orderId, state);
                            order.setState(state);
                            dismissLoading();
                            handleCheckoutResult(result, payType);
                        }
                    } else {
                        dismissLoading();
                    }
                } else {
                    // A failed reply may still carry the server's state. A failed checkout with
                    // state 4 goes to handleCheckoutResult with isDirty as errorCode. For example,
                    // isDirty 1 shows the already-checked-out toast instead of the server message.
                    OrderStateResult stateResult = (OrderStateResult) apiRespondData.getResult();
                    int errorCode = -1;
                    if (stateResult != null) {
                        int state = stateResult.getState();
                        order.setState(state);
                        if (tag.equals(logTag + "checkoutOrder") && state == 4) {
                            errorCode = stateResult.getIsDirty();
                            handleCheckoutResult(stateResult, order.getPayType());
                        } else if (state == 3) {
                            // State 3 finishes the screen, and the buttons and cache are still
                            // updated after that.
                            finishWithResult();
                        }
                        updateStateButtons(state);
                        OrderCache.getInstance().updateState(orderId, state);
                    }
                    // The server message is shown only when the failure was not handled as a
                    // checkout in state 4.
                    if (errorCode == -1) {
                        String[] msg = apiRespondData.getMessages();
                        if (msg != null && msg.length > 0) {
                            showToastText(msg[0]);
                        }
                    }

                    dismissLoading();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always returns the current order to the caller before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.error("chl", "keyCode " + keyCode);
            returnOrderResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    //处理收款结果
    private void handleCheckoutResult(OrderStateResult result, int payType) {
        // Only isDirty 0 continues. Any other value only shows the already-checked-out toast.
        if (result.getIsDirty() == 0) {
            // Pay type 2 saves a local ticket in the background with an empty refund list. Other
            // pay types load the order into a sale, open its detail and finish.
            if (payType == 2) {
                ArrayList<SdkTicketItem> refundList = new ArrayList<>();
                WebOrderHelper.saveLocalOrderAsync(order, refundList, hangReceipt != null, new TicketCallback() {
                    @Override
                    public void onTicket(final Ticket ticket) {
                        // The dialog appears only when the screen is resumed. If it is not, the
                        // ticket is still saved but the screen stays as it is.
                        if (getResumed()) {
                            //提示打印
                            WarningDialog2 warningDialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.takeout_order_online,
                                    R.string.takeout_order_checkout_complete_desc);
                            warningDialog.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                            warningDialog.setOkText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                            warningDialog.setListener(new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onResult(Intent intent) { //直接完成
                                    Logger.error("chl", "收银成功！直接完成");
                                    finishWithResult();
                                }

                                @Override
                                public void onCancelled() {//打印
                                    Logger.error("chl", "收银成功！打印小票");
                                    List<Product> printProduct = WebOrderHelper.buildProducts(order);
                                    BusService.getInstance().post(new ReceiptPrinter(ticket, printProduct, 0, null));
                                    finishWithResult();
                                }

                                @Override
                                public void onOpened() {

                                }
                            });
                            warningDialog.showFromActivity(activeInstance);
                        }
                    }
                });
            } else {
                WebOrderHelper.loadWebOrderToSale(order);
                TakeoutOrderHelper.openOrderDetail(this, order);
                finishWithResult();
            }
            // The hang receipt is deleted for both pay types, right after the background save has
            // started.
            WebOrderHelper.deleteHangReceipt(order.getDeliveryType(), result.getState(), order.getOrderNo());
        } else {
            showToastRes(R.string.takeout_order_have_checkouted);
        }
    }

    @Subscribe
    public void onTakeOutOrderAutoEvent(TakeOutOrderAutoEvent event) {
        int state = event.getState();
        // Events for other orders are ignored. For a match, only the field and the buttons change,
        // not OrderCache.
        if (event.getOrderNo().equals(order.getOrderNo())) {
            Logger.error("chl", "Detail onTakeOutOrderAutoEvent");
            int preState = order.getState();
            order.setState(state);
            updateStateButtons(state);
        }
    }

    /**
     * Deletes the hang receipt for the order's current state. The screen closes with OK only when
     * it was opened from a hang receipt.
     */
    private void finishWithResult() {
        if (order != null) {
            WebOrderHelper.deleteHangReceipt(order.getDeliveryType(), order.getState(), order.getOrderNo());
            if (hangReceipt != null) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View titleView) {
        Logger.error("chl", "onTitleLeftClick????");
        returnOrderResult();
    }

    /**
     * Passes the order, with its latest local state, back to the caller and closes the screen.
     */
    private void returnOrderResult() {
        Intent dataResult = new Intent();
        dataResult.putExtra("args_order", order);
        setResult(RESULT_OK, dataResult);
        finish();
    }

    @Override
    public void onTitleRightClick(View titleView) {
        Logger.error("chl", "onTitleRightClick????");
        // 已取消的话，则不再走取消流程
        if (order.getState() == 3) {
            showToastRes(R.string.takeout_order_canceed);
            finishWithResult();
            return;
        }

        // When a type 0 delivery order exists, its latest status is checked first. With no
        // distribution entries, the order counts as fresh and not failed.
        if (order.getLogisticsOrderUid() != 0 && order.getLogisticsOrderType() == 0) {
            WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, new ResponseListener() {
                @Override
                public void success(ApiRespondData respondData) {
                    if (respondData.isSuccess()) {
                        TakeoutDeliverOrderDetail detail = (TakeoutDeliverOrderDetail) respondData.getResult();
                        boolean fresh = true;
                        boolean failed = false;
                        if (detail != null && detail.getDistributionInfos() != null && detail.getDistributionInfos().length > 0) {
                            LogisticsOrderDistributionInfo info = detail.getDistributionInfos()[detail.getDistributionInfos().length - 1];
                            Integer status = info.getCurrentStatus();
                            // Status 10 or 100 blocks the cancel. Status 70 or 101 skips the
                            // delivery cancel and cancels the order directly. Any other status,
                            // for example 5, opens the cancel-reason chooser so the delivery is
                            // cancelled before the order.
                            fresh = status != 10 && status != 100;
                            failed = status == 70 || status == 101;
                        }
                        if (!fresh) {
                            showToastText(ViewUtil.getString2(R.string.order_delivering_cancel_fail));
                        } else {
                            if (failed) {
                                cancelOrderOrRefund();
                            } else {
                                cancelAfterDeliver = true;
                                loadCancelReasons();
                            }
                        }
                    } else {
                        String[] msg = respondData.getMessages();
                        Logger.error("chl", " error message : " + msg);
                        if (msg != null && msg.length > 0) {
                            ManagerApp.getInstance().showMessage(msg[0]);
                        }
                    }
                }

                @Override
                public void error(ApiRespondData respondData) {
                    String[] msg = respondData.getMessages();
                    Logger.error("chl", " error message : " + msg);
                    if (msg != null && msg.length > 0) {
                        ManagerApp.getInstance().showMessage(msg[0]);
                    }
                }
            });
        } else {
            cancelOrderOrRefund();
        }
    }

    /**
     * Orders from ZIYING_MINIAPP paid by the method checked here are refunded first, and the
     * refund reply then cancels the order. All other orders are cancelled directly.
     */
    private void cancelOrderOrRefund() {
        String paymentMethod = order.getPaymentMethod();
        if ("ZIYING_MINIAPP".equals(order.getOrderSource()) && "Wxpay".equalsIgnoreCase(paymentMethod)) {
            // 微信退款
            if(order.getState()==4){
                showToastRes(R.string.web_order_cancel_warning);
                return;
            }
            showLoadingRes(R.string.takeout_order_canceling);
            // The refund request is sent under the logged-in cashier's uid.
            long cashierUid = RamState.cashierData.getLoginCashier().getUid();
            WebOrderHelper.requestRefund(cashierUid, order.getOrderNo(), order.getTotalAmount(),
                    34,
                    logTag + "web_order_refund");
            addRequestTag(logTag + "web_order_refund");
        } else {
            showLoadingRes(R.string.takeout_order_canceling);
            cancelOrder(order.getOrderNo());
        }
    }

    /**
     * Loads cancel reasons for the order's delivery platform. An empty result shows a toast, and
     * otherwise the chooser opens, with its result handled under the cancel-reason title in
     * onActivityResult.
     */
    private void loadCancelReasons() {
        //查询原因
        showLoadingText(ViewUtil.getString2(R.string.loading));
        WebOrderHelper.queryCancelReasons(103, order.getLogisticsPlatform(), new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                dismissLoading();
                if (respondData.isSuccess()) {
                    cancelReasons = (DeliverOrderCancelReason[]) respondData.getResult();
                    if (cancelReasons == null || cancelReasons.length == 0) {
                        showToastRes(R.string.can_not_get_message);
                    } else {
                        ArrayList<SingleItemSelectBean> list = new ArrayList<>();
                        for (DeliverOrderCancelReason reason : cancelReasons) {
                            list.add(new SingleItemSelectBean(reason.getReason()));
                        }
                        ActivityNavigator.openSingleItemButtonSelect(activeInstance,
                                getString(R.string.title_cancel_reason), list, -1,
                                getString(R.string.deliver_cancel));
                    }
                } else {
                    String[] msg = respondData.getMessages();
                    Logger.error("chl", " error message : " + msg);
                    if (msg != null && msg.length > 0) {
                        ManagerApp.getInstance().showMessage(msg[0]);
                    }
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                dismissLoading();
                String[] msg = respondData.getMessages();
                Logger.error("chl", " error message : " + msg);
                if (msg != null && msg.length > 0) {
                    ManagerApp.getInstance().showMessage(msg[0]);
                }
            }
        });

    }

    /**
     * Lists the order's items in the product list. A null list gives a count of 0, and item ids
     * are just row positions.
     */
    class ProductAdapter extends BaseAdapter {
        private List<Item> items;
        private Context context;

        public ProductAdapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder productViewHolder;
            // A new row is inflated only when no recycled view is given, and the holder is kept in
            // the view's tag so recycled rows reuse their bound views.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_takeout_detail, parent, false);
                productViewHolder = new ProductViewHolder(convertView);
                convertView.setTag(productViewHolder);
            } else {
                productViewHolder = (ProductViewHolder) convertView.getTag();
            }
            productViewHolder.bindItem(items.get(position));
            return convertView;
        }

        class ProductViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.remark_tv)
            TextView remarkTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;

            public ProductViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

            /**
             * For orders whose source is not a takeout source, the local product's attribute text
             * is appended in parentheses, for example "Latte" with "Large" gives "Latte(Large)".
             * The quantity is cut to a whole number, so 1.5 shows as x1.
             */
            public void bindItem(Item item) {
                String name = item.getProductName();
                BigDecimal quantity = item.getProductQuantity();
                if (!WebOrderHelper.isTakeoutSource(order.getOrderSource())) {
                    SdkProduct sdkProduct = ProductDao.getInstance().findByUid(item.getProductUid());
                    if (sdkProduct != null) {
                        String attrText = SellingManager.getProductAttrText(sdkProduct);
                        if (!TextUtils.isEmpty(attrText)) {
                            name += "(" + attrText + ")";
                        }
                    }
                }
                nameTv.setText(name);
                String remark = WebOrderHelper.getAttributeText(item.getAttributes(), item.getComment());
                if (!TextUtils.isEmpty(remark)) {
                    remarkTv.setVisibility(View.VISIBLE);
                    remarkTv.setText(remark);
                } else {
                    remarkTv.setVisibility(View.GONE);
                }
                qtyTv.setText("x" + quantity.intValue());
            }
        }
    }

    /**
     * Fills the delivery strip from one distribution entry. The icon and color are reset first
     * because an earlier failure may have set them, and a status with no case leaves the text
     * unchanged.
     */
    private void showDeliverStatus(LogisticsOrderDistributionInfo info) {
        int typeId = WebOrderHelper.getDeliverTypeCode(order.getLogisticsPlatform());
        deliverTypeIv.setImageResource(ViewUtil.getLogoRes(typeId));
        deliverTypeTv.setText(WebOrderHelper.getDeliverName(order.getLogisticsPlatform()));
        deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        deliverStatusTv.setTextColor(ViewUtil.getColor2(R.color.deliver_status_color));
        int status = info.getCurrentStatus();
        switch (status) {
            case -1:
            case 101:
                // Statuses -1 and 101 both show the failure icon and text. Only 101 also shows the
                // entry's content, or the generic failure message when it has none.
                if (status == 101) {
                    String content = info.getContent();
                    if (StringUtil.hasText(content)) {
                        ManagerApp.getInstance().showMessage(content);
                    } else {
                        ManagerApp.getInstance().showMessageRes(R.string.deliver_fail);
                    }
                }
                Drawable drawable = getResources().getDrawable(R.drawable.error_deliver);
                deliverStatusTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                deliverStatusTv.setCompoundDrawablePadding(ViewUtil.dipToPx(8));
                deliverStatusTv.setText(getString(R.string.deliver_fail));
                deliverStatusTv.setTextColor(ViewUtil.getColor2(R.color.deliver_fail_color));
                break;
            case 100:
                Integer orderState = order.getState();
                // When delivery reaches status 100 and the order is not in state 8, 2 or 4, the
                // order is shipped on the server automatically.
                if (orderState != 8 && orderState != 2 && orderState != 4) {
                    showLoadingRes(R.string.takeout_order_deliverying);
                    sendDeliveryOrder(order.getOrderNo());
                }
                String updateDate = info.getUpdateTime();
                // Keeps characters 5 to 15. For a time shaped like year-month-day
                // hour:minute:second, that is month-day hour:minute.
                updateDate = updateDate.substring(5, 16);
                deliverStatusTv.setText(ViewUtil.getFormattedString(R.string.deliver_success, updateDate));
                break;
            case 5:
                deliverStatusTv.setText(ViewUtil.getString2(R.string.deliver_waiting_take));
                break;
            case 10://配送中
                String name = info.getDeliverName();
                String phone = info.getDeliverTel();
                String status_info = ViewUtil.getFormattedString(R.string.delivering_info, name, phone);
                SpannableString statusText = new SpannableString(status_info);
                //设置字体颜色
                statusText.setSpan(new ForegroundColorSpan(ViewUtil.getColor2(R.color.deliver_status_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                statusText.setSpan(new ForegroundColorSpan(ViewUtil.getColor2(R.color.deliver_order_no_color)), 6, status_info.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                //设置字体大小
                statusText.setSpan(new AbsoluteSizeSpan(16, true), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                statusText.setSpan(new AbsoluteSizeSpan(12, true), 6, status_info.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                deliverStatusTv.setText(statusText);
                break;
            case 1://待接单
                deliverStatusTv.setText(ViewUtil.getString2(R.string.deliver_waiting_receive));
                break;
            case 2:
                deliverStatusTv.setText(ViewUtil.getString2(R.string.deliver_waiting_retry_receive));
                break;
        }
    }

    private void loadDeliverGoodsTypes() {
        // Loads goods types for the single platform named here. The picked type is handled under
        // the goods-type title in onActivityResult.
        WebOrderHelper.queryDeliverGoodsTypes("ShunFeng", 104, new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                if (respondData.isSuccess()) {
                    DeliverGoodsType deliverGoodsType = (DeliverGoodsType) respondData.getResult();
                    if (deliverGoodsType == null || ListUtils.isEmpty(deliverGoodsType.getCargoTypes())) {
                        showToastRes(R.string.can_not_get_message);
                    } else {

                        cargoTypes = deliverGoodsType.getCargoTypes();
                        ArrayList<SingleItemSelectBean> list = new ArrayList<>();
                        for (int i = 0; i < cargoTypes.size(); i++) {
                            list.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
                        }
                        ActivityNavigator.openSingleItemButtonSelect(activeInstance,
                                getString(R.string.title_deliver_goods_type), list, -1,
                                getString(R.string.deliver));
                    }
                } else {
                    String[] msg = respondData.getMessages();
                    Logger.error("chl", " error message : " + msg);
                    if (msg != null && msg.length > 0) {
                        ManagerApp.getInstance().showMessage(msg[0]);
                    }
                }

            }

            @Override
            public void error(ApiRespondData respondData) {
                // This error path uses getAllErrorMessage and shows the whole text, unlike the
                // other handlers, which show only the first message.
                String msg = respondData.getAllErrorMessage();
                Logger.error("chl", " error message : " + msg);
                if (msg != null) {
                    ManagerApp.getInstance().showMessage(msg);
                }
            }
        });
    }

    /**
     * A fee above zero is shown as "+ " with the amount. A zero or negative fee is shown as "- "
     * with its absolute value, for example -3 shows "- " followed by the symbol and 3.
     */
    private void addExtraFeeRows(List<ProductorderExtraFee> extraFees) {
        if (ListUtils.isNotEmpty(extraFees)) {
            BigDecimal fee;
            String free_title;
            String free_content;
            for (ProductorderExtraFee extraFee : extraFees) {
                fee = extraFee.getFee();
                if (fee.compareTo(BigDecimal.ZERO) > 0) {
                    free_content = "+ ";
                } else {
                    fee = fee.abs();
                    free_content = "- ";
                }
                free_title = extraFee.getDesc();
                free_content += AppConstants.currencySymbol + NumberUtils.formatDefault(fee);
                orderFeeLl.addView(new TakeoutFeeView(this, free_title, free_content).getRootView());
            }
        }
    }

    private void showPackageDialog(int typeId) {
        PackageDialog.show(this, order.getTotalQuantity(), OrderHelper.getDeliverName(typeId), new DeliverPackageFragment.QuantityListener() {
            @Override
            public void onConfirm(BigDecimal cargoNum, BigDecimal cargoWeight, boolean useDeliverPackage) {
                // The delivery order is created only when the package count is above
                // QTY_LOWER_BOUND. Otherwise the confirm does nothing and no package fields
                // change.
                if (cargoNum.compareTo(NumberUtils.QTY_LOWER_BOUND) > 0) {
                    Logger.printConcatenated("打包信息：数量=", cargoNum, "，重量=", cargoWeight, "，平台打包=", useDeliverPackage);
                    order.setCargoNum(cargoNum);
                    order.setCargoWeight(cargoWeight);
                    order.setIsNeedPackage(useDeliverPackage ? 1 : 0);
                    fetchDeliverOrder();
                }
            }
        });
    }

}
