/*
 * Builds operation-log records for hang orders, cart edits, price and stock changes and ticket
 * status. Each record is stored through writeLog, which adds the logged-in cashier's name and
 * passes a record from buildOperateLog to OperateLogTable. Every public log method composes a
 * content string and pairs it with a fixed operate-type code. For whole-order and item
 * cancellations, logHangChange also writes cancel records through OperateDtoDao, and it saves the
 * hang receipt first when the whole order is cancelled. toMapList turns stored records back into
 * maps, spreading the JSON key content into top-level entries, while shared state is read from
 * RamState and AppSettings.
 */
package cn.valririo.www.hangorder;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseHolder;
import cn.valririo.www.database.HangReceiptDao;
import app.data.dao.OperateLogTable;
import app.data.dao.OperateDtoDao;
import app.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.OperateDtoRecord;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateLogs {

    /**
     * Logs the given text under operate type 2001, with no guider and no key content.
     */
    public static void logHangCancel(String content) {
        writeLog(content, "2001", null, null);
    }

    /**
     * @param type         0：撤单，1：删除挂单商品，2：修改挂单商品数量或价格，3：追加菜品
     * @param hangReceipt
     * @param hangItem     撤单情况下可以为null
     * @param originalQty
     * @param qty
     * @param originalAmt
     * @param amt          撤单情况下这4个参数可以为null
     * @param reason       撤单或删单原因
     */
    public static void logHangChange(int type, HangReceipt hangReceipt, Product hangItem, BigDecimal originalQty, BigDecimal qty, BigDecimal originalAmt, BigDecimal amt, String reason) {
        // A null receipt writes no log and triggers no cancel record.
        if (hangReceipt == null) {
            return;
        }

        // Only the first bound table is used, formatted as the area name, then the table name in
        // parentheses, then a trailing comma. When no table is bound, the receipt's mark number is
        // recorded instead.
        String tableName = null;
        List<SdkRestaurantTable> restaurantTables = hangReceipt.getSdkRestaurantTables();
        if (restaurantTables != null && hangReceipt.getSdkRestaurantTables().size() > 0) {
            tableName = hangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaName() + "(" + hangReceipt.getSdkRestaurantTables().get(0).getName() + "),";
        }
        String markNo = hangReceipt.getMarkNO();

        String operateContent;
        switch (type) {
            // Any type other than 0 to 3 records only tag= and the number, so type 7 gives tag=7.
            default:
                operateContent = "tag=" + type;
                break;
            case 3:
                operateContent = "";
                // Type 3 lists the names of the products in the current cart from RamState session
                // data, not hangItem, joined by commas. With products A and B, the text becomes
                // 追加菜品(A,B)到挂单。
                for (int i = 0; i < RamState.sessionData.saleData.productList.size(); i++) {
                    operateContent += RamState.sessionData.saleData.productList.get(i).getSdkProduct().getName();
                    if (i < RamState.sessionData.saleData.productList.size() - 1) {
                        operateContent += ",";
                    }
                }
                operateContent += ")到挂单。";
                operateContent = "追加菜品(" + operateContent;
                break;
            case 1:
                if (StringUtil.isNotEmpty(reason)) {
                    operateContent = "删除挂单商品(" + hangItem.getSdkProduct().getName() + ")，原因：" + reason + "。";
                } else {
                    operateContent = "删除挂单商品(" + hangItem.getSdkProduct().getName() + ")。";
                }
                // Besides logging, a type 1 change stores an item-cancel record through
                // cancelHangItem before the log entry is written.
                cancelHangItem(hangReceipt, hangItem);
                break;
            case 0:
                if (StringUtil.isNotEmpty(reason)) {
                    operateContent = "删除挂单[" + hangReceipt.getUid() + "]，原因：" + reason + "。";
                } else {
                    operateContent = "删除挂单[" + hangReceipt.getUid() + "]。";
                }
                // A type 0 change also persists the receipt and stores a whole-order cancel record
                // via cancelHangOrder.
                cancelHangOrder(hangReceipt);
                break;
            case 2:
                // Quantities and amounts are compared with compareTo, so 2 and 2.00 count as
                // equal. If neither value changed, the method returns without logging anything.
                if (amt.compareTo(originalAmt) != 0 && qty.compareTo(originalQty) != 0) {
                    operateContent = "修改挂单商品(" + hangItem.getSdkProduct().getName() + ")数量由" + originalQty + "改为" + qty + "," +
                            "价格由" + originalAmt + "改为" + amt + "。";
                } else if (qty.compareTo(originalQty) != 0) {
                    operateContent = "修改挂单商品(" + hangItem.getSdkProduct().getName() + ")数量由" + originalQty + "改为" + qty + "。";
                } else if (amt.compareTo(originalAmt) != 0) {
                    operateContent = "修改挂单商品(" + hangItem.getSdkProduct().getName() + ")价格由" + originalAmt + "改为" + amt + "。";
                } else {
                    return;
                }
        }
        // A machineType of 0 prefixes the host-machine marker, and any other value prefixes the
        // extension-machine marker.
        if (AppSettings.machineType == 0) {
            operateContent = "主机" + operateContent;
        } else {
            operateContent = "分机" + operateContent;
        }

        // keyContent is a JSON object holding either tableName or tableCardNo. It is stored as the
        // record's key content, and toMapList later spreads it into map entries.
        JSONObject keyContent = new JSONObject();
        try {
            if (tableName != null) {
                keyContent.put("tableName", tableName);
                operateContent += "桌号:" + tableName;
            } else {
                keyContent.put("tableCardNo", markNo);
                operateContent += "牌号:" + markNo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.info("keyContent...." + keyContent.toString());

        writeLog(operateContent, "3001", null, keyContent.toString());
    }

    /**
     * Same as the full overload, with no reason text.
     */
    public static void logHangChange(int type, HangReceipt hangReceipt, Product hangItem, BigDecimal originalQty, BigDecimal qty, BigDecimal originalAmt, BigDecimal amt) {
        logHangChange(type, hangReceipt, hangItem, originalQty, qty, originalAmt, amt, null);
    }

    public static void logSettlement(String content) {
        // Settlement entries use operate type 4001.
        writeLog(content, "4001", null, null);
    }

    /**
     * 收银相关日志
     */
    public static void logCartEvent(String content) {
        // Uses type 9001, the same code that logClearCart uses and that logRemoveProduct uses for
        // full removals.
        writeLog(content, "9001", null, null);
    }

    /**
     * 商品系统售价调整
     */
    public static void logSellPriceEdit(String barcode, String originalPrice, String sellPrice) {
        // The change goes to the local logger as well, before the stored entry is written under
        // type 9004.
        Logger.info("editSellPriceLog: barCode = " + barcode
                + ", originalPrice = " + originalPrice
                + ", currentPrice = " + sellPrice
        );
        writeLog(
                "修改商品系统售价 商品：" + barcode + "  修改前" + originalPrice + "元" + "   --> 修改后" + sellPrice + "元",
                "9004", null, null
        );
    }

    /**
     * 商品进价调整
     */
    public static void logPurchasePriceEdit(String barcode, String originalPurchasePrice, String purchasePrice) {
        // Written under type 9005. The prices arrive as preformatted strings and are shown with a
        // yuan suffix.
        Logger.info("editSellPriceLog: barCode = " + barcode
                + ", originalPrice = " + originalPurchasePrice
                + ", currentPrice = " + purchasePrice
        );
        writeLog(
                "修改商品进价 商品：" + barcode + "  修改前" + originalPurchasePrice + "元" + "   --> 修改后" + purchasePrice + "元",
                "9005", null, null
        );
    }

    /**
     * 商品库存调整
     */
    public static void logStockEdit(String barcode, String origiStock, String stock) {
        // Written under type 9006. Stock values are shown without a unit suffix.
        Logger.info("editSellPriceLog: barCode = " + barcode
                + ", originalStock = " + origiStock
                + ", currentStock = " + stock
        );
        writeLog(
                "修改商品库存 商品：" + barcode + "  修改前" + origiStock + "   --> 修改后" + stock,
                "9006", null, null
        );
    }

    /**
     * Records the ticket serial number, then the member's phone when the customer has a nonzero
     * uid (otherwise the text null), then the status, all under type 3002.
     */
    public static void logTicketStatus(Ticket ticket, int status) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        StringBuilder builder = new StringBuilder(64);
        builder.append("流水号[").append(sdkTicket.getSn()).append("]");
        builder.append("会员[");
        SdkCustomer customer = sdkTicket.getSdkCustomer();
        if (customer != null && customer.getUid() != 0) {
            builder.append(customer.getTel());
        } else {
            builder.append("null");
        }

        // For status 9, the numeric status is replaced by a message saying the ticket failed to
        // send and is being deleted.
        if (status != 9) {
            builder.append("]单据状态：").append(status);
        } else {
            builder.append("]单据发送失败，删除该单据。");
        }

        writeLog(builder.toString(), "3002", null, null);
    }

    /**
     * 写入流程操作日志
     *
     * @param content      内容
     * @param operateType  操作类型
     * @param guiderUid    导购Uid
     * @param operMenuData 操作数据(比如zoneNo和tableNo)
     */
    public static void writeLog(String content, String operateType, Long guiderUid, String operMenuData) {
        // The cashier prefix is added only while a cashier is logged in; otherwise the content is
        // stored unchanged.
        String operContent = content;
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            operContent = "收银员[" + RamState.cashierData.getLoginCashier().getName() + "]" + content;
        }
        // operMenuData becomes the key content of the stored record.
        OperateLogTable.getInstance().insertLog(buildOperateLog(operContent, operateType, guiderUid, operMenuData));
    }

    /**
     * Returns a raw list holding one map per non-null log with the record's fields. Null entries
     * are skipped, so the result can be shorter than the input.
     */
    public static List toMapList(List<OperateLog> operateLogs) {

        List resList = new ArrayList<Map<String, Object>>(operateLogs.size());

        for (OperateLog operateLog : operateLogs) {
            if (operateLog == null) {
                continue;
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", operateLog.getUid());
            map.put("operateType", operateLog.getOperateType());
            map.put("operateDateTime", operateLog.getOperateDateTime());
            map.put("operateContent", operateLog.getOperateContent());
            map.put("cashierUid", operateLog.getCashierUid());
            map.put("guiderUid", operateLog.getGuiderUid());

            String keyContent = operateLog.getKeyContent();
            // Each key in the stored JSON becomes a map entry with its value as a string, and a
            // key such as uid replaces the fixed field of that name. If the JSON cannot be parsed,
            // the stack trace is printed and the map keeps only the fixed fields.
            if (keyContent != null && keyContent.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(keyContent);
                    //jsonObject数据转化为map数据
                    for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        String value = jsonObject.optString(key);
                        Logger.info("keyContent....." + key + "...." + value);

                        map.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            resList.add(map);
        }

        return resList;
    }

    public static OperateLog buildOperateLog(String content, String operateType, Long guiderUid, String keyContent) {

        OperateLog operateLog = new OperateLog();
        // The uid is the current millisecond time times one million, plus a random value from 0 to
        // 999998. For example, 1000 ms gives 1000000000 plus the random part, so records made in
        // the same millisecond differ only by that part.
        long now = System.currentTimeMillis() * 1000000L;
        Random random = new Random();
        long uid = now + random.nextInt(999999);

        operateLog.setOperateDateTime(DateUtil.getDateTimeStr());
        operateLog.setOperateContent(content);
        operateLog.setOperateType(operateType);
        operateLog.setUid(uid);
        // The cashier uid falls back to 0 when no cashier is logged in.
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            operateLog.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        } else {
            operateLog.setCashierUid(0L);
        }
        operateLog.setGuiderUid(guiderUid);
        operateLog.setKeyContent(keyContent);

        return operateLog;
    }

    /**
     * Inserts the receipt into hangOrderRecord when no row has its uid. Before that, the first
     * receipt in RamState.hangReceipts sharing its sameId is inserted too, if it is a different,
     * unstored receipt. The loop stops at that first match either way.
     */
    public static void saveHangReceipt(HangReceipt hangReceipt) {
        HangReceiptDao hangReceiptDao = HangReceiptDao.getInstance();

        for (HangReceipt groupReceipt : RamState.hangReceipts) {
            if (groupReceipt.getSameId() == hangReceipt.getSameId()) {
                if (groupReceipt.getUid() != hangReceipt.getUid()) {
                    if (DatabaseHolder.queryCount("hangOrderRecord", "uid=?", new String[]{groupReceipt.getUid() + ""}) == 0) {
                        hangReceiptDao.insert(groupReceipt);
                    }
                }
                break;
            }
        }

        if (DatabaseHolder.queryCount("hangOrderRecord", "uid=?", new String[]{hangReceipt.getUid() + ""}) == 0) {
            hangReceiptDao.insert(hangReceipt);
        }
    }

    /**
     * Requires a logged-in cashier, because its uid is read directly. The cancel set holds the
     * receipt's own uid, type 0 marks a whole-order cancel, and the add list is empty.
     */
    private static void cancelHangOrder(HangReceipt hangReceipt) {
        saveHangReceipt(hangReceipt);
        OperateDtoRecord operateDtoRecord = new OperateDtoRecord();
        operateDtoRecord.setHangOrderUid(hangReceipt.getUid());
        operateDtoRecord.setUpdateCashierUid(RamState.cashierData.getLoginCashier().getUid());
        operateDtoRecord.setUpdateDateTime(DateUtil.getDateTimeStr());
        operateDtoRecord.setOperateRemark("撤单");
        Set<Long> cancelUids = new HashSet<>(1);
        cancelUids.add(hangReceipt.getUid());
        operateDtoRecord.setCancelItemUidSet(cancelUids);
        operateDtoRecord.setAddItems(new ArrayList<>(0));

        operateDtoRecord.setType(0);
        OperateDtoDao.getInstance().insert(operateDtoRecord);
    }

    /**
     * Like cancelHangOrder, except the cancel set holds the item's hang-item uid, the type is 1
     * and the receipt is not saved first.
     */
    private static void cancelHangItem(HangReceipt hangReceipt, Product hangItem) {
        OperateDtoRecord operateDtoRecord = new OperateDtoRecord();
        operateDtoRecord.setHangOrderUid(hangReceipt.getUid());
        operateDtoRecord.setUpdateCashierUid(RamState.cashierData.getLoginCashier().getUid());
        operateDtoRecord.setUpdateDateTime(DateUtil.getDateTimeStr());
        operateDtoRecord.setOperateRemark("撤菜");

        Set<Long> cancelUids = new HashSet<>(1);
        cancelUids.add(hangItem.getHangItemUid());
        operateDtoRecord.setCancelItemUidSet(cancelUids);
        operateDtoRecord.setAddItems(new ArrayList<>(0));

        operateDtoRecord.setType(1);
        OperateDtoDao.getInstance().insert(operateDtoRecord);
    }

    /**
     * 清空收银列表操作日志
     */
    public static void logClearCart() {
        // An empty cart writes nothing. Otherwise each product adds its name, quantity and
        // subtotal in brackets followed by a comma, so the text ends with a comma.
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
            StringBuilder builder = new StringBuilder();
            builder.append("清空收银列表");
            for (Product product : RamState.sessionData.saleData.productList) {
                String productInfo =
                        "[商品：" + product.getSdkProduct().getName() + ",数量："
                                + product.getQty() + ",小计：" + product.getAmount() + "]"
                        + ",";
                builder.append(productInfo);
            }
            writeLog(builder.toString(), "9001", null, null);
        }
    }

    /**
     * 减少或删除商品操作日志
     */
    public static void logRemoveProduct(String barcode, BigDecimal qty, boolean addOrCut) {
        StringBuilder builder = new StringBuilder();
        String operateType;
        // A true addOrCut means the product was removed from the cart (type 9001), and false means
        // its quantity was reduced (type 9002).
        if (addOrCut) {
            builder.append("从收银列表中删除商品");
            operateType = "9001";
        } else {
            builder.append("减少收银列表中的商品数量");
            operateType = "9002";
        }
        builder.append("[商品：" + barcode + "，数量：" + NumberUtils.format(qty) + "]");
        writeLog(builder.toString(), operateType, null, null);
    }

}
