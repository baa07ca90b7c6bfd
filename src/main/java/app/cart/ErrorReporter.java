package app.cart;

import app.json.JsonHelper;
import app.log.Logger;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.service.log.LogService;

/**
 * Writes notable events (login results, failed ticket inserts, cart and price changes made
 * outside a sale) to the day's log file, which is uploaded for support.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String message) {
        Logger.printChunked(message);
        LogService.getInstance().log(message);
    }

    /** message with an error code and optional details. */
    public static void report(String message, String code, Object detail, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(code).append("] ").append(message);
        if (detail != null) {
            sb.append(" detail=").append(JsonHelper.getGson().toJson(detail));
        }
        if (extra != null && !extra.isEmpty()) {
            sb.append(' ').append(extra);
        }
        report(sb.toString());
    }

    /** A ticket that could not be completed; reason is the step that failed. */
    public static void report(Ticket ticket, int reason) {
        String uid = ticket != null && ticket.getSdkTicket() != null ? String.valueOf(ticket.getSdkTicket().getUid()) : "null";
        report("ticket " + uid + " failed at step " + reason);
    }

    /**
     * A change of a held (hang) receipt: action 0 removed/cancelled, 1 product edited. The other
     * arguments are further objects involved, logged as JSON when present.
     */
    public static void report(int action, HangReceipt receipt, Product product, Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder("hang receipt action ").append(action);
        if (receipt != null) {
            sb.append(" receipt=").append(receipt.getUid()).append(" markNo=").append(receipt.getMarkNO());
        }
        if (product != null && product.getSdkProduct() != null) {
            sb.append(" product=").append(product.getSdkProduct().getUid()).append(" qty=").append(product.getQty());
        }
        for (Object o : new Object[]{a, b, c, d}) {
            if (o != null) {
                sb.append(' ').append(JsonHelper.getGson().toJson(o));
            }
        }
        report(sb.toString());
    }

    public static void recordReceipt(HangReceipt receipt) {
        report(0, receipt, null, null, null, null, null);
    }

    public static void reportBuyPriceChange(String barcode, String oldValue, String newValue) {
        report("buy price of " + barcode + ": " + oldValue + " -> " + newValue);
    }

    public static void reportSellPriceChange(String barcode, String oldValue, String newValue) {
        report("sell price of " + barcode + ": " + oldValue + " -> " + newValue);
    }

    public static void reportStockChange(String barcode, String oldValue, String newValue) {
        report("stock of " + barcode + ": " + oldValue + " -> " + newValue);
    }
}
