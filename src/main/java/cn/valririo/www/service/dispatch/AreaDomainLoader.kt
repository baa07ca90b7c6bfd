/*
 * Fetches the area-domain configuration for an account from ApiUrls.CompanyUrl. When that answer
 * is unsuccessful or the request errors, it repeats the same query once against a fixed backup
 * host. On success, either request applies the returned list through ApiUrls.applyAreaDomains,
 * persists it with PosSettings.saveAreaDomainConfigs, and then calls the listener with code 0 and
 * a null message. Failures reach the listener only from the backup request: -1 with the server's
 * error messages, or -2 when the request itself errors.
 */
package cn.valririo.www.service.dispatch

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.mo.AreaDomainConfig

fun queryAreaDomain(
    account: String,
    listener: (Int, String?) -> Unit,
) {
    // The account is trimmed and appended to the query string without further encoding.
    val url = (ApiUrls.CompanyUrl + "store-dispatch/dispatch/queryAreaDomainConfig.do?account=" + account.trim())
    val request = ApiRequest(
        url,
        HashMap<String, Any>(0),
        Array<AreaDomainConfig>::class.java,
        ApiUrls.CompanyUrl,
        null as String?,
    )
    ManagerApp.getRequestQueue().add(request)
    request.setResponseListener({ result ->
        if (result.isSuccess) {
            val areaDomains = result.result.toList()
            // The URLs are applied before the configs are saved, and the listener runs only after
            // both steps.
            ApiUrls.applyAreaDomains(areaDomains)
            PosSettings.saveAreaDomainConfigs(areaDomains)
            listener(0, null)
        } else {
            // fall back to the backup dispatch host
            queryAreaDomainWithHost(account, listener)
        }
    },).setErrorListener({
        queryAreaDomainWithHost(account, listener)
    })
}

/** queryAreaDomain under the AreaDomainLoader name, for Java callers that write AreaDomainLoader.queryAreaDomain. */
object AreaDomainLoader {
    /**
     * The fully qualified call is needed because an unqualified one would resolve to this member
     * and call itself.
     */
    @JvmStatic
    fun queryAreaDomain(account: String, listener: (Int, String?) -> Unit) =
        cn.valririo.www.service.dispatch.queryAreaDomain(account, listener)
}

private fun queryAreaDomainWithHost(
    account: String?,
    listener: (Int, String?) -> Unit,
) {
    val url =
        ("https://dispatch2.example/" + "store-dispatch/dispatch/queryAreaDomainConfig.do?account=" + (account as CharSequence).trim())
    val request = ApiRequest(
        url,
        HashMap<String, Any>(0),
        Array<AreaDomainConfig>::class.java,
        "https://dispatch2.example/",
        null as String?,
    )
    ManagerApp.getRequestQueue().add(request)
    request.setResponseListener({ result ->
        if (result.isSuccess) {
            val areaDomains = result.result.toList()
            ApiUrls.applyAreaDomains(areaDomains)
            PosSettings.saveAreaDomainConfigs(areaDomains)
            listener(0, null)
        } else {
            listener(-1, result.allErrorMessage)
        }
    },).setErrorListener({
        listener(-2, null)
    })
}
