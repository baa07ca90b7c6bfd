/*
 * Sends supplier and purchase requests to the wholesale API. Each method builds the endpoint URL,
 * starts its parameters from a copy of ApiUrls.CachedValues and adds its own fields. It then
 * serializes the map with Gson, signs that JSON with the account password, and queues an
 * ApiRequest with the URL, map, expected response type, caller's tag and signature, using
 * retryPolicy60sTwice. Nothing is returned; the call ends once the request is queued, and the tag
 * is what lets a caller pick out its response.
 */
package app.common.util;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.WholesaleLastSupplier;
import cn.valririo.www.vo.WholesaleSupplierOrder;
import cn.valririo.www.vo.WholesaleSupplierPagesResult;
import cn.valririo.www.vo.WholesaleSupplierSettlementOrder;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.CryptoUtil;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;

public final class SupplierApi {

    public static final SupplierApi instance = new SupplierApi();

    private SupplierApi() {
    }

    /**
     * 保存供应商
     */
    public final void saveSupplier(@NotNull String supplierName, @NotNull String contactName, @Nullable String telephone, @NotNull String address, @NotNull String remark, long supplierUid, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/SupplierZdwlApi/saveSupplier");
        // Copying CachedValues leaves the shared map untouched while this request's fields are
        // added.
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        params.put("supplierName", supplierName);
        params.put("contactName", contactName);
        params.put("telephone", telephone);
        params.put("address", address);
        params.put("remark", remark);
        // Only a positive supplierUid is sent; with 0 or below, the key is left out entirely.
        if (supplierUid > 0) {
            params.put("supplierUid", supplierUid);
        }
        // The signature covers the map as it stands here, so every put must come before
        // serialization; a key added after this line would not be covered by the signature.
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        // A null response type means ApiRequest is given no body class for this call.
        Class<Object> responseType = null;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 查找供应商
     */
    public final void querySupplier(@Nullable String supplierName, int pageSize, int curPage, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/SupplierZdwlApi/querySupplier");
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        params.put("pageSize", pageSize);
        params.put("curPage", curPage);
        // TextUtils.isEmpty covers both null and an empty name, so a blank search sends only the
        // paging fields.
        if (!TextUtils.isEmpty(supplierName)) {
            params.put("supplierName", supplierName);
        }
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        Class<WholesaleSupplierPagesResult> responseType = WholesaleSupplierPagesResult.class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 根据供应商ID查询欠款订单
     */
    public final void queryDebtOrder(long supplierUid, @NotNull String startUpdateTime, @NotNull String endUpdateTime, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/SupplierZdwlApi/queryDebtOrder");
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        params.put("supplierUid", supplierUid);
        // The update-time bounds are sent as the strings given, with no parsing or order check
        // here.
        params.put("startUpdateTime", startUpdateTime);
        params.put("endUpdateTime", endUpdateTime);
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        // The response is expected as a JSON array of supplier orders.
        Class<WholesaleSupplierOrder[]> responseType = WholesaleSupplierOrder[].class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 供应商结算
     */
    public final void settleOrder(long supplierUid, @NotNull String payMethod, int payMethodCode, @NotNull List<WholesaleSupplierSettlementOrder> settlementOrderList, int isPrint, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/SupplierZdwlApi/settlementOrder");
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        params.put("supplierUid", supplierUid);
        params.put("isPrint", isPrint);
        params.put("payMethodCode", payMethodCode);
        params.put("payMethod", payMethod);
        // The order list goes in as a List, so Gson writes it as a nested JSON array inside the
        // signed content.
        params.put("settlementOrderList", settlementOrderList);
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        // Like saveSupplier, this passes a null response type.
        Class<Object> responseType = null;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 查询商品采购的最近供应商
     */
    public final void queryLastSupplier(long categoryUid, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/queryLastSupplierOfProductPurchase");
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        // Only the category uid is added to the cached values.
        params.put("categoryUid", categoryUid);
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        // The response is expected as an array with one element per last-supplier record.
        Class<WholesaleLastSupplier[]> responseType = WholesaleLastSupplier[].class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

}
