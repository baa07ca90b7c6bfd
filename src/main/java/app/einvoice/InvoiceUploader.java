/*
 * Builds the e-invoice requests for booking invoice numbers, uploading a B2C sale invoice and
 * cancelling one, and reports each outcome through InvoiceHttpClient.Callback. Each public request
 * method fills a TaiwanInvoiceUpload whose Request header comes from buildBaseRequest and whose
 * one payload field names the operation. It serialises that object with Gson and posts it to the
 * endpoint path of the same name. Store identifiers come from InvoiceConfig, while the logged-in
 * cashier, tax rate and current sale totals are read from RamState, so all of these must be set
 * before a call.
 */
package app.einvoice;

import android.text.TextUtils;

import app.cart.SettingsStore;
import app.log.Logger;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;

import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.vo.TaiwanInvoiceUpload;
import cn.valririo.www.vo.TaiwanReplyResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoiceUploader {
    /**
     * Each call reads the settings and the logged-in cashier afresh and takes a new request
     * sequence and timestamp from DateUtil, so every request gets its own header object.
     */
    private static TaiwanInvoiceUpload.Request buildBaseRequest() {
        TaiwanInvoiceUpload.Request base = new TaiwanInvoiceUpload.Request();
        base.rid = InvoiceConfig.getInvoiceRid();
        base.pname = InvoiceConfig.getInvoicePName();
        base.pid = InvoiceConfig.getInvoicePid();
        base.rseq = DateUtil.getRequestSeq();
        base.time = DateUtil.getNowTime();
        base.opr = RamState.cashierData.getLoginCashier().getName();
        base.operid = RamState.cashierData.getLoginCashier().getJobNumber();
        return base;
    }

    /**
     * Asks the server to allot invoice numbers for the current period. The six settings are
     * checked in a fixed order, and the first null or empty one ends the call with onError before
     * any request is built or sent. If the reply's result is S, in any letter case, the caller
     * gets BookeInvNumberResult; any other result is passed on as an error carrying the server's
     * message.
     */
    public static void uploadBookeInvNumber(final InvoiceHttpClient.Callback callback) {
        String invoiceRId = InvoiceConfig.getInvoiceRid();
        String invoicePName = InvoiceConfig.getInvoicePName();
        String invoiceUniformNo = InvoiceConfig.getInvoiceBusinessId();
        String invoiceBranchNo = InvoiceConfig.getInvoiceBranchNo();
        String invoicePosNo = InvoiceConfig.getInvoicePosNo();
        String invoicePid = InvoiceConfig.getInvoicePid();

        if (TextUtils.isEmpty(invoiceRId)) {
            callback.onError(new Exception("請先填寫RID"));
            return;
        }
        if (TextUtils.isEmpty(invoicePName)) {
            callback.onError(new Exception("請先填寫產品名稱"));
            return;
        }
        if (TextUtils.isEmpty(invoiceUniformNo)) {
            callback.onError(new Exception("請先填寫統一編號"));
            return;
        }
        if (TextUtils.isEmpty(invoiceBranchNo)) {
            callback.onError(new Exception("請先填寫門市店碼"));
            return;
        }
        if (TextUtils.isEmpty(invoicePosNo)) {
            callback.onError(new Exception("請先填寫POS機碼"));
            return;
        }
        if (TextUtils.isEmpty(invoicePid)) {
            callback.onError(new Exception("請先填寫POS機序號"));
            return;
        }
        TaiwanInvoiceUpload.Request base = buildBaseRequest();
        TaiwanInvoiceUpload.BookeInvNumber body = new TaiwanInvoiceUpload.BookeInvNumber();
        body.businessid = invoiceUniformNo;
        body.branchno = invoiceBranchNo;
        body.posno = invoicePosNo;
        // The period comes from today's date, not from the stored settings.
        body.period = getInvoicePeriod();
        body.booklet = "1";

        base.BookeInvNumber = body;

        TaiwanInvoiceUpload upload = new TaiwanInvoiceUpload();
        upload.Request = base;
        InvoiceHttpClient client = new InvoiceHttpClient();
        String json = JsonHelper.getGson().toJson(upload);
        Logger.printChunked("xxx--->json=" + json);

        client.sendRequest("/BookeInvNumber", json, new InvoiceHttpClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                TaiwanReplyResult replyResult = ((TaiwanReplyResult) result);
                if (replyResult.Reply.result.equalsIgnoreCase("S")) {
                    callback.onSuccess(replyResult.Reply.BookeInvNumberResult);
                } else {
                    callback.onError(new Exception(replyResult.Reply.message));
                }

            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * 台湾当期
     */
    public static String getInvoicePeriod() {
        // Calendar.MONTH is zero-based, hence the +1. The result is the ROC year followed by the
        // two-digit even month: a calendar year of 1911+N in month 3 gives N followed by 04.
        // Months 11 and 12 both give 12.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        // ROC (Minguo) year
        year = year - 1911;
        // Periods are two months long and named after the even month
        if (month % 2 != 0) {
            month += 1;
        }

        String period;
        // Single-digit months are padded so the month part always has two digits, for example 4
        // becomes 04. Months 10 and 12 are used as they are.
        if (month < 10) {
            period = year + "0" + month;
        } else {
            period = year + "" + month;
        }
        return period;
    }

    /**
     * 是否有启动台湾电子发票
     */
    public static boolean isInvoiceEnabled() {
        // Both the device check and the stored setting must hold, so a device that is not a POS
        // never reports invoicing as enabled.
        return DeviceUtil.isPosDevice() && SettingsStore.isEinvoiceEnabled();
    }

    /**
     * Sends a cancellation for the invoice recorded on the ticket's extension. Period, number and
     * issue time come from the ticket, while the store identifiers come from the current settings.
     * When the ticket has no extension, nothing is sent and neither callback method runs.
     */
    public static void cancelInvoice(Ticket ticket, final InvoiceHttpClient.Callback callback) {
        TicketExt ticketExt = ticket.getTicketExt();
        if (ticketExt == null) {
            return;
        }
        TaiwanInvoiceUpload.UploadCanceleInvoiceB2C item = new TaiwanInvoiceUpload.UploadCanceleInvoiceB2C();
        item.businessid = InvoiceConfig.getInvoiceBusinessId();
        item.branchno = InvoiceConfig.getInvoiceBranchNo();
        item.posno = InvoiceConfig.getInvoicePosNo();
        item.period = ticketExt.getTwInvoicePeriod();

        // The first two characters of the invoice number are the track
        String invoiceNo = ticketExt.getTwInvoiceNo();
        // An invoice number such as AB12345678 splits into track AB and einvno 12345678, so the
        // stored number must have at least two characters.
        item.track = invoiceNo.substring(0, 2);
        item.einvno = invoiceNo.substring(2);
        item.einvdatetime = ticketExt.getTwInvoiceDatetime();

        item.einvcanceldatetime = DateUtil.getNowTime();
        item.einvcancelreason = "商家作廢";

        TaiwanInvoiceUpload upload = new TaiwanInvoiceUpload();
        upload.Request = buildBaseRequest();
        upload.Request.UploadCanceleInvoiceB2C = item;

        String json = JsonHelper.getGson().toJson(upload);

        InvoiceHttpClient client = new InvoiceHttpClient();
        Logger.printChunked("xxx--->json=" + json);

        client.sendRequest("/UploadCanceleInvoiceB2C", json, new InvoiceHttpClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                TaiwanReplyResult replyResult = ((TaiwanReplyResult) result);
                // The whole Reply is passed on without checking its result field, unlike the other
                // two operations, so the caller has to inspect it.
                callback.onSuccess(replyResult.Reply);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * orderId doubles as the invoice number, and orderDateTime serves as both the invoice time and
     * the order time. Amounts come from the current sale in RamState rather than from products,
     * and the products list only supplies the line items.
     */
    public static void uploadB2CInvoice(String vatid, String invoicePeriod, String orderId, String orderDateTime, String randomNum, List<Product> products, final InvoiceHttpClient.Callback callback) {
        TaiwanInvoiceUpload.UploadeInvoiceB2C item = new TaiwanInvoiceUpload.UploadeInvoiceB2C();
        item.businessid = InvoiceConfig.getInvoiceBusinessId();
        item.branchno = InvoiceConfig.getInvoiceBranchNo();
        item.posno = InvoiceConfig.getInvoicePosNo();
        item.period = invoicePeriod;
        item.track = orderId.substring(0, 2);
        item.einvno = orderId.substring(2);
        item.einvdatetime = orderDateTime;
        item.orderid = orderId;
        item.orderdatetime = orderDateTime;
        item.buyervatid = vatid;

        item.einvtype = "07"; // 07: general-tax-rate e-invoice (the only type this upload builds; taxtype below is fixed too)
        item.donatemark = "0";
        item.printmark = "Y";
        item.randomnumber = randomNum;

        // Only taxable sales are reported here: the tax-free and zero-rate amounts are fixed at 0.
        item.freetaxsalesamount = "0";
        item.zerotaxsalesamount = "0";
        item.taxtype = "9";
        // 海关代征註記
        item.customsclearancemarkenum = "1";

        item.taxrate = RamState.userOption.getTaxFeeRate().toPlainString();
        // stripTrailingZeros followed by toPlainString avoids exponent notation: 1000.00 becomes
        // 1000 rather than 1E+3.
        item.totalamount = RamState.sessionData.saleData.totalAmount.stripTrailingZeros().toPlainString();

        // Only a null vatid takes this branch. An empty string goes to the branch that reports the
        // tax amount.
        if (vatid == null) {
            // Without a buyer VAT id the tax amount is 0
            item.taxamount = "0";
            item.saleamount = RamState.sessionData.saleData.totalAmount.stripTrailingZeros().toPlainString();
        } else {
            // 销售额 = 总计-税额
            BigDecimal taxAmount = RamState.sessionData.saleData.taxAmount.setScale(0, BigDecimal.ROUND_HALF_UP);
            // The tax is rounded half up to whole units, and the sale amount is the total minus
            // that rounded tax. For example, tax 47.6 and a total of 1000 give taxamount 48 and
            // saleamount 952, so the two add back to the total.
            item.taxamount = taxAmount.stripTrailingZeros().toPlainString();
            item.saleamount = RamState.sessionData.saleData.totalAmount.subtract(taxAmount).stripTrailingZeros().toPlainString();

        }

        item.itemCount = String.valueOf(products.size());

        TaiwanInvoiceUpload.OrderItems orderItems = new TaiwanInvoiceUpload.OrderItems();
        orderItems.ProductItem = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            TaiwanInvoiceUpload.ProductItem productItem = new TaiwanInvoiceUpload.ProductItem();
            productItem.quantity = product.getQty().toPlainString();
            productItem.amount = product.getAmount().toPlainString();
            // sequencenumber is zero-based, so the first item is 0 and the last is itemCount minus
            // 1.
            productItem.sequencenumber = String.valueOf(i);
            productItem.productcode = String.valueOf(product.getSdkProduct().getUid());
            productItem.description = product.getSdkProduct().getName();
            productItem.remark = product.getRemarks();
            // unitprice is read from the SDK product's sell price with trailing zeros stripped.
            // Quantity and amount come from the Product line and keep their scale.
            productItem.unitprice = product.getSdkProduct().getSellPrice().stripTrailingZeros().toPlainString();
            productItem.unit = product.getBaseUnitName();

            orderItems.ProductItem.add(productItem);
        }

        item.OrderItems = orderItems;

        TaiwanInvoiceUpload upload = new TaiwanInvoiceUpload();
        upload.Request = buildBaseRequest();
        upload.Request.UploadeInvoiceB2C = item;

        String json = JsonHelper.getGson().toJson(upload);

        InvoiceHttpClient client = new InvoiceHttpClient();
        Logger.printChunked("xxx--->json=" + json);

        client.sendRequest("/UploadeInvoiceB2C", json, new InvoiceHttpClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                TaiwanReplyResult replyResult = ((TaiwanReplyResult) result);
                // Success needs both a result of S, in any letter case, and a resultcode of 000. A
                // result of S with any other code reports resultmsg, and any other result reports
                // the reply's message.
                if (replyResult.Reply.result.equalsIgnoreCase("S")) {
                    if ("000".equals(replyResult.Reply.UploadeInvoiceB2CResult.resultcode)) {
                        callback.onSuccess(replyResult.Reply.message);
                    } else {
                        callback.onError(new Exception(replyResult.Reply.UploadeInvoiceB2CResult.resultmsg));
                    }
                } else {
                    callback.onError(new Exception(replyResult.Reply.message));
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }
}
