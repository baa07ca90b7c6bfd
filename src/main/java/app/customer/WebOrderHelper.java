package app.customer;

import android.content.Context;
import android.text.TextUtils;

import app.checkout.engine.discount.result.DiscountResult;
import app.pos.core.R;
import app.data.dao.GuiderDao;
import app.data.dao.PendingOrderDao;
import app.data.dao.CustomerCache;
import app.data.dao.OrderPaymentDao;
import app.data.dao.HangDataStore;
import app.data.dao.OrderCache;
import cn.valririo.www.database.ProductDao;
import app.data.dao.SelfServiceOrderTable;
import app.data.dao.SelfServiceOrderItemDao;
import app.data.dao.SelfServiceOrderItemAttributeDao;
import app.data.dao.SyncCateDao;
import app.data.dao.TicketRepository;
import cn.valririo.www.database.TicketItemDao;
import app.data.dao.NotifyFlagDao;
import app.print.receipt.TicketReceipt2;
import app.print.receipt.ReceiptPrinter;
import app.print.receipt.ReceiptDispatcher;
import app.print.receipt.TicketLabelPrinter;
import app.print.wholesale.SupportPrintType;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.json.JsonHelper;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.ApiRequest;
import app.net.ThreadPools;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.cart.HangOrderManager;
import app.cart.PendingOrderManager;
import cn.valririo.www.hangorder.TicketStockUpdater;
import app.cart.HangReceiptHelper;
import app.cart.SettingsStore;
import app.checkout.sale.DiscountCalculator;
import app.checkout.sale.DiscountSession;
import app.checkout.sale.SaleState;
import app.guider.GuiderConverter;
import app.log.Logger;
import app.takeout.verify.WebOrderExecutor;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.hang.HangSocketClient;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.Item;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAddItem;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerGet;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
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
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.notification.NotifyFlag;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 用于线上订单处理
 */
public class WebOrderHelper {
    /**
     * Does anything only when AppSettings.printerType is 3 and the order has a customer number.
     * The customer is then looked up asynchronously with a timeout of 7, so the order's comment
     * may change some time after this method returns. On a match, the customer is cached under the
     * order number for later ticket building. When the registered name differs from the name on
     * the order, the registered name, the phone and any delivery time are appended to the comment,
     * both on the object and in OrderCache.
     */
    public static void fillWebOrderComment(ProductOrderAndItems order) {
        if (AppSettings.printerType != 3) {
            return;
        }

        final String customerNumber = order.getCustomerNumber();
        if (!TextUtils.isEmpty(customerNumber)) {
            queryCustomerPage(customerNumber, 7, new ResponseListener() {
                @Override
                public void error(ApiRespondData apiRespondData) {
                    // Only the first server message is shown; an error that carries no messages
                    // stays silent.
                    String[] messages = apiRespondData.getMessages();

                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showMessage(messages[0]);
                    }
                }

                @Override
                public void success(ApiRespondData apiRespondData) {
                    SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                    if (sdkCustomerSearch != null) {
                        // Stops at the first returned customer whose number equals the order's.
                        // Other customers in the search page are ignored, and if none matches
                        // nothing is cached or changed.
                        for (SdkCustomer customer : sdkCustomerSearch.getSdkCustomers()) {
                            if (customer.getNumber().equals(order.getCustomerNumber())) {
                                TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                                CustomerCache.getInstance().save(ticketCustomer);

                                //拷贝配送信息到小票备注
                                if (!ticketCustomer.getSdkCustomer().getName().equals(order.getCustomerName())) {
                                    String orgComment = order.getComment();
                                    // A null comment becomes empty so the appended text does not
                                    // begin with the word "null"; the result then starts with the
                                    // separating space followed by the customer label, name and
                                    // phone.
                                    if (orgComment == null) {
                                        orgComment = "";
                                    }

                                    String comment = orgComment + " "
                                            + ManagerApp.getInstance().getString(R.string.web_order_customer)
                                            + ticketCustomer.getSdkCustomer().getName()
                                            + " "
                                            + ticketCustomer.getSdkCustomer().getTel();
                                    Date ticketDeliveryTime = order.getDeliveryTime();
                                    if (ticketDeliveryTime != null) {
                                        comment += " " + ManagerApp.getInstance().getString(R.string.web_order_delivery_time) + DateUtil.formatDateTime(ticketDeliveryTime);
                                    }

                                    order.setComment(comment);
                                    // Writes the same text to OrderCache by order id so the cached
                                    // row matches the in-memory order; setComment alone would
                                    // change only this object.
                                    OrderCache.getInstance().updateOrderComment(order.getId(), comment);
                                }
                                return;
                            }
                        }
                    } else {
                        ManagerApp.getInstance().showMessage("查找不到会员");
                    }
                }
            });
        }
    }

    /**
     * 确认订单有没有被拿走
     */
    public static void requestOrderReceived(String orderNo, Integer timeout, ResponseListener responseListener) {
        // An empty order number returns without sending anything, and the listener is never called
        // in that case.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        // Posts the order number through postOrderNoRequest, which parses the reply as
        // OrderStateResult; signOrdersReceived uses this call to learn the order's server-side
        // state.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/NewOrderReceived";
        postOrderNoRequest(url, orderNo, timeout, responseListener);
    }

    /**
     * Maps a source code to the label placed in front of an order's comment on tickets and kitchen
     * slips. "ZIYING_MINIAPP" gives an empty label and "ZIYING_WHOLESALE" a fixed wholesale text.
     * Any unknown or null code falls to the self-run label. All seven resource strings are read up
     * front, whichever branch then runs.
     */
    public static String getOrderSourceLabel(String orderSourceType) {
        Context context = ManagerApp.getInstance();
        String ziying = context.getResources().getString(R.string.order_source_ziying);
        String ele = context.getResources().getString(R.string.order_source_ele);
        String meituan = context.getResources().getString(R.string.order_source_meituan);
        String baidu = context.getResources().getString(R.string.order_source_baidu);
        String koubei = context.getResources().getString(R.string.order_source_koubei);
        String elebe = context.getResources().getString(R.string.order_source_eleBe);
        String ziying_platform = context.getResources().getString(R.string.order_source_ziying_platform);

        if ("BAIDU_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, meituan);
        } else if ("ELEME_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, ele);
        } else if ("ZIYING_MINIAPP".equals(orderSourceType)) {
            // An empty label makes the remarks built elsewhere begin with just the two separating
            // spaces.
            return "";
        } else if ("ZIYING_WHOLESALE".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_from_whole);
        } else if ("KOUBEI_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, koubei);
        } else if ("ELEBE_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, elebe);
        } else if ("ZIYING_PLATFORM".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, ziying_platform);
        } else {
            return ManagerApp.getInstance().getString(R.string.takeout_order_from, ziying);
        }
    }

    /**
     * Overwrites each state's count in place with a fresh database count, so the caller's existing
     * list entries are updated rather than replaced.
     */
    public static void refreshOrderStateCounts(List<OrderState> orderStates, OrderSource orderSource) {
        for (OrderState orderState : orderStates) {
            orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        }
    }

    /**
     * Counts cached orders whose state is any of this tab's codes, leaving out hung-receipt
     * subscriptions and "ZIYING_QUEUE" orders, and optionally restricted to one source by a LIKE
     * pattern. Example with codes [101, -1, 8, 100] and a source: the condition becomes "(state=?
     * or state=? or state=? or state=?) AND orderSource like ?" inside the outer parentheses, with
     * five arguments, the last being the source pattern.
     */
    private static int countOrdersByState(OrderState orderState, OrderSource orderSource) {
        List<Integer> statuses = orderState.getOrderState();
        int statusSize = statuses.size();
        String sql;
        StringBuilder sb = new StringBuilder();
        sb.append("subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE' AND ( ");
        String[] args;
        // Without a source the codes are only OR-ed together, and " or " follows every placeholder
        // except the last. Example: codes [0, 1] give "state=? or state=?" with arguments {"0",
        // "1"}.
        if (orderSource == null) {
            args = new String[statusSize];
            for (int i = 0; i < statusSize; i++) {
                if (i == (statusSize - 1)) {
                    sb.append("state=?");
                } else {
                    sb.append("state=? or ");
                }

                args[i] = String.valueOf(statuses.get(i));
            }
        } else {
            args = new String[statusSize + 1];
            // A single code needs its own branch. In the general loop index 0 is tested first and
            // would open "(state=? or " without ever reaching the closing "state=?)" branch,
            // leaving the parenthesis open.
            if (statusSize == 1) {
                sb.append("state=? AND ");
                sb.append("orderSource like ?");

                args[0] = String.valueOf(statuses.get(0));
                args[1] = orderSource.getOrderSourceByLikeSql();
            } else {
                // Index 0 opens the group, index statusSize-1 closes it and adds AND, index
                // statusSize adds the source placeholder, and every other index adds a plain OR
                // term. The arguments use the same index split, so each placeholder lines up with
                // its value.
                for (int i = 0; i < statusSize + 1; i++) {
                    if (i == 0) {
                        sb.append("(state=? or ");
                    } else if (i == statusSize - 1) {
                        sb.append("state=?) AND ");
                    } else if (i == statusSize) {
                        sb.append("orderSource like ?");
                    } else {
                        sb.append("state=? or ");
                    }

                    if (i == statusSize) {
                        args[i] = orderSource.getOrderSourceByLikeSql();
                    } else {
                        args[i] = String.valueOf(statuses.get(i));
                    }
                }
            }
        }

        // Closes the outer parenthesis opened after the fixed filters, so an OR among the states
        // cannot escape the leading subscription and queue conditions.
        sb.append(" )");

        sql = sb.toString();
        return OrderCache.getInstance().countOrdersByQuery(sql, args);
    }

    /**
     * Counts cached orders of one source in every state, with the same subscription and queue
     * exclusions as countOrdersByState.
     */
    private static int countOrdersBySource(OrderSource orderSource) {
        return OrderCache.getInstance().countOrdersByQuery("orderSource like ? AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'",
                new String[]{orderSource.getOrderSourceByLikeSql()});
    }

    /**
     * Short source name used for labels and for the ticket's order source. Unlike
     * getOrderSourceLabel it has no cases for "ZIYING_MINIAPP" or "ZIYING_WHOLESALE", so those
     * codes fall through to the self-run name.
     */
    public static String getOrderSourceName(String orderSourceType) {
        if ("BAIDU_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_source_baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_source_meituan);
        } else if ("ELEME_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_source_ele);
        } else if ("KOUBEI_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_source_koubei);
        } else if ("ELEBE_WAIMAI".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_source_eleBe);
        } else if ("ZIYING_PLATFORM".equals(orderSourceType)) {
            return ManagerApp.getInstance().getString(R.string.order_source_ziying_platform);
        } else {
            return ManagerApp.getInstance().getString(R.string.order_source_ziying);
        }
    }

    // 取消订单
    public static boolean cancelWebOrder(String orderNo, String tag) {
        // Queues a tagged request rather than calling a listener. The boolean comes from
        // postOrderRequest and only says whether the request was queued, which is false for an
        // empty order number.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/cancel";
        return postOrderRequest(url, orderNo, tag);
    }

    // 订单已完成
    public static boolean completeWebOrder(String orderNo, String tag) {
        // Same endpoint as completeOrder. This one queues a tagged request, and its result only
        // reports whether an order number was present.
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/complete";
        return postOrderRequest(url, orderNo, tag);
    }

    /**
     * Queues a refund for a web order with no response type. The arguments are not checked here,
     * and the outcome reaches whatever handles the tag.
     */
    public static void requestRefund(long cashierUid, String webOrderNo, BigDecimal amount, int paymentCode, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/payment/refund");

        // Copying ApiUrls.CachedValues into a fresh HashMap lets this request add its own keys
        // without altering the shared base parameters; every request builder below does the same.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("cashierUid", cashierUid);
        params.put("webOrderNo", webOrderNo);
        params.put("totalAmount", amount);
        params.put("paymethodCode", paymentCode);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Returns the pass uid of the first session pass product whose SdkProduct uid matches. It
     * returns 0 when the session has no pass products or none matches, and buildTicketFromOrder
     * stores that 0 as is.
     */
    public static long getPromotionPassUid(long productUid) {
        if (ListUtils.isNotEmpty(RamState.sessionData.passProducts)) {
            for (Product product : RamState.sessionData.passProducts) {
                if (product.getSdkProduct().getUid() == productUid) {
                    return product.getPromotionPassProductUid();
                }
            }
        }

        return 0;
    }

    // 转化为本地支付方式名称
    public static String getPayMethodName(String payMethodCode) {
        // Passes true so that open-pay codes are first looked up by name among RamState.payMethods
        // before the dotted-name rule applies.
        return getPayMethodDisplayName(payMethodCode, true);
    }

    /**
     * payMethodCode must not be null, because the first test calls equalsIgnoreCase on it. The
     * fixed codes match case-insensitively, while the open-pay prefix test uses case-sensitive
     * startsWith.
     */
    public static String getPayMethodDisplayName(String payMethodCode, boolean isSearchInOpenPays) {
        if (payMethodCode.equalsIgnoreCase("Cash")) {
            return ManagerApp.getInstance().getString(R.string.pay_face);
        } else if (payMethodCode.equalsIgnoreCase("CustomerBalance")) {
            return ManagerApp.getInstance().getString(R.string.pay_type_estore_customer);
        } else if (payMethodCode.equalsIgnoreCase("AliPay") || payMethodCode.equalsIgnoreCase("FastAliPay")) {
            return ManagerApp.getInstance().getString(R.string.pay_type_estore_alipay);
        } else if (payMethodCode.equalsIgnoreCase("Wxpay")) {
            return ManagerApp.getInstance().getString(R.string.pay_type_estore_weixin);
        } else if (payMethodCode.startsWith("pospalopenpay")) {
            // A matching method whose show name is empty breaks out of the loop and falls back to
            // the dotted-name rule below. No match, or a false isSearchInOpenPays, also ends up
            // there.
            if (isSearchInOpenPays) {
                for (SdkCustomerPayMethod sdkPayMethod : RamState.payMethods) {
                    if (sdkPayMethod.getName().equals(payMethodCode)) {
                        if (!TextUtils.isEmpty(sdkPayMethod.getShowName())) {   //线上支付方式显示名字
                            return sdkPayMethod.getShowName();
                        }

                        break;
                    }
                }
            }

            //形如 pospalopenpay.名称.xxx 时显示中间的名称
            String[] splits = payMethodCode.split("\\.");
            // Example: a code of the form prefix.Label.x splits into three parts and shows
            // "Label". Two parts or four parts show the generic online-pay text instead.
            if (splits.length == 3) {
                return splits[1];
            } else {
                return ManagerApp.getInstance().getString(R.string.online_pay);
            }
        } else if (payMethodCode.equalsIgnoreCase("购物卡")) {
            return ManagerApp.getInstance().getString(R.string.pay_type_shopping_card);
        } else {
            return ManagerApp.getInstance().getString(R.string.online_pay);
        }
    }

    /**
     * Delivery types 1 and 2 are controlled by the platform-delivery switch. Every other value, 0
     * included, is controlled by the self-delivery switch.
     */
    public static boolean checkDeliveryPermission(int deliveryType) {
        if (deliveryType == 2 || deliveryType == 1) {
            return SettingsStore.isPlatformDeliveryOn();
        }

        return SettingsStore.isSelfDeliveryOn();
    }

    /**
     * Takeout sources use the unit price implied by the platform's line total: total divided by
     * quantity, rounded half-up to 2 places, so 10.00 for 3 units gives 3.33. Other sources prefer
     * the e-shop sell price and fall back to the product sell price. On the takeout path a zero
     * quantity makes BigDecimal.divide throw ArithmeticException.
     */
    public static BigDecimal getItemSellPrice(String orderSource, Item item) {
        BigDecimal sellPrice;

        if (isTakeoutSource(orderSource)) {
            sellPrice = item.getProductTotalAmount().divide(item.getProductQuantity(), 2, BigDecimal.ROUND_HALF_UP);
        } else {
            if (item.getProductEShopSellPrice() != null) {
                sellPrice = item.getProductEShopSellPrice();
            } else {
                sellPrice = item.getProductSellPrice();
            }
        }

        return sellPrice;
    }

    /**
     * The prefix is chosen from sellerType alone: "MEITUAN_WAIMAI" gives "M", "ELEME_WAIMAI" "E",
     * "KOUBEI_WAIMAI" "K". Anything else, including an empty or null value, gives "", so the
     * caller's day sequence is then shown bare.
     */
    public static String getOrderSourcePrefix(String sellerType, String orderSource) {
        String orderNoPrefix = "";
        if (StringUtil.isNotEmpty(sellerType)) {
            if ("MEITUAN_WAIMAI".equals(sellerType)) {
                orderNoPrefix = "M";
            } else if ("ELEME_WAIMAI".equals(sellerType)) {
                orderNoPrefix = "E";
            } else if ("KOUBEI_WAIMAI".equals(sellerType)) {
                orderNoPrefix = "K";
            }
        }

        return orderNoPrefix;
    }

    //通过区域名在ram中寻找本地的区域
    public static List<SdkRestaurantArea> findAreasByName(String areaName) {
        // Returns a new list, never null. It is empty when the name is empty, no areas are loaded,
        // or nothing matches. Every area with the exact name is kept, so findTableByName can
        // search all of them.
        List<SdkRestaurantArea> result = new ArrayList<>(1);
        if (!TextUtils.isEmpty(areaName) && ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            for (SdkRestaurantArea sdkRestaurantArea : RamState.restaurantAreas) {
                if (areaName.equals(sdkRestaurantArea.getName())) {
                    result.add(sdkRestaurantArea);
                }
            }
        }

        return result;
    }

    //通过桌号在给定区域中寻找本地的桌号
    public static SdkRestaurantTable findTableByName(String tableName, List<SdkRestaurantArea> areaList) {
        // Searches the areas in list order and returns the first table with exactly this name. A
        // table name that exists in two same-named areas therefore resolves to the one in the
        // earlier area. Returns null when the name is empty, the list is empty, or nothing
        // matches.
        if (!TextUtils.isEmpty(tableName) && ListUtils.isNotEmpty(areaList)) {
            for (SdkRestaurantArea sdkRestaurantArea : areaList) {
                List<SdkRestaurantTable> tables = sdkRestaurantArea.getSdkRestaurantTables();
                if (ListUtils.isNotEmpty(tables)) {
                    for (SdkRestaurantTable sdkRestaurantTable : tables) {
                        if (tableName.equals(sdkRestaurantTable.getName())) {
                            return sdkRestaurantTable;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 根据订单商品生成相对应的SdkTicketItem
     */
    private static SdkTicketItem buildTicketItem(String orderSource, Item orderItem, List<SdkGuider> guiders) {
        // Builds one ticket line from an order item. The local product is found by barcode, and a
        // null barcode is queried as the text "null" because of the string concatenation. Without
        // a local product, a bare SdkProduct is made from the item's uid, or from a generated
        // timestamp id when that uid is 0. Name, barcode, prices and member flags are then taken
        // from the order item, so the line records what was sold online rather than the current
        // local price.
        String sql;
        sql = "barcode=?";
        SdkProduct sdkProduct = ProductDao.getInstance().queryFirst(sql, new String[]{orderItem.getProductBarcode() + ""});

        if (sdkProduct == null) {
            long productUid = orderItem.getProductUid() == 0 ? NumberUtils.generateTimestampId() : orderItem.getProductUid();
            sdkProduct = new SdkProduct(productUid);
            sdkProduct.setBuyPrice(orderItem.getProductBuyPrice());
        }

        BigDecimal sellPrice = getItemSellPrice(orderSource, orderItem);
        sdkProduct.setName(orderItem.getProductName());
        sdkProduct.setBarcode(orderItem.getProductBarcode());
        sdkProduct.setSellPrice(sellPrice);
        sdkProduct.setCustomerPrice(orderItem.getCustomerPrice());
        sdkProduct.setIsCustomerDiscount(orderItem.getIsCustomerDiscount() ? 1 : 0);
        sdkProduct.setIsPoint(orderItem.getCustomerPoint() ? 1 : 0);

        SdkTicketItem ticketItem = new SdkTicketItem(NumberUtils.generateTimestampId());
        ticketItem.setKitchenOrderItemUid(orderItem.getId());
        ticketItem.setBuyPrice(sdkProduct.getBuyPrice());
        ticketItem.setName(sdkProduct.getName());
        ticketItem.setCustomerDiscount(orderItem.getCustomerDiscount());
        ticketItem.setCustomerPrice(orderItem.getCustomerPrice());
        // A missing item discount is stored as 100.
        ticketItem.setDiscount(orderItem.getProductDiscount() == null ? new BigDecimal(100) : orderItem.getProductDiscount());
        ticketItem.setIsCustomerDiscount(orderItem.getIsCustomerDiscount() ? 1 : 0);
        ticketItem.setIsCustomerPoint(orderItem.getCustomerPoint() ? 1 : 0);
        ticketItem.setQuantity(orderItem.getProductQuantity());
        ticketItem.setSdkProduct(sdkProduct);
        ticketItem.setSellPrice(sellPrice);
        ticketItem.setTotalAmount(orderItem.getProductTotalAmount());
        ticketItem.setTotalProfit(orderItem.getProductTotalProfit());

        // 根据设置选择导购员或员工
        if (AppSettings.sendToKitchen) {
            Product product = new Product(sdkProduct, orderItem.getProductQuantity());
            product.setUid(orderItem.getId());
            ticketItem.setSdkSaleGuiders(GuiderConverter.convertToSaleGuiders(guiders, product));
        } else {
            ticketItem.setSdkGuiders(guiders);
        }

        ticketItem.setProductAttribute1(sdkProduct.getAttribute1());
        ticketItem.setProductAttribute2(sdkProduct.getAttribute2());

        ticketItem.setSdkProductAttributes(buildItemAttributes(orderItem));

        ticketItem.setTaxFee(BigDecimal.ZERO);
        ticketItem.setServiceFee(BigDecimal.ZERO);
        String discountDetailStr = orderItem.getDiscountTypes();
        // The discount-types field holds a JSON array of SdkDiscountDetail that Gson parses into
        // the line. A null field leaves the details unset, which is the case where
        // buildTicketWithDiscount adds its own whole-order detail.
        if (discountDetailStr != null) {
            Type type = new TypeToken<List<SdkDiscountDetail>>() {
            }.getType();
            ticketItem.setDiscountDetails(JsonHelper.getGson().fromJson(discountDetailStr, type));
        }

        ticketItem.setProductionDate(sdkProduct.getProductionDate());
        ticketItem.setShelfLife(sdkProduct.getShelfLife());

        ticketItem.setSdkCustomerPassProductCost(buildPassProductCost(orderItem));
        ticketItem.setProductOrderItemId(orderItem.getId());

        Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
        }.getType();
        // Unlike buildProducts, this parse runs even when the rule string is null; Gson returns
        // null for null input, so such a line carries a null rule list.
        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRules = JsonHelper.getGson().fromJson(orderItem.getSceneMarketingRule(), type);
        ticketItem.setMatchSceneMarketingRuleList(matchSceneMarketingRules);
        return ticketItem;
    }

    /**
     * Returns null when the item has no applied pass uid. Otherwise the uses charged equal the
     * item quantity truncated by intValue, so 2.5 becomes 2. Items that belong to a package count
     * as a single use whatever their quantity.
     */
    private static SdkCustomerPassProductCost buildPassProductCost(Item orderItem) {
        SdkCustomerPassProductCost passProductCost = null;
        long appliedPromotionPassUid = orderItem.getAppliedCustomerPassProductUid();
        if (appliedPromotionPassUid != 0) {
            passProductCost = new SdkCustomerPassProductCost();
            passProductCost.setUid(appliedPromotionPassUid);
            if (StringUtil.isEmpty(orderItem.getPackageNo())) {
                passProductCost.setUseTime(orderItem.getProductQuantity().intValue());
            } else {
                passProductCost.setUseTime(1);
            }
        }
        return passProductCost;
    }

    /**
     * Creates one ShoppingCardCost for each payment with a positive card uid, tied to the ticket's
     * uid and carrying that payment's amount. The ticket's list is set only when at least one such
     * payment exists, so a ticket without card payments keeps whatever list it had.
     */
    private static void setShoppingCardCosts(Ticket ticket, List<OrderPayInfo> orderPayInfos) {
        if (ListUtils.isNotEmpty(orderPayInfos)) {
            List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
            for (OrderPayInfo orderPayInfo : orderPayInfos) {
                if (orderPayInfo.getShoppingCardUid() > 0) {
                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setUid(orderPayInfo.getShoppingCardUid());
                    shoppingCardCost.setTicketUid(ticket.getSdkTicket().getUid());
                    shoppingCardCost.setAmount(orderPayInfo.getPayAmount());
                    shoppingCardCosts.add(shoppingCardCost);
                }
            }

            if (shoppingCardCosts.size() > 0) {
                ticket.setShoppingCardCostList(shoppingCardCosts);
            }
        }
    }

    /**
     * Synchronized because it reads and appends RamState.hangReceipts and the table maps, so two
     * calls for the same web order cannot both pass the duplicate check. A duplicate web order
     * number returns false before anything is saved. The method returns true only after the
     * receipt is also in the in-memory list.
     */
    private static synchronized boolean addHangReceipt(HangReceipt hangReceipt) {
        //检查是否已存在相同的web订单
        for (HangReceipt receipt: RamState.hangReceipts) {
            if (hangReceipt.getWebOrderNo().equals(receipt.getWebOrderNo())) {
                return false;
            }
        }

        // The receipt is persisted first, so it is stored even when this method later returns
        // false for a missing area.
        HangDataStore.getInstance().saveReceipt(hangReceipt);

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        int cnt = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();
        long receiptSameId = hangReceipt.getSameId();

        // Table bookkeeping runs only when restaurant areas are loaded. Without areas the receipt
        // is just stored and appended to the in-memory list.
        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            List<HangReceipt> receiptList = new ArrayList<>();
            receiptList.add(hangReceipt);
            // Each receipt gets its own single-element list keyed by its sameId, so a lookup by
            // sameId finds exactly this receipt.
            RamState.hangReceiptsByTable.put(receiptSameId, receiptList);

            if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);
                List<Long> sameIds = RamState.tableGroupMap.get(sdkRestaurantTable.getUid());
                // The group is found through the first table only. If that table has no group yet,
                // one new list holding this sameId is shared by every table of the receipt.
                // Otherwise the sameId is appended to the first table's existing list, and the
                // receipt's other tables are not touched.
                if (sameIds == null) {
                    sameIds = new ArrayList<>();
                    sameIds.add(receiptSameId);

                    for (SdkRestaurantTable table : sdkRestaurantTables) {
                        RamState.tableGroupMap.put(table.getUid(), sameIds);
                    }
                } else {
                    sameIds.add(receiptSameId);
                }

                SdkRestaurantArea sdkRestaurantArea = null;
                for (SdkRestaurantArea area : RamState.restaurantAreas) {
                    if (area.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                        sdkRestaurantArea = area;
                        break;
                    }
                }

                // A table whose area is missing from RamState ends the method before the
                // hangReceipts insertion.
                if (sdkRestaurantArea == null) {
                    return false;
                }

                List<SdkRestaurantTable> sdkRestaurantTableList = sdkRestaurantArea.getSdkRestaurantTables();

                //暂时判断并处理单张桌号的情况
                if (sdkRestaurantTables.size() == 1) {
                    //刷新Ram中的areas
                    for (SdkRestaurantTable table : sdkRestaurantTableList) {
                        if (table.getUid() == sdkRestaurantTable.getUid()) {
                            // Example: an empty table (show state 0) becomes state 5 with this
                            // receipt's count, amount and time. A table already at 5 with count 2
                            // and amount 30 that receives count 3 and amount 20 ends at count 5
                            // and amount 50. Both branches give the table a fresh sameId, while
                            // tables in any other show state keep their figures and sameId.
                            if (table.getShowState() == 0) {
                                table.setShowState(5);
                                table.setCnt(cnt);
                                table.setAmount(hangReceipt.getAmount());
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtils.generateTimestampId());
                            } else if (table.getShowState() == 5) {
                                table.setShowState(5);
                                table.setCnt(cnt + table.getCnt());
                                table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtils.generateTimestampId());
                            }
                            // Service state 2 is set on the matched table whatever its show state
                            // was.
                            table.setServiceState(2);
                            break;
                        }
                    }
                }
            }
        }

        RamState.hangReceipts.add(hangReceipt);
        return true;
    }

    // 把堂食的线上订单挂到对应桌台
    public static void hangWebOrders(List<ProductOrderAndItems> orders) {
        // Hangs dine-in web orders on their tables, and only when AppSettings.ticketFunction is 0.
        // Orders in state 3 or 4 are skipped, as are delivery types other than 1 and tables whose
        // show state is neither empty (0) nor already holding web receipts (5). Those are the two
        // states that addHangReceipt updates.
        if (AppSettings.ticketFunction == 0) {
            // When all four automation switches are on, orders with pay type 2 are left out here.
            // Since printing below happens only for pay type 2, this method prints orders only
            // while at least one of those switches is off.
            boolean skipOnlinePaid = SettingsStore.isAutoReceiveOn() && SettingsStore.isAutoKitchenPrintOn()
                    && SettingsStore.isAutoShipOn() && SettingsStore.isAutoCompleteOn();
            if (ListUtils.isNotEmpty(orders)) {
                for (ProductOrderAndItems order : orders) {
                    if (order.getState() != 3 && order.getState() != 4
                            && (!skipOnlinePaid || order.getPayType() != 2)) {
                        // The list is made per order and ends up holding at most the one resolved
                        // table.
                        List<SdkRestaurantTable> tables = new ArrayList<>(orders.size());
                        if (order.getDeliveryType() == 1) {
                            tables.clear();
                            List<SdkRestaurantArea> areas = findAreasByName(order.getRestaurantAreaName());
                            // An area or table name that cannot be found locally gives a null
                            // table, and the order is passed over without any message.
                            SdkRestaurantTable table = findTableByName(order.getRestaurantTableName(), areas);
                            if (table != null) {
                                int showState = table.getShowState();
                                if (showState != 0 && showState != 5) {
                                    continue;
                                }
                                tables.add(table);
                                List<Product> products = buildProducts(order);
                                for (Product product : products) {
                                    // Each product gets its own generated hang item uid before the
                                    // receipt is built from the list.
                                    product.setHangItemUid(NumberUtils.generateTimestampId());
                                }
                                boolean added = addHangReceipt(buildHangReceipt(order, tables, products));
                                int payType = order.getPayType();
                                // Printing waits for addHangReceipt to succeed. An order already
                                // hung under the same web order number, or one whose table's area
                                // is missing from RamState, is therefore not printed from here.
                                if (added && payType == 2) {
                                    printWebOrder(order);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the current sale's product lists with the order's products, minus lines in state 2
     * that buildProducts drops. dueAmount receives the order's total quantity and totalDiscount
     * its total amount. The mark becomes "area.table" when both names exist, else the day
     * sequence. A customer cached under this order number is attached when present; otherwise any
     * customer already in the session stays. The discount result is cleared so it is worked out
     * afresh.
     */
    public static void loadHangOrderToSale(ProductOrderAndItems order) {
        List<Product> products = buildProducts(order);
        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(products);
        RamState.sessionData.saleData.productList.clear();
        RamState.sessionData.saleData.productList.addAll(products);
        RamState.sessionData.saleData.dueAmount = order.getTotalQuantity();
        RamState.sessionData.saleData.totalDiscount = order.getTotalAmount();
        String daySeq = order.getDaySeq();
        String markNo = order.getRestaurantAreaName() != null && order.getRestaurantTableName() != null
                ? order.getRestaurantAreaName() + "." + order.getRestaurantTableName() : daySeq;
        RamState.sessionData.saleData.salesMode = markNo;
        List<TicketCustomer> customers = CustomerCache.getInstance().queryList("sn=?", new String[]{order.getOrderNo()});
        if (customers.size() > 0) {
            RamState.sessionData.saleData.customer = customers.get(0).getSdkCustomer();
        }
        RamState.sessionData.saleData.discountResult = null;
    }

    /**
     * Unlike loadHangOrderToSale, this keeps lines in state 2. In the wholesale industry it
     * replaces the sell price with the product's second price when one is set. Item ids are
     * narrowed with intValue for product uids. The sale guider is set from GuiderDao by the
     * order's guider uid and left unchanged when no guider is found.
     */
    public static void loadWebOrderToSale(ProductOrderAndItems order) {
        List<Product> products = new ArrayList<>();
        for (Item orderItem : order.getOrderItems()) {
            SdkProduct sdkProduct = ProductDao.getInstance().queryFirst("barcode=?", new String[]{orderItem.getProductBarcode() + ""});
            if (sdkProduct == null) {
                // The fallback product takes the order item's uid as is, whereas buildTicketItem
                // substitutes a generated id when that uid is 0.
                sdkProduct = new SdkProduct(orderItem.getProductUid().longValue());
                sdkProduct.setBuyPrice(orderItem.getProductBuyPrice());
            }
            sdkProduct.setName(orderItem.getProductName());
            sdkProduct.setBarcode(orderItem.getProductBarcode());
            sdkProduct.setSellPrice(getItemSellPrice(order.getOrderSource(), orderItem));
            sdkProduct.setCustomerPrice(orderItem.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(orderItem.getIsCustomerDiscount() ? 1 : 0);
            sdkProduct.setIsPoint(orderItem.getCustomerPoint() ? 1 : 0);
            if (RamState.isWholesaleIndustry() && sdkProduct.getSellPrice2() != null) {
                sdkProduct.setSellPrice(sdkProduct.getSellPrice2());
            }

            Product product = new Product(sdkProduct, orderItem.getProductQuantity());
            product.setUid(orderItem.getId().intValue());
            product.setAmount(orderItem.getProductTotalAmount());
            if (orderItem.getManualDiscount() != null) {
                product.setManualDiscount(orderItem.getManualDiscount());
            }
            product.setProductUnitName(orderItem.getUnit());
            product.setOrder((int) orderItem.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildItemAttributes(orderItem));
            product.setSdkCustomerPassProductCost(buildPassProductCost(orderItem));
            product.setProductOrderItemId(orderItem.getId().intValue());
            products.add(product);
        }

        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(products);
        RamState.sessionData.saleData.productList.clear();
        RamState.sessionData.saleData.productList.addAll(products);
        RamState.sessionData.saleData.dueAmount = order.getTotalQuantity();
        RamState.sessionData.saleData.totalDiscount = order.getTotalAmount();
        ArrayList<SdkGuider> guiders = GuiderDao.getInstance().queryList("uid=?", new String[]{"" + order.getGuiderUid()});
        if (guiders != null && guiders.size() > 0) {
            RamState.sessionData.saleData.guider = guiders.get(0);
        }
    }

    /**
     * Decides whether a third-party delivery may be requested for the order. A deliverBeans list
     * with exactly one entry turns it off, and so does any delivery type other than 0 and 4.
     * Without a platform code list, self-run sources (empty, or containing "ZIYING_") and three
     * named takeout sources are accepted. With a list, the source maps to "0", "1" or "2" and must
     * appear in it. For example "ELEBE_WAIMAI" maps to "2", while "KOUBEI_WAIMAI" is rejected
     * either way.
     */
    public static boolean isDeliverySupported(ProductOrderAndItems order) {
        if (RamState.deliverBeans.size() == 1) {
            return false;
        }

        Integer deliveryType = order.getDeliveryType();
        if (deliveryType != 0 && deliveryType != 4) {
            return false;
        }

        String orderSource = order.getOrderSource();
        if (RamState.deliverPlatformCodes == null) {
            return TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_")
                    || "MEITUAN_WAIMAI".equals(orderSource) || "ELEME_WAIMAI".equals(orderSource)
                    || "ELEBE_WAIMAI".equals(orderSource);
        }

        // 0:自营 1:美团 2:饿了么/饿百
        String sourceCode;
        if (TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_")) {
            sourceCode = "0";
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            sourceCode = "1";
        } else if ("ELEME_WAIMAI".equals(orderSource) || "ELEBE_WAIMAI".equals(orderSource)) {
            sourceCode = "2";
        } else {
            return false;
        }

        for (String code : RamState.deliverPlatformCodes) {
            if (sourceCode.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one kitchen order for the given lines and sends it to printerIndex through
     * BusService. Its uid is the order number without its first four characters, parsed as a long,
     * so "ABCD12345" becomes 12345. The order number must therefore have digits after its first
     * four characters. All lines share one timestamp, and a line whose uid is 0 gets a generated
     * one.
     */
    private static void printKitchenOrder(ProductOrderAndItems orderAndItems, List<SdkTicketItem> sdkTicketItems, long printerIndex, int orderState) {
        Stack<SdkKitchenProductItem> productItems = new Stack<>();
        long orderUid = Long.parseLong(orderAndItems.getOrderNo().substring(4, orderAndItems.getOrderNo().length()));
        String datetime = DateUtil.currentDateTime();
        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            SdkKitchenProductItem productItem = new SdkKitchenProductItem();
            SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
            long uid = sdkTicketItem.getUid();
            if (uid == 0) {
                uid = NumberUtils.generateTimestampId();
            }
            productItem.setUid(uid);
            productItem.setName(sdkProduct.getName());
            productItem.setPrice(sdkTicketItem.getTotalAmount());
            productItem.setQty(sdkTicketItem.getQuantity());
            productItem.setRemarks(sdkTicketItem.getRemarks());
            productItem.setSdkProductAttributes(sdkTicketItem.getSdkProductAttributes());
            productItem.setOrderUid(orderUid);
            productItem.setDatetime(datetime);
            productItem.setProductUid(sdkProduct.getUid());
            productItem.setOrderItemId(sdkTicketItem.getKitchenOrderItemUid());

            // 套餐商品带上套餐名
            if (sdkTicketItem.getDiscountTypes() != null && sdkTicketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name())
                    && ListUtils.isNotEmpty(RamState.sessionData.comboGroups)) {
                long comboUid = sdkTicketItem.getSdkPromotionRule().getUid();
                Logger.printChunked("XXXX222 comboUid = " + comboUid);
                SdkPromotionComboGroup comboGroup = null;
                for (SdkPromotionComboGroup group : RamState.sessionData.comboGroups) {
                    if (group.getSdkPromotionRule().getUid() == comboUid) {
                        comboGroup = group;
                        break;
                    }
                }
                if (comboGroup != null) {
                    productItem.setComboName(comboGroup.getComboName());
                }
            }
            productItems.add(productItem);
        }

        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(productItems);
        kitchenOrder.setUid(orderUid);
        kitchenOrder.setAccount(RamState.account.getAccount());
        kitchenOrder.setMealnotice(0);
        kitchenOrder.setDatetime(datetime);
        kitchenOrder.setOrderState(orderState);
        // The order type comes from resolveDeliveryType, so every takeout source prints as a
        // takeout order whatever its delivery type field says.
        kitchenOrder.setOrderType(resolveDeliveryType(orderAndItems.getOrderSource(), orderAndItems.getDeliveryType()).getName());
        kitchenOrder.setOrderSource(orderAndItems.getOrderSource());
        kitchenOrder.setDaySeq(orderAndItems.getDaySeq());
        // The remark matches the ticket remark built in buildTicketFromOrder: source label, two
        // spaces, then the comment or nothing.
        kitchenOrder.setRemarks(getOrderSourceLabel(orderAndItems.getOrderSource()) + "  " + (orderAndItems.getComment() == null ? "" : orderAndItems.getComment()));
        String customerTel = orderAndItems.getCustomerTel();
        // A null customer phone sets no provisional number name. The last four digits become the
        // provisional number name, and a shorter phone is used whole. This value survives only
        // when both the day sequence and the area/table are null and the address contains no ".".
        if (customerTel != null) {
            kitchenOrder.setNumberName(customerTel.length() >= 4 ? customerTel.substring(customerTel.length() - 4) : customerTel);
        }
        kitchenOrder.setOrderId(orderAndItems.getId());
        kitchenOrder.setReservationTime(orderAndItems.getReservationTime() != null ? DateUtil.formatDateTime(orderAndItems.getReservationTime()) : null);

        // 有桌号时显示区域.桌号，否则显示流水号或地址中的桌号
        String numberName = orderAndItems.getDaySeq();
        if (orderAndItems.getRestaurantAreaName() != null && orderAndItems.getRestaurantTableName() != null) {
            numberName = orderAndItems.getRestaurantAreaName() + "." + orderAndItems.getRestaurantTableName();
        }
        if (numberName != null) {
            kitchenOrder.setNumberName(numberName);
        } else {
            String customerAddress = orderAndItems.getCustomerAddress();
            if (customerAddress != null && customerAddress.contains("手机点餐.")) {
                kitchenOrder.setNumberName(customerAddress.replace("手机点餐.", ""));
            } else if (customerAddress != null && customerAddress.contains(".")) {
                kitchenOrder.setNumberName(customerAddress);
            }
        }
        Logger.error("chl", "==== numberName == " + kitchenOrder.getNumberName());
        Logger.error("chl", "printer index = " + printerIndex);
        kitchenOrder.setWebOrderNo(orderAndItems.getOrderNo());
        BusService.getInstance().sendPrintJob(kitchenOrder, printerIndex);
    }

    /**
     * Prints with request state 0, which includes labels and normal kitchen slips.
     */
    public static void printWebOrder(ProductOrderAndItems orderAndItems) {
        printOrderTickets(orderAndItems, 0);
    }

    /**
     * requestState chooses the print variant. State 0 prints labels and kitchen slips marked 0.
     * States 1 and 6 mark kitchen orders with -1 and send receipt type 1. Any other value prints
     * slips marked 0 without labels. The ticket comes from buildTicket, which also fills the line
     * list used for routing, and nothing is stored.
     */
    private static void printOrderTickets(ProductOrderAndItems orderAndItems, final int requestState) {
        List<SdkTicketItem> sdkTicketItemList = new ArrayList<>();
        final Ticket ticket = buildTicket(orderAndItems, sdkTicketItemList);

        if (requestState == 0) {
            printLabels(ticket, orderAndItems);
        }

        // 为所有商品按照厨房打印项目分类，同一打印项目的商品，只打印一张小票
        BusService busService = BusService.getInstance();
        int kitchenOrderState = (requestState == 1) ? -1 : 0;
        if (requestState == 6) {
            kitchenOrderState = -1;
        }

        boolean isConfirmOrder = requestState == 1 || requestState == 6;

        // With no ticket lines nothing is routed, and only the labels, when requested, have been
        // sent.
        if (ListUtils.isNotEmpty(sdkTicketItemList)) {
            // With AppSettings.autoDiscountEnabled set, routing follows the printer uids stored on
            // product categories. Otherwise it follows the product attribute flags in the else
            // branch.
            if (AppSettings.autoDiscountEnabled) {
                // 按照品类去打印
                SyncCateDao cateDao = SyncCateDao.getInstance();

                Long key;
                HashMap<Long, List<SdkTicketItem>> category_products = new HashMap<>();
                List<SdkTicketItem> printList;
                // Each line is looked up by product uid in SyncCateDao and added to the list of
                // every printer uid named, comma-separated, on each of its categories. A line
                // whose two categories name the same printer lands in that printer's list twice.
                // Lines without categories or printer uids print nowhere in this mode.
                for (SdkTicketItem item : sdkTicketItemList) {
                    long product_id = item.getSdkProduct().getUid();
                    List<SyncCate> mCates = cateDao.queryList("productUid=?", new String[]{product_id + ""});

                    int num = mCates.size();
                    if(num>0){
                        for (SyncCate category : mCates) {
                            String printerIds = category.getPrinterUids();
                            if (printerIds != null && !printerIds.equals("")) {
                                String[] arrayIds = printerIds.split(",");
                                for (String strKey : arrayIds) {
                                    key = Long.parseLong(strKey);
                                    printList = category_products.get(key);
                                    if (printList == null) {
                                        printList = new ArrayList<>(5);
                                    }
                                    printList.add(item);

                                    category_products.put(key, printList);
                                }
                            }
                        }
                    }
                }

                Set<Long> set = category_products.keySet();
                int deviceType;
                // Printer uids not found among RamState.localUserPrinters get no job. Device type
                // 0 receives a receipt-style dispatcher, and any other type a kitchen order
                // through printKitchenOrder.
                for (Long printerUid : set) {
                    List<SdkTicketItem> printerItems = category_products.get(printerUid);
                    if(printerItems != null && printerItems.size() != 0) {
                        for (LocalUserPrinter printer : RamState.localUserPrinters) {
                            if (printer.getSyncUserPrinter().getUid() == printerUid) {
                                deviceType = printer.getDeviceType();
                                if (deviceType == 0) {
                                    ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(ticket, printerItems, printerUid, true);
                                    receiptDispatcher.setReceiptType(isConfirmOrder ? 1 : 0);
                                    busService.sendPrintJob(receiptDispatcher, printerUid);
                                } else {    //打印厨打
                                    printKitchenOrder(orderAndItems, printerItems, printerUid, kitchenOrderState);
                                }

                                break;
                            }
                        }
                    }
                }
            } else {
                // Fixed kitchen slots: an attribute2 of "y" sends a line to slot 1, attribute3 to
                // slot 2 and attribute4 to slot 3, while slot 0 collects each flagged line once.
                // Example: a line flagged on attribute2 and attribute4 goes to slots 1 and 3 and
                // appears once in slot 0. A line with no flag is printed nowhere.
                List<SdkTicketItem> kitchen1Items = new ArrayList<>();
                List<SdkTicketItem> allKitchenItems = new ArrayList<>();
                List<SdkTicketItem> kitchen2Items = new ArrayList<>();
                List<SdkTicketItem> kitchen3Items = new ArrayList<>();
                for (SdkTicketItem item : sdkTicketItemList) {
                    boolean printed = false;

                    String attr2 = item.getSdkProduct().getAttribute2();
                    if (attr2 != null && attr2.equalsIgnoreCase("y")) {
                        printed = true;
                        kitchen1Items.add(item);
                        allKitchenItems.add(item);
                    }

                    String attr3 = item.getSdkProduct().getAttribute3();
                    if (attr3 != null && attr3.equalsIgnoreCase("y")) {
                        kitchen2Items.add(item);
                        if (!printed) {
                            printed = true;
                            allKitchenItems.add(item);
                        }
                    }

                    String attr4 = item.getSdkProduct().getAttribute4();
                    if (attr4 != null && attr4.equalsIgnoreCase("y")) {
                        kitchen3Items.add(item);
                        if (!printed) {
                            printed = true;
                            allKitchenItems.add(item);
                        }
                    }
                }

                // Both probe objects start at slot 1, and each later block re-aims them with
                // setValue. The slot 1 block relies on the constructor value, so it must run
                // before any setValue call.
                SupportPrintType supportReceipt = new SupportPrintType(ReceiptDispatcher.class, 1);
                SupportPrintType supportKitchenOrder = new SupportPrintType(KitchenOrder.class, 1);

                if (kitchen1Items.size() > 0) {
                    // Each slot can receive a kitchen order, a receipt dispatcher, both or
                    // neither, depending on which print types BusService reports as enabled for
                    // that slot.
                    if (busService.isPrintTypeEnabled(supportKitchenOrder)) {
                        printKitchenOrder(orderAndItems, kitchen1Items, 1, kitchenOrderState);
                    }

                    if (busService.isPrintTypeEnabled(supportReceipt)) {
                        ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(ticket, kitchen1Items, 1, true);
                        receiptDispatcher.setReceiptType(isConfirmOrder ? 1 : 0);
                        busService.sendPrintJob(receiptDispatcher, 1);
                    }
                }

                if (kitchen2Items.size() > 0) {
                    supportReceipt.setValue(2);
                    supportKitchenOrder.setValue(2);
                    if (busService.isPrintTypeEnabled(supportKitchenOrder)) {
                        printKitchenOrder(orderAndItems, kitchen2Items, 2, kitchenOrderState);
                    }

                    if (busService.isPrintTypeEnabled(supportReceipt)) {
                        ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(ticket, kitchen2Items, 2, true);
                        receiptDispatcher.setReceiptType(isConfirmOrder ? 1 : 0);
                        busService.sendPrintJob(receiptDispatcher, 2);
                    }
                }

                if (kitchen3Items.size() > 0) {
                    supportReceipt.setValue(3);
                    supportKitchenOrder.setValue(3);
                    if (busService.isPrintTypeEnabled(supportKitchenOrder)) {
                        printKitchenOrder(orderAndItems, kitchen3Items, 3, kitchenOrderState);
                    }

                    if (busService.isPrintTypeEnabled(supportReceipt)) {
                        ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(ticket, kitchen3Items, 3, true);
                        receiptDispatcher.setReceiptType(isConfirmOrder ? 1 : 0);
                        busService.sendPrintJob(receiptDispatcher, 3);
                    }
                }

                if (allKitchenItems.size() > 0) {
                    supportReceipt.setValue(0);
                    supportKitchenOrder.setValue(0);
                    if (busService.isPrintTypeEnabled(supportKitchenOrder)) {
                        printKitchenOrder(orderAndItems, allKitchenItems, 0, kitchenOrderState);
                    }

                    if (busService.isPrintTypeEnabled(supportReceipt)) {
                        ReceiptDispatcher receiptDispatcher = new ReceiptDispatcher(ticket, allKitchenItems, 0, true);
                        receiptDispatcher.setReceiptType(isConfirmOrder ? 1 : 0);
                        busService.sendPrintJob(receiptDispatcher, 0);
                    }
                }
            }
        }
    }

    /**
     * 更改线上订单的状态
     */
    protected static void signOrdersReceived(List<ProductOrderAndItems> productOrders) {
        // Only orders still in state 0 are checked, each with its own asynchronous request. A
        // reply carrying a state updates OrderCache for that order number. Errors are only logged,
        // so the cached state stays as it was.
        for (Productorder orderItem : productOrders) {
            if (orderItem.getState() == 0) {//新订单未确认，检测是否被拿走
                final String orderNo = orderItem.getOrderNo();
                requestOrderReceived(orderNo, null, new ResponseListener() {
                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        Logger.error("chl", "received error");
                    }

                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                        if (orderStateResult != null) {
                            int orderState = orderStateResult.getState();
                            Logger.error("chl", "signOrderReceived state = " + orderState);
                            OrderCache.getInstance().updateOrderState(orderNo, orderState);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared by the listener-based order calls. It posts the order number on a copy of the cached
     * base parameters, parses the reply as OrderStateResult and passes the timeout through
     * unchanged, null included.
     */
    private static void postOrderNoRequest(String url, String orderNo, Integer timeout, ResponseListener responseListener) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("orderNo", orderNo);

        RequestHelper.postRequest(url,
                ManagerApp.getInstance(),
                params,
                OrderStateResult.class,
                timeout,
                responseListener);
    }

    /**
     * Same as saveAndUploadOrder with order state 0.
     */
    public static void saveOrderAsTicket(ProductOrderAndItems order) {
        saveAndUploadOrder(order, 0);
    }

    /**
     * Asks the server to create a logistics order for this web order. An empty web order number
     * returns without calling the listener. Missing cargo count and weight are sent as zero, and
     * every order item is converted with the order's package flag, state 2 items included.
     */
    public static void addLogisticsOrder(ProductOrderAndItems order, long logisticsOrderUid, Integer timeout, ResponseListener responseListener) {
        String webOrderNo = order.getOrderNo();
        if (TextUtils.isEmpty(webOrderNo)) {
            return;
        }

        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/addByProductOrder");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("webOrderNo", webOrderNo);
        params.put("logisticsOrderUid", logisticsOrderUid);
        params.put("cargoType", order.getCargoType());
        BigDecimal cargoNum = order.getCargoNum();
        if (cargoNum == null) {
            cargoNum = BigDecimal.ZERO;
        }
        params.put("cargoNum", cargoNum);
        BigDecimal cargoWeight = order.getCargoWeight();
        if (cargoWeight == null) {
            cargoWeight = BigDecimal.ZERO;
        }
        params.put("cargoWeight", cargoWeight);

        List<Item> preOrderItems = order.getOrderItems();
        List<ProductOrderAddItem> productOrderAddItems = new ArrayList<>(preOrderItems.size());
        for (Item preOrderItem : preOrderItems) {
            ProductOrderAddItem orderAddItem = ProductOrderAddItem.fromProductOrderItem(preOrderItem, order.getIsNeedPackage());
            productOrderAddItems.add(orderAddItem);
        }
        params.put("items", productOrderAddItems);

        RequestHelper.postRequest(url, ManagerApp.getInstance(), params, TakeoutDeliverOrder.class, timeout, responseListener);
    }

    /**
     * Builds a non-local ticket, with an empty serial and the order's own customer and time, and
     * hands it and its lines to BusService as a TicketReceipt2 print task carrying orderState. No
     * ticket row is inserted on this path; buildTicketWithDiscount is the one that inserts.
     */
    public static void saveAndUploadOrder(ProductOrderAndItems order, int orderState) {
        List<SdkTicketPayment> payments = buildPayments(order);
        List<SdkTicketItem> sdkTicketItemList = new ArrayList<>();
        Ticket ticket = buildTicketFromOrder(order, payments, sdkTicketItemList, false, false, null);

        BusService busService = BusService.getInstance();
        TicketReceipt2 ticketReceipt = new TicketReceipt2(ticket, sdkTicketItemList, orderState);
        busService.sendPrintTask(ticketReceipt);
    }

    /**
     * Splits incoming orders by the auto-process flag from OrderCache. Flag 1 orders are collected
     * and get their customer comment filled. Flag 0 orders go through cancelCompletedWebOrder, and
     * cancelled (state 3) takeout orders among them are added to autoFailedList when a list is
     * given. Other flags are ignored. Synchronized on the class, so batches are split one at a
     * time.
     */
    public static synchronized List<ProductOrderAndItems> autoProcessOrders(List<ProductOrderAndItems> orderList, List<ProductOrderAndItems> autoFailedList) {
        List<ProductOrderAndItems> autoOrderList = new ArrayList<>();
        int mode;
        for (ProductOrderAndItems order : orderList) {
            mode = OrderCache.getInstance().getAutoProcessFlag(order);
            if (mode == 1) {
                autoOrderList.add(order);
                fillWebOrderComment(order);
            } else if (mode == 0) {
                cancelCompletedWebOrder(order);
                if (isTakeoutSource(order.getOrderSource())) {
                    if (order.getState().equals(3)) {
                        if (autoFailedList != null) {
                            autoFailedList.add(order);
                        }
                    }
                }
            }
        }

        Logger.error("chl", "OrderAutoProcessHelper autoOrderList size >>>>>>>>>> " + autoOrderList.size());

        // The collected orders go to WebOrderExecutor when that setting is on; otherwise
        // signOrdersReceived checks them. The list is returned in both cases.
        if (SettingsStore.isWebExecutorEnabled()) {
            WebOrderExecutor.getInstance().enqueue(autoOrderList);
        } else {
            signOrdersReceived(autoOrderList);
        }

        return autoOrderList;
    }

    /**
     * Sends one label job for the whole order as a print task with printer uid 0, then one job per
     * label printer named by the categories of the order's products. Null times print as empty
     * strings. Unlike printOrderTickets, routing uses the order item's product uid and each
     * category's label printer list, and only printers in RamState.labelPrinters receive a job.
     */
    private static void printLabels(final Ticket ticket, ProductOrderAndItems orderAndItems) {
        BusService busService = BusService.getInstance();
        String onTime = "";
        if (orderAndItems.getDeliveryTime() != null) {
            onTime = DateUtil.formatDateTime(orderAndItems.getDeliveryTime());
        }
        String orderTime = "";
        if (orderAndItems.getDatetime() != null) {
            orderTime = DateUtil.formatDateTime(orderAndItems.getDatetime());
        }
        String reservationTime = "";
        if (orderAndItems.getReservationTime() != null) {
            reservationTime = DateUtil.formatDateTime(orderAndItems.getReservationTime());
        }

        TicketLabelPrinter ticketLabelPrinter = new TicketLabelPrinter(ticket, orderAndItems.getOrderItems(), orderTime, orderAndItems.getDaySeq(), getOrderSourceName(orderAndItems.getOrderSource()),
                onTime, reservationTime, orderAndItems.getComment(), 0);
        busService.sendPrintTask(ticketLabelPrinter);

        //找及开启标签打印的品类对应的打印机
        SyncCateDao cateDao = SyncCateDao.getInstance();
        Long key;
        HashMap<Long, List<Item>> category_products = new HashMap<>();
        List<Item> printList;
        for (Item item : orderAndItems.getOrderItems()) {
            List<SyncCate> mCates = cateDao.queryList("productUid=?", new String[]{item.getProductUid() + ""});
            int num = mCates.size();
            if(num>0){
                for (SyncCate category : mCates) {
                    String printerIds = category.getLabelPrinterUids();
                    // A product whose two categories name the same label printer appears twice in
                    // that printer's job, just as in the receipt routing.
                    if (!TextUtils.isEmpty(printerIds)) {
                        String[] arrayIds = printerIds.split(",");
                        for (String strKey : arrayIds) {
                            key = Long.parseLong(strKey);
                            printList = category_products.get(key);
                            if (printList == null) {
                                printList = new ArrayList<>(5);
                            }
                            printList.add(item);

                            category_products.put(key, printList);
                        }
                    }
                }
            }
        }

        Set<Long> set = category_products.keySet();
        for (Long printerUid : set) {
            List<Item> printerItems = category_products.get(printerUid);
            if(printerItems != null && printerItems.size() != 0) {
                for (SdkUserLabelPrinter printer : RamState.labelPrinters) {
                    if (printer.getUid() == printerUid) {
                        TicketLabelPrinter labelPrinterJob = new TicketLabelPrinter(ticket, printerItems, orderTime, orderAndItems.getDaySeq(), getOrderSourceName(orderAndItems.getOrderSource()),
                                onTime, reservationTime, orderAndItems.getComment(), printer.getUid());
                        busService.sendPrintJob(labelPrinterJob, printer.getUid());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posts a cancellation for a logistics order with null as the response class; the reason id
     * and text are sent exactly as given.
     */
    public static void cancelLogisticsOrder(long logisticsOrderUid, int cancelReasonId, String cancelReason, Integer timeout,
                                            ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/cancelLogisticsOrder");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("logisticsOrderUid", logisticsOrderUid);
        params.put("cancelReasonId", cancelReasonId);
        params.put("cancelReason", cancelReason);
        RequestHelper.postRequest(url, ManagerApp.getInstance(), params, null, timeout, responseListener);
    }

    /**
     * Tagged twin of queryCustomerPage on the same endpoint and parameter; the SdkCustomerSearch
     * result reaches whatever handles the tag.
     */
    public static void queryCustomerByNumber(String customNumber, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", customNumber);

        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkCustomerSearch.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Listener-based counterpart of completeWebOrder on the same endpoint. An empty order number
     * returns without calling the listener.
     */
    public static void completeOrder(String orderNo, Integer timeout, ResponseListener responseListener) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/complete";
        postOrderNoRequest(url, orderNo, timeout, responseListener);
    }

    /**
     * Builds the source filter entries, each with a live count. The self-run, "ELEME_WAIMAI" and
     * "MEITUAN_WAIMAI" entries are always present. "KOUBEI_WAIMAI" is added only when debugEnabled
     * is off and "ELEBE_WAIMAI" only when quickPayEnabled is on, so the list holds three to five
     * entries.
     */
    public static List<OrderSource> getOrderSources() {
        List<OrderSource> orderSources = new ArrayList<>(4);
        String order_source_ziying = ManagerApp.getInstance().getString(R.string.order_source_ziying);
        String order_source_ele = ManagerApp.getInstance().getString(R.string.order_source_ele);
        String order_source_meituan = ManagerApp.getInstance().getString(R.string.order_source_meituan);
        String order_source_koubei = ManagerApp.getInstance().getString(R.string.order_source_koubei);
        String order_source_elebe = ManagerApp.getInstance().getString(R.string.order_source_eleBe);

        OrderSource orderSource = new OrderSource(order_source_ziying, "ZIYING");
        orderSource.setOrderNum(countOrdersBySource(orderSource));
        orderSources.add(orderSource);

        orderSource = new OrderSource(order_source_ele, "ELEME_WAIMAI");
        orderSource.setOrderNum(countOrdersBySource(orderSource));
        orderSources.add(orderSource);

        orderSource = new OrderSource(order_source_meituan, "MEITUAN_WAIMAI");
        orderSource.setOrderNum(countOrdersBySource(orderSource));
        orderSources.add(orderSource);

        if (!AppSettings.debugEnabled) {
            orderSource = new OrderSource(order_source_koubei, "KOUBEI_WAIMAI");
            orderSource.setOrderNum(countOrdersBySource(orderSource));
            orderSources.add(orderSource);
        }

        if (AppSettings.quickPayEnabled) {
            orderSource = new OrderSource(order_source_elebe, "ELEBE_WAIMAI");
            orderSource.setOrderNum(countOrdersBySource(orderSource));
            orderSources.add(orderSource);
        }

        return orderSources;
    }

    private static HangReceipt buildHangReceipt(ProductOrderAndItems orderAndDetails,
                                                List<SdkRestaurantTable> sdkRestaurantTables,
                                                List<Product> productList) {
        // Builds the hung receipt for a web order. The receipt id and the sameId are generated
        // separately, and the construction time given to the constructor is replaced below by the
        // order's own datetime. The guider comes from the current sale session, the cashier from
        // the logged-in cashier when there is one, and the customer is rebuilt from the order's
        // fields rather than loaded.
        String datetime = DateUtil.currentDateTime();
        HangReceipt hangReceipt = new HangReceipt(NumberUtils.generateTimestampId(), datetime, "", productList, null, sdkRestaurantTables);
        hangReceipt.setAmount(orderAndDetails.getTotalAmount());
        hangReceipt.setSameId(NumberUtils.generateTimestampId());
        hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);
        hangReceipt.setSdkGuider(RamState.sessionData.saleData.guider);
        hangReceipt.setFlag(0);
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            hangReceipt.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        }
        hangReceipt.setRemark(orderAndDetails.getComment());
        hangReceipt.setWebOrderNo(orderAndDetails.getOrderNo());
        SdkCustomer sdkCustomer = new SdkCustomer(orderAndDetails.getCustomerId());
        sdkCustomer.setName(orderAndDetails.getCustomerName());
        sdkCustomer.setAddress(orderAndDetails.getCustomerAddress());
        sdkCustomer.setNumber(orderAndDetails.getCustomerNumber());
        sdkCustomer.setTel(orderAndDetails.getCustomerTel());
        hangReceipt.setSdkCustomer(sdkCustomer);
        hangReceipt.setDatetime(DateUtil.formatDateTime(orderAndDetails.getDatetime()));
        hangReceipt.setDeliverType(orderAndDetails.getDeliveryType());

        return hangReceipt;
    }

    /**
     * Tagged ship request; the result says only whether an order number was present.
     */
    public static boolean shipWebOrder(String orderNo, String tag) {
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/ship";
        return postOrderRequest(url, orderNo, tag);
    }

    /**
     * Tagged new-order confirmation; confirmNewOrder is the listener-based counterpart on the same
     * endpoint.
     */
    public static boolean confirmNewWebOrder(String orderNo, String tag) {
        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/neworderconfirm";
        return postOrderRequest(url, orderNo, tag);
    }

    /**
     * Builds six status tabs with counts: to receive (0, 1), kitchen (8), to ship (101, -1, 8,
     * 100), to check out (2), cancelled (3) and completed (4). State 8 is in both the kitchen and
     * the ship tab, so such an order is counted in each. Only the first four tabs get a batch
     * action name.
     */
    public static List<OrderState> getOrderStates(OrderSource orderSource) {
        List<OrderState> orderStates = new ArrayList<>();
        String stay_recevie = ManagerApp.getInstance().getString(R.string.stay_receive);
        String stay_kds = ManagerApp.getInstance().getResources().getString(R.string.stay_kds);
        String stay_ship = ManagerApp.getInstance().getResources().getString(R.string.stay_ship);
        String stay_checkout = ManagerApp.getInstance().getResources().getString(R.string.stay_checkout);
        String order_canceled = ManagerApp.getInstance().getResources().getString(R.string.order_canceled);
        String order_completed = ManagerApp.getInstance().getResources().getString(R.string.order_completed);

        List<Integer> states = new ArrayList<>();

        //待接收的订单
        states.add(0);
        states.add(1);
        OrderState orderState = new OrderState(states, stay_recevie);
        orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        orderState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_receive));
        orderStates.add(orderState);

        states = new ArrayList<>();
        states.add(8);
        orderState = new OrderState(states, stay_kds);
        orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        orderState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_kitchen_print));
        orderStates.add(orderState);

        states = new ArrayList<>();
        states.add(101);
        states.add(-1);
        states.add(8);
        states.add(100);
        orderState = new OrderState(states, stay_ship);
        orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        orderState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_delivery));
        orderStates.add(orderState);

        states = new ArrayList<>();
        states.add(2);
        orderState = new OrderState(states, stay_checkout);
        orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        orderState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_checkout));
        orderStates.add(orderState);

        states = new ArrayList<>();
        states.add(3);
        orderState = new OrderState(states, order_canceled);
        orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        orderStates.add(orderState);

        states = new ArrayList<>();
        states.add(4);
        orderState = new OrderState(states, order_completed);
        orderState.setOrderNum(countOrdersByState(orderState, orderSource));
        orderStates.add(orderState);

        return orderStates;
    }

    /**
     * Synchronized wrapper that builds the payments and a non-local ticket and fills the caller's
     * list with the ticket lines. Nothing is stored or printed here.
     */
    public static synchronized Ticket buildTicket(ProductOrderAndItems order, List<SdkTicketItem> sdkTicketItemList) {
        List<SdkTicketPayment> allPay = buildPayments(order);
        return buildTicketFromOrder(order, allPay, sdkTicketItemList, false, false, null);
    }

    /**
     * Returns true once the request is queued, and false without any request for an empty order
     * number. The server's OrderStateResult arrives later through the tag.
     */
    public static boolean postOrderRequest(String url, String orderNo, String tag) {
        if (!TextUtils.isEmpty(orderNo)) {
            Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("orderNo", orderNo);
            ApiRequest request = new ApiRequest<>(url, params, OrderStateResult.class, tag);
            ManagerApp.getRequestQueue().add(request);
            return true;
        }

        return false;
    }

    /**
     * Converts order items into sale products, skipping items in state 2. Local products are found
     * by barcode and otherwise made from the item's uid and buy price. Name, barcode, member
     * prices and sell price are then taken from the order. In the wholesale industry the buy price
     * comes from the order even for a product found locally. Discount details and scene rules are
     * parsed from JSON when present.
     */
    public static List<Product> buildProducts(ProductOrderAndItems orderAndDetails) {
        List<Product> products = new ArrayList<>();
        String sql;
        for (Item orderItem : orderAndDetails.getOrderItems()) {
            if (orderItem.getState() == 2) {
                continue;
            }

            sql = "barcode=?";
            SdkProduct sdkProduct = ProductDao.getInstance().queryFirst(sql, new String[]{orderItem.getProductBarcode() + ""});

            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(orderItem.getProductUid());
                sdkProduct.setBuyPrice(orderItem.getProductBuyPrice());
            }

            sdkProduct.setName(orderItem.getProductName());
            sdkProduct.setBarcode(orderItem.getProductBarcode());
            sdkProduct.setCustomerPrice(orderItem.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(orderItem.getIsCustomerDiscount() ? 1 : 0);
            sdkProduct.setIsPoint(orderItem.getCustomerPoint() ? 1 : 0);

            BigDecimal sellPrice = getItemSellPrice(orderAndDetails.getOrderSource(), orderItem);
            sdkProduct.setSellPrice(sellPrice);

            //如果是批发版，这里使用接口返回的进货价
            if (RamState.isWholesaleIndustry()) {
                Logger.printChunked("buyPrice......批发进货价使用接口返回的=" + orderItem.getProductBuyPrice());
                sdkProduct.setBuyPrice(orderItem.getProductBuyPrice());
            }

            Product product = new Product(sdkProduct, orderItem.getProductQuantity());
            product.setUid(orderItem.getId());
            product.setAmount(orderItem.getProductTotalAmount());
            if (orderItem.getManualDiscount() != null) {
                product.setManualDiscount(orderItem.getManualDiscount());
            }
            product.setProductUnitName(orderItem.getUnit());
            product.setOrder((int) orderItem.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildItemAttributes(orderItem));
            product.setSdkCustomerPassProductCost(buildPassProductCost(orderItem));

            String discountDetailStr = orderItem.getDiscountTypes();
            if (discountDetailStr != null) {
                Type type = new TypeToken<List<SdkDiscountDetail>>() {
                }.getType();
                List<SdkDiscountDetail> discountDetails = JsonHelper.getGson().fromJson(discountDetailStr, type);
                product.setDiscountDetails(discountDetails);
            }

            String sceneMarketingRuleStr = orderItem.getSceneMarketingRule();
            // Empty and null rule strings are skipped, so those products keep the rule list a new
            // Product starts with.
            if (!TextUtils.isEmpty(sceneMarketingRuleStr)) {
                Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                }.getType();
                product.setMatchSceneMarketingRuleList(JsonHelper.getGson().fromJson(sceneMarketingRuleStr, type));
            }

            products.add(product);
        }

        return products;
    }

    public static void queryCancelReasons(Integer timeout, String platForm, ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/queryCancelReasons");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("platForm", platForm);
        RequestHelper.postRequest(url, ManagerApp.getInstance(), params, DeliverOrderCancelReason[].class, timeout, responseListener);
    }

    /**
     * Order item attributes become product tags first. The item's comment is then split on commas,
     * and each part becomes a name-only tag whose value and original value are "0". Example:
     * comment "less ice,no sugar" adds two tags after the real attributes. String.split drops
     * trailing empty parts, so "a," yields one tag.
     */
    private static List<SdkProductAttribute> buildItemAttributes(Item orderItem) {
        List<ItemAttribute> itemAttributes = orderItem.getAttributes();
        List<SdkProductAttribute> tags = new ArrayList<>();
        if (ListUtils.isNotEmpty(itemAttributes)) {
            for (ItemAttribute itemAttribute : itemAttributes) {
                SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setUid(itemAttribute.getProductAttributeUid());
                sdkProductAttribute.setAttributeGroup(itemAttribute.getAttributeGroup());
                sdkProductAttribute.setAttributeName(itemAttribute.getAttributeName());
                sdkProductAttribute.setAttributeValue(itemAttribute.getAttributeValue());
                tags.add(sdkProductAttribute);
            }
        }

        String comment = orderItem.getComment();
        if (!TextUtils.isEmpty(comment)) {
            String[] remarks = comment.split(",");
            for (int i = 0; i < remarks.length; i++) {
                SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setAttributeName(remarks[i]);
                sdkProductAttribute.setAttributeValue("0");
                sdkProductAttribute.setOriginalAttributeValue("0");
                tags.add(sdkProductAttribute);
            }
        }

        return tags;
    }

    /**
     * Requests up to 100 historical orders after the last message id stored for message type
     * "2000", starting at index 0. With no stored flag nothing is requested, and with several the
     * first row returned supplies the id. The result arrives as a ProductOrderAndItems array
     * through the tag.
     */
    public static void queryHistoryOrders(String tag) {
        String messageType = "2000";
        List<NotifyFlag> lastFlags = NotifyFlagDao.getInstance().queryList("messageType=?", new String[]{messageType});
        if (lastFlags.size() > 0) {
            long lastMessageId = lastFlags.get(0).getLastId();
            String url = ApiUrls.StoreApiUrl + "pushNotification/v1/Notify/QueryHistoryOrder";
            Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("lastMessageId", lastMessageId);
            params.put("pageSize", 100);
            params.put("startIndex", 0);
            params.put("userId", RamState.currentUser.getId());

            ApiRequest request = new ApiRequest<>(url, params, ProductOrderAndItems[].class, tag);
            ManagerApp.getRequestQueue().add(request);
        }
    }

    /**
     * Builds the ticket payments for an order. A takeout order always gets exactly one payment for
     * the order total, which buildTicketWithDiscount relies on when it rewrites the first entry.
     * Other orders get one payment per pay info, merged where equal. Without pay infos they get
     * one payment mapped from the order's payment method.
     */
    public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems orderAndDetails) {
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
        String orderSource = orderAndDetails.getOrderSource();
        if (isTakeoutSource(orderSource)) {
            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();

            // Pay type 1 is treated as cash on delivery, and the order's own payment method is
            // rewritten to "Cash". Every caller shown here builds the payments before the ticket,
            // so the ticket later shows "Cash" too.
            if (orderAndDetails.getPayType() == 1) {
                orderAndDetails.setPaymentMethod("Cash");
                sdkTicketPayment.setPayMethod("货到付款");
                sdkTicketPayment.setPayMethodCode(6);
            } else {
                // Without a payment method, the platform's method is chosen by source, and any
                // takeout source not listed falls to the last entry. With a method present, the
                // generic online payment code is used.
                if (TextUtils.isEmpty(orderAndDetails.getPaymentMethod())) {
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

            sdkTicketPayment.setAmount(orderAndDetails.getTotalAmount());
            sdkTicketPayments.add(sdkTicketPayment);
        } else {
            List<OrderPayInfo> orderPayInfos = orderAndDetails.getOrderPayinfos();
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                    sdkTicketPayment.setAmount(orderPayInfo.getPayAmount());
                    sdkTicketPayment.setName(orderPayInfo.getPayMethodName());
                    sdkTicketPayment.setPayMethod(getPayMethodDisplayName(orderPayInfo.getPayMethodName(), false));
                    sdkTicketPayment.setPayMethodCode(orderPayInfo.getPayMethodCode());
                    sdkTicketPayment.setCouponFee(orderPayInfo.getCouponFee());
                    // Pay infos that produce an equal payment are merged by adding to the earlier
                    // entry's amount, so entries of 5.00 and 3.00 become one of 8.00. What counts
                    // as equal is decided by SdkTicketPayment.equals.
                    if (sdkTicketPayments.contains(sdkTicketPayment)) {
                        SdkTicketPayment oldPayment = sdkTicketPayments.get(sdkTicketPayments.indexOf(sdkTicketPayment));
                        oldPayment.setAmount(oldPayment.getAmount().add(orderPayInfo.getPayAmount()));
                    } else {
                        sdkTicketPayments.add(sdkTicketPayment);
                    }
                }
            } else {
                // Matching is case-insensitive. An unknown code becomes the payment name itself
                // with code -20000, so a null method yields a null name.
                String payMethodCode = orderAndDetails.getPaymentMethod();
                SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                if ("Cash".equalsIgnoreCase(payMethodCode)) {
                    sdkTicketPayment.setPayMethod("货到付款");
                    sdkTicketPayment.setPayMethodCode(6);
                } else if ("CustomerBalance".equalsIgnoreCase(payMethodCode)) {
                    sdkTicketPayment.setPayMethod("网店会员储值");
                    sdkTicketPayment.setPayMethodCode(7);
                } else if ("AliPay".equalsIgnoreCase(payMethodCode) || "FastAliPay".equalsIgnoreCase(payMethodCode)) {
                    sdkTicketPayment.setPayMethod("网店支付宝");
                    sdkTicketPayment.setPayMethodCode(8);
                } else if ("Wxpay".equalsIgnoreCase(payMethodCode)) {
                    sdkTicketPayment.setPayMethod("网店微信");
                    sdkTicketPayment.setPayMethodCode(17);
                } else if ("购物卡".equalsIgnoreCase(payMethodCode)) {
                    sdkTicketPayment.setPayMethod(ManagerApp.getInstance().getString(R.string.pay_type_shopping_card));
                    sdkTicketPayment.setPayMethodCode(19);
                } else {
                    sdkTicketPayment.setPayMethod(payMethodCode);
                    sdkTicketPayment.setPayMethodCode(-20000);
                }

                // Runs after the mapping, so for a "ZIYING_PLATFORM" order with an empty method it
                // replaces the generic entry chosen above.
                if (TextUtils.isEmpty(payMethodCode) && "ZIYING_PLATFORM".equals(orderAndDetails.getOrderSource())) {
                    sdkTicketPayment.setPayMethod(ManagerApp.getInstance().getString(R.string.order_source_ziying_platform_pay));
                    sdkTicketPayment.setPayMethodCode(-1048);
                }

                sdkTicketPayment.setAmount(orderAndDetails.getTotalAmount());
                sdkTicketPayments.add(sdkTicketPayment);
            }
        }

        return sdkTicketPayments;
    }

    public static void queryDeliverGoodsTypes(String platForm, Integer timeout, ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/queryPlatformConstants");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("platForm", platForm);
        RequestHelper.postRequest(url, ManagerApp.getInstance(), params, DeliverGoodsType.class, timeout, responseListener);
    }

    /**
     * Builds a Ticket and fills sdkTicketItemList from an order without storing anything, and
     * returns null for a null order. isLocalSave decides the customer (cached, or a uid 0
     * placeholder, versus one rebuilt from the order), the time (now versus the order time) and
     * the serial (a daily counter versus empty). isSubscribeReceipt only sets the hang flag, and a
     * non-null sdkCashier replaces the logged-in cashier.
     */
    public static Ticket buildTicketFromOrder(ProductOrderAndItems orderAndDetails,
                                              List<SdkTicketPayment> allPay,
                                              List<SdkTicketItem> sdkTicketItemList,
                                              boolean isLocalSave,
                                              boolean isSubscribeReceipt,
                                              SdkCashier sdkCashier) {
        if (orderAndDetails == null) {
            return null;
        }

        List<SdkGuider> guiderList = new ArrayList<>(1);
        // With sendToKitchen off, every line gets a placeholder guider with uid 0. With it on, the
        // session guider is used as is, null included, and buildTicketItem converts it into sale
        // guiders.
        if (!AppSettings.sendToKitchen) {
            SdkGuider guider = new SdkGuider(0);
            guider.setCreatedDatetime("1970-01-01 00:00:00");
            guiderList.add(guider);
        } else {
            guiderList.add(RamState.sessionData.saleData.guider);
        }

        for (Item orderItem : orderAndDetails.getOrderItems()) {
            if (orderItem.getState() == 2) {
                continue;
            }

            SdkTicketItem ticketItem = buildTicketItem(orderAndDetails.getOrderSource(), orderItem, guiderList);
            //促销优惠券
            if (orderItem.getAppliedCustomerPassProductUid() > 0) {
                ticketItem.setPromotionPassProductUid(orderItem.getAppliedCustomerPassProductUid());
            } else if (orderAndDetails.getCustomerId() != null) {
                long passProductUid = getPromotionPassUid(orderItem.getProductUid());
                ticketItem.setPromotionPassProductUid(passProductUid);
            }

            sdkTicketItemList.add(ticketItem);
        }

        // The ticket uid comes from the order number minus its last three characters, as
        // parseTicketUid explains; an empty order number gives a generated id.
        SdkTicket sdkTicket = new SdkTicket(parseTicketUid(orderAndDetails.getOrderNo()));
        SdkCashier loginCashier;
        if (sdkCashier == null) {
            loginCashier = RamState.cashierData.getLoginCashier();
        } else {
            loginCashier = sdkCashier;
        }

        if (loginCashier != null) {
            SdkCashier cashierCopy = loginCashier.deepCopy();
            // The ticket's cashier gets an empty authorization list.
            cashierCopy.setSdkCashierAuths(new ArrayList<>());
            sdkTicket.setSdkCashier(cashierCopy);
        }

        // A fresh SimpleDateFormat per call keeps concurrent callers from sharing one instance,
        // which that class does not support.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (isLocalSave) {
            List<TicketCustomer> customers = CustomerCache.getInstance().queryList("sn=?", new String[]{orderAndDetails.getOrderNo()});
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

            sdkTicket.setDatetime(DateUtil.currentDateTime());
        } else {
            SdkCustomer sdkCustomer = new SdkCustomer(orderAndDetails.getCustomerId());
            sdkCustomer.setNumber(orderAndDetails.getCustomerNumber());
            sdkCustomer.setName(orderAndDetails.getCustomerName());
            sdkCustomer.setTel(orderAndDetails.getCustomerTel());
            sdkCustomer.setMoney(orderAndDetails.getCustomerMoneyAfterPayment());
            sdkTicket.setSdkCustomer(sdkCustomer);

            if (orderAndDetails.getDatetime() != null) {
                sdkTicket.setDatetime(sdf.format(orderAndDetails.getDatetime()));
            }
        }

        sdkTicket.setDiscount(orderAndDetails.getDiscount());
        sdkTicket.setLocked(0);
        sdkTicket.setRefund(0);
        sdkTicket.setReversed(0);
        sdkTicket.setWebOrderNo(orderAndDetails.getOrderNo());
        sdkTicket.setTotalAmount(orderAndDetails.getTotalAmount());
        sdkTicket.setRounding(new BigDecimal(0));
        sdkTicket.setTotalProfit(orderAndDetails.getTotalProfit());
        sdkTicket.setSpendOutStore(1);

        // Shipping fee is recorded only for non-takeout orders.
        if (!isTakeoutSource(orderAndDetails.getOrderSource())) {
            sdkTicket.setShippingFee(orderAndDetails.getShippingFee());
        }

        String warehouseUserName = "";
        if (isLocalSave) {
            synchronized (RamState.class) {
                // The counter lives in RamState and is guarded by the class lock. The first local
                // save on a new day resets it to 1 and refreshes posType. Example: the third local
                // save of the day gets the serial prefix followed by "0003"; counts above 9999
                // print in full.
                if (RamState.ticketSnDate != null && DateUtil.currentDate().equals(RamState.ticketSnDate)) {
                    RamState.ticketSnCounter++;
                } else {
                    RamState.ticketSnCounter = 1;
                    RamState.ticketSnDate = DateUtil.currentDate();
                    RamState.posType = SettingsStore.getPosType();
                }

                DecimalFormat decimalFormat = new DecimalFormat("0000");
                sdkTicket.setSn(DateUtil.getSnPrefix() + decimalFormat.format(RamState.ticketSnCounter));
            }
        } else {
            sdkTicket.setSn("");
        }

        // Wholesale orders use the order number as the serial, which overrides both branches
        // above.
        if ("ZIYING_WHOLESALE".equals(orderAndDetails.getOrderSource())) {
            sdkTicket.setSn(orderAndDetails.getOrderNo());
        }

        sdkTicket.setPayMethod(orderAndDetails.getPaymentMethod());
        // The lines were built before the SdkTicket existed, so each one is linked to it here.
        for (SdkTicketItem sdkTicketItem : sdkTicketItemList) {
            sdkTicketItem.setSdkTicket(sdkTicket);
        }

        String markNo;
        // Table orders are marked "area.table"; the rest get the day sequence with a source or
        // company prefix from getOrderNoWithPrefix.
        if (orderAndDetails.getRestaurantAreaName() != null && orderAndDetails.getRestaurantTableName() != null) {
            markNo = orderAndDetails.getRestaurantAreaName() + "." + orderAndDetails.getRestaurantTableName();
        } else {
            markNo = getOrderNoWithPrefix(orderAndDetails.getDaySeq(), orderAndDetails.getOrderNo());
        }

        String orderSource = orderAndDetails.getOrderSource();
        // Takeout tickets get their delivery type from the source alone, with "KOUBEI_WAIMAI"
        // separate. Other orders map their delivery type field through toDeliveryType.
        if (isTakeoutSource(orderSource)) {
            if ("KOUBEI_WAIMAI".equals(orderSource)) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
            } else {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
            }
        } else {
            sdkTicket.setSdkTicketDeliveryType(toDeliveryType(orderAndDetails.getDeliveryType()));
        }

        sdkTicket.setPackageFee(orderAndDetails.getPackageFee());
        sdkTicket.setUsedPoint(orderAndDetails.getUsedPoint());
        sdkTicket.setPointToMoney(orderAndDetails.getPointToMoney());
        sdkTicket.setPoiReceive(orderAndDetails.getPoiReceive());
        sdkTicket.setDeliveryTime(orderAndDetails.getDeliveryTime() == null ? null : DateUtil.formatDateTime(orderAndDetails.getDeliveryTime()));
        sdkTicket.setActivityFeePlatF(orderAndDetails.getActivityFeePlatFormPart());
        sdkTicket.setActivityFeeShopPart(orderAndDetails.getActivityFeeShopPart());
        Ticket ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), new BigDecimal(0), new BigDecimal(0),
                new BigDecimal(0), 1, -999);

        // Contact name, phone, address and the labelled comment are attached only to non-local
        // tickets; the remark below is set in both cases.
        if (!isLocalSave) {
            ticket.setOrderName(orderAndDetails.getCustomerName());
            ticket.setOrderTel(orderAndDetails.getCustomerTel());
            ticket.setOrderAddress(orderAndDetails.getCustomerAddress());
            ticket.setOrderComment(getOrderSourceLabel(orderAndDetails.getOrderSource()) + "  " + (orderAndDetails.getComment() == null ? "" : orderAndDetails.getComment()));
        }

        ticket.setMarkNO(markNo);
        ticket.setPaymentMethod(orderAndDetails.getPaymentMethod());
        ticket.setSdkTicketpayments(allPay);
        ticket.setCustomerRewardPoint(BigDecimal.ZERO);

        ticket.setRemark(getOrderSourceLabel(orderAndDetails.getOrderSource()) + "  " + (orderAndDetails.getComment() == null ? "" : orderAndDetails.getComment()));
        ticket.setDaySeq(orderAndDetails.getDaySeq());
        // The reservation time falls back to the delivery time when the order has no reservation.
        if (orderAndDetails.getReservationTime() != null) {
            ticket.setReservationTime(sdf.format(orderAndDetails.getReservationTime()));
        } else if (orderAndDetails.getDeliveryTime() != null) {
            ticket.setReservationTime(sdf.format(orderAndDetails.getDeliveryTime()));
        }

        ticket.setOrderSource(getOrderSourceName(orderAndDetails.getOrderSource()));
        ticket.setOrderSourceSn(orderAndDetails.getOrderSourceSn());

        // Only wholesale orders carry stock flow type and warehouse user, and a null warehouse
        // user name is stored as empty.
        if ("ZIYING_WHOLESALE".equals(orderAndDetails.getOrderSource())) {
            ticket.setStockFlowType(orderAndDetails.getStockFlowType());
            if (orderAndDetails.getWarehouseUserName() != null) {
                warehouseUserName = orderAndDetails.getWarehouseUserName();
            }
            ticket.setWarehouseUserName(warehouseUserName);
        }

        ticket.setIsHangReceipt(isSubscribeReceipt ? 1 : 0);
        ticket.setAlreadyCalculatePointToMoney(1);
        ticket.setInvoiceTitle(orderAndDetails.getInvoiceTitle());
        ticket.setTaxpayerId(orderAndDetails.getTaxpayerId());
        setShoppingCardCosts(ticket, orderAndDetails.getOrderPayinfos());
        return ticket;
    }

    /**
     * A logistics uid of 0 returns without calling the listener.
     */
    public static void queryLogisticsOrderDetail(long logisticsOrderUid, Integer timeout, ResponseListener responseListener) {
        if (logisticsOrderUid == 0) {
            return;
        }

        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/logisticsOrder/queryOrderDetail");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("logisticsOrderUid", logisticsOrderUid);
        RequestHelper.postRequest(url, ManagerApp.getInstance(), queryParams, TakeoutDeliverOrderDetail.class, timeout, responseListener);
    }

    /**
     * Listener-based new-order confirmation; an empty order number returns without calling the
     * listener.
     */
    public static void confirmNewOrder(String orderNo, Integer timeout, ResponseListener responseListener) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/neworderconfirm";
        postOrderNoRequest(url, orderNo, timeout, responseListener);
    }

    /**
     * Builds, prices and stores a local ticket through buildTicketWithDiscount, using the
     * logged-in cashier.
     */
    public static Ticket buildTicketForPayment(ProductOrderAndItems orderAndDetails, List<SdkTicketItem> sdkTicketItemList, boolean isSubscribeReceipt) {
        return buildTicketWithDiscount(orderAndDetails, sdkTicketItemList, isSubscribeReceipt, null);
    }

    /**
     * Removes the hung receipt of a pay type 1 order, which buildPayments treats as cash, once it
     * is cancelled (3) or completed (4). Other combinations do nothing. The receipt is found in
     * RamState by web order number. With ticketFunction 0 it is removed locally through
     * showHangReceipt, with 1 a remote deletion job is queued, and other values leave it in place.
     */
    public static void deleteHangReceipt(int payType, int state, String webOrderNo) {
        if (payType == 1 && (state == 3 || state == 4)) {
            Logger.error("chl", "deleteHangeWebReceipt == " + webOrderNo);
            if (TextUtils.isEmpty(webOrderNo)) {
                return;
            }

            HangReceipt hangReceipt = null;
            for (HangReceipt receipt : RamState.hangReceipts) {
                if (webOrderNo.equals(receipt.getWebOrderNo())) {
                    hangReceipt = receipt;
                    break;
                }
            }
            if (hangReceipt != null) {
                int ticketFunction = AppSettings.ticketFunction;
                if (ticketFunction == 0) {
                    showHangReceipt(hangReceipt);
                } else if (ticketFunction == 1) {
                    deleteHangOrderRemote(hangReceipt);
                }
            }
        }
    }

    /**
     * Takeout sources use their own auto-confirm switch, and any other takeout or non-takeout
     * source uses the shared "other" switch.
     */
    public static boolean isAutoConfirmEnabled(String orderSource) {
        if (isTakeoutSource(orderSource)) {
            switch (orderSource) {
                case "ELEME_WAIMAI":
                    return SettingsStore.isElemeAutoConfirm();
                case "MEITUAN_WAIMAI":
                    return SettingsStore.isMeituanAutoConfirm();
                case "KOUBEI_WAIMAI":
                    return SettingsStore.isKoubeiAutoConfirm();
                default:
                    return SettingsStore.isOtherAutoConfirm();
            }
        } else {
            return SettingsStore.isOtherAutoConfirm();
        }
    }

    /**
     * Deletes the order's items and their attributes before the order itself, all from local
     * tables. A null order does nothing.
     */
    public static void deleteSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
        if (syncSelfServiceOrder != null) {
            List<SyncSelfServiceOrderItem> selfServiceOrderItems = SelfServiceOrderItemDao.getInstance().queryList("orderNo=?", new String[]{syncSelfServiceOrder.getOrderNo()});
            for (SyncSelfServiceOrderItem item : selfServiceOrderItems) {
                SelfServiceOrderItemAttributeDao.getInstance().deleteByItemId(item.getId());
                SelfServiceOrderItemDao.getInstance().deleteItem(item);
            }

            SelfServiceOrderTable.getInstance().deleteOrder(syncSelfServiceOrder);
        }
    }

    /**
     * Queues a deletion of the receipt's sameId on HangSocketClient, with kitchen printing not
     * suppressed.
     */
    public static void deleteHangOrderRemote(HangReceipt hangReceipt) {
        HangOrderDel hangOrderDel = new HangOrderDel();
        hangOrderDel.setIsNotKitchenPrint(false);
        List<Long> deleteReceiptUids = new ArrayList<>(1);
        deleteReceiptUids.add(hangReceipt.getSameId());
        hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);
        HangSocketClient.addJob(hangOrderDel);
    }

    /**
     * Exactly these five codes count as takeout. Self-run codes such as "ZIYING_PLATFORM", unknown
     * codes and null do not.
     */
    public static boolean isTakeoutSource(String orderSource) {
        return "BAIDU_WAIMAI".equals(orderSource)
                || "ELEME_WAIMAI".equals(orderSource)
                || "MEITUAN_WAIMAI".equals(orderSource)
                || "KOUBEI_WAIMAI".equals(orderSource)
                || "ELEBE_WAIMAI".equals(orderSource);
    }

    /**
     * Listener-based ship request; an empty order number returns without calling the listener.
     */
    public static void shipOrder(String orderNo, Integer time, ResponseListener responseListener) {
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        String url = ApiUrls.StoreApiUrl + "pos/v1_02/order/ship";
        postOrderNoRequest(url, orderNo, time, responseListener);
    }

    /**
     * Removes one hung receipt from memory: with areas loaded its table receipts are cleared,
     * otherwise it is taken off the hang list. In both cases it is then deleted from
     * HangDataStore.
     */
    public static void showHangReceipt(HangReceipt hangReceipt) {
        List<HangReceipt> hangReceipts = new ArrayList<>();
        hangReceipts.add(hangReceipt);
        if (RamState.restaurantAreas != null && RamState.restaurantAreas.size() > 0) {
            HangOrderManager.clearTableReceipts(hangReceipts);
        } else {
            HangOrderManager.removeHangReceipts(hangReceipts, true);
        }

        HangDataStore.getInstance().removeReceipt(hangReceipt);
    }

    // 拼接属性名和备注，以逗号分隔
    public static String getAttributeText(List<ItemAttribute> attributes, String remark) {
        // Joins the non-empty attribute names with commas and appends the remark after another
        // comma. Example: names "Large" and "Hot" with remark "x" give "Large,Hot,x". No
        // attributes with remark "x" give "x", and nothing at all gives "".
        StringBuilder builder = new StringBuilder();
        if (ListUtils.isNotEmpty(attributes)) {
            for (int i = 0; i < attributes.size(); i++) {
                Object attribute = attributes.get(i);
                String attributeName = ((ItemAttribute) attribute).getAttributeName();
                if (!TextUtils.isEmpty(attributeName)) {
                    if (i != attributes.size() - 1) {
                        builder.append(attributeName);
                        builder.append(",");
                    } else {
                        builder.append(attributeName);
                    }
                }
            }
            if (!TextUtils.isEmpty(remark)) {
                builder.append(",");
                builder.append(remark);
            }
        } else if (!TextUtils.isEmpty(remark)) {
            builder.append(remark);
        }
        return builder.toString();
    }

    //线上单状态更改后，取消对应的小票
    public static void cancelCompletedWebOrder(ProductOrderAndItems orderAndItems) {
        // For a cancelled (state 3) takeout order, looks for an unreversed ticket with its order
        // number. When one exists, it reverses the first with a cancellation remark, prints the
        // reversal receipt and sends the kitchen slips again with request state 6. Non-takeout
        // orders, other states and orders without a ticket are left alone.
        if (isTakeoutSource(orderAndItems.getOrderSource())) {
            if (orderAndItems.getState().equals(3)) {
                List<Ticket> tickets = TicketRepository.getInstance().queryTickets("reversed=? AND webOrderNo=?", new String[]{"0", orderAndItems.getOrderNo()});
                if (tickets.size() > 0) {
                    Ticket ticket = tickets.get(0);
                    List<SdkTicketItem> sdkTicketItems = TicketItemDao.getInstance().queryList("ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
                    ticket.setReverRemark(ManagerApp.getInstance().getString(R.string.customer_cancel_web_order));
                    RamState.sessionData.reverseTicket(ticket, sdkTicketItems);
                    BusService busService = BusService.getInstance();
                    ReceiptPrinter receiptPrinter = new ReceiptPrinter(ticket, sdkTicketItems, 6, null);
                    busService.sendPrintTask(receiptPrinter);
                    printOrderTickets(orderAndItems, 6);
                }
            }
        }
    }

    /**
     * Creates a local ticket, rewrites takeout amounts to what the shop receives, stores it and
     * updates stock. It returns null when insertion fails. A null sdkTicketItemList is replaced by
     * a private list, so the caller cannot see the lines then. Non-takeout orders keep the amounts
     * as built.
     */
    public static Ticket buildTicketWithDiscount(ProductOrderAndItems orderAndDetails,
                                                 List<SdkTicketItem> sdkTicketItemList,
                                                 boolean isSubscribeReceipt,
                                                 SdkCashier sdkCashier) {
        List<SdkTicketPayment> allPay = buildPayments(orderAndDetails);
        List<SdkTicketItem> sdkTicketItems = sdkTicketItemList;
        if (sdkTicketItems == null) {
            sdkTicketItems = new ArrayList<>();
        }

        Ticket ticket = buildTicketFromOrder(orderAndDetails, allPay, sdkTicketItems, true, isSubscribeReceipt, sdkCashier);
        BigDecimal totalAmount = orderAndDetails.getTotalAmount();

        if (isTakeoutSource(orderAndDetails.getOrderSource())) {
            //计算订单小计金额
            BigDecimal sum = BigDecimal.ZERO;
            List<Item> items = orderAndDetails.getOrderItems();
            if (ListUtils.isNotEmpty(items)) {
                for (Item item : items) {
                    sum = sum.add(item.getProductTotalAmount());
                }
            }

            BigDecimal discount;
            // With a maximum discount setting, the total is the subtotal scaled by that rate over
            // ONE_HUNDRED, and the rate becomes the ticket discount. Taking ONE_HUNDRED as 100, a
            // subtotal of 80.00 at rate 90 gives 72.00.
            if (AppSettings.maxDiscountAmount != null) {
                totalAmount = sum.multiply(AppSettings.maxDiscountAmount).divide(NumberUtils.ONE_HUNDRED);
                discount = AppSettings.maxDiscountAmount;
            } else {
                //最终收款金额
                if (AppSettings.sellerCode.equals("1")) {
                    totalAmount = orderAndDetails.getPoiReceive().add(orderAndDetails.getServiceFee().abs());
                } else if (AppSettings.sellerCode.equals("2")) {
                    totalAmount = orderAndDetails.getPoiReceive();
                } else {
                    totalAmount = sum;
                }

                // The rate is the received share of the subtotal in percent, rounded to 3 places
                // before scaling. Example: subtotal 50.00 and 42.00 received give 0.840, stored as
                // 84.000.
                discount = totalAmount.divide(sum, 3, BigDecimal.ROUND_HALF_UP).multiply(NumberUtils.ONE_HUNDRED);
            }

            //修改支付金额
            allPay.get(0).setAmount(totalAmount);
            ticket.setTakeMoney(totalAmount);
            orderAndDetails.setTotalAmount(totalAmount);

            BigDecimal buyPriceTotalAmount = BigDecimal.ZERO;
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                sdkTicketItem.setDiscount(discount);
                if (sdkTicketItem.getDiscountDetails() == null) {
                    // Lines without discount details get one whole-order detail. Example: a 20.00
                    // line of 2 units at rate 84.000 keeps 16.80, so the detail records 3.20 off
                    // in total and 1.60 per unit, each rounded half-even to 2 places.
                    SdkDiscountDetail sdkDiscountDetail = new SdkDiscountDetail();
                    sdkDiscountDetail.setDiscountRate(discount);
                    sdkDiscountDetail.setDiscountType(DiscountType.ENTIRE_DISCOUNT.name());
                    sdkDiscountDetail.setDiscountTotalAmount(sdkTicketItem.getTotalAmount().subtract(sdkTicketItem.getTotalAmount().multiply(discount).divide(NumberUtils.ONE_HUNDRED, 2, RoundingMode.HALF_EVEN)));
                    sdkDiscountDetail.setDiscountAmount(sdkDiscountDetail.getDiscountTotalAmount().divide(sdkTicketItem.getQuantity(), 2, RoundingMode.HALF_EVEN));

                    List<SdkDiscountDetail> sdkDiscountDetailList = new ArrayList<>(1);
                    sdkDiscountDetailList.add(sdkDiscountDetail);
                    sdkTicketItem.setDiscountDetails(sdkDiscountDetailList);
                }

                // The line total is rescaled by the rate, and its profit is the new total minus
                // buy price times quantity. The buy totals are summed so that the ticket profit
                // below uses the same figures.
                sdkTicketItem.setTotalAmount(sdkTicketItem.getTotalAmount().multiply(discount).divide(NumberUtils.ONE_HUNDRED, 2, RoundingMode.HALF_EVEN));
                BigDecimal itemBuyPriceTotal = sdkTicketItem.getBuyPrice().multiply(sdkTicketItem.getQuantity());
                sdkTicketItem.setTotalProfit(sdkTicketItem.getTotalAmount().subtract(itemBuyPriceTotal));

                buyPriceTotalAmount = buyPriceTotalAmount.add(itemBuyPriceTotal);
            }

            SdkTicket sdkTicket = ticket.getSdkTicket();
            sdkTicket.setTotalAmount(totalAmount);
            sdkTicket.setDiscount(discount);
            sdkTicket.setTotalProfit(totalAmount.subtract(buyPriceTotalAmount));
            sdkTicket.setServiceFee(BigDecimal.ZERO);
        }

        // Receipt data is saved with the adjusted total for takeout orders and the order total
        // otherwise, before the ticket is inserted.
        RamState.cashierData.saveReceiptData(false, false, totalAmount, allPay,
                orderAndDetails.getOrderNo(), BigDecimal.ZERO, BigDecimal.ZERO, null);

        // Points are computed before the cached customer is deleted below. getCustomerPoints reads
        // that cache, so moving the deletion up would compute points with no customer.
        ticket.setCustomerRewardPoint(getCustomerPoints(orderAndDetails));
        // A result of -1 or lower counts as failure: stock is left unchanged and null is returned.
        // The receipt data above and the customer cleanup below still run.
        long addSuccess = TicketStockUpdater.insertTicket(ticket, sdkTicketItems, null);
        if (addSuccess > -1) {
            TicketStockUpdater.updateStockForItems(sdkTicketItems, true);
        } else {
            ticket = null;
        }

        // Cached customers for this order number are removed only when the order has a customer
        // number.
        if (!StringUtil.isEmpty(orderAndDetails.getCustomerNumber())) {
            List<TicketCustomer> customers = CustomerCache.getInstance().queryList("sn=?", new String[]{orderAndDetails.getOrderNo()});
            if (customers.size() > 0) {
                for (TicketCustomer customer : customers) {
                    CustomerCache.getInstance().delete(customer);
                }
            }
        }

        return ticket;
    }

    /**
     * Listener-based customer search by number; fillWebOrderComment uses it and picks the exact
     * match from the returned page.
     */
    public static void queryCustomerPage(String customerNumber, Integer timeout, ResponseListener responseListener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("number", customerNumber);
        RequestHelper.postRequest(url, ManagerApp.getInstance(), params, SdkCustomerSearch.class, timeout, responseListener);
    }

    /**
     * 异步创建订单，防止阻塞UI
     */
    public static void saveLocalOrderAsync(ProductOrderAndItems order, List<SdkTicketItem> sdkTicketItemList, boolean isSubscribeReceipt, TicketCallback callback) {
        // Builds and stores the ticket on the CPU pool, then posts the callback to the app's
        // handler. When the ticket is null because insertion failed, the callback is not called at
        // all.
        Logger.printChunked("chllll >>>>>>>>>>>>>>> saveLocalOrder thread ");
        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                final Ticket ticket = buildTicketForPayment(order, sdkTicketItemList, isSubscribeReceipt);
                if (callback != null && ticket != null) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTicket(ticket);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the discount calculator (instance 3) without coupons on the order's products, with the
     * customer cached under this order number when there is one, and returns the result's basket
     * amount as the reward figure.
     */
    private static BigDecimal getCustomerPoints(ProductOrderAndItems order) {
        List<Product> products = buildProducts(order);
        List<TicketCustomer> customers = CustomerCache.getInstance().queryList("sn=?", new String[]{order.getOrderNo()});
        SdkCustomer customer = null;

        Logger.error("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + customers.size());

        if (customers.size() > 0) {
            customer = customers.get(0).getSdkCustomer();
        }

        final DiscountCalculator discountCalculator = DiscountCalculator.getInstance(3);
        DiscountResult discountResult = discountCalculator.calculateWithoutCoupons(products, customer, false);
        BigDecimal customerPoint = discountResult.getBasketAmount();
        Logger.error("chl", "会员积分 == " + NumberUtils.formatDefault(customerPoint));
        return customerPoint;
    }

    /**
     * Converts socket orders into ProductOrderAndItems, and returns null rather than an empty list
     * for null or empty input. Each order starts in state 1, an empty source becomes
     * "ZIYING_WAIMAI", and the pay type is 1 only for the exact, case-sensitive code "Cash",
     * otherwise 2.
     */
    public static List<ProductOrderAndItems> convertSocketOrders(List<SdkSocketOrder> sdkSocketOrders) {
        if (ListUtils.isNotEmpty(sdkSocketOrders)) {
            List<ProductOrderAndItems> productOrderAndItems = new ArrayList<>(sdkSocketOrders.size());
            ProductOrderAndItems parsedOrderAndDetails;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (SdkSocketOrder order : sdkSocketOrders) {
                parsedOrderAndDetails = new ProductOrderAndItems();
                parsedOrderAndDetails.setId((int) order.getId());

                // Both dates share one try block, so a bad datetime also skips the reservation
                // time. A failure only prints the stack trace and leaves the dates unset.
                try {
                    if (!TextUtils.isEmpty(order.getDatetime())) {
                        parsedOrderAndDetails.setDatetime(sdf.parse(order.getDatetime()));
                    }

                    if (!TextUtils.isEmpty(order.getReservationTime())) {
                        parsedOrderAndDetails.setReservationTime(sdf.parse(order.getReservationTime()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                parsedOrderAndDetails.setCustomerName(order.getCustomerName());
                parsedOrderAndDetails.setCustomerNumber(order.getCustomerNumber());
                // A null customer uid becomes 0.
                parsedOrderAndDetails.setCustomerId(order.getCustomerUid() != null ? order.getCustomerUid().longValue() : 0L);
                parsedOrderAndDetails.setCustomerTel(order.getCustomerTel());
                parsedOrderAndDetails.setCustomerAddress(order.getCustomerAddress());
                parsedOrderAndDetails.setDiscount(NumberUtils.parseDecimal(order.getDiscount()));
                parsedOrderAndDetails.setTotalAmount(NumberUtils.parseDecimal(order.getTotalAmount()));
                parsedOrderAndDetails.setTotalProfit(NumberUtils.parseDecimal(order.getTotalProfit()));
                parsedOrderAndDetails.setTotalQuantity(NumberUtils.parseDecimal(order.getTotalQuantity()));
                parsedOrderAndDetails.setOrderNo(order.getOrderNo());
                parsedOrderAndDetails.setPaymentMethod(order.getPaymentMethod());
                parsedOrderAndDetails.setComment(order.getComment());
                parsedOrderAndDetails.setDeliveryType(order.getDeliveryType());
                parsedOrderAndDetails.setState(1);
                Logger.error("chl", "OrderSource === " + order.getOrderSource());
                if (!TextUtils.isEmpty(order.getOrderSource())) {
                    parsedOrderAndDetails.setOrderSource(order.getOrderSource());
                } else {
                    parsedOrderAndDetails.setOrderSource("ZIYING_WAIMAI");
                }

                parsedOrderAndDetails.setOrderSourceKey(order.getOrderSourceKey());
                parsedOrderAndDetails.setTaxFee(order.getTaxFee());
                parsedOrderAndDetails.setServiceFee(order.getServiceFee());
                parsedOrderAndDetails.setShippingFee(order.getShippingFee());
                parsedOrderAndDetails.setRestaurantAreaName(order.getRestaurantAreaName());
                parsedOrderAndDetails.setRestaurantTableName(order.getRestaurantTableName());
                parsedOrderAndDetails.setStockFlowType(order.getStockFlowType());
                if (order.getWarehouseUserName() == null) {
                    parsedOrderAndDetails.setWarehouseUserName("");
                } else {
                    parsedOrderAndDetails.setWarehouseUserName(order.getWarehouseUserName());
                }
                parsedOrderAndDetails.setWarehouseUserId(order.getWarehouseUserId());
                parsedOrderAndDetails.setGuiderUid(order.getGuiderUid());
                parsedOrderAndDetails.setDeliveryTime(order.getDeliveryTime());
                parsedOrderAndDetails.setUsedPoint(order.getUsedPoint());
                parsedOrderAndDetails.setPointToMoney(order.getPointToMoney());

                String paymentCode = order.getPaymentMethod();
                if ("Cash".equals(paymentCode)) {
                    parsedOrderAndDetails.setPayType(1);
                } else {
                    parsedOrderAndDetails.setPayType(2);
                }

                parsedOrderAndDetails.setDaySeq(order.getDaySeq());
                parsedOrderAndDetails.setWebOrderNo(order.getWebOrderNo());
                parsedOrderAndDetails.setOrderPayinfos(order.getOrderPayinfos());

                List<SdkSocketOrderItem> sdkSocketOrderItems = order.getSdkSocketOrderItems();
                // An order without items gets no item list set and keeps whatever a new
                // ProductOrderAndItems holds.
                if (ListUtils.isNotEmpty(sdkSocketOrderItems)) {
                    List<Item> parsedDetails = new ArrayList<>();
                    for (SdkSocketOrderItem item : sdkSocketOrderItems) {
                        Item parsedDetail = new Item();

                        parsedDetail.setId(item.getId());
                        parsedDetail.setProductName(item.getProductName());
                        parsedDetail.setProductBarcode(item.getProductBarcode());
                        parsedDetail.setProductUid(Long.valueOf(item.getProductUid()));
                        parsedDetail.setProductPrice(NumberUtils.parseDecimal(item.getProductPrice()));
                        // The socket price fills both product price and sell price, and the item
                        // discount fills both product discount and manual discount. Sale lines
                        // loaded from these items therefore carry the socket discount as a manual
                        // one.
                        parsedDetail.setProductSellPrice(NumberUtils.parseDecimal(item.getProductPrice()));
                        parsedDetail.setProductQuantity(NumberUtils.parseDecimal(item.getProductQuantity()));
                        parsedDetail.setProductDiscount(NumberUtils.parseDecimal(item.getProductDiscount()));
                        parsedDetail.setManualDiscount(NumberUtils.parseDecimal(item.getProductDiscount()));
                        parsedDetail.setProductTotalAmount(NumberUtils.parseDecimal(item.getProductTotalAmount()));
                        parsedDetail.setProductTotalProfit(NumberUtils.parseDecimal(item.getProductTotalProfit()));

                        parsedDetail.setIsCustomerDiscount(item.getIsCustomerDiscount());
                        parsedDetail.setCustomerDiscount(item.getCustomerDiscount());
                        parsedDetail.setCustomerPrice(item.getCustomerPrice());
                        parsedDetail.setPromotionRuleUid(item.getPromotionRuleUid());
                        parsedDetail.setCustomerPoint(item.getIsCustomerPoint());

                        parsedDetail.setProductBuyPrice(item.getProductBuyPrice());

                        parsedDetail.setDiscountTypes(item.getDiscountTypes());

                        parsedDetail.setEshopSellPrice(item.getEshopSellPrice());
                        parsedDetail.setProductEShopSellPrice(item.getProductEShopSellPrice());

                        // Attributes are stored back as ItemAttribute with this item's id, which
                        // buildItemAttributes later turns into product tags.
                        if (ListUtils.isNotEmpty(item.getSdkProductAttributes())) {
                            List<ItemAttribute> attributes = new ArrayList<>();
                            for (SdkProductAttribute tag : item.getSdkProductAttributes()) {
                                ItemAttribute attribute = new ItemAttribute();
                                attribute.setProductAttributeUid(tag.getUid());
                                attribute.setAttributeGroup(tag.getAttributeGroup());
                                attribute.setAttributeName(tag.getAttributeName());
                                attribute.setAttributeValue(tag.getAttributeValue());
                                attribute.setProductOrderItemId(parsedDetail.getId());
                                attributes.add(attribute);
                            }

                            parsedDetail.setAttributes(attributes);
                        }

                        //加入套餐uid
                        parsedDetail.setPackageNo(item.getPackageNo());
                        parsedDetail.setAppliedCustomerPassProductUid(item.getAppliedCustomerPassProductUid());
                        parsedDetail.setSceneMarketingRule(item.getSceneMarketingRule());

                        parsedDetails.add(parsedDetail);
                    }

                    parsedOrderAndDetails.setOrderItems(parsedDetails);
                }

                productOrderAndItems.add(parsedOrderAndDetails);
            }

            return productOrderAndItems;
        }

        return null;
    }

    //获取配送方式名称
    public static String getDeliverName(String deliverType) {
        // Maps a deliver type string by substring, and null or no match gives the self-delivery
        // name. The longer pattern is tested just before the shorter one it contains; otherwise
        // the shorter branch would catch it. getDeliverTypeCode tests in the same order, and its
        // codes map back to these same names through getDeliverNameByType.
        String deliverName = ManagerApp.getInstance().getString(R.string.deliver_self);
        if (deliverType != null) {
            if (deliverType.contains("DADA")) {
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_dada);
            } else if (deliverType.contains("KFW")) {
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_kfw);
            } else if (deliverType.contains("ShunFeng")) {
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_sf);
            } else if (deliverType.contains("FengNiaoPaoTui")) {
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_fnpt);
            } else if (deliverType.contains("FengNiao")) {
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_fengniao);
            } else if (deliverType.contains("SELF")) {
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_platform);
            }
        }

        return deliverName;
    }

    /**
     * For each self-service order with a customer number, fetches the customer remotely and saves
     * the order when the reply arrives. Orders without a number are saved at once with no
     * customer. A failed lookup or an empty reply leaves that order unprocessed, and replies can
     * arrive in any order.
     */
    public static void syncSelfServiceOrders(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        if (ListUtils.isNotEmpty(syncSelfServiceOrders)) {
            for (final SyncSelfServiceOrder syncSelfServiceOrder : syncSelfServiceOrders) {
                if (!TextUtils.isEmpty(syncSelfServiceOrder.getCustomerNumber())) {
                    String url = ApiUrls.buildApiUrl("auth/customer/get/");
                    Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
                    params.put("number", syncSelfServiceOrder.getCustomerNumber());
                    RequestHelper.postRequest(url, ManagerApp.getInstance(), params, null, null, new ResponseListener() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            String raw = apiRespondData.getRaw();
                            if (!TextUtils.isEmpty(raw)) {
                                // The customer is parsed from the raw body rather than the typed
                                // result, because the request was posted with a null response
                                // class.
                                SdkCustomerGet sdkCustomerGet = JsonHelper.getGson().fromJson(raw, SdkCustomerGet.class);
                                saveSelfServiceOrder(syncSelfServiceOrder, sdkCustomerGet.getSdkCustomer());
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                        }
                    });
                } else {
                    saveSelfServiceOrder(syncSelfServiceOrder, null);
                }
            }
        }
    }

    /**
     * Codes 1 to 6 give the same names that getDeliverName returns for the matching strings; any
     * other value, 0 included, gives the self-delivery name.
     */
    public static String getDeliverNameByType(int deliverType) {
        String deliverName = ManagerApp.getInstance().getString(R.string.deliver_self);
        switch (deliverType) {
            case 1:
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_dada);
                break;
            case 2:
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_fengniao);
                break;
            case 3:
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_kfw);
                break;
            case 4:
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_sf);
                break;
            case 5:
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_fnpt);
                break;
            case 6:
                deliverName = ManagerApp.getInstance().getString(R.string.deliver_platform);
                break;
        }

        return deliverName;
    }

    /**
     * Works like syncSelfServiceOrders but continues through showSelfServiceOrder. It first skips
     * any order whose table has a pending order with payments in OrderPaymentDao, posting a
     * refresh event of type 46 with a message instead.
     */
    public static void syncSelfServiceOrdersWithCheck(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        if (ListUtils.isNotEmpty(syncSelfServiceOrders)) {
            for (final SyncSelfServiceOrder syncSelfServiceOrder : syncSelfServiceOrders) {
                List<SdkRestaurantArea> selectedAreas = findAreasByName(syncSelfServiceOrder.getRestaurantAreaName());
                SdkRestaurantTable selectedRestaurantTable = findTableByName(syncSelfServiceOrder.getRestaurantTableName(), selectedAreas);
                //账单已支付，不允许追加
                if (selectedRestaurantTable != null) {
                    TableStatus tableStatus = selectedRestaurantTable.getTableStatus();
                    if (tableStatus != null && tableStatus.getPendingOrderUid() > 0) {
                        List<?> hangReceiptList = OrderPaymentDao.getInstance().queryList("pendingOrderUid=?", new String[]{tableStatus.getPendingOrderUid() + ""});
                        if (hangReceiptList.size() > 0) {
                            RefreshEvent refreshEvent = new RefreshEvent();
                            refreshEvent.setType(46);
                            refreshEvent.setContent(syncSelfServiceOrder.getRestaurantAreaName() + "-" + syncSelfServiceOrder.getRestaurantTableName() + "单据已支付，不允许追加，请先进行清台");
                            BusProvider.getInstance().post(refreshEvent);
                            continue;
                        }
                    }
                }

                if (!TextUtils.isEmpty(syncSelfServiceOrder.getCustomerNumber())) {
                    String url = ApiUrls.buildApiUrl("auth/customer/get/");
                    Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
                    params.put("number", syncSelfServiceOrder.getCustomerNumber());
                    RequestHelper.postRequest(url, ManagerApp.getInstance(), params, null, null, new ResponseListener() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            String raw = apiRespondData.getRaw();
                            if (!TextUtils.isEmpty(raw)) {
                                SdkCustomerGet sdkCustomerGet = JsonHelper.getGson().fromJson(raw, SdkCustomerGet.class);
                                showSelfServiceOrder(syncSelfServiceOrder, sdkCustomerGet.getSdkCustomer());
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                        }
                    });
                } else {
                    showSelfServiceOrder(syncSelfServiceOrder, null);
                }
            }
        }
    }

    /**
     * deliverType must not be null, since contains is called on it directly. A string that matches
     * none of the patterns gives 0, which getDeliverNameByType shows as self-delivery.
     */
    public static int getDeliverTypeCode(String deliverType) {
        int code = 0;
        if (deliverType.contains("DADA")) {
            code = 1;
        } else if (deliverType.contains("KFW")) {
            code = 3;
        } else if (deliverType.contains("ShunFeng")) {
            code = 4;
        } else if (deliverType.contains("FengNiaoPaoTui")) {
            code = 5;
        } else if (deliverType.contains("FengNiao")) {
            code = 2;
        } else if (deliverType.contains("SELF")) {
            code = 6;
        }
        return code;
    }

    /**
     * Hangs a self-service order on its table, and returns quietly when the table cannot be
     * resolved. Products are loaded by uid from ProductDao with attributes from the local tables
     * and priced with calculator instance 2. The local copy of the order is deleted after hanging.
     */
    private static synchronized void saveSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder, SdkCustomer sdkCustomer) {
        List<SdkRestaurantArea> selectedAreas = findAreasByName(syncSelfServiceOrder.getRestaurantAreaName());
        SdkRestaurantTable selectedRestaurantTable = findTableByName(syncSelfServiceOrder.getRestaurantTableName(), selectedAreas);
        if (selectedRestaurantTable == null) {
            return;
        }

        List<SdkRestaurantTable> selectedRestaurantTables = new ArrayList<>();
        selectedRestaurantTables.add(selectedRestaurantTable);

        List<SyncSelfServiceOrderItem> selfServiceOrderItems = SelfServiceOrderItemDao.getInstance().queryList("orderNo=?", new String[]{syncSelfServiceOrder.getOrderNo()});
        List<Product> products = new ArrayList<>(selfServiceOrderItems.size());
        for (SyncSelfServiceOrderItem selfServiceOrderItem : selfServiceOrderItems) {
            SdkProduct sdkProduct = ProductDao.getInstance().getByUid(selfServiceOrderItem.getProductUid());
            Product product = new Product(sdkProduct, selfServiceOrderItem.getProductQuantity());
            product.setUid(selfServiceOrderItem.getId());

            List<SyncSelfServiceOrderItemAttribute> attributes = SelfServiceOrderItemAttributeDao
                    .getInstance().queryList("productOrderItemId=?",
                            new String[]{String.valueOf(selfServiceOrderItem.getId())});
            List<SdkProductAttribute> productAttributes = new ArrayList<>(attributes.size());
            for (SyncSelfServiceOrderItemAttribute attribute : attributes) {
                SdkProductAttribute productAttribute = new SdkProductAttribute();
                productAttribute.setUid(attribute.getProductAttributeUid());
                productAttribute.setAttributeGroup(attribute.getAttributeGroup());
                productAttribute.setAttributeName(attribute.getAttributeName());
                productAttribute.setOriginalAttributeValue(attribute.getAttributeValue());
                productAttribute.setAttributeValue(attribute.getAttributeValue());
                productAttributes.add(productAttribute);
            }

            product.setTags(productAttributes);
            products.add(product);
        }

        DiscountSession discountResult = DiscountCalculator.getInstance(2).calculateWithoutCoupons(products, sdkCustomer, false);
        HangOrderManager.PromotionResult promotionResult = HangOrderManager.calculatePromotionResult(discountResult, products);
        SaleState saleState = new SaleState();
        saleState.discountResult = discountResult;
        saleState.productList = promotionResult.getProducts();
        saleState.totalDiscount = promotionResult.getAmount();
        saleState.customer = sdkCustomer;
        saleState.remarkText = syncSelfServiceOrder.getComment();
        saleState.restaurantTables = selectedRestaurantTables;
        int tableState = selectedRestaurantTable.getShowState();

        // An empty table (0) gets a new hang and the order is marked state 2. An open table (1) in
        // hang-table mode is merged into its first receipt; when there is none, nothing happens
        // and the order stays. In other modes, and for state 2, a new hang is sent. Any other
        // table state leaves the order untouched.
        if (tableState == 0) { //该桌为空台 直接开台挂单
            HangOrderManager.sendHangOrderWithMark("0", saleState, syncSelfServiceOrder.getPeopleNum(), selectedRestaurantTables);
            deleteSelfServiceOrder(syncSelfServiceOrder);
            HangReceiptHelper.updateOrderState(syncSelfServiceOrder.getOrderNo(), 2);
        } else if (tableState == 1) { //该桌已开单
            if (SettingsStore.isHangTableMode()) {
                List<HangReceipt> tableReceipts = HangReceiptHelper.getHangReceiptsByTable(selectedRestaurantTable);
                if (ListUtils.isNotEmpty(tableReceipts)) {
                    HangOrderManager.updateHangOrder(tableReceipts.get(0), saleState, true);
                    deleteSelfServiceOrder(syncSelfServiceOrder);
                    HangReceiptHelper.updateOrderState(syncSelfServiceOrder.getOrderNo(), 2);
                }
            } else {
                HangOrderManager.sendHangOrderWithMark("0", saleState, syncSelfServiceOrder.getPeopleNum(), selectedRestaurantTables);
                deleteSelfServiceOrder(syncSelfServiceOrder);
            }
        } else if (tableState == 2) { // 已买单待结账
            HangOrderManager.sendHangOrderWithMark("0", saleState, syncSelfServiceOrder.getPeopleNum(), selectedRestaurantTables);
            deleteSelfServiceOrder(syncSelfServiceOrder);
        }
    }

    /**
     * Opens a self-service order on its table through the pending-order flow instead of hanging
     * it. Outside hang-table mode, a table whose pending order already exists in PendingOrderDao
     * returns without doing anything.
     */
    private static synchronized void showSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder, SdkCustomer sdkCustomer) {
        List<SdkRestaurantArea> selectedAreas = findAreasByName(syncSelfServiceOrder.getRestaurantAreaName());
        SdkRestaurantTable selectedRestaurantTable = findTableByName(syncSelfServiceOrder.getRestaurantTableName(), selectedAreas);
        if (selectedRestaurantTable == null) {
            return;
        }

        List<SdkRestaurantTable> selectedRestaurantTables = new ArrayList<>();
        selectedRestaurantTables.add(selectedRestaurantTable);
        if (!SettingsStore.isHangTableMode()) {
            TableStatus tableStatus = selectedRestaurantTable.getTableStatus();
            if (tableStatus != null && tableStatus.getPendingOrderUid() > 0) {
                List<?> pendingOrders = PendingOrderDao.getInstance().queryList("uid=?", new String[]{tableStatus.getPendingOrderUid() + ""});
                if (pendingOrders.size() > 0) {
                    return;
                }
            }
        }

        List<SyncSelfServiceOrderItem> selfServiceOrderItems = SelfServiceOrderItemDao.getInstance().queryList("orderNo=?", new String[]{syncSelfServiceOrder.getOrderNo()});
        List<Product> products = new ArrayList<>(selfServiceOrderItems.size());
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (SyncSelfServiceOrderItem selfServiceOrderItem : selfServiceOrderItems) {
            SdkProduct sdkProduct = ProductDao.getInstance().getByUid(selfServiceOrderItem.getProductUid());
            Product product = new Product(sdkProduct, selfServiceOrderItem.getProductQuantity());
            product.setUid(selfServiceOrderItem.getId());

            List<SyncSelfServiceOrderItemAttribute> attributes = SelfServiceOrderItemAttributeDao
                    .getInstance().queryList("productOrderItemId=?",
                            new String[]{String.valueOf(selfServiceOrderItem.getId())});
            List<SdkProductAttribute> productAttributes = new ArrayList<>(attributes.size());
            for (SyncSelfServiceOrderItemAttribute attribute : attributes) {
                SdkProductAttribute productAttribute = new SdkProductAttribute();
                productAttribute.setUid(attribute.getProductAttributeUid());
                productAttribute.setAttributeGroup(attribute.getAttributeGroup());
                productAttribute.setAttributeName(attribute.getAttributeName());
                productAttribute.setOriginalAttributeValue(attribute.getAttributeValue());
                productAttribute.setAttributeValue(attribute.getAttributeValue());
                productAttributes.add(productAttribute);
            }

            product.setTags(productAttributes);
            products.add(product);
            // dueAmount is the sum of item quantities, so 2 and 1.5 give 3.5; saleState.type
            // carries the number of people.
            totalAmount = totalAmount.add(selfServiceOrderItem.getProductQuantity());
        }

        DiscountSession discountResult = DiscountCalculator.getInstance(1).calculateWithoutCoupons(products, sdkCustomer, false);
        HangOrderManager.PromotionResult promotionResult = HangOrderManager.calculatePromotionResult(discountResult, products);
        SaleState saleState = new SaleState();
        saleState.discountResult = discountResult;
        saleState.products = promotionResult.getProducts();
        saleState.productList = promotionResult.getProducts();
        saleState.totalDiscount = promotionResult.getAmount();
        saleState.customer = sdkCustomer;
        saleState.remarkText = syncSelfServiceOrder.getComment();
        saleState.restaurantTables = selectedRestaurantTables;
        saleState.type = syncSelfServiceOrder.getPeopleNum();
        saleState.selfServiceOrder = syncSelfServiceOrder;
        saleState.dueAmount = totalAmount;
        // The pending order uid comes from the order number through NumberUtils.hashToLong, and
        // the order number itself is passed along.
        PendingOrderManager.openTableWithOrder("ChineseFoodMainView", saleState, NumberUtils.hashToLong(syncSelfServiceOrder.getOrderNo()),
                PendingOrderSourceType.SelfServiceOrder, 0, syncSelfServiceOrder.getOrderNo(), false);
    }

    /**
     * Takeout sources map to the takeout type whatever the delivery type; the rest go through
     * toDeliveryType.
     */
    public static SdkTicketDeliveryType resolveDeliveryType(String orderSource, Integer deliveryType) {
        if (isTakeoutSource(orderSource)) {
            return SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
        }

        return toDeliveryType(deliveryType);
    }

    /**
     * Null, 0 and unknown values give the web order type; 1, 2 and 3 give the self, in-store and
     * subscribe types.
     */
    private static SdkTicketDeliveryType toDeliveryType(Integer deliverType) {
        if (deliverType == null || deliverType == 0) {
            return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        } else if (deliverType == 1) {
            return SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
        } else if (deliverType == 2) {
            return SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
        } else if (deliverType == 3) {
            return SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
        }

        return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
    }

    //由订单号生成小票uid（去掉末尾3位）
    public static long parseTicketUid(String orderNo) {
        // Drops the last three characters of the order number and parses the rest, so "123456789"
        // becomes 123456. An empty or null order number gives a generated timestamp id instead. A
        // non-empty number must be longer than three characters and numeric in front.
        long ticketUid = NumberUtils.generateTimestampId();
        Logger.error("chl", "getWebOrderTicketUid orderNo === " + orderNo);
        if (!TextUtils.isEmpty(orderNo)) {
            ticketUid = Long.parseLong(orderNo.substring(0, orderNo.length() - 3));
            Logger.error("chl", "getWebOrderTicketUid uid === " + ticketUid);
        }
        return ticketUid;
    }

    /**
     * Builds the mark shown on a ticket when there is no table. Outside the restaurant and retail
     * industries it is dispatchCompanyName followed by the day sequence. In those industries a set
     * company name is used the same way. Otherwise the order number is split by
     * OrderCache.splitMarkNo, whose result needs at least two parts, and the first part picks "M",
     * "E", "K" or nothing. Example: "E" with day sequence "12" gives "E12", and an empty order
     * number gives "P12".
     */
    public static String getOrderNoWithPrefix(String daySeq, String orderNo) {
        String orderNoWithPrefix;

        boolean isTakeOutMode = RamState.isRestaurantIndustry() || RamState.isRetailIndustry();
        if (!isTakeOutMode) {
            orderNoWithPrefix = AppSettings.dispatchCompanyName + daySeq;
        } else {
            if (StringUtil.isEmpty(AppSettings.dispatchCompanyName)) {
                if (!StringUtil.isEmpty(orderNo)) {
                    String[] orderSplits = OrderCache.getInstance().splitMarkNo(orderNo);
                    orderNoWithPrefix = WebOrderHelper.getOrderSourcePrefix(orderSplits[0], orderSplits[1]) + daySeq;
                } else {
                    orderNoWithPrefix = "P" + daySeq;
                }
            } else {
                orderNoWithPrefix = AppSettings.dispatchCompanyName + daySeq;
            }
        }

        return orderNoWithPrefix;
    }
}
