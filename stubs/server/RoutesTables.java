/*
 * Stand-in for the restaurant's host till (主机), which the phone joins as an extension (分机) in the
 * restaurant-table function: the tables' statuses and the pending orders live on the host, and
 * every table action goes to it over a socket (cn.valririo.www.hostclient.communication.socket).
 *
 *   pos/v1/HostExtension/RegisterExtension -> ExtensionRegisterResponse: "keydata", the host's RSA
 *        public key as .NET XML, "hostIpList" 127.0.0.1 and "hostPort", the port of the host below
 *
 * The host: a TCP server on 127.0.0.1 (a free port, opened on the first registration) speaking
 * HostSocketClient's protocol. A packet is a 16-byte header (length with header, command, sequence,
 * UTC seconds) and a body: gzip(JSON BaseRequest {DeviceId, Enc, Data, TimestampUtc}), encrypted with
 * AES/ECB (the session key), Data being gzip(JSON of the payload) as a byte array. The login body is
 * RSA/PKCS1 with the key above, block by block, and carries the session key.
 *   110 login (LoginRequest)     -> {Code:0}, or Code 1 for a token of no signed-in account
 *   120 init scene               -> {Code, SceneData:{Orders, TableStatus}, SceneTime, SyncId, ServerBoot}
 *   140 action (ActionRequest)   -> the action is kept with the next SyncId and applied to the
 *                                   statuses, orders and their dishes' statuses held here
 *                                   -> {Code:0, NotifyClient, CompleteTime};
 *                                   the other devices get a notify packet (200)
 *   130 sync (SyncRequest)       -> {Code, TimeStamp, LastSyncId, ActionItems after SyncId, HasMore}
 *   6 heartbeat                  -> a header whose sequence is the host's UTC seconds
 * The scene is kept in the store under "hostScene" {TableStatus, Orders, Actions}.
 *
 * The verification of web orders (the verification screen's web-order tab), on the "webOrders" of
 * RoutesCustomers:
 *   pos/v1/productOrder/queryOrderByNo {orderNo} -> VerificationOrderDetial {orderNo, daySeq, state,
 *        kdsState, time, items [{productName, productQuantity, attrs}]}
 *   pos/v1/productOrder/completeOrder {orderNo}  -> marks the order verified (kdsState 15); refused for
 *        a cancelled order (state 3) or one verified already
 * the take-out screen's receiving, delivering, checking out and cancelling of a web order (TakeOutDetailActivity), on the same
 * "webOrders":
 *   pos/v1_02/order/neworderconfirm {orderNo}  -> OrderStateResult {isDirty 0, state 8: to be cooked};
 *        refused unless the order is new (state 0 or 1)
 *   pos/v1_02/order/ship {orderNo} -> OrderStateResult {isDirty 0, state 2: delivered, to be checked out};
 *        refused unless the order waits for delivery (8, 100, 101, -1)
 *   pos/v1_02/order/complete {orderNo} -> OrderStateResult {isDirty 0, state 4: checked out}; refused
 *        unless delivered (state 2), the refusal carrying {isDirty 1, state}
 *   pos/v1_02/order/cancel {orderNo} -> OrderStateResult {isDirty 0, state 3: cancelled}; refused for a
 *        cancelled (3) or checked-out (4) order, carrying {isDirty 1, state}
 *   pos/v1/payment/refund {webOrderNo, totalAmount, cashierUid, paymethodCode} -> keeps refundAmount,
 *        refundCashierUid on the order; refused unless paid by Wxpay, not refunded, cancelled or checked
 *        out, and for more than the order's total
 * the delivery of a received web order by a delivery platform (TakeOutDetailActivity,
 * DeliverDetailActivity), the platforms being the account's of data.json "deliveryPlatforms"
 * (userId, logisticsPlatform, cancelReasons [{id, reason}], cargoTypes [{type, typeName}]), the orders kept in "logisticsOrders":
 *   pos/v1/logisticsOrder/addByProductOrder {webOrderNo, logisticsOrderUid, cargoType, cargoNum, cargoWeight, items
 *        [{productUid, isNeedPackage ...}]} -> TakeoutDeliverOrder {logisticsPlatform}: the account's ShunFeng for a
 *        goods type, its FengNiao (or FengNiaoPaoTui) for a parcels' count or weight, else its first; a delivery order
 *        of status 1 (waiting for a rider), keeping the parcels' count, weight and items, the web order
 *        delivering (state 101); refused unless the web order is received (8, 100) or its
 *        delivery was cancelled (-1)
 *   pos/v1/logisticsOrder/queryOrderDetail {logisticsOrderUid} -> {status, cargoNum, cargoWeight, items, distributionInfos
 *        [{currentStatus, content, updateTime}]}
 *   pos/v1/logisticsOrder/queryCancelReasons {platForm} -> the platform's cancelReasons
 *   pos/v1/logisticsOrder/queryPlatformConstants {platForm} -> DeliverGoodsType {cargoTypes [{type, typeName}]}:
 *        the goods types the account's platform of that name takes (ShunFeng); refused for a platform it has not
 *   pos/v1/logisticsOrder/cancelLogisticsOrder {logisticsOrderUid, cancelReasonId, cancelReason}
 *        -> status -1, the web order's state -1; refused once a rider has it (status other than 1, 2)
 * and of group-buy vouchers (the group-buy tab), data.json "tuangouCodes" (code, userId, status 0
 * unused / 1 used, expiryDate):
 *   auth/tuangou/verify {code} -> marks the voucher used; refused when unknown, used or expired
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RoutesTables {

    private static KeyPair keys;
    private static ServerSocket host;
    private static final List<Device> devices = new CopyOnWriteArrayList<>();
    private static final long boot = System.currentTimeMillis() / 1000;

    private RoutesTables() {
    }

    public static void register(StubServer s) {
        s.route("pos/v1/HostExtension/RegisterExtension", req -> {
            if (RoutesStart.accountOf(s, req) == null) {
                return RoutesWholesale.expired();
            }
            startHost(s);
            RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("keydata", "<RSAKeyValue><Modulus>" + b64(pub.getModulus()) + "</Modulus><Exponent>"
                    + b64(pub.getPublicExponent()) + "</Exponent></RSAKeyValue>");
            r.put("hostIpList", "127.0.0.1");
            r.put("hostPort", (long) host.getLocalPort());
            return StubServer.ok(r);
        });

        s.route("auth/tuangou/verify", req -> verifyTuangou(s, req));

        s.route("pos/v1/productOrder/queryOrderByNo", req -> {
            Map<String, Object> o = webOrder(s, req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("orderNo", o.get("orderNo"));
            d.put("daySeq", o.get("daySeq") == null ? String.valueOf(o.get("id")) : o.get("daySeq"));
            d.put("state", o.get("state"));
            d.put("kdsState", o.get("kdsState") == null ? 0L : o.get("kdsState"));
            d.put("time", o.get("datetime"));
            List<Object> items = new ArrayList<>();
            for (Object i : o.get("orderItems") instanceof List ? StubServer.Json.arr(o.get("orderItems")) : List.of()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("productName", StubServer.Json.obj(i).get("productName"));
                item.put("productQuantity", StubServer.Json.obj(i).get("productQuantity"));
                item.put("attrs", new ArrayList<>());
                items.add(item);
            }
            d.put("items", items);
            return StubServer.ok(d);
        });

        s.route("pos/v1_02/order/neworderconfirm", req -> {
            Map<String, Object> o = webOrder(s, req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            if (!StubServer.sameValue(o.get("state"), 0L) && !StubServer.sameValue(o.get("state"), 1L)) {
                return StubServer.error(3104, "订单已接收或已取消");
            }
            o.put("state", 8L);
            s.changed();
            return StubServer.ok(stateResult(o, 0L));
        });

        s.route("pos/v1_02/order/ship", req -> {
            Map<String, Object> o = webOrder(s, req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            if (!List.of(8L, 100L, 101L, -1L).contains(StubServer.dec(o.get("state")).longValue())) {
                return StubServer.error(3105, "订单当前状态不能配送");
            }
            o.put("state", 2L);
            s.changed();
            return StubServer.ok(stateResult(o, 0L));
        });

        s.route("pos/v1_02/order/complete", req -> {
            Map<String, Object> o = webOrder(s, req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            if (!StubServer.sameValue(o.get("state"), 2L)) {
                return refused(3106, StubServer.sameValue(o.get("state"), 4L) ? "订单已收银" : "订单未配送，不能收银", o);
            }
            o.put("state", 4L);
            o.put("completeDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(stateResult(o, 0L));
        });

        s.route("pos/v1_02/order/cancel", req -> {
            Map<String, Object> o = webOrder(s, req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            if (StubServer.sameValue(o.get("state"), 3L) || StubServer.sameValue(o.get("state"), 4L)) {
                return refused(3107, StubServer.sameValue(o.get("state"), 3L) ? "订单已取消" : "订单已完成，不能取消", o);
            }
            o.put("state", 3L);
            s.changed();
            return StubServer.ok(stateResult(o, 0L));
        });

        s.route("pos/v1/payment/refund", req -> {
            Map<String, Object> o = webOrder(s, Map.of("orderNo", String.valueOf(req.str("webOrderNo"))), req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            if (!"Wxpay".equalsIgnoreCase(String.valueOf(o.get("paymentMethod"))) || o.get("refundAmount") != null
                    || StubServer.sameValue(o.get("state"), 3L) || StubServer.sameValue(o.get("state"), 4L)) {
                return StubServer.error(3108, "订单不能退款");
            }
            if (StubServer.dec(req.param("totalAmount")).compareTo(StubServer.dec(o.get("totalAmount"))) > 0) {
                return StubServer.error(3109, "退款金额超过订单金额");
            }
            o.put("refundAmount", StubServer.dec(req.param("totalAmount")));
            o.put("refundCashierUid", req.param("cashierUid"));
            o.put("refundDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/logisticsOrder/addByProductOrder", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            Map<String, Object> o = webOrder(s, Map.of("orderNo", String.valueOf(req.str("webOrderNo"))), req);
            List<Map<String, Object>> platforms = acc == null ? List.of() : RoutesWholesale.mine(s, "deliveryPlatforms", acc);
            if (o == null || platforms.isEmpty()) {
                return StubServer.error(3201, o == null ? "订单不存在" : "未开通配送平台");
            }
            if (!StubServer.sameValue(o.get("state"), 8L) && !StubServer.sameValue(o.get("state"), 100L)
                    && !StubServer.sameValue(o.get("state"), -1L)) {
                return StubServer.error(3202, "订单当前状态不能配送");
            }
            String wanted = StubServer.dec(req.param("cargoType")).signum() != 0 ? "ShunFeng"
                    : StubServer.dec(req.param("cargoNum")).signum() != 0 || StubServer.dec(req.param("cargoWeight")).signum() != 0 ? "FengNiao" : null;
            Map<String, Object> platform = platforms.get(0);
            for (Map<String, Object> p : platforms) {
                if (wanted != null && String.valueOf(p.get("logisticsPlatform")).startsWith(wanted)) {
                    platform = p;
                    break;
                }
            }
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("logisticsOrderUid", req.param("logisticsOrderUid"));
            l.put("userId", acc.get("userId"));
            l.put("webOrderNo", o.get("orderNo"));
            l.put("logisticsPlatform", platform.get("logisticsPlatform"));
            l.put("cargoNum", req.param("cargoNum"));
            l.put("cargoWeight", req.param("cargoWeight"));
            l.put("items", req.param("items"));
            l.put("status", 1L);
            l.put("distributionInfos", new ArrayList<>(List.of(distribution(1L, "已下单，待骑手接单"))));
            s.list("logisticsOrders").add(l);
            o.put("state", 101L);
            o.put("logisticsOrderUid", l.get("logisticsOrderUid"));
            o.put("logisticsPlatform", l.get("logisticsPlatform"));
            s.changed();
            return StubServer.ok(Map.of("logisticsPlatform", l.get("logisticsPlatform")));
        });

        s.route("pos/v1/logisticsOrder/queryOrderDetail", req -> {
            Map<String, Object> l = logisticsOrder(s, req);
            if (l == null) {
                return StubServer.error(3203, "配送单不存在");
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("status", l.get("status"));
            d.put("cargoNum", l.get("cargoNum"));
            d.put("cargoWeight", l.get("cargoWeight"));
            d.put("items", l.get("items"));
            d.put("distributionInfos", l.get("distributionInfos"));
            return StubServer.ok(d);
        });

        s.route("pos/v1/logisticsOrder/queryCancelReasons", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> p : RoutesWholesale.mine(s, "deliveryPlatforms", acc)) {
                if (String.valueOf(p.get("logisticsPlatform")).equals(req.str("platForm"))) {
                    return StubServer.ok(p.get("cancelReasons"));
                }
            }
            return StubServer.ok(new ArrayList<>());
        });

        s.route("pos/v1/logisticsOrder/queryPlatformConstants", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            for (Map<String, Object> p : RoutesWholesale.mine(s, "deliveryPlatforms", acc)) {
                if (String.valueOf(p.get("logisticsPlatform")).equals(req.str("platForm"))) {
                    return StubServer.ok(Map.of("cargoTypes", p.getOrDefault("cargoTypes", new ArrayList<>())));
                }
            }
            return StubServer.error(3201, "未开通配送平台");
        });

        s.route("pos/v1/logisticsOrder/cancelLogisticsOrder", req -> {
            Map<String, Object> l = logisticsOrder(s, req);
            if (l == null) {
                return StubServer.error(3203, "配送单不存在");
            }
            if (!StubServer.sameValue(l.get("status"), 1L) && !StubServer.sameValue(l.get("status"), 2L)) {
                return StubServer.error(3204, "骑手已取货，不能取消配送");
            }
            l.put("status", -1L);
            StubServer.Json.arr(l.get("distributionInfos")).add(distribution(-1L, "已取消：" + req.str("cancelReason")));
            for (Map<String, Object> o : StubServer.where(s.list("webOrders"), "orderNo", l.get("webOrderNo"))) {
                o.put("state", -1L);
            }
            s.changed();
            return StubServer.ok(null);
        });

        s.route("pos/v1/productOrder/completeOrder", req -> {
            Map<String, Object> o = webOrder(s, req);
            if (o == null) {
                return StubServer.error(3101, "订单不存在");
            }
            if (StubServer.sameValue(o.get("state"), 3L)) {
                return StubServer.error(3102, "订单已取消");
            }
            if (StubServer.sameValue(o.get("kdsState"), 15L) || StubServer.sameValue(o.get("kdsState"), 16L)) {
                return StubServer.error(3103, "订单已核销");
            }
            o.put("kdsState", 15L);
            s.changed();
            return StubServer.ok(null);
        });
    }

    private static StubServer.Reply verifyTuangou(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        if (acc == null) {
            return RoutesWholesale.expired();
        }
        String code = req.str("code") == null ? "" : req.str("code").trim();
        for (Map<String, Object> c : StubServer.where(s.list("tuangouCodes"), "code", code)) {
            if (!StubServer.sameValue(c.get("userId"), acc.get("userId"))) {
                continue;
            }
            if (StubServer.sameValue(c.get("status"), 1L)) {
                return StubServer.error(3002, "该券已使用");
            }
            if (c.get("expiryDate") != null && String.valueOf(c.get("expiryDate")).compareTo(StubServer.now()) < 0) {
                return StubServer.error(3003, "该券已过期");
            }
            c.put("status", 1L);
            c.put("usedDatetime", StubServer.now());
            s.changed();
            return StubServer.ok(null);
        }
        return StubServer.error(3001, "券码不存在");
    }

    /** The account's web order of the request's orderNo, or null. */
    private static Map<String, Object> webOrder(StubServer s, StubServer.Req req) {
        return webOrder(s, Map.of("orderNo", String.valueOf(req.str("orderNo"))), req);
    }

    private static Map<String, Object> webOrder(StubServer s, Map<String, Object> key, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        for (Map<String, Object> o : StubServer.where(s.list("webOrders"), "orderNo", key.get("orderNo"))) {
            if (acc != null && (o.get("userId") == null || StubServer.sameValue(o.get("userId"), acc.get("userId")))) {
                return o;
            }
        }
        return null;
    }

    /** OrderStateResult: the order's state; isDirty 0 when the request changed it. */
    private static Map<String, Object> stateResult(Map<String, Object> o, long isDirty) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("isDirty", isDirty);
        r.put("state", o.get("state"));
        return r;
    }

    /** A refusal that carries the order's state, which the app applies. */
    private static StubServer.Reply refused(int errorCode, String message, Map<String, Object> o) {
        StubServer.Reply r = StubServer.error(errorCode, message);
        StubServer.Json.obj(r.body).put("data", stateResult(o, 1L));
        return r;
    }

    /** The account's delivery order of the request's logisticsOrderUid, or null. */
    private static Map<String, Object> logisticsOrder(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = RoutesStart.accountOf(s, req);
        for (Map<String, Object> l : StubServer.where(s.list("logisticsOrders"), "logisticsOrderUid", req.param("logisticsOrderUid"))) {
            if (acc != null && StubServer.sameValue(l.get("userId"), acc.get("userId"))) {
                return l;
            }
        }
        return null;
    }

    private static Map<String, Object> distribution(long status, String content) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("currentStatus", status);
        d.put("content", content);
        d.put("updateTime", StubServer.now());
        return d;
    }

    private static synchronized void startHost(StubServer s) throws Exception {
        if (host != null) {
            return;
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        host = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Device d = new Device(s, host.accept());
                    devices.add(d);
                    new Thread(d::run, "host-device").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "host-accept");
        t.setDaemon(true);
        t.start();
        StubServer.log("host till stand-in on 127.0.0.1:" + host.getLocalPort());
    }

    /** One extension's connection. */
    private static final class Device {
        final StubServer s;
        final Socket socket;
        byte[] sessionKey;
        String deviceId;

        Device(StubServer s, Socket socket) {
            this.s = s;
            this.socket = socket;
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] head = new byte[16];
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head);
                    int length = h.getInt();
                    int command = h.getInt();
                    int seq = h.getInt();
                    byte[] body = new byte[length - 16];
                    in.readFully(body);
                    if (command == 6) {
                        send(6, (int) (System.currentTimeMillis() / 1000), null);
                        continue;
                    }
                    Map<String, Object> base = StubServer.Json.obj(StubServer.Json.parse(new String(gunzip(
                            command == 110 ? rsa(body) : aes(Cipher.DECRYPT_MODE, body)), StandardCharsets.UTF_8)));
                    deviceId = (String) base.get("DeviceId");
                    Object payload = StubServer.Json.parse(new String(gunzip(bytes(base.get("Data"))), StandardCharsets.UTF_8));
                    Map<String, Object> answer;
                    synchronized (RoutesTables.class) {
                        answer = answer(command, StubServer.Json.obj(payload));
                    }
                    StubServer.log("host " + command + " from " + deviceId + " -> Code " + answer.get("Code"));
                    send(command, seq, answer);
                }
            } catch (Exception e) {
                StubServer.log("host: device " + deviceId + " gone: " + e);
                devices.remove(this);
            }
        }

        Map<String, Object> answer(int command, Map<String, Object> p) throws Exception {
            Map<String, Object> scene = s.map("hostScene");
            List<Object> actions = list(scene, "Actions");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Code", 0L);
            if (command == 110) {
                sessionKey = bytes(p.get("SessionKey"));
                if (RoutesStart.accountOfToken(s, (String) p.get("Token")) == null) {
                    r.put("Code", 1L);
                    r.put("Message", "登录验证失败");
                }
            } else if (command == 120) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("Orders", list(scene, "Orders"));
                data.put("TableStatus", list(scene, "TableStatus"));
                r.put("SceneData", data);
                r.put("SceneTime", StubServer.now());
                r.put("SyncId", (long) actions.size());
                r.put("ServerBoot", boot);
            } else if (command == 130) {
                long from = p.get("SyncId") instanceof Number ? ((Number) p.get("SyncId")).longValue() : 0;
                r.put("ActionItems", new ArrayList<>(actions.subList((int) Math.min(from, actions.size()), actions.size())));
                r.put("TimeStamp", StubServer.now());
                r.put("LastSyncId", (long) actions.size());
                r.put("HasMore", false);
            } else if (command == 140) {
                Map<String, Object> action = StubServer.Json.obj(p.get("Action"));
                action.put("FromDeviceId", deviceId);
                action.put("SyncId", (long) actions.size() + 1);
                apply(scene, ((Number) action.get("ActionType")).intValue(),
                        StubServer.Json.obj(StubServer.Json.parse((String) action.get("ActionData"))));
                actions.add(action);
                s.changed();
                r.put("NotifyClient", true);
                r.put("CompleteTime", StubServer.now());
                for (Device d : devices) {
                    if (d != this && d.sessionKey != null) {
                        d.send(200, 0, null);
                    }
                }
            }
            return r;
        }

        synchronized void send(int command, int seq, Map<String, Object> answer) throws Exception {
            byte[] body = new byte[0];
            if (answer != null) {
                Map<String, Object> base = new LinkedHashMap<>();
                base.put("DeviceId", deviceId);
                base.put("Enc", false);
                List<Object> data = new ArrayList<>();
                for (byte b : gzip(StubServer.Json.write(answer, false).getBytes(StandardCharsets.UTF_8))) {
                    data.add((long) b);
                }
                base.put("Data", data);
                base.put("TimestampUtc", System.currentTimeMillis() / 1000);
                body = aes(Cipher.ENCRYPT_MODE, gzip(StubServer.Json.write(base, false).getBytes(StandardCharsets.UTF_8)));
            }
            ByteBuffer b = ByteBuffer.allocate(16 + body.length);
            b.putInt(16 + body.length).putInt(command).putInt(seq).putInt((int) (System.currentTimeMillis() / 1000)).put(body);
            OutputStream out = socket.getOutputStream();
            out.write(b.array());
            out.flush();
        }

        byte[] aes(int mode, byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(sessionKey, "AES"));
            return c.doFinal(data);
        }
    }

    /** An action applied to the statuses and orders the host holds, as the extensions apply it. */
    private static void apply(Map<String, Object> scene, int type, Map<String, Object> a) {
        List<Object> statuses = list(scene, "TableStatus");
        List<Object> orders = list(scene, "Orders");
        if (type == 1001 || type == 1005) { // KaiTai, ModifyTableStatus
            put(statuses, StubServer.Json.obj(a.get("Status")));
        } else if (type == 1002) { // CheTai
            Object mark = a.get("MarkNo");
            for (Map<String, Object> st : StubServer.where(statuses, null, null)) {
                if (StubServer.sameValue(st.get("Uid"), a.get("TableStatusUid"))
                        || mark != null && !"".equals(mark) && mark.equals(st.get("MarkNo"))) {
                    statuses.remove(st);
                    orders.removeIf(o -> StubServer.sameValue(order(o).get("TableStatusUid"), st.get("Uid")));
                }
            }
        } else if (type == 1003) { // HuanTai
            for (Map<String, Object> st : StubServer.where(statuses, "Uid", a.get("TableStatusUid"))) {
                st.put("TableUid", a.get("TableUid"));
                st.put("RegionUid", a.get("RegionUid"));
                st.put("MarkNo", a.get("TableMarkNo"));
            }
        } else if (type == 1004) { // LianTai
            for (Object uid : StubServer.Json.arr(a.get("TableStatusUids"))) {
                for (Map<String, Object> st : StubServer.where(statuses, "Uid", uid)) {
                    st.put("MarkNo", a.get("MarkNo"));
                }
            }
        } else if (type == 2009 || type == 4001) { // KaiTaiAndAddPendingOrder, self-service order on an empty table
            put(statuses, StubServer.Json.obj(StubServer.Json.obj(a.get("KaiTaiRequestModel")).get("Status")));
            putOrder(statuses, orders, StubServer.Json.obj(a.get("AddPendingOrderRequestModel")));
        } else if (type == 2001 || type == 2002 || type == 4002 || type == 4003) { // add or change an order
            putOrder(statuses, orders, a);
        } else if (type == 2003) { // ModifyDishesStatus
            for (Object o : orders) {
                if (StubServer.sameValue(order(o).get("Uid"), a.get("PendingOrderUid"))) {
                    for (Object item : StubServer.Json.arr(StubServer.Json.obj(o).get("OrderItems"))) {
                        if (StubServer.Json.arr(a.get("PendingOrderItemUids")).stream().anyMatch(u -> StubServer.sameValue(u, StubServer.Json.obj(item).get("Uid")))) {
                            StubServer.Json.obj(item).put("DishesStatus", a.get("DishesStatus"));
                        }
                    }
                }
            }
        } else if (type == 2006) { // DeletePendingOrder
            orders.removeIf(o -> StubServer.sameValue(order(o).get("Uid"), StubServer.Json.obj(a.get("Order")).get("Uid")));
        } else if (type == 2008) { // ZhuanCai
            putOrder(statuses, orders, Map.of("Order", a.get("FromOrder"), "OrderItems", a.get("FromOrderItems")));
            putOrder(statuses, orders, Map.of("Order", a.get("ToOrder"), "OrderItems", a.get("ToOrderItems")));
        } else if (type == 2007) { // ConfirmPendingOrder: settled, the table is cleared or waits to be
            for (Object o : StubServer.Json.arr(a.get("Orders"))) {
                Object statusUid = StubServer.Json.obj(o).get("TableStatusUid");
                orders.removeIf(x -> StubServer.sameValue(order(x).get("Uid"), StubServer.Json.obj(o).get("Uid")));
                for (Map<String, Object> st : StubServer.where(statuses, "Uid", statusUid)) {
                    if (Boolean.TRUE.equals(a.get("IsClearTable"))) {
                        statuses.remove(st);
                    } else {
                        st.put("Status", "5");
                    }
                }
            }
        }
    }

    private static void putOrder(List<Object> statuses, List<Object> orders, Map<String, Object> request) {
        Map<String, Object> order = StubServer.Json.obj(request.get("Order"));
        orders.removeIf(o -> StubServer.sameValue(order(o).get("Uid"), order.get("Uid")));
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("Order", order);
        ext.put("OrderItems", request.get("OrderItems"));
        ext.put("Payments", request.get("Payments"));
        orders.add(ext);
        for (Map<String, Object> st : StubServer.where(statuses, "Uid", order.get("TableStatusUid"))) {
            st.put("Status", "2");
            st.put("PendingOrderUid", order.get("Uid"));
        }
    }

    private static Map<String, Object> order(Object ext) {
        return StubServer.Json.obj(StubServer.Json.obj(ext).get("Order"));
    }

    private static void put(List<Object> rows, Map<String, Object> row) {
        rows.removeIf(r -> StubServer.sameValue(StubServer.Json.obj(r).get("Uid"), row.get("Uid")));
        rows.add(row);
    }

    private static List<Object> list(Map<String, Object> m, String key) {
        if (!(m.get(key) instanceof List)) {
            m.put(key, new ArrayList<>());
        }
        return StubServer.Json.arr(m.get(key));
    }

    private static byte[] rsa(byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        int block = (((RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            out.write(c.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }

    static byte[] bytes(Object list) {
        List<Object> l = StubServer.Json.arr(list);
        byte[] b = new byte[l.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((Number) l.get(i)).intValue();
        }
        return b;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        try (GZIPInputStream z = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return z.readAllBytes();
        }
    }

    private static String b64(BigInteger n) {
        byte[] b = n.toByteArray();
        if (b.length > 1 && b[0] == 0) {
            b = java.util.Arrays.copyOfRange(b, 1, b.length);
        }
        return Base64.getEncoder().encodeToString(b);
    }
}
