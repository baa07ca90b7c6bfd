/*
 * Background thread that moves web takeout orders through their states automatically. run takes
 * orders one at a time from the queue it shares with WebOrderExecutor and passes each to
 * processOrder. processOrder switches on the order state and sends the matching store request,
 * blocking on a Volley future. On success applyOrderState stores the server's new state and calls
 * processOrder again, so one queued order can move through several steps in a single pass.
 * SettingsStore flags, printer and debug settings and the configured delivery options decide which
 * steps run; events, toasts and messages are posted to the app's main handler rather than run on
 * this thread.
 */
package app.takeout.verify;

import android.content.Intent;
import android.text.TextUtils;

import app.customer.WebOrderHelper;
import app.data.dao.CustomerCache;
import app.data.dao.OrderCache;
import app.log.Logger;
import app.print.receipt.PrintJob;
import app.print.receipt.ReceiptPrinter;
import cn.valririo.www.http.ValririoRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;
import app.cart.SettingsStore;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAddItem;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import com.android.volley.toolbox.RequestFuture;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

public class WebOrderWorker extends Thread {
    /**
     * Copied at construction, so receipts built later use the cashier logged in when this worker
     * was created, even if the login changes; null when nobody was logged in.
     */
    private SdkCashier loginCashier;
    /**
     * volatile so the flag set by shutdown on another thread is seen by the loop.
     */
    private volatile boolean stopRequested = false;
    private LinkedBlockingQueue<ProductOrderAndItems> orderQueue;

    public WebOrderWorker(LinkedBlockingQueue<ProductOrderAndItems> orderQueue) {
        this.orderQueue = orderQueue;
        if(RamState.cashierData.getLoginCashier()!=null){
            loginCashier = RamState.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * The flag is set before the interrupt, so a take woken by it sees stopRequested and leaves
     * the loop. An interrupt that lands during a sleep or a request wait inside processOrder is
     * absorbed there, and the flag then ends the loop once processOrder returns.
     */
    public void shutdown() {
        stopRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        while(!stopRequested){
            ProductOrderAndItems order;
            try {
                Logger.error("chl", "queue Take！！！！！！！！！！！！！");
                // Blocks until an order is queued.
                order = orderQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.error("chl", "InterruptedException!!!!!!!!!!!!!!!");
                // An interrupt without a stop request is ignored and waiting resumes. This break
                // and the loop condition are the only ways out of the loop.
                if(stopRequested) {
                    break;
                } else {
                    continue;
                }
            }
            // Runs on this thread, so orders are handled strictly one after another, in queue
            // order, each including all its blocking network calls.
            processOrder(order);
        }
    }


    /**
     * Handles states 0, 1, 2, 5, 8, 100, 102 and 103 and ignores the rest. Recursion through
     * applyOrderState or a local state change goes on until a state has no step or a setting turns
     * that step off; a completion never recurses.
     */
    private void processOrder(ProductOrderAndItems order){
        if(order == null){
            return;
        }
        int state = order.getState();
        Logger.error("chl", "一键设置  state  = " + state);
        int id = order.getId();
        String orderNo = order.getOrderNo();
        // An order with a reservation or delivery time counts as a pre-order; with isSkipPreOrder
        // set, the moves out of states 5/8 and the auto-complete from 100 are skipped for it.
        boolean preOrder = order.getReservationTime() != null || order.getDeliveryTime() != null;
        switch (state){
            case 0:
                // 接单
                ApiRespondData<OrderStateResult> apiRespondData = receiveNewOrder(orderNo);
                if(apiRespondData!=null){
                    if(apiRespondData.isSuccess()){
                        applyOrderState(order, apiRespondData, false, false);
                    }else {
                        // A failed response can still carry the server's state, which
                        // handleOrderState writes to the cache.
                        handleOrderState(order, apiRespondData, false);
                    }
                }
                break;
            case 1:
                // 确认接单
                if(SettingsStore.isAutoConfirmOrder()){
                    ApiRespondData<OrderStateResult> confirmRespondData = confirmNewOrder(orderNo);
                    if(confirmRespondData!=null){
                        if(confirmRespondData.isSuccess()){
                            applyOrderState(order, confirmRespondData, false, false);
                        }else {
                            handleOrderState(order, confirmRespondData, false);
                        }
                    }
                }
                break;
            case 2:
                // 完成
                if(SettingsStore.isAutoCompleteOrder() && order.getPayType() == 2){
                    try {
                        // The pause blocks this thread, so every later queued order waits at least
                        // a second more.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String customerNumber = order.getCustomerNumber();
                    if(!TextUtils.isEmpty(customerNumber)){
                        final ApiRespondData<SdkCustomerSearch> customerSearchData = searchCustomer(customerNumber);
                        // A failed or missing search abandons completion for this pass and leaves
                        // the order at state 2.
                        if (customerSearchData == null || !customerSearchData.isSuccess()) {
                            break;
                        }
                        List<SdkCustomer> sdkCustomers = customerSearchData.getResult().getSdkCustomers();
                        // Only an exact number match is cached; with no match the order is still
                        // completed, just without a cached customer.
                        for(SdkCustomer customer : sdkCustomers) {
                            if (customer.getNumber().equals(order.getCustomerNumber())) {
                                // 缓存记录外卖会员信息
                                TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                                CustomerCache.getInstance().save(ticketCustomer);
                                break;
                            }
                        }
                        ApiRespondData<OrderStateResult>  completeRespondData;
                        completeRespondData = completeOrder(orderNo);
                        if(completeRespondData!=null){
                            if(completeRespondData.isSuccess()){
                                applyOrderState(order, completeRespondData, false, true);
                            }else {
                                handleOrderState(order, completeRespondData, true);
                            }
                        }
                    }else {
                        ApiRespondData<OrderStateResult>  completeRespondData;
                        completeRespondData = completeOrder(orderNo);
                        if(completeRespondData!=null){
                            if(completeRespondData.isSuccess()){
                                applyOrderState(order, completeRespondData, false, true);
                            }else {
                                handleOrderState(order, completeRespondData, true);
                            }
                        }
                    }
                }
                break;
            case 5:
            case 8:
                // && binds tighter than ||, so this branch runs when auto-deliver is on and
                // delivery type is not 3, or printer type is 1, or debug is on in the restaurant
                // industry. With auto-deliver off but printer type 1, this branch still runs.
                if (SettingsStore.isAutoDeliverOrder() && order.getDeliveryType().intValue() != 3
                        || AppSettings.printerType == 1 || AppSettings.debugEnabled && RamState.isRestaurantIndustry()) {
                    //自动设置为配送中
                    if(!preOrder || !SettingsStore.isSkipPreOrder()){
                        // Local only: state 100 goes to the cache and an event, with no server
                        // request. The receipt is printed, then the order re-enters as state 100
                        // to decide how it ships.
                        order.setState(100);
                        OrderCache.getInstance().updateState(id, order.getState());
                        postEvent(new TakeOutOrderAutoEvent(orderNo, 100));
                        WebOrderHelper.printWebOrder(order);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // For delivery type 0 with that order source, processing stops after
                        // printing, leaving the order at local state 100.
                        if (order.getDeliveryType().intValue() == 0
                                && "MEITUAN_WAIMAI".equals(order.getOrderSource())) {
                            break;
                        }
                        processOrder(order);
                    }
                } else {
                    if (order.getDeliveryType().intValue() == 0
                            && "MEITUAN_WAIMAI".equals(order.getOrderSource())) {
                        break;
                    }
                    // Auto-ship wins over auto-complete. Both set the state on the object only,
                    // not in the cache, before re-entering.
                    if(SettingsStore.isAutoShipOrder()){
                        if(!preOrder || !SettingsStore.isSkipPreOrder()){
                            order.setState(100);
                            processOrder(order);
                        }
                    } else if(SettingsStore.isAutoCompleteOrder()
                            && (!preOrder || !SettingsStore.isSkipPreOrder())){
                        order.setState(2);
                        processOrder(order);
                    }
                }
                break;
            case 100:
                // 发起配送
                if(SettingsStore.isAutoShipOrder()) {
                    // Ships directly when WebOrderHelper reports no delivery support or exactly
                    // one delivery option is configured. With two options, the second option's
                    // type id decides: 4 posts RefreshEvent 39, 2 or 5 posts 43 with the id as
                    // Intent extra "id", and any other id creates a logistics order here. With
                    // zero or more than two options, event 40 is posted. The event paths send no
                    // request and leave the state unchanged.
                    if (!WebOrderHelper.isDeliverySupported(order)) {
                        ApiRespondData<OrderStateResult> respondData = shipOrder(orderNo);
                        if (respondData != null) {
                            if (respondData.isSuccess()) {
                                applyOrderState(order, respondData, true, false);
                            } else {
                                handleOrderState(order, respondData, false);
                            }
                        }
                    } else if (RamState.deliverBeans.size() == 1) {
                        ApiRespondData<OrderStateResult> respondData = shipOrder(orderNo);
                        if (respondData != null) {
                            if (respondData.isSuccess()) {
                                applyOrderState(order, respondData, true, false);
                            } else {
                                handleOrderState(order, respondData, false);
                            }
                        }
                    } else if (RamState.deliverBeans.size() == 2) {
                        // Captured by the anonymous Runnables below, so it must stay effectively
                        // final.
                        int typeId = RamState.deliverBeans.get(1).getTypeId();
                        if (typeId == 4) {
                            ManagerApp.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshEvent refreshEvent = new RefreshEvent();
                                    refreshEvent.setType(39);
                                    refreshEvent.setContent(order.getOrderNo());
                                    BusProvider.getInstance().post(refreshEvent);
                                }
                            });
                        } else if (typeId == 2 || typeId == 5) {
                            ManagerApp.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshEvent refreshEvent = new RefreshEvent();
                                    refreshEvent.setType(43);
                                    refreshEvent.setContent(order.getOrderNo());
                                    Intent intent = new Intent();
                                    intent.putExtra("id", typeId);
                                    refreshEvent.setData(intent);
                                    BusProvider.getInstance().post(refreshEvent);
                                }
                            });
                        } else {
                            requestLogistics(order);
                        }
                    } else {
                        ManagerApp.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                RefreshEvent refreshEvent = new RefreshEvent();
                                refreshEvent.setType(40);
                                refreshEvent.setContent(order.getOrderNo());
                                BusProvider.getInstance().post(refreshEvent);
                            }
                        });
                    }
                } else if(SettingsStore.isAutoCompleteOrder()
                        && (!preOrder || !SettingsStore.isSkipPreOrder())) {
                    order.setState(2);
                    processOrder(order);
                }
                break;
            case 102:
                // 102 and 103 run without checking any setting.
                requestLogistics(order);
                break;
            case 103:
                ApiRespondData<OrderStateResult> respondData = shipOrder(orderNo);
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        applyOrderState(order, respondData, true, false);
                    } else {
                        handleOrderState(order, respondData, false);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * An empty order number gives null here and in the three endpoints below; processOrder takes
     * null as no response and leaves the order as it is.
     */
    private ApiRespondData<OrderStateResult> confirmNewOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/neworderconfirm";
            return postOrderRequest(url, orderNo);
        }
        return null;
    }
    private ApiRespondData<OrderStateResult> receiveNewOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/NewOrderReceived";
            return postOrderRequest(url, orderNo);
        }
        return null;
    }
    private ApiRespondData<OrderStateResult> completeOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/complete";
            return postOrderRequest(url, orderNo);
        }
        return null;
    }

    private ApiRespondData<OrderStateResult> shipOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/ship";
            return postOrderRequest(url, orderNo);
        }
        return null;
    }
    /**
     * Blocks until the logistics order is created, and returns null for an empty order number, an
     * interrupted wait or a failed request.
     */
    private ApiRespondData<TakeoutDeliverOrder> createLogisticsOrder(
            final ProductOrderAndItems productOrderAndItems, long logisticsOrderUid, Integer logisticsCargoType) {
        String webOrderNo = productOrderAndItems.getOrderNo();
        if (TextUtils.isEmpty(webOrderNo)) {
            return null;
        }

        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/addByProductOrder");
        // The cached common parameters are copied, so the keys added per request leave the shared
        // map unchanged.
        Map<String, Object> maps = new HashMap<>(ApiUrls.CachedValues);
        maps.put("webOrderNo", webOrderNo);
        maps.put("logisticsOrderUid", logisticsOrderUid);
        maps.put("cargoType", logisticsCargoType);
        BigDecimal cargoNum = productOrderAndItems.getCargoNum();
        // A missing cargo count or weight is sent as zero.
        maps.put("cargoNum", cargoNum != null ? cargoNum : BigDecimal.ZERO);
        BigDecimal cargoWeight = productOrderAndItems.getCargoWeight();
        maps.put("cargoWeight", cargoWeight != null ? cargoWeight : BigDecimal.ZERO);
        List<Item> orderItems = productOrderAndItems.getOrderItems();
        // The item list must not be null, or this line throws NullPointerException.
        List<ProductOrderAddItem> items = new ArrayList<>(orderItems.size());
        for (Item item : orderItems) {
            items.add(ProductOrderAddItem.fromProductOrderItem(item, productOrderAndItems.getIsNeedPackage()));
        }
        maps.put("items", items);

        RequestFuture<ApiRespondData<TakeoutDeliverOrder>> future = RequestFuture.newFuture();
        ValririoRequest<TakeoutDeliverOrder> request = new ValririoRequest<>(url, maps, TakeoutDeliverOrder.class, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);
        try {
            // Waits with no timeout until Volley delivers a response or an error; an error arrives
            // as ExecutionException and gives null.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Blocks on a customer query by number, with the same null-on-failure rule as the other
     * requests.
     */
    private ApiRespondData<SdkCustomerSearch> searchCustomer(String customerNumber) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> maps = new HashMap<>(ApiUrls.CachedValues);
        maps.put("number", customerNumber);

        RequestFuture<ApiRespondData<SdkCustomerSearch>> future = RequestFuture.newFuture();
        ValririoRequest<SdkCustomerSearch> request = new ValririoRequest<>(url, maps, SdkCustomerSearch.class, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An isDirty of 0 builds products and a discounted ticket with the cashier copied at
     * construction and queues a receipt print job if delivery permission allows. Any other value
     * shows an already-checked-out toast on the main thread.
     */
    private void handleCheckout(ProductOrderAndItems order, int isDirty) {
        if (isDirty == 0) {
            List<Product> staffProductBeans = WebOrderHelper.buildProducts(order);
            Ticket ticket = WebOrderHelper.buildTicketWithDiscount(order, null, false, loginCashier);
            if(WebOrderHelper.checkDeliveryPermission(order.getDeliveryType())){
                PrintJob printJob = new ReceiptPrinter(ticket, staffProductBeans, 0, null);
                BusService.getInstance().enqueue(printJob);
            }

        } else {
            //这个订单已经结过账
            ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showToastRes(R.string.takeout_order_have_checkouted);
                        }
                    });
        }
    }

    /**
     * Moves the order to state 101 with the caller's uid, logistics type 0 and the platform from
     * the response. Saves the whole order to the cache, not just its state, and saves delivery
     * types 0 and 4 as tickets. It does not recurse, so processing of this order stops at 101.
     */
    private void onLogisticsCreated(ProductOrderAndItems order,
                                    long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> respondData) {
        TakeoutDeliverOrder logisticsOrder = respondData.getResult();

        order.setState(101);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(logisticsOrder.getLogisticsPlatform());

        OrderCache.getInstance().saveOrder(order);
        postEvent(new TakeOutOrderAutoEvent(order.getOrderNo(), order.getState(), order.getLogisticsOrderUid(), order.getLogisticsPlatform()));
        if (order.getDeliveryType().intValue() == 0 || order.getDeliveryType().intValue() == 4) {
            WebOrderHelper.saveOrderAsTicket(order);
        }
    }

    /**
     * Handles a failed response. When complete is true and the server reports state 4, checkout
     * runs with the returned dirty flag and the error message is not shown; otherwise s stays -1
     * and the first message, if any, is shown.
     */
    private void handleOrderState(ProductOrderAndItems order, ApiRespondData<OrderStateResult> respondData, boolean complete) {
        int s = -1;
        if (respondData.getResult() != null) {
            OrderStateResult orderStatusResult = respondData.getResult();
            if (orderStatusResult != null) {
                int state = orderStatusResult.getState();
                if (complete && state == 4) {
                    s = orderStatusResult.getIsDirty();
                    handleCheckout(order, s);
                }
                // Only the cache is updated; the order object keeps its old state and processing
                // does not recurse.
                OrderCache.getInstance().updateState(order.getId(), state);
                WebOrderHelper.deleteHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
            }
        }

        if (s == -1) {
            final String[] messages = respondData.getMessages();
            if (messages != null && messages.length > 0) {
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ManagerApp.getInstance().showMessage(messages[0]);
                    }
                });
            }
        }
    }

    /**
     * Shared by the four state endpoints: copies the common parameters, adds the order number and
     * blocks for the response, giving null on interruption or error.
     */
    private ApiRespondData<OrderStateResult> postOrderRequest(String url, String orderNo) {
        Map<String, Object> maps = new HashMap<>(ApiUrls.CachedValues);
        maps.put("orderNo", orderNo);

        RequestFuture<ApiRespondData<OrderStateResult>> future = RequestFuture.newFuture();
        ValririoRequest<OrderStateResult> request = new ValririoRequest<>(url, maps, OrderStateResult.class, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Delivers bus events through the app's main handler rather than on this worker thread.
     */
    private void postEvent(final TakeOutOrderAutoEvent event) {
        ManagerApp.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }
    private void requestLogistics(ProductOrderAndItems order) {
        // Each call makes a new timestamp-based uid, which is sent with the request and stored on
        // the order only on success.
        long orderUid = NumberUtils.generateTimestampId();
        ApiRespondData<TakeoutDeliverOrder> respondData = createLogisticsOrder(order, orderUid, order.getCargoType());
        if (respondData != null) {
            if (respondData.isSuccess()) {
                onLogisticsCreated(order, orderUid, respondData);
            } else {
                // On failure the order state is left as it is; a null response is ignored
                // entirely.
                Logger.error("chl", "data status ==== " + respondData.getStatus());
                final String[] messages = respondData.getMessages();
                if(messages != null && messages.length > 0) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showMessage(messages[0]);
                        }
                    });
                }
            }
        }
    }

    /**
     * Requires a non-null result. Writes the server's state to both the cache and the order object
     * and posts an event. A shipped order with delivery type 0 or 4 is saved as a ticket; a
     * completed one goes through checkout and hang-receipt cleanup.
     */
    private void applyOrderState(ProductOrderAndItems order, ApiRespondData<OrderStateResult> respondData,
                                 boolean shippedOrder, boolean completedOrder) {
        OrderStateResult orderStateResult = respondData.getResult();
        int orderId = order.getId();
        int orderStateCode = orderStateResult.getState();
        int isDirty = orderStateResult.getIsDirty();
        String orderNumber = order.getOrderNo();
        OrderCache.getInstance().updateState(orderId, orderStateCode);
        order.setState(orderStateCode);
        // 发通知，更新本地数据
        postEvent(new TakeOutOrderAutoEvent(orderNumber, orderStateCode));
        if (shippedOrder) {
            if (order.getDeliveryType().intValue() == 0
                    || order.getDeliveryType().intValue() == 4) {
                WebOrderHelper.saveOrderAsTicket(order);
            }
        } else if (completedOrder) {
            handleCheckout(order, isDirty);
            WebOrderHelper.deleteHangReceipt(order.getDeliveryType(), orderStateCode, orderNumber);
        }
        // Completion ends the chain; any other success dispatches again on the new state, ending
        // when that state has no step.
        if (!completedOrder) {
            processOrder(order);
        }
    }

}
