package app.cart;

import app.data.dao.DatabaseHelper;
import app.data.dao.HangDataStore;
import app.json.JsonHelper;
import app.log.Logger;
import app.util.DateUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.SdkRestaurantTable;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers around held (hang) receipts: finding them by table, keeping the local store and the
 * cloud copy (hang order temp) in step, state changes of the self-service orders they come from,
 * and the log lines written when they change.
 */
public final class HangReceiptHelper {

    private HangReceiptHelper() {
    }

    // ---- lookups

    /** All held receipts in the local store (selection is not used: every receipt is returned). */
    public static List<HangReceipt> queryReceipts(String selection) {
        return HangDataStore.getInstance().queryAll();
    }

    /** The held receipts in memory that sit on the table. */
    public static List<HangReceipt> getByTable(SdkRestaurantTable table) {
        List<HangReceipt> out = new ArrayList<>();
        if (table == null || RamState.hangReceipts == null) {
            return out;
        }
        for (HangReceipt receipt : RamState.hangReceipts) {
            List<SdkRestaurantTable> tables = receipt.getSdkRestaurantTables();
            if (tables == null) {
                continue;
            }
            for (SdkRestaurantTable t : tables) {
                if (t != null && t.getUid() == table.getUid()) {
                    out.add(receipt);
                    break;
                }
            }
        }
        return out;
    }

    public static List<HangReceipt> getHangReceiptsByTable(SdkRestaurantTable table) {
        return getByTable(table);
    }

    /** The uids of the tables. */
    public static List<Long> getSelectedIds(List<SdkRestaurantTable> tables) {
        List<Long> ids = new ArrayList<>();
        if (tables != null) {
            for (SdkRestaurantTable t : tables) {
                if (t != null) {
                    ids.add(t.getUid());
                }
            }
        }
        return ids;
    }

    /** The uids of the receipts, which are also the uids of their cloud copies. */
    public static List<Long> collectTempUids(List<HangReceipt> receipts) {
        List<Long> uids = new ArrayList<>();
        if (receipts != null) {
            for (HangReceipt r : receipts) {
                uids.add(r.getUid());
            }
        }
        return uids;
    }

    /** The lines that still have a quantity (lines taken off to zero are dropped). */
    public static List<Product> filterProducts(List<Product> products) {
        List<Product> out = new ArrayList<>();
        if (products != null) {
            for (Product p : products) {
                BigDecimal qty = p.getQty();
                if (qty != null && qty.signum() != 0) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    // ---- storage

    /** Writes the receipt to the local store. */
    public static void syncReceipt(HangReceipt receipt) {
        HangDataStore.getInstance().save(receipt);
        logStore(receipt);
    }

    /**
     * Saves the receipt's cloud copy (hang order temp), when held orders are kept in the cloud for
     * table service; the answer comes on the bus with tag.
     */
    public static void saveTempOrder(HangReceipt receipt, String tag) {
        if (!AppSettings.stockAlertEnabled || RamState.restaurantAreas == null || RamState.restaurantAreas.isEmpty()) {
            return;
        }
        SelfHangOrderTemp temp = new SelfHangOrderTemp();
        temp.setUid(receipt.getUid());
        StringBuilder tableNo = new StringBuilder();
        if (receipt.getSdkRestaurantTables() != null) {
            for (SdkRestaurantTable t : receipt.getSdkRestaurantTables()) {
                tableNo.append(t.getUid()).append(';');
            }
        }
        temp.setTableNo(tableNo.toString());
        temp.setHangTime(DateUtil.currentTime());
        temp.setStatus(0);
        temp.setOrderNo(receipt.getMarkNO());
        temp.setHostExtensionVersion("V2");
        temp.setDetails(JsonHelper.getGson().toJson(receipt));
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("hangOrderTemp", temp);
        ApiRequest<SelfHangOrderTemp> request = new ApiRequest<>(
                ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/hangOrder/saveHangOrder"), params,
                SelfHangOrderTemp.class, tag);
        ManagerApp.getRequestQueue().add(request);
        logSave(receipt, tag);
    }

    /** Deletes the cloud copy of the held order uid; the answer comes on the bus with tag. */
    public static void removeHangOrderTempByUid(long uid, String tag) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("uid", uid);
        ApiRequest<Object> request = new ApiRequest<>(
                ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/hangOrder/delHangOrderTempByUid"), params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    // ---- self-service orders

    /** Sets the state of the stored self-service order (2: taken over into a held order). */
    public static int updateOrderState(String orderNo, int state) {
        ContentValues v = new ContentValues();
        v.put("status", state);
        return DatabaseHelper.getDatabase().update("selfServiceOrder", v, "orderNo=?", new String[]{orderNo});
    }

    public static int updateOrderStatus(String orderNo, int state) {
        return updateOrderState(orderNo, state);
    }

    public static int updateStatus(String orderNo, int state) {
        return updateOrderState(orderNo, state);
    }

    // ---- log

    private static String describe(HangReceipt r) {
        if (r == null) {
            return "null";
        }
        int lines = r.getProducts() == null ? 0 : r.getProducts().size();
        return "receipt " + r.getUid() + " markNo=" + r.getMarkNO() + " sameId=" + r.getSameId()
                + " status=" + r.getStatus() + " lines=" + lines;
    }

    private static void log(String msg) {
        Logger.printChunked(msg);
        LogService.getInstance().log(msg);
    }

    public static void logSave(HangReceipt receipt, String where) {
        log(where + ": save " + describe(receipt));
    }

    public static void logStore(HangReceipt receipt) {
        log("store " + describe(receipt));
    }

    public static void logReceipts(List<HangReceipt> receipts) {
        if (receipts == null) {
            return;
        }
        for (HangReceipt r : receipts) {
            log("remove " + describe(r));
        }
    }
}
