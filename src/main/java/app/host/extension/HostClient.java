/*
 * Keeps one TCP connection from this device to a host server picked from a list of addresses, logs
 * in, and keeps local order and table data in step with actions made on other devices. start()
 * runs run() on a daemon thread, which calls connectWithRetry() to open a socket and send the
 * login packet, then loops reading 16-byte headers and bodies and dispatching by command code to
 * the handle methods. A successful login starts a timer that sends heartbeats, triggers periodic
 * fetches and expires requests left unanswered for 30 seconds. Outgoing packets go through
 * sendRequest and sendPacket, which record every non-heartbeat packet by sequence number in
 * pendingRequests so that a reply can be matched to the caller's extra object. The fields
 * fetchInFlight and fetchAgain let only one fetch run at a time, with at most one more queued
 * behind it. Results reach the UI as events posted on the event bus.
 */
package app.host.extension;

import android.text.TextUtils;
import android.util.SparseArray;

import lib.common.net.packet.PacketCodec;
import lib.common.net.packet.PacketHeader;
import lib.common.net.packet.ServerAddress;
import app.util.CryptoUtil;
import lib.common.net.codec.ResponseParser;
import common.util.ToastHelper;
import app.data.dao.DishesStatusManager;
import app.data.dao.PendingOrderDao;
import app.data.dao.TableStatusDao;
import app.cart.NetworkUtil;
import app.cart.PendingOrderManager;
import app.log.Logger;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.app.AppSettings;

import cn.valririo.www.hostclient.communication.common.ActionItem;
import cn.valririo.www.hostclient.communication.socket.QueuedMessage;
import cn.valririo.www.hostclient.communication.common.ActionType;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ActionRequest;
import cn.valririo.www.hostclient.communication.entity.ActionResponse;
import cn.valririo.www.hostclient.communication.entity.BaseRequest;
import cn.valririo.www.hostclient.communication.entity.BaseResponse;
import cn.valririo.www.hostclient.communication.entity.CallBackParam;
import cn.valririo.www.hostclient.communication.entity.InitSceneRequest;
import cn.valririo.www.hostclient.communication.entity.InitSceneResponse;
import cn.valririo.www.hostclient.communication.entity.LoginRequest;
import cn.valririo.www.hostclient.communication.entity.LoginResponse;
import cn.valririo.www.hostclient.communication.entity.SyncRequest;
import cn.valririo.www.hostclient.communication.entity.SyncResponse;
import cn.valririo.www.hostclient.objects.InitSceneResponseModel;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.request.AddPendingOrderByAppointmentRequest;
import cn.valririo.www.hostclient.objects.request.CheTaiRequest;
import cn.valririo.www.hostclient.objects.request.ConfirmPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.DeletePendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.HuanTaiRequest;
import cn.valririo.www.hostclient.objects.request.KaiTaiAndAddPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.KaiTaiRequest;
import cn.valririo.www.hostclient.objects.request.LianTaiRequest;
import cn.valririo.www.hostclient.objects.request.LockPendingOrderStateRequest;
import cn.valririo.www.hostclient.objects.request.ModifyDishesStatusRequest;
import cn.valririo.www.hostclient.objects.request.ModifyTableStatusRequest;
import cn.valririo.www.hostclient.objects.request.ZhuanCaiRequest;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.hang.ClientDisplayService;
import cn.valririo.www.service.log.LogService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Command codes used across the class are 6 heartbeat, 110 login, 120 scene data, 130 sync fetch,
 * 140 action and 200 server push notice. Instances come only from create(), which turns on
 * auto-reconnect. Three threads touch this object: the reader thread, the heartbeat timer thread
 * and the callers of sendAction and stop.
 */
class HostClient implements ClientDisplayService, Runnable {
    /**
     * Connecting only checks that this is non-empty; the addresses actually dialled come from
     * serverList.
     */
    private String host; //ip地址
    private int clientVersion;
    private byte platform;
    private String deviceId;
    private String token;
    private String secret;

    /**
     * When true, disconnect(false) reconnects at once by calling connectWithRetry.
     */
    private boolean autoReconnect = false;
    private boolean connecting = false;
    private boolean closing = false;
    private boolean loggedIn = false;
    /**
     * Created once in login() and kept across reconnects. Every incoming body is decrypted with
     * it, so the reader skips all packets until it exists.
     */
    private byte[] sessionKey; //sessionkey

    /**
     * Reset to 0 on each new connection and raised under this object's lock in sendPacket. Its
     * value is the key into pendingRequests.
     */
    private int seq; //自增id
    private int heartbeatCount; //心跳检查次数
    /**
     * Updated only by heartbeat replies. A gap of more than 120 seconds makes checkHeartbeat
     * reconnect.
     */
    private long lastHeartbeatTime; //最近一次收到心跳回包时间
    private long lastFetchTime; //最近一次拉取数据的时间
    /**
     * Used as a flag: 1 while a scene (120) or sync (130) request is waiting for its reply.
     */
    private int fetchInFlight; //是否有未完成的拉取数据
    /**
     * Set to 1 when a fetch is asked for while another is running. It is consumed when that fetch
     * finishes.
     */
    private int fetchAgain; //拉取完成后是否需要再拉取一次

    /**
     * Set by disconnect. A true value makes the reader's catch block absorb one exception from the
     * closed socket instead of reconnecting.
     */
    private boolean shutdownRequested = false;
    /**
     * Counts reads that returned fewer than 16 header bytes. The reader throws and reconnects when
     * it reaches 20.
     */
    private int overflowCount = 0;   //连续读取不足包头长度的次数
    private long lastOverflowTime = 0;
    /**
     * Maps sequence number to the sent request. It is read and changed under this object's lock by
     * the reader, the timer and senders.
     */
    private SparseArray<QueuedMessage> pendingRequests = new SparseArray<>(); //发送请求的集合
    private InputStream input;
    private DataInputStream dataInput;
    private OutputStream output;
    /**
     * Serialises socket writes so a heartbeat and a request from different threads cannot
     * interleave their bytes.
     */
    private final Object writeLock = new Object();
    private Socket socket;
    private boolean connected = false;
    private Timer heartbeatTimer;
    /**
     * Set only by stop(). It ends the retry loop, the sleep slices and the read loop.
     */
    private boolean stopped = false;

    /**
     * Stays null until the first successful scene reply and is never reset afterwards. While null,
     * push notices only queue a fetch, and any heartbeat check reconnects.
     */
    private String timeStamp;
    /**
     * Sent with every fetch. Each successful scene or sync reply replaces it.
     */
    private long lastSyncId;
    private List<ServerAddress> serverList;
    /**
     * Index of the last server that accepted a connection, tried first next time. -1 means start
     * from index 0.
     */
    private int preferredServerIndex = -1;
    private int serverIndex = -1;
    /**
     * Taken from the scene reply and sent back in the next scene request after a reconnect.
     */
    private long serverBoot;

    private HostClient() {
        this(true);
    }

    /**
     * The only way to get an instance; the private constructor it calls turns auto-reconnect on.
     */
    public static HostClient create() {
        return new HostClient();
    }

    /**
     * Sets both the fetch and heartbeat clocks to now, so the first timer check does not see a
     * stale gap.
     */
    private HostClient(boolean autoReConnect) {
        serverList = new ArrayList<>();
        autoReconnect = autoReConnect;
        seq = 0;
        heartbeatCount = 0;
        lastFetchTime = System.currentTimeMillis();
        lastHeartbeatTime = System.currentTimeMillis();
        closing = false;
        fetchInFlight = 0;
        fetchAgain = 0;
        timeStamp = null;
        loggedIn = false;
        stopped = false;
    }

    /**
     * Does nothing when no server was added or host is empty. Otherwise it loops until a socket
     * opens or stop() is called. While the network is down it polls every 5 seconds. After a
     * failed attempt it moves to the next address and waits 1 second. It runs on whichever thread
     * calls it, which is the reader at startup and the disconnecting thread later.
     */
    private void connectWithRetry() {
        if (serverList.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (!connecting) {
            connecting = true;
        }

        // Resumes at the last server that worked. For example, with three servers and preferred
        // index 2, the attempts go 2, 0, 1, 2 and so on.
        if (preferredServerIndex != -1) {
            serverIndex = preferredServerIndex;
            preferredServerIndex = -1;
        } else {
            serverIndex = 0;
        }

        while (!stopped) {
            if (!NetworkUtil.isNetworkAvailable()) {
                sleepUnlessStopped(5000);
                continue;
            }

            try {
                connecting = true;
                openSocket();
                connected = true;
                preferredServerIndex = serverIndex;
                closing = false;
                //连接成功以后的逻辑
                seq = 0;
                fetchInFlight = 1;
                fetchAgain = 0;
                connecting = false;
                log("connect success !!!!");
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connected) {
                return;
            }
            //如果没有连接上, 尝试链接下一个服务器地址
            serverIndex = (serverIndex + 1) % serverList.size();
            log("connect fail!!, serverIndex ==" + serverIndex);
            sleepUnlessStopped(1000);
        }
        // connected is false here only when the loop ended because stop() was called, so no login
        // is sent then.
        if (connected) {
            login();
        }
    }

    /**
     * Synchronized on this object, the same lock that guards pendingRequests. Each stream and the
     * socket are closed, and any close failure is printed and ignored. With shutdown false and
     * auto-reconnect on, connectWithRetry runs on the calling thread while the lock is still held.
     * The call then returns only after a new connection is open or the client is stopped.
     */
    private synchronized void disconnect(boolean shutdown) {
        log("断开重连 shutDown: " + shutdown + ", isClosing: " + closing);
        // Returns at once if a close is already in progress.
        if (closing) {
            return;
        }

        closing = true;
        // Cleared first so that sendPacket refuses new packets while the streams are being closed.
        connected = false;

        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }

        if (dataInput != null) {
            try {
                dataInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataInput = null;
        }

        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            input = null;
        }

        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = null;
        }
        // Reset before any reconnect, because sendPacket refuses to write while closing is true.
        closing = false;

        //取消掉心跳定时器
        if (heartbeatTimer != null) {
            // The next successful login creates a fresh timer in startHeartbeat.
            heartbeatTimer.cancel();
        }
        // Recorded so that the reader's catch block can tell a requested shutdown from a real
        // failure.
        shutdownRequested = shutdown;
        if (!shutdown && autoReconnect) {
            connectWithRetry();
        }
    }

    /**
     * Uses the entry at serverIndex. The connect attempt gives up after 10 seconds. A read that
     * blocks for 6 minutes throws SocketTimeoutException, which run() logs before it keeps reading
     * on the same socket.
     */
    private void openSocket() throws IOException {
        log("start connect " + serverList.get(serverIndex).host);
        socket = new Socket();
        InetSocketAddress addr = new InetSocketAddress(serverList.get(serverIndex).host, serverList.get(serverIndex).port);
        socket.setKeepAlive(true);
        socket.setSoTimeout(6 * 60 * 1000);
        socket.connect(addr, 10 * 1000);
        output = socket.getOutputStream();
        input = socket.getInputStream();
        dataInput = new DataInputStream(input);
    }

    /**
     * Sleeps in 500 ms slices and checks stopped between them, so stop() is noticed within about
     * half a second. For example, 5000 gives 10 slices, and values under 500 do not sleep at all.
     * Interruptions are printed and the slicing goes on.
     */
    private void sleepUnlessStopped(long plusTime) {
        for (long i = 0; i < plusTime / 500; i++) {
            if (stopped) {
                break;
            }
            try {
                java.lang.Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 0x82(130) 命令, 请求拉取同步数据
     */
    private void fetchNotify() {
        // Callers set fetchInFlight to 1 before calling this. Resetting lastFetchTime means the
        // heartbeat's 3-minute periodic fetch is counted from this request. The packet is
        // encrypted with the session key, because isEncrypt is false.
        Logger.printChunked("HostClient fetchNotify ");
        lastFetchTime = System.currentTimeMillis();

        SyncRequest request = new SyncRequest();
        request.setTimeStamp(timeStamp);
        request.setSyncId(lastSyncId);
        sendRequest(130, request, null, false);
    }

    /**
     * The input has already been decrypted and decompressed once by the reader. It is parsed as a
     * BaseRequest envelope, and that envelope's data field is decompressed again. Null comes back
     * when the input is null, when parsing fails (a toast is shown then), or when the envelope
     * carries no data.
     */
    private byte[] decodeBody(byte[] bodyBytes) {
        if (bodyBytes == null) {
            return null;
        }
        BaseRequest bodyData = ResponseParser.parse(bodyBytes, BaseRequest.class);
        if (bodyData == null) {
            ToastHelper.show("解析数据对象头失败.");
            return null;
        }
        // 数据不为空时解压缩
        if (bodyData.getData() != null) {
            bodyData.setData(CryptoUtil.decompress(bodyData.getData()));
            return bodyData.getData();
        }
        return null;
    }


    /**
     * Saves the scene through PendingOrderManager and posts a successful scene notice. A null
     * scene is ignored.
     */
    private void handleScene(InitSceneResponseModel sceneData) {
        if (sceneData != null) {
            //处理场景数据
            PendingOrderManager.saveSceneData(sceneData);
            postNotify(NotifyType.NOTIFY_INIT_SCENE, true, null, null, null);
        }
    }

    /**
     * 心跳检查, 由定时器调用
     */
    private void checkHeartbeat() {
        // Runs on the timer thread every 30 seconds. It returns early when no socket is connected.
        heartbeatCount++;
        Socket currentSocket = socket;
        if (currentSocket == null || (!currentSocket.isConnected())) {
            return;
        }
        // With no scene data loaded yet, or no heartbeat reply for more than 120 seconds, the
        // connection is dropped and rebuilt on this timer thread. For example, a last reply 125
        // seconds ago triggers it.
        if (timeStamp == null || System.currentTimeMillis() - lastHeartbeatTime > 120000L) {
            log(" 超过2分钟没心跳, 断开重连!!!");
            disconnect(false);
        } else {
            //超过3分钟,做一次拉取操作
            if (System.currentTimeMillis() - lastFetchTime > 180000L) {
                if (fetchInFlight == 0) {
                    fetchInFlight = 1;
                    fetchNotify();
                } else {
                    fetchAgain = 1;
                }
            }

            //发送心跳
            if (sendPacket(6, 0, null, null, false)) {
                log("发送心跳成功");
            }

            // 检查超时未回包的请求
            List<QueuedMessage> timeoutMessages = new ArrayList<>();
            synchronized (this) {
                for (int i = 0; i < pendingRequests.size(); i++) {
                    int seq = pendingRequests.keyAt(i);
                    QueuedMessage msg = pendingRequests.get(seq);
                    if (System.currentTimeMillis() - msg.timestamp > 30000L) {
                        timeoutMessages.add(msg);
                    }
                }
                for (int i = 0; i < timeoutMessages.size(); i++) {
                    QueuedMessage msg = timeoutMessages.get(i);
                    log(String.format("删除的超时回包 seq = %1$d, command = %2$d", msg.sequence, msg.code));
                    int commandType = timeoutMessages.get(i).code;
                    NotifyType type = null;
                    switch (commandType) {
                        // A lost scene or sync reply clears fetchInFlight, so later fetches are
                        // not blocked for good. A lost action (140) reports failure with the
                        // caller's extra. Any other command, such as a login, is dropped without a
                        // notice.
                        case 120:
                            type = NotifyType.NOTIFY_INIT_SCENE;
                            fetchInFlight = 0;
                            break;
                        case 140:
                            type = NotifyType.NOTIFY_ACTION;
                            break;
                        case 130:
                            type = NotifyType.NOTIFY_SYNC;
                            fetchInFlight = 0;
                            break;
                    }

                    if (type != null) {
                        postNotify(type, false, "连接超时", null, msg.extra);
                    }
                    synchronized (this) {
                        pendingRequests.remove(timeoutMessages.get(i).sequence);
                    }
                }
            }
        }
    }

    /**
     * In debug builds this prints to the console; otherwise it writes to the log service.
     */
    private void log(String msg) {
        if (AppSettings.debug) {
            Logger.printConcatenated("HostClient>>>>", msg);
        } else {
            LogService.getInstance().write(msg);
        }
    }

    /**
     * 0x8C 操作的返回
     */
    private void handleActionResult(byte[] bodyBytes, Object extra) {
        Logger.printChunked("HostClient 操作结果返回");
        BaseResponse response = ResponseParser.parse(bodyBytes, ActionResponse.class);
        if (response == null) {
            log("解析操作结果失败");
            postNotify(NotifyType.NOTIFY_ACTION, false, "解析结果失败", null, extra);
            return;
        }
        if (response.getCode() != 0) {
            log("操作失败：" + response.getMessage());
            postNotify(NotifyType.NOTIFY_ACTION, false, response.getMessage(), null, extra);
            return;
        }
        PendingOrderManager.onActionSuccess(extra);
        postNotify(NotifyType.NOTIFY_ACTION, true, response.getMessage(), null, extra);
    }

    /*
     * 心跳回包, 包头序号位置为服务器UTC时间
     */
    private void handleHeartbeatAck(int seq) {
        // The sequence field of a heartbeat reply holds the server's UTC time rather than a
        // request number. Only the arrival time is stored.
        lastHeartbeatTime = System.currentTimeMillis();
        log("收到心跳回包, 服务器UTC时间: " + DateUtil.formatUtc(seq));
    }

    /*
     * 场景数据返回
     */
    private void handleInitScene(byte[] bodyBytes) {
        // Both failure paths clear fetchInFlight without posting a notice. On success the scene is
        // saved and the sync cursor is taken from the reply. If a fetch was queued meanwhile, a
        // 130 fetch goes out and fetchInFlight stays 1.
        InitSceneResponse response = ResponseParser.parse(bodyBytes, InitSceneResponse.class);
        if (response == null) {
            log("解析场景数据失败");
            fetchInFlight = 0;
            return;
        }

        if (response.getCode() != 0) {
            log("请求场景数据失败: " + response.getMessage());
            fetchInFlight = 0;
            return;
        }

        //保存场景数据并更新同步参数
        handleScene(response.getSceneData());
        timeStamp = response.getSceneTime();
        lastSyncId = response.getSyncId();
        serverBoot = response.getServerBoot();

        if (fetchAgain == 1) {
            fetchAgain = 0;
            fetchNotify();
        } else {
            fetchInFlight = 0;
        }
    }

    /*
     * 0x6E 登录结果返回
     * 如果返回成功, 开始心跳并请求场景数据
     * 否则通知界面连接主机失败
     */
    private void handleLogin(byte[] bodyBytes) {
        // A parse failure only logs, so no heartbeat starts and no scene is requested. loggedIn
        // must be true before sendPacket accepts any command other than 110. The scene request
        // carries the stored cursor, which is null or zero before the first scene and the previous
        // values after a reconnect.
        BaseResponse response = ResponseParser.parse(bodyBytes, LoginResponse.class);
        if (response == null) {
            log("解析登录结果失败");
            return;
        }
        if (response.getCode() == 0) {
            log("ManualAuth成功!!!");
            loggedIn = true;
            // 保持心跳
            startHeartbeat();
            //请求场景数据
            InitSceneRequest request = new InitSceneRequest();
            request.setBaseTimeStamp(timeStamp);
            request.setServerBoot(serverBoot);
            request.setBaseSyncId(lastSyncId);
            sendRequest(120, request, null, false);
        } else {
            log(" 连接主机失败");
            loggedIn = false;
            RefreshEvent event = new RefreshEvent();
            event.setContent("连接主机失败(登录验证失败)");
            event.setType(45);
            // Failure is reported on the event bus as a RefreshEvent of type 45 rather than as a
            // PendingOrderNotifyEvent.
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * 有更新数据可以拉取的通知
     */
    private void handleNotify() {
        // Handles command 200. Before the first scene reply, or while a fetch is running, the
        // fetch is only queued.
        Logger.printChunked("HostClient 收到通知返回");
        if (timeStamp == null || fetchInFlight != 0) {
            fetchAgain = 1;
        } else {
            fetchInFlight = 1;
            //请求更新内容
            fetchNotify();
        }
    }

    /*
     * 同步数据（拉取数据结果返回）
     */
    private void handleSyncData(byte[] bodyBytes) {
        // fetchInFlight is cleared before parsing, so both failure returns leave later fetches
        // unblocked. Each item from another device is decoded from its JSON by action type and
        // applied through the DAOs or PendingOrderManager. Items with empty data, or with a type
        // not listed below, are ignored.
        Logger.printChunked("HostClient 拉取数据返回");
        fetchInFlight = 0;

        SyncResponse response = ResponseParser.parse(bodyBytes, SyncResponse.class);
        if (response == null) {
            log("解析SyncResponse失败");
            postNotify(NotifyType.NOTIFY_SYNC, false, null, null, null);
            return;
        }

        if (response.getCode() != 0) {
            log("拉取数据失败: " + response.getMessage());
            postNotify(NotifyType.NOTIFY_SYNC, false, response.getMessage(), null, null);
            return;
        }
        //拉取成功,更新参数
        timeStamp = response.getTimeStamp();
        lastSyncId = response.getLastSyncId();
        if (ListUtils.isNotEmpty(response.getActionItems())) {
            for (ActionItem item : response.getActionItems()) {
                //跳过本机发起的操作
                if (deviceId.equals(item.getFromDeviceId())) {
                    continue;
                }
                Logger.printConcatenated("HostClient", " === 其他分机的操作======");
                if (StringUtil.isNotEmpty(item.getActionData())) {
                    int action = item.getActionType();
                    if (action == ActionType.KaiTai.getType()) {
                        KaiTaiRequest request = JsonHelper.getGson().fromJson(item.getActionData(), KaiTaiRequest.class);
                        TableStatus tableStatus = request.getStatus();
                        //更新台位数据
                        TableStatusDao.getInstance().saveTableStatus(tableStatus);
                        // Only the KaiTai and CheTai branches pass the item and the server message
                        // along with the notice.
                        postNotify(NotifyType.NOTIFY_SYNC, true, response.getMessage(), item, null);
                    } else if (action == ActionType.CheTai.getType()) {
                        CheTaiRequest request = JsonHelper.getGson().fromJson(item.getActionData(), CheTaiRequest.class);
                        TableStatusDao.getInstance().clearTable(request.getTableStatusUid());
                        postNotify(NotifyType.NOTIFY_SYNC, true, response.getMessage(), item, null);
                    } else if (action == ActionType.AddPendingOrder.getType()) {
                        PendingOrderExtend extend = JsonHelper.getGson().fromJson(item.getActionData(), PendingOrderExtend.class);
                        PendingOrderManager.addPendingOrder(extend);
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.ModifyPendingOrder.getType()) {
                        PendingOrderExtend extend = JsonHelper.getGson().fromJson(item.getActionData(), PendingOrderExtend.class);
                        // This branch and the lock-state and dish-status branches below update
                        // data without posting a notice.
                        PendingOrderManager.modifyPendingOrder(extend.getOrder(), extend.getOrderItems());
                    } else if (action == ActionType.KaiTaiAndAddPendingOrder.getType()) {
                        KaiTaiAndAddPendingOrderRequest request = JsonHelper.getGson().fromJson(item.getActionData(), KaiTaiAndAddPendingOrderRequest.class);
                        PendingOrderManager.kaiTaiAndAddPendingOrder(request);
                        //状态栏刷新, 餐位刷新
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.LockPendingOrderState.getType() || action == ActionType.UnLockPendingOrderState.getType()) {
                        LockPendingOrderStateRequest request = JsonHelper.getGson().fromJson(item.getActionData(), LockPendingOrderStateRequest.class);
                        // A missing lock state is stored as Unpaid.
                        if (request.getLockState() == null) {
                            request.setLockState(PendingOrderState.Unpaid);
                        }
                        PendingOrderDao.getInstance().updateLockState(request.getPendingOrderUid(), request.getLockState());
                    } else if (action == ActionType.DeletePendingOrder.getType()) {
                        DeletePendingOrderRequest request = JsonHelper.getGson().fromJson(item.getActionData(), DeletePendingOrderRequest.class);
                        PendingOrder order = request.getOrder();
                        PendingOrderDao.getInstance().deletePendingOrder(order);
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.ModifyDishesStatus.getType()) {
                        ModifyDishesStatusRequest request = JsonHelper.getGson().fromJson(item.getActionData(), ModifyDishesStatusRequest.class);
                        List<Long> uidList = request.getPendingOrderItemUids();
                        // An empty uid list is skipped so that no dish-status update runs.
                        if (ListUtils.isNotEmpty(uidList)) {
                            DishesStatusManager.getInstance().updateDishesStatus(uidList, request.getDishesStatus());
                        }
                    } else if (action == ActionType.ZhuanCai.getType()) {
                        ZhuanCaiRequest request = JsonHelper.getGson().fromJson(item.getActionData(), ZhuanCaiRequest.class);
                        PendingOrderExtend from = new PendingOrderExtend();
                        from.setOrder(request.getFromOrder());
                        from.setOrderItems(request.getFromOrderItems());

                        PendingOrderExtend to = new PendingOrderExtend();
                        to.setOrder(request.getToOrder());
                        to.setOrderItems(request.getToOrderItems());
                        PendingOrderManager.zhuanCai(from, to);
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.LianTai.getType()) {
                        LianTaiRequest request = JsonHelper.getGson().fromJson(item.getActionData(), LianTaiRequest.class);
                        TableStatusDao.getInstance().lianTai(request.getMarkNo(), request.getTableStatusUids());
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.HuanTai.getType()) {
                        HuanTaiRequest request = JsonHelper.getGson().fromJson(item.getActionData(), HuanTaiRequest.class);
                        PendingOrderManager.huanTai(request.getTableStatusUid(), request.getTableMarkNo(), request.getRegionUid(), request.getTableUid());
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.ConfirmPendingOrder.getType()) {
                        ConfirmPendingOrderRequest request = JsonHelper.getGson().fromJson(item.getActionData(), ConfirmPendingOrderRequest.class);
                        if (request.isClearTable()) {
                            PendingOrderManager.confirmAndClearTable(request.getOrders());
                        } else {
                            PendingOrderManager.confirmPendingOrders(request.getOrders());
                        }
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.ModifyTableStatus.getType()) {
                        ModifyTableStatusRequest request = JsonHelper.getGson().fromJson(item.getActionData(), ModifyTableStatusRequest.class);
                        TableStatus status = request.getStatus();
                        PendingOrderManager.modifyTableStatus(status);
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    } else if (action == ActionType.AddPendingOrderByAppointmentAction.getType()) {
                        AddPendingOrderByAppointmentRequest request = JsonHelper.getGson().fromJson(item.getActionData(), AddPendingOrderByAppointmentRequest.class);
                        PendingOrderManager.addPendingOrderByAppointment(request);
                        postNotify(NotifyType.NOTIFY_SYNC, true, null, null, null);
                    }
                }
            }
        }
        // Fetches again when the server reports more data or a fetch was queued. For example,
        // hasMore true sends another 130 with the cursor just stored. fetchInFlight was cleared at
        // the top, so the inner check normally passes.
        if (response.isHasMore() || fetchAgain == 1) {
            if (fetchAgain == 1) {
                fetchAgain = 0;
            }
            if (fetchInFlight == 0) {
                fetchInFlight = 1;
                fetchAgain = 0;
                fetchNotify();
            }
        }
    }

    /**
     * Serialises the request to JSON, compresses it, and falls back to the raw UTF-8 bytes if
     * compression returns null. The result is wrapped in a BaseRequest envelope with the device id
     * and a UTC timestamp. sendPacket then serialises, compresses and encrypts that envelope as a
     * whole, mirroring the two layers that the reader and decodeBody undo. A null request gives an
     * envelope with no data.
     */
    private boolean sendRequest(int command, Object request, Object extra, boolean isEncrypt) {
        byte[] body = null;
        if (request != null) {
            String encodeJson = JsonHelper.getGson().toJson(request);
            // 登录请求含会话密钥和令牌, 不记录内容
            if (!isEncrypt) {
                Logger.printChunked("准备发送数据：" + encodeJson);
            }
            LogService.getInstance().write("准备发送数据：command = " + command);
            byte[] jsonBytes = encodeJson.getBytes(Charset.forName("UTF-8"));
            body = CryptoUtil.compress(jsonBytes);
            if (body == null) {
                body = encodeJson.getBytes(Charset.forName("UTF-8"));
            }
        }
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setDeviceId(deviceId);
        baseRequest.setEnc(false);
        baseRequest.setData(body);
        baseRequest.setTimestampUtc(DateUtil.getUtcTimestamp());
        return sendPacket(command, 0, baseRequest, extra, isEncrypt);
    }

    /**
     * Posts one PendingOrderNotifyEvent on the event bus. extra goes out as the callback parameter
     * so listeners can tell which request it belongs to.
     */
    private void postNotify(NotifyType notifyType, boolean isSuccess, String msg, ActionItem item, Object extra) {
        PendingOrderNotifyEvent event = new PendingOrderNotifyEvent();
        event.setSuccess(isSuccess);
        event.setMessage(msg);
        event.setNotifyType(notifyType);
        event.setActionItem(item);
        event.setCallbackParam(extra);
        BusProvider.getInstance().post(event);
    }

    /**
     * 发送消息, 非心跳消息加入待回包集合
     */
    private boolean sendPacket(int command, int seq, Object request, Object extra, boolean isEncrypt) {
        if (!connected) {
            return false;
        }
        //未登录时只允许发送登录请求
        if (!loggedIn && command != 110) {
            return false;
        }
        if (closing) {
            return false;
        }
        byte[] body = null;
        if (request != null) {
            String encodeJson = JsonHelper.getGson().toJson(request);
            byte[] jsonBytes = encodeJson.getBytes(Charset.forName("UTF-8"));
            //压缩
            byte[] enc = CryptoUtil.compress(jsonBytes);
            if (enc == null) {
                log("发送数据时, 压缩数据失败");
                return false;
            }
            if (isEncrypt || sessionKey == null) {
                body = CryptoUtil.encryptWithSecret(enc, this.secret);
            } else {
                body = CryptoUtil.encryptWithKey(enc, sessionKey);
            }
            if (body == null) {
                log("发送数据时, 加密数据失败");
                return false;
            }
        }
        // 心跳包不记录到待回包集合
        if (command != 6) {
            // A seq of 0 means a new number is taken. Every caller here passes 0, so retryCount
            // grows only when an explicit sequence is resent.
            if (seq == 0) {
                synchronized (this) {
                    this.seq++;
                    seq = this.seq;
                }
            }
            QueuedMessage msg = new QueuedMessage();
            msg.sequence = seq;
            msg.code = command;
            msg.retryCount = 0;
            msg.timestamp = System.currentTimeMillis();
            msg.extra = extra;
            msg.data = request;
            // The entry is stored before the bytes are written, so a fast reply always finds it.
            // If the write then fails, the entry stays until the heartbeat check expires it after
            // 30 seconds.
            synchronized (this) {
                QueuedMessage oldMsg = pendingRequests.get(seq);
                if (oldMsg != null) {
                    msg.retryCount = oldMsg.retryCount + 1;
                }
                pendingRequests.put(seq, msg);
                Logger.printConcatenated("HostClient 发送Socket消息 command=", command + " ==seq :" + seq);
            }
        }

        byte[] headBytes = PacketCodec.encode(command, seq, body);
        // A local copy is used so that a concurrent disconnect clearing the field cannot swap the
        // stream in the middle of the call.
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            synchronized (writeLock) {
                out.write(headBytes);
                out.flush();
            }
            log("发送Socket消息成功 command=" + command);
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            log("发送Socket消息失败 command=" + command);
            return false;
        }
    }

    /**
     * 发送登录请求, 首次登录时生成随机会话密钥
     */
    private boolean login() {
        if (sessionKey == null) {
            byte[] sessionKeyBytes = new byte[16];
            new SecureRandom().nextBytes(sessionKeyBytes);
            this.sessionKey = sessionKeyBytes;
        }

        LoginRequest request = new LoginRequest();
        request.setSessionKey(sessionKey);
        request.setClientVersion(clientVersion);
        request.setDeviceId(deviceId);
        request.setPlatform(platform);
        request.setLoginUtc(DateUtil.getCurrentUtc());
        request.setToken(token);

        return sendRequest(110, request, null, true);
    }

    /**
     * The first check runs after 40 seconds and then every 30 seconds. lastHeartbeatTime is reset
     * here so that the first check does not count time spent before login.
     */
    private void startHeartbeat() {
        heartbeatCount = 0;
        lastHeartbeatTime = System.currentTimeMillis();
        //40秒后开始, 每30秒检查一次心跳
        heartbeatTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                checkHeartbeat();
            }
        };
        heartbeatTimer.schedule(timerTask, 40000, 30000);
    }

    /**
     * Ignores an empty ip or a port outside 0 to 65535. Duplicates are kept. Servers must be added
     * before start(), because connectWithRetry returns at once when the list is empty.
     */
    void addServer(String ip, int port) {
        if (port < 0 || port > 65535) {
            return;
        }

        if (TextUtils.isEmpty(ip)) {
            return;
        }
        ServerAddress serverAddress = new ServerAddress();
        serverAddress.host = ip;
        serverAddress.port = port;
        serverList.add(serverAddress);
    }

    /**
     * Must be called before start(). connectWithRetry needs host to be non-empty, and deviceId is
     * compared against every synced item.
     */
    public void setConfig(String ip, int versionId, byte devicePlatform, String deviceMac, String userToken, String secretKey) {
        //必须配置，若未配置则无法连接网络
        host = ip;
        clientVersion = versionId;
        platform = devicePlatform;
        deviceId = deviceMac;
        token = userToken;
        secret = secretKey;
    }

    @Override
    public void run() {
        // 先尝试连接网络
        connectWithRetry();
        while (!stopped) {
            Socket readSocket;
            synchronized (this) {
                readSocket = socket;
            }
            try {
                byte header[] = new byte[16];
                Logger.printChunked("HostClient start read====");
                // A single read may return fewer than 16 bytes, so the inner loop keeps reading
                // until the header is full or the stream ends.
                int size = input.read(header, 0, 16);
                while (size > 0 && size < 16) {
                    int n = input.read(header, size, 16 - size);
                    if (n < 0) {
                        break;
                    }
                    size += n;
                }
                log("读取到的内容长度为 " + size);
                //回包数据小于16字节,有可能出错了!
                if (size != 16) {
                    long currTime = System.currentTimeMillis();
                    if (lastOverflowTime != 0 && (currTime - lastOverflowTime) >= 2 * 1000) {
                        overflowCount = 0;
                        lastOverflowTime = 0;
                    } else {
                        overflowCount++;
                        lastOverflowTime = currTime;
                    }
                } else {
                    overflowCount = 0;
                    PacketHeader packetHeader = PacketCodec.decodeHeader(header);
                    // Headers that fail to decode, or whose command is above 200, are passed over.
                    if (packetHeader != null && packetHeader.command <= 200) {
                        Logger.printConcatenated("HostClient Response TcpHeader====", packetHeader.toString());
                        if (sessionKey == null) {
                            log("预料之外的解密错误，没有KEY");
                            continue;
                        }
                        byte[] bodyBytes = null;
                        // The length field includes the 16-byte header, so the body is length
                        // minus 16. A body is read only when it is between 1 byte and 10 MiB. For
                        // example, length 16 means no body, and length 1040 reads 1024 bytes.
                        if (packetHeader.length >= 16) {
                            int realSize = packetHeader.length - 16;
                            if (realSize > 0 && realSize < 10 * 1024 * 1024) {
                                byte encBody[] = new byte[realSize];
                                dataInput.readFully(encBody, 0, realSize);
                                // The body is decrypted with the session key and decompressed;
                                // decodeBody then opens the envelope. A packet that fails to
                                // decrypt is skipped.
                                byte[] decBody = CryptoUtil.decrypt(encBody, sessionKey);
                                if (decBody == null) {
                                    continue;
                                }
                                bodyBytes = decodeBody(CryptoUtil.decompress(decBody));
                            }
                        }

                        QueuedMessage msg = null;
                        //取出对应的请求记录
                        if (packetHeader.command != 6 && packetHeader.seq != 0) {
                            synchronized (this) {
                                msg = pendingRequests.get(packetHeader.seq);
                                if (msg == null) {
                                    if (packetHeader.command == 140) {
                                        postNotify(NotifyType.NOTIFY_ACTION, false, "操作超时", null, null);
                                    }
                                    log(String.format("回包在本地请求集合中找不到，可能已超时，丢弃. seq = %1$d, command = %2$d", packetHeader.seq, packetHeader.command));
                                    continue;
                                } else {
                                    pendingRequests.remove(packetHeader.seq);
                                }
                            }
                        }

                        Object extra = null;
                        if (msg != null) {
                            extra = msg.extra;
                        }
                        switch (packetHeader.command) {
                            case 6:
                                handleHeartbeatAck(packetHeader.seq);
                                break;
                            case 140:
                                //操作返回
                                handleActionResult(bodyBytes, extra);
                                break;
                            case 110:
                                handleLogin(bodyBytes);
                                break;
                            case 130:
                                //拉取
                                handleSyncData(bodyBytes);
                                break;
                            case 200:
                                handleNotify();
                                break;
                            case 120:
                                handleInitScene(bodyBytes);
                                break;
                        }
                    }
                }
                Logger.printChunked(" overflowCnt = " + overflowCount);
                // 短时间内连续20次读取不足包头长度, 抛出异常重连
                if (overflowCount == 20) {
                    overflowCount = 0;
                    throw new Exception("井喷异常");
                }
            } catch (SocketTimeoutException socketE) {
                Logger.logException(socketE);
                log(socketE.getMessage());
            } catch (Exception e) {
                Logger.logException(e);
                log(e.getMessage());
                // After a requested shutdown, the exception from the closed socket is absorbed
                // once.
                if (shutdownRequested) {
                    shutdownRequested = false;
                    continue;
                }
                synchronized (this) {
                    // The connection is dropped only if it is still the socket this pass read
                    // from, so an error on a socket already replaced does not tear down the new
                    // one.
                    if (readSocket == socket) {
                        disconnect(false);
                    }
                }
            }
        }
    }

    @Override
    public void start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        connected = false;
        stopped = true;
        loggedIn = false;
        disconnect(true);
    }

    /**
     * The action type comes from extra and param is stored as JSON inside the item. The request
     * goes out as command 140 with extra kept for the reply. A failed send immediately posts a
     * "connecting to host, please try again" failure with that extra. The reply is handled by
     * handleActionResult, and a timeout by checkHeartbeat.
     */
    void sendAction(CallBackParam extra, Object param) {
        ActionRequest request = new ActionRequest();

        ActionItem item = new ActionItem();
        item.setActionType(extra.getActionType());
        item.setTimeStamp(DateUtil.getCurrentUtc());
        item.setActionData(JsonHelper.getGson().toJson(param));

        request.setAction(item);

        if (!sendRequest(140, request, extra, false)) {
            postNotify(NotifyType.NOTIFY_ACTION, false, "正在连接主机,请稍后再试!", null, extra);
        }
    }
}
