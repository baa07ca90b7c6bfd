/*
 * Builds request bodies for the store API and the pay service and queues them as ApiRequest
 * objects on the app's shared request queue. It also turns payment method labels into
 * SdkTicketPayment records, converts products to line items and sorts pay methods by how they
 * refund. Every request method starts from a fresh copy of ApiUrls.CachedValues, adds its own
 * fields and then queues the request, passing the caller's tag and a response class. Only
 * payOnlineWithCallback handles the reply here, routing it through handlePayResult to a
 * PayCallback. Shared state is read from RamState (cashier login, current sale, pay method lists,
 * online pay codes) and AppSettings.appName.
 */
package cn.valririo.www.order;

import android.content.Context;
import android.text.TextUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.OnlinePayExtParams;
import cn.valririo.www.mo.Product;
import cn.valririo.www.service.log.LogService;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlinePayRequests {

    /**
     * Polls the QrCodePayment WaitForUserPaying endpoint with the default retry policy.
     * waitForUserPaying targets the UnifiedPayment variant and takes its policy from the caller.
     */
    public static void waitQrCodePaying(String localOrderNo, String tag) {
        Logger.info("waitOnlinePayStatus localOrderNo = " + localOrderNo);

        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/QrCodePayment/WaitForUserPaying");
        // Copying into a new HashMap leaves the shared CachedValues map unchanged when the fields
        // below are added; every request method repeats this step.
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("localOrderNo", localOrderNo);
        ApiRequest request = new ApiRequest<>(url, data, PayWaitResult.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Asks the store API for a QR code the customer scans, offering the listed pay method keys,
     * and parses the reply as PayQrCodeData. paymentId is sent as a string, and remark carries the
     * device serial number.
     */
    public static void getCustomerPayQrCode(long paymentId, BigDecimal totalAmount, List<String> posKeys, RetryPolicy retryPolicy, String tag) {
        Logger.info("getCustomerPayQrCode paymethods = " + posKeys);

        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("totalAmount", totalAmount);
        data.put("paymentId", String.valueOf(paymentId));
        data.put("paymethods", posKeys);
        data.put("remark", DeviceUtil.getSerialNumber());
        // cashierNumber is added only when a cashier is logged in, so before login the body just
        // lacks the key instead of failing on a null cashier.
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            data.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }
        ApiRequest request = new ApiRequest<>(url, data, PayQrCodeData.class, tag);
        // A null retryPolicy falls back to ApiRequest.payRetryPolicy(), so callers may pass null
        // to get the usual pay behaviour.
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        } else {
            request.setRetryPolicy(ApiRequest.payRetryPolicy());
        }
        ManagerApp.getRequestQueue().add(request);

        // The request is queued before the body is written to the local log, so a failure while
        // logging cannot keep the request from being sent.
        LogService.getInstance().writeLog("在线支付clientscanpos：" + JsonHelper.getGson().toJson(data));
    }

    /**
     * 用扫到的付款码发起收款
     *
     * @param paymentId
     * @param totalAmount
     * @param tag
     */
    public static void posScanClientPay(long paymentId, BigDecimal totalAmount, String paymethod, String code, String tag, RetryPolicy retryPolicy) {
        // Sends a scanned customer payment code with a single pay method and parses the reply as
        // SdkOnlinePayResult. Unlike getCustomerPayQrCode, the given retryPolicy is applied as is,
        // with no fallback.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/posscanclient");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("totalAmount", totalAmount);
        data.put("paymentId", String.valueOf(paymentId));
        data.put("paymethod", paymethod);
        data.put("code", code);
        data.put("remark", DeviceUtil.getSerialNumber());
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            data.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }
        ApiRequest request = new ApiRequest<>(url, data, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);

        LogService.getInstance().writeLog("在线支付posscanclient：" + JsonHelper.getGson().toJson(data));
    }

    /**
     * 等待用户完成扫码支付
     * @param localOrderNo 本地订单号
     * @param tag
     * @param retryPolicy
     */
    public static void waitForUserPaying(String localOrderNo, String tag, RetryPolicy retryPolicy) {
        Logger.info("waitForUserPayingStatus localOrderNo = " + localOrderNo);

        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/WaitForUserPaying");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("localOrderNo", localOrderNo);
        // The reply is parsed as PayWaitResult, the same type waitQrCodePaying uses, so the same
        // handling code can serve either endpoint.
        ApiRequest request = new ApiRequest<>(url, data, PayWaitResult.class, tag);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 取消在线支付业务单据，只传入非空的参数
     *
     * @param localOrderNo 本地订单号
     * @param paymentId    在线支付流水号
     */
    public static void cancelUnifiedPayment(String localOrderNo, String paymentId, String tag) {
        Logger.info("waitForUserPayingStatus localOrderNo = " + localOrderNo);

        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        // When both values are empty, the body holds only the cached values. Example: localOrderNo
        // "" and paymentId "123" adds only paymentId.
        if (!StringUtil.isEmpty(localOrderNo)) {
            data.put("localOrderNo", localOrderNo);
        }
        if (!StringUtil.isEmpty(paymentId)) {
            data.put("paymentId", paymentId);
        }
        //使用PayCancelData
        ApiRequest request = new ApiRequest<>(url, data, PayCancelData.class, tag);
        // Uses unifiedCancelRetryPolicy, while the other two cancel methods use cancelRetryPolicy.
        request.setRetryPolicy(ApiRequest.unifiedCancelRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
    }


    /**
     * 按在线支付流水号和业务类型取消支付，tag 后追加 onlinePayCancel
     */
    public static void cancelOnlinePayment(String paymentId, String businessType, String tag) {
        // Calls the UnifiedPayment cancel path but always puts both keys, even when they are null,
        // and parses the reply as SdkOnlinePayCancelResult rather than PayCancelData.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/UnifiedPayment/cancel");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("paymentId", paymentId);
        data.put("businessType", businessType);
        ApiRequest request = new ApiRequest<>(url, data, SdkOnlinePayCancelResult.class, tag + "onlinePayCancel");
        request.setRetryPolicy(ApiRequest.cancelRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
    }


    /**
     * 通过支付服务取消支付，tag 后追加 onlinePayCancel
     */
    public static void cancelPaymentByLocalOrder(String localOrderNo, Long paymentId, Integer paymethodCode, String tag) {
        // Goes to the pay service rather than the store API. All three keys are put even when
        // null, which the boxed parameter types allow.
        String url = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/cancel");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("localOrderNo", localOrderNo);
        data.put("paymentId", paymentId);
        data.put("paymethodCode", paymethodCode);
        ApiRequest request = new ApiRequest<>(url, data, SdkOnlinePayResult.class, tag + "onlinePayCancel");
        request.setRetryPolicy(ApiRequest.cancelRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
    }


    /**
     * /pos/v1/payment/PayOnline/ 请求在线支付，businessType 不会被发送
     */
    public static void payOnlineByTicket(long paymentId, String code,
                                         BigDecimal totalAmount, int paymethodCode,
                                         int businessType,
                                         List<Product> lstProduct, String tag) {
        // The paymentId argument is sent under the key ticketUid. totalAmount is sent through
        // toPlainString, so a value of 1E+2 goes out as "100" rather than in exponent form;
        // totalAmount must not be null.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/payment/PayOnline/");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("ticketUid", paymentId);
        data.put("code", code);
        data.put("totalAmount", totalAmount.toPlainString());
        data.put("paymethodCode", paymethodCode);
        // toAliPayProductItems returns null for a list that ListUtils treats as empty, so in that
        // case products is left out of the body rather than sent empty.
        List<AliPayProductItem> aliPayProductItems = toAliPayProductItems(lstProduct);
        if (ListUtils.isNotEmpty(aliPayProductItems)) {
            data.put("products", aliPayProductItems);
        }
        Logger.info("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(url, data, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);

        LogService.getInstance().writeLog("在线支付PayOnline：" + JsonHelper.getGson().toJson(data));
    }

    /**
     * /payment/query
     * 如果要查询流水状态，使用这个
     */
    public static void queryPayment(String paymentId, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/query");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        // The value passed as paymentId is sent under the key localOrderNo.
        data.put("localOrderNo", paymentId);
        ApiRequest request = new ApiRequest<>(url, data, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Maps a payment method label to an SdkTicketPayment whose amount is always the current sale's
     * totalDiscount. The first five labels must match exactly, and the rest match when the label
     * contains the text. Branch order therefore decides ties: a label containing two listed texts
     * takes the earlier branch. payMethod must not be null, since equals is called on it first.
     */
    public static SdkTicketPayment buildTicketPayment(String payMethod) {
        SdkTicketPayment cashierTicketPayment = new SdkTicketPayment();
        cashierTicketPayment.setAmount(RamState.sessionData.saleData.totalDiscount);
        // The built-in branches set only the pay method and code, not the name. Only the two
        // lookup methods below fill in the name.
        if (payMethod.equals("支付宝")) {
            cashierTicketPayment.setPayMethod("clientScanAliPay");
            cashierTicketPayment.setPayMethodCode(15);
        } else if (payMethod.equals("alipayInStore")) {
            cashierTicketPayment.setPayMethod("clientScanAliPay");
            cashierTicketPayment.setPayMethodCode(11);
        } else if (payMethod.equals("wxpayInStore")) {
            cashierTicketPayment.setPayMethod("clientScanWxPay");
            cashierTicketPayment.setPayMethodCode(13);
        } else if (payMethod.equals("微信")) {
            cashierTicketPayment.setPayMethod("clientScanWxPay");
            cashierTicketPayment.setPayMethodCode(14);
        } else if (payMethod.equals("京东")) {
            cashierTicketPayment.setPayMethod("clientScanJdPay");
            cashierTicketPayment.setPayMethodCode(16);
        } else if (payMethod.contains("储值卡")) {
            cashierTicketPayment.setPayMethod("储值卡");
            cashierTicketPayment.setPayMethodCode(2);
        } else if (payMethod.contains("支付宝刷脸")) {
            cashierTicketPayment.setPayMethod("支付宝刷脸");
            cashierTicketPayment.setPayMethodCode(-1100);
        } else if (payMethod.contains("厦门市民卡")) {
            cashierTicketPayment.setPayMethod("厦门市民卡");
            cashierTicketPayment.setPayMethodCode(-327);
        } else if (payMethod.contains("迪科远望刷卡机")) {
            cashierTicketPayment.setPayMethod("迪科远望刷卡机");
            cashierTicketPayment.setPayMethodCode(-1111);
        } else if (payMethod.contains("正元刷卡机")) {
            cashierTicketPayment.setPayMethod("正元刷卡机");
            cashierTicketPayment.setPayMethodCode(-1151);
        } else if (payMethod.contains("工行智慧收银")) {
            cashierTicketPayment.setPayMethod("工行智慧收银");
            cashierTicketPayment.setPayMethodCode(-1163);
        } else if (payMethod.contains("神思朗方刷卡机")) {
            cashierTicketPayment.setPayMethod("神思朗方刷卡机");
            cashierTicketPayment.setPayMethodCode(-2000);
        } else if (payMethod.contains("兰大小精灵刷卡")) {
            cashierTicketPayment.setPayMethod("兰大小精灵刷卡");
            cashierTicketPayment.setPayMethodCode(-1169);
        } else if (payMethod.contains("兰大小精灵扫码")) {
            cashierTicketPayment.setPayMethod("兰大小精灵扫码");
            cashierTicketPayment.setPayMethodCode(-1171);
        } else if (payMethod.contains("新中新刷卡机")) {
            cashierTicketPayment.setPayMethod("新中新刷卡机");
            cashierTicketPayment.setPayMethodCode(-2001);
        } else if (payMethod.contains("银豹协议刷卡机")) {
            cashierTicketPayment.setPayMethod("银豹协议刷卡机");
            cashierTicketPayment.setPayMethodCode(-2002);
        } else if (payMethod.contains("补贴")) {
            cashierTicketPayment.setPayMethod("补贴");
            cashierTicketPayment.setPayMethodCode(-2003);
        } else if (payMethod.contains("新开普A711刷卡机")) {
            cashierTicketPayment.setPayMethod("新开普A711刷卡机");
            cashierTicketPayment.setPayMethodCode(-2004);
        } else if (payMethod.contains("银联刷卡收银台")) {
            cashierTicketPayment.setPayMethod("银联刷卡收银台");
            cashierTicketPayment.setPayMethodCode(-2005);
        } else if (payMethod.contains("刷脸收银台")) {
            cashierTicketPayment.setPayMethod("刷脸收银台");
            cashierTicketPayment.setPayMethodCode(-2006);
        } else if (payMethod.contains("银联卡")) {
            cashierTicketPayment.setPayMethod("银联卡");
            cashierTicketPayment.setPayMethodCode(3);
        } else if (payMethod.contains("预付卡")) {
            cashierTicketPayment.setPayMethod("预付卡");
            cashierTicketPayment.setPayMethodCode(48);
        } else {
            // Labels matching no built-in text are looked up by exact name, first in
            // RamState.payMethods and then in RamState.activePayMethods. If neither list holds the
            // label, the payment falls back to code 1, the code getCashAmount also treats as cash.
            SdkTicketPayment customerMethodPayment = findCustomerPayMethodTicketPayment(payMethod);
            if (customerMethodPayment != null)
                return customerMethodPayment;
            SdkTicketPayment cashierMethodPayment = findCashierPayMethodTicketPayment(payMethod);
            if (cashierMethodPayment != null)
                return cashierMethodPayment;
            cashierTicketPayment.setPayMethod("现金");
            cashierTicketPayment.setPayMethodCode(1);
        }
        return cashierTicketPayment;
    }

    /**
     * Returns the first entry of RamState.payMethods whose name equals payMethod exactly, copied
     * into a new SdkTicketPayment with its API name, code and the sale's totalDiscount. An empty
     * or null label, or no match, gives null. This list is iterated without an emptiness check, so
     * RamState.payMethods must not be null here.
     */
    public static SdkTicketPayment findCustomerPayMethodTicketPayment(String payMethod) {
        //根据支付方式从customerPayMethods中找具体的内容
        if (!TextUtils.isEmpty(payMethod)) {
            for (SdkCustomerPayMethod sdkCustomerPayMethod : RamState.payMethods) {
                if (payMethod.equals(sdkCustomerPayMethod.getName())) {
                    SdkTicketPayment cashierTicketPayment = new SdkTicketPayment();
                    cashierTicketPayment.setName(payMethod);
                    cashierTicketPayment.setPayMethod(sdkCustomerPayMethod.getApiName());
                    cashierTicketPayment.setPayMethodCode(sdkCustomerPayMethod.getCode());
                    cashierTicketPayment.setAmount(RamState.sessionData.saleData.totalDiscount);
                    return cashierTicketPayment;
                }
            }
        }
        return null;
    }

    public static SdkTicketPayment findCashierPayMethodTicketPayment(String payMethod) {
        //根据支付方式从cashierPayMethods中找具体的内容
        if (!TextUtils.isEmpty(payMethod)) {
            // The same lookup runs over RamState.activePayMethods, except that a list ListUtils
            // reports as empty is skipped and yields null.
            List<SdkCustomerPayMethod> list = RamState.activePayMethods;
            if (ListUtils.isNotEmpty(list)) //收银员支付选项
                for (SdkCustomerPayMethod sdkCustomerPayMethod : list) {
                    if (payMethod.equals(sdkCustomerPayMethod.getName())) {
                        SdkTicketPayment cashierTicketPayment = new SdkTicketPayment();
                        cashierTicketPayment.setName(payMethod);
                        cashierTicketPayment.setPayMethod(sdkCustomerPayMethod.getApiName());
                        cashierTicketPayment.setPayMethodCode(sdkCustomerPayMethod.getCode());
                        cashierTicketPayment.setAmount(RamState.sessionData.saleData.totalDiscount);
                        return cashierTicketPayment;
                    }
                }
        }
        return null;
    }

    /**
     * Converts cart products into AliPayProductItem line items, one per product and in the same
     * order. It returns null when ListUtils reports the list as empty. Each product must carry an
     * SdkProduct and a non-null quantity.
     */
    public static List<AliPayProductItem> toAliPayProductItems(List<Product> products) {
        if (ListUtils.isNotEmpty(products)) {
            List<AliPayProductItem> aliPayProductItems = new ArrayList<>(products.size());
            for (Product product : products) {
                AliPayProductItem aliPayProductItem = new AliPayProductItem();
                SdkProduct sdkProduct = product.getSdkProduct();
                aliPayProductItem.setBarcode(sdkProduct.getBarcode());
                aliPayProductItem.setName(sdkProduct.getName());
                aliPayProductItem.setQuantity(product.getQty());
                aliPayProductItem.setRemark(product.getRemarks());
                aliPayProductItem.setItemDesc(sdkProduct.getDescription());
                // The unit price is the line amount divided by the quantity, rounded to two places
                // half up: an amount of 10.00 over a quantity of 3 gives 3.33. A zero or negative
                // quantity is not divided; the SdkProduct sell price is used instead.
                if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    aliPayProductItem.setPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_UP));
                } else {
                    aliPayProductItem.setPrice(sdkProduct.getSellPrice());
                }
                aliPayProductItems.add(aliPayProductItem);
            }
            return aliPayProductItems;
        }
        return null;
    }

    /**
     * Returns the amount of the first payment whose pay method code is 1, not a sum, so later
     * code-1 entries are ignored. ZERO comes back for an empty list or when nothing matches. Each
     * entry needs a non-null SdkCustomerPayMethod and code.
     */
    public static BigDecimal getCashAmount(List<CashierTicketPayment> list) {
        BigDecimal result = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(list)) {
            for (CashierTicketPayment p : list) {
                // 1 为现金支付
                if (p.getSdkCustomerPayMethod().getCode().intValue() == 1) {
                    result = p.getAmount();
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isBankCardNumber(String cardNumber) {
        // Accepts a number only when it is 16 to 24 characters long inclusive and starts with one
        // of the prefixes 25 through 30. Example: an 18-character number starting with 28 passes,
        // while a 15-character one, or one starting with 31, fails.
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 16 || cardNumber.length() > 24) {
            return false;
        }

        if (cardNumber.startsWith("25")
                || cardNumber.startsWith("26")
                || cardNumber.startsWith("27")
                || cardNumber.startsWith("28")
                || cardNumber.startsWith("29")
                || cardNumber.startsWith("30")) {
            return true;
        }

        return false;
    }

    public static boolean isLandiErpPayMethod(int payMethodCode) {
        // True only when the code is in RamState.onlinePayMethodCodes and the app runs as
        // landiERP. isFuiouPayMethod applies the same test for fuiou, so for a given
        // AppSettings.appName at most one of the two can hold.
        return RamState.onlinePayMethodCodes.contains(payMethodCode) && "landiERP".equals(AppSettings.appName);
    }

    public static boolean isFuiouPayMethod(int payMethodCode) {
        return RamState.onlinePayMethodCodes.contains(payMethodCode) && "fuiou".equals(AppSettings.appName);
    }

    /**
     * Pay methods of an acquiring terminal (landiERP, fuiou) refund in proportion to the part of
     * the ticket not yet refunded. A null code is not one of them.
     */
    public static boolean isRatioRefundPay(Integer payMethodCode) {
        // The null test comes first, so the short-circuit stops before the Integer is unboxed into
        // the int parameter of the checks.
        return payMethodCode != null && (isLandiErpPayMethod(payMethodCode) || isFuiouPayMethod(payMethodCode));
    }

    /**
     * Pay methods whose single refund may not go below 0.01 (fuiou).
     */
    public static boolean isMinAmountRefundPay(Integer payMethodCode) {
        // Uses the same null guard as isRatioRefundPay, but only the fuiou test applies.
        return payMethodCode != null && isFuiouPayMethod(payMethodCode);
    }

    public static void payOnline(long paymentId, String code, BigDecimal totalAmount, int paymethodCode, List<Product> payProducts, String tag) {
        // Uses the default retry policy. payOnlineWithPolicy in turn passes null businessType and
        // extraData to payOnlineFull, which builds and queues the request.
        payOnlineWithPolicy(paymentId, code, totalAmount, paymethodCode, payProducts, tag, ApiRequest.defaultRetryPolicy());
    }

    public static void payOnlineWithPolicy(long paymentId, String code, BigDecimal totalAmount, int paymethodCode, List<Product> payProducts, String tag, RetryPolicy retryPolicy) {
        payOnlineFull(paymentId, code, totalAmount, paymethodCode, payProducts, null, null, tag, retryPolicy);
    }

    public static void payOnlineFull(long paymentId, String code, BigDecimal totalAmount, int paymethodCode, List<Product> payProducts, String businessType, String extraData, String tag, RetryPolicy retryPolicy) {
        // Posts to the pay service /payment/pay path. businessType and extraData are put even when
        // null, while products is left out when no line items result.
        String url = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/pay");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("paymentId", paymentId);
        data.put("code", code);
        data.put("totalAmount", totalAmount.toPlainString());
        data.put("paymethodCode", paymethodCode);
        List<AliPayProductItem> aliPayProductItems = toAliPayProductItems(payProducts);
        if (ListUtils.isNotEmpty(aliPayProductItems)) {
            data.put("products", aliPayProductItems);
        }
        data.put("businessType", businessType);
        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            data.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }
        data.put("extraData", extraData);
        // The ext params are built from the current sale's remark text and the pay method code, so
        // RamState.sessionData must hold a sale when this runs.
        OnlinePayExtParams extParams = new OnlinePayExtParams();
        extParams.setOrderRemarkByPayMethodCode(RamState.sessionData.saleData.remarkText, paymethodCode);
        data.put("extParams", extParams);

        Logger.info("onlinePay new ApiRequest");
        ApiRequest request = new ApiRequest<>(url, data, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);
        LogService.getInstance().writeLog("<<<新>>>在线支付PayOnline：" + JsonHelper.getGson().toJson(data));
    }

    /**
     * Builds the same /payment/pay body as payOnlineFull, minus businessType and extraData. It
     * sends the body through ApiClient with payCallbackRetryPolicy and reports to payCallback
     * instead of relying on a tag. onlinePayMethod supplies the pay method code and is handed back
     * on success.
     */
    public static void payOnlineWithCallback(Context context, long paymentId, String code, BigDecimal totalAmount, SdkCustomerPayMethod onlinePayMethod, List<Product> payProducts, final PayCallback payCallback) {
        String url = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/pay");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("paymentId", paymentId);
        data.put("code", code);
        data.put("totalAmount", totalAmount.toPlainString());
        data.put("paymethodCode", onlinePayMethod.getCode());
        List<AliPayProductItem> aliPayProductItems = toAliPayProductItems(payProducts);
        if (ListUtils.isNotEmpty(aliPayProductItems)) {
            data.put("products", aliPayProductItems);
        }

        if (RamState.cashierData != null && RamState.cashierData.getLoginCashier() != null) {
            data.put("cashierNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        }

        OnlinePayExtParams extParams = new OnlinePayExtParams();
        extParams.setOrderRemarkByPayMethodCode(RamState.sessionData.saleData.remarkText, onlinePayMethod.getCode());
        data.put("extParams", extParams);

        ApiClient.request(url, null, context, data, SdkOnlinePayResult.class,
                13, ApiRequest.payCallbackRetryPolicy(), new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        // A reply the server marks successful must still pass the pay status check
                        // in handlePayResult with request type 0. An unsuccessful reply fails with
                        // the server's combined error message, or with a generic retry prompt when
                        // that message is empty.
                        if (respondData.isSuccess()) {
                            handlePayResult((SdkOnlinePayResult) respondData.getResult(), onlinePayMethod, payCallback, 0);
                        } else {
                            String message;
                            if (StringUtil.isNotEmpty(respondData.getAllErrorMessage())) {
                                message = respondData.getAllErrorMessage();
                            } else {
                                message = "支付失败，请重试";
                            }
                            payCallback.payFail(message);
                        }

                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        // Transport errors end the same way as a rejected reply, so payCallback
                        // gets a single payFail carrying the best message available.
                        String message;
                        if (StringUtil.isNotEmpty(respondData.getAllErrorMessage())) {
                            message = respondData.getAllErrorMessage();
                        } else {
                            message = "支付失败，请重试";
                        }
                        payCallback.payFail(message);
                    }
                });

        LogService.getInstance().writeLog("<<<新>>>在线支付PayOnline222：" + JsonHelper.getGson().toJson(data));
    }

    /**
     * requestType 为 0 时表示支付请求的结果，状态 2 回调成功；为 1 时状态 2 视为出错
     */
    public static void handlePayResult(SdkOnlinePayResult payResult, SdkCustomerPayMethod onlinePayMethod, PayCallback payCallback, int requestType) {
        // Dispatches on pay status. Status 3 asks the caller to retry, and status 2 means success
        // only for request type 0. Statuses 4, 5 and 6 fail with their own messages, and any other
        // status fails with the generic retry prompt. payResult must not be null.
        int payStatus = payResult.getPayStatus();
        switch (payStatus) {
            case 3:
                payCallback.onRetry();
                break;
            case 2:
                // With status 2 and a requestType other than 0 or 1, no callback is made at all,
                // so callers must pass only those two values.
                if (requestType == 0) {
                    payCallback.onSuccess(onlinePayMethod);
                } else if (requestType == 1) {
                    payCallback.payFail("该单据状态出错");
                }
                break;
            case 5:
                payCallback.payFail("该单据已经取消");
                break;
            case 4:
                payCallback.payFail("该单据已经关闭");
                break;
            case 6:
                payCallback.payFail("该单据已经退款");
                break;
            default:
                payCallback.payFail("支付失败，请重试");
        }
    }
}
