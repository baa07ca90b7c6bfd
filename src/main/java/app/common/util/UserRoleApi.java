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
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        Class<WholesaleUserRoleAuth[]> responseType = WholesaleUserRoleAuth[].class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwiceAlt());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 保存收银员
     */
    public final void saveCashier(@NotNull WholesaleUser role, @NotNull String requestTag) {
        var url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/cashier/save");
        var params = new HashMap<String, Object>(ApiUrls.CachedValues);
        params.put("uid", role.getUid());
        params.put("name", role.getName());
        params.put("tel", role.getTel());
        params.put("roleUid", role.getRoleUid());
        params.put("jobNumber", role.getJobNumber());
        params.put("cashierPassword", role.getCashierPassword());
        params.put("enable", role.getEnable());
        params.put("createOrder", role.getCreateOrder());
        params.put("customer", role.getCustomer());
        params.put("customerEdit", role.getCustomerEdit());
        params.put("customerRepayment", role.getCustomerRepayment());
        params.put("product", role.getProduct());
        params.put("productEdit", role.getProductEdit());
        params.put("productRead", role.getProductRead());
        params.put("bill", role.getBill());
        params.put("sale", role.getSale());
        params.put("saleRead", role.getSaleRead());
        params.put("saleCancel", role.getSaleCancel());
        params.put("saleEdit", role.getSaleEdit());
        params.put("saleSell", role.getSaleSell());
        params.put("saleReceipt", role.getSaleReceipt());
        params.put("saleWrite", role.getSaleWrite());
        params.put("pendingOrder", role.getPendingOrder());
        params.put("pendingOrderConfirm", role.getPendingOrderConfirm());
        params.put("pendingOrderEdit", role.getPendingOrderEdit());
        params.put("setting", role.getSetting());
        params.put("settingUser", role.getSettingUser());
        params.put("settingPrint", role.getSettingPrint());

        var content = JsonHelper.getGson().toJson(params);
        var sign = CryptoUtil.sign(content, RamState.account.getPassword());
        Class<String> responseType = String.class;
        var request = new ApiRequest<>(url, params, responseType, requestTag, sign);
        request.setRetryPolicy(ApiRequest.retryPolicy60sTwiceAlt());
        ManagerApp.getRequestQueue().add(request);

    }


}
