/*
 * Builds and queues the HTTP requests of the online payment flow: paying with a scanned code,
 * waiting for the customer, querying, cancelling, and requesting a QR code for the customer to
 * scan. Each request copies ApiUrls.CachedValues into a new map and adds its own fields. It is
 * wrapped in an ApiRequest with the caller's tag, a reply class and a retry policy, then added to
 * the shared request queue, so nothing is returned to the caller. payOnlineWithCallback alone
 * takes a listener and passes the result to handlePayStatus, which turns a pay status into
 * PayCallback calls. The other helpers turn cart products into item lists and turn pay method
 * names into SdkTicketPayment objects, using the lists held in RamState.
 */
package app.customer;

import android.content.Context;
import android.text.TextUtils;

import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.StringUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PosScanClientRespone;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.valririo.www.order.PayWaitResult;

public class OnlinePayApi {

    /**
     * Converts cart lines into item records with barcode, name and quantity. A null or empty input
     * returns null rather than an empty list, and callers attach the list only when it is
     * non-empty.
     */
    public static List<AliPayProductItem> toAliPayProductItems(List<Product> products) {
        if (!ListUtils.isNotEmpty(products)) {
            return null;
        }
        List<AliPayProductItem> aliPayProductItems = new ArrayList<>(products.size());
        for (Product product : products) {
            AliPayProductItem item = new AliPayProductItem();
            SdkProduct sdkProduct = product.getSdkProduct();
            item.setBarcode(sdkProduct.getBarcode());
            item.setName(sdkProduct.getName());
            item.setQuantity(product.getQty());
            // The unit price is amount divided by quantity, to two decimals, half up: amount 10.00
            // over quantity 3 gives 3.33. A zero or negative quantity would divide by zero or give
            // a negative price, so it falls back to the sell price.
            if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                item.setPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_UP));
            } else {
                item.setPrice(sdkProduct.getSellPrice());
            }
            aliPayProductItems.add(item);
        }
        return aliPayProductItems;
    }

    /**
     * Returns the amount of the first payment with pay method code 1, the code that
     * buildTicketPayment gives its 现金 fallback, and stops there. Later code-1 payments are not
     * added. A null or empty list, or no match, gives zero.
     */
    public static BigDecimal sumCashPayment(List<CashierTicketPayment> paymentList) {
        BigDecimal cashAmount = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(paymentList)) {
            for (CashierTicketPayment payment : paymentList) {
                if (payment.getSdkCustomerPayMethod().getCode() == 1) {
                    cashAmount = payment.getAmount();
                    break;
                }
            }
        }
        return cashAmount;
    }

    /**
     * Finds an exact name match in RamState.loadNonOemPayMethods() and builds a payment from that
     * method's API name and code. The amount is always the current sale's totalDiscount. An empty
     * name, an empty list or no match returns null.
     */
    public static SdkTicketPayment findPayMethodByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            List<SdkCustomerPayMethod> payMethods = RamState.loadNonOemPayMethods();
            if (ListUtils.isNotEmpty(payMethods)) {
                for (SdkCustomerPayMethod method : payMethods) {
                    if (name.equals(method.getName())) {
                        SdkTicketPayment payment = new SdkTicketPayment();
                        payment.setName(name);
                        payment.setPayMethod(method.getApiName());
                        payment.setPayMethodCode(method.getCode());
                        payment.setAmount(RamState.sessionData.saleData.totalDiscount);
                        return payment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the payment the same way as findPayMethodByName, but searches
     * RamState.onlinePayMethods. buildTicketPayment tries this list first, so a name found in both
     * lists takes this list's code.
     */
    public static SdkTicketPayment findPayMethodInAppList(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (SdkCustomerPayMethod appPayMethod : RamState.onlinePayMethods) {
                if (name.equals(appPayMethod.getName())) {
                    SdkTicketPayment payment = new SdkTicketPayment();
                    payment.setName(name);
                    payment.setPayMethod(appPayMethod.getApiName());
                    payment.setPayMethodCode(appPayMethod.getCode());
                    payment.setAmount(RamState.sessionData.saleData.totalDiscount);
                    return payment;
                }
            }
        }
        return null;
    }

    /**
     * Accepts 16 to 24 characters whose first two are 25 through 30. An 18-character code starting
     * with 28 passes; a code starting with 31, or only 15 characters long, fails. Only the length
     * and the prefix are checked.
     */
    public static boolean isAlipayBarcode(String code) {
        return !TextUtils.isEmpty(code)
                && code.length() >= 16 && code.length() <= 24
                && (code.startsWith("25") || code.startsWith("26")
                || code.startsWith("27") || code.startsWith("28")
                || code.startsWith("29") || code.startsWith("30"));
    }

    /**
     * True only when the code is in RamState.rechargeExcludedCodes and the app name is landiERP.
     * isFuiouPayMethod applies the same test with fuiou.
     */
    public static boolean isLandiErpPayMethod(int payMethodCode) {
        return RamState.rechargeExcludedCodes.contains(payMethodCode) && ("landiERP".equals(AppSettings.appName));
    }

    /**
     * True when the code is one of the external pay methods (rechargeExcludedCodes), whose
     * payments and reprints are handled by the external payment app.
     */
    public static boolean isExtPayMethod(Integer payMethodCode) {
        // A null code returns false before the set lookup, so callers holding an Integer need no
        // null check of their own.
        return payMethodCode != null && RamState.rechargeExcludedCodes.contains(payMethodCode);
    }

    public static boolean isFuiouPayMethod(int payMethodCode) {
        return RamState.rechargeExcludedCodes.contains(payMethodCode) && ("fuiou".equals(AppSettings.appName));
    }

    /**
     * Asks the store API to wait until the customer has paid for localOrderNo. The caller chooses
     * the retry policy, and the reply is parsed as PayWaitResult.
     */
    public static void waitForUserPaying(String localOrderNo, String tag, RetryPolicy retryPolicy) {
        Logger.printChunked("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/WaitForUserPaying");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("localOrderNo", localOrderNo);
        Request<?> request = new ApiRequest<>(urlStr, params, PayWaitResult.class, tag);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * QR-code counterpart of waitForUserPaying. The reply is parsed as StringPair, and
     * retryPolicy10sInfinite is fixed instead of a caller-supplied policy.
     */
    public static void waitQrCodePayStatus(String localOrderNo, String tag) {
        Logger.printChunked("waitOnlinePayStatus localOrderNo = " + localOrderNo);
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/QrCodePayment/WaitForUserPaying");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("localOrderNo", localOrderNo);
        Request<?> request = new ApiRequest<>(urlStr, params, StringPair.class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy10sInfinite());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Cancels by local order number, payment id, or both. Each is added only when non-empty, so if
     * both are empty the request carries only the cached values.
     */
    public static void cancelUnifiedPayment(String localOrderNo, String paymentId, String tag) {
        Logger.printChunked("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        if (!StringUtil.isNullOrEmpty(localOrderNo)) {
            params.put("localOrderNo", localOrderNo);
        }
        if (!StringUtil.isNullOrEmpty(paymentId)) {
            params.put("paymentId", paymentId);
        }
        Request<?> request = new ApiRequest<>(urlStr, params, PayCancelData.class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy30s2());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * All three identifiers are added even when null. The tag gets the suffix onlinePayCancel, so
     * this cancel is tagged differently from a pay request made with the same base tag.
     */
    public static void cancelPaymentById(String localOrderNo, Long paymentId, Integer paymethodCode, String tag) {
        String urlStr = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/cancel");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("localOrderNo", localOrderNo);
        params.put("paymentId", paymentId);
        params.put("paymethodCode", paymethodCode);

        Request<?> request = new ApiRequest<>(urlStr, params, SdkOnlinePayResult.class, tag + "onlinePayCancel");
        request.setRetryPolicy(ApiRequest.retryPolicy30s5());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Polls the pay server for the result of localOrderNo, parsed like the pay replies.
     */
    public static void queryOnlinePay(String localOrderNo, String tag) {
        String urlStr = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/query");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("localOrderNo", localOrderNo);

        Request<?> request = new ApiRequest<>(urlStr, params, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy10sInfinite());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Uses the same cancel endpoint as cancelUnifiedPayment, but sends webOrderNo as paymentId and
     * payMode as businessType. The reply is parsed as SdkOnlinePayCancelResult.
     */
    public static void cancelOnlinePay(String webOrderNo, String payMode, String tag) {
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/cancel");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("paymentId", webOrderNo);
        queryParams.put("businessType", payMode);
        Request<?> cancelRequest = new ApiRequest<>(urlStr, queryParams, SdkOnlinePayCancelResult.class, tag + "onlinePayCancel");
        cancelRequest.setRetryPolicy(ApiRequest.retryPolicy30s5());
        ManagerApp.getRequestQueue().add(cancelRequest);
    }

    /**
     * Pays through the store API, keyed by ticketUid rather than by a payment id.
     */
    public static void payOnlineV1(long ticketUid, String code, BigDecimal totalAmount, int paymethodCode,
                                   int discountPrice, List<Product> products, String tag) {
        String payQrUrlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/payment/PayOnline/");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("ticketUid", ticketUid);
        queryParams.put("code", code);
        // toPlainString keeps exponent notation out of the amount: a BigDecimal of 1E+2 is sent as
        // 100.
        queryParams.put("totalAmount", totalAmount.toPlainString());
        queryParams.put("paymethodCode", paymethodCode);
        // Here product items are sent only for pay method code 11, whereas payOnlineWithExtra
        // sends them for every code.
        if (paymethodCode == 11) {
            List<AliPayProductItem> aliPayProducts = toAliPayProductItems(products);
            if (ListUtils.isNotEmpty(aliPayProducts)) {
                queryParams.put("products", aliPayProducts);
            }
        }
        Logger.printChunked("onlinePay new ApiRequest");
        Request<?> payQrRequest = new ApiRequest<>(payQrUrlStr, queryParams, SdkOnlinePayResult.class, tag);
        payQrRequest.setRetryPolicy(ApiRequest.retryPolicy10sInfinite());
        ManagerApp.getRequestQueue().add(payQrRequest);

        LogService.getInstance().log("在线支付PayOnline：" + JsonHelper.getGson().toJson(queryParams));
    }

    /**
     * payOnline fills in retryPolicy10sInfinite, and payOnlineWithPolicy fills in null
     * businessType and extraData, before payOnlineWithExtra builds the request.
     */
    public static void payOnline(long webOrderNo, String code, BigDecimal totalAmount, int paymethodCode,
                                 List<Product> products, String tag) {
        payOnlineWithPolicy(webOrderNo, code, totalAmount, paymethodCode, products, tag,
                ApiRequest.retryPolicy10sInfinite());
    }

    public static void payOnlineWithPolicy(long webOrderNo, String code, BigDecimal totalAmount, int paymethodCode,
                                           List<Product> products, String tag, RetryPolicy retryPolicy) {
        payOnlineWithExtra(webOrderNo, code, totalAmount, paymethodCode, products, null, null, tag, retryPolicy);
    }

    /**
     * Pays on the pay server with webOrderNo sent as paymentId. businessType and extraData are
     * added even when null. cashierNumber is added only when a cashier is logged in.
     */
    public static void payOnlineWithExtra(long webOrderNo, String code, BigDecimal totalAmount, int paymethodCode,
                                          List<Product> products, String businessType, String extraData,
                                          String tag, RetryPolicy retryPolicy) {
        String payQrUrlStr = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/pay");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("paymentId", webOrderNo);
        queryParams.put("code", code);
        queryParams.put("totalAmount", totalAmount.toPlainString());
        queryParams.put("paymethodCode", paymethodCode);
        List<AliPayProductItem> aliPayProducts = toAliPayProductItems(products);
        if (ListUtils.isNotEmpty(aliPayProducts)) {
            queryParams.put("products", aliPayProducts);
        }
        queryParams.put("businessType", businessType);
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            queryParams.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }
        queryParams.put("extraData", extraData);

        Logger.printChunked("onlinePay new ApiRequest");
        Request<?> payQrRequest = new ApiRequest<>(payQrUrlStr, queryParams, SdkOnlinePayResult.class, tag);
        payQrRequest.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(payQrRequest);

        LogService.getInstance().log("<<<新>>>在线支付PayOnline：" + JsonHelper.getGson().toJson(queryParams));
    }

    /**
     * Sends the same fields as payOnlineWithExtra, without businessType and extraData, through
     * RequestHelper with a listener. A successful reply goes to handlePayStatus with processType
     * 0. An unsuccessful reply or an error calls payFail with the server's error message, or a
     * generic retry message when that is empty.
     */
    public static void payOnlineWithCallback(Context context, long webOrderNo, String code, BigDecimal totalAmount,
                                             final SdkCustomerPayMethod payMethod, List<Product> products,
                                             final PayCallback callback) {
        String payQrUrlStr = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/pay");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("paymentId", webOrderNo);
        queryParams.put("code", code);
        queryParams.put("totalAmount", totalAmount.toPlainString());
        queryParams.put("paymethodCode", payMethod.getCode());
        List<AliPayProductItem> aliPayProducts = OnlinePayApi.toAliPayProductItems(products);
        if (ListUtils.isNotEmpty(aliPayProducts)) {
            queryParams.put("products", aliPayProducts);
        }
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            queryParams.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void success(ApiRespondData responseData) {
                if (responseData.isSuccess()) {
                    OnlinePayApi.handlePayStatus((SdkOnlinePayResult) responseData.getResult(), payMethod, callback, 0);
                } else {
                    String msg = StringUtil.isNotNullOrEmpty(responseData.getAllErrorMessage()) ? responseData.getAllErrorMessage() : "支付失败，请重试";
                    callback.payFail(msg);
                }
            }

            @Override
            public void error(ApiRespondData responseData) {
                String msg = StringUtil.isNotNullOrEmpty(responseData.getAllErrorMessage()) ? responseData.getAllErrorMessage() : "支付失败，请重试";
                callback.payFail(msg);
            }
        };
        RequestHelper.postRequestWithHeaders(payQrUrlStr, null, context, queryParams, SdkOnlinePayResult.class, 13, ApiRequest.retryPolicy5s23(), responseListener);

        LogService.getInstance().log("<<<新>>>在线支付PayOnline222：" + JsonHelper.getGson().toJson(queryParams));
    }

    /**
     * Starts a payment in which the POS scans the customer's code. totalAmount is added as a
     * BigDecimal and paymentId as a string, together with the device remark.
     */
    public static void postScanClientPay(long paymentId, BigDecimal totalAmount, String paymethod, String code, String tag, RetryPolicy retryPolicy) {
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/posscanclient");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("totalAmount", totalAmount);
        queryParams.put("paymentId", String.valueOf(paymentId));
        queryParams.put("paymethod", paymethod);
        queryParams.put("code", code);
        queryParams.put("remark", DeviceUtil.getRemark());

        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            queryParams.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }

        Request<?> request = new ApiRequest<>(urlStr, queryParams, PosScanClientRespone.class, tag);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);

        LogService.getInstance().log("在线支付posscanclient：" + JsonHelper.getGson().toJson(queryParams));
    }

    /**
     * Requests a QR code that offers every pay method in paymethodList. The reply is parsed as
     * PayQrCodeData.
     */
    public static void requestCustomerPayQrCode(long paymentId, BigDecimal totalAmount, List<String> paymethodList,
                                                RetryPolicy retryPolicy, String tag) {
        Logger.printChunked("getCustomerPayQrCode paymethods = " + paymethodList);
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("totalAmount", totalAmount);
        queryParams.put("paymentId", String.valueOf(paymentId));
        queryParams.put("paymethods", paymethodList);
        queryParams.put("remark", DeviceUtil.getRemark());
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            queryParams.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }

        Request<?> request = new ApiRequest<>(urlStr, queryParams, PayQrCodeData.class, tag);
        // The null check comes before setRetryPolicy, so a caller may pass null and get
        // retryPolicy30sNone.
        if (retryPolicy == null) {
            retryPolicy = ApiRequest.retryPolicy30sNone();
        }
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);

        LogService.getInstance().log("在线支付clientscanpos：" + JsonHelper.getGson().toJson(queryParams));
    }

    /**
     * Maps a name to a payment for the sale's totalDiscount. Fixed names are tried first, then the
     * online list, then the pay method table, and anything else becomes 现金 with code 1.
     * payMethodName must not be null, since equals is called on it.
     */
    public static SdkTicketPayment buildTicketPayment(String payMethodName) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setAmount(RamState.sessionData.saleData.totalDiscount);

        // The first five tests use equals and the rest use contains. So 支付宝 matches only exactly,
        // while a name such as 储值卡A is caught by contains. These fixed branches set no name on the
        // payment, unlike the list lookups.
        if (payMethodName.equals("alipayInStore")) {
            payment.setPayMethod("clientScanAliPay");
            payment.setPayMethodCode(11);
            return payment;
        }
        if (payMethodName.equals("支付宝")) {
            payment.setPayMethod("clientScanAliPay");
            payment.setPayMethodCode(15);
            return payment;
        }
        if (payMethodName.equals("wxpayInStore")) {
            payment.setPayMethod("clientScanWxPay");
            payment.setPayMethodCode(13);
            return payment;
        }
        if (payMethodName.equals("微信")) {
            payment.setPayMethod("clientScanWxPay");
            payment.setPayMethodCode(14);
            return payment;
        }
        if (payMethodName.equals("京东")) {
            payment.setPayMethod("clientScanJdPay");
            payment.setPayMethodCode(16);
            return payment;
        }
        if (payMethodName.contains("储值卡")) {
            payment.setPayMethod("储值卡");
            payment.setPayMethodCode(2);
            return payment;
        }
        if (payMethodName.contains("支付宝刷脸")) {
            payment.setPayMethod("支付宝刷脸");
            payment.setPayMethodCode(-1100);
            return payment;
        }
        if (payMethodName.contains("厦门市民卡")) {
            payment.setPayMethod("厦门市民卡");
            payment.setPayMethodCode(-327);
            return payment;
        }
        if (payMethodName.contains("迪科远望刷卡机")) {
            payment.setPayMethod("迪科远望刷卡机");
            payment.setPayMethodCode(-1111);
            return payment;
        }
        if (payMethodName.contains("正元刷卡机")) {
            payment.setPayMethod("正元刷卡机");
            payment.setPayMethodCode(-1151);
            return payment;
        }
        if (payMethodName.contains("工行智慧收银")) {
            payment.setPayMethod("工行智慧收银");
            payment.setPayMethodCode(-1163);
            return payment;
        }
        if (payMethodName.contains("神思朗方刷卡机")) {
            payment.setPayMethod("神思朗方刷卡机");
            payment.setPayMethodCode(-2000);
            return payment;
        }
        //在线支付列表匹配
        SdkTicketPayment matchedPayment = findPayMethodInAppList(payMethodName);
        if (matchedPayment != null) {
            return matchedPayment;
        }
        //支付方法表匹配
        matchedPayment = findPayMethodByName(payMethodName);
        if (matchedPayment != null) {
            return matchedPayment;
        }
        payment.setPayMethod("现金");
        payment.setPayMethodCode(1);
        return payment;
    }

    /**
     * Makes at most one callback. Status 3 returns payMethod through onPayMethodSelected. Statuses
     * 4 to 6, and any unknown status, call payFail. For status 2, processType 0 completes, 1
     * reports an error, and any other value calls nothing.
     */
    public static void handlePayStatus(SdkOnlinePayResult result, final SdkCustomerPayMethod payMethod,
                                       final PayCallback callback, int processType) {
        int status = result.getPayStatus();
        switch (status) {
            case 2://成功
                if (processType == 0) {
                    callback.onComplete();
                } else if (processType == 1) {
                    callback.payFail("该单据状态出错");
                }
                break;
            case 3://等待支付
                callback.onPayMethodSelected(payMethod);
                break;
            case 4://支付单关闭
                callback.payFail("该单据已经关闭");
                break;
            case 5://支付单取消
                callback.payFail("该单据已经取消");
                break;
            case 6://支付单已退款
                callback.payFail("该单据已经退款");
                break;
            default:
                callback.payFail("支付失败，请重试");
                break;
        }
    }
}
