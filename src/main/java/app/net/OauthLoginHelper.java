/*
 * Supports store single sign-on in two steps. It queues a request that sends the logged-in
 * cashier's job number and password, plus the cached common parameters, to the OauthToken
 * endpoint. It also builds the OAuth login address that carries a token and a return address.
 */
package app.net;

import android.net.Uri;

import cn.valririo.www.http.ApiRequest;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.app.RamState;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginHelper {

    public static void requestOauthLogin(String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1_02/StoreSso/OauthToken");

        // Copies the cached values into a new map, so adding the cashier fields does not change
        // the shared ApiUrls map.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("cashierJobNumber", RamState.cashierData.getLoginCashier().getJobNumber());
        params.put("cashierPassword", RamState.cashierData.getLoginCashier().getPassword());

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Reads the account and the logged-in cashier from RamState, so both must be set before this
     * is called.
     */
    public static String buildOauthLoginUrl(String token, String transferUrl) {

        // Login is "account:jobNumber". For example, account shop1 and job number 007 give
        // login=shop1:007. Each value is URL-encoded; the slashes of the return address are kept.
        return ApiUrls.DomainApiUrl + "account/OAuthLogin?login=" +
                Uri.encode(RamState.account.getAccount()) + ":" +
                Uri.encode(RamState.cashierData.getLoginCashier().getJobNumber()) + "&token=" +
                Uri.encode(token) + "&ReturnUrl=" +
                Uri.encode(transferUrl, "/");
    }
}
