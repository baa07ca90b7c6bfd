/*
 * Singleton service that runs the notification socket client. start gathers candidate servers,
 * configures login credentials and device identity, and registers a state listener and a message
 * listener. On connect, the state listener saves the server address, which a later start adds to
 * its candidate list. On login, it sends an initial sync request. The message listener routes
 * messages by type to SyncManager, converting fetched detail data into SdkSync entries. stop
 * discards the client, so a later start builds a new one.
 */
package cn.valririo.www.service.socket;

import android.os.Build;
import android.text.TextUtils;

import app.cart.SettingsStore;
import app.log.Logger;
import app.net.ThreadPools;
import app.util.DateUtil;
import app.util.DeviceUtil;
import lib.common.net.packet.ServerAddress;
import lib.common.net.protocol.Command;
import lib.common.net.protocol.ConnectState;
import lib.common.net.protocol.ClientMode;
import lib.common.net.codec.CryptoUtil;

import cn.valririo.network.entity.InitSyncRequest;
import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.app.RamState;
import cn.valririo.www.service.hang.ClientDisplayService;
import cn.valririo.www.service.hang.TokenRefresher;
import cn.valririo.www.service.sync.SyncState;
import cn.valririo.www.service.hang.sync.SyncManager;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.notification.NotifyData;
import cn.valririo.www.vo.notification.NotifyMessageDetail;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知同步服务：连接通知服务器，登录后发起初始同步，并把收到的通知交给同步管理器处理
 */
public class NotifySyncService implements ClientDisplayService {

  /**
   * Volatile so double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile NotifySyncService instance;
  private SocketClient notifyClient;
  /**
   * Read on every start to build the candidate server list.
   */
  public static List<URL> serverUrls = new ArrayList<>();

  // 连接状态回调
  private final StateListener stateListener = new StateListener() {
    @Override
    public void onStateChanged(ConnectState state, Object value) {
      // Every state change is reported to SyncState before the specific handling below.
      SyncState.update(state);
      if (state == ConnectState.CONNECT) {
        ServerAddress server = (ServerAddress) value;
        // 保存当前连接的服务器地址
        SettingsStore.saveHost(server.host);
        SettingsStore.savePort(server.port);
      } else if (state == ConnectState.LOGIN) {
        // 登录成功后发起一次初始会话同步
        sendInitSync();
      } else if (state != ConnectState.DISCONNECT && state != ConnectState.SHUTDOWN && state != ConnectState.ERROR_USER) {
        ConnectState errorState = ConnectState.ERROR_PROTOCOL;
      }
    }
  };
  private final NotifyListener messageListener = new NotifyListener() {
    @Override
    public void onMessage(NotifyMessage message) {
      // Detail messages come from the dispatcher with fetched data attached. Type 2000 passes the
      // whole detail on, and other types are converted entry by entry.
      if (message instanceof NotifyMessageDetail) {
        NotifyMessageDetail detailMessage = (NotifyMessageDetail) message;
        if (detailMessage.MessageType == 2000) {
          SyncManager.getInstance().applyDetail(detailMessage);
        } else {
          SdkSync syncData;
          List<NotifyData> detailData = detailMessage.getDetailData();
          List<SdkSync> syncList = new ArrayList(detailData.size());
          for(NotifyData data: detailData){
            syncData = new SdkSync(data.getId());
            syncData.setUid(data.getUid());
            syncData.setUserId(data.getUserId());
            syncData.setSdkUser(data.getSdkUser());
            syncData.setToUserId(data.getToUserId());
            syncData.setToSdkUser(data.getToSdkUser());
            syncData.setFromUserId(data.getFromUserId());
            syncData.setFromSdkUser(data.getFromSdkUser());
            syncData.setJson(data.getMessageContent());
            // Entries without an insert date are stamped with the current time.
            if(TextUtils.isEmpty(data.getInsertDate())){
              syncData.setDatetime(DateUtil.now());
            } else {
              syncData.setDatetime(data.getInsertDate());
            }

            syncData.setSyncTypeNumber(data.getMessageType());
            syncData.setConfirmed(data.getConfirmed());
            syncData.setStockFlowId(data.getStockFlowId());
            syncData.setRemarks(data.getRemarks());
            // For example, id 5, toUserId 7 and uid 9 give "id:5_toUserid:7_uid:9".
            syncData.setKey(String.format("id:%1$d_toUserid:%2$d_uid:%3$d",syncData.getId(),syncData.getToUserId(),syncData.getUid()));
            syncList.add(syncData);
          }
          SyncManager.getInstance().applyList(syncList);
        }
      } else if (message.MessageType == 4000) {
        SyncManager.getInstance().onRefresh();
      } else if (message.MessageType == 4100) {
        SyncManager.getInstance().handleCommand(message);
      }
    }
  };

  private NotifySyncService() {
  }

  /**
   * Lists the configured URLs first, then always appends TokenRefresher.host on port 9606. A URL
   * without an explicit port yields -1 from getPort.
   */
  private List<ServerAddress> buildServerList() {
    List<ServerAddress> serverList = new ArrayList<>();
    if (serverUrls.size() > 0) {
      ServerAddress serverAddress;

      for (URL url : serverUrls) {
        serverAddress = new ServerAddress();
        serverAddress.host = url.getHost();
        serverAddress.port = url.getPort();
        serverList.add(serverAddress);
      }
    }

    ServerAddress address = new ServerAddress();
    address.host = TokenRefresher.host;
    address.port = 9606;
    serverList.add(address);
    return serverList;
  }

  public static NotifySyncService getInstance() {
    if (instance == null) {
      synchronized (NotifySyncService.class) {
        if (instance == null) {
          instance = new NotifySyncService();
        }
      }
    }

    return instance;
  }

  /**
   * Returns the last saved server address, or null when no host has been saved.
   */
  private ServerAddress buildLocalServer() {
    String host = SettingsStore.getHost();
    int port = SettingsStore.getPort();

    TextUtils.isEmpty(host);
    if (!TextUtils.isEmpty(host)) {
      ServerAddress address = new ServerAddress();
      address.host = host;
      address.port = port;
      return address;
    } else {
      return null;
    }
  }

  /**
   * The order is configured URLs, then the TokenRefresher host, then the last connected server if
   * one is saved.
   */
  private List<ServerAddress> collectServers() {
    List<ServerAddress> serverList = buildServerList();
    ServerAddress address = buildLocalServer();
    if (address != null) {
      serverList.add(address);
    }

    return serverList;
  }

  /**
   * Sent on login. When no old timestamp is stored, or it equals the sentinel, the request reports
   * a new install with the sentinel, and the current time is saved. The next sync therefore
   * reports NewInstall false with that saved time.
   */
  private void sendInitSync() {
    InitSyncRequest request = new InitSyncRequest();
    request.UserId = notifyClient.getUserId();
    request.LocalStamp = NotifyStampCache.loadStamps();
    String oldTimeStamp = SettingsStore.getOldTimeStamp();
    request.NewInstall = true;
    request.OldTimeStamp = "3099-01-01 00:00:00";
    if (!TextUtils.isEmpty(oldTimeStamp) && !oldTimeStamp.equals("3099-01-01 00:00:00")) {
      request.NewInstall = false;
      request.OldTimeStamp = oldTimeStamp;
    } else {
      SettingsStore.saveOldTimeStamp(DateUtil.now());
    }

    notifyClient.sendMessage(Command.INIT_SYNC, request, false);
  }

  /**
   * Runs an immediate fetch on the CPU pool. The field is read into a local first because stop may
   * null it meanwhile.
   */
  public void reconnect() {
    if (notifyClient != null) {
      ThreadPools.getCpuPool().execute(new Runnable() {
        @Override
        public void run() {
          SocketClient client = notifyClient;
          if (client != null) {
            client.fetchNotifyNow();
          }
        }
      });
    }
  }

  @Override
  public void start() {
    // A fresh client is created on each start; all configuration below is applied before it is
    // started.
    notifyClient = new SocketClient(true);
    List<ServerAddress> serverList = collectServers();
    notifyClient.addServers(serverList);
    Logger.printChunked("dev----> NewSyncFun.....start");

    ClientMode loginMode = ClientMode.LOGIN_BY_PASS;
    String password = RamState.account.getPassword();
    String uid = DeviceUtil.getDeviceId();
    String serial = DeviceUtil.getSerial();
    String userName = RamState.account.getAccount();
    userName = userName.trim();
    // The user agent is the app name, device model and serial joined by "&".
    String useAgent = DeviceUtil.getAppName() + "&" + Build.MODEL + "&" + serial;
    Logger.printChunked("dev---->userAgent = " + useAgent);

    notifyClient.configure(userName, password,
        CryptoUtil.crc32(uid), (byte) 2, serial, loginMode, useAgent);
    notifyClient.setUserId(RamState.account.getValririoTocken().getUserId());
    notifyClient.setListener(this.stateListener);
    notifyClient.setNotifyHandler(messageListener);
    notifyClient.start();
  }

  @Override
  public void stop() {
    notifyClient.stop();
    notifyClient = null;
  }
}
