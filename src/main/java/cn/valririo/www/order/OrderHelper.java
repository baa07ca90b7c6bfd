/*
 * Turns online orders, held as ProductOrderAndItems, into point-of-sale data. It counts stored
 * orders per source and per state for the order tabs, and it posts status and logistics calls to
 * the server. It also converts orders into sale products or Ticket objects, saves and prints those
 * tickets, and hangs dine-in and self-service orders onto restaurant tables. buildPayments feeds
 * buildTicket, and createTicket wraps both with a duplicate check, takeout amount rescaling,
 * saving and stock updates. Much of the work reads or writes shared static state in RamState, such
 * as the current sale in sessionData.saleData, the hung web receipts, the table maps and the daily
 * ticket serial counter.
 */
package cn.valririo.www.order;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CustomerManager;
import app.data.dao.GuiderDao;
import app.data.dao.HangDataStore;
import app.data.dao.NotifyFlagDao;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SelfServiceOrderDao;
import app.data.dao.SelfServiceOrderItemAttributeDao;
import app.data.dao.SelfServiceOrderItemDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.sale.guider.SaleGuiderConverter;
import cn.valririo.www.hangorder.CheckoutCalculator;
import cn.valririo.www.hangorder.HangOrderApi;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hangorder.TicketStockUpdater;
import cn.valririo.www.hardware.printer.TicketPrinter;
import cn.valririo.www.hardware.receipt.KitchenReceipt;
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import cn.valririo.www.hardware.receipt.TicketPrintEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductOrderDiscountInfo;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.selling.CheckoutFactory;
import app.checkout.sale.DiscountSession;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import cn.valririo.www.service.common.HangOrderService;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.service.log.LogService;
import app.util.DateUtil;
import cn.valririo.www.util.IndustryChecks;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.ProductOrderAddItem;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerGet;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSocketOrderItem;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TableInputConfigVo;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.notification.NotifyFlag;
import app.takeout.verify.WebOrderExecutor;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理网单对象的转换等
 */
public class OrderHelper {

    /**
     * 初始化订单来源标签
     *
     * @return
     */
    public static List<OrderSource> loadOrderSources() {
        // Builds the source tabs in display order. The three fixed sources come first, then up to
        // two more switched by AppSettings, so the list holds three to five entries. Each tab's
        // count comes from countOrdersBySource when the list is built. refreshOrderNums works only
        // on state tabs, so these counts are not refreshed there.
        List<OrderSource> orderSources = new ArrayList<>(4);

        String mine = ManagerApp.getInstance().getString(R.string.order_source_ziying);
        String eleme = ManagerApp.getInstance().getString(R.string.order_source_ele);
        String meituan = ManagerApp.getInstance().getString(R.string.order_source_meituan);
        String koubei = ManagerApp.getInstance().getString(R.string.order_source_koubei);
        String eleBe = ManagerApp.getInstance().getString(R.string.order_source_eleBe);

        // The second OrderSource argument is the source code. countOrdersBySource passes the tab's
        // getOrderSourceByLikeSql value as the LIKE argument when counting.
        OrderSource mineOrderSource = new OrderSource(mine, "ZIYING");
        mineOrderSource.setOrderNum(countOrdersBySource(mineOrderSource));
        orderSources.add(mineOrderSource);

        OrderSource elemeOrderSource = new OrderSource(eleme, "ELEME_WAIMAI");
        elemeOrderSource.setOrderNum(countOrdersBySource(elemeOrderSource));
        orderSources.add(elemeOrderSource);

        OrderSource meituanOrderSource = new OrderSource(meituan, "MEITUAN_WAIMAI");
        meituanOrderSource.setOrderNum(countOrdersBySource(meituanOrderSource));
        orderSources.add(meituanOrderSource);

        // The two optional tabs use opposite switches. One is added unless koubeiDisabled is set,
        // and the other only when eleBeEnabled is set.
        if (!AppSettings.koubeiDisabled) {
            OrderSource koubeiOrderSource = new OrderSource(koubei, "KOUBEI_WAIMAI");
            koubeiOrderSource.setOrderNum(countOrdersBySource(koubeiOrderSource));
            orderSources.add(koubeiOrderSource);
        }

        if (AppSettings.eleBeEnabled) {
            OrderSource eleBeOrderSource = new OrderSource(eleBe, "ELEBE_WAIMAI");
            eleBeOrderSource.setOrderNum(countOrdersBySource(eleBeOrderSource));
            orderSources.add(eleBeOrderSource);
        }

        return orderSources;
    }

    /**
     * 初始化订单状态标签
     *
     * @return
     */
    public static List<OrderState> loadOrderStates(OrderSource orderSource) {
        // Builds the state tabs. Each tab groups one or more numeric order states, which
        // countOrdersByState joins with OR. A null orderSource counts across all sources, while a
        // non-null one adds the source LIKE filter. Five tabs result, or six when
        // AppSettings.kdsMode is non-zero.
        List<OrderState> orderStates = new ArrayList<>();

        String stayReceiveName = ManagerApp.getInstance().getString(R.string.stay_receive);
        String stayKdsName = ManagerApp.getInstance().getResources().getString(R.string.stay_kds);
        String stayShipName = ManagerApp.getInstance().getResources().getString(R.string.stay_ship);
        String stayCheckoutName = ManagerApp.getInstance().getResources().getString(R.string.stay_checkout);
        String orderCanceledName = ManagerApp.getInstance().getResources().getString(R.string.order_canceled);
        String orderCompletedName = ManagerApp.getInstance().getResources().getString(R.string.order_completed);

        /* 待接单 */
        List<Integer> stayReceiveIntegers = new ArrayList<>();
        // The order in which codes are added here is the order of placeholders and arguments in
        // countOrdersByState. For this tab the arguments are {"0", "1"}, followed by the source
        // pattern when a source is given.
        stayReceiveIntegers.add(0);
        stayReceiveIntegers.add(1);
        OrderState stayReceiveState = new OrderState(stayReceiveIntegers, stayReceiveName);
        stayReceiveState.setOrderNum(countOrdersByState(stayReceiveState, orderSource));
        stayReceiveState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_receive));
        orderStates.add(stayReceiveState);


        // The kitchen tab exists only when kdsMode is non-zero, so every tab after it moves one
        // position depending on this setting.
        if (AppSettings.kdsMode != 0) {
            /* 待厨打 */
            List<Integer> stayKdsStatusIntegers = new ArrayList<>();
            stayKdsStatusIntegers.add(8);
            OrderState stayKdsState = new OrderState(stayKdsStatusIntegers, stayKdsName);
            stayKdsState.setOrderNum(countOrdersByState(stayKdsState, orderSource));
            stayKdsState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_kitchen_print));
            orderStates.add(stayKdsState);
        }

        /* 待配送 */
        List<Integer> stayShipIntegers = new ArrayList<>();
        stayShipIntegers.add(101);
        stayShipIntegers.add(-1);
        // State 8 also forms the kitchen tab. With kdsMode non-zero, an order in state 8 is
        // therefore counted under both tabs.
        stayShipIntegers.add(8);
        stayShipIntegers.add(100);
        OrderState stayShipState = new OrderState(stayShipIntegers, stayShipName);
        stayShipState.setOrderNum(countOrdersByState(stayShipState, orderSource));
        stayShipState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_delivery));
        orderStates.add(stayShipState);

        /* 待结账 */
        List<Integer> stayCheckoutIntegers = new ArrayList<>();
        stayCheckoutIntegers.add(2);
        OrderState stayCheckoutState = new OrderState(stayCheckoutIntegers, stayCheckoutName);
        stayCheckoutState.setOrderNum(countOrdersByState(stayCheckoutState, orderSource));
        stayCheckoutState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_checkout));
        orderStates.add(stayCheckoutState);
        /* 已取消 */
        List<Integer> orderCanceledIntegers = new ArrayList<>();
        orderCanceledIntegers.add(3);
        OrderState orderCanceledState = new OrderState(orderCanceledIntegers, orderCanceledName);
        orderCanceledState.setOrderNum(countOrdersByState(orderCanceledState, orderSource));
        // The canceled and completed tabs get no batch name, unlike the tabs above.
        orderStates.add(orderCanceledState);

        /* 已完成状态 */
        List<Integer> orderCompletedIntegers = new ArrayList<>();
        orderCompletedIntegers.add(4);
        OrderState orderCompletedState = new OrderState(orderCompletedIntegers, orderCompletedName);
        orderCompletedState.setOrderNum(countOrdersByState(orderCompletedState, orderSource));
        orderStates.add(orderCompletedState);

        return orderStates;
    }

    /**
     * 重新计算订单状态下的 订单数量
     *
     * @param orderStates
     * @param orderSource
     */
    public static void refreshOrderNums(List<OrderState> orderStates, OrderSource orderSource) {
        // Recomputes the counts in place on the given tabs, keeping the list and each tab's state
        // codes. A null source counts over all sources, as in loadOrderStates.
        for (OrderState orderState : orderStates) {
            orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        }
    }

    /**
     * 根据订单来源 检索订单数据
     *
     * @param orderSource
     * @return
     */
    private static int countOrdersBySource(OrderSource orderSource) {
        // Counts orders of one source across all states, using the same base filter as
        // countOrdersByState. Rows with subscribeHangReceipt set and rows with the ZIYING_QUEUE
        // source are left out, so source tab and state tab numbers come from the same set of rows.
        return OrderDao.getInstance().countOrders("orderSource like ? AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'", new String[]{orderSource.getOrderSourceByLikeSql()});
    }


    /**
     * 根据订单状态 来核算网络订单的条目数
     *
     * @param orderState
     * @return
     */
    private static int countOrdersByState(OrderState orderState, OrderSource orderSource) {

        // Builds a parameterised WHERE clause, binding state codes and the source pattern as
        // arguments instead of splicing them into the SQL. The base filter opens a parenthesis
        // that the final append closes, so every branch below must leave the text balanced.
        List<Integer> stateList = orderState.getOrderState();

        int stateCount = stateList.size();

        StringBuilder builder = new StringBuilder();
        builder.append("subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE' AND ( ");

        String[] selectArgs = null;
        // Without a source the states are simply OR-ed. State [2] gives "... AND ( state=? )" with
        // args {"2"}, and [0, 1] gives "... AND ( state=? or state=? )" with args {"0", "1"}.
        if (orderSource == null) {
            selectArgs = new String[stateCount];
            for (int i = 0; i < stateCount; i++) {
                if (i != stateCount - 1) {
                    builder.append("state=? or ");
                } else {
                    builder.append("state=?");
                }
                selectArgs[i] = String.valueOf(stateList.get(i));
            }

        } else {
            // One extra argument slot is reserved at the end for the source pattern.
            selectArgs = new String[stateCount + 1];
            // A single state needs no inner parenthesis: state [3] with a source gives "( state=?
            // AND orderSource like ? )" with args {"3", pattern}. The loop below needs at least
            // two states, because its first-state and last-state cases must fall on different
            // indexes.
            if (stateCount == 1) {
                builder.append("state=? AND ");
                builder.append("orderSource like ?");
                selectArgs[0] = String.valueOf(stateList.get(0));
                selectArgs[1] = orderSource.getOrderSourceByLikeSql();
            } else {
                // The loop runs over stateCount + 1 slots: the states come first, then the source pattern
                // in the last slot. For states [0, 1] this gives "( (state=? or state=?) AND
                // orderSource like ? )" with args {"0", "1", pattern}.
                for (int i = 0; i < stateCount + 1; i++) {

                    // Branch order matters here. Index 0 opens the inner group, index stateCount -
                    // 1 closes it, and only the slot after that takes the source. For the four
                    // delivery states the result is "(state=? or state=? or state=? or state=?)
                    // AND orderSource like ?".
                    if (i == 0) {
                        builder.append("(");
                        builder.append("state=? or ");
                    } else if (i == stateCount - 1) {
                        builder.append("state=?) AND ");
                    } else if (i == selectArgs.length - 1) {
                        builder.append("orderSource like ?");
                    } else {
                        builder.append("state=? or ");
                    }

                    // Arguments fill the same slots as the placeholders: state codes by index, and
                    // the pattern in the last slot. Placeholder count and argument count therefore
                    // match for any stateCount of two or more.
                    if (i == selectArgs.length - 1) {
                        selectArgs[i] = orderSource.getOrderSourceByLikeSql();
                    } else {
                        selectArgs[i] = String.valueOf(stateList.get(i));
                    }
                }
            }
        }

        // Closes the parenthesis opened in the base filter. Because SQL binds AND tighter than OR,
        // this keeps the OR-ed states from escaping the subscribeHangReceipt and ZIYING_QUEUE
        // conditions.
        builder.append(" )");
        return OrderDao.getInstance().countOrders(builder.toString(), selectArgs);
    }

    /**
     * 接单
     *
     * @param orderNo  平台传过来的orderNo
     * @param tag
     * @param callback
     */
    public static void sendOrderReceived(String orderNo, Integer tag,
                                         ApiCallback callback) {
        // An empty or null order number returns at once. No request is sent and the callback is
        // never called, so the caller gets neither success nor error. The confirm, ship and
        // complete senders below use the same guard.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        // Each endpoint path is appended to ApiUrls.StoreApiUrl, and postOrderStatus builds and
        // sends the request.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/NewOrderReceived";
        postOrderStatus(url, orderNo, tag, callback);
    }

    /**
     * 确认接单
     *
     * @param orderNo
     * @param tag
     * @param callback
     */
    public static void sendOrderConfirm(String orderNo, Integer tag,
                                        ApiCallback callback) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        // Same endpoint as confirmOrderRemote. Here the result goes to a callback instead of
        // through the request queue.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/neworderconfirm";
        postOrderStatus(url, orderNo, tag, callback);
    }

    /**
     * 确认配送
     *
     * @param orderNo
     * @param tag
     * @param callback
     */
    public static void sendOrderShip(String orderNo, Integer tag,
                                     ApiCallback callback) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        // Shares its endpoint with shipOrderRemote, but delivers the result through the callback.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/ship";
        postOrderStatus(url, orderNo, tag, callback);
    }

    /**
     * 确认完成
     *
     * @param orderNo
     * @param tag
     * @param callback
     */
    public static void sendOrderComplete(String orderNo, Integer tag,
                                         ApiCallback callback) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        // Shares its endpoint with completeOrderRemote, but delivers the result through the
        // callback.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/complete";
        postOrderStatus(url, orderNo, tag, callback);
    }

    /**
     * Shared by the four status senders. The request body is a new HashMap seeded from
     * ApiUrls.CachedValues plus orderNo, so the put does not change the shared cached map. The
     * response is parsed as OrderStateResult and handed to the callback under the given tag.
     */
    private static void postOrderStatus(String url, String orderNo, Integer tag,
                                        ApiCallback callback) {
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("orderNo", orderNo);
        ApiClient.request(url, ManagerApp.getInstance(), map, OrderStateResult.class, tag,
                callback);
    }

    /**
     * Asynchronous member search by customer number. The response is parsed as SdkCustomerSearch
     * and passed to the callback. queryAndBindMember calls this with tag 7 and then picks the
     * exact number match from the returned page.
     */
    public static void queryCustomerByNumber(String customerNumber,
                                             Integer tag, ApiCallback callback) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("number", customerNumber);
        ApiClient.request(url, ManagerApp.getInstance(), map, SdkCustomerSearch.class, tag,
                callback);
    }

    /**
     * 在线退款
     *
     * @param tag
     */
    public static void refundPayment(long cashierUid, String webOrderNo,
                                     BigDecimal amount, int paymentMethod,
                                     String tag) {
        // Queues a refund request on the app request queue and returns at once with no result. No
        // result class is passed, so the response is not mapped to a type here.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/payment/refund");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("cashierUid", cashierUid);
        params.put("webOrderNo", webOrderNo);
        params.put("totalAmount", amount);
        params.put("paymethodCode", paymentMethod);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 退单
     *
     * @param orderNo
     * @param tag
     * @return
     */
    public static boolean cancelOrder(String orderNo, String tag) {
        // Uses ApiUrls.OrderServiceUrl, while the other remote status methods use StoreApiUrl. The
        // boolean comes from postOrderRequest: true means a request was queued, not that the
        // server accepted the cancel.
        String url = ApiUrls.OrderServiceUrl + "orderService/orderCancel";
        return postOrderRequest(url, orderNo, tag);
    }

    /**
     * Same endpoint as sendOrderConfirm, but sent through the request queue with a String tag, and
     * it returns whether a request was queued. shipOrderRemote and completeOrderRemote pair with
     * sendOrderShip and sendOrderComplete in the same way.
     */
    public static boolean confirmOrderRemote(String orderNo, String tag) {
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/neworderconfirm";
        return postOrderRequest(url, orderNo, tag);
    }

    public static boolean shipOrderRemote(String orderNo, String tag) {
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/ship";
        return postOrderRequest(url, orderNo, tag);
    }

    public static boolean completeOrderRemote(String orderNo, String tag) {
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/complete";
        return postOrderRequest(url, orderNo, tag);
    }

    /**
     * Returns false only for an empty or null order number, and then sends nothing. Otherwise it
     * queues a request whose result is parsed as OrderStateResult, and returns true before any
     * response arrives.
     */
    public static boolean postOrderRequest(String url, String orderNo,
                                           String tag) {
        if (!TextUtils.isEmpty(orderNo)) {
            Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("orderNo", orderNo);
            ApiRequest request = new ApiRequest<>(url, params,
                    OrderStateResult.class, tag);
            ManagerApp.getRequestQueue().add(request);
            return true;
        }
        return false;
    }

    /**
     * Queue-based variant of queryCustomerByNumber, with the same endpoint and body. The
     * SdkCustomerSearch result is routed by the String tag instead of a callback.
     */
    public static void queryCustomerAsync(String customerNumber, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", customerNumber);
        ApiRequest request = new ApiRequest<>(url, params,
                SdkCustomerSearch.class, tag);
        ManagerApp.getRequestQueue().add(request);

    }

    /**
     * 根据网单构建小票并打印，type 为 0 时同时打印标签
     */
    private static void submitOrderTicket(ProductOrderAndItems productOrderAndItem, int type) {
        // Builds an unsaved ticket for printing only; createTicketForItems fills sdkTicketItems
        // from the order items not in state 2. Type 0 also prints order and label receipts. Types
        // 1 and 6 print with receipt type -1 and a final flag of 1, and every other type uses 0
        // and 0. For example, handleCancelledOrder passes 6 and so gets no labels, receipt type -1
        // and flag 1.
        List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Ticket ticket = createTicketForItems(productOrderAndItem, sdkTicketItems);

        if (type == 0) {
            /* 打印标签 */
            printLabels(ticket, productOrderAndItem);
        }

        HardwareService.getInstance();
        boolean isReprint = type == 1;
        int receiptType = 0;
        if (isReprint || type == 6) {
            receiptType = -1;
        }

        // Nothing reaches TicketPrinter when the list is empty, which happens when every order
        // item has state 2. For type 0 the labels were already queued before this check.
        if (ListUtils.isNotEmpty(sdkTicketItems)) {
            TicketPrinter.print(ticket, sdkTicketItems, receiptType, isReprint || type == 6 ? 1 : 0);
        }
    }

    /**
     * 打印网单小票和标签
     *
     * @param productOrderAndItem
     */
    public static void checkoutOrder(final ProductOrderAndItems productOrderAndItem) {
        // Prints the order ticket and labels without saving a Ticket or touching stock.
        // createTicket is the path that saves.
        submitOrderTicket(productOrderAndItem, 0);
    }

    /**
     * 通过订单来源标识，获取相应的名称
     */
    public static String getOrderSourceLabel(String orderSource) {
        // Builds the "order from ..." label used in ticket remarks. Each known source code gets
        // its own name inside the takeout_order_from format. ZIYING_MINIAPP gives an empty string,
        // and ZIYING_WHOLESALE gives a separate wholesale string. Any other code, including null,
        // gets the self-operated name in the same format.
        Context context = ManagerApp.getInstance();
        String mine = context.getResources().getString(R.string.order_source_ziying);
        String eleme = context.getResources().getString(R.string.order_source_ele);
        String meituan = context.getResources().getString(R.string.order_source_meituan);
        String baidu = context.getResources().getString(R.string.order_source_baidu);
        String koubei = context.getResources().getString(R.string.order_source_koubei);
        String eleBe = context.getResources().getString(R.string.order_source_eleBe);
        String ziyingPlatform = context.getResources().getString(R.string.order_source_ziying_platform);

        String orderSourceName = mine;

        if ("BAIDU_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, meituan);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, eleme);
        } else if ("ZIYING_MINIAPP".equals(orderSource)) {
            orderSourceName = "";
        } else if ("ZIYING_WHOLESALE".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_from_whole);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, koubei);
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, eleBe);
        } else if ("ZIYING_PLATFORM".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, ziyingPlatform);
        } else {
            orderSourceName = ManagerApp.getInstance().getString(R.string.takeout_order_from, mine);
        }

        return orderSourceName;
    }

    /**
     * 通过判断订单来源标识，获取相应来源名称，不带其他修饰语
     */
    public static String getOrderSourceName(String orderSource) {
        // Returns the bare source name used in ticket and receipt headers. Unlike
        // getOrderSourceLabel, this gives the self-operated name for ZIYING_MINIAPP,
        // ZIYING_WHOLESALE, null and any unknown code.
        String orderSourceName;
        if ("BAIDU_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_meituan);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_ele);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_koubei);
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_eleBe);
        } else if ("ZIYING_PLATFORM".equals(orderSource)) {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_ziying_platform);
        } else {
            orderSourceName = ManagerApp.getInstance().getString(R.string.order_source_ziying);
        }
        return orderSourceName;
    }

    /**
     * Turns an order item's options into product attributes. Structured attributes come first,
     * keeping uid, group, name and value, followed by one extra attribute per comma-separated
     * piece of the free-text comment. For example, attribute [large] with comment "no ice,extra
     * hot" gives three entries: large, then "no ice" and "extra hot", each with value and
     * OriginalAttributeValue "0".
     */
    private static List<SdkProductAttribute> buildProductAttributes(Item item) {
        List<ItemAttribute> itemAttributes = item.getAttributes();
        List<SdkProductAttribute> productAttributes = new ArrayList<>();

        if (ListUtils.isNotEmpty(itemAttributes)) {
            for (ItemAttribute itemAttribute : itemAttributes) {
                SdkProductAttribute attribute = new SdkProductAttribute();
                attribute.setUid(itemAttribute.getProductAttributeUid());
                attribute.setAttributeGroup(itemAttribute.getAttributeGroup());
                attribute.setAttributeName(itemAttribute.getAttributeName());
                attribute.setAttributeValue(itemAttribute.getAttributeValue());
                productAttributes.add(attribute);
            }
        }

        String comment = item.getComment();
        // Comment pieces get no uid or group, only a name and zero values. String.split drops
        // trailing empty pieces but keeps inner ones, so "a,,b" adds an attribute with an empty
        // name between a and b.
        if (!TextUtils.isEmpty(comment)) {
            String[] comments = comment.split(",");
            for (int i = 0; i < comments.length; i++) {
                SdkProductAttribute attribute = new SdkProductAttribute();
                attribute.setAttributeName(comments[i]);
                attribute.setAttributeValue("0");
                attribute.setOriginalAttributeValue("0");
                productAttributes.add(attribute);
            }
        }

        return productAttributes;
    }

    /**
     * 通过网单对象 获取收银产品对象集合
     */
    public static List<Product> buildProducts(ProductOrderAndItems productOrderAndItem) {

        // Converts order items into sale Products for the checkout session, skipping items in
        // state 2. Each item's product is looked up locally by barcode. When none exists, a new
        // SdkProduct is made from the item's product uid and buy price. Order-side values then
        // overwrite name, barcode, prices and flags, and the Product carries the item's quantity,
        // total amount and discount data.
        List<Product> products = new ArrayList<>();

        for (Item item : productOrderAndItem.getOrderItems()) {
            if (item.getState() == 2) {
                continue;
            }

            // The barcode is concatenated into a String, so a null barcode is searched as the text
            // "null".
            SdkProduct sdkProduct = ProductDao.getInstance().searchOneProduct("barcode=?", new String[]{"" + item.getProductBarcode()});
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(item.getProductUid());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }
            // These setters write onto the object that ProductDao returned. The order's name,
            // barcode and prices therefore replace the stored values on that instance.
            sdkProduct.setName(item.getProductName());
            sdkProduct.setBarcode(item.getProductBarcode());
            sdkProduct.setCustomerPrice(item.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
            // A null customerPoint sets isPoint to null here. buildTicketItem and
            // loadHangSellingData instead leave the looked-up value as it was.
            if (item.getCustomerPoint() != null) {// 服务器端的该商品积分设置
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            } else {
                sdkProduct.setIsPoint(null);
            }

            // getShowPrice picks the sell price. For takeout sources it is the item total divided
            // by quantity; otherwise it is the e-shop price, or the local price when there is
            // none.
            BigDecimal sellPrice = getShowPrice(productOrderAndItem.getOrderSource(), item);
            sdkProduct.setSellPrice(sellPrice);

            // For wholesale, the item's buy price replaces the stored one even when the product
            // was found locally.
            if (IndustryChecks.isWholesale()) {
                Logger.info("buyPrice......批发进货价使用接口返回的=" + item.getProductBuyPrice());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }

            Product product = new Product(sdkProduct, item.getProductQuantity());
            // The Product uid is the order item id, not the product uid, so each line stays tied
            // to its order item. getPromotionPassUid compares getSdkProduct().getUid() instead.
            product.setUid(item.getId());
            // The line amount is taken from the order rather than recalculated. The product total
            // therefore matches the order item total even when that differs from price times
            // quantity.
            product.setAmount(item.getProductTotalAmount());

            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            product.setProductUnitName(item.getUnit());
            product.setOrder((int) item.getOrderId());//所属订单UID
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildProductAttributes(item));
            product.setSdkCustomerPassProductCost(buildCustomerCost(item));

            // Discount details and scene rules are JSON stored on the item and decoded with the
            // shared Gson instance. The discount string is parsed whenever it is non-null, the
            // rule string only when it is non-empty. A malformed string throws a Gson parse
            // exception out of this method.
            String discountDetailsStr = item.getDiscountTypes();
            if (discountDetailsStr != null) {
                Type listType = new TypeToken<List<SdkDiscountDetail>>() {
                }.getType();
                List<SdkDiscountDetail> discountDetails = JsonHelper.getGson().fromJson(discountDetailsStr, listType);
                product.setDiscountDetails(discountDetails);
            }

            String matchSceneMarketingRuleStr = item.getSceneMarketingRule();
            if (!TextUtils.isEmpty(matchSceneMarketingRuleStr)) {
                Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                }.getType();
                ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = JsonHelper.getGson().fromJson(matchSceneMarketingRuleStr, type);
                product.setMatchSceneMarketingRuleList(matchSceneMarketingRuleList);
            }

            products.add(product);
        }

        return products;
    }

    public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems productOrderAndItem) {
        // Builds the ticket payment list. A takeout order gets a single payment for the order
        // total. Other orders get one payment per OrderPayInfo, merged where entries compare
        // equal. When there are no pay infos, a single payment is derived from the paymentMethod
        // string. For takeout orders, createTicket later replaces the first payment's amount.
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        // 网单来源
        String orderSource = productOrderAndItem.getOrderSource();

        /* 外卖订单 */
        if (isTakeoutSource(orderSource)) {
            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
            // Pay type 1 gets the cash-on-delivery label with code 6. This branch also rewrites
            // the order's paymentMethod to "Cash", so later reads such as in buildTicket see that
            // value.
            if (productOrderAndItem.getPayType() == 1) {
                productOrderAndItem.setPaymentMethod("Cash");
                sdkTicketPayment.setPayMethod("货到付款");
                sdkTicketPayment.setPayMethodCode(6);
            } else {
                // With no payment method recorded, each takeout source gets its own fixed label
                // and code. The remaining takeout code falls to the last label and code 41. A
                // recorded method of any value gives the generic online label with code -20001.
                if (TextUtils.isEmpty(productOrderAndItem.getPaymentMethod())) {
                    if ("MEITUAN_WAIMAI".equals(orderSource)) {
                        sdkTicketPayment.setPayMethod("美团外卖");
                        sdkTicketPayment.setPayMethodCode(39);
                    } else if ("ELEME_WAIMAI".equals(orderSource)) {
                        sdkTicketPayment.setPayMethod("饿了么外卖");
                        sdkTicketPayment.setPayMethodCode(40);
                    } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                        sdkTicketPayment.setPayMethod("口碑外卖");
                        sdkTicketPayment.setPayMethodCode(-193);
                    } else if ("ELEBE_WAIMAI".equals(orderSource)) {
                        sdkTicketPayment.setPayMethod("饿百零售");
                        sdkTicketPayment.setPayMethodCode(-1014);
                    } else {
                        sdkTicketPayment.setPayMethod("百度外卖");
                        sdkTicketPayment.setPayMethodCode(41);
                    }

                } else {
                    sdkTicketPayment.setPayMethod("在线支付");
                    sdkTicketPayment.setPayMethodCode(-20001);
                }
            }
            sdkTicketPayment.setAmount(productOrderAndItem.getTotalAmount());
            payments.add(sdkTicketPayment);

        } else {
            List<OrderPayInfo> orderPayInfos = productOrderAndItem.getOrderPayinfos();
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    SdkTicketPayment payment = new SdkTicketPayment();
                    payment.setAmount(orderPayInfo.getPayAmount());
                    payment.setName(orderPayInfo.getPayMethodName());
                    payment.setPayMethod(orderPayInfo.getPayMethodName());
                    payment.setPayMethodCode(orderPayInfo.getPayMethodCode());
                    payment.setCouponFee(orderPayInfo.getCouponFee());

                    // contains and indexOf use SdkTicketPayment.equals, so pay infos that compare
                    // equal become one payment whose amount is their sum. The other fields come
                    // from the first of them. For example, two equal entries of 10.00 and 5.00
                    // give one payment of 15.00.
                    if (payments.contains(payment)) {
                        SdkTicketPayment curPayment = payments.get(payments.indexOf(payment));
                        curPayment.setAmount(curPayment.getAmount().add(orderPayInfo.getPayAmount()));
                    } else {
                        payments.add(payment);
                    }
                }
            } else {
                // Method names are matched without regard to case. An unrecognised non-empty
                // method is kept as its own label with code -20000, and an empty one gets the
                // generic online-shop label with the same code.
                String paymentMethod = productOrderAndItem.getPaymentMethod();
                SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                if ("Cash".equalsIgnoreCase(paymentMethod)) {
                    sdkTicketPayment.setPayMethod("货到付款");
                    sdkTicketPayment.setPayMethodCode(6);
                } else if ("CustomerBalance".equalsIgnoreCase(paymentMethod)) {
                    sdkTicketPayment.setPayMethod("网店会员储值");
                    sdkTicketPayment.setPayMethodCode(7);
                } else if ("AliPay".equalsIgnoreCase(paymentMethod) || "FastAliPay".equalsIgnoreCase(paymentMethod)) {
                    sdkTicketPayment.setPayMethod("网店支付宝");
                    sdkTicketPayment.setPayMethodCode(8);
                } else if ("Wxpay".equalsIgnoreCase(paymentMethod)) {
                    sdkTicketPayment.setPayMethod("网店微信");
                    sdkTicketPayment.setPayMethodCode(17);
                } else if ("购物卡".equalsIgnoreCase(paymentMethod)) {
                    sdkTicketPayment.setPayMethod(ManagerApp.getInstance().getString(R.string.pay_type_shopping_card));
                    sdkTicketPayment.setPayMethodCode(19);
                } else {
                    sdkTicketPayment.setPayMethod(paymentMethod);
                    if (TextUtils.isEmpty(paymentMethod)) {
                        sdkTicketPayment.setPayMethod("网店在线支付");
                    }
                    sdkTicketPayment.setPayMethodCode(-20000);
                }

                // Checked after the chain so that it overrides the label chosen above for an empty
                // method. When the source is ZIYING_PLATFORM, the payment gets its own label and
                // code -1048.
                if (TextUtils.isEmpty(paymentMethod) && "ZIYING_PLATFORM".equals(productOrderAndItem.getOrderSource())) {
                    sdkTicketPayment.setPayMethod(ManagerApp.getInstance().getString(R.string.order_source_ziying_platform_pay));
                    sdkTicketPayment.setPayMethodCode(-1048);
                }

                sdkTicketPayment.setAmount(productOrderAndItem.getTotalAmount());
                payments.add(sdkTicketPayment);
            }
        }

        return payments;
    }

    /**
     * Maps a stored payment method to a display label, so paymentMethod must not be null; it is
     * dereferenced first. Fixed names map to string resources. Methods with the open-pay prefix
     * try a custom display name, then the dotted name, then the pay info's name. Anything else
     * uses orderPayInfo's name, or the generic online label when orderPayInfo is null.
     */
    public static String getPayMethodLabel(String paymentMethod,
                                           OrderPayInfo orderPayInfo, boolean isUsePayCustomer) {
        String payMethod;
        if (paymentMethod.equalsIgnoreCase("Cash")) {
            payMethod = ManagerApp.getInstance().getString(R.string.pay_face);
        } else if (paymentMethod.equalsIgnoreCase("CustomerBalance")) {
            payMethod = ManagerApp.getInstance().getString(R.string.pay_type_estore_customer);
        } else if (paymentMethod.equalsIgnoreCase("AliPay") || paymentMethod.equalsIgnoreCase("FastAliPay")) {
            payMethod = ManagerApp.getInstance().getString(R.string.pay_type_estore_alipay);
        } else if (paymentMethod.equalsIgnoreCase("Wxpay")) {
            payMethod = ManagerApp.getInstance().getString(R.string.pay_type_estore_weixin);
        } else if (paymentMethod.startsWith("pospalopenpay")) {
            // With isUsePayCustomer set, the search ends at the first RamState.payMethods entry
            // whose name equals paymentMethod. Its showName is used only when non-empty; otherwise
            // the dotted-name rule below applies.
            String showName = null;
            if (isUsePayCustomer) {
                for (SdkCustomerPayMethod sdkCustomerPayMethod : RamState.payMethods) {
                    if (sdkCustomerPayMethod.getName().equals(paymentMethod)) {
                        if (!TextUtils.isEmpty(sdkCustomerPayMethod.getShowName())) {
                            showName = sdkCustomerPayMethod.getShowName();
                        }
                        break;
                    }
                }
            }
            if (showName != null) {
                payMethod = showName;
            } else {
                // A name with exactly three dot-separated parts shows its middle part, so
                // "a.shop.b" becomes "shop". Any other number of parts falls back to the pay
                // info's name, or to the online-pay label when orderPayInfo is null.
                String[] nameParts = paymentMethod.split("\\.");
                if (nameParts.length == 3) {
                    payMethod = nameParts[1];
                } else {
                    ManagerApp.getInstance().getString(R.string.online_pay);
                    if (orderPayInfo != null) {
                        payMethod = orderPayInfo.getPayMethodName();
                    } else {
                        payMethod = ManagerApp.getInstance().getString(R.string.online_pay);
                    }
                }
            }
        } else if (paymentMethod.equalsIgnoreCase("购物卡")) {
            payMethod = ManagerApp.getInstance().getString(R.string.pay_type_shopping_card);
        } else if (orderPayInfo != null) {
            payMethod = orderPayInfo.getPayMethodName();
        } else {
            payMethod = ManagerApp.getInstance().getString(R.string.online_pay);
        }
        return payMethod;
    }

    /**
     * Passes no pay info and turns on custom display names, so unrecognised methods resolve to the
     * generic online-pay label.
     */
    public static String getPayMethodName(String paymentMethod) {
        return getPayMethodLabel(paymentMethod, null, true);
    }

    /**
     * Builds payments and an unsaved ticket for display or printing. isAutoPayInner is false, so
     * the ticket takes customer and time from the order fields, and its serial is empty, or the
     * order number for wholesale. It fills the caller's sdkTicketItems list and is synchronized on
     * the class, like createTicket.
     */
    public synchronized static Ticket createTicketForItems(ProductOrderAndItems productOrderAndItem, List<SdkTicketItem> sdkTicketItems) {
        List<SdkTicketPayment> sdkTicketPayments = buildPayments(productOrderAndItem);
        return buildTicket(productOrderAndItem, sdkTicketPayments, sdkTicketItems, false, false, null);
    }

    /**
     * 从网单加载收银数据
     *
     * @param productOrderAndItem
     */
    public static void loadSellingData(ProductOrderAndItems productOrderAndItem) {
        // Replaces the current sale in RamState.sessionData.saleData with this order. Both product
        // lists get the same Product instances from buildProducts, the quantity and amount fields
        // take the order totals, and the discount result is cleared.
        List<Product> productList = buildProducts(productOrderAndItem);

        /* 设置selectedProducts */
        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(productList);

        /* 设置resultPlus */
        RamState.sessionData.saleData.productList.clear();
        RamState.sessionData.saleData.productList.addAll(productList);

        // As assigned here, couponAmount holds the order's total quantity and totalDiscount holds
        // its total amount.
        RamState.sessionData.saleData.couponAmount = productOrderAndItem.getTotalQuantity();
        RamState.sessionData.saleData.totalDiscount = productOrderAndItem.getTotalAmount();

        //餐饮桌台名称
        String daySeq = productOrderAndItem.getDaySeq();
        {
            // The change text is "area.table", such as "Hall.A3", when both names are present.
            // Otherwise it is the order's day sequence, which may be null.
            String changeText = daySeq;
            if (productOrderAndItem.getRestaurantAreaName() != null && productOrderAndItem.getRestaurantTableName() != null) {
                changeText = productOrderAndItem.getRestaurantAreaName() + "." + productOrderAndItem.getRestaurantTableName();
            }
            RamState.sessionData.saleData.changeText = changeText;
        }

        // Only a member bound to this order number through a TicketCustomer record, as stored by
        // queryAndBindMember, is applied. If none is found, saleData.customer keeps the value it
        // already had.
        List<TicketCustomer> customers = CustomerManager.getInstance().searchTicketCustomers("sn=?", new String[]{productOrderAndItem.getOrderNo()});
        if (customers.size() > 0) {
            RamState.sessionData.saleData.customer = customers.get(0).getSdkCustomer();
        }

        // Passes the product list built above, so calcRewardPoint does not rebuild it. The order's
        // own rewardPoint wins when present.
        RamState.sessionData.saleData.customerRewardPoint = calcRewardPoint(productOrderAndItem, productList);

        RamState.sessionData.saleData.discountResult = null;
    }

    /**
     * Uses the order's rewardPoint when present; otherwise it builds products and lets
     * calcRewardPoint compute points. createTicket calls this after its takeout adjustments, so a
     * computed value comes from freshly built products, not from the ticket items.
     */
    private static BigDecimal getRewardPoint(ProductOrderAndItems productOrderAndItem) {
        Logger.debug("weborder", "productOrderAndItem.getRewardPoint()1 == " + productOrderAndItem.getRewardPoint());
        BigDecimal rewardPoint;
        if (productOrderAndItem.getRewardPoint() != null) {
            rewardPoint = productOrderAndItem.getRewardPoint();
        } else {
            List<Product> productList = buildProducts(productOrderAndItem);
            rewardPoint = calcRewardPoint(productOrderAndItem, productList);
        }
        return rewardPoint;
    }

    /**
     * Computes member reward points. It returns the order's rewardPoint when set. Otherwise it
     * runs a checkout calculation from CheckoutFactory.create(3) over the products, with the
     * member bound to this order number or with none. The null check repeats getRewardPoint's
     * because loadSellingData calls this method directly.
     */
    private static BigDecimal calcRewardPoint(ProductOrderAndItems productOrderAndItem, List<Product> productList) {
        BigDecimal rewardPoint;

        Logger.debug("weborder", "productOrderAndItem.getRewardPoint()2 == " + productOrderAndItem.getRewardPoint());
        if (productOrderAndItem.getRewardPoint() != null) {
            rewardPoint = productOrderAndItem.getRewardPoint();
        } else {
            List<TicketCustomer> ticketCustomers = CustomerManager.getInstance().searchTicketCustomers("sn=?", new String[]{productOrderAndItem.getOrderNo()});
            Logger.debug("weborder", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());

            SdkCustomer sdkCustomer = null;
            if (ticketCustomers.size() > 0) {
                sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
            }


            DiscountedBasket basket = CheckoutFactory.create(3).calculate(productList, sdkCustomer, false);
            Logger.debug("weborder", "会员积分 == " + NumberUtils.format(basket.getCustomerRewardPoint()));
            rewardPoint = basket.getCustomerRewardPoint();
        }

        return rewardPoint;
    }

    /**
     * 从网单加载收银数据，并带上营业员
     *
     * @param productOrderAndItem
     */
    public static void loadHangSellingData(ProductOrderAndItems productOrderAndItem) {
        // Loads an order into the current sale like loadSellingData, with these differences: items
        // in state 2 are kept, discount details and scene rules are not decoded, each Product
        // records its order item id, and the guider comes from the order's guiderUid. Customer,
        // reward points, change text and the discount result in saleData are left untouched.
        List<Product> productList = new ArrayList<>();

        for (Item item : productOrderAndItem.getOrderItems()) {
            SdkProduct sdkProduct = ProductDao.getInstance().searchOneProduct("barcode=?", new String[]{"" + item.getProductBarcode()});
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(item.getProductUid());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }
            sdkProduct.setName(item.getProductName());
            sdkProduct.setBarcode(item.getProductBarcode());
            BigDecimal sellPrice = getShowPrice(productOrderAndItem.getOrderSource(), item);
            sdkProduct.setSellPrice(sellPrice);
            sdkProduct.setCustomerPrice(item.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);

            // A null customerPoint leaves the isPoint value of the looked-up or new product as it
            // is.
            if (item.getCustomerPoint() != null) {// 服务器端的该商品积分设置
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            }

            // Runs after the show price has been set, so a wholesale second price, when present,
            // replaces it.
            if (IndustryChecks.isWholesale() && sdkProduct.getSellPrice2() != null) {
                sdkProduct.setSellPrice(sdkProduct.getSellPrice2());
            }

            Product product = new Product(sdkProduct, item.getProductQuantity());
            product.setUid(item.getId());
            product.setAmount(item.getProductTotalAmount());
            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            product.setProductUnitName(item.getUnit());
            product.setOrder((int) item.getOrderId());//所属订单UID
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildProductAttributes(item));
            product.setSdkCustomerPassProductCost(buildCustomerCost(item));
            product.setProductOrderItemId(item.getId());// 记录一些该Product的源头信息

            productList.add(product);
        }

        /* 设置selectedProducts */
        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(productList);

        /* 设置resultPlus */
        RamState.sessionData.saleData.productList.clear();
        RamState.sessionData.saleData.productList.addAll(productList);

        RamState.sessionData.saleData.couponAmount = productOrderAndItem.getTotalQuantity();
        RamState.sessionData.saleData.totalDiscount = productOrderAndItem.getTotalAmount();


        // The guider uid is concatenated into the argument, so a null uid is searched as "null".
        // With no match, the current guider stays as it was.
        List<SdkGuider> guiders = GuiderDao.getInstance().searchGuiders("uid=?", new String[]{productOrderAndItem.getGuiderUid() + ""});
        if (guiders != null && guiders.size() > 0) {
            RamState.sessionData.saleData.guider = guiders.get(0);
        }
    }

    /**
     * 通过网单对象，收银台进行结账、打印小票等操作
     *
     * @param productOrderAndItem
     */
    public static void checkoutOrderWithTicket(ProductOrderAndItems productOrderAndItem) {
        // Shorthand for checkoutOrderWithType with print type 0.
        checkoutOrderWithType(productOrderAndItem, 0);
    }

    /**
     * Builds an unsaved ticket and queues one TicketPrintEvent on HardwareService with the given
     * print type. Unlike submitOrderTicket, it prints no labels and queues the job even when no
     * ticket items were built.
     */
    public static void checkoutOrderWithType(final ProductOrderAndItems productOrderAndItem, final int printType) {
        List<SdkTicketPayment> sdkTicketPayments = buildPayments(productOrderAndItem);
        List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Ticket ticket = buildTicket(productOrderAndItem, sdkTicketPayments, sdkTicketItems, false, false, null);

        HardwareService.getInstance().addJob(new TicketPrintEvent(ticket, sdkTicketItems, printType));
    }

    /**
     * 构建小票对象
     */
    public static Ticket createTicketForCashier(ProductOrderAndItems productOrderAndItem, List<SdkTicketItem> sdkTicketItems, boolean isCashier) {
        // Passes a null cashier, so buildTicket uses the logged-in cashier from
        // RamState.cashierData.
        return createTicket(productOrderAndItem, sdkTicketItems, isCashier, null);
    }

    /**
     * Settles a web order as a saved sale. It returns null and changes nothing when a ticket with
     * this web order number already exists. Otherwise it builds payments and a ticket with
     * isAutoPayInner true, then rescales takeout amounts and records receipt data. It then sets
     * reward points, saves the ticket, updates stock and removes the order's member binding.
     * Because it is synchronized on the class, two concurrent calls cannot both pass the existence
     * check.
     */
    public static synchronized Ticket createTicket(ProductOrderAndItems productOrderAndItem, List<SdkTicketItem> sdkTicketItems, boolean isCashier, SdkCashier sdkCashier) {
        if (TicketDao.getInstance().existsByWebOrderNo(productOrderAndItem.getOrderNo())) {
            LogService.getInstance().writeLog("网单收银：订单已收银过，orderNo=" + productOrderAndItem.getOrderNo());
            return null;
        }

        List<SdkTicketPayment> sdkTicketPayments = buildPayments(productOrderAndItem);
        if (null == sdkTicketItems) {
            sdkTicketItems = new ArrayList<SdkTicketItem>();
        }

        Ticket ticket = buildTicket(productOrderAndItem, sdkTicketPayments, sdkTicketItems, true, isCashier, sdkCashier);

        // Non-takeout orders keep the order's total amount as the charged amount.
        BigDecimal amount = productOrderAndItem.getTotalAmount();

        // 外卖订单
        if (isTakeoutSource(productOrderAndItem.getOrderSource())) {
            // The item total here sums every order item, including items in state 2 that
            // buildTicket left off the ticket.
            BigDecimal totalAmount = BigDecimal.ZERO;
            List<Item> orderItems = productOrderAndItem.getOrderItems();
            if (ListUtils.isNotEmpty(orderItems)) {
                for (Item item : orderItems) {
                    totalAmount = totalAmount.add(item.getProductTotalAmount());
                }
            }

            BigDecimal discount = NumberUtils.HUNDRED;
            // A configured takeout discount is a percentage of the item total: items of 50.00 at
            // 90 give 4500.00 / 100 = 45.00. Division by 100 always terminates, so this exact
            // divide cannot throw.
            if (AppSettings.takeoutDiscount != null) {
                amount = totalAmount.multiply(AppSettings.takeoutDiscount).divide(NumberUtils.HUNDRED);
                discount = AppSettings.takeoutDiscount;
            } else {
                // Without that setting, the amount mode decides. Mode "1" adds the absolute
                // service fee back to poiReceive, so poiReceive 40.00 with serviceFee -3.00 gives
                // 43.00. Mode "2" uses poiReceive alone, and any other value keeps the item total.
                if (AppSettings.takeoutAmountMode.equals("1")) {//使用预计到账
                    amount = productOrderAndItem.getPoiReceive().add(productOrderAndItem.getServiceFee().abs());
                } else if (AppSettings.takeoutAmountMode.equals("2")) {
                    amount = productOrderAndItem.getPoiReceive();
                } else {//原价
                    amount = totalAmount;
                }
                // The discount is the share of the item total that is actually charged, scaled to
                // a percentage. For example, items totalling 50.00
                // with amount 42.00 give 0.840 × 100 = 84.000. An item total of zero makes this
                // divide throw ArithmeticException.
                discount = amount.divide(totalAmount, 3, RoundingMode.HALF_UP).multiply(NumberUtils.HUNDRED);
            }
            // buildPayments gave a takeout order exactly one payment, so that first entry takes
            // the computed amount. The order's total is overwritten as well, so later reads of
            // productOrderAndItem see the charged amount.
            sdkTicketPayments.get(0).setAmount(amount);

            ticket.setTakeMoney(amount);
            productOrderAndItem.setTotalAmount(amount);

            BigDecimal totalBuyCost = BigDecimal.ZERO;
            for (SdkTicketItem item : sdkTicketItems) {
                // Every ticket item takes the order-level rate. Items that already carry discount
                // details keep them; the others get one whole-order discount entry.
                item.setDiscount(discount);
                if (item.getDiscountDetails() == null) {
                    SdkDiscountDetail entireDiscountDetail = new SdkDiscountDetail();
                    entireDiscountDetail.setDiscountRate(discount);
                    entireDiscountDetail.setDiscountType(DiscountType.ENTIRE_DISCOUNT.name());
                    // Take an item totalling 20.00 with quantity 2 at rate 84.000. The charged
                    // total is 20.00 × 84.000 / 100 = 16.80 (HALF_EVEN, 2 places), so the discount
                    // total is 3.20 and the per-unit discount is 1.60. A zero quantity makes the
                    // per-unit divide throw ArithmeticException.
                    entireDiscountDetail.setDiscountTotalAmount(item.getTotalAmount().subtract(item.getTotalAmount().multiply(discount).divide(NumberUtils.HUNDRED, 2, RoundingMode.HALF_EVEN)));
                    entireDiscountDetail.setDiscountAmount(entireDiscountDetail.getDiscountTotalAmount().divide(item.getQuantity(), 2, RoundingMode.HALF_EVEN));
                    List<SdkDiscountDetail> sdkDiscountDetailList = new ArrayList<>(1);
                    sdkDiscountDetailList.add(entireDiscountDetail);
                    item.setDiscountDetails(sdkDiscountDetailList);
                }
                // The total is replaced only after the detail above has read the undiscounted
                // total. Swapping the two steps would compute the discount from an amount that is
                // already discounted.
                item.setTotalAmount(item.getTotalAmount().multiply(discount).divide(NumberUtils.HUNDRED, 2, RoundingMode.HALF_EVEN));

                // Item profit is the discounted total minus buy price times quantity. For the
                // 16.80 line above with a buy price of 5.00, profit is 16.80 - 10.00 = 6.80.
                BigDecimal totalItemBuyPrice = item.getBuyPrice().multiply(item.getQuantity());
                item.setTotalProfit(item.getTotalAmount().subtract(totalItemBuyPrice));

                // The ticket profit below is the charged amount minus this total cost.
                totalBuyCost = totalBuyCost.add(totalItemBuyPrice);
            }

            SdkTicket sdkTicket = ticket.getSdkTicket();
            // The ticket total, discount and profit are replaced with the takeout figures. Ticket
            // profit is the charged amount minus total buy cost, so it need not equal the sum of
            // the rounded item profits.
            sdkTicket.setTotalAmount(amount);
            sdkTicket.setDiscount(discount);
            sdkTicket.setTotalProfit(amount.subtract(totalBuyCost));

            // Takeout tickets get a zero service fee.
            sdkTicket.setServiceFee(BigDecimal.ZERO);
        }

        // Receipt data is recorded with the final charged amount and the adjusted payments before
        // the ticket is saved.
        RamState.cashierData.saveReceiptData(false, false, amount,
                sdkTicketPayments, productOrderAndItem.getOrderNo(), BigDecimal.ZERO, BigDecimal.ZERO, null);

        // buildTicket set reward points to zero. They are filled in here, either from the order or
        // as computed by getRewardPoint.
        ticket.setCustomerRewardPoint(getRewardPoint(productOrderAndItem));

        // The ticket and its items are saved first, then stock is updated for those items.
        TicketStockUpdater.saveTicket(ticket, sdkTicketItems, null);
        TicketStockUpdater.updateStockForItems(sdkTicketItems, true);

        // When the order names a member, every TicketCustomer binding stored under this order
        // number is deleted after saving. By this point buildTicket has already copied the bound
        // member onto the ticket.
        if (!StringUtil.isNullOrEmpty(productOrderAndItem.getCustomerNumber())) {
            List<TicketCustomer> customers = CustomerManager.getInstance().searchTicketCustomers("sn=?", new String[]{productOrderAndItem.getOrderNo()});
            if (customers.size() > 0) {
                for (TicketCustomer customer : customers) {
                    CustomerManager.getInstance().deleteTicketCustomer(customer);
                }
            }
        }

        return ticket;
    }

    /**
     * Builds a Ticket and its SdkTicketItems from a web order without saving anything, and returns
     * null for a null order. One entry per order item not in state 2 is appended to the caller's
     * list. isAutoPayInner chooses settlement mode (bound member, current time, new daily serial)
     * or display mode (member from order fields, order time, empty serial, contact details on the
     * ticket). isCashier sets the hang-receipt flag, and sdkCashier overrides the logged-in
     * cashier.
     */
    public static Ticket buildTicket(ProductOrderAndItems productOrderAndItem,
                                     List<SdkTicketPayment> sdkTicketPayments,
                                     List<SdkTicketItem> sdkTicketItems, boolean isAutoPayInner,
                                     boolean isCashier, SdkCashier sdkCashier) {


        Ticket ticket = null;
        if (productOrderAndItem != null) {

            List<SdkGuider> sdkGuiders = new ArrayList<>(1);

            // All ticket items share one guider list. With guiders enabled it holds the current
            // sale's guider, which may be null; otherwise it holds a placeholder guider with uid 0
            // and a fixed creation time.
            if (AppSettings.guiderEnabled) {//开启了营业员功能
                SdkGuider sdkGuider = RamState.sessionData.saleData.guider;
                sdkGuiders.add(sdkGuider);
            } else {
                SdkGuider sdkGuider = new SdkGuider(0);
                sdkGuider.setCreatedDatetime("1970-01-01 00:00:00");
                sdkGuiders.add(sdkGuider);
            }

            for (Item item : productOrderAndItem.getOrderItems()) {
                if (item.getState() == 2) {
                    continue;
                }

                SdkTicketItem sdkTicketItem = buildTicketItem(productOrderAndItem.getOrderSource(), item, sdkGuiders);
                // An item's own applied pass uid takes priority. Otherwise, an order with a
                // customer id takes the pass uid of the first current-sale product with the same
                // product uid, or 0. Orders from convertSocketOrders always have a non-null
                // customer id, which is 0 when absent.
                if (item.getAppliedCustomerPassProductUid() > 0) {
                    sdkTicketItem.setPromotionPassProductUid(item.getAppliedCustomerPassProductUid());
                } else if (productOrderAndItem.getCustomerId() != null) {
                    long uid = getPromotionPassUid(item.getProductUid());
                    sdkTicketItem.setPromotionPassProductUid(uid);
                }

                sdkTicketItems.add(sdkTicketItem);
            }

            // The ticket uid is derived from the order number by getWebOrderTicketUid, so building
            // the same order twice gives the same uid. An empty order number gives a random uid.
            SdkTicket sdkTicket = new SdkTicket(getWebOrderTicketUid(productOrderAndItem.getOrderNo()));
            SdkCashier cashier;
            if (sdkCashier == null) {
                cashier = RamState.cashierData.getLoginCashier();
            } else {
                cashier = sdkCashier;
            }
            // A null cashier leaves the ticket without one. The copy placed on the ticket has its
            // auth list replaced with an empty list.
            if (cashier != null) {
                SdkCashier newCashier = cashier.deepCopy();
                newCashier.setSdkCashierAuths(new ArrayList<>());
                sdkTicket.setSdkCashier(newCashier);
            }

            // SimpleDateFormat keeps mutable state, so creating one per call keeps it from being
            // shared across threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (isAutoPayInner) {

                // Settlement mode reads the member that queryAndBindMember bound to this order.
                // With none, a placeholder customer with uid 0 is set, so the ticket has a
                // customer object in this mode.
                List<TicketCustomer> customers = CustomerManager.getInstance().searchTicketCustomers("sn=?", new String[]{productOrderAndItem.getOrderNo()});
                SdkCustomer sdkCustomer = null;
                if (customers.size() > 0) {
                    sdkCustomer = customers.get(0).getSdkCustomer();
                }
                if (sdkCustomer != null) {
                    sdkTicket.setSdkCustomer(sdkCustomer);
                } else {
                    sdkCustomer = new SdkCustomer(0);
                    sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                    sdkTicket.setSdkCustomer(sdkCustomer);
                }
                sdkTicket.setDatetime(DateUtil.getDateTimeStr());

            } else {
                // Display mode builds the customer from the order's own fields, with uid 0 when
                // the order has no customer id. The ticket time is left unset when the order has
                // no datetime.
                SdkCustomer sdkCustomer = new SdkCustomer(productOrderAndItem.getCustomerId() != null ? productOrderAndItem.getCustomerId() : 0);
                sdkCustomer.setNumber(productOrderAndItem.getCustomerNumber());
                sdkCustomer.setName(productOrderAndItem.getCustomerName());
                sdkCustomer.setTel(productOrderAndItem.getCustomerTel());
                sdkCustomer.setMoney(productOrderAndItem.getCustomerMoneyAfterPayment());
                sdkTicket.setSdkCustomer(sdkCustomer);

                if (productOrderAndItem.getDatetime() != null) {
                    sdkTicket.setDatetime(simpleDateFormat.format(productOrderAndItem.getDatetime()));
                }
            }

            sdkTicket.setDiscount(productOrderAndItem.getDiscount());
            sdkTicket.setLocked(0);
            sdkTicket.setRefund(0);
            sdkTicket.setReversed(0);
            sdkTicket.setWebOrderNo(productOrderAndItem.getOrderNo());
            sdkTicket.setOrderId(productOrderAndItem.getId());

            /*
            网单小票金额统一以totalAmount为准
             */
            sdkTicket.setTotalAmount(productOrderAndItem.getTotalAmount());

            sdkTicket.setRounding(BigDecimal.ZERO);
            sdkTicket.setTotalProfit(productOrderAndItem.getTotalProfit());

            sdkTicket.setSpendOutStore(1);

            // Takeout tickets do not get the shipping fee here.
            if (!isTakeoutSource(productOrderAndItem.getOrderSource())) {
                sdkTicket.setShippingFee(productOrderAndItem.getShippingFee());
            }


            if (isAutoPayInner) {
                String sn;
                // The daily counter is guarded by the RamState class lock, so concurrent
                // settlements cannot read and bump it together. It restarts at 1 when the date
                // changes and reloads the sn seed. The serial is the date prefix plus the counter
                // padded to four digits: the third ticket of a day ends in "0003", and counts past
                // 9999 simply get more digits.
                synchronized (RamState.class) {
                    if (RamState.ticketSnDate != null && DateUtil.getDateStr().equals(RamState.ticketSnDate)) {
                        RamState.ticketSnCounter += 1;
                    } else {
                        RamState.ticketSnCounter = 1;
                        RamState.ticketSnDate = DateUtil.getDateStr();
                        RamState.ticketSnSeed = PosSettings.getTicketSnSeed();
                    }
                    DecimalFormat counterFormat = new DecimalFormat("0000");
                    sn = DateUtil.getSnDatePrefix() + counterFormat.format(RamState.ticketSnCounter);
                }
                sdkTicket.setSn(sn);
            } else {
                // Display-mode tickets get an empty serial.
                sdkTicket.setSn("");
            }

            // Wholesale orders use the order number as the serial in both modes, overriding either
            // value set above.
            if ("ZIYING_WHOLESALE".equals(productOrderAndItem.getOrderSource())) {
                sdkTicket.setSn(productOrderAndItem.getOrderNo());
            }

            sdkTicket.setPayMethod(productOrderAndItem.getPaymentMethod());//网店支付方式

            // The items were built before the ticket existed, so each one is linked back to it
            // here.
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                sdkTicketItem.setSdkTicket(sdkTicket);
            }

            // The mark number is the area and table names joined with a dot when both are present.
            // Otherwise it comes from buildMarkNo with the day sequence and order number, which
            // returns null when the day sequence is null.
            String markNo = productOrderAndItem.getDaySeq();
            if (productOrderAndItem.getRestaurantAreaName() != null && productOrderAndItem.getRestaurantTableName() != null) {
                markNo = productOrderAndItem.getRestaurantAreaName() + "." + productOrderAndItem.getRestaurantTableName();
            } else {
                markNo = buildMarkNo(productOrderAndItem.getDaySeq(), productOrderAndItem.getOrderNo(), false);
            }

            // 更新送餐方式
            if (isTakeoutSource(productOrderAndItem.getOrderSource())) {
                // Takeout orders get a fixed takeout delivery type, with one source mapped to its
                // own enum entry. Other orders map their numeric delivery type through
                // toDeliveryType. getDeliveryType returns TAKEOUT_ORDER for every takeout source,
                // so the two methods differ for that one source.
                if ("KOUBEI_WAIMAI".equals(productOrderAndItem.getOrderSource())) {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
                } else {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
                }
            } else {
                SdkTicketDeliveryType deliveryType = toDeliveryType(productOrderAndItem.getDeliveryType());
                sdkTicket.setSdkTicketDeliveryType(deliveryType);
            }

            sdkTicket.setPackageFee(productOrderAndItem.getPackageFee());
            sdkTicket.setUsedPoint(productOrderAndItem.getUsedPoint());
            sdkTicket.setPointToMoney(productOrderAndItem.getPointToMoney());
            sdkTicket.setPoiReceive(productOrderAndItem.getPoiReceive());
            sdkTicket.setDeliveryTime(productOrderAndItem.getDeliveryTime() == null ? null : DateUtil.formatDateTime(productOrderAndItem.getDeliveryTime()));
            sdkTicket.setActivityFeePlatF(productOrderAndItem.getActivityFeePlatFormPart());
            sdkTicket.setActivityFeeShopPart(productOrderAndItem.getActivityFeeShopPart());

            // Discount info is optional JSON. Any failure while parsing or converting it is
            // logged, and the ticket is built without ticket-level discount details.
            // ShippingFeeOrign is set only when the parse produced an object.
            if (!TextUtils.isEmpty(productOrderAndItem.getDiscountInfo())) {
                try {
                    Type type = new TypeToken<ProductOrderDiscountInfo>() {
                    }.getType();
                    ProductOrderDiscountInfo discountInfo = JsonHelper.getGson().fromJson(productOrderAndItem.getDiscountInfo(), type);
                    if (discountInfo != null) {
                        sdkTicket.setDiscountDetails(TicketDiscountDetailDto.productOrderDiscountInfoConvert(discountInfo.getDiscountDetails()));
                        sdkTicket.setShippingFeeOrign(productOrderAndItem.getShippingFee());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1, -999);

            // Contact details and the source-labelled order comment go on the ticket only in
            // display mode. The remark set below is applied in both modes.
            if (!isAutoPayInner) {
                ticket.setOrderName(productOrderAndItem.getCustomerName());
                ticket.setOrderTel(productOrderAndItem.getCustomerTel());
                ticket.setOrderAddress(productOrderAndItem.getCustomerAddress());
                ticket.setOrderComment(getOrderSourceLabel(productOrderAndItem.getOrderSource())
                        + "  "
                        + (productOrderAndItem.getComment() == null ? ""
                        : productOrderAndItem.getComment()));
            }

            ticket.setMarkNO(markNo);
            ticket.setPaymentMethod(productOrderAndItem.getPaymentMethod());
            ticket.setSdkTicketpayments(sdkTicketPayments);
            ticket.setCustomerRewardPoint(BigDecimal.ZERO);
            ticket.setRemark(getOrderSourceLabel(productOrderAndItem.getOrderSource())
                    + "  "
                    + (productOrderAndItem.getComment() == null ? ""
                    : productOrderAndItem.getComment()));
            ticket.setDaySeq(productOrderAndItem.getDaySeq());
            // The reservation time shown prefers the reservation time and falls back to the
            // delivery time. With neither, it stays unset.
            if (productOrderAndItem.getReservationTime() != null) {
                ticket.setReservationTime(simpleDateFormat.format(productOrderAndItem.getReservationTime()));
            } else if (productOrderAndItem.getDeliveryTime() != null) {
                ticket.setReservationTime(simpleDateFormat.format(productOrderAndItem.getDeliveryTime()));
            }
            // The ticket shows the bare source name here, while the remark above uses the longer
            // "order from" label.
            ticket.setOrderSource(getOrderSourceName(productOrderAndItem.getOrderSource()));
            ticket.setOrderSourceSn(productOrderAndItem.getOrderSourceSn());
            if ("ZIYING_WHOLESALE".equals(productOrderAndItem.getOrderSource())) {
                ticket.setStockFlowType(productOrderAndItem.getStockFlowType());
                ticket.setWarehouseUserName(productOrderAndItem.getWarehouseUserName() != null ? productOrderAndItem.getWarehouseUserName() : "");
            }
            ticket.setIsHangReceipt(isCashier ? 1 : 0);
            ticket.setAlreadyCalculatePointToMoney(1);
            ticket.setInvoiceTitle(productOrderAndItem.getInvoiceTitle());
            ticket.setTaxpayerId(productOrderAndItem.getTaxpayerId());

            // Runs last because card cost entries copy the ticket uid and serial number set above.
            attachCardCosts(ticket, productOrderAndItem.getOrderPayinfos());
        }

        return ticket;
    }

    /**
     * Builds one ticket item from an order item. A locally stored product found by barcode
     * supplies defaults. Otherwise a new product uses the item's product uid, or a random uid when
     * that is 0, plus the item's buy price. The ticket item gets a random uid, keeps the order
     * item id as both its kitchen and product order item reference, and copies quantity, total and
     * profit from the order.
     */
    private static SdkTicketItem buildTicketItem(String orderSource, Item item, List<SdkGuider> sdkGuiders) {
        SdkProduct sdkProduct = ProductDao.getInstance().searchOneProduct("barcode=?", new String[]{"" + item.getProductBarcode()});
        if (sdkProduct == null) {
            long productUid = item.getProductUid();
            if (productUid == 0) {
                productUid = NumberUtils.getRandomUid();
            }
            sdkProduct = new SdkProduct(productUid);
            sdkProduct.setBuyPrice(item.getProductBuyPrice());
        }
        BigDecimal sellPrice = getShowPrice(orderSource, item);

        sdkProduct.setName(item.getProductName());
        sdkProduct.setBarcode(item.getProductBarcode());
        sdkProduct.setSellPrice(sellPrice);
        sdkProduct.setCustomerPrice(item.getCustomerPrice());
        sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        if (item.getCustomerPoint() != null) {// 服务器端的该商品积分设置
            sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
        }

        SdkTicketItem sdkTicketItem = new SdkTicketItem(NumberUtils.getRandomUid());
        sdkTicketItem.setKitchenOrderItemUid(item.getId());
        // The buy price comes from the product, so a locally stored product's buy price is used
        // rather than the item's. Only a newly created product takes the item's buy price. By
        // contrast, buildProducts uses the item's buy price for wholesale.
        sdkTicketItem.setBuyPrice(sdkProduct.getBuyPrice());
        sdkTicketItem.setName(sdkProduct.getName());
        sdkTicketItem.setCustomerDiscount(item.getCustomerDiscount());
        sdkTicketItem.setCustomerPrice(item.getCustomerPrice());
        // A missing product discount is set to NumberUtils.HUNDRED, the same default rate
        // createTicket starts from.
        sdkTicketItem.setDiscount(item.getProductDiscount() == null ? NumberUtils.HUNDRED : item.getProductDiscount());
        sdkTicketItem.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        if (item.getCustomerPoint() != null) {// 服务器端的该商品积分设置
            sdkTicketItem.setIsCustomerPoint(item.getCustomerPoint() ? 1 : 0);
        }
        sdkTicketItem.setQuantity(item.getProductQuantity());
        sdkTicketItem.setSdkProduct(sdkProduct);
        sdkTicketItem.setSellPrice(sellPrice);
        sdkTicketItem.setTotalAmount(item.getProductTotalAmount());
        sdkTicketItem.setTotalProfit(item.getProductTotalProfit());

        // With guiders enabled, the guider list is converted into sale-guider entries for a
        // temporary Product keyed by the order item id. Otherwise the list is attached as it is.
        if (AppSettings.guiderEnabled) {
            Product product = new Product(sdkProduct, item.getProductQuantity());
            product.setUid(item.getId());
            sdkTicketItem.setSdkSaleGuiders(SaleGuiderConverter.toSaleGuiders(sdkGuiders, product));
        } else {
            sdkTicketItem.setSdkGuiders(sdkGuiders);
        }

        sdkTicketItem.setProductAttribute1(sdkProduct.getAttribute1());
        sdkTicketItem.setProductAttribute2(sdkProduct.getAttribute2());
        sdkTicketItem.setSdkProductAttributes(buildProductAttributes(item));
        sdkTicketItem.setTaxFee(BigDecimal.ZERO);// 没有税
        sdkTicketItem.setServiceFee(BigDecimal.ZERO);

        String discountDetailsStr = item.getDiscountTypes();
        if (discountDetailsStr != null) {
            Type listType = new TypeToken<List<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> discountDetails = JsonHelper.getGson().fromJson(discountDetailsStr, listType);
            sdkTicketItem.setDiscountDetails(discountDetails);
        }

        sdkTicketItem.setProductionDate(sdkProduct.getProductionDate());
        sdkTicketItem.setShelfLife(sdkProduct.getShelfLife());

        sdkTicketItem.setSdkCustomerPassProductCost(buildCustomerCost(item));
        sdkTicketItem.setProductOrderItemId(item.getId());

        // The scene rule string is decoded even when null or empty; Gson returns null for such
        // input, so the list is then null. buildProducts skips an empty string instead.
        sdkTicketItem.setMatchSceneMarketingRuleList(
                (ArrayList<MatchSceneMarketingRule>) JsonHelper.getGson().fromJson(
                        item.getSceneMarketingRule(),
                        new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType()
                )
        );

        return sdkTicketItem;
    }

    /**
     * Returns null when the item applied no pass. With a pass and no package number, the use count
     * is the item quantity truncated to an int, so 2.5 becomes 2. A package item counts as 1.
     */
    private static SdkCustomerPassProductCost buildCustomerCost(Item item) {
        long passId = item.getAppliedCustomerPassProductUid();
        SdkCustomerPassProductCost cost = null;
        if (passId != 0) {
            cost = new SdkCustomerPassProductCost();
            cost.setUid(passId);
            if (StringUtil.isNullOrEmpty(item.getPackageNo())) {
                cost.setUseTime(item.getProductQuantity().intValue());
            } else {
                cost.setUseTime(1);
            }
        }

        return cost;
    }

    /**
     * 转换socket网单为收银网单
     */
    public static List<ProductOrderAndItems> convertSocketOrders(List<SdkSocketOrder> socketOrders) {
        // Converts socket-pushed orders into ProductOrderAndItems. A null or empty input returns
        // null rather than an empty list. Every converted order starts in state 1, and an order
        // with no source becomes ZIYING_WAIMAI.
        if (ListUtils.isNotEmpty(socketOrders)) {

            List<ProductOrderAndItems> productOrderAndItems = new ArrayList<>(socketOrders.size());

            // One formatter serves the whole batch. Slashes in incoming dates are replaced by
            // dashes before parsing with "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (SdkSocketOrder socketOrder : socketOrders) {
                ProductOrderAndItems productOrderAndItem = new ProductOrderAndItems();
                /**
                 * ==================================  拷贝socketOrder的数据 ==================================
                 */
                productOrderAndItem.setId((int) socketOrder.getId());
                // Both dates share one try block, so a bad order datetime also skips the
                // reservation time. The failure is only printed, and the order is still converted.
                try {
                    if (!TextUtils.isEmpty(socketOrder.getDatetime())) {
                        productOrderAndItem.setDatetime(fmt.parse(socketOrder.getDatetime().replace("/", "-")));
                    }

                    if (!TextUtils.isEmpty(socketOrder.getReservationTime())) {
                        productOrderAndItem.setReservationTime(fmt.parse(socketOrder.getReservationTime().replace("/", "-")));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                productOrderAndItem.setCustomerName(socketOrder.getCustomerName());
                productOrderAndItem.setCustomerNumber(socketOrder.getCustomerNumber());
                // A null customer uid becomes 0, so converted orders never carry a null customer
                // id. The value goes through intValue before being widened to long.
                productOrderAndItem.setCustomerId(socketOrder.getCustomerUid() != null ? (long) socketOrder.getCustomerUid().intValue() : 0L);
                productOrderAndItem.setCustomerTel(socketOrder.getCustomerTel());
                productOrderAndItem.setCustomerAddress(socketOrder.getCustomerAddress());
                productOrderAndItem.setDiscount(NumberUtils.toBigDecimal(socketOrder.getDiscount()));
                productOrderAndItem.setTotalAmount(NumberUtils.toBigDecimal(socketOrder.getTotalAmount()));
                productOrderAndItem.setTotalProfit(NumberUtils.toBigDecimal(socketOrder.getTotalProfit()));
                productOrderAndItem.setTotalQuantity(NumberUtils.toBigDecimal(socketOrder.getTotalQuantity()));
                productOrderAndItem.setOrderNo(socketOrder.getOrderNo());
                productOrderAndItem.setPaymentMethod(socketOrder.getPaymentMethod());
                productOrderAndItem.setComment(socketOrder.getComment());
                productOrderAndItem.setDeliveryType(socketOrder.getDeliveryType());
                productOrderAndItem.setState(1);

                if (!TextUtils.isEmpty(socketOrder.getOrderSource())) {
                    productOrderAndItem.setOrderSource(socketOrder.getOrderSource());
                } else {
                    productOrderAndItem.setOrderSource("ZIYING_WAIMAI");
                }

                productOrderAndItem.setOrderSourceKey(socketOrder.getOrderSourceKey());
                productOrderAndItem.setTaxFee(socketOrder.getTaxFee());
                productOrderAndItem.setServiceFee(socketOrder.getServiceFee());
                productOrderAndItem.setShippingFee(socketOrder.getShippingFee());

                productOrderAndItem.setRestaurantAreaName(socketOrder.getRestaurantAreaName());
                productOrderAndItem.setRestaurantTableName(socketOrder.getRestaurantTableName());
                productOrderAndItem.setStockFlowType(socketOrder.getStockFlowType());
                productOrderAndItem.setWarehouseUserName(socketOrder.getWarehouseUserName() == null ? "" : socketOrder.getWarehouseUserName());
                productOrderAndItem.setWarehouseUserId(socketOrder.getWarehouseUserId());
                productOrderAndItem.setGuiderUid(socketOrder.getGuiderUid());

                productOrderAndItem.setDeliveryTime(socketOrder.getDeliveryTime());
                productOrderAndItem.setUsedPoint(socketOrder.getUsedPoint());
                productOrderAndItem.setPointToMoney(socketOrder.getPointToMoney());

                // Pay type is 1 only for the exact, case-sensitive method "Cash", and 2 for
                // everything else, including null. buildPayments and hangRestaurantOrders both
                // branch on this value.
                if ("Cash".equals(socketOrder.getPaymentMethod())) {
                    productOrderAndItem.setPayType(1);
                } else {
                    productOrderAndItem.setPayType(2);
                }

                productOrderAndItem.setDaySeq(socketOrder.getDaySeq());
                productOrderAndItem.setWebOrderNo(socketOrder.getWebOrderNo());
                productOrderAndItem.setOrderPayinfos(socketOrder.getOrderPayinfos());
                productOrderAndItem.setRewardPoint(socketOrder.getRewardPoint());

                /**
                 * ==================================  重新将SocketOrderItem对象转成ProductOrderItem ==================================
                 */
                List<SdkSocketOrderItem> socketOrderItems = socketOrder.getSdkSocketOrderItems();
                if (ListUtils.isNotEmpty(socketOrderItems)) {
                    List<Item> orderItems = new ArrayList<>();
                    for (SdkSocketOrderItem socketItem : socketOrderItems) {
                        Item item = new Item();
                        item.setId(socketItem.getId());
                        item.setProductName(socketItem.getProductName());
                        item.setProductBarcode(socketItem.getProductBarcode());
                        item.setProductUid((long) socketItem.getProductUid());
                        // The socket item's single price feeds both price and sell price. Its
                        // product discount likewise feeds both the product discount and the manual
                        // discount.
                        item.setProductPrice(NumberUtils.toBigDecimal(socketItem.getProductPrice()));
                        item.setProductSellPrice(NumberUtils.toBigDecimal(socketItem.getProductPrice()));
                        item.setProductQuantity(NumberUtils.toBigDecimal(socketItem.getProductQuantity()));
                        item.setProductDiscount(NumberUtils.toBigDecimal(socketItem.getProductDiscount()));
                        item.setManualDiscount(NumberUtils.toBigDecimal(socketItem.getProductDiscount()));
                        item.setProductTotalAmount(NumberUtils.toBigDecimal(socketItem.getProductTotalAmount()));
                        item.setProductTotalProfit(NumberUtils.toBigDecimal(socketItem.getProductTotalProfit()));
                        item.setIsCustomerDiscount(socketItem.getIsCustomerDiscount());
                        item.setCustomerDiscount(socketItem.getCustomerDiscount());
                        item.setCustomerPrice(socketItem.getCustomerPrice());
                        item.setPromotionRuleUid(socketItem.getPromotionRuleUid());
                        item.setCustomerPoint(socketItem.getIsCustomerPoint());
                        item.setProductBuyPrice(socketItem.getProductBuyPrice());
                        item.setDiscountTypes(socketItem.getDiscountTypes());
                        item.setEshopSellPrice(socketItem.getEshopSellPrice());
                        item.setProductEShopSellPrice(socketItem.getProductEShopSellPrice());

                        if (ListUtils.isNotEmpty(socketItem.getSdkProductAttributes())) {
                            List<ItemAttribute> itemAttributes = new ArrayList<>();
                            for (SdkProductAttribute productAttribute : socketItem.getSdkProductAttributes()) {
                                ItemAttribute attribute = new ItemAttribute();
                                attribute.setProductAttributeUid(productAttribute.getUid());
                                attribute.setAttributeGroup(productAttribute.getAttributeGroup());
                                attribute.setAttributeName(productAttribute.getAttributeName());
                                attribute.setAttributeValue(productAttribute.getAttributeValue());
                                // Each attribute is tied to its order item by id, which was set at
                                // the start of the item.
                                attribute.setProductOrderItemId(item.getId());
                                itemAttributes.add(attribute);
                            }
                            item.setAttributes(itemAttributes);
                        }

                        item.setPackageNo(socketItem.getPackageNo());
                        item.setAppliedCustomerPassProductUid(socketItem.getAppliedCustomerPassProductUid());
                        item.setSceneMarketingRule(socketItem.getSceneMarketingRule());
                        item.setComment(socketItem.getComment());

                        orderItems.add(item);
                    }
                    // setOrderItems is not called for an order without socket items, so such an
                    // order keeps the default item list of ProductOrderAndItems.
                    productOrderAndItem.setOrderItems(orderItems);
                }

                productOrderAndItems.add(productOrderAndItem);
            }

            return productOrderAndItems;
        }

        return null;
    }

    public static String joinAttributeNames(List<ItemAttribute> attrs,
                                            String comment) {
        // Joins attribute names and the comment with commas for display. Empty names are skipped,
        // but whether a comma follows a name depends only on its position, so ["hot", ""] gives
        // "hot,". With no attributes and no comment the result is an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if (ListUtils.isNotEmpty(attrs)) {
            for (int i = 0; i < attrs.size(); i++) {
                // ["hot","large"] with comment "x" gives "hot,large,x".
                String attributeName = attrs.get(i).getAttributeName();
                if (!TextUtils.isEmpty(attributeName)) {
                    if (i != attrs.size() - 1) {
                        stringBuilder.append(attributeName).append(",");
                    } else {
                        stringBuilder.append(attributeName);
                    }
                }
            }

            if (!TextUtils.isEmpty(comment)) {
                stringBuilder.append(",").append(comment);
            }
        } else if (!TextUtils.isEmpty(comment)) {
            stringBuilder.append(comment);
        }

        return stringBuilder.toString();
    }

    /**
     * 打印标签
     */
    private static void printLabels(Ticket ticket, ProductOrderAndItems productOrderAndItem) {
        // Queues one whole-order receipt on printer id 0, then one label job per configured label
        // printer holding the items whose categories name that printer. An item is added once per
        // matching category, so two categories naming the same printer put the item on that
        // printer's list twice.
        HardwareService hardwareService = HardwareService.getInstance();

        String deliveryTimeStr = "";
        if (productOrderAndItem.getDeliveryTime() != null) {
            deliveryTimeStr = DateUtil.formatDateTime(productOrderAndItem.getDeliveryTime());
        }

        String orderTime = "";
        if (productOrderAndItem.getDatetime() != null) {
            orderTime = DateUtil.formatDateTime(productOrderAndItem.getDatetime());
        }

        String reservationTime = "";
        if (productOrderAndItem.getReservationTime() != null) {
            reservationTime = DateUtil.formatDateTime(productOrderAndItem.getReservationTime());
        }

        {
            KitchenReceipt orderReceipt = new KitchenReceipt(ticket, productOrderAndItem.getOrderItems(), orderTime, productOrderAndItem.getDaySeq(), getOrderSourceName(productOrderAndItem.getOrderSource()), deliveryTimeStr,
                    productOrderAndItem.getComment(), reservationTime, 0L);
            hardwareService.addJob(orderReceipt);
        }

        CateDao cateDao = CateDao.getInstance();
        Map<Long, List<Item>> printMap = new HashMap<>();
        for (Item item : productOrderAndItem.getOrderItems()) {
            // 1. 查询商品所属的分类
            List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + item.getProductUid()});
            if (cates.size() > 0) {
                for (SyncCate cate : cates) {
                    // 2. 通过分类找到对应的标签打印机
                    String labelPrinterUids = cate.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(labelPrinterUids)) {
                        String[] ids = labelPrinterUids.split(",");
                        for (String id : ids) {
                            // Ids are split on commas and parsed without trimming. A space or
                            // non-numeric id makes parseLong throw NumberFormatException, which
                            // stops label printing after the whole-order receipt was already
                            // queued.
                            Long printerUid = Long.parseLong(id);
                            List<Item> items = printMap.get(printerUid);
                            if (items == null) {
                                items = new ArrayList<>(5);
                            }
                            items.add(item);
                            printMap.put(printerUid, items);
                        }
                    }
                }
            }
        }


        // HashMap iteration order is unspecified, so label jobs for different printers are queued
        // in no fixed order.
        for (Long printerUid : printMap.keySet()) {
            List<Item> items = printMap.get(printerUid);
            if (items != null && items.size() != 0) {
                // Only printers present in RamState.labelPrinters receive a job. Other ids in the
                // map are ignored.
                for (SdkUserLabelPrinter printer : RamState.labelPrinters) {
                    long printerId = printer.getUid();
                    // The Long key is unboxed for this comparison, so ids are compared by value.
                    if (printerId == printerUid) {
                        KitchenReceipt kitchenReceipt = new KitchenReceipt(ticket, items, orderTime, productOrderAndItem.getDaySeq(), getOrderSourceName(productOrderAndItem.getOrderSource()), deliveryTimeStr,
                                productOrderAndItem.getComment(), reservationTime, printerId);
                        hardwareService.addLabelJob(kitchenReceipt, printerId);
                        break;
                    }
                }
            }

        }
    }

    /**
     * 设置小票的配送方式
     *
     * @param deliveryType
     */
    private static SdkTicketDeliveryType toDeliveryType(Integer deliveryType) {
        // 1, 2 and 3 map to their own types. Null, 0 and any other code give the web-order type.
        if (deliveryType == null || deliveryType == 0) {
            return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        } else if (deliveryType == 1) {
            return SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
        } else if (deliveryType == 2) {
            return SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
        } else if (deliveryType == 3) {
            return SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
        } else {
            return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        }
    }

    /**
     * 获取小票的配送方式
     *
     * @param orderSource
     * @param deliveryType
     * @return
     */
    public static SdkTicketDeliveryType getDeliveryType(String orderSource, Integer deliveryType) {
        // Unlike buildTicket, this maps every takeout source to TAKEOUT_ORDER, with no separate
        // entry for any single source.
        SdkTicketDeliveryType sdkTicketDeliveryType;

        // 外卖的网单，送餐方式要单独处理
        if (isTakeoutSource(orderSource)) {
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
        } else {
            sdkTicketDeliveryType = toDeliveryType(deliveryType);
        }
        return sdkTicketDeliveryType;
    }

    /**
     * 网单挂单到餐台
     *
     * @param productOrderAndItems
     */
    public static void hangRestaurantOrders(List<ProductOrderAndItems> productOrderAndItems) {
        // Hangs dine-in web orders onto their tables, only when AppSettings.hangMode is 0. It
        // skips orders in state 3 or 4, orders whose delivery type is not 1, and orders whose
        // table is missing or not in show state 0 or 5. It also skips pay type 2 orders when all
        // four auto settings are on. A hung order with pay type 2 then has its ticket and labels
        // printed through checkoutOrder.
        if (AppSettings.hangMode == 0) {
            boolean outPayCheckOpen = PosSettings.isAutoReceiveEnabled() && PosSettings.isKds()
                    && PosSettings.isAutoShipEnabled() && PosSettings.isCheckout();
            if (ListUtils.isNotEmpty(productOrderAndItems)) {

                for (final ProductOrderAndItems productOrderAndItem : productOrderAndItems) {
                    if (productOrderAndItem.getState() == 3 || productOrderAndItem.getState() == 4) {
                        continue;
                    }

                    if (outPayCheckOpen && productOrderAndItem.getPayType() == 2) {
                        continue;
                    }
                    List<SdkRestaurantTable> tables = new ArrayList<>(productOrderAndItems.size());

                    if (productOrderAndItem.getDeliveryType() == 1) {

                        tables.clear();
                        // The table is matched by name within the areas whose name matches the
                        // order's. When several areas share that name, the first table found wins.
                        List<SdkRestaurantArea> areas = findAreasByName(productOrderAndItem.getRestaurantAreaName());
                        SdkRestaurantTable sdkRestaurantTable = findTableByName(productOrderAndItem.getRestaurantTableName(), areas);
                        if (sdkRestaurantTable != null) {
                            int status = sdkRestaurantTable.getShowState();
                            if (status == 0 || status == 5) {
                                tables.add(sdkRestaurantTable);
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }

                        // Each product gets a fresh random hang item uid before the receipt is
                        // built.
                        List<Product> products = OrderHelper.buildProducts(productOrderAndItem);
                        for (Product product : products) {
                            product.setHangItemUid(NumberUtils.getRandomUid());
                        }

                        HangReceipt hangReceipt = buildHangReceipt(productOrderAndItem, tables, products);
                        // addHangReceipt returns false for an order that is already hung, so a
                        // repeated push of the same order is not printed again here.
                        boolean success = addHangReceipt(hangReceipt);

                        int payType = productOrderAndItem.getPayType();
                        if (success && payType == 2) {
                            OrderHelper.checkoutOrder(productOrderAndItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the local hang receipt for a web order with a fresh random uid and sameId. The
     * order's datetime and comment replace the constructor's time and empty remark. The web order
     * number links the receipt to addHangReceipt's duplicate check and to deleteWebReceipt. Guider
     * and cashier come from the current RamState session when present.
     */
    private static HangReceipt buildHangReceipt(ProductOrderAndItems productOrderAndItem, List<SdkRestaurantTable> sdkRestaurantTables, List<Product> products) {
        String datetime = DateUtil.getDateTimeStr();
        String remark = "";
        HangReceipt hangReceipt = new HangReceipt(NumberUtils.getRandomUid(), datetime, remark, products, null, sdkRestaurantTables);
        hangReceipt.setAmount(productOrderAndItem.getTotalAmount());
        hangReceipt.setSameId(NumberUtils.getRandomUid());
        hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);

        if (RamState.sessionData != null && RamState.sessionData.saleData != null) {
            hangReceipt.setSdkGuider(RamState.sessionData.saleData.guider);
        }

        hangReceipt.setFlag(0);

        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            hangReceipt.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        }

        hangReceipt.setRemark(productOrderAndItem.getComment());
        hangReceipt.setWebOrderNo(productOrderAndItem.getOrderNo());

        // The customer is built from the order fields; no member lookup happens here.
        SdkCustomer sdkCustomer = new SdkCustomer(productOrderAndItem.getCustomerId());
        sdkCustomer.setName(productOrderAndItem.getCustomerName());
        sdkCustomer.setAddress(productOrderAndItem.getCustomerAddress());
        sdkCustomer.setNumber(productOrderAndItem.getCustomerNumber());
        sdkCustomer.setTel(productOrderAndItem.getCustomerTel());
        hangReceipt.setSdkCustomer(sdkCustomer);

        hangReceipt.setDatetime(DateUtil.formatDateTime(productOrderAndItem.getDatetime()));

        hangReceipt.setDeliverType(productOrderAndItem.getDeliveryType());
        hangReceipt.setReservationTime(productOrderAndItem.getReservationTimeStr());

        return hangReceipt;
    }

    /**
     * Returns every loaded area whose name equals areaName exactly. A blank name or no loaded
     * areas gives an empty list, never null.
     */
    public static List<SdkRestaurantArea> findAreasByName(String areaName) {
        List<SdkRestaurantArea> areas = new ArrayList<>(1);
        if (!TextUtils.isEmpty(areaName) && ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            for (SdkRestaurantArea area : RamState.restaurantAreas) {
                if (areaName.equals(area.getName())) {
                    areas.add(area);
                }
            }
        }

        return areas;
    }

    /**
     * Returns the first table with exactly this name, searching the areas in list order. A blank
     * name, no areas or no match gives null.
     */
    public static SdkRestaurantTable findTableByName(String tableName, List<SdkRestaurantArea> areas) {
        if (!TextUtils.isEmpty(tableName) && ListUtils.isNotEmpty(areas)) {
            for (SdkRestaurantArea area : areas) {
                List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
                if (ListUtils.isNotEmpty(tables)) {
                    for (SdkRestaurantTable table : tables) {
                        if (tableName.equals(table.getName())) {
                            return table;
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * 添加挂单信息到RamStatic
     *
     * @param hangReceipt
     */
    private synchronized static boolean addHangReceipt(HangReceipt hangReceipt) {
        // Registers a hung web order. A receipt whose web order number is already in
        // RamState.webOrderHangReceipts is rejected with false before anything is stored.
        // Otherwise the receipt is persisted first. When restaurant areas are loaded, it is then
        // indexed by sameId and table and shown on the table's display state. Finally it is added
        // to webOrderHangReceipts. The class lock keeps two calls for the same order from both
        // passing the check.
        for (HangReceipt webOrderReceipt : RamState.webOrderHangReceipts) {
            // The new receipt's web order number must be non-null, because equals is called on it.
            if (hangReceipt.getWebOrderNo().equals(webOrderReceipt.getWebOrderNo())) {
                return false;
            }
        }

        /* 先将小票进行持久化 */
        HangDataStore.getInstance().insert(hangReceipt);

        final List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
        int cnt = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();

        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            List<HangReceipt> tableReceipts = new ArrayList<>();
            tableReceipts.add(hangReceipt);

            // Each receipt gets its own list under its sameId in hangReceiptsByTable.
            RamState.hangReceiptsByTable.put(sameId, tableReceipts);

            if (ListUtils.isNotEmpty(tables)) {
                SdkRestaurantTable sdkRestaurantTable = tables.get(0);

                // tableGroupMap keeps one list of sameIds per group of tables. The first receipt
                // on a table creates the list and stores it under every table of that receipt.
                // Later receipts on the table append their sameId, so a table holding [A] becomes
                // [A, B].
                List<Long> sameIds = RamState.tableGroupMap.get(sdkRestaurantTable.getUid());
                if (sameIds == null) {
                    sameIds = new ArrayList<>();
                    sameIds.add(sameId);
                    for (SdkRestaurantTable table : tables) {
                        RamState.tableGroupMap.put(table.getUid(), sameIds);
                    }
                } else {
                    sameIds.add(sameId);
                }


                SdkRestaurantArea tableArea = null;
                for (SdkRestaurantArea area : RamState.restaurantAreas) {
                    if (area.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                        tableArea = area;
                        break;
                    }
                }

                // When the first table's area is not among the loaded areas, the method returns
                // false before the in-memory list.
                if (tableArea == null) {
                    // At this point the receipt is already persisted and indexed in
                    // hangReceiptsByTable and tableGroupMap, but it is not in
                    // webOrderHangReceipts. A later call for the same order therefore passes the
                    // duplicate check again.
                    return false;
                }

                List<SdkRestaurantTable> areaTables = tableArea.getSdkRestaurantTables();

                // Only single-table receipts update the table's display fields; a receipt spanning
                // several tables leaves them unchanged.
                if (tables.size() == 1) {
                    for (SdkRestaurantTable curTable : areaTables) {

                        // Show state 0 takes the receipt's count and amount, and state 5 adds
                        // them: a table showing 2 and 30.00 that receives 1 and 12.00 shows 3 and
                        // 42.00. In both cases the table takes the receipt time and a fresh random
                        // sameId. The matched table always gets service state 2.
                        if (curTable.getUid() == sdkRestaurantTable.getUid()) {
                            /* 这单是要进行挂单或者加菜操作的餐台 */

                            if (curTable.getShowState() == 0) {
                                curTable.setShowState(5);
                                curTable.setCnt(cnt);
                                curTable.setAmount(hangReceipt.getAmount());
                                curTable.setDatetime(datetime);
                                curTable.setSameId(NumberUtils.getRandomUid());
                            } else if (curTable.getShowState() == 5) {
                                curTable.setShowState(5);
                                curTable.setCnt(cnt + curTable.getCnt());
                                curTable.setAmount(hangReceipt.getAmount().add(curTable.getAmount()));
                                curTable.setDatetime(datetime);
                                curTable.setSameId(NumberUtils.getRandomUid());
                            }
                            curTable.setServiceState(2);

                            break;
                        }
                    }
                }
            }
        }

        RamState.webOrderHangReceipts.add(hangReceipt);

        return true;
    }

    /**
     * Acts only for type 1 with state 3 or 4 and a non-empty web order number. It finds the first
     * hung receipt for that number, removes it locally when hangMode is 0, or asks the server to
     * delete it when hangMode is 1. Other modes, or no matching receipt, do nothing.
     */
    public static void deleteWebReceipt(int type, int state, String webOrderNo) {
        if (type == 1 && (state == 3 || state == 4)) {
            Logger.debug("weborder", "deleteHangeWebReceipt == " + webOrderNo);
        } else {
            return;
        }

        if (TextUtils.isEmpty(webOrderNo)) {
            return;
        }

        HangReceipt hangReceipt = null;
        for (HangReceipt webOrderReceipt : RamState.webOrderHangReceipts) {
            if (webOrderNo.equals(webOrderReceipt.getWebOrderNo())) {
                hangReceipt = webOrderReceipt;
                break;
            }
        }

        if (hangReceipt != null) {
            if (AppSettings.hangMode == 0) {
                removeHangReceipt(hangReceipt);
            } else if (AppSettings.hangMode == 1) {
                deleteHangReceiptRemote(hangReceipt);
            }
        }
    }

    /**
     * 删除本地已挂单
     *
     * @param hangReceipt
     */
    public static void removeHangReceipt(HangReceipt hangReceipt) {
        // Uses the table-aware removal when restaurant areas are loaded, matching addHangReceipt,
        // which indexes receipts by table only in that case. The persisted copy is deleted
        // afterwards in both cases.
        List<HangReceipt> hangReceipts = new ArrayList<>();
        hangReceipts.add(hangReceipt);

        if (RamState.restaurantAreas != null &&
                RamState.restaurantAreas.size() > 0) {
            CheckoutCalculator.removeTableReceipts(hangReceipts);
        } else {
            CheckoutCalculator.removeReceipts(hangReceipts, true);
        }

        /* 从持久化数据中删除小票 */
        HangDataStore.getInstance().delete(hangReceipt);
    }

    /**
     * 删除远程已挂单
     *
     * @param hangReceipt
     */
    public static void deleteHangReceiptRemote(HangReceipt hangReceipt) {
        // Deletes the receipt on the server by its sameId, with the not-kitchen-print flag set to
        // false.
        HangOrderDel hangOrder = new HangOrderDel();
        hangOrder.setIsNotKitchenPrint(false);
        List<Long> deleteUids = new ArrayList<>(1);
        deleteUids.add(hangReceipt.getSameId());
        hangOrder.setDeleteReceiptUids(deleteUids);
        HangOrderService.deleteHangOrder(hangOrder);
    }

    /**
     * Exact, case-sensitive match against the five takeout codes; null and any other code give
     * false.
     */
    public static boolean isTakeoutSource(final String orderSource) {
        if ("BAIDU_WAIMAI".equals(orderSource)
                || "ELEME_WAIMAI".equals(orderSource)
                || "MEITUAN_WAIMAI".equals(orderSource)
                || "KOUBEI_WAIMAI".equals(orderSource)
                || "ELEBE_WAIMAI".equals(orderSource)) {
            return true;
        }

        return false;
    }

    /**
     * Reverses the sale for a cancelled takeout order. It acts only on takeout orders in state 3
     * that have a non-reversed ticket for their order number. The first such ticket and its items
     * are reversed through RamState.sessionData, a sales receipt of type 6 is queued, and an order
     * ticket is rebuilt and printed through submitOrderTicket with type 6.
     */
    public static void handleCancelledOrder(final ProductOrderAndItems productOrderAndItem) {

        if (isTakeoutSource(productOrderAndItem.getOrderSource()) && productOrderAndItem.getState().equals(3)) {
            List<Ticket> tickets = TicketDao.getInstance().searchTickets("reversed=? AND webOrderNo=?", new String[]{"0", productOrderAndItem.getOrderNo()});
            if (tickets.size() > 0) {
                Ticket ticket = tickets.get(0);

                List<SdkTicketItem> orderItems = TicketItemDao.getInstance().queryItems("ticketUid=?", new String[]{"" + ticket.getSdkTicket().getUid()});

                ticket.setReverRemark(ManagerApp.getInstance().getString(R.string.customer_cancel_web_order));
                // 反结账
                RamState.sessionData.reverseTicket(ticket, orderItems);

                // The reversed ticket's sales receipt is queued first. The order ticket is then
                // rebuilt from the order and printed with receipt type -1, and the rebuilt ticket
                // is not saved.
                HardwareService.getInstance().addJob(new SalesReceiptPrinter(ticket,
                        orderItems, 6, null));

                // 打印退单小票
                OrderHelper.submitOrderTicket(productOrderAndItem, 6);
            }
        }
    }

    /**
     * 根据网络单据状态来判断是否需要自动处理订单
     *
     * @param webOrders
     */
    public synchronized static List<ProductOrderAndItems> autoProcessOrders(List<ProductOrderAndItems> webOrders, List<ProductOrderAndItems> kouBeiCancelList) {
        // Stores each incoming order with OrderDao.saveOrder and sorts it by the result. Result 1
        // adds the order to the returned auto list and starts member binding, result 0 runs
        // cancellation handling, and other values are ignored. A takeout order in state 3 with
        // result 0 is also added to kouBeiCancelList when that list is given. The auto list is
        // then queued on WebOrderExecutor, or marked received when auto processing is off.
        List<ProductOrderAndItems> autoOrderList = new ArrayList<>();
        for (final ProductOrderAndItems productOrderAndItem : webOrders) {
            int isAutoOrder = OrderDao.getInstance().saveOrder(productOrderAndItem);
            if (isAutoOrder == 1) {
                autoOrderList.add(productOrderAndItem);
                queryAndBindMember(productOrderAndItem);
            } else if (isAutoOrder == 0) {
                handleCancelledOrder(productOrderAndItem);
                if (isTakeoutSource(productOrderAndItem.getOrderSource()) && productOrderAndItem.getState().equals(3) && kouBeiCancelList != null) {
                    kouBeiCancelList.add(productOrderAndItem);
                }
            }
        }

        Logger.debug("weborder", "OrderAutoProcessHelper autoOrderList size >>>>>>>>>> " + autoOrderList.size());

        if (PosSettings.isAutoProcessOrder()) {
            WebOrderExecutor.getInstance().enqueue(autoOrderList);
        } else {
            signOrdersReceived(autoOrderList);
        }

        return autoOrderList;
    }

    /**
     * Binds a member to the order, only when kdsMode is 3 and the order has a customer number. The
     * asynchronous search takes the first returned customer whose number equals the order's,
     * stores a TicketCustomer under the order number and stops; loadSellingData, calcRewardPoint
     * and buildTicket later read that binding. If the member's name differs from the order's
     * customer name, the member's name, phone and delivery time when set are appended to the
     * comment in memory and in OrderDao.
     */
    public static void queryAndBindMember(ProductOrderAndItems productOrderAndItem) {
        if (AppSettings.kdsMode != 3) {
            return;
        }

        final String customerNumber = productOrderAndItem.getCustomerNumber();

        if (TextUtils.isEmpty(customerNumber)) {
            return;
        }

        queryCustomerByNumber(customerNumber, 7, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch != null) {
                    for (SdkCustomer sdkCustomer : sdkCustomerSearch.getSdkCustomers()) {

                        if (sdkCustomer.getNumber().equals(productOrderAndItem.getCustomerNumber())) {
                            TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, productOrderAndItem.getOrderNo());
                            CustomerManager.getInstance().setTicketCustomer(ticketCustomer);

                            // 网单上的会员和查询的会员不一致，则在备注加上会员信息
                            if (!ticketCustomer.getSdkCustomer().getName().equals(productOrderAndItem.getCustomerName())) {
                                String remark = productOrderAndItem.getComment() == null ? "" : productOrderAndItem.getComment();
                                remark += " " + ManagerApp.getInstance().getString(R.string.web_order_customer) + ticketCustomer.getSdkCustomer().getName() + " "
                                        + ticketCustomer.getSdkCustomer().getTel();
                                if (productOrderAndItem.getDeliveryTime() != null) {
                                    remark += " " + ManagerApp.getInstance().getString(R.string.web_order_delivery_time) + DateUtil.formatDateTime(productOrderAndItem.getDeliveryTime());
                                }

                                productOrderAndItem.setComment(remark);
                                OrderDao.getInstance().updateComment(productOrderAndItem.getId(), remark);
                            }


                            return;
                        }
                    }

                } else {
                    // A null search result shows a toast. A result with no matching number does
                    // nothing.
                    ManagerApp.getInstance().showToast("查找不到会员");
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                // Only the first error message, if there is one, is shown.
                String[] prompts = apiRespondData.getMessages();
                if (prompts != null && prompts.length > 0) {
                    ManagerApp.getInstance().showToast(prompts[0]);
                }
            }
        });
    }

    /**
     * Sends "received" only for orders in state 0. On success the local order takes the state the
     * server returns; errors are only logged.
     */
    protected static void signOrdersReceived(List<ProductOrderAndItems> autoOrderList) {
        for (final ProductOrderAndItems productOrderAndItem : autoOrderList) {
            if (productOrderAndItem.getState() == 0) {
                final String orderNo = productOrderAndItem.getOrderNo();
                sendOrderReceived(orderNo, null, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                        if (orderStateResult != null) {
                            int state = orderStateResult.getState();
                            Logger.debug("weborder", "signOrderReceived state = " + state);
                            OrderDao.getInstance().updateState(orderNo, state);
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        Logger.debug("weborder", "received error");
                    }
                });
            }
        }
    }

    /**
     * Deletes a self-service order's stored data from the bottom up: each item's attributes, then
     * the item, then the order. A null order is ignored.
     */
    public static void deleteSelfServiceOrder(SyncSelfServiceOrder selfServiceOrder) {
        if (selfServiceOrder != null) {
            // 清空本地自助点餐订单数据
            String orderNo = selfServiceOrder.getOrderNo();
            List<SyncSelfServiceOrderItem> selfOrderItems = SelfServiceOrderItemDao.getInstance().searchItems("orderNo=?", new String[]{orderNo});
            for (SyncSelfServiceOrderItem item : selfOrderItems) {
                SelfServiceOrderItemAttributeDao.getInstance().deleteByItemId(item.getId());
                SelfServiceOrderItemDao.getInstance().delete(item);
            }
            SelfServiceOrderDao.getInstance().delete(selfServiceOrder);
        }
    }

    /**
     * 同步自助点餐数据
     */
    public static void syncSelfServiceOrders(List<SyncSelfServiceOrder> orders) {
        // Places each synced self-service order on its table. Orders without a customer number are
        // placed at once with no member. Others are placed in the callback after the member
        // lookup, so the order in which orders are placed is not fixed. An empty response or an
        // error leaves the order unplaced, with its stored data kept.
        if (ListUtils.isNotEmpty(orders)) {
            for (final SyncSelfServiceOrder order : orders) {
                if (TextUtils.isEmpty(order.getCustomerNumber())) {
                    placeSelfServiceOrder(order, null);
                } else {
                    String url = ApiUrls.buildApiUrl("auth/customer/get/");
                    Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
                    params.put("number", order.getCustomerNumber());
                    ApiClient.request(url, ManagerApp.getInstance(), params, null, null, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            String rawResult = apiRespondData.getRaw();
                            if (!TextUtils.isEmpty(rawResult)) {
                                SdkCustomerGet sdkCustomerGet = JsonHelper.getGson().fromJson(rawResult, SdkCustomerGet.class);
                                placeSelfServiceOrder(order, sdkCustomerGet.getSdkCustomer());
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Hangs a self-service order on its table, and does nothing when the table is not found. Items
     * whose product is not enabled locally are dropped, and attributes copy their value into
     * OriginalAttributeValue too. The basket is priced with CheckoutFactory.create(2) for the
     * member, if any. The result is hung as a new receipt or added to an unpaid one, depending on
     * table show state and settings. After that the stored order is deleted and the server is told
     * state 2.
     */
    private synchronized static void placeSelfServiceOrder(SyncSelfServiceOrder order,
                                                           SdkCustomer logInCustomer) {
        List<SdkRestaurantArea> areas = findAreasByName(order.getRestaurantAreaName());
        SdkRestaurantTable selectedTable = findTableByName(order.getRestaurantTableName(), areas);
        if (selectedTable != null) {
            List<SdkRestaurantTable> selectedTables = new ArrayList<>();
            selectedTables.add(selectedTable);

            List<SyncSelfServiceOrderItem> orderItems =
                    SelfServiceOrderItemDao.getInstance().searchItems("orderNo=?", new String[]{order.getOrderNo()});
            List<Product> productList = new ArrayList<>(orderItems.size());
            for (SyncSelfServiceOrderItem selfServiceOrderItem : orderItems) {
                SdkProduct sdkProduct = ProductDao.getInstance().getEnabledProductByUid(selfServiceOrderItem.getProductUid());
                if (sdkProduct == null) {
                    continue;
                }

                Product product = new Product(sdkProduct, selfServiceOrderItem.getProductQuantity());
                product.setUid(selfServiceOrderItem.getId());

                List<SyncSelfServiceOrderItemAttribute> itemAttributes =
                        SelfServiceOrderItemAttributeDao.getInstance().searchAttributes("productOrderItemId=?", new String[]{String.valueOf(selfServiceOrderItem.getId())});
                List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>(itemAttributes.size());
                for (SyncSelfServiceOrderItemAttribute syncSelfServiceOrderItemAttribute : itemAttributes) {
                    SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                    sdkProductAttribute.setUid(syncSelfServiceOrderItemAttribute.getProductAttributeUid());
                    sdkProductAttribute.setAttributeGroup(syncSelfServiceOrderItemAttribute.getAttributeGroup());
                    sdkProductAttribute.setAttributeName(syncSelfServiceOrderItemAttribute.getAttributeName());
                    sdkProductAttribute.setOriginalAttributeValue(syncSelfServiceOrderItemAttribute.getAttributeValue());
                    sdkProductAttribute.setAttributeValue(syncSelfServiceOrderItemAttribute.getAttributeValue());
                    sdkProductAttributes.add(sdkProductAttribute);
                }
                product.setTags(sdkProductAttributes);

                productList.add(product);
            }

            // 点餐前试算获得餐台价格
            SellingManager.applyCustomer(logInCustomer);
            DiscountedBasket discountedBasket = CheckoutFactory.create(2).calculate(productList, logInCustomer, false);
            // refresh turns the priced basket into the result lines and the total that SaleState
            // carries.
            CheckoutCalculator.RefreshResult refreshResult = CheckoutCalculator.refresh(discountedBasket, productList);

            SaleState sellingData = new SaleState();
            sellingData.discountResult = new DiscountSession(discountedBasket);
            sellingData.productList = refreshResult.getResultPlus();
            sellingData.totalDiscount = refreshResult.getAmount();
            sellingData.customer = logInCustomer;
            sellingData.remarkText = order.getComment();
            sellingData.restaurantTables = selectedTables;
            // These two flags are written on the shared session sale data, not on the local
            // SaleState built above.
            RamState.sessionData.saleData.applyProductDiscount = true;
            RamState.sessionData.saleData.minimumAmount = NumberUtils.HUNDRED;

            int tableShowState = selectedTable.getShowState();
            int peopleNum = order.getPeopleNum();

            TableInputConfigVo tableInputConfigVo = new TableInputConfigVo.Builder()
                    .peopleCnt(peopleNum).seatFee(selectedTable.getSeatingFee()).print(true).build();

            // Show states 0 and 2 hang a new receipt, and state 1 may add to an unpaid receipt.
            // Any other state leaves the order untouched and still stored.
            if (tableShowState == 0) {
                CheckoutCalculator.hangNewReceipt(sellingData, selectedTables, tableInputConfigVo);
                deleteSelfServiceOrder(order);
                HangOrderApi.updateSelfServiceOrderState(order.getOrderNo(), 2);
            } else if (tableShowState == 1) {
                // With adding to unpaid receipts enabled, the first receipt on the table with pay
                // flag 0 receives the items; when every receipt is paid, a new one is hung. When
                // the table has no receipts at all, nothing is hung and the order stays stored.
                if (PosSettings.isAddToUnpaidReceipt()) {
                    List<HangReceipt> hangReceipts = HangOrderApi.getTableReceipts(selectedTable);
                    if (ListUtils.isNotEmpty(hangReceipts)) {
                        HangReceipt unPayReceipt = null;
                        for (HangReceipt item : hangReceipts) {
                            if (item.getPayFlag() == 0) {
                                unPayReceipt = item;
                                break;
                            }
                        }

                        if (unPayReceipt != null) {
                            CheckoutCalculator.addToReceipt(unPayReceipt, sellingData, true);
                        } else {
                            CheckoutCalculator.hangNewReceipt(sellingData, selectedTables, tableInputConfigVo);
                        }

                        deleteSelfServiceOrder(order);
                        HangOrderApi.updateSelfServiceOrderState(order.getOrderNo(), 2);
                    }
                } else {
                    CheckoutCalculator.hangNewReceipt(sellingData, selectedTables, tableInputConfigVo);

                    deleteSelfServiceOrder(order);
                    HangOrderApi.updateSelfServiceOrderState(order.getOrderNo(), 2);
                }
            } else if (tableShowState == 2) {
                CheckoutCalculator.hangNewReceipt(sellingData, selectedTables, tableInputConfigVo);

                deleteSelfServiceOrder(order);
                HangOrderApi.updateSelfServiceOrderState(order.getOrderNo(), 2);
            }
        }
    }

    /**
     * Derives a ticket uid by dropping the last three characters of the web order number and
     * parsing the rest, so "987654321123" becomes 987654321. An empty or null number gives a
     * random uid. A number of three or fewer characters, or one with a non-digit before its last
     * three, makes the parse throw.
     */
    public static long getWebOrderTicketUid(String orderNo) {
        long uid = NumberUtils.getRandomUid();
        Logger.debug("weborder", "getWebOrderTicketUid orderNo === " + orderNo);
        if (!TextUtils.isEmpty(orderNo)) {
            orderNo = orderNo.substring(0, orderNo.length() - 3);
            uid = Long.parseLong(orderNo);
            Logger.debug("weborder", "getWebOrderTicketUid uid === " + uid);
        }

        return uid;
    }

    /**
     * Asks the server to create a logistics order for this web order. An empty order number
     * returns without calling the callback. A null cargo number or weight is sent as zero, and
     * each item is converted with the order's packaging flag.
     */
    public static void addLogisticsOrder(ProductOrderAndItems order, long logisticsUid, Integer tag, ApiCallback callback) {
        if (TextUtils.isEmpty(order.getOrderNo())) {
            return;
        }
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/addByProductOrder");
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("webOrderNo", order.getOrderNo());
        map.put("logisticsOrderUid", logisticsUid);

        map.put("cargoType", order.getCargoType());
        BigDecimal cargoNum = order.getCargoNum();
        map.put("cargoNum", cargoNum != null ? cargoNum : BigDecimal.ZERO);
        BigDecimal cargoWeight = order.getCargoWeight();
        map.put("cargoWeight", cargoWeight != null ? cargoWeight : BigDecimal.ZERO);

        List<Item> orderItems = order.getOrderItems();
        List<ProductOrderAddItem> items = new ArrayList<>(orderItems.size());
        for (Item orderItem : orderItems) {
            items.add(ProductOrderAddItem.fromProductOrderItem(orderItem, order.getIsNeedPackage()));
        }
        map.put("items", items);
        ApiClient.request(url, ManagerApp.getInstance(), map, TakeoutDeliverOrder.class, tag, callback);
    }

    /**
     * Codes 1 to 6 map to their courier string resources; 0 and any other code give the
     * self-delivery string.
     */
    public static String getDeliverName(int type) {
        String name = ManagerApp.getInstance().getString(R.string.deliver_self);
        switch (type) {
            case 1:
                name = ManagerApp.getInstance().getString(R.string.deliver_dada);
                break;
            case 2:
                name = ManagerApp.getInstance().getString(R.string.deliver_fengniao);
                break;
            case 3:
                name = ManagerApp.getInstance().getString(R.string.deliver_kfw);
                break;
            case 4:
                name = ManagerApp.getInstance().getString(R.string.deliver_sf);
                break;
            case 5:
                name = ManagerApp.getInstance().getString(R.string.deliver_fnpt);
                break;
            case 6:
                name = ManagerApp.getInstance().getString(R.string.deliver_platform);
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Maps courier text to a display string by substring match. The longer marker is tested before
     * the shorter marker it contains, so text with the longer one is not caught by the shorter.
     * Null or unmatched text gives the self-delivery string.
     */
    public static String getDeliverNameByText(String text) {
        String name = ManagerApp.getInstance().getString(R.string.deliver_self);
        if (text != null) {
            if (text.contains("DADA")) {
                name = ManagerApp.getInstance().getString(R.string.deliver_dada);
            } else if (text.contains("KFW")) {
                name = ManagerApp.getInstance().getString(R.string.deliver_kfw);
            } else if (text.contains("ShunFeng")) {
                name = ManagerApp.getInstance().getString(R.string.deliver_sf);
            } else if (text.contains("FengNiaoPaoTui")) {
                name = ManagerApp.getInstance().getString(R.string.deliver_fnpt);
            } else if (text.contains("FengNiao")) {
                name = ManagerApp.getInstance().getString(R.string.deliver_fengniao);
            } else if (text.contains("SELF")) {
                name = ManagerApp.getInstance().getString(R.string.deliver_platform);
            }
        }

        return name;
    }

    /**
     * Uses the same markers, in the same order, as getDeliverNameByText. The returned codes map
     * back through getDeliverName to the same strings, and unmatched text gives 0. Unlike that
     * method, a null text throws NullPointerException.
     */
    public static int getDeliverCode(String text) {
        if (text.contains("DADA")) {
            return 1;
        } else if (text.contains("KFW")) {
            return 3;
        } else if (text.contains("ShunFeng")) {
            return 4;
        } else if (text.contains("FengNiaoPaoTui")) {
            return 5;
        } else if (text.contains("FengNiao")) {
            return 2;
        } else if (text.contains("SELF")) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * A logistics uid of 0 sends nothing and does not call the callback.
     */
    public static void queryLogisticsDetail(long logisticsUid, Integer tag, ApiCallback callback) {
        if (logisticsUid == 0L) {
            return;
        }
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/queryOrderDetail");
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("logisticsOrderUid", logisticsUid);
        ApiClient.request(url, ManagerApp.getInstance(), map, TakeoutDeliverOrderDetail.class, tag, callback);
    }

    /**
     * The platform is sent in the platForm parameter, and the response is parsed as an array of
     * cancel reasons.
     */
    public static void queryCancelReasons(Integer tag, String platform, ApiCallback callback) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/queryCancelReasons");
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("platForm", platform);
        ApiClient.request(url, ManagerApp.getInstance(), map, DeliverOrderCancelReason[].class, tag, callback);
    }

    /**
     * No result class is given, so the response is not mapped to a type before the callback.
     */
    public static void cancelLogisticsOrder(long logisticsUid, int reasonId, String reason, Integer tag, ApiCallback callback) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/cancelLogisticsOrder");
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("logisticsOrderUid", logisticsUid);
        map.put("cancelReasonId", reasonId);
        map.put("cancelReason", reason);
        ApiClient.request(url, ManagerApp.getInstance(), map, null, tag, callback);
    }

    public static void queryGoodsTypes(String platform, Integer tag, ApiCallback callback) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/queryPlatformConstants");
        Map<String, Object> map = new HashMap<>(ApiUrls.CachedValues);
        map.put("platForm", platform);
        ApiClient.request(url, ManagerApp.getInstance(), map, DeliverGoodsType.class, tag, callback);
    }

    /**
     * Decides whether the user must pick a courier. The answer is false with exactly one
     * configured deliver bean, or with a delivery type other than 0 or 4. Without platform codes,
     * self-operated sources (empty or containing "ZIYING_") and the three takeout sources named
     * below qualify. With codes, each source family needs its own code in the list: "0" for
     * self-operated, "1" for the source tested second, "2" for the two tested last.
     */
    public static boolean needSelectLogistics(ProductOrderAndItems productOrderAndItem) {
        if (RamState.deliverBeans.size() == 1) {
            return false;
        }
        Integer deliverType = productOrderAndItem.getDeliveryType();
        if (deliverType == 0 || deliverType == 4) {
            String orderSource = productOrderAndItem.getOrderSource();
            if (RamState.deliverPlatformCodes == null) {
                return TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_") || "MEITUAN_WAIMAI".equals(orderSource) ||
                        "ELEME_WAIMAI".equals(orderSource) || "ELEBE_WAIMAI".equals(orderSource);
            } else if ((TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_"))) {
                for (String platform : RamState.deliverPlatformCodes) {
                    if ("0".equals(platform)) {
                        return true;
                    }
                }
            } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
                for (String platform : RamState.deliverPlatformCodes) {
                    if ("1".equals(platform)) {
                        return true;
                    }
                }
            } else if ("ELEME_WAIMAI".equals(orderSource) || "ELEBE_WAIMAI".equals(orderSource)) {
                for (String platform : RamState.deliverPlatformCodes) {
                    if ("2".equals(platform)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Adds card cost lists from the pay infos. A pay info with a shopping card uid above 0 gives a
     * shopping card entry, and one with pay method code 48 gives a prepaid card entry, so a single
     * pay info can yield both. Each list is set on the ticket only when it is non-empty.
     */
    private static void attachCardCosts(Ticket ticket, List<OrderPayInfo> orderPayInfos) {
        if (ListUtils.isNotEmpty(orderPayInfos)) {
            List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
            List<PrepaidCardCost> prepaidCardCosts = new ArrayList<>();
            for (OrderPayInfo orderPayinfo : orderPayInfos) {
                if (orderPayinfo.getShoppingCardUid() > 0) {
                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setUid(orderPayinfo.getShoppingCardUid());
                    shoppingCardCost.setTicketUid(ticket.getSdkTicket().getUid());
                    shoppingCardCost.setAmount(orderPayinfo.getPayAmount());

                    shoppingCardCosts.add(shoppingCardCost);
                }

                if (orderPayinfo.getPayMethodCode() == 48) {
                    PrepaidCardCost prepaidCardCost = new PrepaidCardCost();
                    prepaidCardCost.setUid(orderPayinfo.getPrePayCardUid());
                    prepaidCardCost.setAmount(orderPayinfo.getPayAmount());
                    prepaidCardCost.setBalance(orderPayinfo.getAfterPayBalance());
                    prepaidCardCost.setSn(ticket.getSdkTicket().getSn());
                    prepaidCardCosts.add(prepaidCardCost);
                }
            }

            if (shoppingCardCosts.size() > 0) {
                ticket.setShoppingCardCostList(shoppingCardCosts);

            }

            if (prepaidCardCosts.size() > 0) {
                ticket.setPrepaidCardCostList(prepaidCardCosts);
            }
        }
    }

    /**
     * Unit price for display. Takeout items use total divided by quantity, rounded HALF_UP to 2
     * places, so 25.00 for 3 gives 8.33, and a zero quantity throws ArithmeticException. Other
     * orders use the e-shop price when present, otherwise the local price by product uid.
     */
    private static BigDecimal getShowPrice(String orderSource, Item item) {
        BigDecimal sellPrice;
        if (isTakeoutSource(orderSource)) {
            sellPrice = item.getProductTotalAmount().divide(item.getProductQuantity(), 2, RoundingMode.HALF_UP);
        } else {
            if (item.getProductEShopSellPrice() != null) {
                sellPrice = item.getProductEShopSellPrice();
            } else {
                sellPrice = ProductDao.getInstance().getSellPrice(item.getProductUid());
            }
        }

        return sellPrice;
    }

    /**
     * Three takeout sources have their own switch; every other source, takeout or not, uses the
     * other-orders switch. The switch runs only after isTakeoutSource returns true, so orderSource
     * is non-null there, as a String switch on null would throw.
     */
    public static boolean isSourceEnabled(String orderSource) {
        if (isTakeoutSource(orderSource)) {
            switch (orderSource) {
                case "ELEME_WAIMAI":
                    return PosSettings.isElemeOrderEnabled();
                case "MEITUAN_WAIMAI":
                    return PosSettings.isMeituanOrderEnabled();
                case "KOUBEI_WAIMAI":
                    return PosSettings.isKoubeiOrderEnabled();
                default:
                    return PosSettings.isOtherOrderEnabled();
            }
        }

        return PosSettings.isOtherOrderEnabled();
    }

    /**
     * Returns the pass uid of the first product in the current sale whose product uid matches. It
     * returns 0 when there is no session, no products or no match.
     */
    public static long getPromotionPassUid(long productUid) {
        if (RamState.sessionData != null && ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
            for (Product item : RamState.sessionData.saleData.productList) {
                if (item.getSdkProduct().getUid() == productUid) {
                    return item.getPromotionPassProductUid();
                }
            }
        }

        return 0L;
    }

    /**
     * Only three takeout codes get a one-letter prefix; any other or empty source gives an empty
     * prefix.
     */
    public static String getOrderSourcePrefix(String orderSource, String orderSourceSn) {
        String prefix = "";
        if (StringUtil.isNotEmpty(orderSource)) {
            switch (orderSource) {
                case "MEITUAN_WAIMAI":
                    prefix = "M";
                    break;
                case "ELEME_WAIMAI":
                    prefix = "E";
                    break;
                case "KOUBEI_WAIMAI":
                    prefix = "K";
                    break;
            }
        }
        return prefix;
    }

    /**
     * Builds the pickup number, returning null for a null day sequence. For catering and tea with
     * no dispatch company name and no table sequence, a web number takes the prefix of its stored
     * source: day sequence "12" becomes "M12", or just "12" for a source with no prefix. Without a
     * web number the result is "P12". In every other case the dispatch company name is prefixed.
     */
    public static String buildMarkNo(String daySeq, String webNo, boolean isTableDaySeq) {
        if (daySeq == null) {
            return null;
        }

        String orderNum;
        if (IndustryChecks.isCatering() || IndustryChecks.isTea()) {
            if (StringUtil.isNullOrEmpty(AppSettings.dispatchCompanyName) && !isTableDaySeq) {
                if (!StringUtil.isNullOrEmpty(webNo)) {
                    // OrderDao reads the stored source by web order number; sourceAndSn holds the
                    // source first and its sn second.
                    String[] sourceAndSn = OrderDao.getInstance().queryOrderSource(webNo);
                    String orderSource = sourceAndSn[0];
                    String orderSourceSn = sourceAndSn[1];

                    String prefix = getOrderSourcePrefix(orderSource, orderSourceSn);
                    orderNum = prefix + daySeq;
                } else {
                    orderNum = "P" + daySeq;
                }
            } else {
                orderNum = AppSettings.dispatchCompanyName + daySeq;
            }
        } else {
            orderNum = AppSettings.dispatchCompanyName + daySeq;
        }

        return orderNum;
    }

    /**
     * 异步构造小票
     *
     * @param productOrderAndItem
     * @param sdkTicketItems
     * @param isCashier
     * @param ticketCallback
     */
    public static void createTicketAsync(final ProductOrderAndItems productOrderAndItem, final List<SdkTicketItem> sdkTicketItems, final boolean isCashier, final TicketCallback ticketCallback) {
        // Builds and saves the ticket on the HttpExecutor thread, then posts the result to
        // ManagerApp's handler. Nothing is posted when createTicketForCashier returns null, as for
        // an order already settled, or when no callback is given.
        HttpExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Ticket ticket = createTicketForCashier(productOrderAndItem, sdkTicketItems, isCashier);
                if (ticket != null && ticketCallback != null) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ticketCallback.onTicket(ticket);
                        }
                    });
                }
            }
        });
    }

    /**
     * Print types 1 and 2 follow the primary print switch; every other type follows the secondary
     * switch.
     */
    public static boolean isPrintEnabled(int printType) {
        if (printType == 1 || printType == 2) {
            return PosSettings.isPrimaryPrintEnabled();
        } else {
            return PosSettings.isSecondaryPrintEnabled();
        }
    }

    /**
     * The result is parsed as an array of orders and routed by the tag. A true return only means
     * the request was queued.
     */
    public static boolean queryHistoryOrders(String tag) {
        List<NotifyFlag> notifyFlags = NotifyFlagDao.getInstance().searchFlags("messageType=?", new String[]{"2000"});
        // History is fetched only after a notify flag for message type "2000" exists, starting
        // after the first flag's last id. RamState.user must be set.
        if (notifyFlags.size() > 0) {
            long lastId = notifyFlags.get(0).getLastId();
            String url = ApiUrls.StoreApiUrl + "pushNotification/v1/Notify/QueryHistoryOrder";
            HashMap<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("lastMessageId", lastId);

            // 最多补100个门店单
            params.put("pageSize", 100);
            params.put("startIndex", 0);
            //加用户主键
            params.put("userId", RamState.user.getId());
            ApiRequest request = new ApiRequest<>(url, params, ProductOrderAndItems[].class, tag);
            ManagerApp.getRequestQueue().add(request);
            return true;
        }

        return false;
    }

    /**
     * Copies only the order number, product uid, name and quantity; ids and attributes are left
     * unset.
     */
    public static SyncSelfServiceOrderItem buildSelfServiceItem(String orderNo, Product product) {
        SyncSelfServiceOrderItem selfServiceOrderItem = new SyncSelfServiceOrderItem();
        selfServiceOrderItem.setOrderNo(orderNo);
        selfServiceOrderItem.setProductUid(product.getSdkProduct().getUid());
        selfServiceOrderItem.setProductName(product.getSdkProduct().getName());
        selfServiceOrderItem.setProductQuantity(product.getQty());

        return selfServiceOrderItem;
    }

    /**
     * An order with neither a reservation nor a delivery time is always due. Otherwise the
     * reservation time, or the delivery time when there is none, must be less than
     * reservationAdvanceMinutes away. With 30 minutes, an order 20 minutes out is due, one 45
     * minutes out is not, and a past time is due.
     */
    public static boolean isReservationDue(ProductOrderAndItems productOrderAndItems) {
        boolean isResOrder = productOrderAndItems.getReservationTime() != null ||
                productOrderAndItems.getDeliveryTime() != null;
        if (isResOrder) {
            long advanceMillis = AppSettings.reservationAdvanceMinutes * 60 * 1000L;//提前处理时间

            if (productOrderAndItems.getReservationTime() != null) {
                return (productOrderAndItems.getReservationTime().getTime() - System.currentTimeMillis()) < advanceMillis;
            } else if (productOrderAndItems.getDeliveryTime() != null) {
                return (productOrderAndItems.getDeliveryTime().getTime() - System.currentTimeMillis()) < advanceMillis;
            }

            return true;
        } else {
            return true;
        }
    }
}
