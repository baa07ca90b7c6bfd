/*
 * Runs a background thread that takes web orders from a shared queue and moves each one through
 * its state flow using blocking HTTP calls. dispatchOrder picks the server call for the order's
 * current state. On success, handleOrderState stores the returned state, posts an event and calls
 * dispatchOrder again, until the state has no branch or checkout is reached. On failure,
 * handleOrderStateResult records any returned state and shows the first server message. Orders in
 * state 102 instead request a logistics order. Toasts and bus events are posted to the app handler
 * rather than run on this thread.
 */
package cn.valririo.www.weborder;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.CustomerManager;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ValririoRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import app.customer.WebOrderHelper;
import cn.valririo.www.order.OrderHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.res.R;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.NumberUtils;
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

public class WebOrderVerifyThread extends Thread {
    private LinkedBlockingQueue<ProductOrderAndItems> orderQueue;
    /**
     * Volatile so that the flag set by quit() from another thread is seen by the run loop.
     */
    private volatile boolean mQuit = false;
    /**
     * Copied once when the thread is built, so tickets made later in dispatchCheckout use the
     * cashier who was logged in at that moment. It stays null if nobody was logged in then.
     */
    private SdkCashier sdkCashier;

    public WebOrderVerifyThread(LinkedBlockingQueue<ProductOrderAndItems> orderQueue) {
        this.orderQueue = orderQueue;

        if (RamState.cashierData.getLoginCashier() != null) {
            sdkCashier = RamState.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * The flag is set before the interrupt so that a wakeup from take() ends the loop. An
     * interrupt that lands during a sleep or future.get() is swallowed there, and the loop sees
     * the flag at its next check.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        // The loop ends once quit() has set mQuit: at the next turn, or on an InterruptedException.
        // An interrupt without quit() is logged and taking continues.
        while (!mQuit) {
            try {
                Logger.log("chl", "queue Take！！！！！！！！！！！！！");
                // Blocks until an order is available; an empty queue just keeps this thread
                // waiting.
                ProductOrderAndItems productOrderAndItems = orderQueue.take();
                dispatchOrder(productOrderAndItems);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.log("chl", "InterruptedException!!!!!!!!!!!!!!!");
                if (mQuit) {
                    return;
                }
            }
        }
    }

    /**
     * Recursive: every successful state step calls back into this method with the updated order.
     * The chain ends when the state has no matching case, a request returns null, or the checkout
     * path is taken.
     */
    private void dispatchOrder(ProductOrderAndItems productOrderAndItems) {
        if (productOrderAndItems == null) {
            return;
        }
        int state = productOrderAndItems.getState();
        Logger.log("chl", "一键设置  state  = " + state);
        String orderNo = productOrderAndItems.getOrderNo();
        int itemUid = productOrderAndItems.getId();

        //确保订单受理状态为待收银(100)  才会进行下面处理
        if (state == 5 || state == 8) {
            state = 100;
            productOrderAndItems.setState(state);
            OrderDao.getInstance().updateState(itemUid, state);
            postStateEvent(orderNo, state);
            WebOrderHelper.printWebOrder(productOrderAndItems);

            try {
                // Short pause before re-dispatching; an interrupt here is only logged and
                // processing continues.
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            dispatchOrder(productOrderAndItems);

            return;
        }

        ApiRespondData<OrderStateResult> stateRespondData;
        // Any state without a case here, such as 101 set after a logistics order, ends the flow
        // for this order.
        switch (state) {
            case 0://新订单
                stateRespondData = requestNewOrderReceived(orderNo);
                if (stateRespondData != null) {
                    if (stateRespondData.isSuccess()) {
                        handleOrderState(productOrderAndItems, stateRespondData, false, false);
                    } else {
                        handleOrderStateResult(productOrderAndItems, stateRespondData, false);
                    }
                }
                break;
            case 1://新订单已接收
                stateRespondData = requestNewOrderConfirm(orderNo);
                if (stateRespondData != null) {
                    if (stateRespondData.isSuccess()) {
                        handleOrderState(productOrderAndItems, stateRespondData, false, false);
                    } else {
                        handleOrderStateResult(productOrderAndItems, stateRespondData, false);
                    }
                }
                break;
            case 100://已支付待收银
                // Only payType 2 is completed automatically; other pay types in state 100 stop
                // here with no request.
                if (productOrderAndItems.getPayType() == 2) {
                    try {
                        // Waits one second before the customer lookup; an interrupt does not skip
                        // the lookup.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String number = productOrderAndItems.getCustomerNumber();
                    if (!TextUtils.isEmpty(number)) {
                        ApiRespondData<SdkCustomerSearch> sdkCustomerSearchApiRespondData = queryCustomer(number);
                        // If the lookup fails or gets no response, the order is left in state 100
                        // and the complete request is not sent.
                        if (sdkCustomerSearchApiRespondData == null || !sdkCustomerSearchApiRespondData.isSuccess()) {
                            return;
                        }

                        // Only a customer whose number exactly equals the order's number is
                        // stored, and only the first such match, linked to this order number.
                        for (SdkCustomer customer : sdkCustomerSearchApiRespondData.getResult().getSdkCustomers()) {
                            if (customer.getNumber().equals(productOrderAndItems.getCustomerNumber())) {
                                TicketCustomer ticketCustomer = new TicketCustomer(customer, productOrderAndItems.getOrderNo());
                                CustomerManager.getInstance().insert(ticketCustomer);
                                break;
                            }
                        }
                    }

                    // Success passes needcheckout=true, so the order goes to checkout and the
                    // recursive flow stops there.
                    stateRespondData = requestCompleteOrder(orderNo);
                    if (stateRespondData != null) {
                        if (stateRespondData.isSuccess()) {
                            handleOrderState(productOrderAndItems, stateRespondData, false, true);
                        } else {
                            handleOrderStateResult(productOrderAndItems, stateRespondData, true);
                        }
                    }

                }
                break;
            case 102://代配送
                deliverTakeoutOrder(productOrderAndItems);
                break;
            case 103://配送中。
                // On success isApiState1 is true, so delivery types 0 and 4 are saved as a ticket
                // before flow continues.
                stateRespondData = requestShipOrder(orderNo);
                if (stateRespondData != null) {
                    if (stateRespondData.isSuccess()) {
                        handleOrderState(productOrderAndItems, stateRespondData, true, false);
                    } else {
                        handleOrderStateResult(productOrderAndItems, stateRespondData, false);
                    }
                }
                break;
        }

    }

    private void deliverTakeoutOrder(ProductOrderAndItems productOrderAndItems) {
        // The uid is generated here and sent with the request, so the same value can be stored on
        // the order once the server accepts it.
        long logisticsOrderUid = NumberUtils.createUid();
        ApiRespondData<TakeoutDeliverOrder> apiRespondData = requestLogisticsOrder(productOrderAndItems, logisticsOrderUid, productOrderAndItems.getCargoType());
        if (apiRespondData != null) {
            if (apiRespondData.isSuccess()) {
                handleLogisticsCreated(productOrderAndItems, logisticsOrderUid, apiRespondData);
            } else {
                Logger.log("chl", "data status ==== " + apiRespondData.getStatus());
                final String[] messages = apiRespondData.getMessages();
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showToast(messages[0]);
                        }
                    });
                }
            }
        }
    }

    private void handleLogisticsCreated(ProductOrderAndItems productOrderAndItems, long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> data) {
        TakeoutDeliverOrder order = data.getResult();

        // State 101 is set locally without asking the server. Because dispatchOrder has no case
        // for it, the automatic flow stops after this.
        productOrderAndItems.setState(101);
        productOrderAndItems.setLogisticsOrderUid(logisticsOrderUid);
        productOrderAndItems.setLogisticsOrderType(0);
        productOrderAndItems.setLogisticsPlatform(order.getLogisticsPlatform());

        OrderDao.getInstance().update(productOrderAndItems);

        postStateEvent(productOrderAndItems.getOrderNo(), productOrderAndItems.getState());

        // Only delivery types 0 and 4 are turned into a saved ticket at this point.
        if (productOrderAndItems.getDeliveryType() == 0 || productOrderAndItems.getDeliveryType() == 4) {
            WebOrderHelper.saveOrderAsTicket(productOrderAndItems);
        }
    }

    /**
     * The server's new state is written to the database and the in-memory order before the event
     * is posted, so listeners and the next dispatch both see it.
     */
    private void handleOrderState(ProductOrderAndItems productOrderAndItems, ApiRespondData<OrderStateResult> stateRespondData, boolean isApiState1, boolean needcheckout) {
        OrderStateResult orderStateResult = stateRespondData.getResult();
        int itemUid = productOrderAndItems.getId();
        int newState = orderStateResult.getState();
        // The result of this call is not used; checkout below always receives 0.
        orderStateResult.getIsDirty();
        OrderDao.getInstance().updateState(itemUid, newState);
        productOrderAndItems.setState(newState);
        postStateEvent(productOrderAndItems.getOrderNo(), newState);
        if (isApiState1) {
            //已配送 ，未结账往 订单结账
            if (productOrderAndItems.getDeliveryType() == 0 || productOrderAndItems.getDeliveryType() == 4) {
                WebOrderHelper.saveOrderAsTicket(productOrderAndItems);
            }
        } else if (needcheckout) {
            //已支付，未确认发货， 已支付，未确认收货往结账指定流程走
            dispatchCheckout(productOrderAndItems, 0);
            WebOrderHelper.deleteHangReceipt(productOrderAndItems.getDeliveryType(), newState, productOrderAndItems.getOrderNo());
            postStateEvent(productOrderAndItems.getOrderNo(), 543133);
        }

        //状态流转继续走
        if (!needcheckout) {
            dispatchOrder(productOrderAndItems);
        }
    }

    private void dispatchCheckout(ProductOrderAndItems productOrderAndItems, int isDirty) {
        // 0 means the order can be checked out locally. Any other value only shows the
        // already-checked-out toast, and no ticket is made.
        if (isDirty == 0) {
            List<Product> products = OrderHelper.buildProducts(productOrderAndItems);
            Ticket ticket = OrderHelper.createTicket(productOrderAndItems, null, false, sdkCashier);
            //小票打印
            if (ticket != null && WebOrderHelper.checkDeliveryPermission(productOrderAndItems.getDeliveryType())) {
                HardwareService.getInstance().addJob(new SalesReceiptPrinter(ticket, products, 0, null));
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

    private void handleOrderStateResult(ProductOrderAndItems productOrderAndItems, ApiRespondData<OrderStateResult> stateRespondData, boolean isState2) {
        Logger.log("chl", "data status ==== " + stateRespondData.getStatus());

        // -1 marks that no checkout attempt was made. Only in that case is the server message
        // shown, so a checkout toast is not joined by a second one.
        int isDirty = -1;
        if (stateRespondData.getResult() != null) {
            OrderStateResult result = stateRespondData.getResult();
            if (result != null) {
                int state = result.getState();
                //结账状态的话，判断是否修改  运营订单
                if (isState2 && state == 4) {
                    isDirty = result.getIsDirty();
                    dispatchCheckout(productOrderAndItems, isDirty);
                }
                // The state is stored in the database but not set on the in-memory order, and
                // dispatch does not continue from here.
                OrderDao.getInstance().updateState(productOrderAndItems.getId(), state);
                WebOrderHelper.deleteHangReceipt(productOrderAndItems.getDeliveryType(), state, productOrderAndItems.getOrderNo());
            }
        }
        if (isDirty == -1) {//非修改订单
            final String[] messages = stateRespondData.getMessages();
            if (messages != null && messages.length > 0) {
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ManagerApp.getInstance().showToast(messages[0]);
                    }
                });
            }
        }

        // Posted for every failed state response, whether or not a result came back.
        postStateEvent(productOrderAndItems.getOrderNo(), 43821);
    }


    private ApiRespondData<OrderStateResult> requestNewOrderReceived(String orderNo) {
        // An empty order number skips the request and returns null, which dispatchOrder treats as
        // "stop".
        if (!TextUtils.isEmpty(orderNo)) {
            return requestOrderState(ApiUrls.StoreApiUrl + "pos/v1_02/order/" + "NewOrderReceived", orderNo);
        }
        return null;
    }

    private ApiRespondData<OrderStateResult> requestNewOrderConfirm(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return requestOrderState(ApiUrls.StoreApiUrl + "pos/v1_02/order/" + "neworderconfirm", orderNo);
        }
        return null;
    }

    private ApiRespondData<TakeoutDeliverOrder> requestLogisticsOrder(ProductOrderAndItems productOrderAndItems, long logisticsOrderUid, Integer cargoType) {
        String orderNo = productOrderAndItems.getOrderNo();
        if (!TextUtils.isEmpty(orderNo)) {
            // Uses a different base URL from the order-state calls.
            String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/addByProductOrder");
            // A copy of the shared cached values, so the per-request fields put below do not
            // change the shared map.
            Map cachedValuesAmendNull = new HashMap(ApiUrls.CachedValues);

            cachedValuesAmendNull.put("webOrderNo", orderNo);
            cachedValuesAmendNull.put("logisticsOrderUid", logisticsOrderUid);
            cachedValuesAmendNull.put("cargoType", cargoType);

            BigDecimal cargoNum = productOrderAndItems.getCargoNum();
            // Missing cargo number and weight are sent as zero rather than null.
            if (cargoNum == null) {
                cargoNum = BigDecimal.ZERO;
            }
            cachedValuesAmendNull.put("cargoNum", cargoNum);

            BigDecimal cargoWeight = productOrderAndItems.getCargoWeight();
            if (cargoWeight == null) {
                cargoWeight = BigDecimal.ZERO;
            }
            cachedValuesAmendNull.put("cargoWeight", cargoWeight);

            List<Item> items = productOrderAndItems.getOrderItems();
            List<ProductOrderAddItem> addItems = new ArrayList<>(items.size());
            for (Item item : items) {
                // Each order item is converted with the order-level package flag applied to all of
                // them.
                ProductOrderAddItem addItem = ProductOrderAddItem.fromProductOrderItem(item, productOrderAndItems.getIsNeedPackage());
                addItems.add(addItem);
            }
            cachedValuesAmendNull.put("items", addItems);

            Class clazz = TakeoutDeliverOrder.class;

            // The future blocks this worker thread until the queued request delivers. On interrupt
            // or request error, the method falls through and returns null.
            RequestFuture future = RequestFuture.newFuture();
            ValririoRequest request = new ValririoRequest(url, cachedValuesAmendNull, clazz, future, RamState.account.getValririoTocken().getAccessToken());
            ManagerApp.getRequestQueue().add(request);

            try {
                return (ApiRespondData) future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private ApiRespondData<OrderStateResult> requestShipOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return requestOrderState(ApiUrls.StoreApiUrl + "pos/v1_02/order/" + "ship", orderNo);
        }
        return null;
    }

    private ApiRespondData<OrderStateResult> requestCompleteOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return requestOrderState(ApiUrls.StoreApiUrl + "pos/v1_02/order/" + "complete", orderNo);
        }
        return null;
    }

    private ApiRespondData<SdkCustomerSearch> queryCustomer(String number) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map cachedValuesAmendNull = new HashMap(ApiUrls.CachedValues);
        cachedValuesAmendNull.put("number", number);

        Class clazz = SdkCustomerSearch.class;

        RequestFuture future = RequestFuture.newFuture();
        ValririoRequest request = new ValririoRequest(url, cachedValuesAmendNull, clazz, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);

        try {
            return (ApiRespondData) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shared by the four order-state endpoints. It sends only the order number on top of the
     * cached values and waits for the parsed OrderStateResult.
     */
    private ApiRespondData<OrderStateResult> requestOrderState(String url, String orderNo) {
        Map cachedValuesAmendNull = new HashMap(ApiUrls.CachedValues);
        cachedValuesAmendNull.put("orderNo", orderNo);
        Class clazz = OrderStateResult.class;

        RequestFuture future = RequestFuture.newFuture();
        ValririoRequest request = new ValririoRequest(url, cachedValuesAmendNull, clazz, future, RamState.account.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);

        try {
            return (ApiRespondData) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The event is built and posted inside a runnable on the app handler, so bus subscribers
     * receive it on that handler's thread rather than on this worker.
     */
    private void postStateEvent(final String orderNo, final int state) {
        ManagerApp.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TakeOutOrderAutoEvent event = new TakeOutOrderAutoEvent(orderNo, state);
                BusProvider.getInstance().post(event);
            }
        });
    }
}
