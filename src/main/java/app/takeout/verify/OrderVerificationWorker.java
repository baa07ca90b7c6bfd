/*
 * Takes orders from a shared queue on its own thread and moves each one through server-side state
 * changes, one blocking HTTP call at a time. processOrder picks an action from the order's state.
 * On success, applyOrderState stores the state the server returns, posts an event and, unless the
 * step completed the order, calls processOrder again, so one queued order can walk through several
 * states recursively. Failures go to handleOrderStateFailure, which syncs the cache to the
 * server's state and shows the server's first message. Toasts and bus events are posted to the app
 * handler, while cache writes, ticket saving and printing run on this thread.
 */
package app.takeout.verify;

import android.text.TextUtils;

import app.customer.WebOrderHelper;
import app.data.dao.CustomerCache;
import app.data.dao.OrderCache;
import app.log.Logger;
import cn.valririo.www.http.ValririoRequest;
import cn.valririo.www.http.ApiUrls;
import app.print.receipt.ReceiptPrinter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.NumberUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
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

public class OrderVerificationWorker extends Thread {

    /**
     * Snapshot of the cashier taken at construction and passed to ticket building in
     * handleDirtyResult; stays null if nobody was logged in then.
     */
    private SdkCashier loginCashier;
    private LinkedBlockingQueue<ProductOrderAndItems> orderQueue;
    /**
     * volatile so the flag written by shutdown on another thread is seen by the loop in run.
     */
    private volatile boolean stopped = false;

    public OrderVerificationWorker(LinkedBlockingQueue<ProductOrderAndItems> orderQueue) {
        // The queue is shared with the dispatcher, which clears it when the worker stops.
        this.orderQueue = orderQueue;
        // 主动更换这个属性值，不进行引用，保证此线程内不会受影响
        if (RamState.cashierData.getLoginCashier() != null) {
            loginCashier = RamState.cashierData.getLoginCashier().deepCopy();
        }
    }

    @Override
    public void run() {
        // The loop ends once shutdown() has set stopped: at the next turn, or when take() is
        // interrupted. Any other interrupt is logged and the thread waits for the next order.
        while (!stopped) {
            ProductOrderAndItems order;
            try {
                Logger.error("dev","queue Take！！！！！！！！！！！！！");
                order = orderQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.error("dev","InterruptedException!!!!!!!!!!!!!!!");
                if (stopped) {
                    return;
                }
                continue;
            }
            // processOrder runs synchronously, so the next order is taken only after the whole
            // chain for this one has returned.
            processOrder(order);
        }
    }

    /**
     * Dispatches on the order's current state. State 0 receives the order, 1 confirms it, 5 and 8
     * are moved locally to 100, 102 creates a logistics order, 103 ships it, and 100 completes it
     * when the pay type is 2. Any other state does nothing.
     */
    private void processOrder(ProductOrderAndItems order) {
        // A null order is ignored.
        if (order != null){
            int state = order.getState();
            Logger.error("dev", "一键设置  state  = " + state);
            String orderNo = order.getOrderNo();
            int orderId = order.getId();
            ApiRespondData<OrderStateResult> respondData;
            switch (state) {
                case 1:
                    // A null response, from a blank order number or a failed request, leaves the
                    // order untouched and posts no event.
                    respondData = confirmNewOrder(orderNo);
                    if (respondData != null) {
                        if (respondData.isSuccess()) {
                            applyOrderState(order, respondData, false, false);
                        } else {
                            handleOrderStateFailure(order, respondData, false);
                        }
                    }
                    break;

                case 0:
                    respondData = receiveNewOrder(orderNo);
                    if (respondData != null) {
                        if (respondData.isSuccess()) {
                            applyOrderState(order, respondData, false, false);
                        } else {
                            handleOrderStateFailure(order, respondData, false);
                        }
                    }
                    break;
                case 5:
                case 8:
                    // States 5 and 8 become 100 without a server call: memory, cache and listeners
                    // are updated and the order is printed before the recursive call runs case 100
                    // on the same object.
                    order.setState(100);
                    OrderCache.getInstance().updateState(orderId, 100);
                    postOrderEvent(orderNo, 100);
                    WebOrderHelper.printWebOrder(order);
                    try {
                        // The short pause comes before the recursive call; an interrupt here is
                        // logged and processing goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    processOrder(order);
                    break;
                case 102:
                    // Success moves the order to 101 inside onLogisticsOrderCreated, which does
                    // not recurse, so the chain ends here.
                    createLogisticsOrder(order);
                    break;
                case 103:
                    // 设置订单状态为送货中
                    respondData = shipOrder(orderNo);
                    if (respondData != null) {
                        if (respondData.isSuccess()) {
                            // updateTicketStatus is true only for shipping, so delivery types 0
                            // and 4 are saved as tickets before the recursion continues with the
                            // returned state.
                            applyOrderState(order, respondData, true, false);
                        } else {
                            handleOrderStateFailure(order, respondData, false);
                        }
                    }
                    break;
                case 100:
                    // Orders at 100 with any other pay type are left as they are.
                    if (order.getPayType().intValue() == 2) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Unlike the pause in case 5/8, this restores the interrupt flag.
                            Thread.currentThread().interrupt();
                        }
                        // 这里开始检测会员卡是否存在
                        String customerNum = order.getCustomerNumber();
                        // With a customer number, the member is looked up first; if the lookup
                        // returns null or fails, the method returns and the order stays at 100.
                        if (!TextUtils.isEmpty(customerNum)) {
                            ApiRespondData<SdkCustomerSearch> customerResponeData = queryCustomer(customerNum);
                            if (customerResponeData != null && customerResponeData.isSuccess()) {
                                List<SdkCustomer> customers = customerResponeData.getResult().getSdkCustomers();
                                for (SdkCustomer customer : customers) {
                                    String spNum = customer.getNumber();
                                    // Only the first customer whose number exactly matches is
                                    // saved against the order number; with no match nothing is
                                    // cached, but completion still goes ahead.
                                    if (spNum.equals(order.getCustomerNumber())) {
                                        TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                                        CustomerCache.getInstance().saveCustomer(ticketCustomer);
                                        break;
                                    }
                                }
                            } else {
                                return;
                            }

                            respondData = completeOrder(orderNo);
                            if (respondData != null) {
                                if (respondData.isSuccess()) {
                                    // onlyCheckHaveCheckouted is true, so applyOrderState runs the
                                    // dirty check and does not recurse, which ends the chain.
                                    applyOrderState(order, respondData, false, true);
                                    return;
                                } else {
                                    handleOrderStateFailure(order, respondData, true);
                                }
                            }
                        } else {
                            // Without a customer number, completion is requested directly with the
                            // same success and failure handling.
                            respondData = completeOrder(orderNo);
                            if (respondData != null) {
                                if (respondData.isSuccess()) {
                                    applyOrderState(order, respondData, false, true);
                                } else {
                                    handleOrderStateFailure(order, respondData, true);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 完成订单
     *
     * @param orderNo
     */
    private ApiRespondData<OrderStateResult> completeOrder(String orderNo) {
        // Like shipOrder, confirmNewOrder and receiveNewOrder, this returns null for an empty
        // order number without calling the server.
        ApiRespondData<OrderStateResult> respondData = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String pathUrl = ApiUrls.StoreApiUrl + "pos/v1_02/order/complete";
            respondData = postOrderRequest(pathUrl, orderNo);
        }
        return respondData;
    }

    /**
     * 送货中更改订单状态
     *
     * @param orderNo
     */
    private ApiRespondData<OrderStateResult> shipOrder(String orderNo) {
        ApiRespondData<OrderStateResult> respondData = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String pathUrl = ApiUrls.StoreApiUrl + "pos/v1_02/order/ship";
            respondData = postOrderRequest(pathUrl, orderNo);
        }
        return respondData;
    }

    /**
     * 创建物流配送订单
     *
     * @param order
     * @param logisticsOrderUid
     * @param cargoType
     * @return
     */
    private ApiRespondData<TakeoutDeliverOrder> addLogisticsOrder(ProductOrderAndItems order, long logisticsOrderUid, Integer cargoType) {
        // Returns null for an empty order number, on interrupt or on request failure;
        // createLogisticsOrder treats null as "do nothing".
        ApiRespondData<TakeoutDeliverOrder> respondData = null;
        String orderNo = order.getOrderNo();
        if (!TextUtils.isEmpty(orderNo)) {
            String pathUrl = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/addByProductOrder");
            // Each request starts from a copy of ApiUrls.CachedValues, so the per-order keys are
            // not written into the shared map.
            Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("webOrderNo", orderNo);
            params.put("logisticsOrderUid", logisticsOrderUid);
            params.put("cargoType", cargoType);
            // A missing cargo number or weight is sent as zero.
            params.put("cargoNum", order.getCargoNum() == null ? BigDecimal.ZERO : order.getCargoNum());
            params.put("cargoWeight", order.getCargoWeight() == null ? BigDecimal.ZERO : order.getCargoWeight());
            List<Item> items = order.getOrderItems();
            List<ProductOrderAddItem> orderList = new ArrayList<>(items.size());
            for (Item item : items) {
                // Each item is converted with the order-level packaging flag.
                orderList.add(ProductOrderAddItem.fromProductOrderItem(item, order.getIsNeedPackage()));
            }
            params.put("items", orderList);

            RequestFuture<ApiRespondData<TakeoutDeliverOrder>> future = RequestFuture.newFuture();
            ValririoRequest<TakeoutDeliverOrder> request = new ValririoRequest<>(pathUrl, params, TakeoutDeliverOrder.class, future, RamState.account.getValririoTocken().getAccessToken());
            ManagerApp.getRequestQueue().add(request);
            try {
                // Blocks this worker thread until the request queue delivers a response or an
                // error.
                respondData = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            }
        }
        return respondData;
    }

    /**
     * 查询会员
     *
     * @param number
     */
    private ApiRespondData<SdkCustomerSearch> queryCustomer(String number) {
        // Unlike the order calls, the number is not checked for emptiness; an interrupt or a
        // request error returns null.
        ApiRespondData<SdkCustomerSearch> respondData = null;
        String pathUrl = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", number);

        RequestFuture<ApiRespondData<SdkCustomerSearch>> future = RequestFuture.newFuture();
        ValririoRequest<SdkCustomerSearch> request = new ValririoRequest<>(pathUrl, params, SdkCustomerSearch.class, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);
        try {
            respondData = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return respondData;
    }

    /**
     * 订单确认
     *
     * @param orderNo
     * @return
     */
    private ApiRespondData<OrderStateResult> confirmNewOrder(String orderNo) {
        ApiRespondData<OrderStateResult> respondData = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String pathUrl = ApiUrls.StoreApiUrl + "pos/v1_02/order/neworderconfirm";
            respondData = postOrderRequest(pathUrl, orderNo);
        }
        return respondData;
    }

    /**
     * 接收订单
     *
     * @param orderNo
     * @return
     */
    private ApiRespondData<OrderStateResult> receiveNewOrder(String orderNo) {
        ApiRespondData<OrderStateResult> respondData = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String pathUrl = ApiUrls.StoreApiUrl + "pos/v1_02/order/NewOrderReceived";
            respondData = postOrderRequest(pathUrl, orderNo);
        }
        return respondData;
    }

    /**
     * 处理脏数据检查结果：0 时打印小票，否则提示该订单已结算
     *
     * @param order
     * @param dirtyResult
     */
    private void handleDirtyResult(ProductOrderAndItems order, int dirtyResult) {
        // A dirty result of 0 builds products and a discounted ticket with the cashier snapshot,
        // and queues a receipt print only if the delivery type is permitted. Any other value shows
        // the "already checked out" toast.
        if (dirtyResult == 0) {
            List<Product> products = WebOrderHelper.buildProducts(order);
            Ticket ticket = WebOrderHelper.buildTicketWithDiscount(order, null, false, loginCashier);
            if (WebOrderHelper.checkDeliveryPermission(order.getDeliveryType())) {
                BusService.getInstance().post(new ReceiptPrinter(ticket, products, 0, null));
            }
        } else {
            ManagerApp.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ManagerApp.getInstance().showToastRes(R.string.takeout_order_have_checkouted);
                }
            });
        }
    }

    /**
     * 处理物流配送订单创建成功
     *
     * @param order
     * @param logisticsOrderUid
     * @param respondData
     */
    private void onLogisticsOrderCreated(ProductOrderAndItems order, long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> respondData) {
        // Assumes the successful response carries a result; its logistics platform is copied onto
        // the order.
        TakeoutDeliverOrder takeoutDeliverOrder = respondData.getResult();
        order.setState(101);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(takeoutDeliverOrder.getLogisticsPlatform());
        // The whole order is written, not just the state, because the logistics fields changed
        // too.
        OrderCache.getInstance().updateOrder(order);
        postOrderEvent(order.getOrderNo(), order.getState());

        // As when shipping, only delivery types 0 and 4 are saved as tickets.
        if (order.getDeliveryType().intValue() == 0 || order.getDeliveryType().intValue() == 4) {
            WebOrderHelper.saveOrderAsTicket(order);
        }
    }

    /**
     * 处理订单状态失败的逻辑
     *
     * @param order
     * @param respondData
     * @param onlyCheckHaveCheckouted
     */
    private void handleOrderStateFailure(ProductOrderAndItems order, ApiRespondData<OrderStateResult> respondData, boolean onlyCheckHaveCheckouted) {
        // dirtyResult stays -1 unless a dirty check ran; the server's message is shown only in
        // that case.
        Logger.error("dev", "data status ==== " + respondData.getStatus());
        int dirtyResult = -1;
        OrderStateResult orderStateResult = null;
        if (respondData.getResult() != null) {
            orderStateResult = respondData.getResult();
        }
        if (orderStateResult != null) {
            int state = orderStateResult.getState();
            // Example: completion fails and the server reports state 4 with isDirty 1.
            // handleDirtyResult shows the checked-out toast, dirtyResult becomes 1, and the server
            // message below is skipped.
            if (onlyCheckHaveCheckouted) {  // 只有完成订单时才检测订单是否结算
                if (state == 4) {
                    dirtyResult = orderStateResult.getIsDirty();
                    handleDirtyResult(order, dirtyResult);
                }
            }

            // The cache follows the server's reported state even though the request failed.
            OrderCache.getInstance().updateState(order.getId(), state);
            // 如果订单已经改变，则执行对应的订单状态的操作
            WebOrderHelper.deleteHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
        }

        if (dirtyResult == -1) {
            // Held in a local variable so the Runnable can capture it.
            String[] statusMessages = respondData.getMessages();
            if (statusMessages != null && statusMessages.length > 0) {
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ManagerApp.getInstance().showToastMessage(statusMessages[0]);
                    }
                });
            }
        }
        // This event with a fixed code is posted after every failure, whether or not the response
        // had a result.
        postOrderEvent(order.getOrderNo(), 43821);
    }

    /**
     * 处理订单状态成功的逻辑
     *
     * @param order
     * @param respondData
     * @param updateTicketStatus
     * @param onlyCheckHaveCheckouted
     */
    private void applyOrderState(ProductOrderAndItems order, ApiRespondData<OrderStateResult> respondData, boolean updateTicketStatus, boolean onlyCheckHaveCheckouted) {
        // Assumes a successful response carries a result.
        OrderStateResult orderStateResult = respondData.getResult();
        int orderId = order.getId();
        int state = orderStateResult.getState();
        int dirtyResult = orderStateResult.getIsDirty();

        // Cache, in-memory order and listeners are updated before the side effects, so the
        // recursive processOrder below sees the new state.
        OrderCache.getInstance().updateState(orderId, state);
        order.setState(state);
        postOrderEvent(order.getOrderNo(), state);

        if (updateTicketStatus) {
            if ((order.getDeliveryType().intValue() == 0 || order.getDeliveryType().intValue() == 4)) {
                WebOrderHelper.saveOrderAsTicket(order);
            }
        } else if (onlyCheckHaveCheckouted) {
            handleDirtyResult(order, dirtyResult);

            WebOrderHelper.deleteHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
            postOrderEvent(order.getOrderNo(), 543133);
        }
        if (!onlyCheckHaveCheckouted) {
            // Recursion drives the chain. For example, if receiving returns state 1, the next pass
            // confirms the order, and so on until a state has no action or completion is reached.
            // Each step adds a stack frame.
            processOrder(order);
        }
    }

    /**
     * 更新订单状态
     *
     * @param pathUrl
     * @param orderNo
     * @return
     */
    private ApiRespondData<OrderStateResult> postOrderRequest(String pathUrl, String orderNo) {
        ApiRespondData<OrderStateResult> respondData = null;
        // Shared by the four order-state calls: the cached values plus orderNo, sent with the
        // current account's access token read at call time.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("orderNo", orderNo);
        RequestFuture<ApiRespondData<OrderStateResult>> future = RequestFuture.newFuture();
        ValririoRequest<OrderStateResult> request = new ValririoRequest<>(pathUrl, params, OrderStateResult.class, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);
        try {
            respondData = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restoring the flag makes the next take() in run throw at once, so the stopped check
            // runs without waiting for another order.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Null after an interrupt or an execution failure; callers then skip all handling for this
        // step.
        return respondData;
    }

    /**
     * 发送自动接单事件
     *
     * @param orderNo
     * @param status
     */
    private void postOrderEvent(String orderNo, int status) {
        // The event is built and posted on the handler's thread with the captured order number and
        // status.
        ManagerApp.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TakeOutOrderAutoEvent event = new TakeOutOrderAutoEvent(orderNo, status);
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * 创建物流订单
     *
     * @param order
     */
    private void createLogisticsOrder(ProductOrderAndItems order) {
        // The id is generated locally before the request; it is sent to the server and, on
        // success, stored on the order.
        long logisticsOrderUid = NumberUtils.generateTimestampId();
        ApiRespondData<TakeoutDeliverOrder> logisticsRespondData = addLogisticsOrder(order, logisticsOrderUid, order.getCargoType());
        if (logisticsRespondData != null) {
            if (logisticsRespondData.isSuccess()) {
                onLogisticsOrderCreated(order, logisticsOrderUid, logisticsRespondData);
            } else {
                // On failure the order's state is not changed; only the status is logged and the
                // first message is shown.
                Logger.error("dev", "data status ==== " + logisticsRespondData.getStatus());
                String[] statusMessages = logisticsRespondData.getMessages();
                if (statusMessages != null && statusMessages.length > 0) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showToastMessage(statusMessages[0]);
                        }
                    });
                }
            }
        }
    }

    public void shutdown() {
        // The flag is set before the interrupt so that run's catch block, or its next loop check
        // after an interrupted request, sees it and exits.
        stopped = true;
        interrupt();
    }
}
