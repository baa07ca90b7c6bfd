/*
 * Holds the client's service base addresses as mutable static fields that start with built-in
 * defaults. applyAreaDomains replaces them at runtime, choosing a field by matching text in each
 * area entry, and also writes into WsConfig and NotifyServers. buildApiUrl and concatUrl read the
 * fields at call time, so they see any replacement.
 */
package cn.valririo.www.http;

import app.log.Logger;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.service.remote.WsConfig;
import cn.valririo.www.service.remote.notify.NotifyServers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiUrls {

    public static String CompanyUrl = "http://company.vendor.example:18080/";

    public static String ApiUrl = "https://dev.vendor.example:18443/valririo-api/api/";

    public static String StoreApiUrl = "http://storeapi.dev.vendor.example:12080/";

    /**
     * Stays null until applyAreaDomains sees a context path containing "/orderservice".
     */
    public static String OrderServiceUrl;
    /**
     * Derived once, when the class loads, so it must be declared after ApiUrl. For example,
     * ".../valririo-api/api/" becomes ".../valririo-api2/". Later changes to ApiUrl do not update it.
     */
    public static String ValririoApi2Url = ApiUrl.replace("valririo-api/api", "valririo-api2");

    public static String StoreImageUrl = "http://order.dev.vendor.example:12080/";

    /**
     * Also fixed at class load: ".../valririo-api2/" + "pos/v1/ticket/add". applyAreaDomains sets it
     * through its own branch.
     */
    public static String TicketAddUrl = ValririoApi2Url + "pos/v1/ticket/add";

    public static String URL_INVOICE = "http://dev1.order.dev.vendor.example:12080/";

    public static String ImageBaseUrl = "http://imgw.vendor.example";

    public static String ExtUrl = "xxx";

    public static String PayUrl = "https://beta2.vendor.example/valririo-pay";

    public static String AiToolsUrl = "http://aitools.vendor.example/";

    public static String WholeSaleApiUrl = "http://zdwlapi30.vendor.example/";

    public static String SplashScreenUrl = "https://service.vendor.example/valririo-api2/posClient/queryClientSplashScreen";

    /**
     * final fixes only the map reference; any caller can still add or remove entries.
     */
    public static final Map<String, Object> CachedValues = new HashMap<>(1);

    /**
     * Empty until an entry whose context path contains "newUserBase" sets it.
     */
    public static String DomainApiUrl = "";

    /**
     * Joins the two strings with no separator added, so restfulMethod should not start with a
     * slash, since ApiUrl already ends with one. A null method gives null.
     */
    public static String buildApiUrl(String restfulMethod) {
        if (restfulMethod != null) {
            return ApiUrl + restfulMethod;
        }
        return null;
    }

    /**
     * Follows the rule of buildApiUrl but with a base the caller chooses; a null baseUrl is joined
     * as the text "null".
     */
    public static String concatUrl(String baseUrl, String restfulMethod) {
        if (restfulMethod != null) {
            return baseUrl + restfulMethod;
        }
        return null;
    }

    public static String getStoreImageUrl() {
        return StoreImageUrl;
    }

    // Replaces the default endpoints with the ones configured for the store's area
    public static void applyAreaDomains(List<AreaDomainConfig> areas) {
        try {
            // Cleared first, so the notify list holds only this call's entries. Other fields keep
            // their old values unless an entry matches them. A null areas list throws here, after
            // the clear.
            NotifyServers.notifyUrls.clear();
            for (AreaDomainConfig area : areas) {
                String contextPath = area.getContextpath();
                // The first match wins, and both forapiurl checks run before any context-path
                // check. A null forapiurl throws a NullPointerException, which the catch does not
                // handle. The suffix is appended as text, so context path "/a/" gives
                // ".../a/pos/v1/ticket/add".
                if (area.getForapiurl().contains("pos/v1/ticket/add")) {
                    TicketAddUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), contextPath).toString() + "pos/v1/ticket/add";
                } else if (area.getForapiurl().contains("Callback/SaveAiOperationLog")) {
                    AiToolsUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), contextPath).toString() + "Callback/SaveAiOperationLog";
                } else if (contextPath.contains("valririo-api2")) {
                    ValririoApi2Url = new URL(area.getProtocol(), area.getDomain(), area.getPort(), contextPath).toString();
                } else if (contextPath.contains("valririo-api")) {
                    // Only the exact segment "/valririo-api/" is rewritten to
                    // "/valririo-api/api/"; a path without the trailing slash is kept as it is.
                    ApiUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), contextPath.replace("/valririo-api/", "/valririo-api/api/")).toString();
                } else if (contextPath.contains("storeapi")) {
                    // Branches that pass "/" drop the entry's context path and keep only protocol,
                    // domain and port; a port of -1 is left out of the URL text.
                    StoreApiUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                } else if (contextPath.contains("storeimage")) {
                    StoreImageUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                } else if (contextPath.contains("wsBase")) {
                    // Only domain and port are taken from this entry.
                    WsConfig.wsHost = area.getDomain();
                    WsConfig.wsPort = area.getPort();
                } else if (contextPath.contains("invoice")) {
                    URL_INVOICE = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                } else if (contextPath.contains("valririo-ext")) {
                    ExtUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                } else if (contextPath.contains("/valririo-pay")) {
                    PayUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), contextPath).toString();
                    Logger.log("API_URL_PAY = " + PayUrl);
                } else if (contextPath.contains("/zdwlapi")) {
                    WholeSaleApiUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                    Logger.log("WHOLE_SALE_API_URL = " + WholeSaleApiUrl);
                } else if (contextPath.contains("newUserBase")) {
                    DomainApiUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                    Logger.log("DOMAIN_API_URL = " + DomainApiUrl);
                } else if (contextPath.contains("/orderservice")) {
                    OrderServiceUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/").toString();
                    Logger.log("API_ORDER_SERVICE = " + OrderServiceUrl);
                } else if (contextPath.contains("notifyBase")) {
                    // Each notifyBase entry adds its own URL, in the order of the input list.
                    URL notifyUrl = new URL(area.getProtocol(), area.getDomain(), area.getPort(), "/");
                    NotifyServers.notifyUrls.add(notifyUrl);
                    Logger.log("NEW_NOTIFY_BASE url: " + area.getDomain() + " ;;port: " + area.getPort());
                }
            }

            Logger.log("API_URL = " + ApiUrl);
            Logger.log("STORE_API_URL = " + StoreApiUrl);
        } catch (MalformedURLException e) {
            Logger.logException(e);
        }


    }
}
