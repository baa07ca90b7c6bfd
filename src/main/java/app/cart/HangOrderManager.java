/*
 * Keeps held orders in step across HangDataStore, the in-memory indexes in RamState and the table
 * floor plan, and turns them into print jobs and socket messages. In table mode,
 * hangReceiptsByTable maps a sameId to the receipts of one order group, and tableGroupMap maps a
 * table uid to the sameIds seated at that table, so the two maps are changed together. Cart orders
 * are either saved locally by saveHangOrder or queued as HangTicket jobs on HangSocketClient, as
 * AppSettings.ticketFunction selects. Incoming SocketHangOrder objects are converted back into
 * receipts, and appended receipts are re-priced across their group. Kitchen printing fans out
 * through BusService, either by product attributes or by synced category printer lists.
 */
package app.cart;

import android.content.Context;
import android.text.TextUtils;

import app.data.dao.RestaurantAreaDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.GuiderDao;
import app.data.dao.PromotionComboGroupDao;
import app.data.dao.HangReceiptBatchDao;
import app.data.dao.HangDataStore;
import app.data.dao.ReceiptDao;
import app.data.dao.CashierDao;
import cn.valririo.www.database.ProductDao;
import app.data.dao.AttributeDao;
import app.data.dao.SyncCateDao;
import app.print.receipt.TicketReceipt;
import app.print.receipt.TableExchangePrintJob;
import app.print.receipt.ReceiptDispatcher;
import app.print.receipt.TicketLabelPrinter;
import app.print.receipt.ReceiptBuilder;
import app.print.wholesale.SupportPrintType;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.util.DeviceUtil;
import app.log.Logger;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.guider.GuiderConverter;
import app.checkout.sale.DiscountSession;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import app.checkout.sale.DiscountCalculator;
import app.checkout.sale.ComboGroup;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.hang.HangSocketClient;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TicketItemPackage;

import com.igexin.sdk.PushManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds only static methods and a single static store handle, so every caller shares the same
 * RamState maps and lists; any caller that mutates one of these indexes must keep the others
 * consistent with it.
 */
public class HangOrderManager {
    /**
     * The single HangDataStore instance, set in the static initializer. All local insert, update,
     * save, delete and saveTable calls on receipts go through it.
     */
    private static HangDataStore dataStore;

    static {
        JsonHelper.getGson();
        dataStore = HangDataStore.getInstance();
    }

    /**
     * Sends a combine request for the current cart to the socket client. The mark number is fixed
     * at "0", and nothing local changes here: RamState and the store are updated only when a reply
     * or a later sync arrives.
     */
    public static void combineTables(SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> destinationTables, boolean goodsQueue) {
        String markNo = "0";
        HangTicket ticket = HangOrderManager.buildHangTicket(HangJob.HANGACTION_COMBINE, markNo, shoppingCart, customerCount, destinationTables, goodsQueue);
        HangSocketClient.addJob(ticket);
    }

    /**
     * Same as combineTables but tagged HANGACTION_SPLIT. The ticket is built from the cart by
     * buildHangTicket and queued without touching local state.
     */
    public static void splitTables(SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> destinationTables, boolean goodsQueue) {
        String markNo = "0";
        HangTicket ticket = HangOrderManager.buildHangTicket(HangJob.HANGACTION_SPLIT, markNo, shoppingCart, customerCount, destinationTables, goodsQueue);
        HangSocketClient.addJob(ticket);
    }

    /**
     * Registers a freshly built receipt locally. It fills the show name first so that the table
     * copy below sees it, stamps any open appointment, inserts the receipt into the store and, in
     * table mode, indexes it and updates the table's display fields. Without restaurant areas, the
     * receipt is only inserted and appended to RamState.hangReceipts.
     */
    public static void cacheHangReceipt(HangReceipt hangReceipt) {
        fillShowName(hangReceipt);
        Appointment appointment = RamState.sessionData.saleData.appointment;
        if (appointment != null) {
            hangReceipt.setAppointmentUid(appointment.getUid());
        }

        // The store insert happens before the in-memory indexing, so the receipt is persisted even
        // when the area lookup further down returns early.
        dataStore.insert(hangReceipt);
        List<SdkRestaurantTable> tableList = hangReceipt.getSdkRestaurantTables();
        int cnt = hangReceipt.getCnt();
        String dateTime = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();
        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            List<HangReceipt> hangReceiptList = new ArrayList<>();
            hangReceiptList.add(hangReceipt);
            // This put replaces whatever list was stored under this sameId with a one-element
            // list. Callers therefore pass a fresh sameId, as saveHangOrder does with
            // generateTimestampId.
            RamState.hangReceiptsByTable.put(sameId, hangReceiptList);
            if (ListUtils.isNotEmpty(tableList)) {
                SdkRestaurantTable firstTable = tableList.get(0);
                List<Long> sameIdList = RamState.tableGroupMap.get(firstTable.getUid());
                // If the first table has no group yet, one new list holds the sameId and is stored
                // under every table of the receipt. A combined order's tables therefore share one
                // list object, and later changes through any table key show up under all of them.
                if (sameIdList == null) {
                    sameIdList = new ArrayList<>();
                    sameIdList.add(sameId);

                    for (SdkRestaurantTable table : tableList) {
                        RamState.tableGroupMap.put(table.getUid(), sameIdList);
                    }
                } else {
                    // The first table already has orders, so the sameId is appended to its
                    // existing list. Only the first table's list is looked up and extended here.
                    sameIdList.add(sameId);
                }

                SdkRestaurantArea targetArea = null;

                for (SdkRestaurantArea area : RamState.restaurantAreas) {
                    if (area.getUid() == firstTable.getRestaurantAreaUid()) {
                        targetArea = area;
                        break;
                    }
                }

                // No area matches the first table's area uid. The method returns before the
                // receipt is appended to RamState.hangReceipts, so the receipt then sits only in
                // the store and in the two maps.
                if (targetArea == null) {
                    return;
                }

                List<SdkRestaurantTable> areaTables = targetArea.getSdkRestaurantTables();
                // For a single table, showState moves 0 to 1 on the first order and 1 to 2 on a
                // second one. In state 2 the counts and amounts keep adding up. Example: a table
                // in state 1 with cnt 2 and amount 30, plus a receipt with cnt 3 and amount 20,
                // becomes state 2 with cnt 5 and amount 50. Each branch stamps the table with a
                // new timestamp sameId, not the receipt's sameId.
                if (tableList.size() == 1) {
                    for (SdkRestaurantTable areaTable : areaTables) {
                        if (areaTable.getUid() == firstTable.getUid()) {
                            if (areaTable.getShowState() == 0) {
                                areaTable.setShowState(1);
                                areaTable.setCnt(cnt);
                                areaTable.setAmount(hangReceipt.getAmount());
                                areaTable.setDatetime(dateTime);
                                areaTable.setSameId(NumberUtils.generateTimestampId());
                                areaTable.setShowName(hangReceipt.getShowName());
                            } else if (areaTable.getShowState() == 1) {
                                areaTable.setShowState(2);
                                areaTable.setCnt(cnt + areaTable.getCnt());
                                areaTable.setAmount(hangReceipt.getAmount().add(areaTable.getAmount()));
                                areaTable.setDatetime(dateTime);
                                areaTable.setSameId(NumberUtils.generateTimestampId());
                            } else if (areaTable.getShowState() == 2) {
                                areaTable.setCnt(cnt + areaTable.getCnt());
                                areaTable.setAmount(hangReceipt.getAmount().add(areaTable.getAmount()));
                                areaTable.setDatetime(dateTime);
                                areaTable.setSameId(NumberUtils.generateTimestampId());
                            }

                            // The service state becomes 2 for the matched table whatever its
                            // showState was, including values that none of the branches above
                            // handle.
                            areaTable.setServiceState(2);
                            break;
                        }
                    }
                } else {
                    // For a combined order, every listed table is marked state 3 and gets the
                    // receipt's full amount, which is set rather than added. Its cnt, by contrast,
                    // is added. The first table is flagged as host with an empty combine message,
                    // and each other table records the host table's name as its combine message.
                    for (SdkRestaurantTable orderTable : tableList) {
                        for (SdkRestaurantTable areaTable : areaTables) {
                            if (areaTable.getUid() == orderTable.getUid()) {
                                areaTable.setShowState(3);
                                areaTable.setCnt(areaTable.getCnt() + cnt);
                                areaTable.setAmount(hangReceipt.getAmount());
                                areaTable.setDatetime(dateTime);
                                boolean isHost = firstTable.getUid() == areaTable.getUid();
                                areaTable.setIsHost(isHost);
                                areaTable.setCombineMsg(isHost ? "" : firstTable.getName());
                                areaTable.setServiceState(2);
                                break;
                            }
                        }
                    }
                }
            }

            RamState.hangReceipts.add(hangReceipt);
        } else {
            RamState.hangReceipts.add(hangReceipt);
        }

    }

    /**
     * Turns stored receipts into wire orders for a sync response. Each product becomes a
     * SocketHangOrderItem that carries its price, discount, tags, guiders, group ids and package
     * JSON. The customer discount comes from the customer's category when that category has a
     * nonzero uid, otherwise from the customer, and defaults to 100 when there is no customer.
     */
    private static List<SocketHangOrder> toSocketHangOrders(List<HangReceipt> hangReceiptList, int versionType) {
        List<SocketHangOrder> socketHangOrderList = new ArrayList<>();

        for (HangReceipt hangReceipt : hangReceiptList) {
            SdkCustomer customer = hangReceipt.getSdkCustomer();
            BigDecimal customerDiscount = new BigDecimal(100);
            if (customer != null) {
                SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
                if (customerCategory != null && customerCategory.getUid() != 0L) {
                    customerDiscount = customerCategory.getDiscount();
                } else {
                    customerDiscount = customer.getDiscount();
                }
            }
            List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();

            long receiptUid = hangReceipt.getUid();
            List<Product> productList = hangReceipt.getProducts();
            BigDecimal totalProductsAmount = BigDecimal.ZERO;

            List<BasketItem> basketItems = new ArrayList<>();

            for (Product mp : productList) {
                SdkProduct product = mp.getSdkProduct();
                Logger.printChunked("999000 dst = " + mp.getManualDiscount());
                List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
                if (mp.getTags() != null && mp.getTags().size() > 0) {
                    for (SdkProductAttribute attribute : mp.getTags()) {
                        existingRemarks.add(new SdkProductAttribute4Hang(attribute));
                    }
                }

                List<Long> guiderUidList = new ArrayList<>();
                List<SdkGuider> sdkGuiderList = mp.getSdkGuiders();
                if (ListUtils.isNotEmpty(sdkGuiderList)) {
                    for (SdkGuider guider : sdkGuiderList) {
                        guiderUidList.add(guider.getUid());
                    }
                }

                SdkGuider guider = hangReceipt.getSdkGuider();
                // The receipt-level guider is appended to each item's guider uid list only if no
                // product guider already has that uid, so a uid never appears twice in the list.
                if (guider != null && !guiderUidList.contains(guider.getUid())) {
                    guiderUidList.add(guider.getUid());
                }

                // The discount sign carries the manual discount type: type 0 is sent as is and any
                // other type is negated. Example: type 1 with discount 10 goes out as -10.
                // toHangReceipt and toProductFromItem read a negative value back as type 1 with
                // discount 10.
                SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(mp.getManualDiacountType() == 0 ? mp.getManualDiscount() : mp.getManualDiscount().negate(), customerDiscount, mp.getAmount(), null, receiptUid, product.getBuyPrice(), product.getIsCustomerDiscount(), product.getCustomerPrice(), product.getName(), product.getSellPrice(), product.getUid(), mp.getPromotionUid(), mp.getQty(), NumberUtils.generateTimestampId(), mp.getRemarks(), existingRemarks, 0, null, guiderUidList);
                socketHangOrderItem.setSpecifiedPrice(product.getSellPrice());
                socketHangOrderItem.setFlag(mp.getFlag());
                socketHangOrderItem.setServingtime(mp.getServingTime());
                // The item uid is overwritten with the product's hang item uid. toProductFromItem
                // copies that uid back into both uid and hangItemUid, so an item keeps its
                // identity across a round trip.
                socketHangOrderItem.setUid(mp.getHangItemUid());
                socketHangOrderItem.setTaxFee(mp.getTaxFee());
                socketHangOrderItem.setGroupUId(mp.getGroupUid());
                socketHangOrderItem.setGroupBatchUId(mp.getGroupBatchUId());

                if (mp.getTicketItemPackage() != null) {
                    socketHangOrderItem.setPackage(JsonHelper.getGson().toJson(mp.getTicketItemPackage()));
                }

                socketHangOrderItems.add(socketHangOrderItem);

                // Basket items for combo grouping are built only when the receipt has no stored
                // expected promotions. In that case groupComboItems below derives the promotions
                // from these items.
                if (ListUtils.isEmpty(hangReceipt.getExpectPromotions())) {
                    BasketItem basketItem = DiscountCalculator.createBasketItem(mp, customer);
                    if (basketItem != null) {
                        basketItems.add(basketItem);
                    }
                }
            }

            // The order total is the receipt's own amount, added to zero. It is not a sum over the
            // items just built.
            totalProductsAmount = totalProductsAmount.add(hangReceipt.getAmount());
            Integer flag = hangReceipt.getFlag();
            // Only flag 5 is passed through, and every other flag is sent as 0. buildHangReceipt
            // sets 5 when the goods-queue option is chosen.
            if (flag != 5) {
                flag = 0;
            }

            SocketHangOrder socketHangOrder = new SocketHangOrder(hangReceipt.getCashierUid(), hangReceipt.getDatetime(), hangReceipt.getDiscount(), null, socketHangOrderItems, 0, null, null, totalProductsAmount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, hangReceipt.getMarkNO(), receiptUid, customer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
            socketHangOrder.setRemark(hangReceipt.getRemark());
            socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
            socketHangOrder.setEdition("android_phone");
            socketHangOrder.setTaxFee(hangReceipt.getTaxFee());
            socketHangOrder.setServiceFee(hangReceipt.getServiceFee());
            socketHangOrder.setWebOrderNo(hangReceipt.getWebOrderNo());
            socketHangOrder.setShowName(hangReceipt.getShowName());
            socketHangOrder.setPayFlag(hangReceipt.getPayFlag());
            socketHangOrder.setPaymentInfo(hangReceipt.getPaymentInfo());
            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() != 0) {
                // The area defaults to uid 0, and a fresh area object receives only the found
                // area's name and uid. The order therefore carries just those two fields and never
                // the area's table list.
                SdkRestaurantArea area = new SdkRestaurantArea(0L);

                for (SdkRestaurantArea candidate : RamState.restaurantAreas) {
                    if (candidate.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                        area = candidate;
                        break;
                    }
                }

                SdkRestaurantArea orderArea = new SdkRestaurantArea(0L);
                if (area.getUid() != 0L) {
                    orderArea.setName(area.getName());
                    orderArea.setUid(area.getUid());
                }

                socketHangOrder.setSdkRestaurantArea(orderArea);
            } else {
                socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
            }

            // The receipt's own expected promotions win. Only when it has none, and at least one
            // basket item was built, are combos computed from the basket.
            if (ListUtils.isNotEmpty(hangReceipt.getExpectPromotions())) {
                socketHangOrder.setExpectPromotions(hangReceipt.getExpectPromotions());
            } else if (basketItems.size() > 0) {
                socketHangOrder.setExpectPromotions(RamState.sessionData.groupComboItems(basketItems));
            }

            socketHangOrder.setSaleGuiderList(hangReceipt.getSaleGuiderList());
            socketHangOrderList.add(socketHangOrder);
        }

        // In queue-number mode, orders sort by mark number as a string, then by datetime; in any
        // other mode they sort by datetime alone. String order means "10" sorts before "9".
        if (socketHangOrderList.size() > 1) {
            Collections.sort(socketHangOrderList, new Comparator<SocketHangOrder>() {
                @Override
                public int compare(SocketHangOrder o1, SocketHangOrder o2) {
                    if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
                        int markNoOrder = o1.getMarkNO().compareTo(o2.getMarkNO());
                        return markNoOrder == 0 ? o1.getDatetime().compareTo(o2.getDatetime()) : markNoOrder;
                    } else {
                        return o1.getDatetime().compareTo(o2.getDatetime());
                    }
                }
            });
        }

        return socketHangOrderList;
    }

    /**
     * Builds a socket ticket straight from a cart, without a stored receipt. One fresh timestamp
     * id is passed to every item in the slot where toSocketHangOrders passes the receipt uid, and
     * the order gets separate fresh ids for its own uid and sameId.
     */
    private static HangTicket buildHangTicket(int hangAction, String markNo, SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> destinationTables, boolean goodsQueue) {
        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long sameId = NumberUtils.generateTimestampId();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtil.now();
        // The customer discount is picked by the same category-first rule as in
        // toSocketHangOrders, with the same default of 100.
        SdkCustomer customer = shoppingCart.customer;
        if (customer != null) {
            SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                customerDiscount = customerCategory.getDiscount();
            } else {
                customerDiscount = shoppingCart.customer.getDiscount();
            }
        }

        List<BasketItem> basketItems = new ArrayList<>();

        for (Product mp : shoppingCart.productList) {
            SdkProduct product = mp.getSdkProduct();
            Logger.printChunked("999000 dst = " + mp.getManualDiscount());
            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (mp.getTags() != null && mp.getTags().size() > 0) {
                for (SdkProductAttribute attribute : mp.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(attribute));
                }
            }

            List<Long> guiderUidList = new ArrayList<>();
            List<SdkGuider> sdkGuiderList = mp.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiderList)) {
                for (SdkGuider guider : sdkGuiderList) {
                    guiderUidList.add(guider.getUid());
                }
            }

            SdkGuider guider = shoppingCart.guider;
            if (guider != null && !guiderUidList.contains(guider.getUid())) {
                guiderUidList.add(shoppingCart.guider.getUid());
            }

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(mp.getManualDiacountType() == 0 ? mp.getManualDiscount() : mp.getManualDiscount().negate(), customerDiscount, mp.getAmount(), null, sameId, product.getBuyPrice(), product.getIsCustomerDiscount(), product.getCustomerPrice(), product.getName(), product.getSellPrice(), product.getUid(), mp.getPromotionUid(), mp.getQty(), NumberUtils.generateTimestampId(), mp.getRemarks(), existingRemarks, 0, null, guiderUidList);
            socketHangOrderItem.setSpecifiedPrice(product.getSellPrice());
            socketHangOrderItem.setTaxFee(mp.getTaxFee());
            socketHangOrderItem.setGroupUId(mp.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(mp.getGroupBatchUId());

            if (mp.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonHelper.getGson().toJson(mp.getTicketItemPackage()));
            }

            socketHangOrderItems.add(socketHangOrderItem);
            // Unlike toSocketHangOrders, basket items are always collected here, because a cart
            // has no stored expected promotions.
            BasketItem basketItem = DiscountCalculator.createBasketItem(mp, shoppingCart.customer);
            if (basketItem != null) {
                basketItems.add(basketItem);
            }
        }

        // The order uses the logged-in cashier, the current time, the cart's defaultAmount as the
        // discount and totalAmount as the net amount. Its flag is 5 for the goods queue and 0
        // otherwise.
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamState.cashierData.getLoginCashier().getUid(), DateUtil.now(), shoppingCart.defaultAmount, null, socketHangOrderItems, 0, null, null, shoppingCart.totalAmount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNo, NumberUtils.generateTimestampId(), shoppingCart.customer, destinationTables, customerCount, NumberUtils.generateTimestampId(), goodsQueue ? 5 : 0, null);
        socketHangOrder.setRemark(shoppingCart.remarkText);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        // discountResult is dereferenced without a check, so the cart must hold a calculated
        // discount session before any ticket is built.
        socketHangOrder.setTaxFee(shoppingCart.discountResult.getMoneyWithTax());
        socketHangOrder.setServiceFee(shoppingCart.discountResult.getServiceFee());
        socketHangOrder.setShowName(shoppingCart.memo);
        SdkGuider guider = shoppingCart.guider;
        if (guider != null && guider.getUid() != 0L) {
            socketHangOrder.setSaleGuiderList(GuiderConverter.toSaleGuiderList(shoppingCart.guider));
        }

        // Looks up the destination area and sends only its name and uid. A missing area, or no
        // tables at all, gives an area with uid 0.
        if (destinationTables != null && destinationTables.size() != 0) {
            SdkRestaurantArea area = null;
            for (SdkRestaurantArea candidate : RamState.restaurantAreas) {
                if (candidate.getUid() == destinationTables.get(0).getRestaurantAreaUid()) {
                    area = candidate;
                    break;
                }
            }

            SdkRestaurantArea orderArea = new SdkRestaurantArea(0L);
            if (area != null && area.getUid() != 0L) {
                orderArea.setName(area.getName());
                orderArea.setUid(area.getUid());
            }

            socketHangOrder.setSdkRestaurantArea(orderArea);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        if (basketItems.size() > 0) {
            socketHangOrder.setExpectPromotions(RamState.sessionData.groupComboItems(basketItems));
        }

        // Tickets built here are type 0 and carry a hang action (combine, split or single). The
        // other senders in this class use type 2 and set no action.
        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamState.account.getAccount());
        hangTicket.setType(0);
        hangTicket.setHangAction(hangAction);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        return hangTicket;
    }

    /**
     * Saves a held order on this device, the path taken when ticketFunction is 0. The customer
     * count is stored in the cart's type, which buildHangReceipt copies into cnt. The order of
     * steps matters: the receipt is built, then cached so that show name and table indexes exist,
     * then printed, then logged.
     */
    public static void saveHangOrder(String markNo, SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> tables, boolean goodsQueueCheckbox, boolean printKitchen) {
        shoppingCart.type = customerCount;
        if (ListUtils.isNotEmpty(tables)) {
            shoppingCart.restaurantTables = tables;
            // The seating-fee product is built only from the first table and is added to
            // shoppingCart.products. It is null when no positive fee applies.
            Product seatingFeeProduct = HangOrderManager.createSeatingFeeProduct(tables.get(0), customerCount);
            if (seatingFeeProduct != null) {
                shoppingCart.products.add(seatingFeeProduct);
            }
        }

        // Uid and sameId are both fresh. With no base receipt passed, the status is 0, or 10 when
        // the goods-queue box is ticked.
        HangReceipt hangReceipt = HangOrderManager.buildHangReceipt(NumberUtils.generateTimestampId(), NumberUtils.generateTimestampId(), shoppingCart, markNo, goodsQueueCheckbox, null);
        HangOrderManager.cacheHangReceipt(hangReceipt);
        // Printing never skips the kitchen step or the host receipt here. Whether kitchen tickets
        // are printed depends only on the caller's printKitchen flag.
        HangOrderManager.processHangReceipt(hangReceipt, false, false, printKitchen);
        HangReceiptHelper.logSave(hangReceipt, "ManagerHangReceipt-saveHangOrder");
    }

    /**
     * Stores an order that arrived over the socket. Passing false to toHangReceipt keeps its
     * customer count. saveHangReceipt is then called with skipReceiptOnHost true, so the host
     * prints the kitchen tickets but, for statuses 0, 9 and 10, prints the customer receipt only
     * if another setting demands it.
     */
    public static void saveNetHangOrder(SocketHangOrder socketHangOrder) {
        HangReceipt hangReceipt = HangOrderManager.toHangReceipt(socketHangOrder, false);
        HangOrderManager.cacheHangReceipt(hangReceipt);
        HangOrderManager.saveHangReceipt(hangReceipt, false, true);
        HangReceiptHelper.logSave(hangReceipt, "ManagerHangReceipt-saveHangOrder");
    }

    /**
     * Builds a fresh sync response holding every local held order. Queue-number mode sends the
     * sorted flat list. Table mode sends the sameId map converted to wire orders plus the live
     * tableGroupMap, and leaves the flat list null.
     */
    public static SocketHangReceiptRespond createHangRespond(int versionType) {
        SocketHangReceiptRespond hangRespond = new SocketHangReceiptRespond();
        hangRespond.setAccount(RamState.account.getAccount());
        hangRespond.setStatus("success");
        hangRespond.setType(1);
        hangRespond.setMessage("success");
        hangRespond.setVersionType(versionType);
        if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            hangRespond.setSocketHangOrders(HangOrderManager.toSocketHangOrders(RamState.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
            hangRespond.setSameIdMap(null);
            hangRespond.setTableUidMap(null);
        } else {
            hangRespond.setSocketHangOrders(null);
            hangRespond.setSameIdMap(HangOrderManager.toSocketOrderMap(RamState.hangReceiptsByTable));
            hangRespond.setTableUidMap(RamState.tableGroupMap);
        }

        return hangRespond;
    }

    /**
     * Applies a sync response. Queue-number mode rebuilds RamState.hangReceipts from the orders,
     * skips any that convert to null and sorts by the receipts' natural order. Table mode replaces
     * both maps and recomputes every table's display state. The flat list is left untouched in
     * table mode.
     */
    public static void applyHangRespond(SocketHangReceiptRespond hangRespond) {
        if (hangRespond.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
            List<SocketHangOrder> socketHangOrders = hangRespond.getSocketHangOrders();
            List<HangReceipt> localHangReceiptList = new LinkedList<>();

            if (socketHangOrders != null && socketHangOrders.size() > 0) {
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    Logger.printChunked("XXXXX socketHangOrder.markNO = " + socketHangOrder.getMarkNO());
                    HangReceipt hangReceipt = HangOrderManager.fromSocketOrder(socketHangOrder);
                    if (hangReceipt == null) {
                        Logger.printChunked("net2Local == null");
                    } else {
                        localHangReceiptList.add(hangReceipt);
                    }
                }
            }

            Collections.sort(localHangReceiptList);
            RamState.hangReceipts = localHangReceiptList;
        } else {
            // The received map object becomes the live tableGroupMap directly, and
            // refreshTableStates below must run after both maps are replaced.
            RamState.tableGroupMap = hangRespond.getTableUidMap();
            RamState.hangReceiptsByTable = HangOrderManager.toHangReceiptMap(hangRespond.getSameIdMap());
            HangOrderManager.refreshTableStates();
        }

    }

    /**
     * Builds one KitchenOrder for a printer queue and posts it to BusService. Products take
     * precedence, and the ticket items are used only when the product list is null or empty. The
     * action code drives the quantity, the order number and the order state.
     */
    public static void printKitchenOrder(Ticket inTicket, List<Product> printProducts, List<SdkTicketItem> orderItems, long queueUid, int actionCode, String socketClientId, String brand) {
        SdkTicket sdkTicket = inTicket.getSdkTicket();
        Stack<SdkKitchenProductItem> kitchenProductItems = new Stack<>();
        Logger.printChunked("products = " + printProducts);
        Logger.printChunked("ticketItems = " + orderItems);
        if (printProducts != null && printProducts.size() > 0) {
            Logger.printChunked("products.size = " + printProducts.size());

            for (Product product : printProducts) {
                SdkKitchenProductItem kitchenItem = new SdkKitchenProductItem();
                SdkProduct sdkProduct = product.getSdkProduct();
                // An item with no hang item uid gets a fresh timestamp id, so every kitchen line
                // has a nonzero uid.
                long itemUid = product.getHangItemUid();
                if (itemUid == 0L) {
                    itemUid = NumberUtils.generateTimestampId();
                }

                kitchenItem.setUid(itemUid);
                kitchenItem.setName(SellingManager.getProductFullName(sdkProduct, true));
                kitchenItem.setPrice(product.getAmount());
                // Codes -164131 and -164132 print quantity 0. Code -164133 prints oldQty minus
                // qty, so an old quantity of 5 reduced to 3 prints 2. Any other code prints the
                // current quantity.
                if (actionCode != -164131 && actionCode != -164132) {
                    if (actionCode == -164133) {
                        kitchenItem.setQty(product.getOldQty().subtract(product.getQty()));
                    } else {
                        kitchenItem.setQty(product.getQty());
                    }
                } else {
                    kitchenItem.setQty(BigDecimal.ZERO);
                }

                kitchenItem.setRemarks(product.getRemarks());
                kitchenItem.setSdkProductAttributes(product.getTags());
                kitchenItem.setOrderUid(sdkTicket.getUid());
                kitchenItem.setDatetime(sdkTicket.getDatetime());
                kitchenItem.setProductUid(sdkProduct.getUid());
                // A combo product's combo name is found by matching its promotion uid against the
                // session's combo groups. If no group matches, the name stays unset.
                if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && ListUtils.isNotEmpty(RamState.sessionData.comboGroups)) {
                    long comboUid = product.getPromotionUid();
                    Logger.printChunked("XXX111 comboUid = " + comboUid);
                    SdkPromotionComboGroup comboGroup = null;
                    for (SdkPromotionComboGroup group : RamState.sessionData.comboGroups) {
                        if (group.getSdkPromotionRule().getUid() == comboUid) {
                            comboGroup = group;
                            break;
                        }
                    }

                    if (comboGroup != null) {
                        kitchenItem.setComboName(comboGroup.getComboName());
                    }
                }

                kitchenProductItems.add(kitchenItem);
            }
        } else if (orderItems != null && orderItems.size() > 0) {
            Logger.printChunked("ticketItems.size = " + orderItems.size());

            for (SdkTicketItem ticketItem : orderItems) {
                SdkKitchenProductItem newItem = new SdkKitchenProductItem();
                SdkProduct sdkProduct = ticketItem.getSdkProduct();
                long itemUid = ticketItem.getUid();
                if (itemUid == 0L) {
                    itemUid = NumberUtils.generateTimestampId();
                }

                newItem.setUid(itemUid);
                newItem.setName(sdkProduct.getName());
                newItem.setPrice(ticketItem.getTotalAmount());
                if (actionCode != -164131 && actionCode != -164132) {
                    if (actionCode == -164133) {
                        newItem.setQty(ticketItem.getOldQty().subtract(ticketItem.getQuantity()));
                    } else {
                        newItem.setQty(ticketItem.getQuantity());
                    }
                } else {
                    newItem.setQty(BigDecimal.ZERO);
                }

                newItem.setRemarks(ticketItem.getRemarks());
                newItem.setSdkProductAttributes(ticketItem.getSdkProductAttributes());
                newItem.setOrderUid(sdkTicket.getUid());
                newItem.setDatetime(sdkTicket.getDatetime());
                newItem.setProductUid(sdkProduct.getUid());
                // Ticket items keep their discount types as strings, so the combo check compares
                // against the enum's name rather than the enum value itself.
                if (ticketItem.getDiscountTypes() != null && ticketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name()) && ListUtils.isNotEmpty(RamState.sessionData.comboGroups)) {
                    long comboUid = ticketItem.getSdkPromotionRule().getUid();
                    Logger.printChunked("XXXX222 comboUid = " + comboUid);
                    SdkPromotionComboGroup comboGroup = null;
                    for (SdkPromotionComboGroup group : RamState.sessionData.comboGroups) {
                        if (group.getSdkPromotionRule().getUid() == comboUid) {
                            comboGroup = group;
                            break;
                        }
                    }

                    if (comboGroup != null) {
                        newItem.setComboName(comboGroup.getComboName());
                    }
                }

                kitchenProductItems.add(newItem);
            }
        }

        Context ctx = ManagerApp.getInstance();
        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(kitchenProductItems);
        long orderNo;
        // Codes -1 and -164133 number the order by the sell ticket uid. Code -164135 drops the
        // first four characters of the web order number and parses the rest as a long, and a
        // non-numeric remainder throws NumberFormatException. Any other code uses the ticket uid.
        if (actionCode != -1 && actionCode != -164133) {
            if (actionCode == -164135) {
                orderNo = Long.parseLong(sdkTicket.getWebOrderNo().substring(4, sdkTicket.getWebOrderNo().length()));
            } else {
                orderNo = sdkTicket.getUid();
            }
        } else {
            orderNo = inTicket.getSellTicketUid();
        }

        Logger.printChunked("333 SellTicketUid = " + inTicket.getSellTicketUid());
        kitchenOrder.setUid(orderNo);
        kitchenOrder.setAccount(RamState.account.getAccount());
        kitchenOrder.setCashierName(sdkTicket.getSdkCashier().getName());
        kitchenOrder.setMealnotice(0);
        kitchenOrder.setPayMethods(inTicket.getSdkTicketpayments());
        kitchenOrder.setDatetime(sdkTicket.getDatetime());
        // Zeroing and reduction actions are sent as state 1, the last two action codes as -1
        int orderState = -1;
        // Any code not singled out here is copied as the order state unchanged, so 2 stays 2 and
        // -1 stays -1.
        if (actionCode != -164131 && actionCode != -164132 && actionCode != -164133) {
            if (actionCode != -164134 && actionCode != -164135) {
                orderState = actionCode;
            }
        } else {
            orderState = 1;
        }

        kitchenOrder.setOrderState(orderState);
        kitchenOrder.setMarkNo(inTicket.getSameId());
        SdkTicketDeliveryType deliveryType = inTicket.getSdkTicket().getSdkTicketDeliveryType();
        // The order type is shown only for delivery types other than HANG; a null type and the
        // HANG type both leave it null.
        kitchenOrder.setOrderType(deliveryType != null && deliveryType != SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType() ? deliveryType.getName() : null);
        SdkCustomer customer = inTicket.getSdkTicket().getSdkCustomer();
        // The customer line reads name, then category, then the discount with the dst suffix when
        // it differs from 100. Without a category, the null_str resource stands in for the
        // category name. Customers with uid 0 get no line.
        if (customer != null && customer.getUid() != 0L) {
            SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
            String customerDesc;
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                BigDecimal customerDst = customerCategory.getDiscount();
                if (customerDst != null && customerDst.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                    customerDesc = customerCategory.getName() + "/" + NumberUtils.formatDefault(customerDst) + ctx.getString(R.string.dst_str);
                } else {
                    customerDesc = customerCategory.getName();
                }
            } else {
                BigDecimal customerDst = customer.getDiscount();
                if (customerDst != null && customerDst.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                    customerDesc = ctx.getString(R.string.null_str) + "/" + NumberUtils.formatDefault(customerDst) + ctx.getString(R.string.dst_str);
                } else {
                    customerDesc = ctx.getString(R.string.null_str);
                }
            }

            kitchenOrder.setCustomerInfo(customer.getName() + "/" + customerDesc);
        }

        String numberName;
        List<SdkRestaurantTable> restaurantTables = inTicket.getSdkRestaurantTables();
        // Tables are sorted, then printed as area-table runs. An area name is written only when it
        // changes, and a table with a show name gets it in parentheses. Example: tables A1 and A2
        // in Hall, then B1 in Room, give "Hall-A1,A2,Room-B1". The trailing comma is removed
        // afterwards.
        if (restaurantTables != null && restaurantTables.size() > 0) {
            Collections.sort(restaurantTables);
            StringBuilder sb = new StringBuilder(32);
            String lastAreaName = "";

            for (int ix = 0; ix < restaurantTables.size(); ++ix) {
                SdkRestaurantTable srt = restaurantTables.get(ix);
                String areaName = srt.getRestaurantAreaName();
                // A table without a cached area name gets it from the database by area uid. If
                // that lookup finds nothing, the name is an empty string.
                if (areaName == null || areaName.equals("")) {
                    long areaUid = srt.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areaList = RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + areaUid});
                    if (areaList != null && areaList.size() > 0) {
                        areaName = areaList.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }

                if (ix == 0 || !lastAreaName.equals(areaName)) {
                    sb.append(areaName);
                    sb.append("-");
                    lastAreaName = areaName;
                }

                if (!TextUtils.isEmpty(srt.getShowName())) {
                    sb.append(srt.getName());
                    sb.append("(");
                    sb.append(srt.getShowName());
                    sb.append("),");
                } else {
                    sb.append(srt.getName());
                    sb.append(",");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            Logger.printChunked("SBSBSBSBSSB:" + sb);
            numberName = sb.toString();
        } else {
            // Without tables, the mark number is used. If it is null, empty or "0", the last four
            // characters of the ticket serial number are used when the QR receipt setting is on,
            // otherwise the null_str resource.
            numberName = inTicket.getMarkNO();
            if (numberName == null || numberName.equals("") || numberName.equals("0")) {
                if (AppSettings.receiptQrEnabled) {
                    numberName = StringUtil.takeLast(sdkTicket.getSn(), 4);
                } else {
                    numberName = ManagerApp.getInstance().getString(R.string.null_str);
                }
            }
        }

        kitchenOrder.setNumberName(numberName);
        kitchenOrder.setCID(socketClientId);
        kitchenOrder.setEdition(brand);
        kitchenOrder.setRemarks(inTicket.getRemark());
        kitchenOrder.setOrderSn(sdkTicket.getSn());
        kitchenOrder.setWebOrderNo(sdkTicket.getWebOrderNo());
        // The queue uid passed in is the printer id: 0 to 3 in attribute mode, or the synced
        // printer uid in category mode.
        BusService.getInstance().post(kitchenOrder, queueUid);
        Logger.printChunked("kitchenOrder index = " + queueUid);
        Logger.printChunked("kitchenOrder = " + kitchenOrder.toPrintStrings(null));
    }

    /**
     * Gathers every product of every order group now listed under the selected table, and takes
     * the first receipt of the first group as the header source. exchangeTables calls this after
     * moving the group list to the new table's uid, so the lookup needs that entry to exist.
     */
    private static void collectExchangedTableReceipts(SdkRestaurantTable originalTable, SdkRestaurantTable selectedTable) {
        List<Product> products = new ArrayList<>(16);
        long selectedUid = selectedTable.getUid();
        HangReceipt hangReceipt = null;

        for (Long key : RamState.tableGroupMap.get(selectedUid)) {
            List<HangReceipt> hangReceipts = RamState.hangReceiptsByTable.get(key);
            if (hangReceipt == null) {
                hangReceipt = hangReceipts.get(0);
            }

            for (HangReceipt hr : hangReceipts) {
                products.addAll(hr.getProducts());
            }
        }

        printTableKitchenOrders(originalTable, selectedTable, hangReceipt, products);
    }

    /**
     * Sends table-change notices to kitchens. With auto discount off, the product attributes 2, 3
     * and 4, when equal to "y" ignoring case, mark kitchens 1, 2 and 3, and each flagged kitchen
     * gets one job. Printer 0 gets one more job if any kitchen was flagged. With auto discount on,
     * printers come from the synced category rows of each product.
     */
    public static void printTableKitchenOrders(SdkRestaurantTable sdkRestaurantTableA, SdkRestaurantTable sdkRestaurantTableB, HangReceipt hangReceipt, List<Product> products) {
        if (!AppSettings.autoDiscountEnabled) {
            boolean kitchen1HaveToPrint = false;
            boolean kitchen2HaveToPrint = false;
            boolean kitchen3HaveToPrint = false;

            for (Product product : products) {
                // Each flag is set at most once, so a kitchen gets a single notice no matter how
                // many of its products are present.
                if (!kitchen1HaveToPrint) {
                    String att2 = product.getSdkProduct().getAttribute2();
                    if (att2 != null && att2.equalsIgnoreCase("y")) {
                        Logger.printChunked("kitchen1HaveToPrint");
                        kitchen1HaveToPrint = true;
                    }
                }

                if (!kitchen2HaveToPrint) {
                    String att3 = product.getSdkProduct().getAttribute3();
                    if (att3 != null && att3.equalsIgnoreCase("y")) {
                        Logger.printChunked("kitchen2HaveToPrint");
                        kitchen2HaveToPrint = true;
                    }
                }

                if (!kitchen3HaveToPrint) {
                    String att4 = product.getSdkProduct().getAttribute4();
                    if (att4 != null && att4.equalsIgnoreCase("y")) {
                        Logger.printChunked("kitchen3HaveToPrint");
                        kitchen3HaveToPrint = true;
                    }
                }
            }

            if (kitchen1HaveToPrint) {
                BusService.getInstance().post(new TableExchangePrintJob(sdkRestaurantTableA, sdkRestaurantTableB, 1L), 1L);
            }

            if (kitchen2HaveToPrint) {
                BusService.getInstance().post(new TableExchangePrintJob(sdkRestaurantTableA, sdkRestaurantTableB, 2L), 2L);
            }

            if (kitchen3HaveToPrint) {
                BusService.getInstance().post(new TableExchangePrintJob(sdkRestaurantTableA, sdkRestaurantTableB, 3L), 3L);
            }

            if (kitchen1HaveToPrint || kitchen2HaveToPrint || kitchen3HaveToPrint) {
                BusService.getInstance().post(new TableExchangePrintJob(sdkRestaurantTableA, sdkRestaurantTableB, 0L), 0L);
            }
        } else {
            SyncCateDao syncCateDao = SyncCateDao.getInstance();
            List<Long> realPrinterUids = new ArrayList<>(6);

            for (Product product : products) {
                List<SyncCate> syncCates = syncCateDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                if (syncCates.size() > 0) {
                    for (SyncCate cate : syncCates) {
                        String realPrinterUidStr = cate.getPrinterUids();
                        if (realPrinterUidStr != null && !realPrinterUidStr.equals("")) {
                            // printerUids is a comma-separated list. Each entry is parsed, so an
                            // empty or non-numeric entry, as in "3,,4", throws
                            // NumberFormatException. Duplicates across products are skipped.
                            String[] uidsStr = realPrinterUidStr.split(",");

                            for (String uidStr : uidsStr) {
                                Long realPrinterUid = Long.parseLong(uidStr);
                                if (!realPrinterUids.contains(realPrinterUid)) {
                                    realPrinterUids.add(realPrinterUid);
                                    Logger.printChunked("realPrinterUid = " + realPrinterUid);
                                }
                            }
                        }
                    }
                }
            }

            // Builds a ticket much as toTicket does, except that the discount is fixed at 100 and
            // the cashier falls back to the logged-in one. The delivery type becomes SELF_ORDER
            // when the receipt has a web order number.
            SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
            sdkTicket.setDatetime(hangReceipt.getDatetime());
            SdkCashier mainCashier = RamState.cashierData.getLoginCashier();
            List<SdkCashier> cashierList = CashierDao.getInstance().query("uid=?", new String[]{"" + hangReceipt.getCashierUid()});
            if (cashierList != null && cashierList.size() > 0) {
                mainCashier = cashierList.get(0);
            }

            sdkTicket.setSdkCashier(mainCashier);
            sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
            sdkTicket.setTotalAmount(hangReceipt.getAmount());
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
            sdkTicket.setPeopleNum(hangReceipt.getCnt());
            sdkTicket.setTaxFee(hangReceipt.getTaxFee());
            sdkTicket.setServiceFee(hangReceipt.getServiceFee());
            sdkTicket.setDiscount(NumberUtils.ONE_HUNDRED);
            sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
            sdkTicket.setTaxFee(hangReceipt.getTaxFee());
            sdkTicket.setServiceFee(hangReceipt.getServiceFee());
            Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
            ticket.setSdkRestaurantTables(hangReceipt.getSdkRestaurantTables());
            ticket.setMarkNO(hangReceipt.getMarkNO());
            ticket.setSameId(hangReceipt.getSameId());
            ticket.setRemark(hangReceipt.getRemark());
            ticket.setSdkGuider(hangReceipt.getSdkGuider());
            ticket.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
            ticket.setSellTicketUid(hangReceipt.getUid());
            ticket.setSaleGuiderList(hangReceipt.getSaleGuiderList());
            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
            }

            // Each printer uid is matched against the local printers. Device type 0 gets a
            // table-change job. Any other type gets a kitchen order with action code 4 built from
            // all collected products. The first matching printer ends the search.
            for (Long uid : realPrinterUids) {
                for (LocalUserPrinter lup : RamState.localUserPrinters) {
                    long printerUid = lup.getSyncUserPrinter().getUid();
                    if (uid.longValue() == printerUid) {
                        if (lup.getDeviceType() == 0) {
                            BusService.getInstance().post(new TableExchangePrintJob(sdkRestaurantTableA, sdkRestaurantTableB, uid), uid);
                            break;
                        }

                        printKitchenOrder(ticket, products, null, uid, 4, hangReceipt.getCID(), hangReceipt.getEdition());
                        break;
                    }
                }
            }
        }

    }

    /**
     * Prints a receipt's kitchen tickets with the same routing as processHangReceipt, but always
     * runs and never prints the label or the customer receipt. The status decides the action code
     * passed to printKitchenOrder and the receipt type given to each dispatcher.
     */
    public static void printHangKitchenOrders(HangReceipt hangReceipt) {
        BusService busService = BusService.getInstance();
        Ticket inTicket = toTicket(hangReceipt);
        SdkTicket sdkTicket = inTicket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        List<Product> products = hangReceipt.getProducts();
        int status = hangReceipt.getStatus();
        String socketClientId = hangReceipt.getCID();
        String brand = hangReceipt.getEdition();
        // Maps the receipt status to the kitchen order action code
        int actionCode;
        // Status 1 gives -1, statuses 2 and 6 give 1, status 3 gives 2, status 4 gives -164131,
        // status 5 gives -164132, and every other status gives 0.
        if (status == 1) {
            actionCode = -1;
        } else if (status != 2 && status != 6) {
            if (status == 3) {
                actionCode = 2;
            } else if (status == 4) {
                actionCode = -164131;
            } else if (status == 5) {
                actionCode = -164132;
            } else {
                actionCode = 0;
            }
        } else {
            actionCode = 1;
        }

        // The print type equals the status, except that statuses 4 and 5 become 1. The ticket is
        // flagged as a refund when the print type is 1, which happens for statuses 1, 4 and 5.
        int printType = status;
        if (status == 4 || status == 5) {
            printType = 1;
        }

        sdkTicket.setRefund(printType == 1 ? 1 : 0);
        String kitchenTemplate = AppSettings.isW58Kitchen ? AppSettings.kitchenTemplate : AppSettings.kitchenTemplate80;
        if (!AppSettings.autoDiscountEnabled) {
            List<Product> allKitchenProducts = new ArrayList<>();
            List<Product> kitchen1Products = new ArrayList<>();
            List<Product> kitchen2Products = new ArrayList<>();
            List<Product> kitchen3Products = new ArrayList<>();

            // A product flagged for several kitchens joins each matching kitchen list but is added
            // only once to the list for printer 0.
            for (Product product : products) {
                boolean allKitchenAdded = false;
                String att = product.getSdkProduct().getAttribute2();
                if (att != null && att.equalsIgnoreCase("y")) {
                    kitchen1Products.add(product);
                    allKitchenProducts.add(product);
                    allKitchenAdded = true;
                }

                att = product.getSdkProduct().getAttribute3();
                if (att != null && att.equalsIgnoreCase("y")) {
                    kitchen2Products.add(product);
                    if (!allKitchenAdded) {
                        allKitchenProducts.add(product);
                        allKitchenAdded = true;
                    }
                }

                att = product.getSdkProduct().getAttribute4();
                if (att != null && att.equalsIgnoreCase("y")) {
                    kitchen3Products.add(product);
                    if (!allKitchenAdded) {
                        allKitchenProducts.add(product);
                    }
                }
            }

            // These two type keys are reused and repointed with setValue for each printer id.
            // isEnabled checks, per printer id, whether BusService accepts kitchen orders or
            // receipt dispatchers there.
            SupportPrintType supportReceipt = new SupportPrintType(ReceiptDispatcher.class, 1L);
            SupportPrintType supportKitchenOrder = new SupportPrintType(KitchenOrder.class, 1L);
            if (kitchen1Products.size() > 0) {
                if (busService.isEnabled(supportKitchenOrder)) {
                    printKitchenOrder(inTicket, kitchen1Products, null, 1L, actionCode, socketClientId, brand);
                }

                if (busService.isEnabled(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, kitchen1Products, 1L);
                    dispatcher.setReceiptType(printType);
                    dispatcher.setReceiptStatus(hangReceipt.getFlag());
                    busService.post(dispatcher, 1L);
                }
            }

            if (kitchen2Products.size() > 0) {
                supportReceipt.setValue(2L);
                supportKitchenOrder.setValue(2L);
                if (busService.isEnabled(supportKitchenOrder)) {
                    printKitchenOrder(inTicket, kitchen2Products, null, 2L, actionCode, socketClientId, brand);
                }

                if (busService.isEnabled(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, kitchen2Products, 2L);
                    dispatcher.setReceiptType(printType);
                    dispatcher.setReceiptStatus(hangReceipt.getFlag());
                    busService.post(dispatcher, 2L);
                }
            }

            if (kitchen3Products.size() > 0) {
                supportReceipt.setValue(3L);
                supportKitchenOrder.setValue(3L);
                if (busService.isEnabled(supportKitchenOrder)) {
                    printKitchenOrder(inTicket, kitchen3Products, null, 3L, actionCode, socketClientId, brand);
                }

                if (busService.isEnabled(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, kitchen3Products, 3L);
                    dispatcher.setReceiptType(printType);
                    dispatcher.setReceiptStatus(hangReceipt.getFlag());
                    busService.post(dispatcher, 3L);
                }
            }

            if (allKitchenProducts.size() > 0) {
                supportReceipt.setValue(0L);
                supportKitchenOrder.setValue(0L);
                if (busService.isEnabled(supportKitchenOrder)) {
                    printKitchenOrder(inTicket, allKitchenProducts, null, 0L, actionCode, socketClientId, brand);
                }

                if (busService.isEnabled(supportReceipt)) {
                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, allKitchenProducts, 0L);
                    dispatcher.setReceiptType(printType);
                    dispatcher.setReceiptStatus(hangReceipt.getFlag());
                    busService.post(dispatcher, 0L);
                }
            }
        } else {
            SyncCateDao syncCateDao = SyncCateDao.getInstance();
            // Maps each printer uid to its own list of deep copies. A product whose category lists
            // three printers is copied into three separate lists.
            Map<Long, List<Product>> printProductsMap = new HashMap<>();

            for (Product product : products) {
                List<SyncCate> syncCates = syncCateDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                if (syncCates.size() > 0) {
                    for (SyncCate cate : syncCates) {
                        String realPrinterUidStr = cate.getPrinterUids();
                        if (realPrinterUidStr != null && !realPrinterUidStr.equals("")) {
                            String[] uidsStr = realPrinterUidStr.split(",");

                            for (String uidStr : uidsStr) {
                                Long realPrinterUid = Long.parseLong(uidStr);
                                List<Product> printList = printProductsMap.get(realPrinterUid);
                                if (printList == null) {
                                    printList = new ArrayList<>(5);
                                }

                                printList.add(product.deepCopy());
                                printProductsMap.put(realPrinterUid, printList);
                            }
                        }
                    }
                }
            }

            // HashMap keys come back in no fixed order, so the order in which printers are posted
            // to can vary between runs.
            for (Long printerUid : printProductsMap.keySet()) {
                List<Product> printList = printProductsMap.get(printerUid);
                if (printList != null && printList.size() != 0) {
                    for (LocalUserPrinter lup : RamState.localUserPrinters) {
                        long uid = lup.getSyncUserPrinter().getUid();
                        if (uid == printerUid.longValue()) {
                            // Device type 0 prints through a ReceiptDispatcher, and any other
                            // device gets a KitchenOrder. The break stops after the first local
                            // printer with this uid.
                            if (lup.getDeviceType() == 0) {
                                ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, printList, printerUid.longValue());
                                dispatcher.setReceiptType(printType);
                                dispatcher.setReceiptStatus(hangReceipt.getFlag());
                                busService.post(dispatcher, printerUid);
                            } else {
                                printKitchenOrder(inTicket, printList, null, uid, actionCode, socketClientId, brand);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only statuses 0 and 8 print anything. The label job is posted asynchronously with its copies
     * set to the status value itself, and RamState.printLabels gets the same status.
     */
    public static void sendStatusUpdate(HangReceipt hangReceipt) {
        if (hangReceipt.getStatus() == 0 || hangReceipt.getStatus() == 8) {
            Ticket inTicket = HangOrderManager.toTicket(hangReceipt);
            SdkTicket sdkTicket = inTicket.getSdkTicket();
            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
            }

            List<Product> products = hangReceipt.getProducts();
            TicketLabelPrinter printJob = new TicketLabelPrinter(inTicket, products, 0L);
            printJob.setCopies(hangReceipt.getStatus());
            BusService.getInstance().postAsync(printJob);
            RamState.printLabels(inTicket, products, hangReceipt.getStatus());
        }

    }

    /**
     * Shorthand for processHangReceipt with kitchen printing switched on, so only skipKitchen can
     * suppress the kitchen tickets.
     */
    public static void saveHangReceipt(HangReceipt hangReceipt, boolean skipKitchen, boolean skipReceiptOnHost) {
        HangOrderManager.processHangReceipt(hangReceipt, skipKitchen, skipReceiptOnHost, true);
    }

    /**
     * Prints everything a receipt needs. Kitchen tickets print when skipKitchen is false and
     * printKitchen is true. Labels, and possibly the customer receipt, print when the status is 0,
     * 9 or 10. Nothing here stores the receipt or changes RamState.
     */
    public static void processHangReceipt(HangReceipt hangReceipt, boolean skipKitchen, boolean skipReceiptOnHost, boolean printKitchen) {
        BusService busService = BusService.getInstance();
        Ticket inTicket = HangOrderManager.toTicket(hangReceipt);
        SdkTicket sdkTicket = inTicket.getSdkTicket();
        // A receipt with a web order number prints as a SELF_ORDER delivery in place of the type
        // toTicket chose.
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        List<Product> products = hangReceipt.getProducts();
        if (!skipKitchen && printKitchen) {
            int status = hangReceipt.getStatus();
            String socketClientId = hangReceipt.getCID();
            String brand = hangReceipt.getEdition();
            Integer flag = hangReceipt.getFlag();
            // Maps the receipt status to the kitchen order action code
            int actionCode;
            // The mapping matches printHangKitchenOrders. For example, status 9 from an appended
            // order falls through to action code 0, and status 3 gives 2.
            if (status == 1) {
                actionCode = -1;
            } else if (status != 2 && status != 6) {
                if (status == 3) {
                    actionCode = 2;
                } else if (status == 4) {
                    actionCode = -164131;
                } else if (status == 5) {
                    actionCode = -164132;
                } else {
                    actionCode = 0;
                }
            } else {
                actionCode = 1;
            }

            int printType = status;
            if (status == 4 || status == 5) {
                printType = 1;
            }

            sdkTicket.setRefund(printType == 1 ? 1 : 0);
            StringUtil.isNullOrEmpty(AppSettings.isW58Kitchen ? AppSettings.kitchenTemplate : AppSettings.kitchenTemplate80);
            if (!AppSettings.autoDiscountEnabled) {
                List<Product> allKitchenProducts = new ArrayList<>();
                List<Product> kitchen1Products = new ArrayList<>();
                List<Product> kitchen2Products = new ArrayList<>();
                List<Product> kitchen3Products = new ArrayList<>();

                // A product flagged for several kitchens goes into every matching kitchen list but
                // only once into allKitchenProducts. That last list goes to printer 0. Example:
                // a product with attribute2 and attribute4 set goes to the kitchen 1 and kitchen 3
                // lists, and once to printer 0.
                for (Product product : products) {
                    boolean allKitchenAdded = false;
                    String att = product.getSdkProduct().getAttribute2();
                    if (att != null && att.equalsIgnoreCase("y")) {
                        kitchen1Products.add(product);
                        allKitchenProducts.add(product);
                        allKitchenAdded = true;
                    }

                    att = product.getSdkProduct().getAttribute3();
                    if (att != null && att.equalsIgnoreCase("y")) {
                        kitchen2Products.add(product);
                        if (!allKitchenAdded) {
                            allKitchenProducts.add(product);
                            allKitchenAdded = true;
                        }
                    }

                    att = product.getSdkProduct().getAttribute4();
                    if (att != null && att.equalsIgnoreCase("y")) {
                        kitchen3Products.add(product);
                        if (!allKitchenAdded) {
                            allKitchenProducts.add(product);
                        }
                    }
                }

                // One key pair is reused for printers 1, 2, 3 and 0 in that order. Each block sets
                // the printer id before asking isEnabled.
                SupportPrintType supportReceipt = new SupportPrintType(ReceiptDispatcher.class, 1L);
                SupportPrintType supportKitchenOrder = new SupportPrintType(KitchenOrder.class, 1L);
                if (kitchen1Products.size() > 0) {
                    if (busService.isEnabled(supportKitchenOrder)) {
                        printKitchenOrder(inTicket, kitchen1Products, null, 1L, actionCode, socketClientId, brand);
                    }

                    if (busService.isEnabled(supportReceipt)) {
                        ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, kitchen1Products, 1L);
                        dispatcher.setReceiptType(printType);
                        dispatcher.setReceiptStatus(flag);
                        busService.post(dispatcher, 1L);
                    }
                }

                if (kitchen2Products.size() > 0) {
                    supportReceipt.setValue(2L);
                    supportKitchenOrder.setValue(2L);
                    if (busService.isEnabled(supportKitchenOrder)) {
                        printKitchenOrder(inTicket, kitchen2Products, null, 2L, actionCode, socketClientId, brand);
                    }

                    if (busService.isEnabled(supportReceipt)) {
                        ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, kitchen2Products, 2L);
                        dispatcher.setReceiptType(printType);
                        dispatcher.setReceiptStatus(flag);
                        busService.post(dispatcher, 2L);
                    }
                }

                if (kitchen3Products.size() > 0) {
                    supportReceipt.setValue(3L);
                    supportKitchenOrder.setValue(3L);
                    if (busService.isEnabled(supportKitchenOrder)) {
                        printKitchenOrder(inTicket, kitchen3Products, null, 3L, actionCode, socketClientId, brand);
                    }

                    if (busService.isEnabled(supportReceipt)) {
                        ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, kitchen3Products, 3L);
                        dispatcher.setReceiptType(printType);
                        dispatcher.setReceiptStatus(flag);
                        busService.post(dispatcher, 3L);
                    }
                }

                if (allKitchenProducts.size() > 0) {
                    supportReceipt.setValue(0L);
                    supportKitchenOrder.setValue(0L);
                    if (busService.isEnabled(supportKitchenOrder)) {
                        printKitchenOrder(inTicket, allKitchenProducts, null, 0L, actionCode, socketClientId, brand);
                    }

                    if (busService.isEnabled(supportReceipt)) {
                        ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, allKitchenProducts, 0L);
                        dispatcher.setReceiptType(printType);
                        dispatcher.setReceiptStatus(flag);
                        busService.post(dispatcher, 0L);
                    }
                }
            } else {
                SyncCateDao syncCateDao = SyncCateDao.getInstance();
                Map<Long, List<Product>> printProductsMap = new HashMap<>();

                // Each product's category rows are queried by product uid, and every listed
                // printer uid gets its own deep copy of the product.
                for (Product product : products) {
                    List<SyncCate> syncCates = syncCateDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                    if (syncCates.size() > 0) {
                        for (SyncCate cate : syncCates) {
                            String realPrinterUidStr = cate.getPrinterUids();
                            if (realPrinterUidStr != null && !realPrinterUidStr.equals("")) {
                                String[] uidsStr = realPrinterUidStr.split(",");

                                for (String uidStr : uidsStr) {
                                    Long realPrinterUid = Long.parseLong(uidStr);
                                    List<Product> printList = printProductsMap.get(realPrinterUid);
                                    if (printList == null) {
                                        printList = new ArrayList<>(5);
                                    }

                                    printList.add(product.deepCopy());
                                    printProductsMap.put(realPrinterUid, printList);
                                }
                            }
                        }
                    }
                }

                for (Long printerUid : printProductsMap.keySet()) {
                    List<Product> printList = printProductsMap.get(printerUid);
                    if (printList != null && printList.size() != 0) {
                        for (LocalUserPrinter lup : RamState.localUserPrinters) {
                            long uid = lup.getSyncUserPrinter().getUid();
                            if (uid == printerUid.longValue()) {
                                // Device type 0 receives a ReceiptDispatcher with the print type
                                // and flag. Any other matched device receives a kitchen order.
                                // Either way the loop stops at the first matching local printer.
                                if (lup.getDeviceType() == 0) {
                                    ReceiptDispatcher dispatcher = new ReceiptDispatcher(inTicket, printList, printerUid.longValue());
                                    dispatcher.setReceiptType(printType);
                                    dispatcher.setReceiptStatus(flag);
                                    busService.post(dispatcher, printerUid);
                                    break;
                                }

                                printKitchenOrder(inTicket, printList, null, uid, actionCode, socketClientId, brand);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Statuses 0, 9 and 10, meaning new, appended and goods-queue orders as set by
        // buildHangReceipt, always post a label job and then decide about the customer receipt.
        if (hangReceipt.getStatus() == 0 || hangReceipt.getStatus() == 9 || hangReceipt.getStatus() == 10) {
            TicketLabelPrinter printJob = new TicketLabelPrinter(inTicket, products, 0L);
            busService.postAsync(printJob);
            RamState.printLabels(inTicket, products, 0);

            // On the host, where ticketFunction is 0, with multi-language off and
            // skipReceiptOnHost true, no customer receipt is printed. Any other ticket function
            // prints one regardless of the skip flag.
            if (AppSettings.ticketFunction != 0 || AppSettings.multiLanguageEnabled || !skipReceiptOnHost) {
                int printerType = AppSettings.printerType;
                // Printer types 0 and 7 never get the receipt. Type 5 gets it only when
                // HangPrintHelper reports receipt printing enabled, and every other type always
                // gets it.
                if (printerType != 0 && printerType != 7 && (printerType != 5 || HangPrintHelper.isReceiptPrintEnabled())) {
                    TicketReceipt ticketReceipt = new TicketReceipt(inTicket, products);
                    busService.postAsync(ticketReceipt);
                }
            }
        }

    }

    /**
     * Prints only the customer receipt. It uses the same ticket-function, multi-language and skip
     * test as processHangReceipt, but blocks printer types 0 and 5 and lets type 7 through.
     */
    public static void printReceipt(HangReceipt hangReceipt, boolean skipReceiptOnHost) {
        if ((AppSettings.ticketFunction != 0 || AppSettings.multiLanguageEnabled || !skipReceiptOnHost) && AppSettings.printerType != 0 && AppSettings.printerType != 5) {
            Ticket inTicket = toTicket(hangReceipt);
            SdkTicket sdkTicket = inTicket.getSdkTicket();
            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
            }

            List<Product> products = hangReceipt.getProducts();
            TicketReceipt ticketReceipt = new TicketReceipt(inTicket, products);
            BusService.getInstance().postAsync(ticketReceipt);
        }

    }

    /**
     * Prints the product labels of a receipt, as processHangReceipt does for statuses 0, 9 and 10,
     * without the kitchen orders or the customer receipt.
     */
    public static void printLabel(HangReceipt hangReceipt) {
        Ticket inTicket = toTicket(hangReceipt);
        List<Product> products = hangReceipt.getProducts();
        TicketLabelPrinter printJob = new TicketLabelPrinter(inTicket, products, 0L);
        BusService.getInstance().postAsync(printJob);
        // The label count passed here is always 0, matching the call in processHangReceipt.
        RamState.printLabels(inTicket, products, 0);
    }

    /**
     * Prints a receipt through ReceiptBuilder. When inputMoney is given, it replaces the ticket
     * total, and the receipt's stored amount is left as it was. No printer-type or ticket-function
     * checks apply here.
     */
    public static void printReceiptWithAmount(HangReceipt hangReceipt, BigDecimal inputMoney) {
        Ticket inTicket = toTicket(hangReceipt);
        if (inputMoney != null) {
            inTicket.getSdkTicket().setTotalAmount(inputMoney);
        }

        SdkTicket sdkTicket = inTicket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        List<Product> products = hangReceipt.getProducts();
        BusService.getInstance().postAsync(new ReceiptBuilder(inTicket, products));
    }

    /**
     * Prints a single product as its own receipt with the given status. The clone keeps every
     * receipt field except products, which holds one deep copy of the product. The new receipt is
     * only printed through saveHangReceipt and is not stored here.
     */
    public static void splitProductToHang(HangReceipt hangReceipt, Product product, int status) {
        HangReceipt newHangReceipt = hangReceipt.deepCloneWithoutProducts();
        List<Product> products = new ArrayList<>();
        products.add(product.deepCopy());
        newHangReceipt.setProducts(products);
        newHangReceipt.setStatus(status);
        saveHangReceipt(newHangReceipt, false, false);
    }

    /**
     * Turns a discount session into priced products in display order. Single products get position
     * 0 in their group. Each combo group gets one shared batch uid, order number and package built
     * from the combo group, quantity and subtotal. Empty input gives amount 0 and an empty list,
     * but the fees are still read from the session.
     */
    public static PromotionResult calculatePromotionResult(DiscountSession discountResult, List<Product> products) {
        BigDecimal amount = BigDecimal.ZERO;
        List<Product> finalProducts = new LinkedList<>();
        if (products.size() > 0) {
            amount = discountResult.getFinalPayable();
            Logger.printChunked("amount = " + amount);
            CopyOnWriteArrayList<GroupProduct> groupProducts = SellingManager.buildGroupProducts(discountResult, products);
            int groupLen = groupProducts.size();

            // Example: groups [main A, combo {B, C}] give A index 0 position 0, B index 1 position
            // 0 and C index 1 position 1. B and C share one group batch uid.
            for (int j = 0; j < groupLen; ++j) {
                GroupProduct groupProduct = groupProducts.get(j);
                Product mainProduct = groupProduct.getMainProduct();
                if (mainProduct != null) {
                    mainProduct.setGroupIndex(j);
                    mainProduct.setGroupPosition(0);
                    finalProducts.add(mainProduct);
                } else {
                    List<Product> groupProductList = groupProduct.getGroupProducts();
                    long groupBatchUid = NumberUtils.generateTimestampId();
                    String orderNo = "" + NumberUtils.generateTimestampId();
                    SdkPromotionComboGroup comboGroup = groupProduct.getPromotionComboGroup();

                    for (int k = 0; k < groupProductList.size(); ++k) {
                        Product groupItem = groupProductList.get(k);
                        groupItem.setGroupIndex(j);
                        groupItem.setGroupPosition(k);
                        groupItem.setGroupUid(groupProduct.getGroupUid());
                        groupItem.setGroupBatchUId(groupBatchUid);
                        groupItem.setTicketItemPackage(TicketItemPackage.createTicketItemPackage(comboGroup, groupProduct.getGroupQty(), orderNo, groupProduct.getGroupSubtotal()));
                        finalProducts.add(groupItem);
                    }
                }
            }

            // Sorts by ascending getOrder. Collections.sort is stable, so products with equal
            // order keep their grouping order.
            Collections.sort(finalProducts, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    int o1 = p1.getOrder();
                    int o2 = p2.getOrder();
                    if (o1 < o2) {
                        return -1;
                    } else {
                        return o1 > o2 ? 1 : 0;
                    }
                }
            });
        }

        PromotionResult promotionResult = new PromotionResult();
        promotionResult.setAmount(amount);
        promotionResult.setProducts(finalProducts);
        promotionResult.setTaxFee(discountResult.getMoneyWithTax());
        promotionResult.setServiceFee(discountResult.getServiceFee());
        return promotionResult;
    }

    /**
     * Writes repriced products back into the receipts they came from. Each receipt keeps the
     * products whose hangReceiptUid matches, its amount becomes their sum, its fees are zeroed and
     * it is saved. The whole group's fees then go onto the first receipt, so the list must not be
     * empty. Returns a deep copy of the product matching productTarget, or null.
     */
    public static Product applyPromotionToReceipts(List<HangReceipt> hangReceipts, Product productTarget, PromotionResult promotionResult) {
        List<Product> referProducts = promotionResult.getProducts();
        Product foundProduct = null;

        for (HangReceipt hangReceipt : hangReceipts) {
            boolean found = false;
            long hangReceiptUid = hangReceipt.getUid();
            Logger.printChunked("receiptUid = " + hangReceiptUid);
            List<Product> finalProducts = new ArrayList<>(10);
            BigDecimal finalAmount = BigDecimal.ZERO;

            for (Product referProduct : referProducts) {
                Logger.printChunked("product = " + referProduct.getSdkProduct().getName() + ", qty = " + referProduct.getQty());
                // Matching is by the hangReceiptUid stamped on each product before calculation. A
                // product whose stamp matches no receipt in the list is dropped from all of them.
                if (referProduct.getHangReceiptUid() == hangReceiptUid) {
                    Logger.printChunked("receiptUid same");
                    finalProducts.add(referProduct);
                    finalAmount = finalAmount.add(referProduct.getAmount());
                }

                // found is reset for every receipt, so the matching product is copied again on
                // each outer pass, and the copy from the last pass is returned.
                if (productTarget != null && referProduct.getHangReceiptUid() == productTarget.getHangReceiptUid() && referProduct.getHangItemUid() == productTarget.getHangItemUid() && !found) {
                    foundProduct = referProduct.deepCopy();
                    found = true;
                }
            }

            Logger.printChunked("receiptAmount = " + finalAmount);
            hangReceipt.setProducts(finalProducts);
            hangReceipt.setAmount(finalAmount);
            hangReceipt.setTaxFee(BigDecimal.ZERO);
            hangReceipt.setServiceFee(BigDecimal.ZERO);
            HangDataStore.getInstance().save(hangReceipt);
        }

        // The fees of the whole group are carried by the first receipt
        BigDecimal taxFee = promotionResult.getTaxFee();
        BigDecimal serviceFee = promotionResult.getServiceFee();
        HangReceipt firstReceipt = hangReceipts.get(0);
        BigDecimal finalAmount = firstReceipt.getAmount();
        // Example: the first receipt holds 100, the tax fee is 5 and the service fee 10, so it
        // becomes 115, or 110 with ticket barcodes on. The tax is still recorded in either case.
        // serviceFee is added without a null check.
        if (!AppSettings.ticketBarcodeEnabled && taxFee != null) {
            finalAmount = finalAmount.add(taxFee);
        }

        finalAmount = finalAmount.add(serviceFee);
        firstReceipt.setAmount(finalAmount);
        firstReceipt.setTaxFee(taxFee);
        firstReceipt.setServiceFee(serviceFee);
        HangDataStore.getInstance().save(firstReceipt);
        return foundProduct;
    }

    /**
     * Deletes receipts in queue-number mode, matching on mark number ignoring case. With all set,
     * every receipt sharing the mark number goes. Otherwise only the first one with the same mark
     * number and datetime goes. Store rows, hangOrderItem rows and list entries are all removed.
     */
    public static void removeHangReceipts(List<HangReceipt> hangReceipts, boolean all) {
        for (HangReceipt receipt : hangReceipts) {
            String markNo = receipt.getMarkNO();
            String dateTime = receipt.getDatetime();
            List<HangReceipt> delItems = new ArrayList<>();

            for (HangReceipt candidate : RamState.hangReceipts) {
                if (all) {
                    if (candidate.getMarkNO().equalsIgnoreCase(markNo)) {
                        delItems.add(candidate);
                    }
                    // Matches are collected first and removed after the scan, because removing
                    // from RamState.hangReceipts while iterating it would throw
                    // ConcurrentModificationException.
                    continue;
                }

                if (candidate.getMarkNO().equalsIgnoreCase(markNo) && candidate.getDatetime().equals(dateTime)) {
                    delItems.add(candidate);
                    break;
                }
            }

            if (delItems.size() > 0) {
                for (HangReceipt delItem : delItems) {
                    dataStore.delete(delItem);
                    DatabaseHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + delItem.getUid()});
                }

                RamState.hangReceipts.removeAll(delItems);
            }
        }

    }

    /**
     * Removes whole order groups by sameId and reports whether anything was removed. In table mode
     * each sameId must map to a list, and clearTableReceipts also frees the tables. In
     * queue-number mode, every receipt sharing a mark number with a removed one goes too. Unless
     * withoutMerge is set, the removed receipts are first merged into one receipt with status 1
     * and printed.
     */
    public static final boolean removeHangReceiptsBySameIds(List<Long> sameIds, boolean withoutMerge) {
        List<HangReceipt> delHangReceipts = new ArrayList<>(10);
        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            for (Long sameId : sameIds) {
                delHangReceipts.addAll(RamState.hangReceiptsByTable.get(sameId));
            }

            clearTableReceipts(delHangReceipts);
            HangReceiptHelper.logReceipts(delHangReceipts);
        } else {
            for (HangReceipt r : RamState.hangReceipts) {
                if (sameIds.contains(r.getSameId()) && !delHangReceipts.contains(r)) {
                    delHangReceipts.add(r);
                }
            }

            List<HangReceipt> sameMarkReceipts = new ArrayList<>(10);

            for (HangReceipt delReceipt : delHangReceipts) {
                String markNo = delReceipt.getMarkNO();

                for (HangReceipt hr : RamState.hangReceipts) {
                    if (!delHangReceipts.contains(hr) && markNo.equals(hr.getMarkNO())) {
                        sameMarkReceipts.add(hr);
                    }
                }
            }

            delHangReceipts.addAll(sameMarkReceipts);
        }

        if (ListUtils.isNotEmpty(delHangReceipts) && !withoutMerge) {
            HangReceipt mergedReceipt = mergeHangReceipts(delHangReceipts);
            // Status 1 makes processHangReceipt use action code -1 and print type 1. The kitchen
            // order is then numbered by sell ticket uid and the ticket is flagged as a refund.
            mergedReceipt.setStatus(1);
            saveHangReceipt(mergedReceipt, false, false);
        }

        for (HangReceipt r : delHangReceipts) {
            Logger.printChunked("removeHangReceiptBySameIds delHangReceipt");
            HangDataStore.getInstance().delete(r);
        }

        RamState.hangReceipts.removeAll(delHangReceipts);
        // The result is read before the list is cleared, because clearing would make it always
        // false.
        boolean hasPendingHangOrders = ListUtils.isNotEmpty(delHangReceipts);
        delHangReceipts.clear();
        return hasPendingHangOrders;
    }

    /**
     * Frees the tables of each given receipt's order group. It deletes the group's store rows and
     * item rows, updates every table the receipt lists, then drops the group from both in-memory
     * indexes. The receipt's tables must not be empty. If their area is missing, the method
     * returns and skips every remaining receipt.
     */
    public static void clearTableReceipts(List<HangReceipt> delHangReceipts) {
        for (HangReceipt receipt : delHangReceipts) {
            long sameId = receipt.getSameId();
            List<HangReceipt> sameIdReceipts = RamState.hangReceiptsByTable.get(sameId);
            if (ListUtils.isNotEmpty(sameIdReceipts)) {
                Logger.printChunked("delHangReceipts.size = " + sameIdReceipts.size());

                for (HangReceipt delHangReceipt : sameIdReceipts) {
                    dataStore.delete(delHangReceipt);
                    DatabaseHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + delHangReceipt.getUid()});
                }

                List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
                SdkRestaurantArea area = null;

                for (SdkRestaurantArea candidate : RamState.restaurantAreas) {
                    if (candidate.getUid() == tables.get(0).getRestaurantAreaUid()) {
                        area = candidate;
                        break;
                    }
                }

                if (area == null) {
                    return;
                }

                for (SdkRestaurantTable table : tables) {
                    List<Long> sameIdList = RamState.tableGroupMap.get(table.getUid());
                    if (sameIdList == null) {
                        continue;
                    }

                    List<SdkRestaurantTable> areaTables = area.getSdkRestaurantTables();
                    // A table that held only this group is reset to empty, with amount 0, cnt 0,
                    // blank datetime and show name, and sameId -1. Its tableGroupMap entry is then
                    // removed.
                    if (sameIdList.size() == 1) {
                        for (SdkRestaurantTable t : areaTables) {
                            if (t.getUid() == table.getUid()) {
                                t.setAmount(BigDecimal.ZERO);
                                t.setCnt(0);
                                t.setDatetime("");
                                t.setSameId(-1L);
                                t.setShowState(0);
                                t.setServiceState(0);
                                t.setShowName("");
                            }
                        }

                        RamState.tableGroupMap.remove(Long.valueOf(table.getUid()));
                        continue;
                    }

                    // Example: a table holds groups A and B, and A is removed with cnt 2. The
                    // table's cnt drops from 5 to 3, its amount becomes the sum of B's receipts,
                    // its show name becomes B's, and its state becomes 1 unless it was 5. With
                    // three or more groups, only cnt changes.
                    if (sameIdList.size() > 1) {
                        for (SdkRestaurantTable t : areaTables) {
                            if (t.getUid() == table.getUid()) {
                                t.setCnt(t.getCnt() - receipt.getCnt());
                                if (sameIdList.size() == 2) {
                                    // The other order still left on this table
                                    long leftSameId = -1L;
                                    for (Long l : sameIdList) {
                                        if (receipt.getSameId() != l.longValue()) {
                                            leftSameId = l;
                                            break;
                                        }
                                    }

                                    List<HangReceipt> hangReceipts = RamState.hangReceiptsByTable.get(leftSameId);
                                    BigDecimal totalAmount = BigDecimal.ZERO;

                                    for (HangReceipt r : hangReceipts) {
                                        totalAmount = totalAmount.add(r.getAmount());
                                    }

                                    if (ListUtils.isNotEmpty(hangReceipts)) {
                                        t.setShowName(hangReceipts.get(0).getShowName());
                                    }

                                    t.setAmount(totalAmount);
                                    if (t.getShowState() != 5) {
                                        t.setShowState(1);
                                    }
                                }
                            }
                        }

                        // Boxing makes this List.remove(Object), which removes the matching sameId
                        // value rather than treating it as an index. Tables of a combined order
                        // can share this list, so the removal is seen through each of their keys.
                        sameIdList.remove(Long.valueOf(receipt.getSameId()));
                    }
                }

                RamState.hangReceiptsByTable.remove(Long.valueOf(receipt.getSameId()));
                RamState.hangReceipts.removeAll(sameIdReceipts);
            }
        }
    }

    /**
     * Shorthand that also refreshes the table display after regrouping.
     */
    public static void updateHangReceipt(HangReceipt hangReceipt, boolean supportSplit) {
        updateHangReceiptAndTables(hangReceipt, supportSplit, true);
    }

    /**
     * Takes one receipt out of its order group and reprices the rest. A group of one is cleared
     * completely along with its tables. Otherwise a nonzero cnt is moved to the group's second
     * receipt, the receipt is deleted from the store and the list, and promotions are recalculated
     * over the remaining products. The group must exist in hangReceiptsByTable.
     */
    public static void updateHangReceiptAndTables(HangReceipt hangReceipt, boolean supportSplit, boolean refreshTables) {
        long sameId = hangReceipt.getSameId();
        List<HangReceipt> groupReceipts = RamState.hangReceiptsByTable.get(sameId);
        if (groupReceipts.size() == 1) {
            clearTableReceipts(groupReceipts);
            return;
        }

        if (groupReceipts.size() > 1 && hangReceipt.getCnt() != 0) {
            HangReceipt receipt = groupReceipts.get(1);
            receipt.setCnt(hangReceipt.getCnt());
            dataStore.update(receipt);
            if (groupReceipts.size() > 2) {
                for (int i = 2; i < groupReceipts.size(); ++i) {
                    receipt = groupReceipts.get(i);
                }
            }
        }

        dataStore.delete(hangReceipt);
        List<HangReceipt> removedReceipts = new ArrayList<>();

        for (HangReceipt receipt : groupReceipts) {
            if (receipt.getUid() == hangReceipt.getUid()) {
                removedReceipts.add(receipt);
            }
        }

        groupReceipts.removeAll(removedReceipts);
        RamState.hangReceiptsByTable.put(sameId, groupReceipts);
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        SdkRestaurantArea foundArea = null;

        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            if (area.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                foundArea = area;
                break;
            }
        }

        // If no area matches, the method returns after the receipt has been removed from the
        // group, but before any repricing.
        if (foundArea == null) {
            return;
        }

        List<Product> products = new LinkedList<>();
        SdkCustomer customer = null;

        for (HangReceipt groupReceipt : groupReceipts) {
            List<Product> receiptProducts = groupReceipt.getProducts();

            for (Product receiptProduct : receiptProducts) {
                // Each product is stamped with its receipt uid, so that the priced products coming
                // back from the calculator can be split back per receipt below.
                receiptProduct.setHangReceiptUid(groupReceipt.getUid());
            }

            products.addAll(receiptProducts);
            if (customer == null && groupReceipt.getSdkCustomer() != null) {
                customer = groupReceipt.getSdkCustomer();
            }
        }

        DiscountCalculator calculator = supportSplit ? DiscountCalculator.getInstance(2) : DiscountCalculator.getInstance(1);
        DiscountSession discountSession = calculator.calculateWithoutCoupons(products, customer, false);
        PromotionResult promotionResult = calculatePromotionResult(discountSession, products);
        Logger.printChunked("refreshPromotionResults amount = " + String.valueOf(promotionResult.amount));

        // Each remaining receipt gets back the products stamped with its uid and their summed
        // amount. The receipt is saved to both HangDataStore and ReceiptDao, and its fees are left
        // as they were.
        for (HangReceipt groupReceipt : groupReceipts) {
            long receiptUid = groupReceipt.getUid();
            List<Product> finalProducts = new ArrayList<>(10);
            BigDecimal finalAmount = BigDecimal.ZERO;

            for (Product product : promotionResult.products) {
                if (product.getHangReceiptUid() == receiptUid) {
                    finalProducts.add(product);
                    finalAmount = finalAmount.add(product.getAmount());
                }
            }

            groupReceipt.setProducts(finalProducts);
            groupReceipt.setAmount(finalAmount);
            dataStore.save(groupReceipt);
            ReceiptDao.getInstance().save(groupReceipt);
        }

        RamState.hangReceiptsByTable.put(hangReceipt.getSameId(), groupReceipts);
        if (!refreshTables) {
            return;
        }

        // Each table of the removed receipt must still have a group list. A table with one group
        // shows the new promotion total. A table with several groups loses the receipt's cnt and
        // shows the sum over all its groups.
        for (SdkRestaurantTable table : sdkRestaurantTables) {
            List<Long> sameIdList = RamState.tableGroupMap.get(table.getUid());
            List<SdkRestaurantTable> areaTables = foundArea.getSdkRestaurantTables();
            if (sameIdList.size() == 1) {
                for (SdkRestaurantTable t : areaTables) {
                    if (t.getUid() == table.getUid()) {
                        t.setAmount(promotionResult.amount);
                    }
                }
                continue;
            }

            if (sameIdList.size() > 1) {
                for (SdkRestaurantTable t : areaTables) {
                    if (t.getUid() == table.getUid()) {
                        t.setCnt(t.getCnt() - hangReceipt.getCnt());
                        BigDecimal newAmount = BigDecimal.ZERO;

                        for (Long groupSameId : sameIdList) {
                            for (HangReceipt groupReceipt : RamState.hangReceiptsByTable.get(groupSameId)) {
                                newAmount = newAmount.add(groupReceipt.getAmount());
                            }
                        }

                        t.setAmount(newAmount);
                    }
                }
            }
        }
    }

    /**
     * Adds a receipt to an existing order group and reprices the whole group. In table mode, it
     * collects the combos and products of every receipt in the group, applies the customer
     * discount, recalculates, writes the prices back through applyPromotionToReceipts and
     * refreshes the first table's amount. Without areas it only inserts and appends.
     */
    private static void storeHangReceipt(HangReceipt hangReceipt, boolean supportSplit) {
        SdkCustomer customer = hangReceipt.getSdkCustomer();
        dataStore.insert(hangReceipt);
        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            List<HangReceipt> groupReceipts = RamState.hangReceiptsByTable.get(hangReceipt.getSameId());
            if (groupReceipts == null) {
                groupReceipts = new ArrayList<>();
                groupReceipts.add(hangReceipt);
                RamState.hangReceiptsByTable.put(hangReceipt.getSameId(), groupReceipts);
            } else {
                groupReceipts.add(hangReceipt);
            }

            List<Product> products = new LinkedList<>();
            // The session's combo list is reset before the loop, so that addExpectPromotions fills
            // it only with this group's combos, which mergeHangReceipts reads later.
            RamState.sessionData.saleData.comboGroups = new ArrayList<>(1);

            for (HangReceipt groupReceipt : groupReceipts) {
                List<Product> receiptProducts = groupReceipt.getProducts();

                for (Product receiptProduct : receiptProducts) {
                    receiptProduct.setHangReceiptUid(groupReceipt.getUid());
                }

                products.addAll(receiptProducts);
                // The new receipt's own customer wins. Otherwise the first group receipt that has
                // a customer supplies it.
                if (customer == null && groupReceipt.getSdkCustomer() != null) {
                    customer = groupReceipt.getSdkCustomer();
                }

                addExpectPromotions(groupReceipt);
            }

            DiscountCalculator calculator = supportSplit ? DiscountCalculator.getInstance(2) : DiscountCalculator.getInstance(1);
            SellingManager.applyCustomerDiscount(customer);
            DiscountSession discountSession = calculator.calculateWithoutCoupons(products, customer, false);
            PromotionResult promotionResult = calculatePromotionResult(discountSession, products);
            Logger.printChunked("refreshPromotionResults amount = " + promotionResult.getAmount());
            applyPromotionToReceipts(groupReceipts, null, promotionResult);
            RamState.hangReceiptsByTable.put(hangReceipt.getSameId(), groupReceipts);
            // Report receipts that ended up without products
            StringBuffer sb = new StringBuffer(128);

            for (HangReceipt receipt : groupReceipts) {
                if (ListUtils.isEmpty(receipt.getProducts())) {
                    sb.append(receipt.getUid());
                    sb.append(',');
                }
            }

            // The uids of receipts left without products are joined with commas and wrapped in a
            // message chosen by ticketFunction, 0 or otherwise. The message is reported under code
            // "3001".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                if (AppSettings.ticketFunction == 0) {
                    sb.insert(0, "主机结束追加挂单[");
                } else {
                    sb.insert(0, "分机结束追加挂单[");
                }

                ErrorReporter.report(sb.append("]单据商品为空").toString(), "3001", null, "");
            }

            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            SdkRestaurantTable firstSrt = sdkRestaurantTables.get(0);
            SdkRestaurantArea area = null;

            for (SdkRestaurantArea candidate : RamState.restaurantAreas) {
                if (candidate.getUid() == firstSrt.getRestaurantAreaUid()) {
                    area = candidate;
                    break;
                }
            }

            // If the area is missing, the method returns before the receipt is appended to
            // RamState.hangReceipts, even though it was already inserted into the store and the
            // group.
            if (area == null) {
                return;
            }

            List<Long> sameIdList = RamState.tableGroupMap.get(firstSrt.getUid());
            // Adding zero gives a separate BigDecimal with the same value. The amounts of the
            // other groups on the first table are added to it; for example, a promotion total of
            // 80 plus another group's 40 shows 120.
            BigDecimal newAmount = promotionResult.amount.add(BigDecimal.ZERO);

            for (Long key : sameIdList) {
                for (HangReceipt r : RamState.hangReceiptsByTable.get(key)) {
                    if (r.getSameId() != hangReceipt.getSameId()) {
                        newAmount = newAmount.add(r.getAmount());
                    }
                }
            }

            List<SdkRestaurantTable> areaTables = area.getSdkRestaurantTables();
            // A single table gets the new total. For a combined order, every listed table shows
            // that same total.
            if (sdkRestaurantTables.size() == 1) {
                for (SdkRestaurantTable t : areaTables) {
                    if (t.getUid() == firstSrt.getUid()) {
                        t.setAmount(newAmount);
                        Logger.printChunked("sdkRestaurantTable.setAmount = " + newAmount);
                        break;
                    }
                }
            } else {
                for (SdkRestaurantTable t : sdkRestaurantTables) {
                    for (SdkRestaurantTable areaTable : areaTables) {
                        if (areaTable.getUid() == t.getUid()) {
                            areaTable.setAmount(newAmount);
                            Logger.printChunked("areaTable.setAmount = " + newAmount);
                            break;
                        }
                    }
                }
            }

            products.clear();
        }

        RamState.hangReceipts.add(hangReceipt);
    }

    /**
     * Makes sure the session cart's combo list exists and appends the receipt's expected
     * promotions to it. Callers reset the list first when they need only one group's combos.
     */
    public static void addExpectPromotions(HangReceipt tmpHangReceipt) {
        SaleState shoppingCart = RamState.sessionData.saleData;
        if (shoppingCart.comboGroups == null) {
            shoppingCart.comboGroups = new ArrayList<>(1);
        }

        if (ListUtils.isNotEmpty(tmpHangReceipt.getExpectPromotions())) {
            RamState.sessionData.saleData.comboGroups.addAll(tmpHangReceipt.getExpectPromotions());
        }

    }

    /**
     * Fills an existing response the way createHangRespond fills a new one. In queue-number mode
     * the maps are nulled, and in table mode the flat list is nulled.
     */
    public static void fillHangRespond(SocketHangReceiptRespond hangRespond, int versionType) {
        if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            hangRespond.setSocketHangOrders(toSocketHangOrders(RamState.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
            hangRespond.setSameIdMap(null);
            hangRespond.setTableUidMap(null);
        } else {
            hangRespond.setSocketHangOrders(null);
            hangRespond.setSameIdMap(toSocketOrderMap(RamState.hangReceiptsByTable));
            hangRespond.setTableUidMap(RamState.tableGroupMap);
        }

    }

    /**
     * Keeps the sameId keys. Each group's receipts become wire orders sorted by datetime, since
     * table mode does not sort by mark number.
     */
    private static Map<Long, List<SocketHangOrder>> toSocketOrderMap(Map<Long, List<HangReceipt>> hangReceiptsMap) {
        Map<Long, List<SocketHangOrder>> socketOrdersMap = new HashMap<>();

        for (Long key : hangReceiptsMap.keySet()) {
            socketOrdersMap.put(key, toSocketHangOrders(hangReceiptsMap.get(key), HangJob.VERSIONTYPE_TABLE));
        }

        return socketOrdersMap;
    }

    /**
     * Sends the session cart to the host with a customer count of 0.
     */
    public static void sendDefaultHostOrder() {
        sendHostHangOrder(0);
    }

    /**
     * Turns the received sameId map back into receipt lists. A null map gives an empty map, and a
     * null conversion is skipped while its key stays in the map.
     */
    private static Map<Long, List<HangReceipt>> toHangReceiptMap(Map<Long, List<SocketHangOrder>> socketHangOrderMap) {
        Map<Long, List<HangReceipt>> hangReceiptsMap = new HashMap<>();
        if (socketHangOrderMap != null) {
            for (Long key : socketHangOrderMap.keySet()) {
                List<SocketHangOrder> socketOrders = socketHangOrderMap.get(key);
                List<HangReceipt> hangReceipts = new LinkedList<>();

                for (SocketHangOrder socketHangOrder : socketOrders) {
                    HangReceipt hangReceipt = fromSocketOrder(socketHangOrder);
                    if (hangReceipt == null) {
                        Logger.printChunked("net2Local == null");
                    } else {
                        hangReceipts.add(hangReceipt);
                    }
                }

                hangReceiptsMap.put(key, hangReceipts);
            }
        }

        return hangReceiptsMap;
    }

    /**
     * Sends the session's cart and mark number to the host as a type 2 ticket. The destination
     * tables come from the cart. The items carry tax but no group, batch or package fields. The
     * order's sameId is 0, and its flag is 5 only when the current held receipt has flag 5.
     */
    public static void sendHostHangOrder(int customerCount) {
        Logger.printChunked("XXXXXXXX add hang host order 222");
        SellingManager sellingManager = RamState.sessionData;
        SaleState shoppingCart = sellingManager.saleData;
        String markNo = sellingManager.markNo;
        List<Product> products = shoppingCart.productList;
        SdkCustomer customer = shoppingCart.customer;
        List<SdkRestaurantTable> destinationTables = shoppingCart.restaurantTables;
        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long sameId = NumberUtils.generateTimestampId();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtil.now();
        if (customer != null) {
            SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                customerDiscount = customerCategory.getDiscount();
            } else {
                customerDiscount = customer.getDiscount();
            }
        }

        for (Product mp : products) {
            SdkProduct product = mp.getSdkProduct();
            Logger.printChunked("999111 dst = " + mp.getManualDiscount());
            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (mp.getTags() != null && mp.getTags().size() > 0) {
                for (SdkProductAttribute attribute : mp.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(attribute));
                }
            }

            List<Long> guiderUidList = new ArrayList<>();
            List<SdkGuider> sdkGuiderList = mp.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiderList)) {
                for (SdkGuider guider : sdkGuiderList) {
                    guiderUidList.add(guider.getUid());
                }
            }

            SdkGuider guider = shoppingCart.guider;
            if (guider != null && !guiderUidList.contains(guider.getUid())) {
                guiderUidList.add(shoppingCart.guider.getUid());
            }

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(mp.getManualDiacountType() == 0 ? mp.getManualDiscount() : mp.getManualDiscount().negate(), customerDiscount, mp.getAmount(), null, sameId, product.getBuyPrice(), product.getIsCustomerDiscount(), product.getCustomerPrice(), product.getName(), product.getSellPrice(), product.getUid(), mp.getPromotionUid(), mp.getQty(), NumberUtils.generateTimestampId(), mp.getRemarks(), existingRemarks, 0, null, guiderUidList);
            socketHangOrderItem.setSpecifiedPrice(product.getSellPrice());
            socketHangOrderItem.setTaxFee(mp.getTaxFee());
            socketHangOrderItems.add(socketHangOrderItem);
        }

        // With no current held receipt the flag stays 0. Otherwise only 5 is kept.
        Integer flag = 0;
        HangReceipt hangReceipt = RamState.sessionData.currentHangReceipt;
        if (hangReceipt != null) {
            flag = hangReceipt.getFlag();
            if (flag != 5) {
                flag = 0;
            }
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(RamState.cashierData.getLoginCashier().getUid(), DateUtil.now(), shoppingCart.defaultAmount, null, socketHangOrderItems, 0, null, null, shoppingCart.totalAmount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNo, NumberUtils.generateTimestampId(), customer, destinationTables, customerCount, 0L, flag, null);
        socketHangOrder.setRemark(shoppingCart.remarkText);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(shoppingCart.discountResult.getMoneyWithTax());
        socketHangOrder.setServiceFee(shoppingCart.discountResult.getServiceFee());
        if (destinationTables != null && destinationTables.size() != 0) {
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea tmp : RamState.restaurantAreas) {
                if (tmp.getUid() == destinationTables.get(0).getRestaurantAreaUid()) {
                    area = tmp;
                    break;
                }
            }

            SdkRestaurantArea picArea = new SdkRestaurantArea(0L);
            if (area.getUid() != 0L) {
                picArea.setName(area.getName());
                picArea.setUid(area.getUid());
            }

            socketHangOrder.setSdkRestaurantArea(picArea);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamState.account.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        HangSocketClient.addJob(hangTicket);
    }

    /**
     * Builds a receipt from a cart, changing the cart's products in place. Each product gets a
     * hang item uid if it has none and is stamped with this receipt's uid. When appending to a
     * base receipt, the tables, sameId, customer count and flag come from that receipt and the
     * status is 9. Goods-queue orders get flag 5 and status 10. Anything else gets 0 and 0.
     */
    public static HangReceipt buildHangReceipt(long uid, long sameId, SaleState shoppingCart, String markNo, boolean goodsQueueCheckbox, HangReceipt tmpHangReceipt) {
        List<Product> products = shoppingCart.productList;
        SdkCustomer customer = shoppingCart.customer;
        List<Product> kitchenProducts = new ArrayList<>();

        for (Product mp : products) {
            if (mp.getHangItemUid() == 0L) {
                mp.setHangItemUid(NumberUtils.generateTimestampId());
            }

            mp.setHangReceiptUid(uid);
            // When appending, a cart guider replaces each product's guider list with a list
            // holding only that guider.
            if (tmpHangReceipt != null && shoppingCart.guider != null) {
                List<SdkGuider> guiders = new ArrayList<>(1);
                guiders.add(shoppingCart.guider);
                mp.setSdkGuiders(guiders);
            }

            kitchenProducts.add(mp);
        }

        String dateTime = DateUtil.now();
        int status = 0;
        Integer flag = 0;
        if (tmpHangReceipt != null) {
            // The base receipt's tables and count are written into the cart first, so the receipt
            // fields set below read them from there.
            shoppingCart.restaurantTables = tmpHangReceipt.getSdkRestaurantTables();
            sameId = tmpHangReceipt.getSameId();
            shoppingCart.type = tmpHangReceipt.getCnt();
            flag = tmpHangReceipt.getFlag();
            status = 9;
        } else if (goodsQueueCheckbox) {
            flag = 5;
            status = 10;
        }

        HangReceipt hangReceipt = new HangReceipt(uid, dateTime, markNo, kitchenProducts, customer, shoppingCart.restaurantTables);
        // The amount is taken from the cart's totalDiscount, while the discount field below comes
        // from defaultAmount.
        hangReceipt.setAmount(shoppingCart.totalDiscount);
        hangReceipt.setCnt(shoppingCart.type);
        hangReceipt.setSameId(sameId);
        hangReceipt.setSdkRestaurantTables(shoppingCart.restaurantTables);
        hangReceipt.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        hangReceipt.setRemark(shoppingCart.remarkText);
        hangReceipt.setSdkGuider(shoppingCart.guider);
        hangReceipt.setTaxFee(shoppingCart.discountResult.getMoneyWithTax());
        hangReceipt.setServiceFee(shoppingCart.discountResult.getServiceFee());
        hangReceipt.setCustomerRewardPoint(shoppingCart.discountResult.getBasketAmount());
        hangReceipt.setShowName(shoppingCart.memo);
        SyncSelfServiceOrder selfServiceOrder = shoppingCart.selfServiceOrder;
        if (selfServiceOrder != null) {
            hangReceipt.setSelfOrderNo(selfServiceOrder.getOrderNo());
        }

        hangReceipt.setFlag(flag);
        hangReceipt.setStatus(status);
        // Copies the point, pass and coupon choices from the cart so they travel with the receipt.
        CustomerPromotionInfo customerPromotionInfo = buildCustomerPromotionInfo(shoppingCart);
        hangReceipt.setCustomerPromotionInfo(customerPromotionInfo);
        hangReceipt.setDiscount(shoppingCart.defaultAmount);
        SdkGuider guider = shoppingCart.guider;
        if (guider != null && guider.getUid() != 0L) {
            List<SdkSaleGuider> sdkSaleGuiders = GuiderConverter.toSaleGuiderList(shoppingCart.guider);
            hangReceipt.setSaleGuiderList(sdkSaleGuiders);
        }

        return hangReceipt;
    }

    /**
     * Sends an update of an existing held receipt to the host, built from the cart. The mark
     * number, tables, count and sameId come from the receipt, and a fresh id is used both for the
     * order uid and in every item. A null receipt sends nothing.
     */
    public static void sendHangOrderUpdate(HangReceipt hangReceipt, SaleState shoppingCart) {
        Logger.printChunked("XXXXXXXX add hang host order");
        if (hangReceipt == null) {
            return;
        }

        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long sameId = NumberUtils.generateTimestampId();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtil.now();
        SdkCustomer customer = shoppingCart.customer;
        if (customer != null) {
            SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                customerDiscount = customerCategory.getDiscount();
            } else {
                customerDiscount = shoppingCart.customer.getDiscount();
            }
        }

        for (Product mp : shoppingCart.productList) {
            SdkProduct product = mp.getSdkProduct();
            Logger.printChunked("999111 dst = " + mp.getManualDiscount());
            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (mp.getTags() != null && mp.getTags().size() > 0) {
                for (SdkProductAttribute attribute : mp.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(attribute));
                }
            }

            List<Long> guiderUidList = new ArrayList<>();
            List<SdkGuider> sdkGuiderList = mp.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiderList)) {
                for (SdkGuider guider : sdkGuiderList) {
                    guiderUidList.add(guider.getUid());
                }
            }

            SdkGuider guider = shoppingCart.guider;
            // Unlike the other senders, this compares guider objects with contains rather than
            // uids. The cart guider's uid is therefore added unless an equal guider object is
            // already on the product.
            if (guider != null && (sdkGuiderList == null || !sdkGuiderList.contains(guider))) {
                guiderUidList.add(shoppingCart.guider.getUid());
            }

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(mp.getManualDiacountType() == 0 ? mp.getManualDiscount() : mp.getManualDiscount().negate(), customerDiscount, mp.getAmount(), null, sameId, product.getBuyPrice(), product.getIsCustomerDiscount(), product.getCustomerPrice(), product.getName(), product.getSellPrice(), product.getUid(), mp.getPromotionUid(), mp.getQty(), NumberUtils.generateTimestampId(), mp.getRemarks(), existingRemarks, 0, null, guiderUidList);
            socketHangOrderItem.setSpecifiedPrice(product.getSellPrice());
            socketHangOrderItem.setTaxFee(mp.getTaxFee());
            socketHangOrderItem.setGroupUId(mp.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(mp.getGroupBatchUId());
            if (mp.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonHelper.getGson().toJson(mp.getTicketItemPackage()));
            }

            socketHangOrderItems.add(socketHangOrderItem);
        }

        String markNo = hangReceipt.getMarkNO();
        Integer flag = hangReceipt.getFlag();
        // A null flag is sent as null. Any value other than 5 becomes 0.
        if (flag != null && flag != 5) {
            flag = 0;
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(RamState.cashierData.getLoginCashier().getUid(), DateUtil.now(), shoppingCart.defaultAmount, null, socketHangOrderItems, 0, null, null, shoppingCart.totalAmount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNo, sameId, shoppingCart.customer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
        socketHangOrder.setRemark(shoppingCart.remarkText);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        DiscountSession discountSession = shoppingCart.discountResult;
        // Fees are set only when the cart has a discount session, so this method tolerates a cart
        // that was never calculated.
        if (discountSession != null) {
            socketHangOrder.setTaxFee(discountSession.getMoneyWithTax());
            socketHangOrder.setServiceFee(shoppingCart.discountResult.getServiceFee());
        }

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() != 0) {
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea tmp : RamState.restaurantAreas) {
                if (tmp.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                    area = tmp;
                    break;
                }
            }

            SdkRestaurantArea picArea = new SdkRestaurantArea(0L);
            if (area.getUid() != 0L) {
                picArea.setName(area.getName());
                picArea.setUid(area.getUid());
            }

            socketHangOrder.setSdkRestaurantArea(picArea);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        SdkGuider guider = shoppingCart.guider;
        if (guider != null && guider.getUid() != 0L) {
            List<SdkSaleGuider> sdkSaleGuiders = GuiderConverter.toSaleGuiderList(shoppingCart.guider);
            socketHangOrder.setSaleGuiderList(sdkSaleGuiders);
        }

        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamState.account.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        HangSocketClient.addJob(hangTicket);
    }

    /**
     * Numbers a new order on a table that already has orders. This applies only to single-table
     * receipts that have no show name yet. The number follows the last group's show name, or the
     * group count when that name is empty or not numeric. The table object passed in gets the same
     * name. The last group in hangReceiptsByTable must be a non-empty list.
     */
    private static void fillShowName(HangReceipt hangReceipt) {
        List<SdkRestaurantTable> hangReceiptTables = hangReceipt.getSdkRestaurantTables();
        if (hangReceiptTables != null && hangReceiptTables.size() == 1) {
            SdkRestaurantTable firstSrt = hangReceiptTables.get(0);
            List<Long> sameIdList = RamState.tableGroupMap.get(firstSrt.getUid());
            if (ListUtils.isNotEmpty(sameIdList) && TextUtils.isEmpty(hangReceipt.getShowName())) {
                int len = sameIdList.size();
                String lastShowName = RamState.hangReceiptsByTable.get(sameIdList.get(len - 1)).get(0).getShowName();
                // Numbers the new order after the last one on the same table
                String showName;
                if (TextUtils.isEmpty(lastShowName)) {
                    // Example: two groups whose last show name is "03" give "04". An empty last
                    // show name gives "03", from the count 2 plus one. %02d pads single digits
                    // only, so 100 stays "100".
                    showName = String.format(Locale.CHINA, "%02d", len + 1);
                } else {
                    try {
                        int showNameint = Integer.parseInt(lastShowName);
                        showName = String.format(Locale.CHINA, "%02d", showNameint + 1);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        showName = String.format(Locale.CHINA, "%02d", len + 1);
                    }
                }

                hangReceipt.setShowName(showName);
                firstSrt.setShowName(showName);
            }
        }

    }

    /**
     * Sends the cart with no tables and a customer count of 0.
     */
    public static void sendHangOrder(SaleState shoppingCart, String markNo) {
        sendHangOrderWithTables(shoppingCart, null, markNo, 0);
    }

    /**
     * Converts an incoming wire order into a receipt. Products are looked up by uid and given the
     * order's price, or built as placeholders when the lookup finds nothing. The manual discount
     * is decoded from its sign. When items lack packages, combo groups are rebuilt from their
     * group uids. With isNew set, the customer count is reset to 0.
     */
    public static HangReceipt toHangReceipt(SocketHangOrder so, boolean isNew) {
        List<SocketHangOrderItem> socketHangOrderItems = so.getItems();
        List<Product> products = new ArrayList<>();
        ProductDao productDao = ProductDao.getInstance();
        boolean hasCombo = ListUtils.isNotEmpty(so.getExpectPromotions());
        Map<Long, List<BasketItem>> groupsMap = new HashMap<>();

        for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
            Logger.printChunked("77889ZZZZ socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
            List<SdkProduct> sdkProducts = productDao.query("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
            Logger.printChunked("sdkProducts.s = " + sdkProducts.size());
            SdkProduct sdkProduct;
            if (sdkProducts.size() > 0) {
                sdkProduct = sdkProducts.get(0);
                BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
                // The specified price wins over the item's selling price. The price is written
                // onto the product object that came back from the query.
                if (specifiedPrice != null) {
                    sdkProduct.setSellPrice(specifiedPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }

                Logger.printChunked("sdkProduct.n = " + sdkProduct.getName());
            } else {
                sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());
                sdkProduct.setName(socketHangOrderItem.getProductName());
                BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
                if (specifiedPrice != null) {
                    sdkProduct.setSellPrice(specifiedPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }

                sdkProduct.setBuyPrice(socketHangOrderItem.getProductBuyingPrice());
                sdkProduct.setBarcode("");
            }

            Product mp = new Product(sdkProduct, socketHangOrderItem.getQuantity());
            mp.setUid(socketHangOrderItem.getUid());
            mp.setRemarks(socketHangOrderItem.getRemark());
            List<SdkProductAttribute> sdkAttributes = toSdkAttributes(socketHangOrderItem.getExistingRemarks());
            BigDecimal tagsAmount = BigDecimal.ZERO;
            if (ListUtils.isNotEmpty(sdkAttributes)) {
                for (SdkProductAttribute tag : sdkAttributes) {
                    tagsAmount = tagsAmount.add(NumberUtils.parseDecimal(tag.getAttributeValue()));
                }
            }

            mp.setTags(sdkAttributes);
            // A negative discount is decoded as type 1 with its absolute value. Zero or positive
            // is type 0, so -10 becomes type 1 with 10.
            mp.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);
            mp.setManualDiscount(socketHangOrderItem.getDiscount().signum() >= 0 ? socketHangOrderItem.getDiscount() : socketHangOrderItem.getDiscount().negate());
            // Example: price 20, quantity 2 and discount 90 give 36, and tags worth 3 add 6 for
            // 42. Dividing by 100 always terminates, so the plain divide never throws.
            BigDecimal subTotal = sdkProduct.getSellPrice().multiply(mp.getQty());
            if (mp.getManualDiscount().compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                subTotal = subTotal.multiply(mp.getManualDiscount()).divide(NumberUtils.ONE_HUNDRED);
            }

            if (tagsAmount.compareTo(BigDecimal.ZERO) != 0) {
                subTotal = subTotal.add(tagsAmount.multiply(mp.getQty()));
            }

            mp.setHangItemUid(socketHangOrderItem.getUid());
            mp.setHangReceiptUid(so.getUid());
            mp.setAmount(subTotal);
            List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
            if (ListUtils.isNotEmpty(guiderUids)) {
                List<SdkGuider> newSdkGuiders = new ArrayList<>(guiderUids.size());

                for (Long gUid : guiderUids) {
                    newSdkGuiders.addAll(GuiderDao.getInstance().query("uid=?", new String[]{"" + gUid}));
                }

                mp.setSdkGuiders(newSdkGuiders);
            }

            mp.setTaxFee(socketHangOrderItem.getTaxFee());
            // This replaces the subtotal set above, so the product's final amount is the item's
            // net amount as sent.
            mp.setAmount(socketHangOrderItem.getNetAmount());
            mp.setGroupUid(socketHangOrderItem.getGroupUId());
            mp.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                mp.setTicketItemPackage(JsonHelper.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
            }

            // Any item carrying a package turns hasCombo off, and from then on items with a group
            // uid but no package are collected into basket groups.
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                hasCombo = false;
            }

            if (!hasCombo && socketHangOrderItem.getGroupUId() > 0L && TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                BasketItem basketItem = DiscountCalculator.createBasketItem(mp, so.getSdkCustomer());
                if (basketItem != null) {
                    long groupUid = socketHangOrderItem.getGroupUId();
                    if (groupsMap.containsKey(groupUid)) {
                        groupsMap.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> basketItems = new ArrayList<>();
                        basketItems.add(basketItem);
                        groupsMap.put(groupUid, basketItems);
                    }

                    // A grouped product gets the promotion uid of its group from
                    // PromotionComboGroupDao.
                    long comboUid = PromotionComboGroupDao.getInstance().getPromotionUid(groupUid);
                    mp.setPromotionUid(comboUid);
                }
            }

            products.add(mp);
        }

        List<ComboGroup> comboGroups = new ArrayList<>();
        if (groupsMap.size() > 0) {
            for (Long groupUid : groupsMap.keySet()) {
                ComboGroup comboGroup = new ComboGroup();
                // Only groups with a positive promotion uid become combo groups. The rebuilt list
                // replaces the order's expected promotions.
                long comboUid = PromotionComboGroupDao.getInstance().getPromotionUid(groupUid);
                if (comboUid > 0L) {
                    comboGroup.setUid(comboUid);
                    comboGroup.setBasketItems(groupsMap.get(groupUid));
                    comboGroups.add(comboGroup);
                }
            }

            so.setExpectPromotions(comboGroups);
            hasCombo = true;
        }

        List<SdkRestaurantTable> restaurantTables = so.getSdkRestaurantTables();
        SdkRestaurantArea area = so.getSdkRestaurantArea();
        // Each table is given the order's area name and uid, so later area lookups find it.
        if (area != null && restaurantTables != null && restaurantTables.size() > 0) {
            for (SdkRestaurantTable srt : restaurantTables) {
                srt.setRestaurantAreaName(area.getName());
                srt.setRestaurantAreaUid(area.getUid());
            }
        }

        HangReceipt hrp = new HangReceipt(so.getUid(), so.getDatetime(), so.getMarkNO(), products, so.getSdkCustomer(), restaurantTables);
        hrp.setAmount(so.getNetAmount());
        hrp.setFlag(so.getFlag());
        hrp.setServingTime(so.getServingTime());
        hrp.setCashierUid(so.getCashierUid());
        if (isNew) {
            hrp.setCnt(0);
        } else {
            hrp.setCnt(so.getCount());
        }

        hrp.setSameId(so.getSameId());
        hrp.setRemark(so.getRemark());
        hrp.setCID(so.getCID());
        hrp.setEdition(so.getEdition());
        if (hasCombo) {
            hrp.setExpectPromotions(so.getExpectPromotions());
        }

        hrp.setDiscount(so.getDiscount());
        List<SdkSaleGuider> sdkSaleGuiders = so.getSaleGuiderList();
        hrp.setSaleGuiderList(sdkSaleGuiders);
        // The first sale guider's uid is looked up in the cached guiders. A zero uid, or no cached
        // guiders, leaves the receipt without a guider.
        if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
            long guiderUid = sdkSaleGuiders.get(0).getGuiderUid();
            if (guiderUid != 0L && ListUtils.isNotEmpty(RamState.guiders)) {
                for (SdkGuider guider : RamState.guiders) {
                    if (guider.getUid() == guiderUid) {
                        hrp.setSdkGuider(guider);
                        break;
                    }
                }
            }
        }

        return hrp;
    }

    /**
     * Sends the cart to the host with the given tables and mark number as a type 2 ticket. The
     * items carry no tax, group or package fields. The current held receipt must not be null,
     * because its flag is read without a check. Only flag 5 is kept.
     */
    public static void sendHangOrderWithTables(SaleState shoppingCart, List<SdkRestaurantTable> destinationTables, String markNo, int customerCount) {
        Logger.printChunked("XXXXXXXX add hang host order 333");
        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long sameId = NumberUtils.generateTimestampId();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtil.now();
        SdkCustomer customer = shoppingCart.customer;
        if (customer != null) {
            SdkCustomerCategory customerCategory = customer.getSdkCustomerCategory();
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                customerDiscount = customerCategory.getDiscount();
            } else {
                customerDiscount = shoppingCart.customer.getDiscount();
            }
        }

        for (Product mp : shoppingCart.productList) {
            SdkProduct product = mp.getSdkProduct();
            Logger.printChunked("999111 dst = " + mp.getManualDiscount());
            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (mp.getTags() != null && mp.getTags().size() > 0) {
                for (SdkProductAttribute attribute : mp.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(attribute));
                }
            }

            List<Long> guiderUidList = new ArrayList<>();
            List<SdkGuider> sdkGuiderList = mp.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiderList)) {
                for (SdkGuider guider : sdkGuiderList) {
                    guiderUidList.add(guider.getUid());
                }
            }

            SdkGuider guider = shoppingCart.guider;
            if (guider != null && !guiderUidList.contains(guider.getUid())) {
                guiderUidList.add(shoppingCart.guider.getUid());
            }

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(mp.getManualDiacountType() == 0 ? mp.getManualDiscount() : mp.getManualDiscount().negate(), customerDiscount, mp.getAmount(), null, sameId, product.getBuyPrice(), product.getIsCustomerDiscount(), product.getCustomerPrice(), product.getName(), product.getSellPrice(), product.getUid(), mp.getPromotionUid(), mp.getQty(), NumberUtils.generateTimestampId(), mp.getRemarks(), existingRemarks, 0, null, guiderUidList);
            socketHangOrderItem.setSpecifiedPrice(product.getSellPrice());
            socketHangOrderItems.add(socketHangOrderItem);
        }

        Integer flag = RamState.sessionData.currentHangReceipt.getFlag();
        if (flag != 5) {
            flag = 0;
        }

        // A fresh id is used both as the order uid and in every item, and the order's sameId is 0.
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamState.cashierData.getLoginCashier().getUid(), DateUtil.now(), shoppingCart.defaultAmount, null, socketHangOrderItems, 0, null, null, shoppingCart.totalAmount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNo, sameId, shoppingCart.customer, destinationTables, customerCount, 0L, flag, null);
        socketHangOrder.setRemark(shoppingCart.remarkText);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(shoppingCart.discountResult.getMoneyWithTax());
        socketHangOrder.setServiceFee(shoppingCart.discountResult.getServiceFee());
        if (destinationTables != null && destinationTables.size() != 0) {
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea tmp : RamState.restaurantAreas) {
                if (tmp.getUid() == destinationTables.get(0).getRestaurantAreaUid()) {
                    area = tmp;
                    break;
                }
            }

            SdkRestaurantArea picArea = new SdkRestaurantArea(0L);
            if (area.getUid() != 0L) {
                picArea.setName(area.getName());
                picArea.setUid(area.getUid());
            }

            socketHangOrder.setSdkRestaurantArea(picArea);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        SdkGuider guider = shoppingCart.guider;
        if (guider != null && guider.getUid() != 0L) {
            List<SdkSaleGuider> sdkSaleGuiders = GuiderConverter.toSaleGuiderList(shoppingCart.guider);
            socketHangOrder.setSaleGuiderList(sdkSaleGuiders);
        }

        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamState.account.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        HangSocketClient.addJob(hangTicket);
    }

    /**
     * Rebuilds a cart product from a wire item. A known product keeps its catalog price unless a
     * specified price is sent. An unknown uid becomes a placeholder priced at the specified price,
     * or 0 when none is sent. The discount, tags, guiders, group ids and package are restored from
     * the item.
     */
    public static Product toProductFromItem(SocketHangOrderItem socketHangOrderItem) {
        Logger.printChunked("77889XXXX socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
        ProductDao productDao = ProductDao.getInstance();
        List<SdkProduct> sdkProducts = productDao.query("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
        Logger.printChunked("sdkProducts.s = " + sdkProducts.size());
        SdkProduct sdkProduct;
        if (sdkProducts.size() > 0) {
            sdkProduct = sdkProducts.get(0);
            BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
            if (specifiedPrice != null) {
                sdkProduct.setSellPrice(specifiedPrice);
            }
        } else {
            sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());
            // Uid reserved for the seating fee product
            if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                sdkProduct.setName(ManagerApp.getInstance().getString(R.string.table_fee));
            } else {
                Logger.printChunked("socketHangOrderItem2Product = null");
                sdkProduct.setName(ManagerApp.getInstance().getString(R.string.no_code_product));
            }

            BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
            if (specifiedPrice == null) {
                specifiedPrice = BigDecimal.ZERO;
            }

            sdkProduct.setSellPrice(specifiedPrice);
            sdkProduct.setBuyPrice(specifiedPrice);
            sdkProduct.setBarcode("");
            sdkProduct.setIsPoint(0);
            // A placeholder gets stock 1, barcode "" and isPoint 0, and its buy price equals its
            // sell price.
            sdkProduct.setStock(BigDecimal.ONE);
        }

        Logger.printChunked("sdkProduct.n = " + sdkProduct.getName());
        Product mp = new Product(sdkProduct, socketHangOrderItem.getQuantity());
        mp.setUid(socketHangOrderItem.getUid());
        mp.setRemarks(socketHangOrderItem.getRemark());
        mp.setTags(toSdkAttributes(socketHangOrderItem.getExistingRemarks()));
        mp.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);
        // The absolute value is normalized, and the type comes from the sign, so -10 decodes as
        // type 1 with 10.
        mp.setManualDiscount(NumberUtils.normalizeDecimal(socketHangOrderItem.getDiscount().abs()));
        mp.setAmount(socketHangOrderItem.getNetAmount());
        mp.setFlag(socketHangOrderItem.getFlag());
        mp.setServingTime(socketHangOrderItem.getServingtime());
        mp.setHangItemUid(socketHangOrderItem.getUid());
        // The product's receipt uid comes from the item's order uid, which decides which receipt
        // it is matched to during repricing.
        mp.setHangReceiptUid(socketHangOrderItem.getOrderUid());
        List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
        if (ListUtils.isNotEmpty(guiderUids)) {
            List<SdkGuider> newSdkGuiders = new ArrayList<>(guiderUids.size());

            for (Long gUid : guiderUids) {
                newSdkGuiders.addAll(GuiderDao.getInstance().query("uid=?", new String[]{"" + gUid}));
            }

            mp.setSdkGuiders(newSdkGuiders);
        }

        mp.setDisableMergeAndSplit(socketHangOrderItem.isDisableMergeAndSplit() ? 1 : 0);
        mp.setGroupUid(socketHangOrderItem.getGroupUId());
        mp.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
        if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
            mp.setTicketItemPackage(JsonHelper.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
        }

        return mp;
    }

    /**
     * Appends cart items to an existing held order. The new receipt takes the base receipt's
     * tables, sameId, count and flag, with status 9. It is printed first with the cart's prices
     * and then stored, which reprices the whole group. The goods-queue argument of
     * buildHangReceipt gets false here.
     */
    public static void updateHangOrder(HangReceipt hangReceipt, SaleState shoppingCart, boolean printKitchen) {
        boolean supportSplit = false;
        long uid = NumberUtils.generateTimestampId();
        long sameId = NumberUtils.generateTimestampId();
        HangReceipt hrp = buildHangReceipt(uid, sameId, shoppingCart, hangReceipt.getMarkNO(), supportSplit, hangReceipt);
        processHangReceipt(hrp, false, false, printKitchen);
        storeHangReceipt(hrp, supportSplit);
        HangReceiptHelper.logStore(hrp);
    }

    public static final void locateHangReceipt(HangReceipt target) {
        Iterator<HangReceipt> iterator = RamState.hangReceipts.iterator();
        while (iterator.hasNext() && !iterator.next().equals(target)) {
        }
    }

    /**
     * Adds an appended order that came from the network, with its count forced to 0 and status 9.
     * The kitchen tickets print before storing. Storing reprices the group with the calculator
     * instance chosen by passing true.
     */
    public static void addNetHangOrder(SocketHangOrder so) {
        HangReceipt hangReceipt = toHangReceipt(so, true);
        hangReceipt.setCnt(0);
        hangReceipt.setStatus(9);
        Logger.printChunked("addHangReceipt.sameId = " + hangReceipt.getSameId());
        saveHangReceipt(hangReceipt, false, true);
        storeHangReceipt(hangReceipt, true);
        HangReceiptHelper.logStore(hangReceipt);
    }

    /**
     * Marks every in-memory copy of the receipt with pay flag 10 and the payment info, then
     * returns the result of the store update for that uid.
     */
    public static int payHangReceipt(long uid, String paymentInfo) {
        Map<Long, List<HangReceipt>> map = RamState.hangReceiptsByTable;
        if (map != null) {
            for (Map.Entry<Long, List<HangReceipt>> longListEntry : map.entrySet()) {
                for (HangReceipt hr : longListEntry.getValue()) {
                    if (uid == hr.getUid()) {
                        hr.setPayFlag(10);
                        hr.setPaymentInfo(paymentInfo);
                    }
                }
            }
        }

        return HangDataStore.getInstance().updatePaymentInfo(uid, paymentInfo);
    }

    /**
     * True as soon as any receipt in any group at this table has a pay flag above 0. Every sameId
     * listed for the table must map to a list.
     */
    public static boolean hasPaidReceipts(SdkRestaurantTable sdkRestaurantTable) {
        List<Long> sameIds = RamState.tableGroupMap.get(sdkRestaurantTable.getUid());
        if (sameIds != null && sameIds.size() > 0) {
            for (Long sameId : sameIds) {
                for (HangReceipt hr : RamState.hangReceiptsByTable.get(sameId)) {
                    if (hr.getPayFlag() > 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only on the host, and while selling is locked, the session's held-receipt list is emptied in
     * place.
     */
    public static void clearHangCache() {
        if (AppSettings.ticketFunction == 0 && RamState.sessionData.sellingLocked) {
            List<HangReceipt> groupProducts = RamState.sessionData.hangReceipts;
            if (groupProducts != null) {
                groupProducts.clear();
            }
        }

    }

    /**
     * When selling is locked and the session holds receipts, those receipts are removed. Table
     * mode uses clearTableReceipts, and queue-number mode removes every receipt with the same mark
     * number. The session's batch rows are then deleted and the batch list cleared.
     */
    public static void syncHangReceipts() {
        if (RamState.sessionData.sellingLocked && ListUtils.isNotEmpty(RamState.sessionData.hangReceipts)) {
            if (DeviceUtil.hasRestaurantAreas(RamState.restaurantAreas)) {
                clearTableReceipts(RamState.sessionData.hangReceipts);
            } else {
                removeHangReceipts(RamState.sessionData.hangReceipts, true);
            }

            HangReceiptBatchDao.getInstance().deleteAll(RamState.sessionData.groupProducts);
            RamState.sessionData.groupProducts.clear();
        }

    }

    /**
     * Keeps one receipt per order from a list loaded from storage. Table mode keeps receipts whose
     * first table's area is known and deduplicates by sameId. Queue-number mode keeps receipts
     * without tables and deduplicates by mark number, ignoring case. A kept receipt with cnt 0
     * takes a later duplicate's nonzero cnt.
     */
    public static List<HangReceipt> filterHangReceipts(List<HangReceipt> oldReceipts) {
        List<HangReceipt> finalHangReceipts = new LinkedList<>();
        if (oldReceipts != null && oldReceipts.size() != 0) {
            int oldLength = oldReceipts.size();
            Logger.printChunked("XXXXX oldReceipts.size = " + oldLength);

            for (int i = 0; i < oldLength; ++i) {
                HangReceipt hangReceipt = oldReceipts.get(i);
                Logger.printChunked("XXXXXXXX hangReceipt.getSdkRestaurantTables() = " + hangReceipt.getSdkRestaurantTables());
                Logger.printChunked("XXXXXXXX hangReceipt.getExpectPromotions() = " + hangReceipt.getExpectPromotions());
                List<SdkRestaurantTable> hangReceiptTables = hangReceipt.getSdkRestaurantTables();
                int j;
                if (!ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                    if (ListUtils.isNotEmpty(hangReceiptTables)) {
                        continue;
                    }
                } else {
                    if (!ListUtils.isNotEmpty(hangReceiptTables)) {
                        continue;
                    }

                    long patchAreaUid = hangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaUid();

                    // The empty loop body only advances j until it finds the area. Reaching the
                    // end of the list means the area is unknown, and the receipt is skipped.
                    for (j = 0; j < RamState.restaurantAreas.size() && RamState.restaurantAreas.get(j).getUid() != patchAreaUid; ++j) {
                    }

                    if (j == RamState.restaurantAreas.size()) {
                        continue;
                    }
                }

                if (finalHangReceipts.size() == 0) {
                    Logger.printChunked("XXXXX hangReceipt.sameId = " + hangReceipt.getSameId());
                    finalHangReceipts.add(hangReceipt);
                } else {
                    int len = finalHangReceipts.size();

                    for (j = 0; j < len; ++j) {
                        HangReceipt existingReceipt = finalHangReceipts.get(j);
                        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                            if (existingReceipt.getSameId() == hangReceipt.getSameId()) {
                                if (existingReceipt.getCnt() == 0 && hangReceipt.getCnt() != 0) {
                                    existingReceipt.setCnt(hangReceipt.getCnt());
                                }
                                break;
                            }
                        } else if (existingReceipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                            if (existingReceipt.getCnt() == 0 && hangReceipt.getCnt() != 0) {
                                existingReceipt.setCnt(hangReceipt.getCnt());
                            }
                            break;
                        }
                    }

                    // j reaching len means no kept receipt matched, so this one starts a new
                    // order. Example: sameIds 7, 7, 9 keep the first 7 and the 9.
                    if (len == j) {
                        Logger.printChunked("YYYYY hangReceipt.sameId = " + hangReceipt.getSameId());
                        finalHangReceipts.add(hangReceipt);
                    }
                }
            }

            return finalHangReceipts;
        } else {
            return finalHangReceipts;
        }
    }

    /**
     * Merges several receipts into one that keeps the first receipt's identity, tables, flag,
     * discount and guiders. Amounts, fees and reward points are summed, products deep-copied, and
     * non-blank remarks joined with commas, so "a", "" and "b" give "a,b". The source uids are
     * listed as selfOrderUids. A null or empty list gives null.
     */
    public static HangReceipt mergeHangReceipts(List<HangReceipt> hangReceipts) {
        if (hangReceipts != null && hangReceipts.size() > 0) {
            HangReceipt hangReceipt = new HangReceipt();
            HangReceipt firstReceipt = hangReceipts.get(0);
            hangReceipt.setCnt(firstReceipt.getCnt());
            hangReceipt.setDatetime(firstReceipt.getDatetime());
            hangReceipt.setMarkNO(firstReceipt.getMarkNO());
            hangReceipt.setSameId(firstReceipt.getSameId());
            hangReceipt.setSdkCustomer(firstReceipt.getSdkCustomer());
            hangReceipt.setSdkRestaurantTables(firstReceipt.getSdkRestaurantTables());
            hangReceipt.setTableUids(firstReceipt.getTableUids());
            hangReceipt.setUid(firstReceipt.getUid());
            hangReceipt.setProducts(new LinkedList<>());
            BigDecimal amount = BigDecimal.ZERO;
            StringBuilder remark = new StringBuilder(256);
            BigDecimal taxFee = BigDecimal.ZERO;
            BigDecimal serviceFee = BigDecimal.ZERO;
            BigDecimal customerRewardPoint = BigDecimal.ZERO;
            List<Long> selfOrderUids = new ArrayList<>(hangReceipts.size());
            hangReceipt.setSelfOrderUids(selfOrderUids);

            for (HangReceipt sourceReceipt : hangReceipts) {
                selfOrderUids.add(sourceReceipt.getUid());
                amount = amount.add(sourceReceipt.getAmount());
                // The first receipt's customer is used when it has one. Otherwise the first source
                // receipt that has a customer supplies it.
                if (hangReceipt.getSdkCustomer() == null && sourceReceipt.getSdkCustomer() != null) {
                    hangReceipt.setSdkCustomer(sourceReceipt.getSdkCustomer());
                }

                for (Product product : sourceReceipt.getProducts()) {
                    hangReceipt.getProducts().add(product.deepCopy());
                }

                String receiptRemark = sourceReceipt.getRemark();
                if (receiptRemark != null && receiptRemark.trim().length() > 0) {
                    remark.append(receiptRemark);
                    remark.append(",");
                }

                BigDecimal receiptTaxFee = sourceReceipt.getTaxFee();
                BigDecimal receiptServiceFee = sourceReceipt.getServiceFee();
                if (receiptTaxFee != null) {
                    taxFee = taxFee.add(receiptTaxFee);
                }

                if (receiptServiceFee != null) {
                    serviceFee = serviceFee.add(receiptServiceFee);
                }

                BigDecimal receiptRewardPoint = sourceReceipt.getCustomerRewardPoint();
                if (receiptRewardPoint != null) {
                    customerRewardPoint = customerRewardPoint.add(receiptRewardPoint);
                }
            }

            if (remark.length() > 0) {
                remark.delete(remark.length() - 1, remark.length());
            }

            hangReceipt.setRemark(remark.toString());
            if (hangReceipt.getCashierUid() == 0L) {
                hangReceipt.setCashierUid(firstReceipt.getCashierUid());
            }

            hangReceipt.setAmount(amount);
            // The expected promotions come from the shared session cart and not from the sources,
            // so they reflect whatever storeHangReceipt or addExpectPromotions last collected
            // there.
            hangReceipt.setExpectPromotions(RamState.sessionData.saleData.comboGroups);
            hangReceipt.setSdkGuider(hangReceipts.get(0).getSdkGuider());
            hangReceipt.setTaxFee(taxFee);
            hangReceipt.setServiceFee(serviceFee);
            hangReceipt.setCustomerRewardPoint(customerRewardPoint);
            hangReceipt.setFlag(firstReceipt.getFlag());
            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            if (ListUtils.isNotEmpty(sdkRestaurantTables)) {
                // The first receipt's show name is written onto its first table object, which is
                // the same table list the merged receipt now refers to.
                sdkRestaurantTables.get(0).setShowName(firstReceipt.getShowName());
            }

            hangReceipt.setAppointmentUid(firstReceipt.getAppointmentUid());
            hangReceipt.setDiscount(firstReceipt.getDiscount());
            hangReceipt.setSaleGuiderList(firstReceipt.getSaleGuiderList());
            return hangReceipt;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds product attributes from their wire form. The original value and package uid come
     * from the attribute table when the uid is found there. Otherwise the original value falls
     * back to the value that was sent. The input list must not be null.
     */
    public static List<SdkProductAttribute> toSdkAttributes(List<SdkProductAttribute4Hang> existingRemarks) {
        List<SdkProductAttribute> sdkAttributes = new ArrayList<>();

        for (SdkProductAttribute4Hang remark : existingRemarks) {
            SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
            long attrUid = remark.getId();
            sdkProductAttribute.setUid(attrUid);
            sdkProductAttribute.setAttributeName(remark.getName());
            sdkProductAttribute.setAttributeGroup(remark.getGroup());
            sdkProductAttribute.setAttributeValue(remark.getPrice());
            ArrayList<SdkProductAttribute> attrFromDBs = AttributeDao.getInstance().query("uid=?", new String[]{"" + attrUid});
            if (ListUtils.isNotEmpty(attrFromDBs)) {
                SdkProductAttribute attributeFromDB = attrFromDBs.get(0);
                sdkProductAttribute.setOriginalAttributeValue(attributeFromDB.getOriginalAttributeValue());
                sdkProductAttribute.setPackageUid(attributeFromDB.getPackageUid());
            } else {
                sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute.getAttributeValue());
            }

            sdkAttributes.add(sdkProductAttribute);
        }

        return sdkAttributes;
    }

    /**
     * Converts a wire order into a receipt for sync, using toProductFromItem for each item. It
     * rebuilds combo groups the way toHangReceipt does, but without setting each product's
     * promotion uid. A table without a number takes its name as the number. Fees, web order
     * number, show name and payment state are copied too.
     */
    public static HangReceipt fromSocketOrder(SocketHangOrder so) {
        boolean hasCombo = ListUtils.isNotEmpty(so.getExpectPromotions());
        List<SocketHangOrderItem> socketHangOrderItems = so.getItems();
        List<Product> products = new ArrayList<>();
        Map<Long, List<BasketItem>> groupsMap = new HashMap<>();

        for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
            Product mp = toProductFromItem(socketHangOrderItem);
            products.add(mp);
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                hasCombo = false;
            }

            if (!hasCombo && socketHangOrderItem.getGroupUId() > 0L && TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                BasketItem basketItem = DiscountCalculator.createBasketItem(mp, so.getSdkCustomer());
                if (basketItem != null) {
                    long groupUid = socketHangOrderItem.getGroupUId();
                    if (groupsMap.containsKey(groupUid)) {
                        groupsMap.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> basketItems = new ArrayList<>();
                        basketItems.add(basketItem);
                        groupsMap.put(groupUid, basketItems);
                    }
                }
            }
        }

        if (groupsMap.size() > 0) {
            List<ComboGroup> comboGroups = new ArrayList<>();

            for (Long groupUid : groupsMap.keySet()) {
                ComboGroup comboGroup = new ComboGroup();
                long comboUid = PromotionComboGroupDao.getInstance().getPromotionUid(groupUid);
                if (comboUid > 0L) {
                    comboGroup.setUid(comboUid);
                    comboGroup.setBasketItems(groupsMap.get(groupUid));
                    comboGroups.add(comboGroup);
                }
            }

            so.setExpectPromotions(comboGroups);
            hasCombo = true;
        }

        List<SdkRestaurantTable> restaurantTables = so.getSdkRestaurantTables();
        SdkRestaurantArea area = so.getSdkRestaurantArea();
        if (area != null && restaurantTables != null && restaurantTables.size() > 0) {
            for (SdkRestaurantTable srt : restaurantTables) {
                srt.setRestaurantAreaName(area.getName());
                srt.setRestaurantAreaUid(area.getUid());
                if (srt.getNumber() == null) {
                    srt.setNumber(srt.getName());
                }
            }
        }

        Logger.printChunked("YYYYYY socketHangOrder.getMarkNO() = " + so.getMarkNO());
        HangReceipt hrp = new HangReceipt(so.getUid(), so.getDatetime(), so.getMarkNO(), products, so.getSdkCustomer(), restaurantTables);
        area = so.getSdkRestaurantArea();
        restaurantTables = so.getSdkRestaurantTables();
        if (area != null && restaurantTables != null && restaurantTables.size() > 0) {
            for (SdkRestaurantTable t : restaurantTables) {
                t.setRestaurantAreaUid(area.getUid());
            }
        }

        hrp.setSdkRestaurantTables(restaurantTables);
        hrp.setCnt(so.getCount());
        hrp.setAmount(so.getNetAmount());
        hrp.setSameId(so.getSameId());
        hrp.setFlag(so.getFlag());
        hrp.setServingTime(so.getServingTime());
        hrp.setCashierUid(so.getCashierUid());
        hrp.setRemark(so.getRemark());
        hrp.setCID(so.getCID());
        hrp.setEdition(so.getEdition());
        hrp.setTaxFee(so.getTaxFee());
        hrp.setServiceFee(so.getServiceFee());
        hrp.setWebOrderNo(so.getWebOrderNo());
        hrp.setShowName(so.getShowName());
        hrp.setPayFlag(so.getPayFlag());
        hrp.setPaymentInfo(so.getPaymentInfo());
        if (hasCombo) {
            hrp.setExpectPromotions(so.getExpectPromotions());
        }

        hrp.setDiscount(so.getDiscount());
        List<SdkSaleGuider> sdkSaleGuiders = so.getSaleGuiderList();
        hrp.setSaleGuiderList(sdkSaleGuiders);
        if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
            long guiderUid = sdkSaleGuiders.get(0).getGuiderUid();
            if (guiderUid != 0L && ListUtils.isNotEmpty(RamState.guiders)) {
                for (SdkGuider guider : RamState.guiders) {
                    if (guider.getUid() == guiderUid) {
                        hrp.setSdkGuider(guider);
                        break;
                    }
                }
            }
        }

        return hrp;
    }

    /**
     * Wraps a receipt in a printable Ticket. The cashier comes from the database by the receipt's
     * cashier uid, falling back to the logged-in cashier. The delivery type is SUBSCRIBE_ORDER
     * when deliverType is 3, otherwise HANG. A null discount becomes 100.
     */
    private static Ticket toTicket(HangReceipt hangReceipt) {
        SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
        sdkTicket.setDatetime(hangReceipt.getDatetime());
        SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
        List<SdkCashier> cashierList = CashierDao.getInstance().query("uid=?", new String[]{"" + hangReceipt.getCashierUid()});
        if (cashierList != null && cashierList.size() > 0) {
            SdkCashier cashier = cashierList.get(0);
            sdkTicket.setSdkCashier(cashier);
        } else {
            sdkTicket.setSdkCashier(loginCashier);
        }

        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());
        SdkTicketDeliveryTypeEnum sdkTicketDeliveryTypeEnum = hangReceipt.getDeliverType() == 3 ? SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER : SdkTicketDeliveryTypeEnum.HANG;
        sdkTicket.setSdkTicketDeliveryType(sdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType());
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        BigDecimal discount = hangReceipt.getDiscount();
        sdkTicket.setDiscount(discount == null ? NumberUtils.ONE_HUNDRED : discount);
        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        ticket.setSdkRestaurantTables(hangReceipt.getSdkRestaurantTables());
        ticket.setMarkNO(hangReceipt.getMarkNO());
        ticket.setSameId(hangReceipt.getSameId());
        ticket.setRemark(hangReceipt.getRemark());
        ticket.setSdkGuider(hangReceipt.getSdkGuider());
        ticket.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
        ticket.setSellTicketUid(hangReceipt.getUid());
        ticket.setShowName(hangReceipt.getShowName());
        ticket.setSaleGuiderList(hangReceipt.getSaleGuiderList());
        return ticket;
    }

    /**
     * Builds the seating-fee line only in restaurant or platform mode and only when the table has
     * a positive fee. The quantity is the customer count, so a fee of 5 for 4 people gives a
     * subtotal and amount of 20. A count of 0 still returns a line, with amount 0.
     */
    public static Product createSeatingFeeProduct(SdkRestaurantTable sdkRestaurantTable, int customerCount) {
        if ((RamState.isRestaurantIndustry() || RamState.isPlatformMode()) && sdkRestaurantTable.getSeatingFee() != null && sdkRestaurantTable.getSeatingFee().compareTo(BigDecimal.ZERO) > 0) {
            SdkProduct product = new SdkProduct(999912388869479999L);
            product.setName("餐位费");
            product.setBarcode("999912388869479999");
            product.setSellPrice(sdkRestaurantTable.getSeatingFee());
            product.setBuyPrice(sdkRestaurantTable.getSeatingFee());
            product.setCustomerPrice(sdkRestaurantTable.getSeatingFee());
            product.setStock(NumberUtils.ONE_HUNDRED);
            product.setEnable(1);
            BigDecimal qty = BigDecimal.valueOf(customerCount);
            Product mp = new Product(product, qty);
            mp.setSubTotal(product.getSellPrice().multiply(qty));
            mp.setAmount(product.getSellPrice().multiply(qty));
            return mp;
        } else {
            return null;
        }
    }

    // Returns 0 on success; 1-4 when the source table is free, combined or has several orders, or the target is taken
    public static int exchangeTables(SdkRestaurantTable selectedTable, SdkRestaurantTable newTable) {
        // Moves a single-group order from selectedTable to an empty newTable. Every receipt of
        // every group at the old table is repointed to a one-table list and saved. The group list
        // is moved to the new uid, the display fields are copied across, the old table is reset
        // and kitchen notices are printed.
        Logger.printChunked("DDDDDD exchangeTables");
        if (selectedTable.getShowState() == 0) {
            return 1;
        } else if (selectedTable.getShowState() == 3) {
            return 2;
        } else if (selectedTable.getShowState() == 2) {
            return 3;
        } else if (newTable.getShowState() != 0) {
            return 4;
        } else {
            long naviId = selectedTable.getUid();
            List<SdkRestaurantTable> naviTables = new ArrayList<>();
            naviTables.add(newTable);
            // The source table must have a tableGroupMap entry here, since its state already
            // passed the checks for 0, 2 and 3.
            List<Long> sameIdList = RamState.tableGroupMap.get(naviId);

            for (Long sameId : sameIdList) {
                List<HangReceipt> hangReceipts = RamState.hangReceiptsByTable.get(sameId);
                if (hangReceipts != null) {
                    for (HangReceipt hr : hangReceipts) {
                        hr.setSdkRestaurantTables(naviTables);
                        dataStore.saveTable(hr);
                        HangReceiptHelper.logSave(hr, "ManagerHangReceipt-exchangeTables");
                    }
                }
            }

            RamState.tableGroupMap.remove(Long.valueOf(naviId));
            // The same list object is moved to the new key, so the groups keep their sameIds. The
            // new table is then shown as state 1, whatever state the old table had.
            RamState.tableGroupMap.put(newTable.getUid(), sameIdList);
            newTable.setShowState(1);
            newTable.setServiceState(selectedTable.getServiceState());
            newTable.setAmount(selectedTable.getAmount());
            newTable.setCnt(selectedTable.getCnt());
            newTable.setDatetime(selectedTable.getDatetime());
            selectedTable.setShowState(0);
            selectedTable.setServiceState(0);
            selectedTable.setAmount(BigDecimal.ZERO);
            selectedTable.setCnt(0);
            selectedTable.setDatetime("");
            // This runs after the map was moved, because collectExchangedTableReceipts looks up
            // the groups under the new table's uid. The old table is passed first and the new one
            // second.
            collectExchangedTableReceipts(selectedTable, newTable);
            Logger.printChunked("DDDDDD exchangeTables success");
            return 0;
        }
    }

    /**
     * Copies the cart's point payment, point mode, pass mode, expected pass product uids and
     * coupons into the info stored on the receipt.
     */
    private static CustomerPromotionInfo buildCustomerPromotionInfo(SaleState shoppingCart) {
        CustomerPromotionInfo customerPromotionInfo = new CustomerPromotionInfo();
        customerPromotionInfo.setPayPoint(shoppingCart.payPoint);
        customerPromotionInfo.setUsePointEx(shoppingCart.pointMode);
        customerPromotionInfo.setUsePassProductOption(shoppingCart.passMode);
        customerPromotionInfo.setExpectedCustomerPassProductUids(shoppingCart.customerPassProductUids);
        customerPromotionInfo.setPromotionCoupons(shoppingCart.promotionCoupons);
        return customerPromotionInfo;
    }

    /**
     * Returns all receipts of every group seated at the table, skipping sameIds that have no list.
     * It returns null when there are no areas or the table has no groups, so callers must handle
     * null rather than an empty list.
     */
    public static List<HangReceipt> getTableReceipts(SdkRestaurantTable sdkRestaurantTable) {
        List<SdkRestaurantArea> restaurantAreas = RamState.restaurantAreas;
        if (restaurantAreas != null && restaurantAreas.size() != 0) {
            List<Long> sameIds = RamState.tableGroupMap.get(sdkRestaurantTable.getUid());
            if (sameIds != null && sameIds.size() > 0) {
                List<HangReceipt> hangReceipts = new ArrayList<>();

                for (Long sameId : sameIds) {
                    Logger.printChunked("XXXXX sameId = " + sameId);
                    List<HangReceipt> groupReceipts = RamState.hangReceiptsByTable.get(sameId);
                    if (groupReceipts != null) {
                        hangReceipts.addAll(groupReceipts);
                    }
                }

                Logger.printChunked("hangReceipts = " + hangReceipts);
                return hangReceipts;
            }
        }

        return null;
    }

    /**
     * Recomputes every table's display fields from the two maps. One group sets state 3 for a
     * combined order, 5 for a web order, and 1 otherwise. Several groups set state 2, or 5 when
     * any receipt is a web order. A missing or empty group list resets the table. If either map is
     * empty, every table is reset.
     */
    public static void refreshTableStates() {
        if (RamState.restaurantAreas != null && RamState.tableGroupMap != null) {
            if (RamState.restaurantAreas.size() != 0 && RamState.tableGroupMap.size() != 0) {
                Map<Long, List<Long>> sameIdsMap = RamState.tableGroupMap;
                Map<Long, List<HangReceipt>> localHangReceiptsMap = RamState.hangReceiptsByTable;

                for (SdkRestaurantArea area : RamState.restaurantAreas) {
                    for (SdkRestaurantTable sdkRestaurantTable : area.getSdkRestaurantTables()) {
                        Logger.printChunked("sdkRestaurantTable = " + area.getName() + sdkRestaurantTable.getName());
                        long uid = sdkRestaurantTable.getUid();
                        List<Long> sameIds = sameIdsMap.get(uid);
                        Logger.printChunked("getSameIds = " + sameIds);
                        if (sameIds != null) {
                            if (sameIds.size() == 1) {
                                // A table with a single group must map to a non-empty receipt
                                // list, because its first receipt supplies the datetime, cnt, show
                                // name and payment state.
                                List<HangReceipt> hangReceipts = localHangReceiptsMap.get(sameIds.get(0));
                                BigDecimal amount = BigDecimal.ZERO;
                                Logger.printChunked("receipts = " + hangReceipts);

                                for (HangReceipt hangReceipt : hangReceipts) {
                                    Logger.printChunked("hangReceipt.getAmount() = " + hangReceipt.getAmount());
                                    amount = amount.add(hangReceipt.getAmount());
                                }

                                HangReceipt firstReceipt = hangReceipts.get(0);
                                sdkRestaurantTable.setDatetime(firstReceipt.getDatetime());
                                sdkRestaurantTable.setCnt(firstReceipt.getCnt());
                                sdkRestaurantTable.setAmount(amount);
                                sdkRestaurantTable.setShowName(firstReceipt.getShowName());
                                sdkRestaurantTable.setPayFlag(firstReceipt.getPayFlag());
                                sdkRestaurantTable.setPaymentInfo(firstReceipt.getPaymentInfo());
                                List<SdkRestaurantTable> tables = firstReceipt.getSdkRestaurantTables();
                                Logger.printChunked("XXXXXX tables.size() = " + tables.size());
                                // A first receipt listing several tables marks this table as part
                                // of a combined order. Only the first listed table is host, and
                                // the others show the host table's name.
                                if (tables.size() > 1) {
                                    sdkRestaurantTable.setShowState(3);
                                    sdkRestaurantTable.setServiceState(2);
                                    boolean isHost = tables.get(0).getUid() == uid;
                                    sdkRestaurantTable.setIsHost(isHost);
                                    sdkRestaurantTable.setCombineMsg(isHost ? "" : tables.get(0).getName());
                                } else {
                                    if (!TextUtils.isEmpty(firstReceipt.getWebOrderNo())) {
                                        sdkRestaurantTable.setShowState(5);
                                    } else {
                                        sdkRestaurantTable.setShowState(1);
                                    }

                                    sdkRestaurantTable.setServiceState(2);
                                }

                                Logger.printChunked("XXXX sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
                            } else if (sameIds.size() > 1) {
                                sdkRestaurantTable.setShowState(2);
                                sdkRestaurantTable.setServiceState(2);
                                BigDecimal amount = BigDecimal.ZERO;
                                int cnt = 0;

                                for (Long key : sameIds) {
                                    List<HangReceipt> groupReceipts = localHangReceiptsMap.get(key);
                                    if (groupReceipts != null && groupReceipts.size() > 0) {
                                        // The show name is overwritten for each group, so the
                                        // table ends with the first receipt's name from the last
                                        // non-empty group. The counts and amounts add up across
                                        // all groups.
                                        sdkRestaurantTable.setShowName(groupReceipts.get(0).getShowName());

                                        for (HangReceipt hangReceipt : groupReceipts) {
                                            cnt += hangReceipt.getCnt();
                                            amount = amount.add(hangReceipt.getAmount());
                                            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                                                sdkRestaurantTable.setShowState(5);
                                            }
                                        }
                                    }
                                }

                                sdkRestaurantTable.setCnt(cnt);
                                sdkRestaurantTable.setAmount(amount);
                                Logger.printChunked("YYYY sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
                            } else {
                                sdkRestaurantTable.setShowState(0);
                                sdkRestaurantTable.setServiceState(0);
                                sdkRestaurantTable.setCnt(0);
                                sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                                sdkRestaurantTable.setCombineMsg("");
                                sdkRestaurantTable.setDatetime("");
                                sdkRestaurantTable.setIsHost(false);
                                sdkRestaurantTable.setSameId(-1L);
                                sdkRestaurantTable.setShowName("");
                            }
                        } else {
                            sdkRestaurantTable.setShowState(0);
                            sdkRestaurantTable.setServiceState(0);
                            sdkRestaurantTable.setCnt(0);
                            sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                            sdkRestaurantTable.setCombineMsg("");
                            sdkRestaurantTable.setDatetime("");
                            sdkRestaurantTable.setIsHost(false);
                            sdkRestaurantTable.setSameId(-1L);
                            sdkRestaurantTable.setShowName("");
                        }
                    }
                }

            } else {
                for (SdkRestaurantArea area : RamState.restaurantAreas) {
                    for (SdkRestaurantTable sdkRestaurantTable : area.getSdkRestaurantTables()) {
                        sdkRestaurantTable.setShowState(0);
                        sdkRestaurantTable.setServiceState(0);
                        sdkRestaurantTable.setCnt(0);
                        sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                        sdkRestaurantTable.setCombineMsg("");
                        sdkRestaurantTable.setDatetime("");
                        sdkRestaurantTable.setIsHost(false);
                        sdkRestaurantTable.setSameId(-1L);
                        sdkRestaurantTable.setShowName("");
                    }
                }

            }
        }
    }

    /**
     * Sends or saves the cart under mark number "0", passing the goods-queue and kitchen-print
     * choices through.
     */
    public static void sendHangOrderDefault(SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> destinationTables, boolean goodsQueue, boolean printKitchen) {
        String markNo = "0";
        sendHangOrderByMode(markNo, shoppingCart, customerCount, destinationTables, goodsQueue, printKitchen);
    }

    /**
     * Saves or sends without tables, with the goods queue off and kitchen printing on.
     */
    public static void sendHangOrderWithoutTables(String markNo, SaleState shoppingCart, int customerCount) {
        sendHangOrderByMode(markNo, shoppingCart, customerCount, null, false, true);
    }

    /**
     * Saves or sends to the given tables under the given mark number, with the goods queue off and
     * kitchen printing on.
     */
    public static void sendHangOrderWithMark(String markNo, SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> destinationTables) {
        sendHangOrderByMode(markNo, shoppingCart, customerCount, destinationTables, false, true);
    }

    /**
     * ticketFunction 0 saves the order on this device. Values 1 and 3 queue a single-order ticket
     * for the socket client. Any other value does nothing.
     */
    public static void sendHangOrderByMode(String markNo, SaleState shoppingCart, int customerCount, List<SdkRestaurantTable> destinationTables, boolean goodsQueue, boolean printKitchen) {
        int ticketFunction = AppSettings.ticketFunction;
        if (ticketFunction == 0) {
            saveHangOrder(markNo, shoppingCart, customerCount, destinationTables, goodsQueue, printKitchen);
        } else if (ticketFunction == 1 || ticketFunction == 3) {
            Logger.printChunked("XXXXXXXX add hang host order 444");
            HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_SINGLE, markNo, shoppingCart, customerCount, destinationTables, goodsQueue);
            HangSocketClient.addJob(hangTicket);
        }

    }

    /**
     * Result of calculatePromotionResult: the payable amount, the ordered products and the two
     * fees. Because it is a nested class, the outer methods also read its private amount and
     * products fields directly.
     */
    public static class PromotionResult {
        private BigDecimal amount;
        private List<Product> products;
        private BigDecimal taxFee;
        private BigDecimal serviceFee;

        public BigDecimal getAmount() {
            return this.amount;
        }

        public List<Product> getProducts() {
            return this.products;
        }

        public BigDecimal getServiceFee() {
            return this.serviceFee;
        }

        public BigDecimal getTaxFee() {
            return this.taxFee;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public void setServiceFee(BigDecimal serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setTaxFee(BigDecimal taxFee) {
            this.taxFee = taxFee;
        }
    }
}
