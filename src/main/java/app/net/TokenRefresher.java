/*
 * Refreshes the access token synchronously. It posts the account together with the stored refresh
 * token, then blocks on a Volley RequestFuture until the response arrives and returns the parsed
 * token data.
 */
package app.net;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.ValririoRequest;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoTocken;

import app.log.Logger;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class TokenRefresher {

    /**
     * Synchronized and static, so concurrent callers refresh one at a time; each call blocks its
     * thread for at least the 200 ms pause plus the request.
     */
    public synchronized static ApiRespondData<ValririoTocken> refreshToken() {
        // The random number only pairs the two log lines of one call when calls interleave.
        int rd = new Random().nextInt(10);
        Logger.error("chl", "getRefreshTokenRequest1111==" + rd);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.buildApiUrl("auth/user/refreshAccessToken");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", RamState.account.getAccount());

        Class clazz = ValririoTocken.class;
        RequestFuture<ApiRespondData<ValririoTocken>> future = RequestFuture.newFuture();
        // The same future serves as listener and result holder, so get below receives whatever the
        // request delivers.
        ValririoRequest<ValririoTocken> request = new ValririoRequest<>(url, params, clazz, future, RamState.account.getValririoTocken().getRefreshToken());
        ManagerApp.getRequestQueue().add(request);
        try {
            Logger.error("chl", "getRefreshTokenRequest2222==" + rd);
            // get has no timeout, so it waits until the request succeeds or fails.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached on interruption or request failure; callers get null instead of an exception.
        return null;
    }
}
