/*
 * Keeps a point-of-sale client's view of restaurant tables and their pending orders in step with a
 * host, and turns cart state into host requests and back. Cart contents held in a SaleState become
 * a PendingOrderExtend through buildPendingOrderExtend and buildPendingOrderItem, and stored
 * orders become a SaleState again through buildSellingData and toProducts, with applyDiscount
 * recalculating totals on the way. Public actions only build a request and hand it to
 * HostClientExtension together with a CallBackParam. When that CallBackParam returns to
 * handleActionResponse, the local table-status and pending-order rows are written, kitchen or hang
 * receipts are printed, and the order may be uploaded as a hang-order temp. The shared in-memory
 * state is RamState.restaurantAreas, which holds the tables with their statuses, and
 * RamState.sessionData.saleData, which the discount and payment steps also write.
 */
package cn.valririo.www.hangorder;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.database.AppointmentTableStatusDao;
import cn.valririo.www.database.DatabaseHolder;
import cn.valririo.www.database.PendingOrderDao;
import cn.valririo.www.database.PendingOrderItemDao;
import cn.valririo.www.database.PendingOrderPaymentDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductAttrDao;
import app.data.dao.RestaurantTableDao;
import app.data.dao.SelfServiceOrderItemDao;
import app.data.dao.SelfServiceOrderItemAttributeDao;
import cn.valririo.www.database.TableStatusDao;
import app.guider.GuiderConverter;
import cn.valririo.www.hostclient.communication.common.ActionType;
import cn.valririo.www.hostclient.communication.entity.CallBackParam;
import cn.valririo.www.hostclient.communication.socket.HostClientExtension;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.InitSceneResponseModel;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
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
import cn.valririo.www.hostclient.objects.request.ModifyDishesStatusRequest;
import cn.valririo.www.hostclient.objects.request.ModifyTableStatusRequest;
import cn.valririo.www.hostclient.objects.request.ZhuanCaiRequest;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SelfHangOrderContentV2;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.order.OrderHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.resource.R;
import cn.valririo.www.selling.CheckoutFactory;
import app.checkout.sale.DiscountSession;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import cn.valririo.www.selling.TicketUtil;
import cn.valririo.www.service.log.LogService;
import app.util.DateUtil;
import cn.valririo.www.util.IndustryChecks;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.AppointmentTableStatus;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerGet;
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
 * Builds table and pending-order requests and sends them through HostClientExtension. Their
 * results reach the local database only when handleActionResponse gets the matching CallBackParam
 * back. Also keeps the tables in RamState.restaurantAreas in step with the table-status rows.
 */
public class HangOrderManager {

    /**
     * Reloads every area's tables from the table rows and attaches their status rows, then sets
     * the overdue-dishes mark and the upcoming appointment on each table. A table with several
     * statuses keeps the first one and gains a deep copy for each further status. When the areas
     * are not loaded yet, the method returns without doing anything.
     */
    public static void refreshRestaurantAreas() {
        if (RamState.restaurantAreas == null) {
            return;
        }
        RestaurantTableDao restaurantTableDao = RestaurantTableDao.getInstance();
        for (SdkRestaurantArea sdkRestaurantArea : RamState.restaurantAreas) {
            List<SdkRestaurantTable> sdkRestaurantTables = restaurantTableDao.query("restaurantAreaUid=?", new String[]{"" + sdkRestaurantArea.getUid()});
            // An area that already has a list keeps that same list object, cleared and refilled,
            // so any code that holds a reference to it sees the fresh tables.
            if (sdkRestaurantArea.getSdkRestaurantTables() != null) {
                sdkRestaurantArea.getSdkRestaurantTables().clear();
                sdkRestaurantArea.getSdkRestaurantTables().addAll(sdkRestaurantTables);
            } else {
                sdkRestaurantArea.setSdkRestaurantTables(sdkRestaurantTables);
            }

            // The timeout list is queried only when the dishes timeout setting is on. Otherwise it
            // stays null, and applyDishesStatus then clears the dishes status of every table.
            List<Long> dishesStatusList = null;
            if (PosSettings.isDishesTimeoutEnabled()) {
                int dishesDeclareDelayTime = PosSettings.getDishesTimeout();
                dishesStatusList = TableStatusDao.getInstance().queryTimeoutStatusUids(dishesDeclareDelayTime);
            }
            int appointmentTime = PosSettings.getAppointmentRemindTime();
            // The upcoming appointments are queried again for each area, using the remind-time
            // setting as the window passed to queryUpcoming.
            List<AppointmentTableStatus> appointmentStatuses = AppointmentTableStatusDao.Companion.getInstance().queryUpcoming(appointmentTime);

            List<SdkRestaurantTable> addTables = new ArrayList();
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                // The area uid and name are set before any split copy is made, so the copies made
                // by deepCopy below carry them as well.
                sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantArea.getUid());
                sdkRestaurantTable.setRestaurantAreaName(sdkRestaurantArea.getName());


                List<TableStatus> tableStatuses = TableStatusDao.getInstance().query("tableUid=?", new String[]{"" + sdkRestaurantTable.getUid()});
                // Zero rows means the table is free. One row is the usual occupied case. More rows
                // take the split path below.
                if (tableStatuses.size() == 0) {
                    sdkRestaurantTable.setTableStatus(null);
                } else if (tableStatuses.size() == 1) {
                    sdkRestaurantTable.setTableStatus(tableStatuses.get(0));
                    applyDishesStatus(sdkRestaurantTable, dishesStatusList);
                } else {
                    // one table with several statuses is shown as split tables A, B, C...
                    sdkRestaurantTable.setTableStatus(tableStatuses.get(0));
                    applyDishesStatus(sdkRestaurantTable, dishesStatusList);
                    String splitName = "A";
                    sdkRestaurantTable.setSplitName(splitName);
                    for (int index = 1; index < tableStatuses.size(); index++) {
                        TableStatus tableStatus = tableStatuses.get(index);
                        // The copies go into addTables rather than straight into the area list. In
                        // the case where sdkRestaurantTables itself became the area list, adding
                        // to it inside this loop would change the list while it is being iterated.
                        SdkRestaurantTable splitTable = sdkRestaurantTable.deepCopy();
                        splitTable.setTableStatus(tableStatus);
                        // The names advance from the previous one. For example, four statuses give
                        // A on the original table and B, C, D on the copies. After Z the names
                        // wrap back to A.
                        splitName = nextSplitName(splitName);
                        splitTable.setSplitName(splitName);
                        addTables.add(splitTable);
                        applyDishesStatus(splitTable, dishesStatusList);
                    }
                }
                // Only the original table is checked for an appointment, not its split copies.
                // applyAppointmentStatus sets one only when the table has no status at all.
                applyAppointmentStatus(sdkRestaurantTable, appointmentStatuses);
            }

            if (addTables.size() > 0) {
                sdkRestaurantArea.getSdkRestaurantTables().addAll(addTables);
                // The re-sort uses SdkRestaurantTable's own ordering, so each split copy lands
                // wherever its compareTo places it among the area's tables.
                Collections.sort(sdkRestaurantArea.getSdkRestaurantTables());
            }
        }
    }

    /**
     * Sets UrgentProduction only when the table's status is Ordered and that status uid is in the
     * timeout list. Every other case, including a null or empty list and a free table, sets the
     * dishes status to null, so any earlier mark is overwritten.
     */
    private static void applyDishesStatus(SdkRestaurantTable sdkRestaurantTable, List<Long> dishesStatusList) {
        TableStatus tableStatus = sdkRestaurantTable.getTableStatus();
        if (ListUtils.isNotEmpty(dishesStatusList)) {
            if (tableStatus == null) {
                sdkRestaurantTable.setDishesStatus(null);
            } else if (tableStatus.getStatus() == TableInStatus.Ordered && dishesStatusList.contains(tableStatus.getUid())) {
                sdkRestaurantTable.setDishesStatus(DishesStatus.UrgentProduction);
            } else {
                sdkRestaurantTable.setDishesStatus(null);
            }
        } else {
            sdkRestaurantTable.setDishesStatus(null);
        }
    }

    /**
     * Applies the overdue mark to the given tables using a timeout list queried with the
     * configured timeout. Unlike refreshRestaurantAreas, it does not check whether the timeout
     * setting is enabled, so callers decide when it runs.
     */
    public static void applyDishesStatusToTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        int dishesDeclareDelayTime = PosSettings.getDishesTimeout();
        List<Long> dishesStatusList = TableStatusDao.getInstance().queryTimeoutStatusUids(dishesDeclareDelayTime);
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
            applyDishesStatus(sdkRestaurantTable, dishesStatusList);
        }
    }

    public static void clearDishesStatusOfTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
            sdkRestaurantTable.setDishesStatus(null);
        }
    }

    /**
     * Queries the upcoming appointments once and applies them to every table in the list,
     * resetting each table's appointment first.
     */
    public static void applyAppointmentStatusToTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        int appointmentTime = PosSettings.getAppointmentRemindTime();
        List<AppointmentTableStatus> appointmentStatuses = AppointmentTableStatusDao.Companion.getInstance().queryUpcoming(appointmentTime);
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
            applyAppointmentStatus(sdkRestaurantTable, appointmentStatuses);
        }
    }

    /**
     * The appointment is reset first. Only a table with no status gets one, namely the first
     * upcoming appointment whose table uid equals the table's uid. For example, with appointments
     * for tables 7 and 9, table 9 with no status gets the second one, while table 9 holding a
     * status gets none.
     */
    private static void applyAppointmentStatus(SdkRestaurantTable sdkRestaurantTable, List<AppointmentTableStatus> appointmentStatuses) {
        sdkRestaurantTable.setAppointmentTableStatus(null);
        if (sdkRestaurantTable.getTableStatus() == null && ListUtils.isNotEmpty(appointmentStatuses)) {
            for (AppointmentTableStatus appointmentStatus : appointmentStatuses) {
                if (appointmentStatus.getTableUid() == sdkRestaurantTable.getUid()) {
                    sdkRestaurantTable.setAppointmentTableStatus(appointmentStatus);
                    break;
                }
            }
        }
    }

    public static void clearAppointmentStatusOfTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
            sdkRestaurantTable.setAppointmentTableStatus(null);
        }
    }

    /**
     * Flattens the tables of all areas into a new list, split copies included. It returns null
     * when the areas are not loaded, and an empty list when the areas exist but hold no tables.
     * The table objects in the list are the same ones held in RamState.
     */
    public static List<SdkRestaurantTable> getAllRestaurantTables() {
        if (RamState.restaurantAreas == null) {
            return null;
        }

        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
        for (SdkRestaurantArea sdkRestaurantArea : RamState.restaurantAreas) {
            sdkRestaurantTables.addAll(sdkRestaurantArea.getSdkRestaurantTables());
        }
        return sdkRestaurantTables;
    }

    /**
     * Gives the letter after splitName in A to Z. "Z" and any value not in the list both give "A".
     * For example, "C" gives "D", and "AA" gives "A".
     */
    private static String nextSplitName(String splitName) {
        List<String> splitNames = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        int index = splitNames.indexOf(splitName);
        if (index == -1 || index == splitNames.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        return splitNames.get(index);
    }

    /**
     * Copies the given table's status onto every in-memory table with the same uid. When both
     * sides hold a status, it is replaced only if the status uids are equal, so split copies
     * holding other statuses are left alone. When either side has none, the status is replaced
     * outright. Expects RamState.restaurantAreas to be loaded.
     */
    public static void syncTableToAreas(SdkRestaurantTable table) {
        for (SdkRestaurantArea sdkRestaurantArea : RamState.restaurantAreas) {
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantArea.getSdkRestaurantTables()) {
                if (table.getUid() == sdkRestaurantTable.getUid()) {
                    if (table.getTableStatus() != null && sdkRestaurantTable.getTableStatus() != null) {
                        if (table.getTableStatus().getUid() == sdkRestaurantTable.getTableStatus().getUid()) {
                            sdkRestaurantTable.setTableStatus(table.getTableStatus());
                        }
                    } else {
                        sdkRestaurantTable.setTableStatus(table.getTableStatus());
                    }

                    // The overdue mark only makes sense for an Ordered status, so any other
                    // incoming status clears it.
                    if (table.getTableStatus().getStatus() != TableInStatus.Ordered) {
                        sdkRestaurantTable.setDishesStatus(null);
                    }
                }
            }
        }
    }

    /**
     * Builds a KaiTai request whose uid also becomes the new status uid. The status starts as
     * BookedUp with pending-order uid 0 and the current time as its creation time. The request is
     * returned at once, and the status row is only saved, with its row version, when the KaiTai
     * response reaches handleActionResponse.
     */
    public static KaiTaiRequest openTable(String tag, SdkRestaurantTable table, int cnt, String guiders, String remark, boolean prepare) {
        KaiTaiRequest kaiTaiRequest = buildKaiTaiRequest(table, cnt, guiders, remark, prepare);
        TableStatus tableStatus = buildTableStatus(kaiTaiRequest.getUid(), DateUtil.getDateTimeStr(), table, kaiTaiRequest);
        kaiTaiRequest.setStatus(tableStatus);

        CallBackParam param = new CallBackParam(ActionType.KaiTai.getType(), tag);
        HostClientExtension.getInstance().dispatchCallback(param, kaiTaiRequest);

        return kaiTaiRequest;
    }

    /**
     * Sends a CheTai request for one status and its mark number. On response, handleActionResponse
     * clears the table through TableStatusDao.clearTable.
     */
    public static void cancelTable(String tag, long tableStatusUid, String markNo) {
        CheTaiRequest checkTaiRequest = new CheTaiRequest();
        checkTaiRequest.setTableStatusUid(tableStatusUid);
        checkTaiRequest.setMarkNo(markNo);

        CallBackParam param = new CallBackParam(ActionType.CheTai.getType(), tag);
        HostClientExtension.getInstance().dispatchCallback(param, checkTaiRequest);
    }

    /**
     * Shortcut for a normal dine-in order: Normal source type, source uid 0 and no source number.
     */
    public static KaiTaiAndAddPendingOrderRequest openTableWithOrder(String tag, SaleState sellingData, long pendingOrderUid, boolean hangOrderModified) {
        return openTableAndAddOrder(tag, sellingData, pendingOrderUid, PendingOrderSourceType.Normal, 0, null, hangOrderModified);
    }

    /**
     * Sends either an append to the table's existing pending order or a combined
     * open-table-and-order request, and returns the request it built. It mutates sellingData,
     * replacing its product list, totals and quantity, and that mutated object then travels in the
     * CallBackParam for printing. Only the first table in sellingData.restaurantTables is used.
     */
    public static KaiTaiAndAddPendingOrderRequest openTableAndAddOrder(String tag, SaleState sellingData, long pendingOrderUid, PendingOrderSourceType sourceType, long sourceUid, String sourceNumber, boolean hangOrderModified) {
        KaiTaiAndAddPendingOrderRequest kaiTaiAndAddPendingOrderRequestModel = null;

        SdkRestaurantTable table = sellingData.restaurantTables.get(0);
        // sellingData.type serves here as the people count. It sizes the seating fee and becomes
        // the KaiTai people count.
        int cnt = sellingData.type;
        String guiders = null;
        if (sellingData.guider != null) {
            List<SdkSaleGuider> sdkSaleGuiders = GuiderConverter.toSaleGuiderList(sellingData.guider);
            guiders = JsonHelper.getGson().toJson(sdkSaleGuiders);
        }
        String remark = sellingData.remarkText;
        // sellingData.enabled becomes the KaiTai prepare flag. It also decides, in
        // buildPendingOrderItem, whether new items start as DelayedProduction.
        boolean isInvoiceBooking = sellingData.enabled;
        // The fee product is built for cnt people from the table's seating fee. It is used only on
        // the new-order path below, and only when it is not null.
        Product tableFeeProduct = CheckoutCalculator.createSeatingFeeProduct(table.getSeatingFee(), cnt);

        // One batch uid for everything added by this call. buildPendingOrderItem stamps it on each
        // product whose batch is still 0, which is how collectBatchProducts later picks out just
        // the new dishes.
        long batchUid = NumberUtils.generateUid();

        TableStatus tableStatus = table.getTableStatus();
        PendingOrderExtend oldPendingOrder = null;
        BigDecimal deposit = null;
        // A table with a status may already have a pending order. Its deposit is read here and is
        // subtracted on both paths below.
        if (tableStatus != null) {
            oldPendingOrder = PendingOrderDao.getInstance().queryExtendByUid(tableStatus.getPendingOrderUid());
            deposit = tableStatus.getDeposit();
        }

        // Append path: the table already carries an order, so the existing order uid is kept and
        // the request is a modification rather than an open-table request.
        if (oldPendingOrder != null && oldPendingOrder.getOrder() != null) {
            SaleState hangOrderSellingData = null;
            List<Product> resultPlus = new LinkedList<>();
            // When hangOrderModified is true, sellingData already holds the whole edited list.
            // Otherwise the stored items are rebuilt and placed ahead of the new products, the
            // quantities are summed, and the prepare flag is taken from the stored order. For
            // example, a stored quantity of 3 plus 2 new gives couponAmount 5.
            if (hangOrderModified) {
                resultPlus.addAll(sellingData.productList);
            } else {
                hangOrderSellingData = buildSellingData(oldPendingOrder, table, null);
                resultPlus.addAll(hangOrderSellingData.productList);
                resultPlus.addAll(sellingData.productList);
                sellingData.couponAmount = sellingData.couponAmount.add(hangOrderSellingData.couponAmount);
                sellingData.enabled = hangOrderSellingData.enabled;
            }
            // Reprices the combined list. applyDiscount replaces sellingData.productList with the
            // calculated products and sets totalDiscount to the calculated amount minus the
            // deposit.
            applyDiscount(sellingData, sellingData.customer, resultPlus, deposit);

            // Passing the stored order lets buildPendingOrderExtend keep its row version, merge
            // the source numbers and reuse the batches and dish states of dishes already ordered.
            PendingOrderExtend pendingOrder = buildPendingOrderExtend(sellingData, oldPendingOrder.getOrder().getUid(), batchUid, tableStatus, sourceType, sourceNumber, oldPendingOrder);
            // These two setters run after the build, so the caller's sourceUid and the table's
            // deposit replace the values copied from the stored order.
            pendingOrder.getOrder().setSourceUid(sourceUid);
            pendingOrder.getOrder().setDeposit(deposit);

            AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
            addPendingOrderRequest.setOrder(pendingOrder.getOrder());
            addPendingOrderRequest.setOrderItems(pendingOrder.getOrderItems());

            int actionType = ActionType.ModifyPendingOrder.getType();
            if (sourceType == PendingOrderSourceType.SelfServiceOrder) {
                actionType = ActionType.SelfServiceOrderAppendingAction.getType();
            }
            CallBackParam callBackParam = new CallBackParam(actionType, tag);
            // Runs after buildPendingOrderExtend, which is what stamped batchUid on the new
            // products. The callback's sellingData is narrowed to those products and their summed
            // amount, so the receipt built from it on response lists only the appended dishes.
            if (!hangOrderModified) {
                List<Product> appendingProduct = new ArrayList<>();
                BigDecimal appendingAmount = collectBatchProducts(sellingData.productList, batchUid, appendingProduct);
                sellingData.productList = appendingProduct;
                sellingData.totalDiscount = appendingAmount;
            }
            callBackParam.setSellingData(sellingData);
            callBackParam.setOrderModify(hangOrderModified);
            HostClientExtension.getInstance().dispatchCallback(callBackParam, addPendingOrderRequest);

            kaiTaiAndAddPendingOrderRequestModel = new KaiTaiAndAddPendingOrderRequest();
            kaiTaiAndAddPendingOrderRequestModel.setAddPendingOrderRequestModel(addPendingOrderRequest);

            // tableStatus is not null on this path, because oldPendingOrder is looked up only when
            // a status exists.
            LogService.getInstance().log("actionType=" + actionType + ", table.uid=" + table.getUid() + ", tableStatusUid=" + tableStatus.getUid() + ", pendingOrderUid=" + pendingOrderUid);
        } else {
            // New-order path: the table has no order, so a KaiTai request and a new Ordered status
            // go out together with the order.
            KaiTaiRequest kaiTaiRequest = buildKaiTaiRequest(table, cnt, guiders, remark, isInvoiceBooking);
            long tableStatusUid = kaiTaiRequest.getUid();
            String tableStatusCreatedDateTime = DateUtil.getDateTimeStr();
            String rowVersion = null;
            // A table that is booked but has no order yet keeps its status uid, creation time and
            // row version, so the request targets the existing status instead of creating another.
            if (tableStatus != null) {
                tableStatusUid = tableStatus.getUid();
                tableStatusCreatedDateTime = tableStatus.getCreatedDateTime();
                rowVersion = tableStatus.getRowVersion();
            }
            TableStatus newTableStatus = buildTableStatus(tableStatusUid, tableStatusCreatedDateTime, table, kaiTaiRequest);
            newTableStatus.setRowVersion(rowVersion);
            newTableStatus.setStatus(TableInStatus.Ordered);
            kaiTaiRequest.setStatus(newTableStatus);

            // The seating fee is added only when the list lacks one, and the total grows by the
            // fee product's amount. This path does not run applyDiscount, so the total is the
            // caller's plus the fee.
            if (tableFeeProduct != null && findSeatingFeeProduct(sellingData.productList) == null) {
                sellingData.productList.add(tableFeeProduct);
                sellingData.totalDiscount = sellingData.totalDiscount.add(tableFeeProduct.getAmount());
            }

            PendingOrderExtend pendingOrder;
            // For example, a total of 120 with a deposit of 20 is sent as 100.
            if (deposit != null) {
                sellingData.totalDiscount = sellingData.totalDiscount.subtract(deposit);
            }
            pendingOrder = buildPendingOrderExtend(sellingData, pendingOrderUid, batchUid, newTableStatus, sourceType, sourceNumber, null);

            pendingOrder.getOrder().setSourceUid(sourceUid);
            pendingOrder.getOrder().setDeposit(deposit);

            AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
            addPendingOrderRequest.setOrder(pendingOrder.getOrder());
            addPendingOrderRequest.setOrderItems(pendingOrder.getOrderItems());

            kaiTaiAndAddPendingOrderRequestModel = new KaiTaiAndAddPendingOrderRequest();
            // The status is linked to the order uid, which here equals pendingOrderUid. As a
            // result, saveKaiTaiResult finds it already set and does not fill it from the order.
            newTableStatus.setPendingOrderUid(pendingOrder.getOrder().getUid());
            kaiTaiAndAddPendingOrderRequestModel.setKaiTaiRequestModel(kaiTaiRequest);
            kaiTaiAndAddPendingOrderRequestModel.setAddPendingOrderRequestModel(addPendingOrderRequest);

            int actionType = ActionType.KaiTaiAndAddPendingOrder.getType();
            if (sourceType == PendingOrderSourceType.SelfServiceOrder) {
                // Self-service orders use their own action types on both paths, and
                // handleActionResponse treats those like KaiTaiAndAddPendingOrder and
                // ModifyPendingOrder.
                actionType = ActionType.SelfServiceOrderPendingOnEmptyTableAction.getType();
            }

            CallBackParam param = new CallBackParam(actionType, tag);
            param.setSellingData(sellingData);


            HostClientExtension.getInstance().dispatchCallback(param, kaiTaiAndAddPendingOrderRequestModel);

            LogService.getInstance().log("actionType=" + actionType + ", table.uid=" + table.getUid() + ", tableStatusUid=" + tableStatusUid + ", pendingOrderUid=" + pendingOrderUid);
        }
        return kaiTaiAndAddPendingOrderRequestModel;
    }

    /**
     * Returns the first product whose catalog uid is the one buildSeatingFeeItem gives seating-fee
     * items, or null for a null or empty list. Each product is expected to have a SdkProduct.
     */
    private static Product findSeatingFeeProduct(List<Product> resultPlus) {
        if (ListUtils.isNotEmpty(resultPlus)) {
            for (Product product : resultPlus) {
                if (product.getSdkProduct().getUid() == 999912388869479999L) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Copies the products tagged with batchUid into appendingProduct and returns the sum of their
     * amounts. For example, new dishes of 18 and 12 among older ones give a list of two and 30.
     */
    private static BigDecimal collectBatchProducts(List<Product> resultPlus, long batchUid, List<Product> appendingProduct) {
        BigDecimal appendingAmount = BigDecimal.ZERO;
        for (Product product : resultPlus) {
            if (product.getOrderBatchUid() == batchUid) {
                appendingProduct.add(product);
                appendingAmount = appendingAmount.add(product.getAmount());
            }
        }
        Logger.debug("debug===追加的菜品种类数量==" + appendingProduct.size());


        return appendingAmount;
    }

    /**
     * Re-sends the order rebuilt from oldPendingOrder as a modification, with refundItems
     * attached. On response the order is saved and, since this CallBackParam has no sellingData,
     * saveHangOrderAndPrint prints a receipt for refundItems with status 5.
     */
    public static void refundDishes(String tag, PendingOrderExtend oldPendingOrder, SdkRestaurantTable table, SdkCustomer loginMember, List<PendingOrderItem> refundItems) {
        PendingOrderExtend order = buildModifiedOrder(oldPendingOrder, table, loginMember);

        AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
        addPendingOrderRequest.setOrder(order.getOrder());
        addPendingOrderRequest.setOrderItems(order.getOrderItems());

        CallBackParam callBackParam = new CallBackParam(ActionType.ModifyPendingOrder.getType(), tag);
        callBackParam.setRefundDishes(true);
        callBackParam.setOrderItems(refundItems);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, addPendingOrderRequest);
    }

    /**
     * Rebuilds an order from its stored form, reprices it with the member and deposit, and returns
     * it under the same order uid with a fresh batch uid, using the table's current status. That
     * status must not be null, because buildPendingOrderExtend reads the people count, remark and
     * cashier from it.
     */
    public static PendingOrderExtend buildModifiedOrder(PendingOrderExtend oldPendingOrder, SdkRestaurantTable table, SdkCustomer loginMember) {
        SaleState modifiedOrderSellingData = buildSellingData(oldPendingOrder, table, loginMember);
        // Repricing uses a copy of the products list, so applyDiscount's result replaces
        // productList and leaves products as it was.
        List<Product> products = new LinkedList<>(modifiedOrderSellingData.products);
        applyDiscount(modifiedOrderSellingData, loginMember, products, oldPendingOrder.getOrder().getDeposit());

        // The quantity is recounted without the seating fee. For example, dishes of quantity 2 and
        // 1 with a fee of quantity 4 give 3.
        modifiedOrderSellingData.couponAmount = BigDecimal.ZERO;
        for (Product product : modifiedOrderSellingData.productList) {
            if (product.getSdkProduct().getUid() != 999912388869479999L) {
                modifiedOrderSellingData.couponAmount = modifiedOrderSellingData.couponAmount.add(product.getQty());
            }
        }

        long batchUid = NumberUtils.generateUid();
        return buildPendingOrderExtend(modifiedOrderSellingData, oldPendingOrder.getOrder().getUid(), batchUid, table.getTableStatus(), oldPendingOrder.getOrder().getSourceType(), oldPendingOrder.getOrder().getSourceNumber(), oldPendingOrder);
    }

    /**
     * Each call gets a fresh uid. The cashier must be logged in. The customer comes from the
     * global RamState sale data, not from the SaleState passed to openTableAndAddOrder.
     */
    private static KaiTaiRequest buildKaiTaiRequest(SdkRestaurantTable table, int cnt, String guiders, String remark, boolean isInvoiceBooking) {
        KaiTaiRequest kaiTaiRequest = new KaiTaiRequest();
        kaiTaiRequest.setRegionUid(table.getRestaurantAreaUid());
        kaiTaiRequest.setTableUid(table.getUid());
        kaiTaiRequest.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        kaiTaiRequest.setPeopleCount(cnt);
        kaiTaiRequest.setUid(NumberUtils.generateUid());
        kaiTaiRequest.setGuiders(guiders);
        kaiTaiRequest.setRemark(remark);
        kaiTaiRequest.setPrepare(isInvoiceBooking);

        if (RamState.sessionData.saleData.customer != null) {
            kaiTaiRequest.setCustomerUid(RamState.sessionData.saleData.customer.getUid());
        }
        return kaiTaiRequest;
    }

    /**
     * Copies the request into a status that starts as BookedUp with no pending order. Callers that
     * also send an order switch it to Ordered and link the order uid. The creation time is a
     * parameter so that an existing status can keep its own, while the update time is always now.
     */
    private static TableStatus buildTableStatus(long uid, String createdDatetime, SdkRestaurantTable table, KaiTaiRequest kaiTaiRequest) {
        TableStatus tableStatus = new TableStatus();
        tableStatus.setCashierUid(kaiTaiRequest.getCashierUid());
        tableStatus.setGuiders(kaiTaiRequest.getGuiders());
        tableStatus.setPendingOrderUid(0);
        tableStatus.setPeopleCount(kaiTaiRequest.getPeopleCount());
        tableStatus.setRegionUid(table.getRestaurantAreaUid());
        tableStatus.setTableUid(table.getUid());
        tableStatus.setUid(uid);
        tableStatus.setUserId(RamState.account.getUserId());
        tableStatus.setCustomerUid(kaiTaiRequest.getCustomerUid());
        tableStatus.setRemark(kaiTaiRequest.getRemark());
        tableStatus.setCustomerUid(kaiTaiRequest.getCustomerUid());
        tableStatus.setStatus(TableInStatus.BookedUp);
        tableStatus.setCreatedDateTime(createdDatetime);
        tableStatus.setUpdatedDateTime(DateUtil.getDateTimeStr());
        tableStatus.setPrepare(kaiTaiRequest.isPrepare());

        return tableStatus;
    }

    /**
     * Returns null for null sellingData. The order's discount, total and quantity come from
     * defaultAmount, totalDiscount and couponAmount, while the people count, remark, guiders,
     * cashier, area and table come from tableStatus, which must not be null. Every product becomes
     * one item under the given batch uid.
     */
    private static PendingOrderExtend buildPendingOrderExtend(SaleState sellingData, long hangOrderUid, long batchUid, TableStatus tableStatus, PendingOrderSourceType sourceType, String sourceNumber, PendingOrderExtend oldPendingOrderExtend) {
        PendingOrderExtend extend = null;

        if (sellingData != null) {
            extend = new PendingOrderExtend();
            PendingOrder pendingOrder = new PendingOrder();
            pendingOrder.setUid(hangOrderUid);
            pendingOrder.setUserId(RamState.account.getUserId());
            pendingOrder.setDiscount(sellingData.defaultAmount);
            pendingOrder.setServiceFee(sellingData.discountResult.getServiceFee());
            pendingOrder.setTotalAmount(sellingData.totalDiscount);
            pendingOrder.setTaxAmount(sellingData.discountResult.getTaxFee());
            pendingOrder.setPeopleCount(tableStatus.getPeopleCount());
            pendingOrder.setRemark(tableStatus.getRemark());
            pendingOrder.setGuiders(tableStatus.getGuiders());
            pendingOrder.setCashierUid(tableStatus.getCashierUid());
            pendingOrder.setRegionUid(tableStatus.getRegionUid());
            pendingOrder.setTableUid(tableStatus.getTableUid());
            pendingOrder.setTableStatusUid(tableStatus.getUid());
            pendingOrder.setSourceType(sourceType);
            pendingOrder.setQuantity(sellingData.couponAmount);
            pendingOrder.setCreatedDateTime(DateUtil.getDateTimeStr());
            pendingOrder.setUpdatedDateTime(DateUtil.getDateTimeStr());

            // With no stored order the new source number is used as is, and null becomes "".
            // Otherwise the numbers are joined by substring test. For example, old "A1" with new
            // "B2" gives "A1,B2". New "A1" already inside "A1" leaves "A1". If either number is
            // empty, the new one is used, even when it is empty.
            String curSourceNumber = sourceNumber == null ? "" : sourceNumber;
            if (oldPendingOrderExtend == null) {
                pendingOrder.setSourceNumber(curSourceNumber);
            } else {
                pendingOrder.setRowVersion(oldPendingOrderExtend.getOrder().getRowVersion());
                String oldSourceNumber = oldPendingOrderExtend.getOrder().getSourceNumber();
                if (!TextUtils.isEmpty(oldSourceNumber) && !TextUtils.isEmpty(curSourceNumber)) {
                    if (!oldSourceNumber.contains(curSourceNumber)) {
                        pendingOrder.setSourceNumber(oldSourceNumber + "," + curSourceNumber);
                    } else {
                        pendingOrder.setSourceNumber(oldSourceNumber);
                    }
                } else {
                    pendingOrder.setSourceNumber(curSourceNumber);
                }
                pendingOrder.setSourceUid(oldPendingOrderExtend.getOrder().getSourceUid());
                pendingOrder.setDeposit(oldPendingOrderExtend.getOrder().getDeposit());
            }

            // A customer on the cart wins. Otherwise the order keeps the customer the table was
            // opened for.
            if (sellingData.customer != null) {
                pendingOrder.setCustomerUid(sellingData.customer.getUid());
            } else {
                pendingOrder.setCustomerUid(tableStatus.getCustomerUid());
            }
            extend.setOrder(pendingOrder);

            List<PendingOrderItem> pendingOrderItems = new ArrayList<>();
            if (sellingData.productList.size() > 0) {
                for (Product product : sellingData.productList) {
                    PendingOrderItem pendingOrderItem = buildPendingOrderItem(batchUid, pendingOrder.getCashierUid(), product, hangOrderUid, sellingData.enabled, oldPendingOrderExtend);
                    pendingOrderItems.add(pendingOrderItem);
                }
            }
            extend.setOrderItems(pendingOrderItems);
        }
        return extend;
    }

    /**
     * Maps one cart product to an item of order hangOrderUid. The item gets a new uid on every
     * build, while the kds item uid carries the dish's identity from one rebuild to the next.
     * Prices come from the catalog product as it stands, and discounts from the product's own
     * fields.
     */
    private static PendingOrderItem buildPendingOrderItem(long batchUid, long cashierUid, Product product, long hangOrderUid, boolean isInvoiceBooking, PendingOrderExtend oldPendingOrderExtend) {
        // This marks any new batch as the first round when there is no stored order, or when the
        // stored order has no items.
        boolean initialOrder = oldPendingOrderExtend == null || oldPendingOrderExtend.getOrderItems() == null || oldPendingOrderExtend.getOrderItems().size() == 0;
        PendingOrderItem pendingOrderItem = new PendingOrderItem();
        SdkProduct sdkProduct = product.getSdkProduct();

        pendingOrderItem.setUid(NumberUtils.generateUid());
        pendingOrderItem.setUserId(RamState.account.getUserId());
        pendingOrderItem.setPendingOrderUid(hangOrderUid);
        pendingOrderItem.setProductUid(sdkProduct.getUid());
        pendingOrderItem.setNullCodeProduct(StringUtil.isNullOrEmpty(sdkProduct.getBarcode()));
        pendingOrderItem.setBuyPrice(sdkProduct.getBuyPrice());
        pendingOrderItem.setSystemPrice(sdkProduct.getSellPrice());
        pendingOrderItem.setSellPrice(sdkProduct.getSellPrice());
        pendingOrderItem.setCustomerPrice(sdkProduct.getCustomerPrice());
        pendingOrderItem.setCustomerDiscount(NumberUtils.DEFAULT_DISCOUNT);
        pendingOrderItem.setManualDiscount(product.getManualDiscount());
        pendingOrderItem.setPromotionalPrice(product.getPriceAfterDiscount());
        pendingOrderItem.setSellPriceWithoutTax(sdkProduct.getSellPriceWithoutTax());
        pendingOrderItem.setTaxFee(product.getTaxFee());
        // A non-empty attribute6 is appended to the name after a dash.
        if (StringUtil.isNotNullOrEmpty(sdkProduct.getAttribute6())) {
            pendingOrderItem.setProductName(sdkProduct.getName() + "-" + sdkProduct.getAttribute6());
        } else {
            pendingOrderItem.setProductName(sdkProduct.getName());
        }
        pendingOrderItem.setBarcode(sdkProduct.getBarcode());
        pendingOrderItem.setScanBarcode(sdkProduct.getBarcode());
        pendingOrderItem.setSubTotal(product.getSubTotal());
        pendingOrderItem.setQuantity(product.getQty());
        BigDecimal originalTagsAmount = BigDecimal.ZERO;
        BigDecimal tagsAmount = BigDecimal.ZERO;
        // Each tag's discount price is set to its current attribute value. The sums are scaled by
        // quantity: tags of 2 and 3 on quantity 2 give 10.
        if (ListUtils.isNotEmpty(product.getTags())) {
            for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                sdkProductAttribute.setDiscountPrice(NumberUtils.toBigDecimal(sdkProductAttribute.getAttributeValue()));
                originalTagsAmount = originalTagsAmount.add(NumberUtils.toBigDecimal(sdkProductAttribute.getOriginalAttributeValue()));
                tagsAmount = tagsAmount.add(NumberUtils.toBigDecimal(sdkProductAttribute.getAttributeValue()));
            }
            originalTagsAmount = originalTagsAmount.multiply(pendingOrderItem.getQuantity());
            tagsAmount = tagsAmount.multiply(pendingOrderItem.getQuantity());
        }
        pendingOrderItem.setProductAttributeSubtotal(originalTagsAmount);
        pendingOrderItem.setDiscountedProductAttributeSubtotal(tagsAmount);
        pendingOrderItem.setProductAttributes(product.getTags());

        // A product read back from an order keeps its kds item uid. A new one gets a fresh uid
        // that is also written back to the product, so saveHangOrderAndPrint can match old and new
        // dishes by it.
        long kdsItemUid = product.getHangItemUid();
        if (kdsItemUid > 0) {
            pendingOrderItem.setKdsItemUid(kdsItemUid);
        } else {
            kdsItemUid = NumberUtils.generateUid();
            pendingOrderItem.setKdsItemUid(kdsItemUid);
            product.setHangItemUid(kdsItemUid);
        }

        // The guiders JSON is set only when the product has guiders. The same string goes into a
        // new OrderBatch below.
        String curGuiders = null;
        if (product.getSdkGuiders() != null) {
            List<SdkSaleGuider> sdkSaleGuiderList = GuiderConverter.toSaleGuiders(product.getSdkGuiders());
            curGuiders = JsonHelper.getGson().toJson(sdkSaleGuiderList);
            pendingOrderItem.setGuiders(curGuiders);
        }

        pendingOrderItem.setCreatedDateTime(DateUtil.getDateTimeStr());
        pendingOrderItem.setUpdatedDateTime(DateUtil.getDateTimeStr());
        // An empty string means no discount details. toProduct parses the field only when it is
        // not empty.
        if (ListUtils.isNotEmpty(product.getDiscountDetails())) {
            pendingOrderItem.setDiscountDetails(JsonHelper.getGson().toJson(product.getDiscountDetails()));
        } else {
            pendingOrderItem.setDiscountDetails("");
        }
        pendingOrderItem.setRemark(product.getRemarks());

        pendingOrderItem.setProductAttributeSubtotal(product.getOriginalTagsAmount());
        pendingOrderItem.setDiscountedProductAttributeSubtotal(product.getTagsAmount());

        // An order in prepare mode, or a product with flag 5, starts as DelayedProduction, and
        // anything else as Normal. A matched stored item below can replace this.
        if (!isInvoiceBooking && product.getFlag() != 5) {
            pendingOrderItem.setDishesStatus(DishesStatus.Normal);
        } else {
            pendingOrderItem.setDishesStatus(DishesStatus.DelayedProduction);
        }

        String orderBatchCreatedDatetime = DateUtil.getDateTimeStr();
        // Batch 0 means the product is new in this call. It takes batchUid, and the uid is written
        // back to the product, which collectBatchProducts relies on.
        if (product.getOrderBatchUid() == 0) {
            product.setOrderBatchUid(batchUid);
            pendingOrderItem.setOrderBatchUid(batchUid);
            OrderBatch orderBatch = new OrderBatch();
            orderBatch.setCashierUid(cashierUid);
            orderBatch.setGuiders(curGuiders);
            orderBatch.setCreatedDateTime(orderBatchCreatedDatetime);
            orderBatch.setInitialOrder(initialOrder);
            pendingOrderItem.setOrderBatch(orderBatch);
        } else {
            PendingOrderItem lastOrderItem = null;
            // The first stored item with the same batch and product uid is taken as this dish's
            // earlier version. Two lines of one product in one batch therefore both match the
            // first.
            if (oldPendingOrderExtend != null && ListUtils.isNotEmpty(oldPendingOrderExtend.getOrderItems())) {
                for (PendingOrderItem oldOrderItem : oldPendingOrderExtend.getOrderItems()) {
                    if (oldOrderItem.getOrderBatchUid() == product.getOrderBatchUid() && oldOrderItem.getProductUid() == sdkProduct.getUid()) {
                        lastOrderItem = oldOrderItem;
                        break;
                    }
                }
            }

            // A product from a batch with no match keeps its batch uid but gets a new OrderBatch
            // built from the current cashier and time.
            if (lastOrderItem == null) {
                pendingOrderItem.setOrderBatchUid(product.getOrderBatchUid());
                OrderBatch orderBatch = new OrderBatch();
                orderBatch.setCashierUid(cashierUid);
                orderBatch.setGuiders(curGuiders);
                orderBatch.setCreatedDateTime(orderBatchCreatedDatetime);
                orderBatch.setInitialOrder(initialOrder);
                pendingOrderItem.setOrderBatch(orderBatch);
            } else {
                // A matched dish keeps its stored batch, dishes status and creation time, so
                // rebuilding an order leaves its kitchen state as it was.
                pendingOrderItem.setOrderBatchUid(lastOrderItem.getOrderBatchUid());
                pendingOrderItem.setOrderBatch(lastOrderItem.getOrderBatch());
                pendingOrderItem.setDishesStatus(lastOrderItem.getDishesStatus());
                pendingOrderItem.setCreatedDateTime(lastOrderItem.getCreatedDateTime());
            }
        }

        // Without a combo, the group fields are empty or zero. toProduct rebuilds a combo package
        // only when the group uid is above 0.
        TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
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
     * Turns a stored order back into a SaleState. The table is optional and the member comes from
     * the caller. Both productList and products receive the same Product objects. The prepare flag
     * comes out true only when every item other than the seating fee is DelayedProduction.
     */
    public static SaleState buildSellingData(PendingOrderExtend pendingOrderExtend, SdkRestaurantTable table, SdkCustomer loginMember) {
        PendingOrder pendingOrder = pendingOrderExtend.getOrder();

        SaleState sellingData = new SaleState();
        // Order fields map back onto SaleState fields: quantity to couponAmount, discount to
        // defaultAmount, people count to type and total amount to totalDiscount.
        sellingData.couponAmount = pendingOrder.getQuantity();
        sellingData.defaultAmount = pendingOrder.getDiscount();
        sellingData.type = pendingOrder.getPeopleCount();
        sellingData.remarkText = pendingOrder.getRemark();
        sellingData.guider = parseFirstGuider(pendingOrder.getGuiders());
        sellingData.totalDiscount = pendingOrder.getTotalAmount();
        sellingData.restaurantTables = new ArrayList<>();
        if (table != null) {
            SdkRestaurantTable oldOrderTable = table;
            sellingData.restaurantTables.add(oldOrderTable);
        }

        sellingData.customer = loginMember;
        sellingData.productList = toProducts(pendingOrderExtend.getOrderItems());
        sellingData.products.addAll(sellingData.productList);
        // Starting from true, an empty item list keeps it true. For example, [fee, dish Normal]
        // gives false, and [fee, dish DelayedProduction] gives true.
        sellingData.enabled = true;
        for (PendingOrderItem pendingOrderItem : pendingOrderExtend.getOrderItems()) {
            if (pendingOrderItem.getProductUid() != 999912388869479999L && pendingOrderItem.getDishesStatus() != DishesStatus.DelayedProduction) {
                sellingData.enabled = false;
                break;
            }
        }
        return sellingData;
    }

    /**
     * One product per item, in item order, with one catalog lookup each.
     */
    public static List<Product> toProducts(List<PendingOrderItem> orderItems) {
        List<Product> products = new ArrayList<>(orderItems.size());
        for (PendingOrderItem pendingOrderItem : orderItems) {
            Product product = toProduct(pendingOrderItem);
            products.add(product);
        }
        return products;
    }

    /**
     * Prefers the catalog product. An item whose product is gone gets a stub with the same uid,
     * barcode and name. The prices are then overwritten with those stored on the item, so the
     * order keeps the prices it was placed at.
     */
    private static Product toProduct(PendingOrderItem pendingOrderItem) {
        SdkProduct sdkProduct = ProductDao.getInstance().queryByUid(pendingOrderItem.getProductUid());
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct();
            sdkProduct.setUid(pendingOrderItem.getProductUid());
            sdkProduct.setBarcode(pendingOrderItem.getBarcode());
            sdkProduct.setName(pendingOrderItem.getProductName());
        }
        sdkProduct.setBarcode(pendingOrderItem.getBarcode());
        sdkProduct.setBuyPrice(pendingOrderItem.getBuyPrice());
        sdkProduct.setSellPrice(pendingOrderItem.getSellPrice());
        sdkProduct.setCustomerPrice(pendingOrderItem.getCustomerPrice());

        // The seating fee takes its name from the stored item.
        if (sdkProduct.getUid() == 999912388869479999L) {
            sdkProduct.setName(pendingOrderItem.getProductName());
        }

        Product product = new Product(sdkProduct, pendingOrderItem.getQuantity());
        product.setUid(pendingOrderItem.getUid());
        product.setRemarks(pendingOrderItem.getRemark());
        product.setSubTotal(pendingOrderItem.getSubTotal());
        product.setTags(pendingOrderItem.getProductAttributes());
        product.setOrderBatchUid(pendingOrderItem.getOrderBatchUid());
        product.setHangItemUid(pendingOrderItem.getKdsItemUid());
        // The amount is the stored subtotal, which collectBatchProducts and the repricing read.
        product.setAmount(pendingOrderItem.getSubTotal());
        product.setManualDiscount(pendingOrderItem.getManualDiscount());
        product.setPromotionDiscount(pendingOrderItem.getPromotionDiscount());

        // Only the first guider of the item is restored.
        SdkGuider sdkGuider = parseFirstGuider(pendingOrderItem.getGuiders());
        if (sdkGuider != null) {
            List<SdkGuider> sdkGuiders = new ArrayList<>(1);
            sdkGuiders.add(sdkGuider);
            product.setSdkGuiders(sdkGuiders);
        }

        String discountDetailsJson = pendingOrderItem.getDiscountDetails();
        if (StringUtil.isNotNullOrEmpty(discountDetailsJson)) {
            Type typeToken = new TypeToken<List<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> sdkDiscountDetails = (List<SdkDiscountDetail>) JsonHelper.getGson().fromJson(discountDetailsJson, typeToken);
            product.setDiscountDetails(sdkDiscountDetails);
        }

        // A group uid above 0 marks a combo line. The package is rebuilt from the stored fields,
        // and the product's group batch is set to the item's order batch uid.
        if (pendingOrderItem.getPromotionComboGroupUid() > 0) {
            TicketItemPackage ticketItemPackage = new TicketItemPackage(pendingOrderItem.getPromotionComboGroupQuantity());
            ticketItemPackage.setUid(pendingOrderItem.getPromotionComboGroupBatchNo());
            ticketItemPackage.setPromotionComboGroupUId(pendingOrderItem.getPromotionComboGroupUid());
            ticketItemPackage.setGroupPromotionRuleUid(pendingOrderItem.getPromotionComboGroupRuleUid());
            ticketItemPackage.setName(pendingOrderItem.getPromotionComboGroupName());
            ticketItemPackage.setSellPrice(pendingOrderItem.getPromotionComboGroupSellPrice());
            ticketItemPackage.setPrice(pendingOrderItem.getPromotionComboGroupSystemPrice());
            product.setTicketItemPackage(ticketItemPackage);

            product.setGroupUid(pendingOrderItem.getPromotionComboGroupUid());
            product.setGroupBatchUId(pendingOrderItem.getOrderBatchUid());
        }

        return product;
    }

    /**
     * Writes the order and its items, then marks the linked status Ordered with this order uid,
     * all inside one transaction.
     */
    public static void savePendingOrder(PendingOrderExtend pendingOrderExtend) {
        PendingOrder pendingOrder = pendingOrderExtend.getOrder();
        List<PendingOrderItem> pendingOrderItems = pendingOrderExtend.getOrderItems();

        SQLiteDatabase db = DatabaseHolder.getDatabase();
        db.beginTransaction();

        PendingOrderDao.getInstance().save(pendingOrder);

        if (ListUtils.isNotEmpty(pendingOrderItems)) {
            PendingOrderItemDao.getInstance().saveAll(pendingOrderItems);
        }

        long tableStatusUid = pendingOrder.getTableStatusUid();
        long updatePendingOrderUid = pendingOrder.getUid();
        TableStatusDao.getInstance().updateStatus(tableStatusUid, TableInStatus.Ordered, updatePendingOrderUid);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Fills blanks in the status from the order: a customer of 0, a null remark and a
     * pending-order uid of 0. It then gives both the same row version and saves status, order,
     * items and payments together.
     */
    public static void saveKaiTaiResult(KaiTaiAndAddPendingOrderRequest request, String rowVersion) {
        TableStatus tableStatus = request.getKaiTaiRequestModel().getStatus();
        PendingOrder pendingOrder = request.getAddPendingOrderRequestModel().getOrder();
        List<PendingOrderItem> pendingOrderItems = request.getAddPendingOrderRequestModel().getOrderItems();
        List<PendingOrderPayment> pendingOrderPayments = request.getAddPendingOrderRequestModel().getPayments();

        if (tableStatus.getCustomerUid() == 0) {
            tableStatus.setCustomerUid(pendingOrder.getCustomerUid());
        }

        if (tableStatus.getRemark() == null) {
            tableStatus.setRemark(pendingOrder.getRemark());
        }

        if (tableStatus.getPendingOrderUid() == 0) {
            tableStatus.setPendingOrderUid(pendingOrder.getUid());
        }

        tableStatus.setRowVersion(rowVersion);
        pendingOrder.setRowVersion(rowVersion);

        PendingOrderDao.getInstance().saveOpenTable(tableStatus, pendingOrder, pendingOrderItems, pendingOrderPayments);

    }

    public static void savePendingOrderItems(PendingOrder pendingOrder, List<PendingOrderItem> pendingOrderItems) {
        PendingOrderDao.getInstance().saveWithItems(pendingOrder, pendingOrderItems);
    }

    /**
     * Rewrites both orders of a transfer inside one transaction. For each order, its item rows are
     * deleted before the new ones are saved, so items that left the order disappear. When the
     * target's status is still BookedUp, it becomes Ordered and is linked to the target order. The
     * target status row must exist, because get(0) is used.
     */
    public static void replaceHangOrder(PendingOrderExtend preOrderExtend, PendingOrderExtend postOrderExtend) {
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        db.beginTransaction();

        PendingOrderItemDao.getInstance().delete("pendingOrderUid=?", new String[]{"" + preOrderExtend.getOrder().getUid()});
        PendingOrderDao.getInstance().save(preOrderExtend.getOrder());
        PendingOrderItemDao.getInstance().saveAll(preOrderExtend.getOrderItems());

        PendingOrderItemDao.getInstance().delete("pendingOrderUid=?", new String[]{"" + postOrderExtend.getOrder().getUid()});
        PendingOrderDao.getInstance().save(postOrderExtend.getOrder());
        PendingOrderItemDao.getInstance().saveAll(postOrderExtend.getOrderItems());

        TableStatus postTableStatus = (TableStatus) TableStatusDao.getInstance().query("uid=?", new String[]{"" + postOrderExtend.getOrder().getTableStatusUid()}).get(0);
        if (postTableStatus.getStatus() == TableInStatus.BookedUp) {
            TableStatusDao.getInstance().updateStatus(postOrderExtend.getOrder().getTableStatusUid(),
                    TableInStatus.Ordered,
                    postOrderExtend.getOrder().getUid());
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Prints the moved items twice: against the source order with status 5, then against the
     * target order with a fresh uid and status 9. replaceOrderItems must not be empty, because
     * buildHangReceipt reads its first item.
     */
    private static void printHangReceiptPair(PendingOrder preOrder, PendingOrder postOrder, List<PendingOrderItem> replaceOrderItems) {
        PendingOrderExtend modifiedOrderExtend = new PendingOrderExtend();
        modifiedOrderExtend.setOrder(preOrder);
        modifiedOrderExtend.setOrderItems(replaceOrderItems);

        HangReceipt modifiedHangReceipt = buildHangReceipt(modifiedOrderExtend);
        modifiedHangReceipt.setStatus(5);
        CheckoutCalculator.printHangReceipt(modifiedHangReceipt, false, false);

        PendingOrderExtend modifyingOrderExtend = new PendingOrderExtend();
        modifyingOrderExtend.setOrder(postOrder);
        modifyingOrderExtend.setOrderItems(replaceOrderItems);

        HangReceipt modifyingHangReceipt = buildHangReceipt(modifyingOrderExtend);
        modifyingHangReceipt.setUid(NumberUtils.generateUid());
        modifyingHangReceipt.setStatus(9);
        CheckoutCalculator.printHangReceipt(modifyingHangReceipt, false, false);
    }

    /**
     * Parses a guider JSON array and converts only its first entry. An empty or null string, or an
     * empty array, gives null.
     */
    public static SdkGuider parseFirstGuider(String guidersJson) {
        if (StringUtil.isNullOrEmpty(guidersJson)) {
            return null;
        }

        Type typeToken = new TypeToken<List<SdkSaleGuider>>() {
        }.getType();
        List<SdkSaleGuider> sdkSaleGuiders = (List<SdkSaleGuider>) JsonHelper.getGson().fromJson(guidersJson, typeToken);
        if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
            SdkSaleGuider sdkSaleGuider = sdkSaleGuiders.get(0);
            return GuiderConverter.toGuider(sdkSaleGuider);
        }

        return null;
    }

    /**
     * Parses the whole guider array, or returns null for an empty or null string.
     */
    private static List<SdkSaleGuider> parseSaleGuiderList(String guidersJson) {
        if (StringUtil.isNotNullOrEmpty(guidersJson)) {
            Type typeToken = new TypeToken<List<SdkSaleGuider>>() {
            }.getType();
            List<SdkSaleGuider> sdkSaleGuiders = (List<SdkSaleGuider>) JsonHelper.getGson().fromJson(guidersJson, typeToken);
            return sdkSaleGuiders;
        } else {
            return null;
        }
    }

    /**
     * On response, handleDeletePendingOrder prints and deletes the order only if it is still
     * stored locally.
     */
    public static void deletePendingOrder(String tag, PendingOrder pendingOrder) {
        DeletePendingOrderRequest deletePendingOrderRequest = new DeletePendingOrderRequest();
        deletePendingOrderRequest.setOrder(pendingOrder);

        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.DeletePendingOrder.getType(), tag), deletePendingOrderRequest);
    }

    /**
     * Sends the new dishes status for the listed items. On response they are updated and a receipt
     * matching the status is printed.
     */
    public static void modifyDishesStatus(String tag, long pendingOrderUid, List<Long> pendingOrderItemUids, DishesStatus dishesStatus) {
        ModifyDishesStatusRequest dishesStatusRequest = new ModifyDishesStatusRequest();
        dishesStatusRequest.setPendingOrderUid(pendingOrderUid);
        dishesStatusRequest.setPendingOrderItemUids(pendingOrderItemUids);
        dishesStatusRequest.setDishesStatus(dishesStatus);

        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.ModifyDishesStatus.getType(), tag), dishesStatusRequest);
    }

    /**
     * Moves preOrderExtend's items to the order on preOrderTable, or to a new order when that
     * table has none, and sends both orders as a ZhuanCai request. It returns the repriced target
     * order. preOrderTable must hold a status.
     */
    public static PendingOrderExtend transferOrder(String tag, PendingOrderExtend sellOffOrder, SdkRestaurantTable sellOffOrderTable, PendingOrderExtend preOrderExtend, SdkRestaurantTable preOrderTable, SdkCustomer loginMember) {
        // The moved items are copied out first, because the list inside preOrderExtend is extended
        // below with the target's existing items. The copy travels in the CallBackParam for
        // printHangReceiptPair.
        List<PendingOrderItem> orderItems = new ArrayList<>(1);
        orderItems.addAll(preOrderExtend.getOrderItems());

        PendingOrder pendingOrder;
        if (preOrderTable.getTableStatus().getPendingOrderUid() > 0) {
            // The target's stored order and its items, minus the seating-fee rows, are appended to
            // the caller's item list. The order row must exist, because get(0) is used.
            pendingOrder = (PendingOrder) PendingOrderDao.getInstance().query("uid=?", new String[]{"" + preOrderTable.getTableStatus().getPendingOrderUid()}).get(0);
            ArrayList<PendingOrderItem> oldOrderItems = PendingOrderItemDao.getInstance().query("pendingOrderUid=? and productUid<>?", new String[]{"" + pendingOrder.getUid(), "999912388869479999"});
            preOrderExtend.setOrder(pendingOrder);
            preOrderExtend.getOrderItems().addAll(oldOrderItems);
        } else {
            TableStatus preOrderTableStatus = preOrderTable.getTableStatus();

            // A table without an order gets a new one built from its status, with the source type,
            // source number and discount values copied from the order being moved from.
            pendingOrder = new PendingOrder();
            pendingOrder.setUid(NumberUtils.generateUid());
            pendingOrder.setPeopleCount(preOrderTableStatus.getPeopleCount());
            pendingOrder.setRemark(preOrderTableStatus.getRemark());
            pendingOrder.setGuiders(preOrderTableStatus.getGuiders());
            pendingOrder.setCustomerUid(preOrderTableStatus.getCustomerUid());
            pendingOrder.setCashierUid(preOrderTableStatus.getCashierUid());
            pendingOrder.setRegionUid(preOrderTableStatus.getRegionUid());
            pendingOrder.setTableUid(preOrderTableStatus.getTableUid());
            pendingOrder.setTableStatusUid(preOrderTableStatus.getUid());
            pendingOrder.setSourceType(sellOffOrder.getOrder().getSourceType());
            pendingOrder.setCreatedDateTime(DateUtil.getDateTimeStr());
            pendingOrder.setUpdatedDateTime(DateUtil.getDateTimeStr());
            pendingOrder.setSourceNumber(sellOffOrder.getOrder().getSourceNumber());
            pendingOrder.setDiscount(sellOffOrder.getOrder().getDiscount());
            pendingOrder.setManualDiscount(sellOffOrder.getOrder().getManualDiscount());
            pendingOrder.setPromotionDiscount(sellOffOrder.getOrder().getPromotionDiscount());

        }
        preOrderExtend.setOrder(pendingOrder);

        // buildModifiedOrder reprices the merged item list under the target order's uid.
        PendingOrderExtend postOrder = buildModifiedOrder(preOrderExtend, preOrderTable, loginMember);

        ZhuanCaiRequest zhuanCaiRequest = new ZhuanCaiRequest();
        zhuanCaiRequest.setFromOrder(sellOffOrder.getOrder());
        zhuanCaiRequest.setFromOrderItems(sellOffOrder.getOrderItems());

        zhuanCaiRequest.setToOrder(postOrder.getOrder());
        zhuanCaiRequest.setToOrderItems(postOrder.getOrderItems());

        CallBackParam callBackParam = new CallBackParam(ActionType.ZhuanCai.getType(), tag);
        callBackParam.setOrderItems(orderItems);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, zhuanCaiRequest);
        return postOrder;
    }

    /**
     * Collects the status uids of the given tables, skipping tables without a status, and sends
     * them with the mark number. On response, TableStatusDao.updateMarkNo writes the mark number
     * to those statuses.
     */
    public static void linkTables(String tag, String markNo, List<SdkRestaurantTable> tables) {
        List<Long> tableStatusUids = new ArrayList<>();
        for (SdkRestaurantTable sdkRestaurantTable : tables) {
            TableStatus tableStatus = sdkRestaurantTable.getTableStatus();
            if (tableStatus != null) {
                tableStatusUids.add(tableStatus.getUid());
            }
        }

        LianTaiRequest lianTaiRequest = new LianTaiRequest();
        lianTaiRequest.setMarkNo(markNo);
        lianTaiRequest.setTableStatusUids(tableStatusUids);

        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.LianTai.getType(), tag), lianTaiRequest);
    }

    /**
     * fromTable must hold a status. The SaleState carries [fromTable, table] in that order, and
     * handleChangeTable reads index 0 as the source and index 1 as the target.
     */
    public static void changeTable(String tag, SdkRestaurantTable fromTable, SdkRestaurantTable table) {
        HuanTaiRequest huanTaiRequest = new HuanTaiRequest();
        huanTaiRequest.setTableStatusUid(fromTable.getTableStatus().getUid());
        huanTaiRequest.setTableMarkNo(fromTable.getTableStatus().getMarkNo());
        huanTaiRequest.setRegionUid(table.getRestaurantAreaUid());
        huanTaiRequest.setTableUid(table.getUid());
        huanTaiRequest.setCashierUid(RamState.cashierData.getLoginCashier().getUid());

        CallBackParam param = new CallBackParam(ActionType.HuanTai.getType(), tag);
        SaleState sellingData = new SaleState();
        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>(2);
        sdkRestaurantTables.add(fromTable);
        sdkRestaurantTables.add(table);
        sellingData.restaurantTables = sdkRestaurantTables;
        param.setSellingData(sellingData);

        HostClientExtension.getInstance().dispatchCallback(param, huanTaiRequest);
    }

    /**
     * Moves the status row and its order to the target table under the current cashier, giving
     * both the same row version.
     */
    public static void updateTableStatusAfterChange(long tableStatusUid, String markNo, long toTableAreaUid, long toTableUid, String rowVersion) {
        TableStatusDao.getInstance().moveToTable(tableStatusUid, markNo, toTableAreaUid, toTableUid, RamState.cashierData.getLoginCashier().getUid(), rowVersion);
        PendingOrderDao.getInstance().moveToTable(toTableAreaUid, toTableUid, tableStatusUid, RamState.cashierData.getLoginCashier().getUid(), rowVersion);
    }

    /**
     * Nothing is sent for a null or empty list. On response, each order's hang-order temp and its
     * appointment are deleted.
     */
    public static void confirmPendingOrders(String tag, List<PendingOrder> pendingOrders) {
        if (ListUtils.isNotEmpty(pendingOrders)) {
            ConfirmPendingOrderRequest confirmPendingOrderRequest = new ConfirmPendingOrderRequest();
            confirmPendingOrderRequest.setOrders(pendingOrders);

            HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.ConfirmPendingOrder.getType(), tag), confirmPendingOrderRequest);
        }
    }

    /**
     * Stores the orders the host has confirmed, as they came back, one row per uid.
     */
    public static void saveConfirmedOrders(List<PendingOrder> pendingOrders) {
        if (ListUtils.isNotEmpty(pendingOrders)) {
            for (PendingOrder pendingOrder : pendingOrders) {
                PendingOrderDao.getInstance().saveOrder(pendingOrder);
            }
        }
    }

    /**
     * Collects the orders of every status with this mark number. Statuses without an order,
     * missing order rows and orders with no items are left out.
     */
    public static List<PendingOrderExtend> getPendingOrdersByMarkNo(String markNo) {
        List<TableStatus> tableStatuses = TableStatusDao.getInstance().query("markNo=?", new String[]{markNo});
        List<PendingOrderExtend> pendingOrderExtends = new ArrayList<>();
        for (TableStatus tableStatus : tableStatuses) {
            if (tableStatus.getPendingOrderUid() > 0) {
                List<PendingOrder> pendingOrders = PendingOrderDao.getInstance().query("uid=?", new String[]{"" + tableStatus.getPendingOrderUid()});
                if (pendingOrders.size() > 0) {
                    PendingOrder pendingOrder = pendingOrders.get(0);
                    List<PendingOrderItem> pendingOrderItems = PendingOrderItemDao.getInstance().query("pendingOrderUid=?", new String[]{pendingOrder.getUid() + ""});
                    if (pendingOrderItems.size() > 0) {
                        PendingOrderExtend extend = new PendingOrderExtend();
                        extend.setOrder(pendingOrder);
                        extend.setOrderItems(pendingOrderItems);
                        pendingOrderExtends.add(extend);
                    }
                }
            }
        }

        return pendingOrderExtends;
    }

    public static void markOrdersToBeCleared(List<PendingOrder> pendingOrders) {
        TableStatusDao.getInstance().updateStatusByOrders(pendingOrders, TableInStatus.ToBeCleared);
    }

    /**
     * A null or empty list deletes nothing.
     */
    public static void deletePendingOrdersFromTables(List<PendingOrder> pendingOrders) {
        if (ListUtils.isNotEmpty(pendingOrders)) {
            TableStatusDao.getInstance().deleteByOrders(pendingOrders);
        }
    }

    /**
     * Saves a paid order as a local ticket built from the order's payments, its stored total and
     * its items, together with its table. The status row must exist, because get(0) is used.
     */
    public static void payHangOrder(PendingOrderExtend pendingOrderExtend, SdkCustomer loginMember) {
        PendingOrder pendingOrder = pendingOrderExtend.getOrder();

        long tableStatusUid = pendingOrder.getTableStatusUid();
        List<TableStatus> tableStatuses = TableStatusDao.getInstance().query("uid=?", new String[]{"" + tableStatusUid});

        SdkRestaurantTable saleOffTable = null;
        for (SdkRestaurantArea sdkRestaurantArea : RamState.restaurantAreas) {
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantArea.getSdkRestaurantTables()) {
                // The break leaves only the inner loop, so each area gives its first table with
                // the matching uid and later areas are still searched.
                if (sdkRestaurantTable.getUid() == tableStatuses.get(0).getTableUid()) {
                    saleOffTable = sdkRestaurantTable;
                    break;
                }
            }
        }

        List<PendingOrderItem> orderItems = pendingOrderExtend.getOrderItems();

        List<PendingOrderPayment> pendingOrderPayments = pendingOrderExtend.getPayments();
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(pendingOrderPayments.size());
        for (PendingOrderPayment pendingOrderPayment : pendingOrderPayments) {
            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
            sdkTicketPayment.setAmount(pendingOrderPayment.getAmount());
            sdkTicketPayment.setPayMethod(pendingOrderPayment.getPayMethod());
            sdkTicketPayment.setPayMethodCode(pendingOrderPayment.getPayMethodCode());
            sdkTicketPayments.add(sdkTicketPayment);
        }

        // The order is rebuilt and repriced, but the ticket below takes its total from the stored
        // order, not from the repriced total.
        SaleState sellingData = buildSellingData(pendingOrderExtend, null, loginMember);

        List<Product> resultPlus = new LinkedList<>(sellingData.products);
        applyDiscount(sellingData, loginMember, resultPlus, pendingOrder.getDeposit());

        sellingData.couponAmount = BigDecimal.ZERO;
        // The global selection holds this order's data only while the ticket is saved. Afterwards
        // it is replaced by an empty SaleState; what it held before is not restored.
        RamState.sessionData.saleData = sellingData;
        TicketUtil ticketUtil = new TicketUtil(NumberUtils.generateUid(), pendingOrder.getTotalAmount(), sdkTicketPayments);
        // Products are converted from the items again, so the ticket gets Product objects separate
        // from those in the global sale data.
        List<Product> saveProducts = toProducts(orderItems);
        LogService.getInstance().log("中餐收银 saveProducts size =" + saveProducts.size());
        ticketUtil.setProducts(saveProducts);
        ticketUtil.setHangReceipt(true);
        List<Long> hangOrderTempUids = new ArrayList<>(1);
        hangOrderTempUids.add(pendingOrder.getUid());
        ticketUtil.setHangOrderTempUids(hangOrderTempUids);

        if (saleOffTable != null) {
            List<SdkRestaurantTable> saleOffTables = new ArrayList<>(1);
            saleOffTables.add(saleOffTable);
            ticketUtil.setSaveTables(saleOffTables);
        }

        ticketUtil.saveLocalOrder();

        RamState.sessionData.saleData = new SaleState();
    }

    /**
     * Builds a hang receipt for the order's items. The first item's batch uid is the page id for
     * every product, so the list must not be empty. The order is found among the in-memory tables
     * by its uid and a deep copy of that table is used; with no match, the receipt has no table.
     * Flag and status start at 0 for callers to set.
     */
    public static HangReceipt buildHangReceipt(PendingOrderExtend pendingOrderExtend) {
        PendingOrder pendingOrder = pendingOrderExtend.getOrder();
        List<PendingOrderItem> pendingOrderItems = pendingOrderExtend.getOrderItems();

        List<Product> allProducts = toProducts(pendingOrderItems);
        List<Product> hangProducts = new ArrayList<>();
        long printPageSameID = pendingOrderItems.get(0).getOrderBatchUid();
        for (Product product : allProducts) {
            product.setHangReceiptUid(printPageSameID);
            hangProducts.add(product);
        }

        String hangDatetime = DateUtil.getNowStr();
        long sameId = pendingOrder.getUid();
        int type = 0;


        SdkRestaurantTable table = null;
        for (SdkRestaurantArea area : RamState.restaurantAreas) {
            for (SdkRestaurantTable sdkRestaurantTable : area.getSdkRestaurantTables()) {
                TableStatus tableStatus = sdkRestaurantTable.getTableStatus();
                // The break leaves only the inner loop, so a match in a later area replaces an
                // earlier one.
                if (tableStatus != null && tableStatus.getPendingOrderUid() == pendingOrder.getUid()) {
                    table = sdkRestaurantTable.deepCopy();
                    break;
                }
            }
        }

        List<SdkRestaurantTable> saleOffTables = new ArrayList<>(1);
        if (table != null) {
            saleOffTables.add(table);
        }

        HangReceipt hangReceipt = new HangReceipt(printPageSameID, hangDatetime, "", hangProducts, null, saleOffTables);
        hangReceipt.setAmount(pendingOrder.getTotalAmount());
        hangReceipt.setCnt(pendingOrder.getPeopleCount());
        hangReceipt.setSameId(sameId);
        hangReceipt.setSdkRestaurantTables(saleOffTables);
        hangReceipt.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        hangReceipt.setRemark(pendingOrder.getRemark());
        hangReceipt.setSdkGuider(parseFirstGuider(pendingOrder.getGuiders()));
        hangReceipt.setTaxFee(pendingOrder.getTaxAmount());
        hangReceipt.setServiceFee(pendingOrder.getServiceFee());
        hangReceipt.setSelfOrderNo(pendingOrder.getSourceNumber());
        hangReceipt.setFlag(type);
        hangReceipt.setStatus(0);
        hangReceipt.setDiscount(pendingOrder.getDiscount());
        hangReceipt.setSaleGuiderList(parseSaleGuiderList(pendingOrder.getGuiders()));
        return hangReceipt;
    }

    /**
     * Builds a seating-fee item only for catering or special-edition setups with a fee above 0,
     * and returns null otherwise. It joins the order and batch of the given item. The subtotal is
     * fee times people count, so 5 × 4 gives 20.
     */
    public static PendingOrderItem buildSeatingFeeItem(PendingOrderItem anyPendingOrderItem, SdkRestaurantTable sdkRestaurantTable, int cnt) {
        if ((IndustryChecks.isCatering() || IndustryChecks.isSpecialEdition()) && sdkRestaurantTable.getSeatingFee() != null && sdkRestaurantTable.getSeatingFee().compareTo(BigDecimal.ZERO) > 0) {
            PendingOrderItem pendingOrderItem = new PendingOrderItem();
            pendingOrderItem.setProductName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
            pendingOrderItem.setProductUid(999912388869479999L);
            pendingOrderItem.setBarcode("999912388869479999");
            pendingOrderItem.setBuyPrice(sdkRestaurantTable.getSeatingFee());
            pendingOrderItem.setSellPrice(sdkRestaurantTable.getSeatingFee());
            pendingOrderItem.setCustomerPrice(sdkRestaurantTable.getSeatingFee());
            pendingOrderItem.setQuantity(BigDecimal.valueOf(cnt));
            pendingOrderItem.setDishesStatus(DishesStatus.Normal);
            pendingOrderItem.setPendingOrderUid(anyPendingOrderItem.getPendingOrderUid());
            pendingOrderItem.setOrderBatchUid(anyPendingOrderItem.getOrderBatchUid());
            pendingOrderItem.setOrderBatch(anyPendingOrderItem.getOrderBatch());
            pendingOrderItem.setSubTotal(pendingOrderItem.getSellPrice().multiply(pendingOrderItem.getQuantity()));

            return pendingOrderItem;
        } else {
            return null;
        }
    }

    /**
     * Applies a confirmed host action locally according to its action type. The row version is
     * derived from the request's time stamp and stamped on the saved rows. Objects that are not a
     * CallBackParam, and action types with no branch, are ignored.
     */
    public static void handleActionResponse(Object object) {
        if (object instanceof CallBackParam) {
            CallBackParam param = (CallBackParam) object;
            int actionType = param.getActionType();
            String timeStamp = param.getRequestTimeStamp();
            String rowVersion = DateUtil.toRowVersion(timeStamp);
            LogService.getInstance().log("handleActionResponse actionType=" + actionType + ", rowVersion=" + rowVersion);
            if (actionType == ActionType.KaiTai.getType()) {
                KaiTaiRequest kaiTaiRequest = (KaiTaiRequest) param.getActionObj();
                // Stores the status built in openTable with its row version. Until this point it
                // existed only in the request.
                saveTableStatusRowVersion(kaiTaiRequest, rowVersion);
            } else if (actionType == ActionType.CheTai.getType()) {
                CheTaiRequest cheTaiRequest = (CheTaiRequest) param.getActionObj();
                TableStatusDao.getInstance().clearTable(cheTaiRequest.getTableStatusUid(), cheTaiRequest.getMarkNo());
            } else if (actionType == ActionType.HuanTai.getType()) {
                HuanTaiRequest huanTaiRequest = (HuanTaiRequest) param.getActionObj();
                updateTableStatusAfterChange(huanTaiRequest.getTableStatusUid(), huanTaiRequest.getTableMarkNo(), huanTaiRequest.getRegionUid(), huanTaiRequest.getTableUid(), rowVersion);
                handleChangeTable(huanTaiRequest, param.getSellingData());
            } else if (actionType == ActionType.LianTai.getType()) {
                LianTaiRequest request = (LianTaiRequest) param.getActionObj();
                TableStatusDao.getInstance().updateMarkNo(request.getMarkNo(), request.getTableStatusUids());
            } else if (actionType == ActionType.AddPendingOrder.getType()) {
                AddPendingOrderRequest request = (AddPendingOrderRequest) param.getActionObj();
                PendingOrderExtend pendingOrderExtend = new PendingOrderExtend();
                request.getOrder().setRowVersion(rowVersion);
                pendingOrderExtend.setOrder(request.getOrder());
                pendingOrderExtend.setOrderItems(request.getOrderItems());
                savePendingOrder(pendingOrderExtend);
                HangOrderManager.saveHangOrderAndPrint(pendingOrderExtend, param.getSellingData(), false, false, null, null);
            } else if (actionType == ActionType.ModifyPendingOrder.getType() || actionType == ActionType.SelfServiceOrderAppendingAction.getType()) {
                AddPendingOrderRequest request = (AddPendingOrderRequest) param.getActionObj();
                request.getOrder().setRowVersion(rowVersion);

                // A people-count change only saves the repriced order and items. Nothing is
                // printed.
                if (param.isModifyPeopleCnt()) {
                    HangOrderManager.savePendingOrderItems(request.getOrder(), request.getOrderItems());
                } else {
                    List<Product> oldProducts = null;
                    if (param.isOrderModify()) {
                        List<PendingOrderItem> needModifyOrderItems = PendingOrderItemDao.getInstance().query("pendingOrderUid=?", new String[]{"" + request.getOrder().getUid()});
                        // the old items are kept for printing unless every new item matches a stored one
                        boolean isDisableModify = true;
                        // Counts differ, or some new item has no stored item with the same product
                        // uid and quantity, so the old products are kept. For example, stored
                        // [A×2, B×1] against new [A×2, B×2] keeps them, because B×2 finds no
                        // match.
                        if (needModifyOrderItems.size() == request.getOrderItems().size()) {
                            for (PendingOrderItem materialPendingOrderItem : request.getOrderItems()) {

                                isDisableModify = true;
                                for (PendingOrderItem needModifyOrderItem : needModifyOrderItems) {
                                    if (materialPendingOrderItem.getProductUid() == needModifyOrderItem.getProductUid()
                                            && materialPendingOrderItem.getQuantity().compareTo(needModifyOrderItem.getQuantity()) == 0) {
                                        isDisableModify = false;
                                        break;
                                    }
                                }

                                if (isDisableModify) {
                                    break;
                                }
                            }
                        }

                        if (isDisableModify) {
                            oldProducts = toProducts(needModifyOrderItems);
                        }
                    }

                    HangOrderManager.savePendingOrderItems(request.getOrder(), request.getOrderItems());

                    // Appends always print. An edit prints only when a difference was found above.
                    boolean needNext = !param.isOrderModify() || oldProducts != null;
                    if (needNext) {
                        HangOrderManager.saveHangOrderAndPrint(new PendingOrderExtend(request.getOrder(), request.getOrderItems()), param.getSellingData(), true, param.isOrderModify(), oldProducts, param.getOrderItems());
                    }
                }
            } else if (actionType == ActionType.ModifyDishesStatus.getType()) {
                ModifyDishesStatusRequest request = (ModifyDishesStatusRequest) param.getActionObj();
                handleModifyDishesStatus(request);
            } else if (actionType == ActionType.LockPendingOrderState.getType() || actionType == ActionType.UnLockPendingOrderState.getType()) {
                // lock state changes need no local update
            } else if (actionType == ActionType.DeletePendingOrder.getType()) {
                DeletePendingOrderRequest request = (DeletePendingOrderRequest) param.getActionObj();
                handleDeletePendingOrder(request);
            } else if (actionType == ActionType.ConfirmPendingOrder.getType()) {
                // Each confirmed order's hang-order temp is deleted, and so is the appointment
                // whose uid is the order's source uid.
                ConfirmPendingOrderRequest request = (ConfirmPendingOrderRequest) param.getActionObj();
                List<PendingOrder> pendingOrders = request.getOrders();
                if (ListUtils.isNotEmpty(pendingOrders)) {
                    for (PendingOrder pendingOrder : pendingOrders) {
                        deleteHangOrderTemp(pendingOrder);
                        AppointmentTableStatusDao.Companion.getInstance().deleteByUid(pendingOrder.getSourceUid());
                    }
                }
            } else if (actionType == ActionType.ZhuanCai.getType()) {
                ZhuanCaiRequest request = (ZhuanCaiRequest) param.getActionObj();
                // Both orders get the same row version before replaceHangOrder writes them.
                request.getFromOrder().setRowVersion(rowVersion);
                request.getToOrder().setRowVersion(rowVersion);

                PendingOrderExtend preOrderExtend = new PendingOrderExtend();
                preOrderExtend.setOrder(request.getFromOrder());
                preOrderExtend.setOrderItems(request.getFromOrderItems());

                PendingOrderExtend postOrderExtend = new PendingOrderExtend();
                postOrderExtend.setOrder(request.getToOrder());
                postOrderExtend.setOrderItems(request.getToOrderItems());

                HangOrderManager.replaceHangOrder(preOrderExtend, postOrderExtend);
                uploadSelfHangOrder(preOrderExtend, "ManagerPendingOrder-saveHangOrder");
                uploadSelfHangOrder(postOrderExtend, "ManagerPendingOrder-saveHangOrder");

                // The in-memory tables are reloaded after the write, so a target table that was
                // only BookedUp shows its new order.
                refreshRestaurantAreas();

                printHangReceiptPair(request.getFromOrder(), request.getToOrder(), param.getOrderItems());
            } else if (actionType == ActionType.KaiTaiAndAddPendingOrder.getType() || actionType == ActionType.SelfServiceOrderPendingOnEmptyTableAction.getType()) {
                KaiTaiAndAddPendingOrderRequest request = (KaiTaiAndAddPendingOrderRequest) param.getActionObj();
                // Writes the status and the order together, then prints as a new order, with isNew
                // false.
                HangOrderManager.saveKaiTaiResult(request, rowVersion);

                PendingOrder pendingOrder = request.getAddPendingOrderRequestModel().getOrder();
                List<PendingOrderItem> pendingOrderItems = request.getAddPendingOrderRequestModel().getOrderItems();

                HangOrderManager.saveHangOrderAndPrint(new PendingOrderExtend(pendingOrder, pendingOrderItems), param.getSellingData(), false, false, null, null);
            } else if (actionType == ActionType.ModifyTableStatus.getType()) {
                ModifyTableStatusRequest request = (ModifyTableStatusRequest) param.getActionObj();
                // Only the people count of the status row is updated.
                TableStatus tableStatus = request.getStatus();
                TableStatusDao.getInstance().updatePeopleCount(tableStatus.getUid(), tableStatus.getPeopleCount());
            }
        }
    }

    /**
     * Returns 5 when every item other than the seating fee is DelayedProduction, and 0 otherwise.
     * An empty list, or one holding only the fee, also gives 5.
     */
    private static int computeDelayedStatus(List<PendingOrderItem> pendingOrderItems) {
        int type;
        boolean isDelayedProduction = true;
        for (PendingOrderItem pendingOrderItem : pendingOrderItems) {
            if (pendingOrderItem.getProductUid() != 999912388869479999L
                    && pendingOrderItem.getDishesStatus() != DishesStatus.DelayedProduction) {
                isDelayedProduction = false;
                break;
            }
        }
        type = isDelayedProduction ? 5 : 0;
        return type;
    }

    /**
     * Prints and uploads an order after it has been saved. isNew is true only from the
     * ModifyPendingOrder and append path, where a receipt is started with the tables, people count
     * and order uid. When sellingData is null, only replaceOrderItems are printed, with status 5,
     * and without them nothing happens.
     */
    private static void saveHangOrderAndPrint(PendingOrderExtend pendingOrderExtend, SaleState sellingData, boolean isNew, boolean isOrderModify, List<Product> oldPendingOrderProducts, List<PendingOrderItem> replaceOrderItems) {
        PendingOrder pendingOrder = pendingOrderExtend.getOrder();
        if (sellingData != null) {
            long sameId = pendingOrder.getUid();

            HangReceipt hangReceipt = null;
            if (isNew) {
                hangReceipt = new HangReceipt();
                hangReceipt.setSdkRestaurantTables(sellingData.restaurantTables);
                hangReceipt.setFlag(0);
                hangReceipt.setCnt(sellingData.type);
                hangReceipt.setSameId(sameId);
            }

            // sellingData.productList must not be empty. For appends it holds just the new dishes,
            // narrowed in openTableAndAddOrder.
            long orderBatchUid = sellingData.productList.get(0).getOrderBatchUid();
            int hangType = 0;
            // An order whose dishes are all delayed gets flag 5, both on the started receipt and
            // in the hangType passed to buildHangReceipt.
            if (computeDelayedStatus(pendingOrderExtend.getOrderItems()) == 5) {
                if (hangReceipt != null) {
                    hangReceipt.setFlag(5);
                }
                hangType = 5;
            }
            hangReceipt = CheckoutCalculator.buildHangReceipt(orderBatchUid, sameId, sellingData, "", hangType == 5, hangReceipt);

            // For an edit, dishes are matched by hang item uid, and oldPendingOrderProducts is not
            // null here because the handler calls this only when it was kept. For example, old
            // [X×1, Y×2] against new [X×3, Z×1] prints Z as added with status 9, Y as cancelled
            // with status 5, and X as changed with status 2.
            if (isOrderModify) {
                CheckoutCalculator.updateHangReceipt(hangReceipt, false);

                List<Product> printingProducts = new ArrayList<>();
                List<Product> addingProducts = new ArrayList<>();
                List<Product> modifyingProducts = new ArrayList<>();

                for (Product product : sellingData.productList) {
                    boolean oldProductIsModifying = true;
                    boolean isModifyingProduct = false;
                    for (Product oldProduct : oldPendingOrderProducts) {
                        if (oldProduct.getHangItemUid() == product.getHangItemUid()) {
                            oldProductIsModifying = false;
                            if (oldProduct.getQty().compareTo(product.getQty()) != 0) {
                                isModifyingProduct = true;
                            }
                        }
                    }

                    if (oldProductIsModifying) {
                        addingProducts.add(product);
                    }

                    if (isModifyingProduct) {
                        modifyingProducts.add(product);
                    }
                }

                for (Product oldProduct : oldPendingOrderProducts) {
                    boolean newProductIsCancel = true;
                    for (Product product : sellingData.productList) {
                        if (oldProduct.getHangItemUid() == product.getHangItemUid()) {
                            newProductIsCancel = false;
                        }
                    }

                    if (newProductIsCancel) {
                        printingProducts.add(oldProduct);
                    }
                }

                if (addingProducts.size() > 0) {
                    // The same receipt object is reused for each print, with only its products and
                    // status replaced. Its uid is set to 0 before the added-dishes print.
                    hangReceipt.setUid(0);
                    hangReceipt.setProducts(addingProducts);
                    hangReceipt.setStatus(9);
                    CheckoutCalculator.printKitchenReceipt(hangReceipt);
                }
                if (printingProducts.size() > 0) {
                    hangReceipt.setProducts(printingProducts);
                    hangReceipt.setStatus(5);
                    CheckoutCalculator.printKitchenReceipt(hangReceipt);
                }
                if (modifyingProducts.size() > 0) {
                    hangReceipt.setProducts(modifyingProducts);
                    hangReceipt.setStatus(2);
                    CheckoutCalculator.printKitchenReceipt(hangReceipt);
                }
            } else {
                CheckoutCalculator.saveAndPrintHangReceipt(hangReceipt, false, false, true);
            }

            uploadSelfHangOrder(pendingOrderExtend, "ManagerPendingOrder-saveHangOrder");

            // A self-service order is removed locally and updated to state 2 on the server. A
            // refresh event is posted when refresh-on-open is set and isNew is false, or when
            // refresh-on-append is set and isNew is true.
            if (sellingData.selfServiceOrder != null) {
                OrderHelper.deleteSelfServiceOrder(sellingData.selfServiceOrder);
                HangOrderApi.updateSelfServiceOrderState(sellingData.selfServiceOrder.getOrderNo(), 2);

                if ((PosSettings.isSelfServiceRefreshOnOpen() && !isNew) || (PosSettings.isSelfServiceRefreshOnAppend() && isNew)) {
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(47);
                    BusProvider.getInstance().post(refreshEvent);
                }
            }
        } else {
            if (ListUtils.isNotEmpty(replaceOrderItems)) {
                PendingOrderExtend modifiedOrderExtend = new PendingOrderExtend();
                modifiedOrderExtend.setOrder(pendingOrder);
                modifiedOrderExtend.setOrderItems(replaceOrderItems);
                HangReceipt modifiedHangReceipt = buildHangReceipt(modifiedOrderExtend);
                modifiedHangReceipt.setStatus(5);
                CheckoutCalculator.printHangReceipt(modifiedHangReceipt, false, false);

                uploadSelfHangOrder(pendingOrderExtend, "ManagerHangReceipt-saveHangOrder");
            }
        }
    }

    /**
     * Updates the items' dishes status, then reads the order and the listed items back, so the
     * receipt shows the new status. Normal prints a kitchen receipt with status 11 and flag 6,
     * DelayedProduction one with status 10 and flag 5, and UrgentProduction a hang receipt with
     * status 3. Any other status prints nothing. At least one item uid is needed, because
     * buildHangReceipt reads the first item.
     */
    private static void handleModifyDishesStatus(ModifyDishesStatusRequest dishesStatusRequest) {
        PendingOrderItemDao.getInstance().updateDishesStatus(dishesStatusRequest.getPendingOrderItemUids(), dishesStatusRequest.getDishesStatus());

        DishesStatus currentDishesStatus = dishesStatusRequest.getDishesStatus();
        List<Long> dishesOrderItemUids = dishesStatusRequest.getPendingOrderItemUids();
        PendingOrder pendingOrder = PendingOrderDao.getInstance().queryByUid(dishesStatusRequest.getPendingOrderUid());
        List<PendingOrderItem> dishesOrderItems = new ArrayList<>(dishesOrderItemUids.size());
        for (Long dishesOrderItemUid : dishesOrderItemUids) {
            PendingOrderItem pendingOrderItem = PendingOrderItemDao.getInstance().queryByUid(dishesOrderItemUid);
            dishesOrderItems.add(pendingOrderItem);
        }
        PendingOrderExtend pendingOrderExtend = new PendingOrderExtend();
        pendingOrderExtend.setOrder(pendingOrder);
        pendingOrderExtend.setOrderItems(dishesOrderItems);
        HangReceipt dishesHangReceipt = HangOrderManager.buildHangReceipt(pendingOrderExtend);
        switch (currentDishesStatus) {
            case Normal:
                dishesHangReceipt.setStatus(11);
                dishesHangReceipt.setFlag(6);
                CheckoutCalculator.printKitchenReceipt(dishesHangReceipt);
                break;
            case DelayedProduction:
                dishesHangReceipt.setStatus(10);
                dishesHangReceipt.setFlag(5);
                CheckoutCalculator.printKitchenReceipt(dishesHangReceipt);
                break;
            case UrgentProduction:
                dishesHangReceipt.setStatus(3);
                CheckoutCalculator.printHangReceipt(dishesHangReceipt, false, false);
                break;
            default:
                break;
        }
    }

    private static void handleDeletePendingOrder(DeletePendingOrderRequest deletePendingOrderRequest) {
        PendingOrder pendingOrder = deletePendingOrderRequest.getOrder();

        // The items are read and the receipt is built before the order row is deleted, since the
        // receipt needs them.
        if (PendingOrderDao.getInstance().queryByUid(pendingOrder.getUid()) != null) {
            ArrayList<PendingOrderItem> pendingOrderItems = PendingOrderItemDao.getInstance().query("pendingOrderUid=?", new String[]{"" + pendingOrder.getUid()});
            PendingOrderExtend pendingOrderExtend = new PendingOrderExtend();
            pendingOrderExtend.setOrder(pendingOrder);
            pendingOrderExtend.setOrderItems(pendingOrderItems);
            HangReceipt hangReceipt = buildHangReceipt(pendingOrderExtend);
            hangReceipt.setStatus(1);

            PendingOrderDao.getInstance().delete(deletePendingOrderRequest.getOrder());
            CheckoutCalculator.printHangReceipt(hangReceipt, false, false);
            deleteHangOrderTemp(pendingOrder);
        }
    }

    /**
     * Prints a change-table receipt for the first order on the moved status. The order's table and
     * area are set in memory to the target, and the receipt's tables are replaced with the target
     * table, because buildHangReceipt looks tables up from in-memory statuses. The order is then
     * uploaded.
     */
    private static void handleChangeTable(HuanTaiRequest huanTaiRequest, SaleState sellingData) {
        long oldTableStatusUid = huanTaiRequest.getTableStatusUid();
        List<PendingOrder> pendingOrders = PendingOrderDao.getInstance().query("tableStatusUid=?", new String[]{"" + oldTableStatusUid});
        if (pendingOrders.size() > 0) {
            SdkRestaurantTable fromSdkRestaurantTable = sellingData.restaurantTables.get(0);
            SdkRestaurantTable toSdkRestaurantTable = sellingData.restaurantTables.get(1);
            ArrayList<PendingOrderItem> pendingOrderItems = PendingOrderItemDao.getInstance().query("pendingOrderUid=?", new String[]{"" + pendingOrders.get(0).getUid()});
            PendingOrderExtend pendingOrderExtend = new PendingOrderExtend();
            PendingOrder hangOrder = pendingOrders.get(0);
            hangOrder.setTableUid(toSdkRestaurantTable.getUid());
            hangOrder.setRegionUid(toSdkRestaurantTable.getRestaurantAreaUid());
            pendingOrderExtend.setOrder(hangOrder);
            pendingOrderExtend.setOrderItems(pendingOrderItems);
            HangReceipt hangReceipt = buildHangReceipt(pendingOrderExtend);
            List<SdkRestaurantTable> saleOffTables = new ArrayList<>(1);
            saleOffTables.add(toSdkRestaurantTable);
            hangReceipt.setSdkRestaurantTables(saleOffTables);

            CheckoutCalculator.printChangeTable(fromSdkRestaurantTable, toSdkRestaurantTable, hangReceipt, hangReceipt.getProducts());
            uploadSelfHangOrder(pendingOrderExtend, "ManagerPendingOrder-saveHangOrder");
        }
    }

    /**
     * Runs only when hang-order temps are enabled and the areas are loaded. Seating-fee items are
     * left out. The table number is the table uid followed by ";". The request is queued on the
     * app's request queue, and tag labels it.
     */
    public static void uploadSelfHangOrder(PendingOrderExtend pendingOrderExtend, String tag) {
        if (AppSettings.hangOrderTempEnabled && ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            List<PendingOrderItem> sdkPendingOrderItems = new ArrayList<>();
            for (PendingOrderItem pendingOrderItem : pendingOrderExtend.getOrderItems()) {
                if (pendingOrderItem.getProductUid() != 999912388869479999L) {
                    sdkPendingOrderItems.add(pendingOrderItem);
                }
            }
            SelfHangOrderTemp orderTemp = new SelfHangOrderTemp();
            orderTemp.setUid(pendingOrderExtend.getOrder().getUid());
            orderTemp.setTableNo(pendingOrderExtend.getOrder().getTableUid() + ";");
            orderTemp.setHangTime(DateUtil.getNowStr());
            orderTemp.setStatus(0);
            orderTemp.setOrderNo(pendingOrderExtend.getOrder().getSourceNumber());
            orderTemp.setHostExtensionVersion("V2");
            SelfHangOrderContentV2 selfHangOrderContent = new SelfHangOrderContentV2();
            selfHangOrderContent.setOrder(pendingOrderExtend.getOrder());
            selfHangOrderContent.setPendingOrderItems(sdkPendingOrderItems);
            orderTemp.setDetails(JsonHelper.getGson().toJson(selfHangOrderContent));
            String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/hangOrder/saveHangOrder");
            Map<String, Object> parameters = new HashMap(ApiUrls.CachedValues);
            parameters.put("hangOrderTemp", orderTemp);

            ApiRequest request = new ApiRequest(url, parameters, SelfHangOrderTemp.class, tag);
            ManagerApp.getRequestQueue().add(request);
        }
    }

    /**
     * Records a payment only for an order that has none yet. It returns false when one already
     * exists or when the insert returns -1. The method is synchronized, so two calls cannot both
     * pass the empty check for the same order.
     */
    public static synchronized boolean savePaymentInfo(HangPaymentInfo hangPaymentInfo) {
        List<PendingOrderPayment> pendingOrderPayments = PendingOrderPaymentDao.getInstance().query("pendingOrderUid=?", new String[]{"" + hangPaymentInfo.getHangOrderUid()});
        if (pendingOrderPayments.size() == 0) {
            PendingOrderPayment pending = new PendingOrderPayment();
            pending.setUserId(RamState.account.getUserId());
            pending.setUid(NumberUtils.generateUid());
            pending.setPendingOrderUid(hangPaymentInfo.getHangOrderUid());
            pending.setPayMethod(hangPaymentInfo.getPayMethod());
            pending.setPayMethodCode(hangPaymentInfo.getPayMethodCode());
            pending.setLocalOrderNo(hangPaymentInfo.getLocalOrderNo());
            pending.setAmount(hangPaymentInfo.getPayAmount());

            long result = PendingOrderPaymentDao.getInstance().insert(pending);
            if (result != -1) {
                return true;
            }
        }

        return false;
    }

    public static void updateTableStatus(TableStatus updateTableStatus) {
        TableStatusDao.getInstance().update(updateTableStatus);
    }

    public static void deleteHangOrderTemp(PendingOrder pendingOrder) {
        if (pendingOrder != null && AppSettings.hangOrderTempEnabled) {
            HangOrderApi.deleteHangOrderTemp(pendingOrder.getUid(), "delHangOrderTempByUid");
        }
    }

    /**
     * Replaces all local orders, items, payments and statuses with the host's snapshot inside one
     * transaction. Each order is inserted before its items and payments, and the statuses are
     * cleared and inserted last.
     */
    public static void initPendingOrderData(InitSceneResponseModel initSceneResponseModel) {
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        db.beginTransaction();

        PendingOrderDao.getInstance().deleteAllData();
        PendingOrderItemDao.getInstance().deleteAllData();
        PendingOrderPaymentDao.getInstance().deleteAllData();

        List<PendingOrderExtend> pendingOrderExtends = initSceneResponseModel.getOrders();
        if (ListUtils.isNotEmpty(pendingOrderExtends)) {
            for (PendingOrderExtend pendingOrderExtend : pendingOrderExtends) {
                PendingOrder pendingOrder = pendingOrderExtend.getOrder();
                List<PendingOrderItem> pendingOrderItems = pendingOrderExtend.getOrderItems();
                List<PendingOrderPayment> pendingOrderPayments = pendingOrderExtend.getPayments();
                PendingOrderDao.getInstance().insert(pendingOrder);

                if (ListUtils.isNotEmpty(pendingOrderItems)) {
                    for (PendingOrderItem pendingOrderItem : pendingOrderItems) {
                        PendingOrderItemDao.getInstance().insert(pendingOrderItem);
                    }
                }
                if (ListUtils.isNotEmpty(pendingOrderPayments)) {
                    for (PendingOrderPayment pendingOrderPayment : pendingOrderPayments) {
                        PendingOrderPaymentDao.getInstance().insert(pendingOrderPayment);
                    }
                }
            }
        }

        TableStatusDao.getInstance().deleteAllData();

        List<TableStatus> tableStatuses = initSceneResponseModel.getTableStatus();
        if (ListUtils.isNotEmpty(tableStatuses)) {
            for (TableStatus tableStatus : tableStatuses) {
                TableStatusDao.getInstance().insert(tableStatus);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void saveAppointmentOrders(AddPendingOrderByAppointmentRequest addPendingOrderByAppointmentRequest, String rowVersion) {
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();

        // The statuses and orders of the appointment request are saved by PendingOrderDao with the
        // given row version.
        List<TableStatus> curTableStatuses = addPendingOrderByAppointmentRequest.getTableStatuses();
        List<PendingOrderExtend> pendingOrderExtends = addPendingOrderByAppointmentRequest.getPendingOrderExtends();
        PendingOrderDao.getInstance().saveAppointmentOrders(curTableStatuses, pendingOrderExtends, rowVersion);
    }

    /**
     * Without an order or items, only the status's people count is sent. Otherwise the order is
     * rebuilt and the seating fee adjusted: it is removed at 0, its quantity is set to newCnt when
     * present, or it is added when absent and newCnt is above 0. For example, going from 2 to 4
     * people sets the fee quantity to 4.
     */
    public static void modifyPeopleCount(String tag, int newCnt, TableStatus tableStatus, SdkRestaurantTable table, PendingOrder pendingOrder, List<PendingOrderItem> pendingOrderItems, SdkCustomer loginMember) {
        if (pendingOrder == null || pendingOrderItems == null) {
            tableStatus.setPeopleCount(newCnt);
            HangOrderManager.modifyTableStatus(tag, tableStatus);
        } else {
            long batchUid = NumberUtils.generateUid();
            PendingOrderExtend oldPendingOrder = new PendingOrderExtend();
            oldPendingOrder.setOrder(pendingOrder);
            oldPendingOrder.setOrderItems(pendingOrderItems);
            SaleState modifiedOrderSellingData = HangOrderManager.buildSellingData(oldPendingOrder, table, loginMember);

            Product seatingFeeProduct = findSeatingFeeProduct(modifiedOrderSellingData.productList);
            if (seatingFeeProduct != null) {
                if (newCnt == 0) {
                    modifiedOrderSellingData.productList.remove(seatingFeeProduct);
                } else {
                    seatingFeeProduct.setQty(new BigDecimal(newCnt));
                }
            } else {
                if (newCnt > 0) {
                    Product tableFeeProduct = CheckoutCalculator.createSeatingFeeProduct(table.getSeatingFee(), newCnt);
                    if (tableFeeProduct != null) {
                        modifiedOrderSellingData.productList.add(tableFeeProduct);
                    }
                }
            }
            // The count goes on the status before the build, because buildPendingOrderExtend reads
            // the people count from tableStatus.
            tableStatus.setPeopleCount(newCnt);
            applyDiscount(modifiedOrderSellingData, modifiedOrderSellingData.customer, modifiedOrderSellingData.productList, pendingOrder.getDeposit());
            PendingOrderExtend pendingOrderExtend = buildPendingOrderExtend(modifiedOrderSellingData, pendingOrder.getUid(), batchUid, tableStatus, pendingOrder.getSourceType(), pendingOrder.getSourceNumber(), oldPendingOrder);

            AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
            addPendingOrderRequest.setOrder(pendingOrderExtend.getOrder());
            addPendingOrderRequest.setOrderItems(pendingOrderExtend.getOrderItems());

            CallBackParam callBackParam = new CallBackParam(ActionType.ModifyPendingOrder.getType(), tag);
            // This flag makes the response only save the order, with no receipt.
            callBackParam.setModifyPeopleCnt(true);
            HostClientExtension.getInstance().dispatchCallback(callBackParam, addPendingOrderRequest);
        }
    }

    public static void modifyTableStatus(String tag, TableStatus tableStatus) {
        ModifyTableStatusRequest modifyTableStatusRequest = new ModifyTableStatusRequest();
        modifyTableStatusRequest.setStatus(tableStatus);

        HostClientExtension.getInstance().dispatchCallback(new CallBackParam(ActionType.ModifyTableStatus.getType(), tag), modifyTableStatusRequest);
    }

    /**
     * Finds each self-service order's table by area and table name. A table whose order already
     * has payments is skipped with a refresh event 46. An order with a customer number is hung
     * only after an asynchronous member lookup succeeds, so those can finish after orders without
     * one. An order whose table is not found is skipped inside hangSelfServiceOrder.
     */
    public static void handleSelfServiceOrders(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        if (!ListUtils.isNotEmpty(syncSelfServiceOrders)) return;

        for (SyncSelfServiceOrder syncSelfServiceOrder : syncSelfServiceOrders) {
            final List<SdkRestaurantArea> curSdkRestaurantAreas = OrderHelper.findAreasByName(syncSelfServiceOrder.getRestaurantAreaName());
            final SdkRestaurantTable sdkRestaurantTable = OrderHelper.findTableByName(syncSelfServiceOrder.getRestaurantTableName(), curSdkRestaurantAreas);
            if (sdkRestaurantTable != null) {
                TableStatus tableStatus = sdkRestaurantTable.getTableStatus();
                if (tableStatus != null && tableStatus.getPendingOrderUid() > 0) {
                    List<PendingOrderPayment> payments = PendingOrderPaymentDao.getInstance().query("pendingOrderUid=?", new String[]{"" + tableStatus.getPendingOrderUid()});
                    if (payments.size() > 0) {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(46);
                        event.setContent(syncSelfServiceOrder.getRestaurantAreaName() + "-" + syncSelfServiceOrder.getRestaurantTableName() + "单据已支付，不允许追加，请先进行清台");
                        BusProvider.getInstance().post(event);
                        continue;
                    }
                }
            }

            if (!TextUtils.isEmpty(syncSelfServiceOrder.getCustomerNumber())) {
                String url = ApiUrls.buildApiUrl("auth/customer/get/");
                Map<String, Object> uriVariables = new HashMap<>(ApiUrls.CachedValues);
                uriVariables.put("number", syncSelfServiceOrder.getCustomerNumber());

                ApiClient.request(url, ManagerApp.getInstance(), uriVariables, null, null, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        String customerValue = apiRespondData.getRaw();
                        if (!TextUtils.isEmpty(customerValue)) {
                            SdkCustomerGet sdkCustomerGet = JsonHelper.getGson().fromJson(customerValue, SdkCustomerGet.class);
                            HangOrderManager.hangSelfServiceOrder(sdkRestaurantTable, syncSelfServiceOrder, sdkCustomerGet.getSdkCustomer());
                        } else {
                            LogService.getInstance().log("自助挂单，查询不到会员，orderNo=" + syncSelfServiceOrder.getOrderNo());
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        LogService.getInstance().log("自助挂单，查询会员出错，orderNo=" + syncSelfServiceOrder.getOrderNo());
                    }
                });
            } else {
                HangOrderManager.hangSelfServiceOrder(sdkRestaurantTable, syncSelfServiceOrder, null);
            }
        }
    }

    /**
     * Builds a cart from the locally synced self-service items and opens or appends to the table
     * through openTableAndAddOrder. Items whose product is not in the catalog are skipped, and are
     * not counted in the quantity. For example, quantities 2 and 1 give 3. The order number is
     * parsed as the pending-order uid.
     */
    synchronized private static void hangSelfServiceOrder(SdkRestaurantTable sdkRestaurantTable, SyncSelfServiceOrder syncSelfServiceOrder, SdkCustomer sdkCustomer) {
        if (sdkRestaurantTable == null) return;
        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
        sdkRestaurantTables.add(sdkRestaurantTable);
        List<SyncSelfServiceOrderItem> orderItems = SelfServiceOrderItemDao.getInstance().query("orderNo=?", new String[]{syncSelfServiceOrder.getOrderNo()});

        List<Product> products = new ArrayList<>(orderItems.size());
        BigDecimal couponAmount = BigDecimal.ZERO;
        for (SyncSelfServiceOrderItem syncSelfServiceOrderItem : orderItems) {
            SdkProduct sdkProduct = ProductDao.getInstance().queryByUid(syncSelfServiceOrderItem.getProductUid());
            if (sdkProduct == null) {
                continue;
            }
            Product product = new Product(sdkProduct, syncSelfServiceOrderItem.getProductQuantity());
            product.setUid(syncSelfServiceOrderItem.getId());
            List<SyncSelfServiceOrderItemAttribute> syncSelfServiceOrderItemAttributes = SelfServiceOrderItemAttributeDao.getInstance().query("productOrderItemId=?", new String[]{String.valueOf(syncSelfServiceOrderItem.getId())});
            List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>(syncSelfServiceOrderItemAttributes.size());
            for (SyncSelfServiceOrderItemAttribute syncSelfServiceOrderItemAttribute : syncSelfServiceOrderItemAttributes) {
                SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setUid(syncSelfServiceOrderItemAttribute.getProductAttributeUid());
                sdkProductAttribute.setAttributeGroup(syncSelfServiceOrderItemAttribute.getAttributeGroup());
                sdkProductAttribute.setAttributeName(syncSelfServiceOrderItemAttribute.getAttributeName());
                sdkProductAttribute.setOriginalAttributeValue(syncSelfServiceOrderItemAttribute.getAttributeValue());
                sdkProductAttribute.setAttributeValue(syncSelfServiceOrderItemAttribute.getAttributeValue());

                // The package uid comes from the catalog attribute with the same uid, or stays 0
                // when none is found.
                long packageUid = 0;
                List<SdkProductAttribute> productAttributes = ProductAttrDao.getInstance().query("uid=?", new String[]{syncSelfServiceOrderItemAttribute.getProductAttributeUid() + ""});
                if (ListUtils.isNotEmpty(productAttributes)) {
                    packageUid = productAttributes.get(0).getPackageUid();
                }
                sdkProductAttribute.setPackageUid(packageUid);
                sdkProductAttributes.add(sdkProductAttribute);
            }
            product.setTags(sdkProductAttributes);
            products.add(product);
            couponAmount = couponAmount.add(syncSelfServiceOrderItem.getProductQuantity());
        }

        SellingManager.applyCustomer(sdkCustomer);
        // Pricing here uses checkout type 1, while applyDiscount uses type 2.
        DiscountedBasket discountedBasket = CheckoutFactory.create(1).calculate(products, sdkCustomer, false);
        CheckoutCalculator.RefreshResult computeResult = CheckoutCalculator.buildRefreshResult(discountedBasket, products);

        RamState.sessionData.saleData.applyProductDiscount = true;
        RamState.sessionData.saleData.minimumAmount = NumberUtils.DEFAULT_DISCOUNT;

        SaleState sellingData = new SaleState();
        sellingData.discountResult = new DiscountSession(discountedBasket);
        sellingData.products = computeResult.getResultPlus();
        sellingData.productList = computeResult.getResultPlus();
        sellingData.totalDiscount = computeResult.getAmount();
        sellingData.customer = sdkCustomer;
        sellingData.remarkText = syncSelfServiceOrder.getComment();
        sellingData.restaurantTables = sdkRestaurantTables;
        sellingData.type = syncSelfServiceOrder.getPeopleNum();
        sellingData.selfServiceOrder = syncSelfServiceOrder;
        sellingData.couponAmount = couponAmount;

        openTableAndAddOrder("ChineseFoodMainView", sellingData, NumberUtils.toLong(syncSelfServiceOrder.getOrderNo()), PendingOrderSourceType.SelfServiceOrder, 0, syncSelfServiceOrder.getOrderNo(), false);

    }

    public static void saveTableStatusRowVersion(KaiTaiRequest kaiTaiRequest, String rowVersion) {
        TableStatus tableStatus = kaiTaiRequest.getStatus();
        tableStatus.setRowVersion(rowVersion);
        TableStatusDao.getInstance().save(tableStatus);
    }

    /**
     * Returns false only when a stored order exists and its row version differs from the given
     * one. A uid of 0 or below, a null rowVersion, or no stored order all give true.
     */
    public static boolean isRowVersionMatch(long pendingOrderUid, String rowVersion) {
        boolean isRowVersionMatched = true;
        if (pendingOrderUid > 0 && rowVersion != null) {
            PendingOrder orderPendingOrder = PendingOrderDao.getInstance().queryByUid(pendingOrderUid);
            if (orderPendingOrder != null && !orderPendingOrder.getRowVersion().equals(rowVersion)) {
                isRowVersionMatched = false;
            }
        }
        return isRowVersionMatched;
    }

    /**
     * Sends the order and items as given, with no repricing. The CallBackParam has no sellingData
     * or items, so on response saveHangOrderAndPrint neither prints nor uploads.
     */
    public static void modifyPendingOrder(String tag, PendingOrder pendingOrder, List<PendingOrderItem> pendingOrderItems) {
        AddPendingOrderRequest addPendingOrderRequest = new AddPendingOrderRequest();
        addPendingOrderRequest.setOrder(pendingOrder);
        addPendingOrderRequest.setOrderItems(pendingOrderItems);
        int actionType = ActionType.ModifyPendingOrder.getType();
        CallBackParam callBackParam = new CallBackParam(actionType, tag);
        HostClientExtension.getInstance().dispatchCallback(callBackParam, addPendingOrderRequest);
    }

    /**
     * Acts only for the three self-service action types, and deletes only the first number of a
     * comma-separated source number. For example, "1001,1002" deletes 1001.
     */
    public static void deleteSelfServiceSource(int actionType, PendingOrder pendingOrder) {
        if (actionType == ActionType.SelfServiceOrderPendingOnTableAction.getType() || actionType == ActionType.SelfServiceOrderPendingOnEmptyTableAction.getType() || actionType == ActionType.SelfServiceOrderAppendingAction.getType()) {
            String sourceNumber = pendingOrder.getSourceNumber();
            if (!TextUtils.isEmpty(sourceNumber)) {
                String[] selfServiceOrderNos = sourceNumber.split(",");
                SyncSelfServiceOrder syncSelfServiceOrder = new SyncSelfServiceOrder();
                syncSelfServiceOrder.setOrderNo(selfServiceOrderNos[0]);
                OrderHelper.deleteSelfServiceOrder(syncSelfServiceOrder);
            }
        }
    }


    /**
     * Reprices resultPlus for the member with checkout type 2, and also sets flags on the global
     * sale data. productList becomes the calculated products, and totalDiscount the calculated
     * amount minus the deposit. For example, 150 with a deposit of 50 gives 100.
     * sellingData.products is not changed.
     */
    private static void applyDiscount(SaleState sellingData, SdkCustomer loginMember, List<Product> resultPlus, BigDecimal deposit) {
        SellingManager.applyCustomer(loginMember);
        DiscountedBasket discountedBasket = CheckoutFactory.create(2).calculate(resultPlus, loginMember, false);
        CheckoutCalculator.RefreshResult computeResult = CheckoutCalculator.buildRefreshResult(discountedBasket, resultPlus);


        RamState.sessionData.saleData.applyProductDiscount = true;
        RamState.sessionData.saleData.minimumAmount = NumberUtils.DEFAULT_DISCOUNT;
        sellingData.discountResult = new DiscountSession(discountedBasket);
        sellingData.productList = computeResult.getResultPlus();
        if (deposit != null) {
            sellingData.totalDiscount = computeResult.getAmount().subtract(deposit);
        } else {
            sellingData.totalDiscount = computeResult.getAmount();
        }
    }

}
