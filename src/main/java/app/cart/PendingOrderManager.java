/*
 * Keeps the local store of dine-in orders (PendingOrder rows with their items and payments) and
 * table-status rows in step with table and order actions, and turns stored orders into HangReceipt
 * objects for kitchen printing and remote upload. Outgoing methods (the send* methods,
 * openTableWithOrder, combineOrderToTable, lockPendingOrder and the others) build a request object
 * and hand it with a CallBackParam to HostClientExtension.dispatchCallback. handleCallBack takes a
 * completed action, picks a branch by its action type, writes the result through the DAOs, then
 * prints and uploads. toProduct and buildPendingOrderItem convert between stored PendingOrderItem
 * rows and the Product objects used by the selling and discount code. Many methods read or
 * overwrite shared static state in RamState: the restaurant areas with their tables, the session's
 * saleData and the logged-in cashier.
 */
package app.cart;

import app.data.dao.DatabaseHelper;
import app.data.dao.OrderDao;
import app.data.dao.OrderPaymentDao;
import app.data.dao.OrderProductDao;
import cn.valririo.www.database.ProductDao;
import app.data.dao.RestaurantTableDao;
import app.data.dao.TableStatusDao;
import app.checkout.sale.DiscountSession;
import app.checkout.sale.CheckoutTicket;
import app.checkout.sale.DiscountCalculator;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import app.customer.WebOrderHelper;
import app.guider.GuiderConverter;
import cn.valririo.www.hostclient.communication.socket.HostClientExtension;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hostclient.communication.common.ActionType;
import cn.valririo.www.hostclient.communication.entity.CallBackParam;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.InitSceneResponseModel;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.request.AddPendingOrderByAppointmentRequest;
import cn.valririo.www.hostclient.objects.request.AddPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.CheTaiRequest;
import cn.valririo.www.hostclient.objects.request.ConfirmPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.DeletePendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.HuanTaiRequest;
import cn.valririo.www.hostclient.objects.request.KaiTaiAndAddPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.KaiTaiRequest;
import cn.valririo.www.hostclient.objects.request.LianTaiRequest;
import cn.valririo.www.hostclient.objects.request.LockPendingOrderStateRequest;
import cn.valririo.www.hostclient.objects.request.ModifyDishesStatusRequest;
import cn.valririo.www.hostclient.objects.request.ZhuanCaiRequest;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SelfHangOrderContentV2;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The class has no fields and every member is static, so all state lives in the database behind
 * the DAOs and in RamState.
 */
public class PendingOrderManager {

    /**
     * Writes the order row, then its items, then points the order's table status at it, all inside
     * one database transaction. handleCallBack calls it for AddPendingOrder before any receipt is
     * printed.
     */
    public static void savePendingOrder(PendingOrderExtend orderExtend) {
        PendingOrder pendingOrder = orderExtend.getOrder();
        List<PendingOrderItem> orderItems = orderExtend.getOrderItems();

        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransaction();

        OrderDao.getInstance().save(pendingOrder);

        // An order with a null or empty item list is still saved as an order row, just with no
        // item rows.
        if (ListUtils.isNotEmpty(orderItems)) {
            OrderProductDao.getInstance().saveBatch(orderItems);
        }

        long tableUid = pendingOrder.getTableStatusUid();
        long pendingOrderUid = pendingOrder.getUid();

        // The table status named by the order's tableStatusUid becomes Ordered and records this
        // order uid. buildHangReceipt later finds the order's table by matching
        // TableStatus.pendingOrderUid against the order uid, so this link has to be in place.
        TableStatusDao.getInstance().updateStatusAndPendingOrder(tableUid, TableInStatus.Ordered, pendingOrderUid);

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public static void updatePendingOrder(PendingOrder pendingOrder, List<PendingOrderItem> orderItems) {
        OrderDao.getInstance().saveWithItems(pendingOrder, orderItems);
    }

    /**
     * Stores the request's table statuses together with its appointment orders through a single
     * OrderDao.saveBatch call.
     */
    public static void addAppointmentPendingOrders(AddPendingOrderByAppointmentRequest request) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransaction();
        database.setTransactionSuccessful();
        database.endTransaction();

        List<TableStatus> tableStatuses = request.getTableStatuses();

        List<PendingOrderExtend> pendingOrderExtends = request.getPendingOrderExtends();

        OrderDao.getInstance().saveBatch(tableStatuses, pendingOrderExtends);
    }

    /**
     * Fills gaps in the table status from the order before the combined save. A customerUid of 0,
     * a null remark and a pendingOrderUid of 0 are taken from the order. For example, a status
     * with customerUid 0 and an order with customerUid 42 is stored with 42. Values already set on
     * the status are kept.
     */
    public static void saveOpenTableData(KaiTaiAndAddPendingOrderRequest request) {
        TableStatus tableStatus = request.getKaiTaiRequestModel().getStatus();
        PendingOrder pendingOrder = request.getAddPendingOrderRequestModel().getOrder();
        List<PendingOrderItem> orderItems = request.getAddPendingOrderRequestModel().getOrderItems();
        List<PendingOrderPayment> payments = request.getAddPendingOrderRequestModel().getPayments();
        if (tableStatus.getCustomerUid() == 0) {
            tableStatus.setCustomerUid(pendingOrder.getCustomerUid());
        }
        if (tableStatus.getRemark() == null) {
            tableStatus.setRemark(pendingOrder.getRemark());
        }
        if (tableStatus.getPendingOrderUid() == 0) {
            tableStatus.setPendingOrderUid(pendingOrder.getUid());
        }
        // The status, the order, its items and its payments are written by one DAO call, so the
        // table and its order are stored together.
        OrderDao.getInstance().saveOrderWithDetails(tableStatus, pendingOrder, orderItems, payments);
    }

    /**
     * Does nothing when the order is not in the local store. Otherwise it reads the stored items,
     * builds a receipt from them, deletes the order with its items, saves the receipt and asks for
     * the remote temp record to be removed.
     */
    private static void deletePendingOrder(DeletePendingOrderRequest request) {
        PendingOrder pendingOrder = request.getOrder();
        PendingOrder hasPendingOrder = OrderDao.getInstance().getByUid(pendingOrder.getUid());
        if (hasPendingOrder == null) {
            return;
        }
        // The items are read here, before deleteWithItems removes them, because the receipt built
        // next needs them.
        List<PendingOrderItem> hasOrderItems = OrderProductDao.getInstance().queryList(
                "pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});

        PendingOrderExtend extend = new PendingOrderExtend();
        extend.setOrder(pendingOrder);
        extend.setOrderItems(hasOrderItems);

        // buildHangReceipt reads the first item's batch uid, so this path needs the stored order
        // to have at least one item.
        HangReceipt hangReceipt = buildHangReceipt(extend);
        hangReceipt.setStatus(1);     // 删除堂吃单传1

        OrderDao.getInstance().deleteWithItems(request.getOrder());
        HangOrderManager.saveHangReceipt(hangReceipt, false, false);
        deleteHangOrderTemp(pendingOrder);
    }

    /**
     * Acts only when the order is non-null and AppSettings.stockAlertEnabled is on, the same
     * switch that gates uploadHangOrderTemp, and removes the temp record keyed by the order uid.
     */
    public static void deleteHangOrderTemp(PendingOrder pendingOrder) {
        if (pendingOrder != null && AppSettings.stockAlertEnabled) {
            HangReceiptHelper.removeHangOrderTempByUid(pendingOrder.getUid(), "delHangOrderTempByUid");
        }
    }

    /**
     * Writes the new dishes status to the listed items first. It then reloads the order and each
     * item, so the receipt built from them already carries the new status. The status value then
     * decides what happens to the receipt.
     */
    private static void applyDishesStatus(ModifyDishesStatusRequest request) {
        OrderProductDao.getInstance().updateDishesStatus(request.getPendingOrderItemUids(), request.getDishesStatus());
        DishesStatus dishesStatus = request.getDishesStatus();
        List<Long> pendingOrderItemUids = request.getPendingOrderItemUids();

        PendingOrder pendingOrder = OrderDao.getInstance().getByUid(request.getPendingOrderUid());
        List<PendingOrderItem> pendingOrderItems = new ArrayList<>(pendingOrderItemUids.size());
        // The list keeps the order of the uids in the request, one getByUid lookup per uid.
        for (Long itemUid : pendingOrderItemUids) {
            PendingOrderItem item = OrderProductDao.getInstance().getByUid(itemUid);
            pendingOrderItems.add(item);
        }

        PendingOrderExtend extend = new PendingOrderExtend();
        extend.setOrder(pendingOrder);
        extend.setOrderItems(pendingOrderItems);

        HangReceipt hangReceipt = buildHangReceipt(extend);

        // DelayedProduction prints with status 10 and flag 5, Normal prints with status 11 and
        // flag 6, and UrgentProduction only saves the receipt with status 3. Any other
        // DishesStatus value leaves the receipt unused after the items were updated.
        switch (dishesStatus) {
            case DelayedProduction:
                //缓做
                hangReceipt.setStatus(10);
                hangReceipt.setFlag(5);
                HangOrderManager.printHangKitchenOrders(hangReceipt);

                break;
            case Normal:
                //正常
                hangReceipt.setStatus(11);
                hangReceipt.setFlag(6);
                HangOrderManager.printHangKitchenOrders(hangReceipt);
                break;
            case UrgentProduction:
                //加急
                hangReceipt.setStatus(3);
                HangOrderManager.saveHangReceipt(hangReceipt, false, false);
                break;
        }
    }

    /**
     * Within one transaction, rewrites the source order and then the target order. For each one it
     * deletes all of its item rows, saves the order row and saves the given item list. The lists
     * passed in therefore become the complete item sets of both orders. handleCallBack uses this
     * for ZhuanCai.
     */
    public static void exchangeOrderItems(PendingOrderExtend sourceOrder, PendingOrderExtend targetOrder) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransaction();

        // The items are deleted before the save, so an item that was moved away does not stay
        // behind under the source order.
        OrderProductDao.getInstance().deleteWhere("pendingOrderUid=?", new String[]{sourceOrder.getOrder().getUid() + ""});
        OrderDao.getInstance().save(sourceOrder.getOrder());
        OrderProductDao.getInstance().saveBatch(sourceOrder.getOrderItems());

        OrderProductDao.getInstance().deleteWhere("pendingOrderUid=?", new String[]{targetOrder.getOrder().getUid() + ""});
        OrderDao.getInstance().save(targetOrder.getOrder());
        OrderProductDao.getInstance().saveBatch(targetOrder.getOrderItems());

        // 目标餐台仍是开台状态时改为已下单
        long statusUid = targetOrder.getOrder().getTableStatusUid();
        // The status row for the target's tableStatusUid is expected to exist, because get(0) is
        // read without a size check.
        List<TableStatus> tableStatusList = TableStatusDao.getInstance().queryTableStatus("uid=?", new String[]{statusUid + ""});
        TableStatus tableStatus = tableStatusList.get(0);
        // Only a table still in BookedUp is moved to Ordered and linked to the target order. A
        // table already Ordered keeps its status and its pendingOrderUid.
        if (tableStatus.getStatus() == TableInStatus.BookedUp) {
            TableStatusDao.getInstance().updateStatusAndPendingOrder(
                    targetOrder.getOrder().getTableStatusUid(), TableInStatus.Ordered, targetOrder.getOrder().getUid());
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Runs after a table change has been stored. It looks up the orders on the moved table status
     * and uses only the first one. sellingData.restaurantTables must hold the old table at index 0
     * and the new table at index 1, which is the order sendChangeTable builds.
     */
    private static void moveOrderToTable(HuanTaiRequest request, SaleState sellingData) {
        long tableStatusUid = request.getTableStatusUid();

        List<PendingOrder> pendingOrders = OrderDao.getInstance().queryList(
                "tableStatusUid=?", new String[]{tableStatusUid + ""});

        if (pendingOrders.size() > 0) {
            SdkRestaurantTable hostTable = sellingData.restaurantTables.get(0);
            SdkRestaurantTable newHostTable = sellingData.restaurantTables.get(1);
            List<PendingOrderItem> hasOrderItems = OrderProductDao.getInstance().queryList(
                    "pendingOrderUid=?", new String[]{pendingOrders.get(0).getUid() + ""});

            PendingOrderExtend extend = new PendingOrderExtend();
            PendingOrder pendingOrder = pendingOrders.get(0);
            // The new table and region are set only on the in-memory order. They feed the receipt
            // and the upload; this method makes no OrderDao write.
            pendingOrder.setTableUid(newHostTable.getUid());
            pendingOrder.setRegionUid(newHostTable.getRestaurantAreaUid());
            extend.setOrder(pendingOrder);
            extend.setOrderItems(hasOrderItems);

            HangReceipt hangReceipt = buildHangReceipt(extend);
            List<SdkRestaurantTable> newTables = new ArrayList<>(1);
            newTables.add(newHostTable);
            // Replaces the table list that buildHangReceipt found in RamState with the new table,
            // so the kitchen print shows the destination table.
            hangReceipt.setSdkRestaurantTables(newTables);

            HangOrderManager.printTableKitchenOrders(hostTable, newHostTable, hangReceipt, hangReceipt.getProducts());

            uploadHangOrderTemp(extend, "ManagerPendingOrder-saveHangOrder");
        }
    }

    /**
     * With sdkData, builds the receipt from the selling data, prints it, uploads the order and
     * cleans up a linked self-service order. Without sdkData, it saves a status-5 receipt for the
     * given orderItems and uploads the order, and does nothing when that list is empty.
     * printKitchen only decides whether a template receipt with the tables, the people count and
     * sameId is passed on to HangOrderManager.buildHangReceipt.
     */
    private static void printPendingOrderReceipts(PendingOrderExtend pendingOrder, SaleState sdkData, boolean printKitchen
            , boolean orderModify, List<Product> oldProducts, List<PendingOrderItem> orderItems) {
        PendingOrder order = pendingOrder.getOrder();
        if (sdkData != null) {
            long sameId = order.getUid();
            HangReceipt hangReceipt = null;
            if (printKitchen) {
                hangReceipt = new HangReceipt();
                hangReceipt.setSdkRestaurantTables(sdkData.restaurantTables);
                hangReceipt.setFlag(0);
                hangReceipt.setCnt(sdkData.type);
                hangReceipt.setSameId(sameId);
            }

            // The first product's batch uid becomes the receipt uid, so sdkData.productList must
            // not be empty. On the append path of openTableWithOrder, this list has already been
            // narrowed to the current batch.
            long spUid = sdkData.productList.get(0).getOrderBatchUid();
            boolean selfService = false;
            // calculateItemsStatus returns 5 only when every item except the seating fee is
            // DelayedProduction. In that case the receipt is treated as self-service and the
            // template flag becomes 5.
            int status = calculateItemsStatus(pendingOrder.getOrderItems());
            if (status == 5) {
                selfService = true;
                if (hangReceipt != null) {
                    hangReceipt.setFlag(5);
                }
            }

            HangReceipt processHangReceipt = HangOrderManager.buildHangReceipt(spUid, sameId, sdkData, "", selfService, hangReceipt);
            // On a modify, the whole receipt is printed first, and then the old and new products
            // are compared by hangItemUid to print three kitchen lists. These are the new lines
            // with status 9, the dropped lines with status 5 and the lines whose quantity changed
            // with status 2.
            if (orderModify) {
                HangOrderManager.printReceipt(processHangReceipt, false);
                List<Product> removedProducts = new ArrayList<>();
                List<Product> addedProducts = new ArrayList<>();
                List<Product> changedProducts = new ArrayList<>();

                // Example: old products {uid 1, qty 2} and {uid 2, qty 1}, new products {uid 1,
                // qty 3} and {uid 3, qty 1}. The result is added = [3], changed = [1] and removed
                // = [2]. Quantities are compared with compareTo, so 2 and 2.00 count as equal.
                for (Product product : sdkData.productList) {
                    boolean isAdd = true;
                    boolean isMod = false;
                    for (Product oldProduct : oldProducts) {
                        if (oldProduct.getHangItemUid() == product.getHangItemUid()) {
                            isAdd = false;
                            if (oldProduct.getQty().compareTo(product.getQty()) != 0) {
                                isMod = true;     //修改了数量

                            }
                        }
                    }
                    if (isAdd) {
                        addedProducts.add(product);
                    }
                    if (isMod) {
                        changedProducts.add(product);
                    }
                }

                for (Product oldProduct : oldProducts) {
                    boolean isLess = true;
                    for (Product product : sdkData.productList) {
                        if (oldProduct.getHangItemUid() == product.getHangItemUid()) {
                            isLess = false;
                        }
                    }
                    if (isLess) {
                        removedProducts.add(oldProduct);         //删菜的菜单
                    }
                }

                if (addedProducts.size() > 0) {
                    // One receipt object is reused for all three lists. The uid reset to 0 here,
                    // when there are added lines, is therefore still in effect for the removed and
                    // changed prints that follow.
                    processHangReceipt.setUid(0L);
                    processHangReceipt.setProducts(addedProducts);             //后厨增菜单
                    processHangReceipt.setStatus(9);
                    HangOrderManager.printHangKitchenOrders(processHangReceipt);
                }

                if (removedProducts.size() > 0) {
                    processHangReceipt.setProducts(removedProducts);
                    processHangReceipt.setStatus(5);
                    HangOrderManager.printHangKitchenOrders(processHangReceipt);     //后厨减菜单
                }

                if (changedProducts.size() > 0) {
                    processHangReceipt.setProducts(changedProducts);
                    processHangReceipt.setStatus(2);
                    HangOrderManager.printHangKitchenOrders(processHangReceipt);     // 修改数量
                }
            } else {
                HangOrderManager.processHangReceipt(processHangReceipt, false, false, true);
            }
            uploadHangOrderTemp(pendingOrder, "ManagerPendingOrder-saveHangOrder");

            // A self-service order that has been placed is deleted through WebOrderHelper and
            // marked with status 2.
            SyncSelfServiceOrder selfServiceOrder = sdkData.selfServiceOrder;
            if (selfServiceOrder != null) {
                WebOrderHelper.deleteSelfServiceOrder(selfServiceOrder);
                HangReceiptHelper.updateOrderStatus(sdkData.selfServiceOrder.getOrderNo(), 2);

                // The refresh event is posted only for self-service orders. A new order
                // (printKitchen false) checks the hang refresh setting, and a modified one
                // (printKitchen true) checks the modify-hang refresh setting.
                if ((SettingsStore.isHangRefreshEnabled() && !printKitchen) || (SettingsStore.isModifyHangRefreshEnabled() && printKitchen)) {
                    RefreshEvent event = new RefreshEvent();
                    event.setType(47);
                    BusProvider.getInstance().post(event);
                }
            }
        } else {
            // Without selling data, the receipt is built from the passed orderItems rather than
            // the order's own items.
            if (ListUtils.isNotEmpty(orderItems)) {
                PendingOrderExtend extend = new PendingOrderExtend();
                extend.setOrder(order);
                extend.setOrderItems(orderItems);

                HangReceipt hangReceipt = buildHangReceipt(extend);
                hangReceipt.setStatus(5);
                HangOrderManager.saveHangReceipt(hangReceipt, false, false);
                uploadHangOrderTemp(pendingOrder, "ManagerHangReceipt-saveHangOrder");
            }
        }
    }

    /**
     * The moved items go on both receipts. The source receipt is saved with status 5 and the
     * destination receipt with status 9.
     */
    private static void printTransferReceipts(PendingOrder outgoingOrder, PendingOrder incomingOrder, List<PendingOrderItem> orderItems) {
        PendingOrderExtend hostPendingOrder = new PendingOrderExtend();
        hostPendingOrder.setOrder(outgoingOrder);
        hostPendingOrder.setOrderItems(orderItems);

        HangReceipt hangReceipt = buildHangReceipt(hostPendingOrder);
        hangReceipt.setStatus(5);
        HangOrderManager.saveHangReceipt(hangReceipt, false, false);

        PendingOrderExtend receivingPendingOrder = new PendingOrderExtend();
        receivingPendingOrder.setOrder(incomingOrder);
        receivingPendingOrder.setOrderItems(orderItems);

        HangReceipt receivingHangReceipt = buildHangReceipt(receivingPendingOrder);
        // buildHangReceipt takes the receipt uid from the first item's batch uid, and both
        // receipts use the same item list. The destination therefore gets a fresh timestamp uid so
        // the two saved receipts do not share one uid.
        receivingHangReceipt.setUid(NumberUtils.generateTimestampId());
        receivingHangReceipt.setStatus(9);

        HangOrderManager.saveHangReceipt(receivingHangReceipt, false, false);
    }

    /**
     * Acts only when stockAlertEnabled is on and the restaurant areas are loaded. It sends a
     * snapshot of the order to the remote saveHangOrder endpoint through the app request queue,
     * and tag is the request tag. The call does not wait for the response.
     */
    public static void uploadHangOrderTemp(PendingOrderExtend pendingOrder, String tag) {
        // 上传挂单记录
        if (AppSettings.stockAlertEnabled && ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            List<PendingOrderItem> newOrderItems = new ArrayList<>();
            List<PendingOrderItem> orderItems = pendingOrder.getOrderItems();
            // 餐位费不上传
            for (PendingOrderItem item : orderItems) {
                // Example: items with product uids 7 and 999912388869479999 plus one more give a
                // list without the fee line. The details JSON therefore never includes the seating
                // fee.
                if (item.getProductUid() != 999912388869479999L) {
                    newOrderItems.add(item);
                }
            }

            SelfHangOrderTemp hangOrderTemp = new SelfHangOrderTemp();
            hangOrderTemp.setUid(pendingOrder.getOrder().getUid());
            // The table field is the table uid followed by a semicolon, for example 15 becomes
            // "15;".
            String tableNo = pendingOrder.getOrder().getTableUid() + ";";
            hangOrderTemp.setTableNo(tableNo);
            hangOrderTemp.setHangTime(DateUtil.currentTime());
            hangOrderTemp.setStatus(0);
            hangOrderTemp.setOrderNo(pendingOrder.getOrder().getSourceNumber());
            hangOrderTemp.setHostExtensionVersion("V2");
            SelfHangOrderContentV2 content =  new SelfHangOrderContentV2();
            content.setOrder(pendingOrder.getOrder());
            content.setPendingOrderItems(newOrderItems);
            // details holds the Gson JSON of the order together with the filtered item list, in
            // the SelfHangOrderContentV2 shape that matches the "V2" version set above.
            hangOrderTemp.setDetails(JsonHelper.getGson().toJson(content));
            String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/hangOrder/saveHangOrder");
            // The cached common parameters are copied into a new HashMap, so adding hangOrderTemp
            // does not change ApiUrls.CachedValues for other requests.
            Map params = new HashMap<>(ApiUrls.CachedValues);
            params.put("hangOrderTemp", hangOrderTemp);
            ApiRequest apiRequest = new ApiRequest(url, params, SelfHangOrderTemp.class, tag);
            ManagerApp.getRequestQueue().add(apiRequest);
        }
    }

    /**
     * Checks out a stored table order as a sale. It resolves the table, converts the stored
     * payments into ticket payments and reruns the discount calculation over the order's products.
     * It then installs the result as the session's saleData while CheckoutTicket.checkout runs.
     * Afterwards the session gets a new empty SaleState, so whatever saleData the session held
     * before is not kept.
     */
    public static void checkoutTableOrder(PendingOrderExtend pendingOrderExtend, SdkCustomer customer) {
        PendingOrder pendingOrder = pendingOrderExtend.getOrder();

        long tableStatusUid = pendingOrder.getTableStatusUid();

        // The status row must exist, because tableStatuses.get(0) is read for every table checked
        // below.
        List<TableStatus> tableStatuses = TableStatusDao.getInstance().queryTableStatus("uid=?",
                new String[]{tableStatusUid + ""});

        List<SdkRestaurantArea> restaurantAreas = RamState.restaurantAreas;
        SdkRestaurantTable restaurantTable = null;

        // The break leaves only the inner loop, so the remaining areas are still scanned, and a
        // match in a later area replaces an earlier one. When nothing matches, the ticket gets no
        // table list.
        for (SdkRestaurantArea area : restaurantAreas) {
            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                if (table.getUid() == tableStatuses.get(0).getTableUid()) {
                    restaurantTable = table;
                    break;
                }
            }
        }

        List<PendingOrderItem> orderItems = pendingOrderExtend.getOrderItems();
        List<PendingOrderPayment> pendingOrderPayments = pendingOrderExtend.getPayments();
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(pendingOrderPayments.size());
        for (PendingOrderPayment payment : pendingOrderPayments) {
            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
            sdkTicketPayment.setAmount(payment.getAmount());
            sdkTicketPayment.setPayMethod(payment.getPayMethod());
            sdkTicketPayment.setPayMethodCode(payment.getPayMethodCode());
            sdkTicketPayments.add(sdkTicketPayment);
        }

        //计算优惠，并生成优惠后订单
        SellingManager.applyCustomerDiscount(customer);
        SaleState sdkData = buildSellingData(pendingOrderExtend, null, customer);
        // A new LinkedList gives the discount calculation its own list object, while the Product
        // objects are shared with sdkData.products.
        List<Product> productList = new LinkedList<>(sdkData.products);
        DiscountCalculator discountCalculator = DiscountCalculator.getInstance(2);
        DiscountSession discountSession = discountCalculator.calculateDiscounts(productList, customer, false, null, sdkData.defaultAmount, false);
        HangOrderManager.PromotionResult promotionResult = HangOrderManager.calculatePromotionResult(discountSession, productList);

        SaleState ramSdkData = RamState.sessionData.saleData;
        ramSdkData.applyProductDiscount = true;
        ramSdkData.minimumAmount = NumberUtils.ONE_HUNDRED;

        // 应收
        sdkData.discountResult = discountSession;
        // The promoted products and the promotion amount replace the values that buildSellingData
        // copied from the stored order.
        sdkData.productList = promotionResult.getProducts();
        sdkData.totalDiscount = promotionResult.getAmount();
        sdkData.dueAmount = BigDecimal.ZERO;

        RamState.sessionData.saleData = sdkData;

        // The ticket total is the stored order total and its products come from the stored items,
        // not from the recalculated promotion products above.
        CheckoutTicket checkoutTicket = new CheckoutTicket(NumberUtils.generateTimestampId(), pendingOrder.getTotalAmount()
                , sdkTicketPayments);
        checkoutTicket.setProducts(toProducts(orderItems));
        checkoutTicket.setHangReceipt(true);

        List<Long> hangOrderTempUids = new ArrayList<>(1);
        hangOrderTempUids.add(pendingOrder.getUid());
        checkoutTicket.setHangOrderTempUids(hangOrderTempUids);

        List<SdkRestaurantTable> restaurantTables;
        if(restaurantTable!=null){
            restaurantTables = new ArrayList<>(1);
            restaurantTables.add(restaurantTable);
            checkoutTicket.setRestaurantTables(restaurantTables);
        }

        checkoutTicket.checkout();

        RamState.sessionData.saleData = new SaleState();
    }

    /**
     * Maps a stored order into a fresh SaleState. Quantity goes to dueAmount, discount to
     * defaultAmount, people count to type, remark to remarkText, the first guider to guider and
     * the total to totalDiscount. The tables list holds the given table, or is empty when it is
     * null. customer is stored as given and may be null.
     */
    public static SaleState buildSellingData(PendingOrderExtend orderExtend, SdkRestaurantTable restaurantTable, SdkCustomer customer) {
        PendingOrder pendingOrder = orderExtend.getOrder();
        SaleState sdkData = new SaleState();

        sdkData.dueAmount = pendingOrder.getQuantity();
        sdkData.defaultAmount = pendingOrder.getDiscount();
        sdkData.type = pendingOrder.getPeopleCount();
        sdkData.remarkText = pendingOrder.getRemark();
        sdkData.guider = parseGuider(pendingOrder.getGuiders());
        sdkData.totalDiscount = pendingOrder.getTotalAmount();

        // 餐台
        List<SdkRestaurantTable> tables = new ArrayList<>();
        if(restaurantTable!=null){
            tables.add(restaurantTable);
        }
        sdkData.restaurantTables = tables;

        // 客户
        sdkData.customer = customer;

        // 订单数据
        List<PendingOrderItem> orderItems = orderExtend.getOrderItems();
        // The same converted Product objects are assigned as productList and appended to products,
        // so editing one of those Products shows through both lists.
        List<Product> products = toProducts(orderItems);
        sdkData.productList = products;

        sdkData.products.addAll(products);

        // delayedProduction ends up true only when every item except the seating fee is
        // DelayedProduction. Example: items [fee, Delayed, Normal] give false, while [fee,
        // Delayed] or an empty list give true. calculateItemsStatus applies the same rule.
        boolean delayPresent = true;
        for (PendingOrderItem item : orderExtend.getOrderItems()) {
            if (item.getProductUid() != 999912388869479999L) {
                if (item.getDishesStatus() != DishesStatus.DelayedProduction) {
                    delayPresent = false;
                    break;
                }
            }
        }
        sdkData.delayedProduction = delayPresent;
        return sdkData;
    }

    /**
     * Builds a HangReceipt from a stored order and its items. The first item's batch uid becomes
     * the receipt uid and is written into every product, so the item list must not be empty. The
     * receipt starts with flag 0 and status 0, and callers set their own status or flag
     * afterwards.
     */
    public static HangReceipt buildHangReceipt(PendingOrderExtend pendingOrder) {
        PendingOrder localOrder = pendingOrder.getOrder();
        List<PendingOrderItem> orderItems = pendingOrder.getOrderItems();
        List<Product> products = toProducts(orderItems);

        List<Product> productList = new ArrayList<>();
        long receiptUid = orderItems.get(0).getOrderBatchUid();
        for (Product product : products) {
            product.setHangReceiptUid(receiptUid);
            productList.add(product);
        }

        String orderTime = DateUtil.currentTime();
        long sameId = localOrder.getUid();
        Integer selfOrder = 0;
        SdkRestaurantTable restaurantTable = null;
        // A table matches when its status links to this order. The break leaves only the inner
        // loop, so a match in a later area replaces an earlier one. With no match, the receipt's
        // table list stays empty.
        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
            for (SdkRestaurantTable table : tables) {
                TableStatus tableStatus = table.getTableStatus();
                if (tableStatus != null) {
                    if (tableStatus.getPendingOrderUid() == localOrder.getUid()) {
                        restaurantTable = table.deepCopy();
                        break;
                    }
                }
            }
        }
        List<SdkRestaurantTable> tables = new ArrayList<>(1);
        if (restaurantTable != null) {
            tables.add(restaurantTable);
        }
        HangReceipt hangReceipt = new HangReceipt(receiptUid, orderTime, "", productList, null, tables);
        hangReceipt.setAmount(localOrder.getTotalAmount());
        hangReceipt.setCnt(localOrder.getPeopleCount());
        hangReceipt.setSameId(sameId);
        hangReceipt.setSdkRestaurantTables(tables);
        // The cashier is always the one logged in now, not the cashier stored on the order.
        hangReceipt.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        hangReceipt.setRemark(localOrder.getRemark());
        SdkGuider guider = parseGuider(localOrder.getGuiders());
        hangReceipt.setSdkGuider(guider);
        // 预结账信息
        hangReceipt.setTaxFee(localOrder.getTaxAmount());
        hangReceipt.setServiceFee(localOrder.getServiceFee());

        hangReceipt.setSelfOrderNo(localOrder.getSourceNumber());
        hangReceipt.setFlag(selfOrder);
        hangReceipt.setStatus(0);
        hangReceipt.setDiscount(localOrder.getDiscount());

        List<SdkSaleGuider> sdkSaleGuiders = parseSaleGuiders(localOrder.getGuiders());
        hangReceipt.setSaleGuiderList(sdkSaleGuiders);

        return hangReceipt;
    }

    /**
     * Builds an open-table request for the chosen table. The request uid is a new timestamp id,
     * and sendOpenTable and openTableWithOrder reuse it as the uid of a new table status. The
     * customer comes from the current session's saleData when one is set there. openTableWithOrder
     * passes delayedProduction as prepare.
     */
    private static KaiTaiRequest buildKaiTaiRequest(SdkRestaurantTable selectedTable, int people, String guiders,
                                                    String remark, boolean prepare) {
        KaiTaiRequest request = new KaiTaiRequest();
        request.setRegionUid(selectedTable.getRestaurantAreaUid());
        request.setTableUid(selectedTable.getUid());
        request.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        request.setPeopleCount(people);
        request.setUid(NumberUtils.generateTimestampId());
        request.setGuiders(guiders);
        request.setRemark(remark);
        request.setPrepare(prepare);

        // 获取当前会话状态中的customer
        SdkCustomer customer = RamState.sessionData.saleData.customer;
        if (customer != null) {
            request.setCustomerUid(customer.getUid());
        }
        return request;
    }

    /**
     * Returns a seating-fee item only in restaurant or platform mode when the table's fee is
     * positive, and returns null otherwise. The quantity is the people count, so a fee of 5.00 for
     * 3 people gives a subtotal of 15.00. The order uid and batch are copied from the given item
     * so the fee line joins that item's batch.
     */
    public static PendingOrderItem createSeatingFeeItem(PendingOrderItem pendingOrderItem,
                                                        SdkRestaurantTable sdkRestaurantTable, int people) {
        // 餐位费
        if ((RamState.isRestaurantIndustry() || RamState.isPlatformMode()) &&
                sdkRestaurantTable.getSeatingFee() != null &&
                sdkRestaurantTable.getSeatingFee().compareTo(BigDecimal.ZERO) > 0) {
            PendingOrderItem seatingFeeItem = new PendingOrderItem();
            seatingFeeItem.setProductName("餐位费");
            // This product uid marks the fee line. uploadHangOrderTemp, buildSellingData,
            // calculateItemsStatus, toProduct, combineOrderToTable and calculatePendingOrder all
            // recognise the fee by it.
            seatingFeeItem.setProductUid(999912388869479999L);
            seatingFeeItem.setBarcode("999912388869479999");
            seatingFeeItem.setBuyPrice(sdkRestaurantTable.getSeatingFee());
            seatingFeeItem.setSellPrice(sdkRestaurantTable.getSeatingFee());
            seatingFeeItem.setCustomerPrice(sdkRestaurantTable.getSeatingFee());
            seatingFeeItem.setQuantity(BigDecimal.valueOf(people));
            seatingFeeItem.setDishesStatus(DishesStatus.Normal);
            seatingFeeItem.setPendingOrderUid(pendingOrderItem.getPendingOrderUid());
            seatingFeeItem.setOrderBatchUid(pendingOrderItem.getOrderBatchUid());
            seatingFeeItem.setOrderBatch(pendingOrderItem.getOrderBatch());
            seatingFeeItem.setSubTotal(seatingFeeItem.getSellPrice().multiply(seatingFeeItem.getQuantity()));
            return seatingFeeItem;
        }
        return null;
    }

    /**
     * Produces a new status in BookedUp with no order linked (pendingOrderUid 0). The creation
     * time is passed in and the update time is now. sendOpenTable dispatches it as it is, while
     * openTableWithOrder switches it to Ordered and links the order.
     */
    private static TableStatus buildTableStatus(long tableStatusUid, String createdDateTime,
                                                SdkRestaurantTable selectedTable,
                                                KaiTaiRequest request) {
        TableStatus tableStatus = new TableStatus();
        tableStatus.setCashierUid(request.getCashierUid());
        tableStatus.setGuiders(request.getGuiders());
        tableStatus.setPendingOrderUid(0L);
        tableStatus.setPeopleCount(request.getPeopleCount());
        tableStatus.setRegionUid(selectedTable.getRestaurantAreaUid());
        tableStatus.setTableUid(selectedTable.getUid());

        tableStatus.setUid(tableStatusUid);
        tableStatus.setUserId(RamState.account.getValririoTocken().getUserId());

        tableStatus.setCustomerUid(request.getCustomerUid());
        tableStatus.setRemark(request.getRemark());
        tableStatus.setCustomerUid(request.getCustomerUid());

        tableStatus.setStatus(TableInStatus.BookedUp);

        tableStatus.setCreatedDateTime(createdDateTime);
        tableStatus.setUpdatedDateTime(DateUtil.currentDateTime());
        tableStatus.setPrepare(request.isPrepare());
        return tableStatus;
    }

    /**
     * Returns null when saleState is null. Otherwise saleState.discountResult must be set, because
     * the service fee and tax are read from it. The order takes the given uid and copies people,
     * remark, guiders, cashier, region and table from the table status. The customer comes from
     * the sale, or from the status when the sale has none. Every product becomes an item under the
     * same orderBatchUid.
     */
    private static PendingOrderExtend buildPendingOrderExtend(SaleState saleState,
                                                              long pendingOrderUid,
                                                              long orderBatchUid,
                                                              TableStatus tableStatus, PendingOrderExtend oldOrder) {
        PendingOrderExtend pendingOrder = null;
        if (saleState != null) {
            pendingOrder = new PendingOrderExtend();
            PendingOrder order = new PendingOrder();
            order.setUid(pendingOrderUid);
            order.setDiscount(saleState.defaultAmount);
            order.setServiceFee(saleState.discountResult.getServiceFee());
            order.setTotalAmount(saleState.totalDiscount);
            order.setTaxAmount(saleState.discountResult.getMoneyWithTax());

            order.setPeopleCount(tableStatus.getPeopleCount());
            order.setRemark(tableStatus.getRemark());
            order.setGuiders(tableStatus.getGuiders());

            order.setCashierUid(tableStatus.getCashierUid());

            order.setRegionUid(tableStatus.getRegionUid());
            order.setTableUid(tableStatus.getTableUid());
            order.setTableStatusUid(tableStatus.getUid());
            // The source type Normal and the empty source number are defaults that
            // openTableWithOrder overwrites after this returns.
            order.setSourceType(PendingOrderSourceType.Normal);
            order.setQuantity(saleState.dueAmount);

            order.setCreatedDateTime(DateUtil.currentDateTime());
            order.setUpdatedDateTime(DateUtil.currentDateTime());
            order.setSourceNumber("");


            SdkCustomer customer = saleState.customer;
            if (customer != null) {
                order.setCustomerUid(customer.getUid());
            } else {
                order.setCustomerUid(tableStatus.getCustomerUid());
            }

            pendingOrder.setOrder(order);
            List<PendingOrderItem> orderItems = new ArrayList<>();
            if (saleState.productList.size() > 0) {
                for (Product product : saleState.productList) {
                    PendingOrderItem orderItem = buildPendingOrderItem(pendingOrderUid, order.getCashierUid(),
                            product, orderBatchUid, saleState.delayedProduction, oldOrder);
                    orderItems.add(orderItem);
                }
            }
            pendingOrder.setOrderItems(orderItems);
        }
        return pendingOrder;
    }

    /**
     * Builds one stored item from a Product. Every call gives the item a new uid, so rebuilding an
     * order replaces all of its item uids. isFirstBuild is true when there is no old order or it
     * has no items, and it sets initialOrder on any new OrderBatch.
     */
    private static PendingOrderItem buildPendingOrderItem(long pendingOrderUid, long loginUid,
                                                          Product product, long oldOrderBatchUid, boolean delayed, PendingOrderExtend oldPendingOrder) {
        boolean isFirstBuild = false;
        if (oldPendingOrder == null || oldPendingOrder.getOrderItems() == null || oldPendingOrder.getOrderItems().size() == 0) {
            isFirstBuild = true;
        }
        PendingOrderItem pendingOrderItem = new PendingOrderItem();
        SdkProduct sdkProduct = product.getSdkProduct();
        pendingOrderItem.setUid(NumberUtils.generateTimestampId());
        pendingOrderItem.setUserId(RamState.account.getValririoTocken().getUserId());
        pendingOrderItem.setPendingOrderUid(pendingOrderUid);
        pendingOrderItem.setProductUid(sdkProduct.getUid());
        pendingOrderItem.setNullCodeProduct(StringUtil.isBlank(sdkProduct.getBarcode()));
        pendingOrderItem.setBuyPrice(sdkProduct.getBuyPrice());
        BigDecimal systemPrice = sdkProduct.getSellPrice();
        pendingOrderItem.setSystemPrice(systemPrice);
        pendingOrderItem.setSellPrice(sdkProduct.getSellPrice());
        pendingOrderItem.setCustomerPrice(sdkProduct.getCustomerPrice());
        pendingOrderItem.setCustomerDiscount(NumberUtils.ONE_HUNDRED);
        pendingOrderItem.setManualDiscount(product.getManualDiscount());
        pendingOrderItem.setPromotionalPrice(product.getPriceAfterDiscount());

        pendingOrderItem.setSellPriceWithoutTax(sdkProduct.getSellPriceWithoutTax());
        pendingOrderItem.setTaxFee(product.getTaxFee());

        String sdkProductName = sdkProduct.getName();
        // A non-empty attribute6 is appended to the name with a hyphen, so name "Noodles" with
        // attribute6 "Large" is stored as "Noodles-Large".
        if (!StringUtil.isEmpty(sdkProduct.getAttribute6())) {
            sdkProductName += "-" + sdkProduct.getAttribute6();
        }
        pendingOrderItem.setProductName(sdkProductName);
        pendingOrderItem.setBarcode(sdkProduct.getBarcode());

        pendingOrderItem.setScanBarcode(sdkProduct.getBarcode());
        pendingOrderItem.setSubTotal(product.getSubTotal());
        pendingOrderItem.setQuantity(product.getQty());
        //判断菜品是否有属性，根据属性价钱计算属性总价钱

        BigDecimal attributeSubTotal = BigDecimal.ZERO;
        BigDecimal discountedAttributeSubTotal = BigDecimal.ZERO;

        // Along with the two sums, the loop writes each tag's discountPrice from its
        // attributeValue. Example: tag values 2 and 1 at quantity 3 give a discounted sum of 9.
        List<SdkProductAttribute> tags = product.getTags();
        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                tag.setDiscountPrice(NumberUtils.parseDecimal(tag.getAttributeValue()));
                attributeSubTotal = attributeSubTotal.add(NumberUtils.parseDecimal(tag.getOriginalAttributeValue()));
                discountedAttributeSubTotal = discountedAttributeSubTotal.add(NumberUtils.parseDecimal(tag.getAttributeValue()));
            }
            attributeSubTotal = attributeSubTotal.multiply(pendingOrderItem.getQuantity());
            discountedAttributeSubTotal = discountedAttributeSubTotal.multiply(pendingOrderItem.getQuantity());
        }

        pendingOrderItem.setProductAttributeSubtotal(attributeSubTotal);
        pendingOrderItem.setDiscountedProductAttributeSubtotal(discountedAttributeSubTotal);
        pendingOrderItem.setProductAttributes(product.getTags());

        // 菜品唯一标识id
        long kdsItemUid = product.getHangItemUid();
        if (kdsItemUid > 0) {
            pendingOrderItem.setKdsItemUid(kdsItemUid);
        } else {
            kdsItemUid = NumberUtils.generateTimestampId();
            pendingOrderItem.setKdsItemUid(kdsItemUid);
            product.setHangItemUid(kdsItemUid);
        }

        List<SdkGuider> guiders = product.getSdkGuiders();
        String guidersStr = null;
        if (guiders != null) {
            List<SdkSaleGuider> sdkSaleGuiders = GuiderConverter.toSaleGuiders(product.getSdkGuiders());
            guidersStr = JsonHelper.getGson().toJson(sdkSaleGuiders);
            pendingOrderItem.setGuiders(guidersStr);
        }

        pendingOrderItem.setCreatedDateTime(DateUtil.currentDateTime());
        pendingOrderItem.setUpdatedDateTime(DateUtil.currentDateTime());
        if (ListUtils.isNotEmpty(product.getDiscountDetails())) {
            String text = JsonHelper.getGson().toJson(product.getDiscountDetails());
            pendingOrderItem.setDiscountDetails(text);
        } else {
            pendingOrderItem.setDiscountDetails("");
        }
        pendingOrderItem.setRemark(product.getRemarks());
        pendingOrderItem.setProductAttributeSubtotal(product.getOriginalTagsAmount());
        pendingOrderItem.setDiscountedProductAttributeSubtotal(product.getTagsAmount());

        pendingOrderItem.setDishesStatus(delayed ? DishesStatus.DelayedProduction : DishesStatus.Normal);

        String currentDateTime = DateUtil.currentDateTime();
        // A Product with no batch (0) is a line added in this round. It gets the batch uid passed
        // in, and that uid is also written back to the Product, which is how collectBatchProducts
        // later picks out this round's lines. It also gets a new OrderBatch.
        if (product.getOrderBatchUid() == 0) {
            product.setOrderBatchUid(oldOrderBatchUid);
            pendingOrderItem.setOrderBatchUid(oldOrderBatchUid);
            OrderBatch orderBatch = new OrderBatch();
            orderBatch.setCashierUid(loginUid);
            orderBatch.setGuiders(guidersStr);
            orderBatch.setCreatedDateTime(currentDateTime);
            orderBatch.setInitialOrder(isFirstBuild);
            pendingOrderItem.setOrderBatch(orderBatch);
        } else {
            // For a Product that already has a batch, an old item with the same batch and the same
            // product uid is looked up. If one is found, its batch object and dishes status are
            // reused, overriding the delayed flag set above. If none is found, the line keeps the
            // Product's batch and gets a new OrderBatch.
            PendingOrderItem matchedOldItem = null;
            if (oldPendingOrder != null && ListUtils.isNotEmpty(oldPendingOrder.getOrderItems())) {
                for (PendingOrderItem oldItem : oldPendingOrder.getOrderItems()) {
                    if (oldItem.getOrderBatchUid() == product.getOrderBatchUid() && oldItem.getProductUid() == sdkProduct.getUid()) {
                        matchedOldItem = oldItem;
                        break;
                    }
                }
            }
            // 此批次中增加了新的菜品
            if (matchedOldItem == null) {
                pendingOrderItem.setOrderBatchUid(product.getOrderBatchUid());
                OrderBatch orderBatch = new OrderBatch();
                orderBatch.setCashierUid(loginUid);
                orderBatch.setGuiders(guidersStr);
                orderBatch.setCreatedDateTime(currentDateTime);
                orderBatch.setInitialOrder(isFirstBuild);
                pendingOrderItem.setOrderBatch(orderBatch);
            } else {
                pendingOrderItem.setOrderBatchUid(matchedOldItem.getOrderBatchUid());
                pendingOrderItem.setOrderBatch(matchedOldItem.getOrderBatch());
                pendingOrderItem.setDishesStatus(matchedOldItem.getDishesStatus());
            }
        }

        // 套餐支持
        TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
        // Without a package, the combo fields are set to empty or zero. toProduct then sees a
        // combo uid of 0 and attaches no package when the item is read back.
        if (ticketItemPackage != null) {
            pendingOrderItem.setPromotionComboGroupBatchNo(ticketItemPackage.getUid());
            pendingOrderItem.setPromotionComboGroupUid(ticketItemPackage.getPromotionComboGroupUId());
            pendingOrderItem.setPromotionComboGroupQuantity(ticketItemPackage.getQty());
            pendingOrderItem.setPromotionComboGroupName(ticketItemPackage.getName());
            pendingOrderItem.setPromotionComboGroupSystemPrice(ticketItemPackage.getPrice());
            pendingOrderItem.setPromotionComboGroupSellPrice(ticketItemPackage.getSellPrice());
            pendingOrderItem.setPromotionComboGroupRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
        } else {
            pendingOrderItem.setPromotionComboGroupBatchNo("");
            pendingOrderItem.setPromotionComboGroupUid(0);
            pendingOrderItem.setPromotionComboGroupQuantity(BigDecimal.ZERO);
            pendingOrderItem.setPromotionComboGroupName("");
            pendingOrderItem.setPromotionComboGroupSystemPrice(BigDecimal.ZERO);
            pendingOrderItem.setPromotionComboGroupSellPrice(BigDecimal.ZERO);
            pendingOrderItem.setPromotionComboGroupRuleUid(0);
        }

        return pendingOrderItem;
    }

    /**
     * Rebuilds a Product from a stored item. It starts from the catalogue product, or from a stub
     * with only the uid when the lookup returns null. Barcode and prices are then overwritten from
     * the item, so the stored prices count rather than the current catalogue ones.
     */
    private static Product toProduct(PendingOrderItem pendingOrderItem) {
        SdkProduct product = ProductDao.getInstance().getByUid(pendingOrderItem.getProductUid());
        if (product == null) {
            product = new SdkProduct();
            product.setUid(pendingOrderItem.getProductUid());
        }
        product.setBarcode(pendingOrderItem.getBarcode());
        product.setBuyPrice(pendingOrderItem.getBuyPrice());
        product.setSellPrice(pendingOrderItem.getSellPrice());
        product.setCustomerPrice(pendingOrderItem.getCustomerPrice());

        // Only the seating-fee line takes its name from the item. Every other product keeps the
        // name it got from ProductDao, or no name when the stub was used.
        if (product.getUid() == 999912388869479999L) {
            product.setName(pendingOrderItem.getProductName());
        }
        Product hostProduct = new Product(product, pendingOrderItem.getQuantity());
        // The Product uid is set to the item uid, and hangItemUid comes back from kdsItemUid,
        // which reverses the mapping in buildPendingOrderItem.
        hostProduct.setUid(pendingOrderItem.getUid());
        hostProduct.setRemarks(pendingOrderItem.getRemark());
        hostProduct.setSubTotal(pendingOrderItem.getSubTotal());

        hostProduct.setTags(pendingOrderItem.getProductAttributes());
        hostProduct.setOrderBatchUid(pendingOrderItem.getOrderBatchUid());

        hostProduct.setHangItemUid(pendingOrderItem.getKdsItemUid());

        // Both amount and subTotal take the stored subtotal.
        hostProduct.setAmount(pendingOrderItem.getSubTotal());
        hostProduct.setManualDiscount(pendingOrderItem.getManualDiscount());
        hostProduct.setPromotionDiscount(pendingOrderItem.getPromotionDiscount());

        // Only the first stored guider is attached, as a one-element list.
        SdkGuider sdkGuider = parseGuider(pendingOrderItem.getGuiders());
        if (sdkGuider != null) {
            List<SdkGuider> sdkGuiders = new ArrayList<>(1);
            sdkGuiders.add(sdkGuider);
            hostProduct.setSdkGuiders(sdkGuiders);
        }

        String text = pendingOrderItem.getDiscountDetails();
        if (!StringUtil.isEmpty(text)) {
            Type listType = new TypeToken<List<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> discountDetails = JsonHelper.getGson().fromJson(text, listType);
            hostProduct.setDiscountDetails(discountDetails);
        }

        // A combo uid above 0 rebuilds the package from the stored combo fields, and the group
        // batch uid takes the item's order batch uid.
        if (pendingOrderItem.getPromotionComboGroupUid() > 0) {
            TicketItemPackage ticketItemPackage = new TicketItemPackage(pendingOrderItem.getPromotionComboGroupQuantity());
            ticketItemPackage.setUid(pendingOrderItem.getPromotionComboGroupBatchNo());
            ticketItemPackage.setPromotionComboGroupUId(pendingOrderItem.getPromotionComboGroupUid());
            ticketItemPackage.setGroupPromotionRuleUid(pendingOrderItem.getPromotionComboGroupRuleUid());
            ticketItemPackage.setName(pendingOrderItem.getPromotionComboGroupName());
            ticketItemPackage.setSellPrice(pendingOrderItem.getPromotionComboGroupSellPrice());
            ticketItemPackage.setPrice(pendingOrderItem.getPromotionComboGroupSystemPrice());
            hostProduct.setTicketItemPackage(ticketItemPackage);
            hostProduct.setGroupUid(pendingOrderItem.getPromotionComboGroupUid());
            hostProduct.setGroupBatchUId(pendingOrderItem.getOrderBatchUid());
        }

        return hostProduct;
    }

    /**
     * Returns null for a null or empty string and for a JSON array with no elements. Otherwise the
     * JSON array of SdkSaleGuider is parsed and only its first entry is converted to an SdkGuider.
     */
    public static SdkGuider parseGuider(String guiders) {
        if (StringUtil.isEmpty(guiders)) {
            return null;
        }
        Type type = new TypeToken<List<SdkSaleGuider>>() {
        }.getType();
        List<SdkSaleGuider> sdkSaleGuiders = JsonHelper.getGson().fromJson(guiders, type);
        if(ListUtils.isNotEmpty(sdkSaleGuiders)){
            return GuiderConverter.toGuider(sdkSaleGuiders.get(0));
        }
        return null;
    }

    /**
     * Returns the whole parsed JSON list, or null when the string is null or empty.
     */
    private static List<SdkSaleGuider> parseSaleGuiders(String guiders) {
        if (StringUtil.isEmpty(guiders)) {
            return null;
        }
        Type type = new TypeToken<List<SdkSaleGuider>>() {
        }.getType();
        List<SdkSaleGuider> sdkSaleGuiders = JsonHelper.getGson().fromJson(guiders, type);
        return sdkSaleGuiders;
    }

    /**
     * Keeps the item order and does one catalogue lookup per item through toProduct. The list must
     * be non-null.
     */
    public static List<Product> toProducts(List<PendingOrderItem> orderItems) {
        List<Product> products = new ArrayList<>(orderItems.size());
        for (PendingOrderItem item : orderItems) {
            products.add(toProduct(item));
        }
        return products;
    }

    /**
     * Objects other than CallBackParam are ignored. Each branch casts getActionObj to the request
     * type used by the matching outgoing method, so a new action type needs both a sender and a
     * branch here.
     */
    public static void handleCallBack(Object event) {
        if(event instanceof CallBackParam){
            CallBackParam callBackParam = (CallBackParam) event;
            int actionType = callBackParam.getActionType();

            if (actionType == ActionType.KaiTai.getType()) {
                // 开台完成
                KaiTaiRequest kaiTaiRequestModel = (KaiTaiRequest) callBackParam.getActionObj();
                TableStatus status = kaiTaiRequestModel.getStatus();
                TableStatusDao.getInstance().insertTableStatus(status);
            } else if (actionType == ActionType.CheTai.getType()) {
                // 撤台完成
                CheTaiRequest cheTaiRequest = (CheTaiRequest) callBackParam.getActionObj();
                TableStatusDao.getInstance().deleteByUid(cheTaiRequest.getTableStatusUid());
            } else if (actionType == ActionType.HuanTai.getType()) {
                // 换台完成
                HuanTaiRequest request = (HuanTaiRequest) callBackParam.getActionObj();
                // The table-status row is pointed at the new table before the order is moved, so
                // moveOrderToTable finds the orders by the same status uid.
                updateTableMark(request.getTableStatusUid(), request.getTableMarkNo(), request.getRegionUid(), request.getTableUid());
                moveOrderToTable(request, callBackParam.getSellingData());
            } else if (actionType == ActionType.LianTai.getType()) {
                // 联台完成
                LianTaiRequest request = (LianTaiRequest) callBackParam.getActionObj();
                TableStatusDao.getInstance().updateMarkNo(request.getMarkNo(), request.getTableStatusUids());
            } else if (actionType == ActionType.AddPendingOrder.getType()) {
                // 下单完成
                AddPendingOrderRequest addPendingOrderRequest = (AddPendingOrderRequest) callBackParam.getActionObj();
                PendingOrderExtend pendingOrderExtend = new PendingOrderExtend();
                pendingOrderExtend.setOrder(addPendingOrderRequest.getOrder());
                pendingOrderExtend.setOrderItems(addPendingOrderRequest.getOrderItems());
                // The order is stored first, and the receipts are printed and uploaded from the
                // selling data afterwards.
                savePendingOrder(pendingOrderExtend);
                // 打印小票
                printPendingOrderReceipts(pendingOrderExtend, callBackParam.getSellingData(), false, false, null, null);
            } else if (actionType == ActionType.ModifyPendingOrder.getType()) {
                // 修改单据完成
                AddPendingOrderRequest addPendingOrderRequest = (AddPendingOrderRequest) callBackParam.getActionObj();

                // The old items are read only for a modify and before updatePendingOrder
                // overwrites them. This lets printPendingOrderReceipts compare the previous lines
                // with the new ones.
                List<Product> oldPendingOrderItems = null;
                if(callBackParam.isOrderModify()){
                    List<PendingOrderItem> oldItems = OrderProductDao.getInstance().queryList("pendingOrderUid=?", new String[]{addPendingOrderRequest.getOrder().getUid()+""});
                    oldPendingOrderItems = toProducts(oldItems);
                }

                updatePendingOrder(addPendingOrderRequest.getOrder(), addPendingOrderRequest.getOrderItems());
                PendingOrderExtend pendingOrderExtend = new PendingOrderExtend(addPendingOrderRequest.getOrder(), addPendingOrderRequest.getOrderItems());
                printPendingOrderReceipts(pendingOrderExtend,
                        callBackParam.getSellingData(),
                        true,
                        callBackParam.isOrderModify(),
                        oldPendingOrderItems,
                        callBackParam.getOrderItems());
            } else if (actionType == ActionType.ModifyDishesStatus.getType()) {
                applyDishesStatus((ModifyDishesStatusRequest) callBackParam.getActionObj());
            } else if (actionType == ActionType.LockPendingOrderState.getType()) {
                //忽略加锁应答
            } else if (actionType == ActionType.UnLockPendingOrderState.getType()) {
                //忽略解锁应答
            } else if (actionType == ActionType.DeletePendingOrder.getType()) {
                deletePendingOrder((DeletePendingOrderRequest) callBackParam.getActionObj());
            } else if (actionType == ActionType.ConfirmPendingOrder.getType()) {
                // A confirm only removes the remote temp records of the orders. No local order or
                // table row is changed in this branch.
                ConfirmPendingOrderRequest request = (ConfirmPendingOrderRequest) callBackParam.getActionObj();
                List<PendingOrder> orders = request.getOrders();
                if (ListUtils.isNotEmpty(orders)) {
                    for (PendingOrder order : orders) {
                        deleteHangOrderTemp(order);
                    }
                }
            } else if (actionType == ActionType.ZhuanCai.getType()) {
                ZhuanCaiRequest zhuanCaiRequest = (ZhuanCaiRequest) callBackParam.getActionObj();
                PendingOrderExtend outGoing = new PendingOrderExtend();
                outGoing.setOrder(zhuanCaiRequest.getFromOrder());
                outGoing.setOrderItems(zhuanCaiRequest.getFromOrderItems());
                PendingOrderExtend inComing = new PendingOrderExtend();
                inComing.setOrder(zhuanCaiRequest.getToOrder());
                inComing.setOrderItems(zhuanCaiRequest.getToOrderItems());
                // Both orders are rewritten before upload. The tables in RamState are then
                // reloaded from the database so their statuses match, and finally the transfer
                // receipts are printed. The callback's order items are the moved lines collected
                // by combineOrderToTable.
                exchangeOrderItems(outGoing, inComing);

                uploadHangOrderTemp(outGoing, "ManagerPendingOrder-saveHangOrder");
                uploadHangOrderTemp(inComing, "ManagerPendingOrder-saveHangOrder");

                refreshRestaurantTables();
                printTransferReceipts(zhuanCaiRequest.getFromOrder(), zhuanCaiRequest.getToOrder(), callBackParam.getOrderItems());

            } else if (actionType == ActionType.KaiTaiAndAddPendingOrder.getType()) {
                KaiTaiAndAddPendingOrderRequest request = (KaiTaiAndAddPendingOrderRequest) callBackParam.getActionObj();
                // saveOpenTableData stores the status, order, items and payments together, and
                // then the new order is printed from the selling data without a kitchen template.
                saveOpenTableData(request);
                PendingOrder pendingOrder = request.getAddPendingOrderRequestModel().getOrder();
                List<PendingOrderItem> orderItems = request.getAddPendingOrderRequestModel().getOrderItems();
                printPendingOrderReceipts(new PendingOrderExtend(pendingOrder, orderItems),
                        callBackParam.getSellingData(), false, false, null, null);
            }
        }
    }

    /**
     * Deletes the table-status rows linked to the given orders. A null or empty list does nothing.
     */
    public static void removePendingOrders(List<PendingOrder> pendingOrders) {
        if (ListUtils.isNotEmpty(pendingOrders)) {
            TableStatusDao.getInstance().deleteByPendingOrders(pendingOrders);
        }
    }

    /**
     * Dispatches a ConfirmPendingOrder action only when there is at least one order, and
     * handleCallBack then removes their temp records.
     */
    public static void confirmPendingOrders(String tag, List<PendingOrder> pendingOrders) {
        if (ListUtils.isNotEmpty(pendingOrders)) {
            ConfirmPendingOrderRequest request = new ConfirmPendingOrderRequest();
            request.setOrders(pendingOrders);
            HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.ConfirmPendingOrder.getType(), tag), request);
        }
    }

    public static void setOrdersToBeCleared(List<PendingOrder> selectedPendingOrders) {
        TableStatusDao.getInstance().updateStatusForOrders(selectedPendingOrders, TableInStatus.ToBeCleared);
    }

    /**
     * Reloads every area's tables and their statuses from the database. An area's existing table
     * list is cleared and refilled in place rather than replaced, so code holding that list sees
     * the new tables. Does nothing when the areas are not loaded.
     */
    public static void refreshRestaurantTables() {
        if (RamState.restaurantAreas == null) {
            return;
        }
        RestaurantTableDao restaurantTableDao = RestaurantTableDao.getInstance();
        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            List<SdkRestaurantTable> sdkRestaurantTables = restaurantTableDao.queryList("restaurantAreaUid=?",
                    new String[]{area.getUid() + ""});
            if (area.getSdkRestaurantTables() != null) {
                area.getSdkRestaurantTables().clear();
                area.getSdkRestaurantTables().addAll(sdkRestaurantTables);
            } else {
                area.setSdkRestaurantTables(sdkRestaurantTables);
            }
            List<SdkRestaurantTable> splitTables = new ArrayList<>();
            for (SdkRestaurantTable table : sdkRestaurantTables) {
                table.setRestaurantAreaUid(area.getUid());
                table.setRestaurantAreaName(area.getName());

                //设置餐台下的餐台状态信息
                List<TableStatus> tableStatusList = TableStatusDao.getInstance()
                        .queryTableStatus("tableUid=?", new String[]{table.getUid() + ""});
                // A table with several statuses is split. The original keeps the first status and
                // is named "A", and each further status gets a copy named with the next letter.
                // For example, three statuses give A, B and C. The copies keep the table uid and
                // differ only by status.
                if (tableStatusList.size() == 0) {
                    table.setTableStatus(null);
                } else if (tableStatusList.size() == 1) {
                    table.setTableStatus(tableStatusList.get(0));
                } else {
                    table.setTableStatus(tableStatusList.get(0));
                    String name = "A";
                    table.setSplitName(name);
                    for (int i = 1; i < tableStatusList.size(); i++) {
                        TableStatus tableStatus = tableStatusList.get(i);
                        SdkRestaurantTable splitTable = table.deepCopy();
                        splitTable.setTableStatus(tableStatus);
                        name = nextSplitName(name);
                        splitTable.setSplitName(name);
                        splitTables.add(splitTable);
                    }
                }
            }
            // The split copies are added after the loop, so they do not change the list being
            // iterated, and the area's list is then sorted so each copy sits in sort order.
            if (splitTables.size() > 0) {
                area.getSdkRestaurantTables().addAll(splitTables);
                Collections.sort(area.getSdkRestaurantTables());
            }
        }
    }

    /**
     * Returns 5 when every item except the seating fee is DelayedProduction, with an empty list
     * also giving 5, and returns 0 as soon as any other line is found.
     */
    private static int calculateItemsStatus(List<PendingOrderItem> orderItems) {
        boolean isAutoCompleted = true;
        for (PendingOrderItem item : orderItems) {
            if (item.getProductUid() != 999912388869479999L) {
                if (item.getDishesStatus() != DishesStatus.DelayedProduction) { // 存在非延迟菜品， 需要打印
                    isAutoCompleted = false;
                    break;
                }
            }
        }
        if (isAutoCompleted) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * Returns the next capital letter, so "A" gives "B". It wraps "Z" back to "A" and also returns
     * "A" for any string not in the list, such as "a". A table with 27 statuses therefore repeats
     * the name "A".
     */
    private static String nextSplitName(String name) {
        List<String> names = Arrays.asList(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"});
        int index = names.indexOf(name);
        if (index == -1 || index == names.size() - 1) {
            return names.get(0);
        } else {
            return names.get(index + 1);
        }
    }

    // 把菜品转到目标餐台的订单（没有订单时新建）
    public static PendingOrderExtend combineOrderToTable(String tag,
                                                         PendingOrderExtend sourceOrder,
                                                         SdkRestaurantTable sourceTable,
                                                         PendingOrderExtend targetOrder,
                                                         SdkRestaurantTable targetTable,
                                                         SdkCustomer customer) {
        // targetOrder enters holding the lines being moved. They are copied here before the host
        // order's items are appended, so the callback carries only the moved lines and
        // printTransferReceipts prints just those. targetTable must have a table status.
        List<PendingOrderItem> sourceOrderItems = new ArrayList<>();
        List<PendingOrderItem> orderItems = targetOrder.getOrderItems();
        sourceOrderItems.addAll(orderItems);

        PendingOrder hostOrder;
        // If the target table already has an order, that order and its items are loaded, without
        // the seating-fee line, and appended. Otherwise a new order is made from the table status,
        // with the discount, manual discount and promotion discount copied from the source order.
        if (targetTable.getTableStatus().getPendingOrderUid() > 0) {
            List<PendingOrder> hosts = OrderDao.getInstance().queryList("uid=?",
                    new String[]{targetTable.getTableStatus().getPendingOrderUid() + ""});
            hostOrder = hosts.get(0);
            List<PendingOrderItem> hostItems = OrderProductDao.getInstance().queryList(
                    "pendingOrderUid=? and productUid<>?",
                    new String[]{hostOrder.getUid() + "", "999912388869479999"});
            targetOrder.setOrder(hostOrder);
            targetOrder.getOrderItems().addAll(hostItems);
        } else {

            TableStatus tableStatus = targetTable.getTableStatus();
            hostOrder = new PendingOrder();
            hostOrder.setUid(NumberUtils.generateTimestampId());
            hostOrder.setPeopleCount(tableStatus.getPeopleCount());
            hostOrder.setRemark(tableStatus.getRemark());
            hostOrder.setGuiders(tableStatus.getGuiders());
            hostOrder.setCustomerUid(tableStatus.getCustomerUid());
            hostOrder.setCashierUid(tableStatus.getCashierUid());
            hostOrder.setRegionUid(tableStatus.getRegionUid());
            hostOrder.setTableUid(tableStatus.getTableUid());
            hostOrder.setTableStatusUid(tableStatus.getUid());
            hostOrder.setSourceType(PendingOrderSourceType.Normal);
            hostOrder.setCreatedDateTime(DateUtil.currentDateTime());
            hostOrder.setUpdatedDateTime(DateUtil.currentDateTime());
            hostOrder.setSourceNumber("");
            hostOrder.setDiscount(sourceOrder.getOrder().getDiscount());
            hostOrder.setManualDiscount(sourceOrder.getOrder().getManualDiscount());
            hostOrder.setPromotionDiscount(sourceOrder.getOrder().getPromotionDiscount());
        }
        targetOrder.setOrder(hostOrder);

        // The combined list is priced again, and the result is sent as the destination of a
        // ZhuanCai action. The source order is passed exactly as the caller gave it.
        PendingOrderExtend newOrderExtend = calculatePendingOrder(targetOrder, targetTable, customer);

        ZhuanCaiRequest zhuanCaiRequest = new ZhuanCaiRequest();
        zhuanCaiRequest.setFromOrder(sourceOrder.getOrder());
        zhuanCaiRequest.setFromOrderItems(sourceOrder.getOrderItems());
        zhuanCaiRequest.setToOrder(newOrderExtend.getOrder());
        zhuanCaiRequest.setToOrderItems(newOrderExtend.getOrderItems());

        CallBackParam callBackParam = new CallBackParam(ActionType.ZhuanCai.getType(), tag);
        callBackParam.setOrderItems(sourceOrderItems);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, zhuanCaiRequest);

        return newOrderExtend;
    }

    /**
     * Stores the mark number, region and table on the status row, along with the cashier who is
     * logged in now.
     */
    public static void updateTableMark(long tableStatusUid, String markNo, long regionUid, long tableUid) {
        TableStatusDao.getInstance().updateTableInfo(tableStatusUid, markNo, regionUid, tableUid, RamState.cashierData.getLoginCashier().getUid());
    }

    /**
     * Sends only the order uid. Unlike lockPendingOrder, no lock state is set, and the answer is
     * ignored in handleCallBack.
     */
    public static void unlockPendingOrder(String tag, long pendingOrderUid) {
        LockPendingOrderStateRequest lockPendingOrderStateRequestModel = new LockPendingOrderStateRequest();
        lockPendingOrderStateRequestModel.setPendingOrderUid(pendingOrderUid);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.UnLockPendingOrderState.getType(), tag),
                lockPendingOrderStateRequestModel);
    }

    /**
     * Prices an order again and rebuilds its rows. It builds a SaleState, runs DiscountCalculator
     * over a copy of its products, and takes the promoted products and their amount. hostTable and
     * its table status must be non-null, because the new order copies its table fields from them.
     */
    public static PendingOrderExtend calculatePendingOrder(PendingOrderExtend pendingOrder, SdkRestaurantTable hostTable,
                                                           SdkCustomer customer) {
        SaleState saleState = buildSellingData(pendingOrder, hostTable, customer);

        List<Product> productList = new LinkedList<>(saleState.products);
        SellingManager.applyCustomerDiscount(customer);
        DiscountCalculator discountCalculator = DiscountCalculator.getInstance(2);
        DiscountSession discountSession = discountCalculator.calculateDiscounts(productList, customer, false, null, saleState.defaultAmount, false);
        HangOrderManager.PromotionResult promotionResult = HangOrderManager.calculatePromotionResult(discountSession, productList);

        SaleState ramSdkData = RamState.sessionData.saleData;
        ramSdkData.applyProductDiscount = true;
        ramSdkData.minimumAmount = NumberUtils.ONE_HUNDRED;

        // 应收
        saleState.discountResult = discountSession;
        saleState.productList = promotionResult.getProducts();
        saleState.totalDiscount = promotionResult.getAmount();
        saleState.dueAmount = BigDecimal.ZERO;
        // dueAmount becomes the total quantity of all lines except the seating fee. For example,
        // quantities 2 and 1.5 plus a fee line of 4 give 3.5.
        for (
                Product product : saleState.productList) {
            if (product.getSdkProduct().getUid() != 999912388869479999L) {
                saleState.dueAmount = saleState.dueAmount.add(product.getQty());
            }
        }
        // The order keeps its uid but gets a fresh batch uid and no old order. Every item is
        // therefore built as a first build with a new uid, and only Products without a batch
        // receive this new batch.
        long newBatchUid = NumberUtils.generateTimestampId();
        PendingOrderExtend newOrderExtend = buildPendingOrderExtend(saleState, pendingOrder.getOrder().getUid(),
                newBatchUid, hostTable.getTableStatus(), null);
        return newOrderExtend;
    }

    /**
     * Writes the status row through replaceTableStatus.
     */
    public static void updateTableStatus(TableStatus tableStatus) {
        TableStatusDao.getInstance().replaceTableStatus(tableStatus);
    }

    /**
     * Updates the in-memory table that has the same uid. Its status is replaced when either status
     * is null or when both have the same status uid. Split copies share the table uid, so the
     * status uid is what decides which copy is updated.
     */
    public static void updateTableStatusInScene(SdkRestaurantTable table) {
        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            for (SdkRestaurantTable rTable : area.getSdkRestaurantTables()) {
                if (table.getUid() == rTable.getUid()) {
                    if (table.getTableStatus() == null || rTable.getTableStatus() == null) {
                        rTable.setTableStatus(table.getTableStatus());
                    } else if (table.getTableStatus().getUid() == rTable.getTableStatus().getUid()) {
                        rTable.setTableStatus(table.getTableStatus());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the areas are not loaded. Otherwise it returns one new list of all tables
     * from every area, split copies included.
     */
    public static List<SdkRestaurantTable> getAllTables() {
        if (RamState.restaurantAreas == null) {
            return null;
        }
        List<SdkRestaurantTable> tables = new ArrayList<>();
        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            tables.addAll(area.getSdkRestaurantTables());
        }
        return tables;
    }

    /**
     * Sends the lock state for one order. handleCallBack ignores the answer, so no local row
     * changes.
     */
    public static void lockPendingOrder(String tag, long pendingOrderUid, PendingOrderState lockState) {
        LockPendingOrderStateRequest lockPendingOrderStateRequestModel = new LockPendingOrderStateRequest();
        lockPendingOrderStateRequestModel.setPendingOrderUid(pendingOrderUid);
        lockPendingOrderStateRequestModel.setLockState(lockState);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.LockPendingOrderState.getType(), tag),
                lockPendingOrderStateRequestModel);
    }

    /**
     * The kdsUid list goes out as pending-order item uids, and applyDishesStatus uses those values
     * to update and reload the items.
     */
    public static void sendDishesStatusChange(String tabTag, long pendingOrderUid, List<Long> kdsUid, DishesStatus dishesStatus) {
        ModifyDishesStatusRequest modifyDishesStatusRequestModel = new ModifyDishesStatusRequest();
        modifyDishesStatusRequestModel.setPendingOrderUid(pendingOrderUid);
        modifyDishesStatusRequestModel.setPendingOrderItemUids(kdsUid);
        modifyDishesStatusRequestModel.setDishesStatus(dishesStatus);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.ModifyDishesStatus.getType(), tabTag), modifyDishesStatusRequestModel);
    }

    /**
     * Stores a payment only when the order has none yet, and returns true only when that insert
     * does not return -1. Being synchronized keeps two calls in this process from both passing the
     * empty check, so a second call for the same order returns false.
     */
    public static synchronized boolean savePaymentOnce(HangPaymentInfo hangPaymentInfo) {
        List<PendingOrderPayment> payments = OrderPaymentDao.getInstance().queryList("pendingOrderUid=?",
                new String[]{hangPaymentInfo.getHangOrderUid() + ""});
        if (payments.size() == 0) {
            PendingOrderPayment pendingOrderPayment = new PendingOrderPayment();
            pendingOrderPayment.setUserId(RamState.account.getValririoTocken().getUserId());
            pendingOrderPayment.setUid(NumberUtils.generateTimestampId());
            pendingOrderPayment.setPendingOrderUid(hangPaymentInfo.getHangOrderUid());
            pendingOrderPayment.setPayMethod(hangPaymentInfo.getPayMethod());
            pendingOrderPayment.setPayMethodCode(hangPaymentInfo.getPayMethodCode());
            pendingOrderPayment.setLocalOrderNo(hangPaymentInfo.getLocalOrderNo());
            pendingOrderPayment.setAmount(hangPaymentInfo.getPayAmount());
            if (OrderPaymentDao.getInstance().insert(pendingOrderPayment) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces all local orders, items, payments and table statuses with the response content
     * inside one transaction. Null or empty lists in the response leave those tables empty.
     */
    public static void restoreOrdersFromScene(InitSceneResponseModel responseModel) {
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        database.beginTransaction();

        OrderDao.getInstance().clearAll();
        OrderProductDao.getInstance().clearAll();
        OrderPaymentDao.getInstance().clearAll();
        List<PendingOrderExtend> orderExtends = responseModel.getOrders();
        if (ListUtils.isNotEmpty(orderExtends)) {
            for (PendingOrderExtend orderExtend : orderExtends) {
                PendingOrder pendingOrder = orderExtend.getOrder();
                List<PendingOrderItem> orderItems = orderExtend.getOrderItems();
                List<PendingOrderPayment> payments = orderExtend.getPayments();
                OrderDao.getInstance().insert(pendingOrder);
                if (ListUtils.isNotEmpty(orderItems)) {
                    for (PendingOrderItem item : orderItems) {
                        OrderProductDao.getInstance().insert(item);
                    }
                }
                if (ListUtils.isNotEmpty(payments)) {
                    for (PendingOrderPayment payment : payments) {
                        OrderPaymentDao.getInstance().insert(payment);
                    }
                }
            }
        }
        TableStatusDao.getInstance().deleteAll();
        List<TableStatus> tableStatuses = responseModel.getTableStatus();
        if (ListUtils.isNotEmpty(tableStatuses)) {
            for (TableStatus tableStatus : tableStatuses) {
                TableStatusDao.getInstance().insertTableStatus(tableStatus);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Prices the old order again and sends it as a ModifyPendingOrder action. The given items
     * travel on the CallBackParam separately from the recalculated items in the request.
     */
    public static void sendModifyPendingOrder(String tag, PendingOrderExtend oldHangOrder, SdkRestaurantTable hostTable, SdkCustomer customer, List<PendingOrderItem> orderItems) {
        PendingOrderExtend newHangOrder = calculatePendingOrder(oldHangOrder, hostTable, customer);
        AddPendingOrderRequest request = new AddPendingOrderRequest();
        request.setOrder(newHangOrder.getOrder());
        request.setOrderItems(newHangOrder.getOrderItems());
        CallBackParam callBackParam = new CallBackParam(ActionType.ModifyPendingOrder.getType(), tag);
        callBackParam.setOrderItems(orderItems);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, request);
    }

    public static void sendDeletePendingOrder(String tabTag, PendingOrder pendingOrder) {
        DeletePendingOrderRequest deletePendingOrderRequestModel = new DeletePendingOrderRequest();
        deletePendingOrderRequestModel.setOrder(pendingOrder);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.DeletePendingOrder.getType(), tabTag), deletePendingOrderRequestModel);
    }

    /**
     * Sends only the status uid, and the CheTai branch of handleCallBack deletes that status row.
     */
    public static void sendCancelTable(String tabTag, long tableStatusUid) {
        CheTaiRequest cheTaiRequest = new CheTaiRequest();
        cheTaiRequest.setTableStatusUid(tableStatusUid);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.CheTai.getType(), tabTag), cheTaiRequest);
    }

    /**
     * The status uid equals the request uid and the status starts as BookedUp with no order. The
     * KaiTai branch of handleCallBack inserts this status.
     */
    public static KaiTaiRequest sendOpenTable(String tabTag, SdkRestaurantTable selectedTable, int people,
                                              String guiders, String remark, boolean prepare) {
        KaiTaiRequest request = buildKaiTaiRequest(selectedTable, people, guiders, remark, prepare);
        TableStatus tableStatus = buildTableStatus(request.getUid(), DateUtil.currentDateTime(), selectedTable, request);
        request.setStatus(tableStatus);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.KaiTai.getType(), tabTag), request);
        return request;
    }

    /**
     * Uses the Normal source type, source uid 0 and no source number.
     */
    public static KaiTaiAndAddPendingOrderRequest openTableNormal(String tag, SaleState sellingData, long pendingOrderUid, boolean isModify) {
        return openTableWithOrder(tag, sellingData, pendingOrderUid, PendingOrderSourceType.Normal, 0, null, isModify);
    }

    /**
     * 开台下单
     *
     * @param tag              回调标识
     * @param sellingData      下单的菜品信息
     * @param orderUid         在外部生成订单单号
     * @param pendingOrderType 订单类型
     * @param handledNo        发单方订单号
     */

    public static KaiTaiAndAddPendingOrderRequest openTableWithOrder(String tag, SaleState sellingData, long orderUid,
                                                                     PendingOrderSourceType pendingOrderType,
                                                                     long orderSourceUid, String handledNo, boolean isModify) {
        // If the first table already has an order, the lines are added to it through a
        // ModifyPendingOrder action. Otherwise the table is opened and an order created through
        // one KaiTaiAndAddPendingOrder action. Either way the request is returned. orderSourceUid
        // and handledNo are written onto the order, and a null handledNo keeps the empty source
        // number.
        SdkRestaurantTable selectedTable = sellingData.restaurantTables.get(0);
        int people = sellingData.type;
        SdkGuider sdkGuider = sellingData.guider;
        String guiders = null;
        if (sdkGuider != null) {
            List<SdkSaleGuider> sdkSaleGuiders = GuiderConverter.toSaleGuiderList(sdkGuider);
            guiders = JsonHelper.getGson().toJson(sdkSaleGuiders);
        }
        String remark = sellingData.remarkText;

        // The seating-fee product is worked out here but is added only on the path that opens a
        // new table.
        Product seatingFeeProduct = HangOrderManager.createSeatingFeeProduct(selectedTable, people);
        // This uid is the batch for the current round. Lines without a batch receive it in
        // buildPendingOrderItem, and collectBatchProducts later selects lines by it.
        long oldOrderBatchUid = NumberUtils.generateTimestampId();
        TableStatus oldTableStatus = selectedTable.getTableStatus();
        PendingOrderExtend oldOrderExtend = null;
        if (oldTableStatus != null) {
            oldOrderExtend = OrderDao.getInstance().getExtendByUid(oldTableStatus.getPendingOrderUid());
        }

        if (oldOrderExtend != null && oldOrderExtend.getOrder() != null) { // 餐台已有订单时追加下单，台态不变
            List<Product> productList = new LinkedList<>();
            // For a modify, only the passed lines are priced. Otherwise the stored lines are
            // rebuilt and put in front of the new ones, dueAmount adds the stored quantity, and
            // the delayed flag follows the stored order.
            if (isModify) {
                // 修改单据，只重新下单所选菜品
                productList.addAll(sellingData.productList);
            } else {
                // 如果直接点下单，重新下单所有菜品, 并将老数据重新赋值
                SaleState oldSaleState = buildSellingData(oldOrderExtend, selectedTable, null);
                productList.addAll(oldSaleState.productList);
                productList.addAll(sellingData.productList);
                sellingData.dueAmount = sellingData.dueAmount.add(oldSaleState.dueAmount);
                sellingData.delayedProduction = oldSaleState.delayedProduction;
            }

            // 重新计算订单优惠信息
            SellingManager.applyCustomerDiscount(sellingData.customer);
            DiscountCalculator discountCalculator = DiscountCalculator.getInstance(2);
            DiscountSession discountSession = discountCalculator.calculateWithoutCoupons(productList, sellingData.customer, false);
            HangOrderManager.PromotionResult promotionResult = HangOrderManager.calculatePromotionResult(discountSession, productList);

            SaleState ramSdkData = RamState.sessionData.saleData;
            ramSdkData.applyProductDiscount = true;
            ramSdkData.minimumAmount = NumberUtils.ONE_HUNDRED;

            sellingData.discountResult = discountSession;
            sellingData.productList = promotionResult.getProducts();
            sellingData.totalDiscount = promotionResult.getAmount();
            PendingOrderExtend pendingOrderExtend = buildPendingOrderExtend(sellingData, oldOrderExtend.getOrder().getUid(),
                    oldOrderBatchUid, oldTableStatus, oldOrderExtend);

            pendingOrderExtend.getOrder().setSourceType(pendingOrderType);
            if (handledNo != null) {
                pendingOrderExtend.getOrder().setSourceNumber(handledNo);
            }
            pendingOrderExtend.getOrder().setSourceUid(orderSourceUid);

            AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
            addPendingOrderRequest.setOrder(pendingOrderExtend.getOrder());
            addPendingOrderRequest.setOrderItems(pendingOrderExtend.getOrderItems());
            CallBackParam addOrderCallBackParam = new CallBackParam(ActionType.ModifyPendingOrder.getType(), tag);
            // The request already holds the full item list. Only the selling data used for
            // printing is narrowed to this round's batch. For example, stored lines in batch 100
            // plus new lines given batch 200 keep just the batch-200 lines, and totalDiscount
            // becomes the sum of their amounts.
            if (!isModify) {
                // 只保留本批次的菜品
                List<Product> products = new ArrayList<>();
                BigDecimal subTotal = collectBatchProducts(sellingData.productList, oldOrderBatchUid, products);
                sellingData.productList = products;
                sellingData.totalDiscount = subTotal;
            }
            addOrderCallBackParam.setSellingData(sellingData);
            addOrderCallBackParam.setOrderModify(isModify);
            HostClientExtension.getInstance().dispatchCallback(addOrderCallBackParam, addPendingOrderRequest);
            KaiTaiAndAddPendingOrderRequest request = new KaiTaiAndAddPendingOrderRequest();
            request.setAddPendingOrderRequestModel(addPendingOrderRequest);
            return request;
        }
        // A table that has a status but no order keeps that status uid and creation time, so the
        // new status replaces it. Otherwise the request uid becomes the status uid.
        KaiTaiRequest kaiTaiRequest = buildKaiTaiRequest(selectedTable, people, guiders, remark, sellingData.delayedProduction);
        long tableStatusUid = kaiTaiRequest.getUid();
        String statusCreatedDateTime = DateUtil.currentDateTime();
        if (oldTableStatus != null) {
            tableStatusUid = oldTableStatus.getUid();
            statusCreatedDateTime = oldTableStatus.getCreatedDateTime();
        }
        TableStatus tableStatus = buildTableStatus(tableStatusUid, statusCreatedDateTime, selectedTable, kaiTaiRequest);
        // The status goes straight to Ordered, because the order is created in the same action.
        tableStatus.setStatus(TableInStatus.Ordered);
        kaiTaiRequest.setStatus(tableStatus);
        // 若餐台设置了餐位费，下单时加上餐位费
        if (seatingFeeProduct != null) {
            // The fee line has to be added before buildPendingOrderExtend runs, so that it becomes
            // a stored item and is included in the total.
            sellingData.productList.add(seatingFeeProduct);
            sellingData.totalDiscount = sellingData.totalDiscount.add(seatingFeeProduct.getAmount());
        }
        PendingOrderExtend pendingOrderExtend = buildPendingOrderExtend(sellingData, orderUid, oldOrderBatchUid, tableStatus, null);

        pendingOrderExtend.getOrder().setSourceType(pendingOrderType);
        if (handledNo != null) {
            pendingOrderExtend.getOrder().setSourceNumber(handledNo);
        }
        pendingOrderExtend.getOrder().setSourceUid(orderSourceUid);

        AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
        addPendingOrderRequest.setOrder(pendingOrderExtend.getOrder());
        addPendingOrderRequest.setOrderItems(pendingOrderExtend.getOrderItems());

        KaiTaiAndAddPendingOrderRequest request = new KaiTaiAndAddPendingOrderRequest();
        // The status is linked to the order before dispatch. saveOpenTableData would otherwise
        // fill in a zero pendingOrderUid from the order.
        tableStatus.setPendingOrderUid(pendingOrderExtend.getOrder().getUid());
        request.setKaiTaiRequestModel(kaiTaiRequest);
        request.setAddPendingOrderRequestModel(addPendingOrderRequest);

        CallBackParam callBackParam = new CallBackParam(ActionType.KaiTaiAndAddPendingOrder.getType(), tag);
        callBackParam.setSellingData(sellingData);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, request);
        return request;
    }

    /**
     * Adds to batchProducts every product whose batch equals orderBatchUid and returns the sum of
     * their amounts. Example: amounts 10 and 4.5 in the batch give 14.5.
     */
    private static BigDecimal collectBatchProducts(List<Product> sellingProducts, long orderBatchUid, List<Product> batchProducts) {
        BigDecimal moneyWithDiscount = BigDecimal.ZERO;
        for (Product sellingProduct : sellingProducts) {
            if (sellingProduct.getOrderBatchUid() == orderBatchUid) {
                batchProducts.add(sellingProduct);
                moneyWithDiscount = moneyWithDiscount.add(sellingProduct.getAmount());
            }
        }
        Logger.printChunked("dbg===追加的菜品种类数量==" + batchProducts.size());
        return moneyWithDiscount;
    }

    /**
     * The old table must have a status. The old table is placed at index 0 and the new table at
     * index 1, which is the order moveOrderToTable reads after the HuanTai callback.
     */
    public static void sendChangeTable(String tabTag, SdkRestaurantTable oldSelectedTable, SdkRestaurantTable newSelectedTable) {
        HuanTaiRequest huanTaiRequestModel = new HuanTaiRequest();
        huanTaiRequestModel.setTableStatusUid(oldSelectedTable.getTableStatus().getUid());
        huanTaiRequestModel.setTableMarkNo(oldSelectedTable.getTableStatus().getMarkNo());
        huanTaiRequestModel.setRegionUid(newSelectedTable.getRestaurantAreaUid());
        huanTaiRequestModel.setTableUid(newSelectedTable.getUid());
        huanTaiRequestModel.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        CallBackParam callBackParam = new CallBackParam(ActionType.HuanTai.getType(), tabTag);
        SaleState sellingData = new SaleState();
        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>(2);
        sdkRestaurantTables.add(oldSelectedTable);
        sdkRestaurantTables.add(newSelectedTable);
        sellingData.restaurantTables = sdkRestaurantTables;
        callBackParam.setSellingData(sellingData);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, huanTaiRequestModel);
    }

    /**
     * Collects the orders of all statuses that share the mark number. A status is skipped when it
     * has no order, when its order row is missing or when the order has no items.
     */
    public static List<PendingOrderExtend> getPendingOrdersByMarkNo(String markNo) {
        List<TableStatus> tableStatusList = TableStatusDao.getInstance().queryTableStatus("markNo=?", new String[]{markNo});
        List<PendingOrderExtend> pendingOrderExtends = new ArrayList<>();
        for (TableStatus tableStatus : tableStatusList) {
            if (tableStatus.getPendingOrderUid() > 0) {
                List<PendingOrder> pendingOrders = OrderDao.getInstance().queryList("uid=?",
                        new String[]{tableStatus.getPendingOrderUid() + ""});
                if (pendingOrders.size() > 0) {
                    PendingOrder pendingOrder = pendingOrders.get(0);
                    List<PendingOrderItem> orderItems = OrderProductDao.getInstance().queryList(
                            "pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
                    if (orderItems.size() > 0) {
                        PendingOrderExtend pendingOrderExtend = new PendingOrderExtend();
                        pendingOrderExtend.setOrder(pendingOrder);
                        pendingOrderExtend.setOrderItems(orderItems);
                        pendingOrderExtends.add(pendingOrderExtend);
                    }
                }
            }
        }
        return pendingOrderExtends;
    }

    /**
     * Tables without a status are skipped. The LianTai branch of handleCallBack writes the mark
     * number to the collected status uids.
     */
    public static void linkTables(String tag, String markNo, List<SdkRestaurantTable> tables) {
        List<Long> tableStatusUids = new ArrayList<>();
        for (SdkRestaurantTable table : tables) {
            TableStatus tableStatus = table.getTableStatus();
            if (tableStatus != null) {
                tableStatusUids.add(tableStatus.getUid());
            }
        }
        LianTaiRequest lianTaiRequestModel = new LianTaiRequest();
        lianTaiRequestModel.setMarkNo(markNo);
        lianTaiRequestModel.setTableStatusUids(tableStatusUids);
        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.LianTai.getType(), tag), lianTaiRequestModel);
    }
}
