/*
 * Sends refund requests to the store API's unified-payment refund or to the pay server's refund,
 * each queued with the caller's tag and no reply class. refundByOrderSource branches on whether a
 * web order number exists. refundDispatch, refundByMode and refundByPayment then take the pay
 * server route when AppSettings.pointExchangeEnabled is set.
 */
package app.customer;

import android.text.TextUtils;

import app.data.dao.OrderCache;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.Request;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RefundApi {
    /**
     * Refunds by web order number, with the amount formatted by NumberUtils.formatAmount. Unlike
     * refundOnlineOrder, this method sets no retry policy.
     */
    public static void refundWebOrder(String webOrderNo, BigDecimal totalAmount, String tag) {
        String refundUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/refund");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("webOrderNo", webOrderNo);
        queryParams.put("totalAmount", NumberUtils.formatAmount(totalAmount));

        ApiRequest refundRequest = new ApiRequest<>(refundUrl, queryParams, null, tag);
        ManagerApp.getRequestQueue().add(refundRequest);
    }

    public static void refundOnlineOrder(String localOrderNo, String webOrderNo, Long paymentId,
                                         Integer paymethodCode, BigDecimal totalAmount, String tag) {
        String refundUrl = ApiUrls.concatUrl(ApiUrls.PayUrl, "/payment/refund");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        // Only one identifier is sent, in this order of priority: localOrderNo, then webOrderNo,
        // then paymentId with paymethodCode. When both order numbers are present, only
        // localOrderNo is sent.
        if (StringUtil.isNotNullOrEmpty(localOrderNo)) {
            queryParams.put("localOrderNo", localOrderNo);
        } else if (StringUtil.isNotNullOrEmpty(webOrderNo)) {
            queryParams.put("webOrderNo", webOrderNo);
        } else {
            queryParams.put("paymentId", paymentId);
            queryParams.put("paymethodCode", paymethodCode);
        }
        // The amount is added as a raw BigDecimal, not through formatAmount as on the store API
        // routes.
        queryParams.put("totalAmount", totalAmount);

        Request<?> refundRequest = new ApiRequest<>(refundUrl, queryParams, null, tag);
        refundRequest.setRetryPolicy(ApiRequest.retryPolicy10s5());
        ManagerApp.getRequestQueue().add(refundRequest);
    }

    public static void refundDispatch(String localOrderNo, String webOrderNo, Long paymentId,
                                      Integer paymethodCode, BigDecimal totalAmount, String tag) {
        if (AppSettings.pointExchangeEnabled) {
            refundOnlineOrder(localOrderNo, webOrderNo, paymentId, paymethodCode, totalAmount, tag);
        } else {
            refundWebOrder(webOrderNo, totalAmount, tag);
        }
    }

    /**
     * When the flag is off, paymentId is unboxed for refundTicket, so it must be non-null on that
     * path.
     */
    public static void refundByMode(String localOrderNo, String webOrderNo, Long paymentId,
                                    Integer paymethodCode, BigDecimal totalAmount, String tag) {
        if (AppSettings.pointExchangeEnabled) {
            refundOnlineOrder(localOrderNo, webOrderNo, paymentId, paymethodCode, totalAmount, tag);
        } else {
            refundTicket(paymentId, totalAmount, tag);
        }
    }

    /**
     * Refunds a POS payment by ticket id and pay method. The web order number is added only when
     * the cached order for orderNo exists and has pay type 2.
     */
    public static void refundPosPayment(final BigDecimal totalAmount, final long ticketUid, final int paymethodCode,
                                        String orderNo, String tag) {
        String refundUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/payment/refund");
        Map<String, Object> queryParams = new HashMap<>(ApiUrls.CachedValues);
        queryParams.put("totalAmount", totalAmount);
        queryParams.put("ticketUid", ticketUid);  //设置支付单ID
        queryParams.put("paymethodCode", paymethodCode);  //设置支付方式

        if (!TextUtils.isEmpty(orderNo)) {
            Productorder webOrder = OrderCache.getInstance().queryByOrderNo(orderNo);
            if (webOrder != null && webOrder.getPayType() != null && webOrder.getPayType() == 2) {
                queryParams.put("webOrderNo", orderNo);  //设置网单ID
            }
        }

        ApiRequest refundRequest = new ApiRequest<>(refundUrl, queryParams, null, tag);
        ManagerApp.getRequestQueue().add(refundRequest);
    }

    public static void refundByPayment(String localOrderNo, String webOrderNo, Long paymentId,
                                       SdkTicketPayment payment, BigDecimal totalAmount, String tag) {
        // General face-pay payments take the pay server route even when the flag is off. Other
        // payments go to refundPosPayment, which receives webOrderNo as the order number to look
        // up in the cache.
        if (AppSettings.pointExchangeEnabled || payment.isGeneralFacePay()) {
            refundOnlineOrder(localOrderNo, webOrderNo, paymentId, payment.getPayMethodCode(), totalAmount, tag);
        } else {
            refundPosPayment(totalAmount, paymentId, payment.getPayMethodCode(), webOrderNo, tag);
        }
    }

    /**
     * Uses the same endpoint as refundWebOrder, but is keyed by paymentId as a string instead of
     * by webOrderNo.
     */
    public static void refundTicket(long paymentId, BigDecimal amount, String tag) {
        String urlStr = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "/pos/v1/UnifiedPayment/refund");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("paymentId", String.valueOf(paymentId));
        params.put("totalAmount", NumberUtils.formatAmount(amount));
        ApiRequest request = new ApiRequest<>(urlStr, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 退款，根据是否有网单号区分退款业务
     *
     * @param localOrderNo 本地单号
     * @param webOrderNo   网单id
     * @param paymentId    支付id
     * @param paymethodCode  支付code
     * @param amount       退款金额
     * @param tag          请求tag
     */
    public static void refundByOrderSource(String localOrderNo, String webOrderNo, Long paymentId,
                                           Integer paymethodCode, BigDecimal amount, String tag) {
        // With a web order number, localOrderNo is passed as null, so refundOnlineOrder keys on
        // webOrderNo. Without one, webOrderNo is passed as null, so it keys on localOrderNo or
        // falls back to paymentId.
        if (StringUtil.isNotNullOrEmpty(webOrderNo)) {
            refundDispatch(null, webOrderNo, paymentId, paymethodCode, amount, tag);
        } else {
            refundByMode(localOrderNo, null, paymentId, paymethodCode, amount, tag);
        }
    }
}
