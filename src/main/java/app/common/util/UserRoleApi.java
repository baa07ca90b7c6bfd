/*
 * Sends role and cashier requests to the wholesale API in the same way as SupplierApi. Cached
 * parameters are copied into a new map, fields are added, and the map is serialized with Gson and
 * signed with the account password. An ApiRequest is then queued with the caller's tag.
 * queryRoleAuths asks for role permissions, and saveCashier uploads a cashier with one flag per
 * permission key.
 */
package app.common.util;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.WholesaleUser;
import cn.valririo.www.vo.WholesaleUserRoleAuth;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.CryptoUtil;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public final class UserRoleApi {

    public static final UserRoleApi instance = new UserRoleApi();

    private UserRoleApi() {
    }

    /**
     * 查询角色权限
     */
    public final void queryRoleAuths(@NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/auth/query");
        // Nothing beyond the cached values is added, so the signed content is just those shared
        // fields.
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        // The result type is an array of role-auth records.
        Class<WholesaleUserRoleAuth[]> responseType = WholesaleUserRoleAuth[].class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 保存收银员
     */
    public final void saveCashier(@NotNull WholesaleUser user, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/cashier/save");
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        // uid is put unconditionally, unlike SupplierApi, which leaves out a non-positive
        // supplierUid.
        params.put("uid", user.getUid());
        params.put("name", user.getName());
        params.put("tel", user.getTel());
        params.put("roleUid", user.getRoleUid());
        params.put("jobNumber", user.getJobNumber());
        params.put("cashierPassword", user.getCashierPassword());
        params.put("enable", user.getEnable());
        // These keys are the same strings CashierPermission checks, one per getter on the user.
        // Parent and child flags are sent independently, and nothing here requires a child flag to
        // come with its parent.
        params.put("createOrder", user.getCreateOrder());
        params.put("customer", user.getCustomer());
        params.put("customerEdit", user.getCustomerEdit());
        params.put("customerRepayment", user.getCustomerRepayment());
        params.put("product", user.getProduct());
        params.put("productEdit", user.getProductEdit());
        params.put("productRead", user.getProductRead());
        params.put("bill", user.getBill());
        params.put("sale", user.getSale());
        params.put("saleRead", user.getSaleRead());
        params.put("saleCancel", user.getSaleCancel());
        params.put("saleEdit", user.getSaleEdit());
        params.put("saleSell", user.getSaleSell());
        params.put("saleReceipt", user.getSaleReceipt());
        params.put("saleWrite", user.getSaleWrite());
        params.put("pendingOrder", user.getPendingOrder());
        params.put("pendingOrderConfirm", user.getPendingOrderConfirm());
        params.put("pendingOrderEdit", user.getPendingOrderEdit());
        params.put("setting", user.getSetting());
        params.put("settingUser", user.getSettingUser());
        params.put("settingPrint", user.getSettingPrint());

        // Serialization happens after all the puts, so the signature covers every field above.
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        // Unlike the supplier save, this call names String as the response type.
        Class<String> responseType = String.class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(request);

    }


}
