/*
 * Keeps a TCP session with a host that shares pending orders and table state, and applies changes
 * made on other devices to local storage. start() runs a reader thread that tries the added
 * servers in turn and logs in with a 16-byte session key sent under RSA. That thread then reads
 * framed packets and dispatches them by command to handlers for login, the initial scene,
 * incremental sync, push notices and action results. Outgoing requests are wrapped in a
 * BaseRequest, compressed, encrypted and given a sequence number, which pendingRequests tracks
 * until a reply arrives or the heartbeat expires it. A Timer thread sends heartbeats, forces
 * reconnects and starts periodic syncs, sharing the fetch flags and request table with the reader
 * thread; results reach the UI as events posted on the bus.
 */
package cn.valririo.www.hostclient.communication.socket;

import android.text.TextUtils;
import android.util.SparseArray;

import lib.common.net.packet.PacketCodec;
import lib.common.net.packet.ServerAddress;
import lib.common.net.packet.PacketHeader;
import lib.common.net.codec.CryptoUtil;
import app.json.JsonHelper;
import lib.common.net.codec.ResponseParser;
import cn.valririo.www.config.BooleanFlags;
import cn.valririo.www.database.AppointmentTableStatusDao;
import cn.valririo.www.database.PendingOrderDao;
import cn.valririo.www.database.PendingOrderItemDao;
import cn.valririo.www.database.TableStatusDao;
import app.log.Logger;
import cn.valririo.www.hangorder.HangOrderManager;
import cn.valririo.www.hangorder.NetworkUtil;
import cn.valririo.www.hostclient.communication.common.ActionItem;
import cn.valririo.www.hostclient.communication.common.ActionType;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ActionRequest;
import cn.valririo.www.hostclient.communication.entity.ActionResponse;
import cn.valririo.www.hostclient.communication.entity.BaseRequest;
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
import cn.valririo.www.service.log.LogService;
import cn.valririo.www.service.hang.ClientDisplayService;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.StringUtil;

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
 * TCP/Socket 客户端
 */
class HostSocketClient implements ClientDisplayService, Runnable {
    // ========== Socket配置 ==========
    private String host;
    private int clientVersion;
    private byte platform;
    private String deviceId;
    private String token;
    /**
     * RSA key used to encrypt the login packet and any packet sent before a session key exists;
     * see sendPacket.
     */
    private String encryptKey;

    // ========== 连接管理 ==========
    private Socket socket;
    /**
     * When true, disconnect(false) runs connectLoop again on the calling thread; the public path
     * through create() turns it on.
     */
    private boolean autoReconnect = false;
    private int reconnectCount = 0;
    /**
     * Set while connectLoop is trying servers and cleared after a successful connect; the shown
     * code writes it but makes no decision on it.
     */
    private boolean isConnecting = false;
    /**
     * Guards disconnect against reentry while it tears down, and makes sendPacket refuse to write
     * during that window.
     */
    private boolean closing = false;
    /**
     * Set only by a successful login response; until then sendPacket drops everything except the
     * login command 110.
     */
    private boolean loggedIn = false;
    /**
     * Records whether the last disconnect was a deliberate stop; the reader's exception handler
     * uses it to skip the reconnect path once.
     */
    private boolean shutdown = false;
    /**
     * Counts reads that did not yield a full 16-byte header within 2 s of each other; at 20 the
     * reader forces a reconnect.
     */
    private int overflowCount = 0;
    private long lastOverflowTime = 0;
    /**
     * Requests awaiting a reply, keyed by packet sequence number; every access is synchronized on
     * this instance, because the reader and heartbeat threads both change it.
     */
    private SparseArray<QueuedMessage> pendingRequests = new SparseArray<>();

    // ========== 流 ==========
    private OutputStream outputStream;
    /**
     * Serializes socket writes so that packets from the heartbeat thread and from caller threads
     * are not interleaved on the stream.
     */
    private final Object writeLock = new Object();
    private InputStream mInputStream;
    private DataInputStream mDataInputStream;

    // ========== 同步数据 ==========
    private String sceneTime;       // 场景数据同步时间戳（UTC）
    private long syncId;            // 请求获取变更时用于返回变化数据的标识
    private long serverBoot;        // 服务器重启标识
    private int sequence;           // 当前序列号

    // ========== 会话状态 ==========
    private byte[] sessionKey;      // 会话密钥(16字节)
    /**
     * True between a successful connect and the next disconnect; sendPacket refuses to write while
     * it is false.
     */
    private boolean isRunning = false;
    /**
     * Set once by stop(); the read loop, the connect loop and sleepMillis all exit when they see
     * it.
     */
    private boolean stopped = false;

    // ========== 心跳 ==========
    private Timer heartbeatTimer;
    private int heartbeatCount;
    private long lastFetchTime;     // 上次拉取数据时间
    /**
     * Updated by each heartbeat reply; sendHeartbeat reconnects when it is more than 2 minutes
     * old.
     */
    private long lastHeartbeatAckTime;

    // ========== 拉取控制 ==========
    private int fetchInProgress;        // 是否有拉取请求在进行
    /**
     * Both fetch fields only ever hold 0 or 1. A sync request that arrives while one is running
     * sets fetchQueued instead, and the next init-scene or sync reply issues one merged follow-up.
     */
    private int fetchQueued;            // 是否有待拉取的请求（合并处理）

    // ========== 服务器节点 ==========
    private int pendingServerIndex = -1;
    /**
     * Index into servers of the node being tried; pendingServerIndex keeps the last node that
     * connected, so the next connectLoop starts there, and -1 means none yet.
     */
    private int serverIndex = -1;
    private List<ServerAddress> servers = new ArrayList<>();

    /**
     * 私有构造函数
     */
    private HostSocketClient() {
        // The no-argument form enables automatic reconnection.
        this(true);
    }

    /**
     * 私有构造函数
     *
     * @param autoReconnect 是否开启自动重连
     */
    private HostSocketClient(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        this.sequence = 0;
        this.heartbeatCount = 0;
        // Timing starts at construction, so the 3-minute periodic sync in sendHeartbeat counts
        // from here until the first requestSync.
        lastFetchTime = System.currentTimeMillis();
        lastHeartbeatAckTime = System.currentTimeMillis();
        this.closing = false;
        fetchInProgress = 0;
        fetchQueued = 0;
        sceneTime = null;
        this.loggedIn = false;
        this.stopped = false;
    }

    /**
     * 创建HostSocketClient入口
     *
     * @return
     */
    public static HostSocketClient create() {
        // Instances come only from this factory, so automatic reconnection is on for them.
        return new HostSocketClient();
    }

    /**
     * 配置Socket客户端
     *
     * @param host         主机地址
     * @param clientVersion 客户端版本号
     * @param platform     平台
     * @param deviceId     设备ID
     * @param token        访问令牌
     * @param encryptKey   加密密钥
     */
    public void configure(String host, int clientVersion, byte platform, String deviceId, String token, String encryptKey) {
        // Stored for later use by login and sendMessage. The host value only has to be non-empty
        // for connectLoop to run; actual connections go to the addresses in servers.
        this.host = host;
        this.clientVersion = clientVersion;
        this.platform = platform;
        this.deviceId = deviceId;
        this.token = token;
        this.encryptKey = encryptKey;
    }

    /**
     * 添加服务端节点
     *
     * @param host
     * @param port
     */
    void addServer(String host, int port) {
        // Invalid ports and empty hosts are dropped silently. Servers are tried in the order they
        // were added, starting from index 0 or from the last node that connected.
        if (port < 0 || port > 65535) return;
        if (TextUtils.isEmpty(host)) return;
        ServerAddress server = new ServerAddress();
        server.host = host;
        server.port = port;
        servers.add(server);
    }

    @Override
    public void start() {
        //启动socket连接和心跳任务
        Thread thread = new Thread(this);
        // A daemon thread, so the reader does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        // Sets stopped before disconnecting, so the reader loop ends instead of reconnecting;
        // passing true also stops disconnect from calling connectLoop.
        isRunning = false;
        stopped = true;
        loggedIn = false;
        disconnect(true);
    }

    /**
     * Socket 读取线程实现
     */
    @Override
    public void run() {
        // 启动 socket
        connectLoop();
        while (!stopped) {
            Socket readSocket;
            // Takes a snapshot of the current socket, so that after a failure the handler can tell
            // whether another thread has already replaced the connection.
            synchronized (this) {
                readSocket = socket;
            }
            try {
                // Each packet starts with a fixed 16-byte header that PacketCodec parses into
                // command, sequence and total length.
                byte[] headerBuf = new byte[16];
                Logger.debug("HostClient start read====");
                int readBytes = mInputStream.read(headerBuf,// 读到缓冲数组中。
                        0,// off表示从数组中那个位置开始存放读到的数据。
                        headerBuf.length);// len表示存放的长度 这个值通常是数组的长度
                // A TCP read can return only part of the header; for example, a first read of 10
                // bytes leads to one more read for the remaining 6. A first result of -1 or 0
                // skips this loop and lands in the short-read branch.
                while (readBytes > 0 && readBytes < 16) {
                    int n = mInputStream.read(headerBuf, readBytes, 16 - readBytes);
                    if (n < 0) {
                        break;
                    }
                    readBytes += n;
                }
                log("读取到的内容长度为 " + readBytes);
                if (readBytes == 16) {
                    overflowCount = 0;
                    PacketHeader header = PacketCodec.parseHeader(headerBuf);
                    // Only commands up to 200 are handled; a higher command or an unparsable
                    // header leaves the packet unprocessed.
                    if (header != null && header.command <= 200) {
                        Logger.debugWithTag("HostClient Response TcpHeader====", header.toString());
                        byte[] body = null;
                        // Replies are AES-encrypted with the session key created in login, so
                        // nothing can be decoded before that key exists.
                        if (sessionKey == null) {
                            log("预料之外的解密错误，没有KEY");
                            continue;
                        } else if (header.length >= 16) {
                            // The header length includes the header itself; for example, a length
                            // of 1040 means 1024 encrypted body bytes. A length of exactly 16
                            // carries no body, and body stays null for the handlers.
                            int dataLen = header.length - 16;
                            if (dataLen > 0 && dataLen < 10485760) {
                                byte[] encryptData = new byte[dataLen];
                                mDataInputStream.readFully(encryptData, 0, encryptData.length);
                                // The receive pipeline mirrors sendPacket and sendMessage in
                                // reverse: AES-decrypt the envelope, decompress it, then parse the
                                // BaseRequest and decompress its data field.
                                byte[] jsonUtf8 = CryptoUtil.aesDecrypt(encryptData, sessionKey);
                                if (jsonUtf8 == null) {
                                    continue;
                                }
                                body = CryptoUtil.decompress(jsonUtf8);
                                body = decryptPayload(body);
                            }
                        }
                        QueuedMessage notify = null;
                        Object extra = null;
                        // Heartbeat replies and sequence 0 carry no request to match. Every other
                        // reply must find its request, which supplies the caller's extra object.
                        if (header.command != 6 && header.sequence != 0) {
                            synchronized (HostSocketClient.this) {
                                notify = pendingRequests.get(header.sequence);
                                if (notify == null) {
                                    // An action reply whose request already expired still gets a
                                    // timeout event, with a fresh CallBackParam because the
                                    // original extra is gone.
                                    if (header.command == 140) {
                                        postNotify(NotifyType.NOTIFY_ACTION, -999, "操作超时", null, new CallBackParam(-1, "TimeOut"));
                                    }
                                    log(String.format("回包在本地请求集合中找不到，可能已超时，丢弃. seq = %1$d, command = %2$d", header.sequence, header.command));
                                    continue;
                                } else {
                                    // The entry is removed as soon as it is matched, so the
                                    // heartbeat expiry cannot also report it as timed out.
                                    pendingRequests.remove(header.sequence);
                                }
                            }
                        }
                        if (notify != null) {
                            extra = notify.extra;
                        }
                        switch (header.command) {
                            case 6:
                                // For a heartbeat reply the header's sequence field carries the
                                // server's UTC time in seconds, not a request number.
                                onHeartbeatAck(header.sequence);
                                break;
                            case 110: // 登录请求响应
                                onLoginResponse(body);
                                break;
                            case 120:
                                onInitSceneResponse(body);
                                break;
                            case 130: // 拉取最新增量同步数据
                                onSyncResponse(body);
                                break;
                            case 200:
                                onNotify();
                                break;
                            case 140:
                                onActionResponse(body, extra);
                                break;
                        }
                    }
                } else {
                    // The count grows while short reads come less than 2 s apart. Example: reads
                    // failing at t=0, 0.5 s and 1 s give counts 1, 2 and 3, while one arriving 2.5
                    // s after the previous resets the count to 0.
                    long time = System.currentTimeMillis();
                    if (lastOverflowTime != 0L && time - lastOverflowTime >= 2000L) {
                        overflowCount = 0;
                        lastOverflowTime = 0;
                    } else {
                        overflowCount++;
                        lastOverflowTime = time;
                    }
                }
                Logger.debug(" overflowCnt = " + overflowCount);
                // Twenty quick short reads in a row, as when the peer has closed the stream, are
                // treated as a broken connection and handled by the reconnect path below.
                if (overflowCount == 20) {
                    overflowCount = 0;
                    throw new Exception("井喷异常");
                }
            } catch (SocketTimeoutException e) {
                Logger.error(e);
                log(e.getMessage());
            } catch (Exception e) {
                Logger.error(e);
                log(e.getMessage());
                // 可能网络异常导致连接超时等异常而中断时, 启动重新连接
                if (shutdown) {
                    shutdown = false;
                    continue;
                }
                // The message "Socket closed" means another path already closed this socket, so no
                // second disconnect is started here.
                if (!"Socket closed".equalsIgnoreCase(e.getMessage())) {
                    synchronized (this) {
                        // Reconnects only if the failed socket is still the current one, so a
                        // connection already rebuilt by the heartbeat thread is not torn down.
                        if (readSocket == socket) {
                            disconnect(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 连接
     */
    private void connectLoop() {
        // Without servers or a configured host no connection is attempted and the method returns
        // at once.
        if (servers.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(this.host)) {
            return;
        }
        if (!isConnecting) isConnecting = true;
        // Resumes from the last node that worked, so after a drop the same server is tried first.
        if (pendingServerIndex != -1) {
            serverIndex = pendingServerIndex;
            pendingServerIndex = -1;
        } else {
            serverIndex = 0;
        }
        reconnectCount = 0;
        // 尝试连接
        while (!stopped) {
            // While the device reports no network, the loop waits 5 s and checks again without
            // counting a failed attempt.
            if (!NetworkUtil.isNetworkAvailable()) {
                sleepMillis(5000);
                continue;
            }
            try {
                isConnecting = true;
                connect();
                isRunning = true;
                // Remembers this node as the starting point for the next connectLoop.
                pendingServerIndex = serverIndex;
                closing = false;
                // Sequence numbers restart at 1 for each connection, so any pendingRequests
                // entries left from before may share numbers with new requests.
                sequence = 0;
                // Marks a fetch as running before login, because a successful login immediately
                // requests the initial scene; a push received meanwhile is only queued.
                fetchInProgress = 1;
                fetchQueued = 0;
                isConnecting = false;
                log("connect success !!!!");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                // Exits if another thread already set isRunning while this attempt failed.
                if (isRunning) {
                    return;
                }
                // Round-robin over the nodes; with 3 servers a failure on index 2 moves to index
                // 0, after a pause of about 1 s.
                serverIndex = (serverIndex + 1) % servers.size();
                log("connect fail!!, serverIndex ==" + serverIndex);
                sleepMillis(1000);
            }
        }
        //登录
        if (isRunning) {
            // Only the login request is sent here; the rest of the handshake continues in
            // onLoginResponse when the reply arrives.
            login();
        }
    }

    /**
     * 连接
     *
     * @throws IOException
     */
    private void connect() throws IOException {
        log("start connect " + servers.get(serverIndex).host);
        socket = new Socket();
        InetSocketAddress endpoint = new InetSocketAddress(servers.get(serverIndex).host, servers.get(serverIndex).port);
        socket.setKeepAlive(true);
        // The 360 s read timeout applies to each blocking read in the reader loop.
        socket.setSoTimeout(60000 * 6);// 360s 读取数据的超时
        // Connecting gives up after 10 s, and the exception sends connectLoop on to the next
        // server.
        socket.connect(endpoint, 10000);
        outputStream = socket.getOutputStream();
        mInputStream = socket.getInputStream();
        mDataInputStream = new DataInputStream(mInputStream);
    }

    /**
     * 登录
     *
     * @return
     */
    private boolean login() {
        // The 16-byte key is created on first login and kept across reconnects, so each later
        // login offers the same key.
        if (sessionKey == null) {
            byte[] key = new byte[16];
            SecureRandom r = new SecureRandom();
            r.nextBytes(key);
            sessionKey = key;
        }
        LoginRequest request = new LoginRequest();
        request.setSessionKey(sessionKey);
        request.setClientVersion(clientVersion);
        request.setDeviceId(deviceId);
        request.setPlatform(platform);
        request.setLoginUtc(DateUtil.getUtcDateTime());
        request.setToken(this.token);
        // forcePacked makes sendPacket encrypt with the RSA key, since the server learns the
        // session key from this very packet.
        return sendMessage(110, request, null, true);
    }


    /**
     * 操作
     *
     * @param actionType
     * @param actionObj
     */
    void sendAction(CallBackParam actionType, Object actionObj) {
        // One timestamp is used as both the action time and the request time, and it is also
        // stored on the callback object for later matching.
        String timestamp = DateUtil.getUtcDateTime();

        ActionRequest request = new ActionRequest();
        ActionItem action = new ActionItem();

        action.setActionType(actionType.getActionType());
        //动作时间
        action.setTimeStamp(timestamp);
        //动作数据
        action.setActionData(JsonHelper.getGson().toJson(actionObj));
        //请求时间（动作提交时写入）
        action.setRequestTimeStamp(timestamp);
        request.setAction(action);

        // The CallBackParam goes with the request as its extra object and comes back unchanged in
        // the action-result or timeout event.
        actionType.setActionObj(actionObj);
        //请求时间（动作提交时写入）
        actionType.setRequestTimeStamp(timestamp);

        // A false result means the packet was not written (not connected, not logged in, closing,
        // or an encoding or write failure); the caller gets a code-300 event instead.
        if (!sendMessage(140, request, actionType, false)) {
            postNotify(NotifyType.NOTIFY_ACTION, 300, "正在连接主机,请稍后再试!", null, actionType);
        }
    }

    /**
     * 发送封装在TCP协议包中的数据
     *
     * @param cmd
     * @param data
     * @param extra
     * @param forcePacked
     * @return
     */
    private boolean sendMessage(int cmd, Object data, Object extra, boolean forcePacked) {
        // Builds the inner payload. The request is serialized to JSON and compressed, and the
        // uncompressed UTF-8 bytes are used if compression yields null.
        byte[] buffer = null;
        if (data != null) {
            String str = JsonHelper.getGson().toJson(data);
            log("准备发送数据：command = " + cmd);
            // 登录请求含会话密钥和令牌，不记录内容
            if (cmd != 110) {
                log("准备发送数据：" + str);
            }
            byte[] dataBuffer = str.getBytes(Charset.forName("UTF-8"));
            buffer = CryptoUtil.compress(dataBuffer);
            if (buffer == null) {
                buffer = str.getBytes(Charset.forName("UTF-8"));
            }
        }
        // 封装一层原始请求体，包括设备号
        BaseRequest requestBase = new BaseRequest();
        requestBase.setDeviceId(deviceId);
        requestBase.setEnc(false);
        requestBase.setData(buffer);
        requestBase.setTimestampUtc(DateUtil.getUtcTimestamp());
        // 发送数据
        return sendPacket(cmd, 0, requestBase, extra, forcePacked);
    }

    /**
     * 发送封装在TCP协议包中的数据
     *
     * @param cmd
     * @param seq
     * @param data
     * @param extra
     * @param forcePacked
     * @return
     */
    private boolean sendPacket(int cmd, int seq, Object data, Object extra, boolean forcePacked) {
        // Nothing is written before a connection exists or while it is being torn down, and before
        // login only the login command 110 may pass.
        if (!isRunning) return false;
        if (!loggedIn && cmd != 110) return false;
        if (closing) return false;
        byte[] buffer = null;
        if (data != null) {
            byte[] dataBuffer = JsonHelper.getGson().toJson(data).getBytes(Charset.forName("UTF-8"));
            buffer = CryptoUtil.compress(dataBuffer);
            if (buffer == null) {
                log("发送数据时, 压缩数据失败");
                return false;
            }
            // After login, packets use AES with the session key; the login packet (forcePacked)
            // and anything sent without a session key use RSA.
            if (!forcePacked && sessionKey != null) {
                buffer = CryptoUtil.aesEncrypt(buffer, sessionKey);
            } else {
                buffer = CryptoUtil.rsaEncrypt(buffer, encryptKey);
            }
            if (buffer == null) {
                log("发送数据时, 加密数据失败");
                return false;
            }
        }
        // Heartbeats are sent with sequence 0 and are not tracked, so they never expire or produce
        // timeout events.
        if (cmd != 6) {
            if (seq == 0) {
                synchronized (HostSocketClient.this) {
                    // Pre-increment under the lock; on a new connection the first request gets
                    // sequence 1.
                    seq = ++sequence;
                }
            }
            QueuedMessage notify = new QueuedMessage();
            notify.sequence = seq;
            notify.code = cmd;
            notify.retryCount = 0;
            notify.timestamp = System.currentTimeMillis();
            notify.extra = extra;
            notify.data = data;
            synchronized (HostSocketClient.this) {
                // When a caller reuses a sequence that is still pending, the new entry counts one
                // more retry than the old one; sequences from ++sequence within a connection do
                // not collide.
                QueuedMessage processed = pendingRequests.get(seq);
                if (processed != null) notify.retryCount = processed.retryCount + 1;
                pendingRequests.put(seq, notify);
                Logger.debugWithTag("HostClient 发送Socket消息 command=", cmd + " ==seq :" + seq);
            }
        }
        // The entry is registered before the write, so even a very fast reply finds it. A failed
        // action write removes its entry, as the caller reports it; other entries expire after 30 s.
        byte[] messageHead = PacketCodec.buildPacket(cmd, seq, buffer);
        // A local copy, because disconnect may set the field to null from another thread during
        // the write.
        OutputStream out = outputStream;
        if (out == null) {
            return writeFailed(cmd, seq);
        }
        try {
            synchronized (writeLock) {
                out.write(messageHead);
                out.flush();
            }
            log("发送Socket消息成功 command=" + cmd);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            log("发送Socket消息失败 command=" + cmd);
            return writeFailed(cmd, seq);
        }
    }

    /**
     * Synchronized on the same monitor as every other pendingRequests access.
     */
    private synchronized boolean writeFailed(int cmd, int seq) {
        if (cmd == 140) {
            pendingRequests.remove(seq);
        }
        return false;
    }

    /**
     * 断开链接重连
     *
     * @param shutdown
     */
    private synchronized void disconnect(boolean shutdown) {
        log("断开重连 shutDown: " + shutdown + ", isClosing: " + closing);
        // A second call during teardown returns at once.
        if (closing) return;
        closing = true;
        isRunning = false;
        // Stops the heartbeat for the old connection; a new Timer is created after the next
        // successful login.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        // Streams are closed before the socket, and each field is set to null, so late writers see
        // no stream and fail instead of writing to a dead connection.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        if (mDataInputStream != null) {
            try {
                mDataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDataInputStream = null;
        }
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mInputStream = null;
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
        // Reconnection, when enabled, runs on the calling thread (the reader or the heartbeat
        // timer) while this method still holds the instance monitor.
        closing = false;
        this.shutdown = shutdown;
        if (!shutdown && autoReconnect) {
            connectLoop();
        }
    }

    private void sleepMillis(long ms) {
        // Sleeps in 500 ms steps so that stop() takes effect within half a second; 5000 ms gives
        // 10 steps, and any value under 500 does not sleep at all.
        long sleeps = ms / 500L;
        for (long i = 0; i < sleeps; i++) {
            if (stopped) break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second stage of receiving: parses the decompressed bytes as a BaseRequest and returns its
     * data field decompressed, or null if the envelope cannot be parsed or carries no data.
     */
    private byte[] decryptPayload(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        BaseRequest requestBase = ResponseParser.parse(buffer, BaseRequest.class);
        if (requestBase == null) {
            Logger.debug("解析数据对象头失败.");
            return null;
        }
        byte[] body = null;
        if (requestBase.getData() != null) {
            requestBase.setData(CryptoUtil.decompress(requestBase.getData()));
            body = requestBase.getData();
        }
        return body;
    }

    /**
     * 登录请求响应
     *
     * @param data
     */
    private void onLoginResponse(byte[] data) {
        // Code 0 completes the handshake. An unparsable reply only logs and leaves loggedIn false,
        // so no heartbeat starts.
        LoginResponse r = ResponseParser.parse(data, LoginResponse.class);
        if (r == null) {
            log("解析登录结果失败");
        } else if (r.getCode() == 0) {
            log("ManualAuth成功!!!");
            loggedIn = true;
            startHeartbeat();

            InitSceneRequest request = new InitSceneRequest();
            // Sends the cursor saved from the previous session. On the first login these fields
            // are still null or 0.
            request.setBaseTimeStamp(sceneTime);
            request.setServerBoot(serverBoot);
            request.setBaseSyncId(syncId);
            sendMessage(120, request, null, false);

        } else {
            log(" 连接主机失败");
            loggedIn = false;
            //连接主机失败 通知
            RefreshEvent event = new RefreshEvent();
            event.setContent("连接主机失败(登录验证失败)");
            // Event type 45 is how connection status is reported to the UI over the bus.
            event.setType(45/*连接主机状态提示*/);
            BusProvider.getInstance().post(event);
        }
    }


    /**
     * 启动心跳
     */
    private void startHeartbeat() {
        // Resets the ack time so that the 2-minute check counts from this login, not from the
        // previous connection.
        heartbeatCount = 0;
        lastHeartbeatAckTime = System.currentTimeMillis();
        heartbeatTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        // The first beat comes 40 s after login and then one every 30 s.
        heartbeatTimer.schedule(task, 40 * 1000, 30 * 1000L);
    }

    /**
     * 发送心跳
     */
    private void sendHeartbeat() {
        heartbeatCount++;
        // A local copy, because disconnect can set the field to null while the timer runs.
        Socket socket = this.socket;
        if (socket == null) {
            return;
        }
        if (!socket.isConnected()) {
            return;
        }
        // Reconnects if no heartbeat reply has arrived for 2 minutes, or if no initial scene has
        // been received by the time this beat runs (40 s after login at the earliest).
        if (sceneTime == null || System.currentTimeMillis() - lastHeartbeatAckTime > 1000 * 60 * 2) {
            log(" HostClient 超过2分钟没心跳, 断开重连!!!");
            disconnect(false);
            return;
        }
        // A sync is due every 3 minutes even without server pushes; if a fetch is already running,
        // one is queued instead.
        if (System.currentTimeMillis() - lastFetchTime > 1000 * 60 * 3) {
            if (fetchInProgress == 0) {
                fetchInProgress = 1;
                requestSync();
            } else {
                fetchQueued = 1;
            }
        }
        // Heartbeats carry no body and pass sequence 0; a false result is not logged.
        boolean sent = sendPacket(6, 0, null, null, false);
        if (sent) {
            log("发送心跳成功");
        }
        // 整理过期的请求序号
        List<QueuedMessage> removes = new ArrayList<>();
        // Requests with no reply after 30 s are removed here and reported as timeouts, using the
        // extra object each one was sent with.
        synchronized (HostSocketClient.this) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                int seq = pendingRequests.keyAt(i);
                QueuedMessage msg = pendingRequests.get(seq);
                if (System.currentTimeMillis() - msg.timestamp > 1000 * 30/*半分钟超时*/) {
                    removes.add(msg);
                }
            }
            for (int i = 0; i < removes.size(); i++) {
                QueuedMessage msg = removes.get(i);
                log(String.format("删除的超时回包 seq = %1$d, command = %2$d", msg.sequence, msg.code));
                //post 结果
                NotifyType changeType = null;
                // An expired init-scene or sync request clears fetchInProgress, so the next
                // heartbeat or push can start a fetch again; fetchQueued is left as it is.
                switch (removes.get(i).code) {
                    case 120:
                        changeType = NotifyType.NOTIFY_INIT_SCENE;
                        fetchInProgress = 0;
                        break;
                    case 130:
                        changeType = NotifyType.NOTIFY_SYNC;
                        fetchInProgress = 0;
                        break;
                    case 140:
                        changeType = NotifyType.NOTIFY_ACTION;
                        break;
                }
                // Code -999 marks a timeout. Only init-scene, sync and action requests produce
                // events; expired login entries are dropped without one.
                if (changeType != null) postNotify(changeType, -999, "连接超时", null, msg.extra);

                synchronized (HostSocketClient.this) {
                    pendingRequests.remove(removes.get(i).sequence);
                }
            }
        }
    }

    /**
     * 心跳响应
     *
     * @param timestamp
     */
    private void onHeartbeatAck(int timestamp) {
        // Only this timestamp is used by the 2-minute liveness check; the parameter is the
        // server's time and is only logged.
        lastHeartbeatAckTime = System.currentTimeMillis();
        log("收到心跳回包, 服务器UTC时间: " + DateUtil.formatUtcSeconds(timestamp));
    }

    /**
     * 请求获取变更
     */
    private void requestSync() {
        // 同步
        Logger.debug("HostClient fetchNotify ");
        // Every call site sets fetchInProgress to 1 first; the time is recorded at send, so the
        // 3-minute check counts from the request, not from its reply.
        lastFetchTime = System.currentTimeMillis();
        SyncRequest request = new SyncRequest();
        request.setTimeStamp(sceneTime);
        request.setSyncId(syncId);
        this.sendMessage(130, request, null, false);
    }

    /**
     * 初始化数据响应
     *
     * @param data
     */
    private void onInitSceneResponse(byte[] data) {
        // Any failure clears fetchInProgress and drops a queued request, since fetchQueued is not
        // handled on these paths.
        InitSceneResponse response = ResponseParser.parse(data, InitSceneResponse.class);
        if (response == null) {
            log("解析场景数据失败");
            fetchInProgress = 0;
        } else if (response.getCode() != 0) {
            log("请求场景数据失败: " + response.getMessage());
            fetchInProgress = 0;
        } else {
            // 获取到最新数据
            applyScene(response.getSceneData());

            // The cursor is saved only on success, and it is used by the next sync and by the next
            // login's scene request.
            this.sceneTime = response.getSceneTime();
            this.syncId = response.getSyncId();
            this.serverBoot = response.getServerBoot();
            // A push that came during the scene load is handled by an immediate sync, keeping
            // fetchInProgress at 1.
            if (fetchQueued == 1) {
                fetchQueued = 0;
                requestSync();
            } else {
                fetchInProgress = 0;
            }
        }
    }

    /**
     * 获取变更数据响应
     *
     * @param data
     */
    private void onSyncResponse(byte[] data) {
        Logger.debug("HostClient 拉取数据返回");
        // Cleared first, so the follow-up check at the end can start a new request right away.
        fetchInProgress = 0;
        SyncResponse model = ResponseParser.parse(data, SyncResponse.class);
        log("onSyncResponse: " + (data == null ? null : new String(data, Charset.forName("UTF-8"))));
        if (model == null) {
            log("解析SyncResponse失败");
            postNotify(NotifyType.NOTIFY_SYNC, 300, null, null, null);
        } else if (model.getCode() != 0) {
            log("拉取数据失败: " + model.getMessage());
            postNotify(NotifyType.NOTIFY_SYNC, 300, model.getMessage(), null, null);
        } else {
            // The cursor moves forward before the actions are applied, so the next request
            // continues after this batch.
            this.sceneTime = model.getTimeStamp();
            this.syncId = model.getLastSyncId();
            if (ListUtils.isNotEmpty(model.getActionItems())) {
                for (ActionItem actionItem : model.getActionItems()) {
                    //其他分机的操作
                    if (!deviceId.equals(actionItem.getFromDeviceId())) {
                        Logger.debugWithTag("HostClient", " === 其他分机的操作======");
                        if (StringUtil.isNotEmpty(actionItem.getActionData())) {
                            int actionType = actionItem.getActionType();
                            // The request time of the remote action becomes the row version stored
                            // with the affected orders and tables.
                            String rowVersion = DateUtil.toRowVersion(actionItem.getRequestTimeStamp());
                            log("rowVersion===" + rowVersion);
                            // Each known action type is decoded from its JSON data into its
                            // request class and written to local storage. Most branches then post
                            // a sync event, some carrying the action item; unknown types are
                            // skipped.
                            if (actionType == ActionType.KaiTai.getType()) {
                                KaiTaiRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), KaiTaiRequest.class);
                                HangOrderManager.saveTableStatusRowVersion(request, rowVersion);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, model.getMessage(), actionItem, null);
                            } else if (actionType == ActionType.CheTai.getType()) {
                                CheTaiRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), CheTaiRequest.class);
                                TableStatusDao.getInstance().clearTable(request.getTableStatusUid(), request.getMarkNo());
                                postNotify(NotifyType.NOTIFY_SYNC, 0, model.getMessage(), actionItem, null);
                            } else if (actionType == ActionType.AddPendingOrder.getType()
                                    || actionType == ActionType.SelfServiceOrderAppendingAction.getType()
                                    || actionType == ActionType.SelfServiceOrderPendingOnTableAction.getType()) {
                                PendingOrderExtend request = JsonHelper.getGson().fromJson(actionItem.getActionData(), PendingOrderExtend.class);
                                request.getOrder().setRowVersion(rowVersion);
                                HangOrderManager.savePendingOrder(request);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                                // Self-service source records are removed only after the order has
                                // been saved locally.
                                HangOrderManager.deleteSelfServiceSource(actionType, request.getOrder());
                            } else if (actionType == ActionType.ModifyPendingOrder.getType()) {
                                PendingOrderExtend request = JsonHelper.getGson().fromJson(actionItem.getActionData(), PendingOrderExtend.class);
                                request.getOrder().setRowVersion(rowVersion);
                                HangOrderManager.savePendingOrderItems(request.getOrder(), request.getOrderItems());
                                //来源分机
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, actionItem, null);
                            } else if (actionType == ActionType.KaiTaiAndAddPendingOrder.getType()
                                    || actionType == ActionType.SelfServiceOrderPendingOnEmptyTableAction.getType()) {
                                KaiTaiAndAddPendingOrderRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), KaiTaiAndAddPendingOrderRequest.class);
                                HangOrderManager.saveKaiTaiResult(request, rowVersion);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                                HangOrderManager.deleteSelfServiceSource(actionType, request.getAddPendingOrderRequestModel().getOrder());
                            } else if (actionType == ActionType.LockPendingOrderState.getType()
                                    || actionType == ActionType.UnLockPendingOrderState.getType()) {
                                LockPendingOrderStateRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), LockPendingOrderStateRequest.class);
                                // An unlock message without a state restores the order to Unpaid;
                                // this branch posts no event.
                                if (request.getLockState() == null) {
                                    request.setLockState(PendingOrderState.Unpaid);
                                }
                                PendingOrderDao.getInstance().updateState(request.getPendingOrderUid(), request.getLockState());
                            } else if (actionType == ActionType.DeletePendingOrder.getType()) {
                                DeletePendingOrderRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), DeletePendingOrderRequest.class);
                                PendingOrder order = request.getOrder();
                                PendingOrderDao.getInstance().deleteOrder(order);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, actionItem, null);
                            } else if (actionType == ActionType.ModifyDishesStatus.getType()) {
                                ModifyDishesStatusRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), ModifyDishesStatusRequest.class);
                                List<Long> ids = request.getPendingOrderItemUids();
                                if (ListUtils.isNotEmpty(ids)) {
                                    PendingOrderItemDao.getInstance().updateDishesStatus(ids, request.getDishesStatus());
                                }
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                            } else if (actionType == ActionType.ZhuanCai.getType()) {
                                ZhuanCaiRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), ZhuanCaiRequest.class);
                                // The transfer rewrites both orders and their items with the same
                                // row version, then replaces them together.
                                request.getFromOrder().setRowVersion(rowVersion);
                                request.getToOrder().setRowVersion(rowVersion);

                                PendingOrderExtend fromOrderExtend = new PendingOrderExtend();
                                fromOrderExtend.setOrder(request.getFromOrder());
                                fromOrderExtend.setOrderItems(request.getFromOrderItems());
                                PendingOrderExtend toOrderExtend = new PendingOrderExtend();
                                toOrderExtend.setOrder(request.getToOrder());
                                toOrderExtend.setOrderItems(request.getToOrderItems());

                                HangOrderManager.replaceHangOrder(fromOrderExtend, toOrderExtend);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                            } else if (actionType == ActionType.LianTai.getType()) {
                                // 联台
                                LianTaiRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), LianTaiRequest.class);
                                TableStatusDao.getInstance().linkTables(request.getMarkNo(), request.getTableStatusUids());
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                            } else if (actionType == ActionType.HuanTai.getType()) {
                                // 换台
                                HuanTaiRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), HuanTaiRequest.class);
                                HangOrderManager.updateTableStatusAfterChange(request.getTableStatusUid(),
                                        request.getTableMarkNo(), request.getRegionUid(), request.getTableUid(), rowVersion);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                            } else if (actionType == ActionType.ConfirmPendingOrder.getType()) {
                                // 确认挂单结账
                                ConfirmPendingOrderRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), ConfirmPendingOrderRequest.class);
                                // When clearTable is true the orders are removed from their
                                // tables; otherwise they are only marked to be cleared. In both
                                // cases each order's source appointment is then marked completed.
                                if (request.isClearTable()) {
                                    HangOrderManager.deletePendingOrdersFromTables(request.getOrders());
                                } else {
                                    HangOrderManager.markOrdersToBeCleared(request.getOrders());
                                }

                                // 已下单预约单
                                for (PendingOrder order: request.getOrders()) {
                                    AppointmentTableStatusDao.Companion.getInstance().markCompleted(order.getSourceUid());
                                }

                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                            } else if (actionType == ActionType.ModifyTableStatus.getType()) {
                                // 修改餐台状态
                                ModifyTableStatusRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), ModifyTableStatusRequest.class);
                                HangOrderManager.updateTableStatus(request.getStatus());
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, actionItem, null);
                            } else if (actionType == ActionType.AddPendingOrderByAppointmentAction.getType()) {
                                // 保存预约点餐挂单
                                AddPendingOrderByAppointmentRequest request = JsonHelper.getGson().fromJson(actionItem.getActionData(), AddPendingOrderByAppointmentRequest.class);
                                HangOrderManager.saveAppointmentOrders(request, rowVersion);
                                postNotify(NotifyType.NOTIFY_SYNC, 0, null, null, null);
                            }
                        }
                    }
                }
            }
            // Another request follows when the server reports more data or a push was queued
            // during this fetch; fetchQueued is cleared, so one request covers both.
            if (model.isHasMore() || fetchQueued == 1) {
                if (fetchQueued == 1) {
                    fetchQueued = 0;
                }
                if (fetchInProgress == 0) {
                    fetchInProgress = 1;
                    fetchQueued = 0;
                    requestSync();
                }
            }
        }
    }

    /**
     * 通知
     */
    private void onNotify() {
        // 有其他设备完成了操作的通知
        // 进行增量数据同步
        Logger.debug("HostClient 收到通知返回");
        // Syncing starts only after the initial scene has set the cursor and when no fetch is
        // running; otherwise the push is remembered in fetchQueued.
        if (sceneTime != null && fetchInProgress == 0) {
            fetchInProgress = 1;
            requestSync();
        } else {
            fetchQueued = 1;
        }
    }

    /**
     * 操作响应
     *
     * @param data
     * @param extra
     */
    private void onActionResponse(byte[] data, Object extra) {
        Logger.debug("HostClient 操作结果返回");
        // extra is the CallBackParam stored when the action was sent, which comes back to the UI
        // together with the result code.
        ActionResponse response = ResponseParser.parse(data, ActionResponse.class);
        log("onActionResponse: " + (data == null ? null : new String(data, Charset.forName("UTF-8"))));
        if (response == null) {
            log("解析操作结果失败");
            postNotify(NotifyType.NOTIFY_ACTION, 300, "解析结果失败", null, extra);
        } else if (response.getCode() != 0) {
            log("操作失败：" + response.getMessage());
            postNotify(NotifyType.NOTIFY_ACTION, response.getCode(), response.getMessage(), null, extra);
        } else {
            // Local data is updated before the success event is posted, so listeners see the new
            // state.
            HangOrderManager.handleActionResponse(extra);
            postNotify(NotifyType.NOTIFY_ACTION, 0, response.getMessage(), null, extra);
        }
    }

    /**
     * 初始化数据并异步通知数据刷新
     *
     * @param data
     */
    private void applyScene(InitSceneResponseModel data) {
        // A reply without scene data changes nothing locally and posts no event, although the
        // caller still saves the new cursor.
        if (data != null) {
            // 初始化数据
            HangOrderManager.initPendingOrderData(data);
            // 异步通知刷新挂单布局页面固定项
            postNotify(NotifyType.NOTIFY_INIT_SCENE, 0, null, null, null);
        }
    }

    /*************************** communication ******************************/

    /**
     * 通知UI线程数据有变化
     *
     * @param type         通知类型
     * @param returnCode   错误码
     * @param message      消息
     * @param actionItem   动作（其他分机的操作）
     * @param callbackParam 回调
     */
    private void postNotify(NotifyType type, int returnCode, String message, ActionItem actionItem, Object callbackParam) {
        // Return codes used in this class: 0 for success, 300 for not sent or failed, -999 for
        // timeout, and the server's own code for a rejected action.
        PendingOrderNotifyEvent arg = new PendingOrderNotifyEvent();
        arg.setReturnCode(returnCode);
        arg.setMessage(message);
        arg.setNotifyType(type);
        arg.setActionItem(actionItem);
        arg.setCallbackParam(callbackParam);
        BusProvider.getInstance().post(arg);
    }

    private void log(String s) {
        // The flag picks the debug logger; otherwise lines go to the app's log service.
        if (BooleanFlags.FALSE_FLAG) {
            Logger.debugWithTag("HostClient>>>>", s);
        } else {
            LogService.getInstance().write(s);
        }
    }

}
