package cn.valririo.www.hangorder;

import java.util.List;

import app.cart.HangReceiptHelper;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * Hang-order look-ups and updates the checkout and self-order screens use, over
 * {@link HangReceiptHelper}: receipts hung on a table, the state of a self-service order, and
 * deleting the cloud copy of a held order (the answer comes on the bus with the tag).
 */
public final class HangOrderApi {

    private HangOrderApi() {
    }

    public static List<HangReceipt> getTableReceipts(SdkRestaurantTable table) {
        return HangReceiptHelper.getByTable(table);
    }

    public static List<HangReceipt> getHangReceipts(SdkRestaurantTable table) {
        return HangReceiptHelper.getByTable(table);
    }

    /** Sets the stored self-service order's state (2: taken over into a hang order). */
    public static int updateSelfServiceOrderState(String orderNo, int state) {
        return HangReceiptHelper.updateStatus(orderNo, state);
    }

    public static int setTableStatus(String orderNo, int state) {
        return updateSelfServiceOrderState(orderNo, state);
    }

    public static void deleteHangOrderTemp(long uid, String tag) {
        HangReceiptHelper.removeHangOrderTempByUid(uid, tag);
    }

    public static void deleteHangOrder(long uid, String tag) {
        HangReceiptHelper.removeHangOrderTempByUid(uid, tag);
    }
}
