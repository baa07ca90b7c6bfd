/*
 * Stand-in for the cloud's push server (notify server), which a signed-in till keeps a socket open to
 * (cn.valririo.www.service.socket.SocketClient, run by NotifySyncService in SystemService): it tells
 * the till what the cloud stored for it. A TCP server in the StubServer process on 127.0.0.1, on a free
 * port chosen at start, that the area domains announce as "notifyBase" (RoutesStart).
 *
 * A packet (lib.common.net.packet.PacketCodec, PacketHeader) is a 16-byte big-endian header (length
 * with the header, command, sequence, UTC seconds) and a body: gzip(JSON), encrypted with AES/ECB/PKCS5
 * under the session key; the login's body is RSA/PKCS1, block by block, with the push server's public
 * key (the app's option NOTIFY_KEY, assets/option.properties; its private half is below), and carries
 * that session key. Commands (lib.common.net.protocol.Command; the bodies are the classes of
 * cn.valririo.network.entity):
 *   110 login (ManualAuthRequest: Username, Password, SessionKey as a byte array)
 *       -> ManualAuthResponse {BaseResp {Code, Message}, UserId}: Code 0 for an account of the data
 *          file and its password, else 1
 *   6   heart beat (no body) -> a header-only packet, the server's UTC seconds in the header
 *   120 initial sync (InitSyncRequest) -> SyncResponse {BaseResp, Notify null, CurrentStamp,
 *       NextMessageType: the type of the first notice waiting for this till, or -1}
 *   121 sync (SyncRequest: SyncMessageType, 0 for any) -> SyncResponse {BaseResp, Notify: the next
 *       notice of that type waiting for this till (NotifyMessage), or null, CurrentStamp (the last
 *       notice id given to this till, a type), NextMessageType}
 *   130 sent by this server to each signed-in till of the account when a notice is made: NewNotify
 *       {UserId, MessageType, NotifyTime}; the till then asks for it (121)
 *
 * Notices (NotifyMessage {Id, MessageType, InsertDate, ToUserId, HasSubTable, IsNotify, ClientType 0,
 * MessageContent}), made by changed(), which StubServer.changed() calls after every change of the
 * store, from what changed since its last call (at start, from the data file):
 *   4000 rows of the synced tables ("tables") added or changed, for the rows' account (all accounts
 *        for a row without userId); content the tables' names; no sub-table: the till syncs its data
 *        again (SyncManager.onRefresh)
 *   2000 a new web order ("webOrders"; at start those not yet received, state 0), for its account;
 *        content its id
 *   12   a new stock flow sent to the account ("stockFlows", toSdkUser; at start those not yet taken
 *        in, confirmed not 1); content its id
 * The sub-table's rows of 2000 and 12 are fetched through PushNotification/v1/Notify/QueryNotifyData
 * (RoutesStart). A till is given the notices made while it is signed in and, as the cloud keeps a
 * notice until fetched, those no till of the account has fetched yet.
 *
 * Over HTTP (StubServer's routes):
 *   PushNotification/v1/Notify/QueryHistoryStockflow {startIndex, pageSize} -> the stock flows other
 *       stores sent to the account (taken in or not), that page of them, each announced again as a new
 *       notice 12, so that its tills fetch them anew (the flow sync list, FlowSyncListActivity's 同步)
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class NotifyServer {

    /** The stand-in's RSA key (1024 bits): modulus and private exponent; the public exponent is 65537. */
    private static final String MODULUS = "6SBWGBSKxCn4e2fkN5vPqmnLd/BbF7bbEx4utuWhXmM+LNc+f8+IRg/gf0yDf2867xs+/NX88HU+FcNUOictt6tsJBfHDby1YXST3n9cAmIFbITccu+vJ8k7fV9YCZV6ds/2xsiqC69BetoGsK6YDiDIhT9hb1otYv3owew2aR8=";
    private static final String PRIVATE_EXPONENT = "I+U5vG11TG0V+JJvnmxcVmYB0U7uB8G9C72K/dhvt2Paj/b4hZ+D4R3SuGcknDuZPHXahf3A+5lh3OH9lxKvRBxaXfUWYosmzqO3HAsbtO+ZT7qc5EvmGTDIfDMTmfrHYiAIJq6OGLRlPDRWr3uPt8OpwkF97+vaCBpVt64ZgbE=";

    /** The port the area domains announce as notifyBase. */
    static int port;

    private static StubServer server;
    /** The notices made so far (each with "fetched": given to a till of its account). */
    private static final List<Map<String, Object>> notices = new ArrayList<>();
    private static final List<Till> tills = new CopyOnWriteArrayList<>();
    /** What changed() saw last: the synced tables' rows as JSON text, the web orders' and stock flows' ids. */
    private static final Map<String, Set<String>> seenRows = new LinkedHashMap<>();
    private static final Set<String> seenIds = new HashSet<>();
    private static boolean started;

    private NotifyServer() {
    }

    public static void start(StubServer s) throws IOException {
        server = s;
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = listener.getLocalPort();
        changed(s);
        started = true;
        s.route("PushNotification/v1/Notify/QueryHistoryStockflow", req -> {
            Map<String, Object> acc = RoutesStart.accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Map<String, Object>> flows = new ArrayList<>();
            for (Object o : s.list("stockFlows")) {
                Map<String, Object> flow = StubServer.Json.obj(o);
                if (flow.get("toSdkUser") instanceof Map
                        && StubServer.sameValue(StubServer.Json.obj(flow.get("toSdkUser")).get("id"), acc.get("userId"))) {
                    flows.add(flow);
                }
            }
            int from = Math.min(req.integer("startIndex", 0), flows.size());
            for (Map<String, Object> flow : flows.subList(from, Math.min(flows.size(), from + req.integer("pageSize", 100)))) {
                notice(12, acc.get("userId"), String.valueOf(flow.get("id")), true);
            }
            return StubServer.ok(null);
        });
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Till till = new Till(listener.accept());
                    new Thread(till::run, "notify-till").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "notify-accept");
        t.setDaemon(true);
        t.start();
        StubServer.log("push server stand-in on 127.0.0.1:" + port + " (" + notices.size() + " notices kept)");
    }

    /** Makes the notices for what changed in the store since the last call (StubServer.changed, under its lock). */
    static void changed(StubServer s) {
        Map<Object, Set<String>> changedTables = new LinkedHashMap<>(); // account's userId (null: all) -> tables
        for (Map.Entry<String, Object> t : s.map("tables").entrySet()) {
            Set<String> before = seenRows.getOrDefault(t.getKey(), new HashSet<>());
            Set<String> now = new HashSet<>();
            for (Object row : t.getValue() instanceof List ? StubServer.Json.arr(t.getValue()) : new ArrayList<>()) {
                String text = StubServer.Json.write(row, false);
                now.add(text);
                if (started && !before.contains(text)) {
                    changedTables.computeIfAbsent(StubServer.Json.obj(row).get("userId"), k -> new LinkedHashSet<>()).add(t.getKey());
                }
            }
            seenRows.put(t.getKey(), now);
        }
        for (Map.Entry<Object, Set<String>> c : changedTables.entrySet()) {
            for (Map<String, Object> acc : StubServer.where(s.list("accounts"), "userId", c.getKey())) {
                notice(4000, acc.get("userId"), String.join(",", c.getValue()), false);
            }
        }
        for (Object o : s.list("webOrders")) {
            Map<String, Object> order = StubServer.Json.obj(o);
            if (seenIds.add("webOrder " + order.get("id")) && (started || StubServer.sameValue(order.get("state"), 0L))) {
                notice(2000, order.get("userId"), String.valueOf(order.get("id")), true);
            }
        }
        for (Object o : s.list("stockFlows")) {
            Map<String, Object> flow = StubServer.Json.obj(o);
            if (flow.get("toSdkUser") instanceof Map && seenIds.add("stockFlow " + flow.get("id"))
                    && (started || !StubServer.sameValue(flow.get("confirmed"), 1L))) {
                notice(12, StubServer.Json.obj(flow.get("toSdkUser")).get("id"), String.valueOf(flow.get("id")), true);
            }
        }
    }

    /** A new notice for the account of this userId; its signed-in tills are told. */
    private static void notice(int type, Object userId, String content, boolean subTable) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("Id", (long) notices.size() + 1);
        n.put("MessageType", type);
        n.put("InsertDate", StubServer.now());
        n.put("ToUserId", StubServer.dec(userId).longValue());
        n.put("HasSubTable", subTable);
        n.put("IsNotify", type == 2000);
        n.put("ClientType", 0);
        n.put("MessageContent", content);
        n.put("fetched", false);
        notices.add(n);
        StubServer.log("push: notice " + n.get("Id") + " of type " + type + " for " + userId + ": " + content);
        for (Till till : tills) {
            if (till.isOf(n)) {
                Map<String, Object> nn = new LinkedHashMap<>();
                nn.put("UserId", n.get("ToUserId"));
                nn.put("MessageType", type);
                nn.put("NotifyTime", n.get("InsertDate"));
                till.send(130, 0, nn);
            }
        }
    }

    /** One till's connection. */
    private static final class Till {
        final Socket socket;
        byte[] sessionKey;
        Map<String, Object> account;
        /** The last notice id when it signed in: later ones are its own, earlier ones only when not fetched. */
        long since;
        final Set<Object> given = new HashSet<>();

        Till(Socket socket) {
            this.socket = socket;
        }

        boolean isOf(Map<String, Object> n) {
            return account != null && StubServer.sameValue(account.get("userId"), n.get("ToUserId"));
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
                        send(6, 0, null);
                        continue;
                    }
                    Map<String, Object> p = StubServer.Json.obj(StubServer.Json.parse(new String(RoutesTables.gunzip(
                            command == 110 ? rsa(body) : aes(Cipher.DECRYPT_MODE, body)), StandardCharsets.UTF_8)));
                    synchronized (server) {
                        send(command, seq, command == 110 ? login(p) : sync(command == 120 ? -1 : StubServer.dec(p.get("SyncMessageType")).intValue()));
                    }
                }
            } catch (Exception e) {
                StubServer.log("push: till " + (account == null ? "" : account.get("account")) + " gone: " + e);
            } finally {
                tills.remove(this);
            }
        }

        Map<String, Object> login(Map<String, Object> p) {
            sessionKey = RoutesTables.bytes(p.get("SessionKey"));
            Map<String, Object> acc = RoutesStart.findAccount(server, (String) p.get("Username"));
            boolean ok = acc != null && StubServer.sameValue(acc.get("password"), p.get("Password"));
            Map<String, Object> base = new LinkedHashMap<>();
            base.put("Code", ok ? 0 : 1);
            base.put("Message", ok ? "" : "账号或密码错误");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("BaseResp", base);
            r.put("UserId", ok ? acc.get("userId") : 0);
            StubServer.log("push: login of " + p.get("Username") + (ok ? " accepted" : " refused"));
            if (ok) {
                account = acc;
                since = notices.size();
                tills.add(this);
            }
            return r;
        }

        /** The answer to the initial sync (type -1: only the next type is told) or a sync of a type (0: any). */
        Map<String, Object> sync(int type) {
            Map<String, Object> notice = type < 0 ? null : waiting(type);
            if (notice != null) {
                given.add(notice.get("Id"));
                notice.put("fetched", true);
                StubServer.log("push: notice " + notice.get("Id") + " given to " + account.get("account"));
            }
            Map<String, Object> next = waiting(0);
            Map<String, Long> stamps = new LinkedHashMap<>();
            for (Map<String, Object> n : notices) {
                if (given.contains(n.get("Id"))) {
                    stamps.put(String.valueOf(n.get("MessageType")), (Long) n.get("Id"));
                }
            }
            List<Object> current = new ArrayList<>();
            for (Map.Entry<String, Long> e : stamps.entrySet()) {
                Map<String, Object> stamp = new LinkedHashMap<>();
                stamp.put("MessageType", Integer.valueOf(e.getKey()));
                stamp.put("LastId", e.getValue());
                stamp.put("LastTime", StubServer.now());
                current.add(stamp);
            }
            Map<String, Object> base = new LinkedHashMap<>();
            base.put("Code", account == null ? 1 : 0);
            base.put("Message", "");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("BaseResp", base);
            if (notice != null) {
                Map<String, Object> copy = new LinkedHashMap<>(notice);
                copy.remove("fetched");
                r.put("Notify", copy);
            }
            r.put("CurrentStamp", current);
            r.put("NextMessageType", next == null ? -1 : next.get("MessageType"));
            return r;
        }

        /** The first notice of this type (0: any) for this till not given to it yet. */
        Map<String, Object> waiting(int type) {
            for (Map<String, Object> n : notices) {
                if (isOf(n) && (type == 0 || StubServer.sameValue(n.get("MessageType"), (long) type)) && !given.contains(n.get("Id"))
                        && ((Long) n.get("Id") > since || !Boolean.TRUE.equals(n.get("fetched")))) {
                    return n;
                }
            }
            return null;
        }

        synchronized void send(int command, int seq, Map<String, Object> answer) {
            try {
                byte[] body = answer == null ? new byte[0]
                        : aes(Cipher.ENCRYPT_MODE, RoutesTables.gzip(StubServer.Json.write(answer, false).getBytes(StandardCharsets.UTF_8)));
                ByteBuffer b = ByteBuffer.allocate(16 + body.length);
                b.putInt(16 + body.length).putInt(command).putInt(seq).putInt((int) (System.currentTimeMillis() / 1000)).put(body);
                OutputStream out = socket.getOutputStream();
                out.write(b.array());
                out.flush();
            } catch (Exception e) {
                StubServer.log("push: could not send " + command + ": " + e);
            }
        }

        byte[] aes(int mode, byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(sessionKey, "AES"));
            return c.doFinal(data);
        }
    }

    private static byte[] rsa(byte[] data) throws Exception {
        BigInteger modulus = new BigInteger(1, Base64.getDecoder().decode(MODULUS));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(modulus,
                new BigInteger(1, Base64.getDecoder().decode(PRIVATE_EXPONENT))));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        int block = (modulus.bitLength() + 7) / 8;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            c.init(Cipher.DECRYPT_MODE, key);
            out.write(c.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
