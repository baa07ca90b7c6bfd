/*
 * Shows one online order in a list row and runs the confirm-then-act flow that moves the order to
 * its next state. bindOrder fills the row from a ProductOrderAndItems and attaches a fresh
 * OrderActionHandler to the source block and the state label. A tap opens a confirm dialog chosen
 * by state, and confirming sends an OrderHelper request tagged with a request type. The handler's
 * success callback switches on that tag, then updates the label through showState, saves the state
 * through OrderDao and posts an OrderStateEvent. Each cast of mContext to TakeOutActivity requires
 * the holder to be built with that activity as its context.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliveryFeeHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverTypeDialog;
import cn.valririo.www.android_phone_pos.activity.weborder.PackagingCallbacks;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeoutOrderHelper;
import app.customer.WebOrderHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.CustomerManager;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.order.OrderHelper;
import cn.valririo.www.order.TicketCallback;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.order_item_source_ll)
    LinearLayout orderItemSourceLl;
    @Bind(R.id.order_item_source_tv)
    TextView orderItemSourceTv;
    @Bind(R.id.order_item_source_num)
    TextView orderItemSourceNum;
    @Bind(R.id.order_state_tv)
    TextView orderItemStateTv;
    @Bind(R.id.customer_phone_tv)
    TextView customerPhoneTv;
    @Bind(R.id.customer_delivery_time)
    TextView customerDeliveryTime;
    @Bind(R.id.order_datetime_tv)
    TextView orderDatetimeTv;
    @Bind(R.id.customer_address_tv)
    TextView customerAddressTv;
    @Bind(R.id.order_total_amount_tv)
    TextView orderTotalAmountTv;
    /**
     * Used for resources and, in every dialog, popup and message call below, cast to
     * TakeOutActivity, so it must be that activity.
     */
    private Context mContext;

    /**
     * ButterKnife.bind fills the annotated fields from itemView. It must run before bindOrder or
     * any click handler touches those views.
     */
    public OrderViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        ButterKnife.bind(this, itemView);

    }

    /**
     * Sets every view of the row from order and replaces both click listeners, so a recycled
     * holder shows the new order. The one exception is the state label, which keeps its old text
     * and color when showState receives a code it does not map.
     */
    @SuppressLint("SimpleDateFormat")
    public void bindOrder(ProductOrderAndItems order) {
        // Four platform codes each pick their own label and color, and the fourth code reuses the
        // color of the first. Any other value, including null, falls to the ziying label. That
        // label is swapped for the platform variant when the source is ZIYING_PLATFORM or the
        // source type is 3.
        String orderSource = order.getOrderSource();
        String source;
        int orderSourceBg;
        if ("ELEME_WAIMAI".equals(orderSource)) {
            source = AndroidUtil.getString(R.string.order_source_ele);
            orderSourceBg = AndroidUtil.getColor(R.color.takeout_order_ele_bg);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            source = AndroidUtil.getString(R.string.order_source_meituan);
            orderSourceBg = AndroidUtil.getColor(R.color.takeout_order_meituan_bg);
        } else if ("BAIDU_WAIMAI".equals(orderSource)) {
            source = AndroidUtil.getString(R.string.order_source_baidu);
            orderSourceBg = AndroidUtil.getColor(R.color.takeout_order_baidu_bg);
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            source = AndroidUtil.getString(R.string.order_source_eleBe);
            orderSourceBg = AndroidUtil.getColor(R.color.takeout_order_ele_bg);
        } else {
            source = AndroidUtil.getString(R.string.order_source_ziying);
            orderSourceBg = AndroidUtil.getColor(R.color.takeout_order_ziying_bg);
            // The color stays the ziying color in both cases; only the label text changes for the
            // platform variant.
            if ("ZIYING_PLATFORM".equals(orderSource) || order.getSourceType() == 3) {
                source = AndroidUtil.getString(R.string.order_source_ziying_platform);
            }
        }
        // The frame gets a 2-pixel stroke in the source color while the label text view is filled
        // with it, so one color draws both the outline and the badge.
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setStroke(2, orderSourceBg);
        orderItemSourceLl.setBackgroundDrawable(rectShape);
        orderItemSourceTv.setText(source);
        orderItemSourceTv.setBackgroundColor(orderSourceBg);

        // An empty or null day sequence hides the number with GONE so it takes no space. Setting
        // VISIBLE otherwise undoes a GONE left by a previous order in a recycled row.
        String daySeq = order.getDaySeq();
        if (TextUtils.isEmpty(daySeq)) {
            orderItemSourceNum.setVisibility(View.GONE);
        } else {
            orderItemSourceNum.setVisibility(View.VISIBLE);
            orderItemSourceNum.setText(daySeq);
        }
        customerPhoneTv.setText(order.getCustomerTel());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // Delivery types 1 and 2 show fixed texts. Every other type picks, in order, the delivery
        // time followed by the takeout_order_delivery suffix, then the reservation time behind the
        // takeout_reversation prefix, then the deliver-now text. Both times use the month-day
        // hour:minute pattern above, two digits each.
        Integer deliveryType = order.getDeliveryType();
        if (deliveryType == 1) {
            customerDeliveryTime.setText(R.string.delivery_self);
        } else if (deliveryType == 2) {
            customerDeliveryTime.setText(R.string.instore);
        } else {
            Date deliveryTime = order.getDeliveryTime();
            if (null != deliveryTime) {
                String deliveryTimeString = simpleDateFormat.format(deliveryTime);
                customerDeliveryTime.setText(deliveryTimeString + customerDeliveryTime.getResources().getString(R.string.takeout_order_delivery));
            } else {
                Date date = order.getReservationTime();
                if (date != null) {
                    String produceTimeString = simpleDateFormat.format(date);
                    customerDeliveryTime.setText(AndroidUtil.getString(R.string.takeout_reversation) + produceTimeString);
                } else {
                    customerDeliveryTime.setText(AndroidUtil.getString(R.string.takeout_order_delivery_now));
                }
            }
        }
        // Order time shows only hours and minutes. A missing time sets empty text so a recycled
        // row does not keep the previous order's time.
        Date datetime = order.getDatetime();
        if (datetime != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String datetimeString = timeFormat.format(datetime);
            orderDatetimeTv.setText(datetimeString);
        } else {
            orderDatetimeTv.setText("");
        }
        customerAddressTv.setText(order.getCustomerAddress());

        // The total is AppConstants.currencySymbol joined directly to NumberUtils.format of the
        // amount, with no separator.
        orderTotalAmountTv.setText(AppConstants.currencySymbol + NumberUtils.format(order.getTotalAmount()));

        showState(order.getState());

        // A new handler per bind holds this order, so a tap on a recycled row acts on the order
        // bound last. The same handler serves both the source block and the state label.
        OrderActionHandler orderActionHandler = new OrderActionHandler(order);
        orderItemSourceLl.setOnClickListener(orderActionHandler);
        orderItemStateTv.setOnClickListener(orderActionHandler);
    }

    /**
     * Maps a state code to a label and color. Codes 0 and 1 share the to-receive label, 5 and 8
     * the KDS label, and -1 and 100 the to-ship label. Codes 3 and 4 share the completed color
     * with their own texts, and 101 uses the disabled color. For any other code stateMsg stays
     * null and the label is left unchanged.
     */
    private void showState(int state) {
        String stateMsg;
        int orderStateBg;
        String stayReceive = AndroidUtil.getString(R.string.stay_receive);
        String stayKds = AndroidUtil.getString(R.string.stay_kds);
        String stayCheckout = AndroidUtil.getString(R.string.stay_checkout);
        String canceled = AndroidUtil.getString(R.string.order_canceled);
        String completed = AndroidUtil.getString(R.string.order_completed);
        String stayShip = AndroidUtil.getString(R.string.stay_ship);
        String delivering = mContext.getResources().getString(R.string.delivering);
        switch (state) {
            case 0:
            case 1:
                stateMsg = stayReceive;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_state_unreceive);
                break;
            case 2:
                stateMsg = stayCheckout;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_state_received);
                break;
            case 5:
            case 8:
                stateMsg = stayKds;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_state_received);
                break;
            case -1:
            case 100:
                stateMsg = stayShip;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_state_received);
                break;
            case 101:
                stateMsg = delivering;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_order_item_state_disable_bg);
                break;
            case 3:
                stateMsg = canceled;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_state_completed);
                break;
            case 4:
                stateMsg = completed;
                orderStateBg = AndroidUtil.getColor(R.color.takeout_state_completed);
                break;
            default:
                stateMsg = null;
                orderStateBg = 0;
        }
        if (stateMsg != null) {
            orderItemStateTv.setText(stateMsg);
            orderItemStateTv.setBackgroundColor(orderStateBg);
        }
    }

    /**
     * The position is read with getAdapterPosition when the event is posted. RecyclerView returns
     * NO_POSITION when the holder no longer matches an adapter item. Subscribers on the
     * BusProvider bus receive the new state together with that position.
     */
    private void postStateEvent(int state) {
        int position = getAdapterPosition();
        OrderStateEvent orderStateEvent = new OrderStateEvent(OrderStateEvent.TYPE_STATE);
        orderStateEvent.setState(state);
        orderStateEvent.setPostion(position);
        BusProvider.getInstance().post(orderStateEvent);
    }

    /**
     * One instance is both the row's click listener and the ApiCallback for the requests it
     * starts. Replies reach success or error with the request type given at the call: 4 for
     * sendOrderReceived, 5 for sendOrderShip, 6 for sendOrderComplete and 7 for
     * queryCustomerByNumber.
     */
    class OrderActionHandler implements View.OnClickListener, ApiCallback {
        private ProductOrderAndItems order;

        public OrderActionHandler(ProductOrderAndItems order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // orderNo and state are read once at tap time, and the dialog callback uses these
            // finals. A state change while the dialog is open therefore does not change the branch
            // taken on confirm.
            final String orderNo = order.getOrderNo();
            final int state = order.getState();
            String title = null;
            String content = null;
            String cancel = null;
            String ok = null;
            // Only states 0, 1, 2, 5, 8, 100 and -1 get a dialog. Any other state, such as 3, 4 or
            // 101, returns and the tap does nothing.
            switch (state) {
                case 0:
                case 1:
                    title = AndroidUtil.getString(R.string.takeout_order_receive_confirm);
                    content = AndroidUtil.getString(R.string.takeout_order_receive_confirm_desc);
                    cancel = AndroidUtil.getString(R.string.takeout_order_receive_confirm_not);
                    ok = AndroidUtil.getString(R.string.takeout_order_receive_confirm_yes);
                    break;
                case 2:
                    title = AndroidUtil.getString(R.string.takeout_order_checkout_confirm);
                    content = AndroidUtil.getString(R.string.takeout_order_checkout_confirm_desc);
                    cancel = AndroidUtil.getString(R.string.takeout_order_checkout_confirm_not);
                    ok = AndroidUtil.getString(R.string.takeout_order_checkout_confirm_yes);
                    break;
                case 5:
                case 8:
                    title = AndroidUtil.getString(R.string.takeout_order_kds_confirm);
                    content = AndroidUtil.getString(R.string.takeout_order_kds_confirm_desc);
                    cancel = AndroidUtil.getString(R.string.takeout_order_kds_confirm_not);
                    ok = AndroidUtil.getString(R.string.takeout_order_kds_confirm_yes);
                    break;
                case 100:
                case -1:
                    title = AndroidUtil.getString(R.string.takeout_order_delivery_confirm);
                    content = AndroidUtil.getString(R.string.takeout_order_delivery_confirm_desc);
                    cancel = AndroidUtil.getString(R.string.takeout_order_delivery_confirm_not);
                    ok = AndroidUtil.getString(R.string.takeout_order_delivery_confirm_yes);
                    break;
                default:
                    return;
            }
            ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(title, content);
            confirmDialog.setCancelText(cancel);
            confirmDialog.setConfirmText(ok);
            confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onCancel2() {
                }

                // onOpenSettings runs the action for the state read at tap time. onCancel2 and
                // onQuit are empty, so declining leaves the order as it was.
                @Override
                public void onOpenSettings(Intent data) {
                    switch (state) {
                        case 0:
                        case 1:
                            ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_receiving);
                            // The receive request carries type 4. The state shown afterwards comes
                            // from the server reply in success, not from this branch.
                            OrderHelper.sendOrderReceived(orderNo, Integer.valueOf(4), OrderActionHandler.this);
                            break;
                        // Checkout first looks up the customer when the order has a customer
                        // number (type 7). Any type-7 reply that reaches success then sends
                        // completion as type 6. Without a customer number, completion is sent at
                        // once.
                        case 2: {
                            ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_checkout_online);
                            String customerNumber = order.getCustomerNumber();
                            if (!TextUtils.isEmpty(customerNumber)) {
                                OrderHelper.queryCustomerByNumber(customerNumber, Integer.valueOf(7), OrderActionHandler.this);
                            } else {
                                OrderHelper.sendOrderComplete(orderNo, Integer.valueOf(6), OrderActionHandler.this);
                            }
                            break;
                        }
                        // States 5 and 8 are advanced to 100 locally, in the view, the database
                        // and the list, with no server reply, and then the kitchen display is
                        // notified.
                        case 5:
                        case 8: {
                            // The order goes to 100, the to-ship state, in the label, the database
                            // and the list event in that order, before printWebOrder runs.
                            showState(100);
                            OrderDao.getInstance().updateState(order.getId(), 100);
                            postStateEvent(100);
                            WebOrderHelper.printWebOrder(order);
                            break;
                        }
                        case 100:
                        case -1: {
                            // Orders that need no logistics choice are delivered through the order
                            // API (type 5). The others go through the logistics options held in
                            // RamState.
                            if (!OrderHelper.needSelectLogistics(order)) {
                                ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_deliverying);
                                // Shipping through the order API uses type 5. success then applies
                                // the returned state and may offer checkout when payType is 2.
                                OrderHelper.sendOrderShip(orderNo, Integer.valueOf(5), OrderActionHandler.this);
                            } else {
                                // With exactly two logistics options, the second is used without
                                // asking and the first is never offered. Its typeId picks the
                                // packaging dialog for 2 or 5, the cargo-type query for 4, and a
                                // direct logistics order for any other value.
                                if (RamState.deliverBeans.size() == 2) {
                                    DeliverBean deliverBean = RamState.deliverBeans.get(1);
                                    int selectedIndex = deliverBean.getTypeId();
                                    switch (selectedIndex) {
                                        case 2:
                                        case 5:
                                            showPackagingDialog(selectedIndex);
                                            break;
                                        case 4:
                                            queryDeliverTypes();
                                            break;
                                        default:
                                            deliver();
                                            break;
                                    }

                                } else {
                                    // With any other count, every option in RamState.deliverBeans
                                    // becomes a row with the logo from getLogoResId and the
                                    // option's type name. Row order matches list order, so the
                                    // picked position indexes the same list.
                                    ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
                                    for (DeliverBean item : RamState.deliverBeans) {
                                        String name = item.getType();
                                        int typeId = item.getTypeId();
                                        int resId = getLogoResId(typeId);
                                        singleItemSelectBeans.add(new SingleItemSelectBean(resId, name));
                                    }
                                    DeliverTypeDialog deliverTypeDialog = DeliverTypeDialog.newInstance(AndroidUtil.getString(R.string.title_deliver_goods_type),
                                            AndroidUtil.getString(R.string.deliver), singleItemSelectBeans, -1);
                                    // The dialog is shown before its listener is attached, and the
                                    // listener is what receives the picked position.
                                    deliverTypeDialog.show(((TakeOutActivity) mContext));
                                    deliverTypeDialog.setListener(new BaseDialogFragment.ActionListener() {
                                        @Override
                                        public void onCancel2() {

                                        }

                                        @Override
                                        public void onOpenSettings(Intent data) {
                                            // The picked row comes back under defaultPosition and
                                            // is used directly as an index into
                                            // RamState.deliverBeans. The list must therefore be
                                            // the same list that built the dialog rows.
                                            int selected = data.getIntExtra("defaultPosition", -1);
                                            DeliverBean deliverBean = RamState.deliverBeans.get(selected);
                                            int logisticsCode = deliverBean.getTypeId();
                                            // Here typeId 0 ships through the order API with type
                                            // 5. In the two-option path above, 0 falls to the
                                            // default branch and creates a logistics order. Codes
                                            // 2, 5 and 4 behave the same in both paths.
                                            switch (logisticsCode) {
                                                case 0: {
                                                    ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_deliverying);
                                                    OrderHelper.sendOrderShip(orderNo, Integer.valueOf(5), OrderActionHandler.this);
                                                    break;
                                                }
                                                case 2:
                                                case 5:
                                                    showPackagingDialog(logisticsCode);
                                                    break;
                                                case 4: {
                                                    queryDeliverTypes();
                                                    break;
                                                }
                                                default:
                                                    deliver();
                                                    break;
                                            }

                                        }

                                        @Override
                                        public void onQuit() {

                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onQuit() {
                }
            });
            confirmDialog.show((TakeOutActivity) mContext);
        }

        /**
         * Asks DeliveryFeeHelper for packaging details, using the order's total quantity and the
         * deliver name that OrderHelper gives for the chosen typeId. Only a confirmed quantity
         * above zero goes on. The values are set on order before deliver() passes that same order
         * to addLogisticsOrder.
         */
        private void showPackagingDialog(final int selectedIndex) {
            DeliveryFeeHelper.requestDeliveryFee((TakeOutActivity) mContext, order.getTotalQuantity(),
                    OrderHelper.getDeliverName(selectedIndex), new PackagingCallbacks.PackagingListener() {
                        @Override
                        public void onPackagingConfirmed(BigDecimal totalNum, BigDecimal totalWeight, boolean isPackage) {
                            if (totalNum.compareTo(NumberUtils.ZERO) > 0) {
                                if (DeviceUtil.isDoubleClick()) {
                                    return;
                                }
                                // Logs the quantity, weight and platform-packaging flag that are
                                // about to be stored on the order.
                                Logger.log("打包信息：数量=", totalNum, "，重量=", totalWeight,
                                        "，平台打包=", isPackage);
                                order.setCargoNum(totalNum);
                                order.setCargoWeight(totalWeight);
                                // The packaging flag is stored as 1 or 0, not as a boolean.
                                order.setIsNeedPackage(isPackage ? 1 : 0);
                                deliver();
                            }
                        }
                    });
        }

        /**
         * Type 7 is handled before the isSuccess check. The first customer whose number equals the
         * order's becomes the ticket customer, and completion (type 6) is then sent with this
         * handler. A lookup with a null result or no match therefore still completes the order,
         * just without a customer.
         */
        @Override
        public void success(ApiRespondData apiRespondData) {
            int orderId = order.getId();
            int requestType = apiRespondData.getRequestType();
            Logger.info("chl", "requestType == " + requestType);
            if (requestType == 7) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch != null) {
                    for (SdkCustomer sdkCustomer : sdkCustomerSearch.getSdkCustomers()) {
                        if (sdkCustomer.getNumber().equals(order.getCustomerNumber())) {
                            TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, order.getOrderNo());
                            CustomerManager.getInstance().setTicketCustomer(ticketCustomer);
                            break;
                        }
                    }
                }
                OrderHelper.sendOrderComplete(order.getOrderNo(), Integer.valueOf(6), this);
                return;
            }
            // On a successful reply, the state shown, saved and posted is the server's, not one
            // chosen locally. A successful reply with a null result only closes the popup.
            if (apiRespondData.isSuccess()) {
                OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                if (orderStateResult != null) {
                    int state = orderStateResult.getState();
                    int payType = order.getPayType();
                    orderStateResult.getIsDirty();
                    // Type 4 only syncs the state. Type 5 saves the order as a ticket for delivery
                    // types 0 and 4, syncs, and for payType 2 offers immediate checkout through
                    // the same customer-then-complete chain as the state-2 confirm. Type 6 closes
                    // the popup, checks out, syncs and removes the web receipt for the new state.
                    switch (requestType) {
                        case 4:
                            showState(state);
                            OrderDao.getInstance().updateState(orderId, state);
                            postStateEvent(state);
                            break;
                        case 5:
                            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                                WebOrderHelper.saveOrderAsTicket(order);
                            }
                            showState(state);
                            OrderDao.getInstance().updateState(orderId, state);
                            postStateEvent(state);
                            if (payType == 2) {
                                ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_checkout_warning,
                                        R.string.takeout_order_checkout_warning_desc);
                                confirmDialog.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_not));
                                confirmDialog.setConfirmText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_warning_yes));
                                confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                                    @Override
                                    public void onCancel2() {
                                        Logger.info("chl", "发货成功 下次再说");
                                    }

                                    @Override
                                    public void onOpenSettings(Intent data) {
                                        Logger.info("chl", "发货成功，收银单据");
                                        ((TakeOutActivity) mContext).showLoadingRes(R.string.takeout_order_checkout_online);
                                        String customerNumber = order.getCustomerNumber();
                                        if (!TextUtils.isEmpty(customerNumber)) {
                                            OrderHelper.queryCustomerByNumber(customerNumber, Integer.valueOf(7), OrderActionHandler.this);
                                        } else {
                                            OrderHelper.sendOrderComplete(order.getOrderNo(), Integer.valueOf(6), OrderActionHandler.this);
                                        }
                                    }

                                    @Override
                                    public void onQuit() {

                                    }
                                });
                                confirmDialog.show(((TakeOutActivity) mContext));
                            }
                            break;
                        case 6:
                            ((TakeOutActivity) mContext).dismissPopup();
                            // Passing 0 sends checkout down its first branch after every
                            // successful completion. The server's isDirty is consulted only in the
                            // failure path below.
                            checkout(0, payType);
                            showState(state);
                            OrderDao.getInstance().updateState(orderId, state);
                            postStateEvent(state);
                            // Receipt removal is given the delivery type, the new state and the
                            // order number, and it runs after the state is saved.
                            OrderHelper.deleteWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                            break;
                    }
                } else {
                    ((TakeOutActivity) mContext).dismissPopup();
                }
            } else {
                // A failed reply may still carry a state. When it does, the state is applied like
                // a success so the row, the database and the list match the server.
                OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                int isDirty = -1;
                if (orderStateResult != null) {
                    int state = orderStateResult.getState();
                    // Only a failed completion (type 6) that still reports state 4 runs checkout,
                    // and it uses the server's isDirty. For example, isDirty 1 shows the
                    // already-checked-out message, while 0 opens the sale or the ticket dialog.
                    if (requestType == 6 && state == 4) {
                        isDirty = orderStateResult.getIsDirty();
                        checkout(isDirty, order.getPayType());
                    }
                    showState(state);
                    OrderDao.getInstance().updateState(orderId, state);
                    postStateEvent(state);
                    OrderHelper.deleteWebReceipt(order.getDeliveryType(), state, order.getOrderNo());
                }
                // The server's first message is shown only when checkout was not attempted here,
                // because checkout gives the user its own feedback.
                if (isDirty == -1) {
                    String[] message = apiRespondData.getMessages();
                    if (message != null && message.length > 0) {
                        ((TakeOutActivity) mContext).showTextMessage(message[0]);
                    }
                }
            }
        }

        /**
         * Error replies show the first server message through the application instead of the
         * activity, then close the loading popup. The order's state is left unchanged.
         */
        @Override
        public void error(ApiRespondData apiRespondData) {
            String[] message = apiRespondData.getMessages();
            Logger.info("chl", " error message : " + message);
            if (message != null && message.length > 0) {
                ManagerApp.getInstance().showTextMessage(message[0]);
            }
            ((TakeOutActivity) mContext).dismissPopup();
        }

        /**
         * isDirty 0 continues the checkout, and any other value only shows the already-checked-out
         * message. For payType other than 2, the order is loaded into a sale and its detail screen
         * opened. For payType 2, a ticket is built asynchronously from an empty item list, and the
         * user then chooses between printing and finishing.
         */
        private void checkout(int isDirty, int payType) {
            if (isDirty == 0) {
                if (payType != 2) {
                    WebOrderHelper.loadWebOrderToSale(order);
                    TakeoutOrderHelper.openOrderDetail((TakeOutActivity) mContext, order);
                } else {
                    ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
                    OrderHelper.createTicketAsync(order, sdkTicketItems, false, new TicketCallback() {
                        @Override
                        public void onTicket(final Ticket ticket) {
                            ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_online,
                                    R.string.takeout_order_checkout_complete_desc);
                            confirmDialog.setCancelText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_print));
                            confirmDialog.setConfirmText(ManagerApp.getInstance().getResources().getString(R.string.takeout_order_checkout_completed));
                            confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                                // The cancel button carries the print text, so onCancel2 queues a
                                // SalesReceiptPrinter job with products rebuilt from the order.
                                // onOpenSettings, the completed button, only logs.
                                @Override
                                public void onCancel2() {
                                    Logger.info("chl", "收银成功！打印小票");
                                    List<Product> printProducts = WebOrderHelper.buildProducts(order);
                                    HardwareService.getInstance().enqueue(new SalesReceiptPrinter(ticket, printProducts, 0, null));
                                }

                                @Override
                                public void onOpenSettings(Intent data) {
                                    Logger.info("chl", "收银成功！直接完成");
                                }

                                @Override
                                public void onQuit() {

                                }
                            });
                            confirmDialog.show(((TakeOutActivity) mContext));
                        }
                    });
                }
            } else {
                ((TakeOutActivity) mContext).showResourceMessage(R.string.takeout_order_have_checkouted);
            }
        }

        /**
         * Creates a logistics order under a new uid with request type 101. It passes its own
         * callback rather than this handler, so the reply never reaches the request-type switch in
         * success. On success the order takes state 101, the uid, logistics type 0 and the
         * platform from the reply, is written whole with updateOrder, and the label shows
         * delivering.
         */
        private void deliver() {
            ((TakeOutActivity) mContext).showLoadingRes(R.string.deliver_loading);
            // The uid is generated before the request so the value sent is also the value stored
            // on the order when the reply succeeds.
            long logisticsUid = NumberUtils.generateUid();
            OrderHelper.addLogisticsOrder(order, logisticsUid, Integer.valueOf(101), new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    ((TakeOutActivity) mContext).dismissPopup();
                    // A reply that is not successful shows its first message in a cancelable
                    // failure dialog and returns, leaving the order and the label untouched.
                    if (!apiRespondData.isSuccess()) {
                        String[] message = apiRespondData.getMessages();
                        Logger.info("chl", " error message : " + message);
                        if (message != null && message.length > 0) {
                            ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(AndroidUtil.getString(R.string.title_deliver_fail), message[0]);
                            confirmDialog.setCancelable(true);
                            confirmDialog.show(((TakeOutActivity) mContext));
                        }
                        return;
                    }
                    TakeoutDeliverOrder takeoutDeliverOrder = (TakeoutDeliverOrder) apiRespondData.getResult();
                    // Fields are set on the in-memory order before updateOrder, so the database
                    // row receives all four logistics values in one write.
                    order.setState(101);
                    order.setLogisticsOrderUid(logisticsUid);
                    order.setLogisticsOrderType(0);
                    order.setLogisticsPlatform(takeoutDeliverOrder.getLogisticsPlatform());
                    OrderDao.getInstance().updateOrder(order);
                    showState(101);
                    // As after shipping with type 5, only delivery types 0 and 4 are saved as a
                    // ticket.
                    if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                        WebOrderHelper.saveOrderAsTicket(order);
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    ((TakeOutActivity) mContext).dismissPopup();
                    String[] message = apiRespondData.getMessages();
                    Logger.info("chl", " error message : " + message);
                    if (message != null && message.length > 0) {
                        ManagerApp.getInstance().showTextMessage(message[0]);
                    }
                }
            });
        }

        /**
         * 获取顺丰快递类型
         */
        private void queryDeliverTypes() {
            // Requests cargo types with the courier code shown and request type 104. No loading
            // popup is opened here, so neither callback closes one. Both failure paths show their
            // message through the application.
            OrderHelper.queryGoodsTypes("ShunFeng", 104, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    if (!apiRespondData.isSuccess()) {
                        String[] message = apiRespondData.getMessages();
                        Logger.info("chl", " error message : " + message);
                        if (message != null && message.length > 0) {
                            ManagerApp.getInstance().showTextMessage(message[0]);
                        }
                        return;
                    }
                    DeliverGoodsType deliverGoodsType = (DeliverGoodsType) apiRespondData.getResult();
                    // A null result or an empty cargo list shows the can_not_get_message text
                    // instead of a picker.
                    if (deliverGoodsType != null && !ListUtils.isEmpty(deliverGoodsType.getCargoTypes())) {
                        List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();
                        ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
                        for (int i = 0; i < cargoTypes.size(); i++) {
                            singleItemSelectBeans.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
                        }
                        DeliverTypeDialog deliverTypeDialog = DeliverTypeDialog.newInstance(AndroidUtil.getString(R.string.title_deliver_goods_type),
                                AndroidUtil.getString(R.string.deliver), singleItemSelectBeans, -1);
                        deliverTypeDialog.show(((TakeOutActivity) mContext));
                        deliverTypeDialog.setListener(new BaseDialogFragment.ActionListener() {
                            @Override
                            public void onCancel2() {

                            }

                            @Override
                            public void onOpenSettings(Intent data) {
                                // After the DeviceUtil.isDoubleClick check passes, confirming the
                                // picker calls deliver().
                                if (DeviceUtil.isDoubleClick()) {
                                    return;
                                }
                                deliver();
                            }

                            @Override
                            public void onQuit() {

                            }
                        });
                    } else {
                        ((TakeOutActivity) mContext).showResourceMessage(R.string.can_not_get_message);
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    // This error path reads getAllErrorMessage as a single string, while the other
                    // callbacks read the first entry of getMessages.
                    String message = apiRespondData.getAllErrorMessage();
                    Logger.info("chl", " error message : " + message);
                    if (message != null) {
                        ManagerApp.getInstance().showTextMessage(message);
                    }
                }
            });
        }

        /**
         * Maps a logistics typeId to the logo shown in the option dialog. Codes 0, 2 and 5 share
         * logo_self, while 1, 3 and 4 each have their own logo. Any other code returns 0.
         */
        public int getLogoResId(int typeId) {
            int resId;
            switch (typeId) {
                case 2:
                    resId = R.drawable.logo_self;
                    break;
                case 1:
                    resId = R.drawable.logo_dada;
                    break;
                case 3:
                    resId = R.drawable.logo_kfw;
                    break;
                case 0:
                    resId = R.drawable.logo_self;
                    break;
                case 4:
                    resId = R.drawable.logo_sf;
                    break;
                case 5:
                    resId = R.drawable.logo_self;
                    break;
                default:
                    resId = 0;
            }
            return resId;
        }
    }
}
