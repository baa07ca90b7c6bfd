/*
 * Registers this device as an extension with the store server and then connects to the host it
 * reports. start posts the device IPs, uid and client version along with cached request values; on
 * success the response's key, host IPs and port configure a new HostSocketClient, which is then
 * started, while a failure is posted on the event bus as a refresh event. dispatchCallback sends
 * replies over that connection on the HTTP executor, and stop shuts the connection down and drops
 * it, so dispatches after stop are skipped.
 */
package cn.valririo.www.hostclient.communication.socket;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hostclient.communication.entity.CallBackParam;
import cn.valririo.www.hostclient.communication.entity.ExtensionRegisterResponse;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.resource.R;
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.service.hang.ClientDisplayService;
import app.util.DeviceUtil;
import app.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分机扩展：向服务器注册分机，并连接返回的主机。
 */
public class HostClientExtension implements ClientDisplayService {
    /**
     * Null until a registration succeeds and again after stop; dispatchCallback and stop both
     * check it before use.
     */
    private HostSocketClient clientConnection;

    /**
     * Lazily created singleton; the private constructor leaves getInstance as the only way to get
     * one.
     */
    private static HostClientExtension instance;

    public static HostClientExtension getInstance() {
        if (instance == null) {
            instance = new HostClientExtension();
        }
        return instance;
    }

    private HostClientExtension() {
    }

    @Override
    public void start() {
        LogService.getInstance().log("HostClientExtension start");
        registerExtension();
    }

    @Override
    public void stop() {
        Logger.info("HostClient", "===stop");
        LogService.getInstance().log("HostClientExtension stop");
        // Clearing the field after stop makes later dispatchCallback calls do nothing and lets a
        // new registration create a fresh connection.
        if (clientConnection != null) {
            clientConnection.stop();

            clientConnection = null;
        }
    }

    public void dispatchCallback(final CallBackParam callBackParam, final Object response) {
        final HostSocketClient connection = clientConnection;
        // Without a connection the callback is dropped, with no error raised and no retry.
        if (connection != null) {
            // Sending runs on the HTTP executor, so the caller is not blocked by socket I/O.
            // The connection is captured when the task is queued.
            HttpExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    connection.sendAction(callBackParam, response);
                }
            });
        }
    }

    private void registerExtension() {
        Logger.info("HostClient", "===startExtensionService");
        String clientIp = DeviceUtil.getLocalIpList();

        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/HostExtension/RegisterExtension");

        // Copies CachedValues so the keys added below do not change the shared map.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("ipList", clientIp);
        params.put("deviceUid", DeviceUtil.getDeviceUid());
        params.put("clientVersion", DeviceUtil.getClientVersion());

        ApiClient.post(url, ManagerApp.getInstance(), params, ExtensionRegisterResponse.class, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                // A request can reach success yet carry a failed result, so isSuccess decides
                // between connecting and reporting an error.
                if (apiRespondData.isSuccess()) {
                    ExtensionRegisterResponse response = (ExtensionRegisterResponse) apiRespondData.getResult();
                    applyRegisterResponse(response);
                    if (clientConnection != null) {
                        clientConnection.start();
                    }
                } else {
                    Logger.error(apiRespondData.getAllErrorMessage());
                    // Both failure paths report the same way, with the register-extension label in
                    // front of the server's error text.
                    notifyRegisterError("注册分机：" + apiRespondData.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                Logger.error(apiRespondData.getAllErrorMessage());
                notifyRegisterError("注册分机：" + apiRespondData.getAllErrorMessage());
            }
        });
    }

    private void notifyRegisterError(String message) {
        String content = message;
        // Falls back to the localized connect-host-fail text when the message is empty.
        if (StringUtil.isEmpty(content)) {
            content = ManagerApp.getInstance().getString(R.string.connect_host_fail);
        }

        RefreshEvent event = new RefreshEvent();
        event.setContent(content);
        event.setType(45);
        BusProvider.getInstance().post(event);
    }

    /**
     * Builds the connection from the logged-in account, app version code, device uid and access
     * token, plus the host key from the response.
     */
    private void applyRegisterResponse(ExtensionRegisterResponse response) {
        String account = RamState.account.getAccount();
        int version = DeviceUtil.getVersionCode();
        String uid = DeviceUtil.getDeviceUid();
        String token = RamState.account.getValririoTocken().getAccessToken();
        String hostKey = response.getKeydata();

        List<String> ipArrayList = response.getHostIpArrayList();
        int port = response.getHostPort();
        clientConnection = HostSocketClient.create();
        clientConnection.configure(account, version, (byte) 2, uid, token, hostKey);
        // A null host list leaves the connection configured with no servers; each listed IP is
        // added with the same single port.
        if (ipArrayList != null) {
            for (String ip : ipArrayList) {
                clientConnection.addServer(ip, port);
            }
        }
    }
}
