/*
 * Keeps one TCP connection to a notify server chosen from a list, logs in, keeps the link alive
 * and pulls notifications into dispatch queues. start runs this object on a daemon thread: run
 * calls connectLoop, which tries the servers in turn until a socket opens and then sends the login
 * packet, and run then reads 16-byte headers plus encrypted, compressed bodies and dispatches them
 * by command. A successful login reply starts a 30-second heartbeat timer; heartbeat, reader and
 * stop all end in closeConnection, which reconnects unless the user closed it. Sync requests are
 * serialised by a busy flag, and a request arriving while one is in flight is parked and sent
 * after the current reply. configure and addServers must run before start, or connectLoop returns
 * without connecting.
 */
package cn.valririo.www.service.socket;

import android.text.TextUtils;

import app.log.Logger;
import app.cart.NetworkUtil;
import app.util.DateUtil;
import app.json.JsonHelper;

import lib.common.net.codec.CryptoUtil;
import lib.common.net.codec.ResponseParser;
import lib.common.net.packet.PacketCodec;
import lib.common.net.packet.PacketHeader;
import lib.common.net.packet.ServerAddress;
import lib.common.net.protocol.ClientMode;
import lib.common.net.protocol.Command;
import lib.common.net.protocol.ConnectState;

import cn.valririo.network.entity.DeviceInfo;
import cn.valririo.network.entity.ErrorNotify;
import cn.valririo.network.entity.ManualAuthRequest;
import cn.valririo.network.entity.ManualAuthResponse;
import cn.valririo.network.entity.NewNotify;
import cn.valririo.network.entity.NotifyStamp;
import cn.valririo.network.entity.PopupWindowNotify;
import cn.valririo.network.entity.SyncRequest;
import cn.valririo.network.entity.SyncResponse;
import cn.valririo.www.service.sync.SyncService;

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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketClient implements SyncService, Runnable {

    /**
     * When true, any close not requested through stop immediately runs connectLoop again.
     */
    private boolean autoReconnect = false;

    private boolean connecting = false; // 正在连接

    /**
     * sendMessage also refuses to send while this is true.
     */
    private boolean closing = false; // 正在关闭连接，防止会执行多个

    /**
     * Set only by the login reply; until then sendMessage lets only MANUAL_AUTH through.
     */
    private boolean authenticated = false;

    /**
     * Read by run's catch block: the exception the reader gets after stop closes the socket is
     * swallowed once instead of triggering a reconnect.
     */
    private boolean userClosed = false; // 用户关闭的

    private boolean connected = false;

    /**
     * Volatile because stop writes it on the caller's thread while the reader loop and
     * sleepInterruptible poll it.
     */
    private volatile boolean stopped = false; // 线程停止循环标记。

    private Socket socket;

    private OutputStream outputStream;

    private DataInputStream dataInput;

    private InputStream inputStream;

    private StateListener listener;

    private String username;

    private String password;

    private int clientVersion;

    private byte platform;

    private String deviceNumber;

    private ClientMode mode;

    private String userAgent;

    private int userId;

    /**
     * 16 random bytes made for each login; while null, incoming packets are skipped and
     * sendMessage falls back to RSA.
     */
    private byte[] sessionKey;

    /**
     * Replaced with a fresh counter on every connection, so the first numbered packet on a new
     * socket carries 1.
     */
    private AtomicInteger sequence;

    private int heartBeatCount;

    /**
     * Time of the last sync request; heartBeat forces a full sync once it is over 180 s old.
     */
    private long lastSyncTime;

    /**
     * Refreshed by every heartbeat reply; heartBeat closes the connection once it is over 120 s
     * old.
     */
    private long lastHeartBeatTime;

    private Timer heartBeatTimer;

    /**
     * Guards only the test-and-set in tryBeginSync.
     */
    private final Object syncLock = new Object();

    /**
     * Serialises socket writes from the reader thread, the heartbeat timer and outside callers so
     * packets do not interleave.
     */
    private final Object sendLock = new Object();

    /**
     * 同步进行中
     */
    private int syncInProgress;

    /**
     * 待同步
     */
    private int pendingSync;

    /**
     * 待同步消息类型
     */
    private int pendingMessageType;

    /**
     * Reaching 20 makes run treat the connection as broken.
     */
    private int overflowCount = 0; // socket读到的数据长度异常计数

    /**
     * Time of the last short header read; a gap of 2 s or more restarts the count.
     */
    private long overflowTime = 0; // socket读到的数据长度异常时间

    // 记录重连时，连接前先设定的服务器id
    private int pendingServerIndex = -1;

    // 当前服务器id
    private int serverIndex = -1;

    /**
     * Receives synced notifications that have a sub table and IsNotify set; started in configure.
     */
    private final NotifyDispatcher notifyQueue;

    /**
     * Receives synced notifications that have a sub table but IsNotify unset.
     */
    private final NotifyDispatcher dataQueue;

    /**
     * Gets notifications without a sub table directly on the reader thread, and is also the
     * listener of both queues.
     */
    private NotifyListener notifyHandler;

    /**
     * 服务器地址列表
     */
    private List<ServerAddress> servers = new ArrayList<>();

    /**
     * The notify server's RSA public key (.NET XML) that the login packet is encrypted with; the
     * build's option NOTIFY_KEY (ManagerApp.loadOptionConfig) replaces it.
     */
    public static String publicKey =
            "<RSAKeyValue><Modulus>w4bpWTnP0gHDVDjaq1cXPFsl4Ayxtl+fmvhJMqMgsSM55CKM9GHeNs80tSn9vkaIdkCI9NYxVi36O2EL7+/5N1KeYdGUkmoZFLAqfgSJLYwQM3N1H12pgQKTDYpmWmK2Su1Hz4I90bYXcc9uBawLTFN5v4lLLVwWuc87bWnp4/8=</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";

    /**
     * Both timestamps start at now so the first heartbeat checks do not see stale times; the
     * queues are created here but started only in configure.
     */
    public SocketClient(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        sequence = new AtomicInteger(0);
        heartBeatCount = 0;
        lastSyncTime = System.currentTimeMillis();
        lastHeartBeatTime = System.currentTimeMillis();
        closing = false;
        stopped = false;

        syncInProgress = 0;
        pendingSync = 0;

        notifyQueue = new NotifyDispatcher();
        dataQueue = new NotifyDispatcher();
    }

    /**
     * 循环连接服务器，直到连接成功
     */
    private void connectLoop() {
        // Also guards the modulo below, which would divide by zero with an empty list.
        if (servers.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(username)) {
            return;
        }

        Logger.printConcatenated("SocketClient ServerList count =", servers.size());

        if (!connecting) {
            connecting = true;
        }

        // 如果有设定服务器id，使用设定的服务器id
        if (pendingServerIndex != -1) {
            // pendingServerIndex holds the last server that connected, so a reconnect tries it
            // first; with servers A, B, C and B last working, the order is B, C, A.
            serverIndex = pendingServerIndex;
            pendingServerIndex = -1;
        } else {
            serverIndex = 0;
        }

        // Leaves only on a successful connect or once stop sets stopped.
        while (!stopped) {
            // 检查网络
            if (!NetworkUtil.isNetworkAvailable()) {
                // Without a network it waits 5 s in 500 ms slices and checks again, without
                // touching the server index.
                sleepInterruptible(5000);
                continue;
            }

            try {
                connecting = true;

                openSocket();

                connected = true;
                // Remembers the working server for the next reconnect.
                pendingServerIndex = serverIndex;
                closing = false;
                sequence = new AtomicInteger(0);

                // Clears sync state, since a request lost with the old socket would never get a
                // reply and would otherwise block every later sync.
                syncInProgress = 0;
                pendingSync = 0;

                connecting = false;

                Logger.printConcatenated("SocketClient connect success ==", connected);
                break;
            } catch (Exception e) {
                e.printStackTrace();

                connecting = false;

                if (connected) {
                    return;
                }

                // Round robin: with three servers, index 2 fails over to 0.
                serverIndex = (serverIndex + 1) % servers.size();
                Logger.printConcatenated("SocketClient connect mServerIndex ==", serverIndex);
                sleepInterruptible(1000);
            }
        }

        // Skipped when stop ended the loop before any socket opened.
        if (connected) {
            // 发送登录请求
            sendManualAuth();
        }
    }

    /**
     * 关闭连接
     * @param closedByUser 用户调用
     */
    private synchronized void closeConnection(boolean closedByUser) {
        // Runs on the reader thread, the heartbeat timer thread or stop's caller; the reconnect at
        // the end also runs inside this synchronized method, so that thread blocks until a
        // connection succeeds or stop is called.
        Logger.printConcatenated("SocketClient closeSync : ", closedByUser, " ===isClosing==", closing);

        // Drops a second close that arrives while one is under way.
        if (closing) {
            return;
        }

        closing = true;
        connected = false;

        // 关闭心跳
        if (heartBeatTimer != null) {
            // A cancelled Timer cannot be reused; startHeartBeat creates a new one after the next
            // login.
            heartBeatTimer.cancel();
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            outputStream = null;
        }

        if (dataInput != null) {
            try {
                dataInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            dataInput = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = null;
        }

        // Closing the socket also makes a reader blocked in read throw, which run's catch handles.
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

        // Reset before reconnecting so sendMessage works on the new socket.
        closing = false;

        // Recorded for run's catch block, which checks it after the reader's read fails.
        this.userClosed = closedByUser;
        if (!closedByUser) {
            if (autoReconnect) {
                // 重新连接
                connectLoop();
            }
        }
    }

    private void openSocket() throws IOException {
        // serverIndex must already point into servers; connectLoop sets it before each attempt.
        ServerAddress server = servers.get(serverIndex);

        Logger.printConcatenated("SocketClient connect ", server.host);

        socket = new Socket();
        InetSocketAddress remoteAddress = new InetSocketAddress(server.host, server.port);

        socket.setKeepAlive(true);

        // 设定读取超时时间，360秒
        socket.setSoTimeout(360000);

        // 连接+连接超时时间
        socket.connect(remoteAddress, 10000);

        outputStream = socket.getOutputStream();

        inputStream = socket.getInputStream();
        dataInput = new DataInputStream(inputStream);

        // Listeners hear CONNECT before login; LOGIN or ERROR_USER follows from the login reply.
        notifyListener(ConnectState.CONNECT, server);
    }

    /**
     * 分批次休眠，退出快
     */
    private void sleepInterruptible(long ms) {
        // Sleeps ms / 500 slices, rounded down, and checks stopped before each: 1000 gives 2
        // slices, 5000 gives 10, and under 500 it does not sleep at all.
        long split = 500;
        long count = ms / split;
        long i = 0;
        while (i < count) {
            if (!stopped) {
                try {
                    Thread.sleep(split);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
            i++;
        }
    }

    /**
     * The caller must already own the sync flag through tryBeginSync; handleSyncResponse releases
     * it, or this method does when the send fails.
     */
    private void fetchNotify(int messageType) {
        Logger.printConcatenated("SocketClient fetchNotify messageType===", messageType);

        // Updated even if the send fails, which delays heartBeat's next forced sync by 180 s.
        lastSyncTime = System.currentTimeMillis();

        // The request carries the cached stamps of every tracked message type.
        List<NotifyStamp> stamps = NotifyStampCache.loadStamps();

        SyncRequest req = new SyncRequest();
        req.UserId = userId;
        req.SyncMessageType = messageType;
        req.LocalStamp = stamps;

        if (!sendMessage(Command.SYNC, req, false)) {
            // 未发出，释放同步中标志
            syncInProgress = 0;
        }
    }

    /**
     * Runs on the Timer thread every 30 s after login.
     */
    private void heartBeat() {
        ++heartBeatCount;
        if (socket != null && socket.isConnected()) {
            // 超过2分钟没收到心跳回包，就开始重连
            if (System.currentTimeMillis() - lastHeartBeatTime > 120000) {
                Logger.printConcatenated("SocketClient", " heartBeatProc  closeSync ");
                closeConnection(false);
                return;
            }

            // 超过3分钟没有同步一次，就进行一次同步
            if (System.currentTimeMillis() - lastSyncTime > 180000) {
                // A busy sync is not interrupted; a full sync of type 0 is parked instead and sent
                // once the current chain ends.
                if (tryBeginSync()) {
                    fetchNotify(0);
                } else {
                    pendingSync = 1;
                    pendingMessageType = 0;
                }
            }

            // The heartbeat has no payload and always carries sequence 0.
            if (sendMessage(Command.HEART_BEAT, null, false)) {
                Logger.printChunked("SocketClient 发送心跳成功");
            }
        }
    }

    private int nextSequence() {
        return sequence.incrementAndGet();
    }

    /**
     * Atomic test-and-set of the busy flag; the places that clear it write 0 without taking
     * syncLock.
     */
    private boolean tryBeginSync() {
        synchronized (syncLock) {
            if (syncInProgress != 0) {
                return false;
            }
            syncInProgress = 1;
            return true;
        }
    }

    /**
     * run passes the socket it captured before reading; if a reconnect has already replaced the
     * field, the stale failure is ignored so the new connection stays open.
     */
    private synchronized void closeConnectionIfCurrent(Socket failed) {
        if (failed == socket) {
            closeConnection(false);
        }
    }

    /**
     * Server error notices are only logged.
     */
    private void handleErrorNotify(byte[] response) {
        ErrorNotify resp = ResponseParser.parse(response, ErrorNotify.class);
        if (resp == null) {
            return;
        }

        Logger.printChunked(String.format(Locale.CHINA, "服务端下发错误通知: UserId: %1$d, Command: %2$d, Code: %3$d, Message: %4$s",
                resp.UserId, resp.Command, resp.ErrorCode, resp.ErrorMessage));
    }

    /**
     * 处理心跳回包
     */
    private void handleHeartBeatResponse(int utcTimestamp) {
        // This refresh is what keeps heartBeat's two-minute check from closing the connection.
        lastHeartBeatTime = System.currentTimeMillis();

        Logger.printConcatenated("SocketClient 收到心跳回包, 服务器UTC时间: ", DateUtil.formatUtcTime(utcTimestamp));
    }

    private void handleManualAuthResponse(byte[] response) {
        ManualAuthResponse resp = ResponseParser.parse(response, ManualAuthResponse.class);

        if (resp == null) {
            Logger.printChunked("SocketClient 解析登录结果失败");
            return;
        }

        // Code 0 means success; heartbeats begin only now, so a connection whose login failed
        // sends no heartbeats and stays open without retrying.
        if (resp.BaseResp.Code == 0) {
            Logger.printChunked("SocketClient ManualAuth成功!!!");

            authenticated = true;
            startHeartBeat();
            notifyListener(ConnectState.LOGIN, null);
        } else {
            Logger.printChunked("SocketClient ManualAuth失败!!!");

            authenticated = false;
            notifyListener(ConnectState.ERROR_USER, null);
        }
    }

    /**
     * 新通知
     */
    private void handleNewNotify(byte[] response) {
        NewNotify resp = ResponseParser.parse(response, NewNotify.class);
        if (resp == null) {
            return;
        }

        Logger.printConcatenated("SocketClient 收到新通知类型 : ", resp.MessageType,
                ";;;时间: ", resp.NotifyTime);

        // 判断是否是当前用户
        long uid = resp.UserId;
        // Drops notifications addressed to another user id; the comparison widens userId to long.
        if (uid != userId) {
            Logger.printConcatenated("SocketClient 通知消息错误 notify.UserId : ", uid, ";;;mUserId: ", userId);
            return;
        }

        // If a sync is running, only the latest notified type is kept as pending, overwriting any
        // earlier one.
        if (tryBeginSync()) { // 设定同步中标志
            fetchNotify(resp.MessageType);
        } else {
            pendingSync = 1; // 设定待同步标记
            pendingMessageType = resp.MessageType;
        }
    }

    /**
     * Popup notices are only logged.
     */
    private void handlePopupWindowNotify(byte[] body) {
        PopupWindowNotify resp = ResponseParser.parse(body, PopupWindowNotify.class);
        if (resp == null) {
            return;
        }

        Logger.printChunked(String.format("收到弹窗通知, Title: %1$s, Message: %2$s, Url: %3$s",
                resp.Title, resp.Message, resp.Url));
    }

    private void handleSyncResponse(byte[] response) {
        Logger.printChunked("SocketClient 拉取数据返回");

        // Cleared before parsing so a malformed or failed reply still frees the sync flag.
        syncInProgress = 0;

        SyncResponse resp = ResponseParser.parse(response, SyncResponse.class);
        if (resp == null) {
            return;
        }

        if (resp.BaseResp.Code != 0) {
            Logger.printConcatenated("拉取数据失败! ", resp.BaseResp.Message);
            return;
        }

        Logger.printConcatenated("SocketClient 拉取数据返回内容 NotifyMessage:",
                resp.Notify != null ? resp.Notify.MessageContent : null);

        // Relies on loadStamps having filled the cache, which fetchNotify does before any sync
        // request is sent.
        NotifyStampCache.saveStamps(resp.CurrentStamp);

        if (resp.Notify != null) {
            NotifyRecordSaver.saveRecord(resp.Notify);

            long clientType = resp.Notify.ClientType;

            // Bit value 2 selects this client: ClientType 3 (binary 11) passes, 4 (binary 100)
            // does not, and 0 means every client.
            if (clientType == 0 || (clientType & 2) != 0) { // 全部或客户端
                if (resp.Notify.HasSubTable) {
                    if (resp.Notify.IsNotify) {
                        notifyQueue.enqueue(resp.Notify);
                    } else {
                        dataQueue.enqueue(resp.Notify);
                    }
                } else {
                    // Called on the reader thread, so a slow handler delays reading the next
                    // packet; the handler must be set before syncs arrive.
                    notifyHandler.onMessage(resp.Notify);
                }
            }
        }

        // 需要同步
        if (resp.NextMessageType != -1) {
            if (tryBeginSync()) { // 设定同步中标志
                fetchNotify(resp.NextMessageType);
            }
        } else {
            if (pendingSync == 1) { // 处理等待同步
                pendingSync = 0; // 清理等待标记

                if (tryBeginSync()) { // 设定同步中标志
                    fetchNotify(pendingMessageType);
                }
            }
        }
    }

    private boolean sendManualAuth() {
        // 生成随机aes key
        byte[] aeskey = new byte[16];
        new SecureRandom().nextBytes(aeskey);
        this.sessionKey = aeskey;

        ManualAuthRequest auth = new ManualAuthRequest();
        auth.Username = username;
        auth.Password = password;
        auth.ClientVersion = clientVersion;
        auth.Platform = platform;
        auth.LoginUtc = DateUtil.currentUtc();

        // 生成AES KEY
        auth.SessionKey = aeskey;
        auth.Device = DeviceInfo.getCurrentDevice();
        auth.DeviceNumber = deviceNumber;
        auth.Mode = mode;
        auth.UserAgent = userAgent;

        // useRsa is true because the server does not yet have the session key carried in this
        // packet.
        return sendMessage(Command.MANUAL_AUTH, auth, true);
    }

    private void startHeartBeat() {
        heartBeatCount = 0;
        lastHeartBeatTime = System.currentTimeMillis();

        // A new Timer per login; closeConnection cancels the previous one.
        heartBeatTimer = new Timer();
        TimerTask heartBeatTask = new TimerTask() {
            @Override
            public void run() {
                heartBeat();
            }
        };

        // 30秒后开始，30秒执行一遍
        heartBeatTimer.schedule(heartBeatTask, 30 * 1000, 30 * 1000);
    }

    /**
     * 添加备用服务器
     */
    public boolean addServers(List<ServerAddress> addresses) {
        // Appends to the list; duplicates are kept and tried in connectLoop's round robin like any
        // other entry.
        return servers.addAll(addresses);
    }

    void notifyListener(ConnectState state, Object args) {
        if (listener != null) {
            listener.onStateChanged(state, args);
        }
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Only stores the login fields and starts both dispatchers, each with a different flag; the
     * connection is opened by start.
     */
    public void configure(String username, String password, int clientVersion, byte platform, String deviceNumber,
                          ClientMode mode, String userAgent) {
        this.username = username;
        this.password = password;
        this.clientVersion = clientVersion;
        this.platform = platform;
        this.deviceNumber = deviceNumber;
        this.mode = mode;
        this.userAgent = userAgent;
        notifyQueue.start(true);
        dataQueue.start(false);
    }

    @Override
    public void run() {
        // 连接服务器
        connectLoop();

        // While not connected the loop spins without sleeping until a reconnect sets connected.
        while (!stopped) {
            // Captured before reading so a failure can be matched against the socket current at
            // that moment.
            Socket readSocket = socket;
            try {
                // 未连接时等待连接
                if (!connected) {
                    continue;
                }

                byte[] head = new byte[16];

                Logger.printChunked("SocketClient start read====");

                // read()会阻塞，超时会抛出SocketTimeoutException
                int readLen = inputStream.read(head, 0, 16);

                // 包头可能分多次到达，读满剩余部分
                if (readLen > 0 && readLen < 16) {
                    // readFully blocks until the rest of the header arrives, or throws
                    // EOFException.
                    dataInput.readFully(head, readLen, 16 - readLen);
                    readLen = 16;
                }

                Logger.printConcatenated("SocketClient readLen====", readLen);

                if (readLen == 16) // 先读包头，包头固定长度16字节
                {
                    // 16字节包头读到了就复位计数
                    overflowCount = 0;

                    PacketHeader tcpHeader = PacketCodec.parseHeader(head);
                    if (tcpHeader != null) {
                        // TCP包体
                        byte[] responseData = null;

                        Logger.printConcatenated("SocketClient Response TcpHeader====", tcpHeader.toString());

                        // 握手之外的所有数据都是用sessionKey加密的
                        if (this.sessionKey == null) {
                            Logger.printChunked("预料之外的解密错误，没有KEY");
                            continue;
                        }

                        // 如果有包头，真的有包体时才读
                        if (tcpHeader.length >= 16) {
                            int bodyLength = tcpHeader.length - 16;

                            // A body of 10 MiB or more, or of zero bytes, is not read and leaves
                            // responseData null.
                            if (bodyLength > 0 && bodyLength < (1024 * 1024 * 10)) {
                                byte[] body = new byte[bodyLength];

                                dataInput.readFully(body, 0, bodyLength);

                                // aes解密
                                body = CryptoUtil.aesDecrypt(body, this.sessionKey);

                                if (body == null) // 未解析到正确的body
                                {
                                    continue;
                                }

                                // 解压缩
                                body = CryptoUtil.decompress(body);

                                responseData = body;
                            }

                        }

                        // INIT_SYNC and SYNC share one handler; unknown commands are ignored.
                        if (tcpHeader.command == Command.HEART_BEAT.getValue()) {
                            handleHeartBeatResponse(tcpHeader.timestamp);
                        } else if (tcpHeader.command == Command.MANUAL_AUTH.getValue()) {
                            handleManualAuthResponse(responseData);
                        } else if (tcpHeader.command == Command.INIT_SYNC.getValue()) {
                            handleSyncResponse(responseData);
                        } else if (tcpHeader.command == Command.SYNC.getValue()) {
                            handleSyncResponse(responseData);
                        } else if (tcpHeader.command == Command.NEW_NOTIFY.getValue()) {
                            handleNewNotify(responseData);
                        } else if (tcpHeader.command == Command.ERROR_NOTIFY.getValue()) {
                            handleErrorNotify(responseData);
                        } else if (tcpHeader.command == Command.POPUP_WINDOW_NOTIFY.getValue()) {
                            handlePopupWindowNotify(responseData);
                        }

                    }
                } else {
                    // 包头长度不足，统计异常次数
                    Logger.printChunked("DDDDD return null");

                    long now = System.currentTimeMillis();

                    // 超过2秒就复位计数
                    if (overflowTime != 0 && (now - overflowTime >= 2000)) {
                        overflowCount = 0;
                        overflowTime = 0;
                    } else {
                        ++overflowCount;
                        overflowTime = now;
                    }
                }

                Logger.printChunked("DDDDD overflowCnt = " + overflowCount);

                // 长度异常次数达到20次
                if (overflowCount == 20) {
                    overflowCount = 0;

                    // 作为读取异常处理
                    throw new Exception("井喷异常");
                }

            } catch (SocketTimeoutException e) {
                // A read timeout keeps the connection; the loop just reads again.
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);

                // The flag is cleared so that a later, unrelated failure can reconnect.
                if (userClosed) { // 用户关闭的，不重连
                    userClosed = false;
                } else {
                    // 其它异常，认为是Socket异常
                    closeConnectionIfCurrent(readSocket);
                }
            }
        }
    }

    /**
     * Public trigger for a full sync of type 0, parked if a sync is already running.
     */
    public void fetchNotifyNow() {
        if (stopped) {
            return;
        }

        if (tryBeginSync()) { // 设定同步中标志
            fetchNotify(0);
        } else {
            pendingSync = 1; // 设定待同步标记
            pendingMessageType = 0;
        }
    }

    @Override
    public void start() {
        Thread thread = new Thread(this);
        // Daemon, so the reader thread does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        // Flags are set before closing: sendMessage then refuses at once, and stopped ends any
        // reconnect loop holding closeConnection's monitor.
        connected = false;
        stopped = true;
        authenticated = false;

        closeConnection(true);

        notifyQueue.stop();
        dataQueue.stop();
    }

    /**
     * Returns false rather than throwing when not connected, not logged in (except for the login
     * packet), closing, or on a compress, encrypt or write failure.
     */
    public boolean sendMessage(Command command, Object payload, boolean useRsa) {
        if (!connected) {
            return false;
        }

        if (!authenticated) {
            // 未登录就只允许发登录包
            if (command != Command.MANUAL_AUTH) {
                return false;
            }
        }

        if (closing) {
            return false;
        }

        byte[] requestData = null;
        if (payload != null) {
            // The payload is sent as Gson JSON in UTF-8, compressed, then encrypted.
            String message = JsonHelper.getGson().toJson(payload);
            // 登录包含密码和会话密钥，不写入日志
            if (command != Command.MANUAL_AUTH) {
                Logger.printConcatenated("SocketClient 发送数据:", message);
            }

            byte[] rawData = message.getBytes(Charset.forName("UTF-8"));

            // 压缩
            rawData = CryptoUtil.compress(rawData);

            if (rawData == null) {
                Logger.printChunked("SocketClient sendData===压缩数据失败");
                return false;
            }

            // RSA for the login packet or before any session key exists; AES with the session key
            // afterwards.
            if (useRsa || this.sessionKey == null) {
                // RSA加密
                requestData = CryptoUtil.rsaEncrypt(rawData, publicKey);
            } else {
                requestData = CryptoUtil.aesEncrypt(rawData, this.sessionKey);
            }

            if (requestData == null) {
                Logger.printChunked("SocketClient sendData===加密数据失败");
                return false;
            }
        }

        // 序列号
        int sequence = 0;
        // Heartbeats keep sequence 0 and do not consume a number.
        if (command != Command.HEART_BEAT) {
            sequence = nextSequence();
        }

        // 包头
        byte[] tcpPacket = PacketCodec.buildPacket(command, sequence, requestData);

        try {
            synchronized (sendLock) {
                // The field is read once into a local, since closeConnection can null it from
                // another thread.
                OutputStream out = outputStream;
                if (out == null) {
                    return false;
                }
                out.write(tcpPacket);
                out.flush();
            }
            Logger.printConcatenated("SocketClient 发送Socket消息成功 command=", command);
        } catch (IOException exxio) {
            Logger.logException(exxio);

            Logger.printConcatenated("SocketClient 发送Socket消息失败 command=", command);

            return false;
        }

        return true;
    }

    /**
     * The same handler serves direct messages and both queues.
     */
    public void setNotifyHandler(NotifyListener notifyHandler) {
        this.notifyHandler = notifyHandler;
        notifyQueue.setListener(notifyHandler);

        dataQueue.setListener(notifyHandler);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
