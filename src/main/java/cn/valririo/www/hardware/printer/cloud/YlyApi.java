package cn.valririo.www.hardware.printer.cloud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.valririo.www.mo.SdkCloudPrinter;

/**
 * Brand 2, Yilianyun (易联云) cloud printers: form POST to open-api.10ss.net/print/index with the
 * app's client id (serverName), the printer's machine code (serverId), the content, an order id,
 * the time stamp and sign = MD5(client_id + timestamp + secret) with the key (serverSecretKey).
 * The answer is JSON with error "0" on success.
 */
public class YlyApi extends BrandApi {

    public static final String URL = "https://open-api.10ss.net/print/index";

    @Override
    protected String getUrl() {
        return URL;
    }

    @Override
    protected Map<String, String> buildPrintParams(SdkCloudPrinter printer, String content) {
        String clientId = FeieApi.nullToEmpty(printer.getServerName());
        String secret = FeieApi.nullToEmpty(printer.getServerSecretKey());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("machine_code", FeieApi.nullToEmpty(printer.getServerId()));
        params.put("content", content);
        params.put("origin_id", String.valueOf(System.currentTimeMillis()));
        params.put("timestamp", timestamp);
        params.put("sign", FeieApi.hex("MD5", clientId + timestamp + secret));
        params.put("id", UUID.randomUUID().toString());
        return params;
    }

    @Override
    protected String imageMarkup(String base64Png) {
        return "<img>" + base64Png + "</img>";
    }
}
