/*
 * Stand-in for the shop's cloud API (see StubServer): the start path. Area-domain lookup
 * (dispatch), splash images, version checks, store-account sign-in, token refresh, VIP status,
 * account/shop info, cashier sign-in and the data sync that fills the app's database.
 *
 * The area domains (data.json "areaDomains": context paths) are answered with this server's own
 * host and port, so every API base URL of the app points back here; notifyBase with the port of the
 * push server (NotifyServer). wsBase is left out: the app's websocket protocol has no stand-in.
 *
 * Sign-in accepts only the accounts in data.json ("accounts"). The app never sends the password:
 * it signs the body with it (header data-signature, see Signatures); the signature is checked with
 * the stored password. A wrong password or an unknown account gets errorCode 1032, which the
 * sign-in screen turns into its own "account or password wrong" text.
 *
 * Cashier quick sign-in (myshop/v1/account/SignIn) checks the cashier of the account in "tables"
 * SdkCashier and hands back the account's signing key (top-level "name", between "**").
 *
 * Data sync (FirstApiSync and the sync tasks): any path with a "sync" segment that no other route
 * takes, e.g. POST .../pos/v1/sync/queryEntities. The entity is named by the body member "entity"
 * (or entityName/className/tableName, or the last path segment); a list "entities" asks for several
 * at once. Rows are the lists under "tables" in data.json, keyed by the entity's simple class name
 * (SdkCategory, SdkProduct, SdkCashier, SyncUser, ...; SyncXxx and SdkXxx name the same rows, so
 * SyncProduct gets the SdkProduct rows), in that class's field names; rows with a
 * userId only go to that account. Paged by curPage (from 1) and pageSize; "lastSyncTime"
 * ("yyyy-MM-dd HH:mm:ss") keeps rows whose updatedDatetime is not earlier (the same second may hold
 * changes made after that sync). SyncEmployeeRoleCashAuth, the
 * roles' permissions, is made from the roles that zdwlapi/retail/auth/query answers
 * (RoutesWholesaleData): a row a role and granted key.
 *   one entity:  data = {"entity":"SdkProduct","curPage":1,"pageSize":500,"totalSize":n,
 *                        "syncTime":"...","result":[rows]}
 *   several:     data = {"SdkProduct":[rows],"SdkCategory":[rows], ...,"syncTime":"..."}
 * Uploads (rows sent in "rows"/"list"/"data" to a path with an "upload"/"save"/"insertorupdate"
 * segment under sync) are stored into the same tables; a new row without uid or id gets the next id, as the
 * cloud numbers its rows.
 *
 * PushNotification/v1/Notify/QueryNotifyData -> NotifyData[] of the messageIds; for messageType 2000
 * the account's web orders of those ids ("webOrders", RoutesCustomers), each as JSON in messageContent;
 * for 12 the stock flows of those ids another store sent to the account ("stockFlows", toSdkUser),
 * from that store's SyncUser row, the flow as JSON in messageContent.
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RoutesStart {

    private RoutesStart() {
    }

    /** Issued tokens: access or refresh token -> account name. Kept in memory only. */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();

    static final int ERROR_ACCOUNT_PASSWORD = 1032;

    public static void register(StubServer s) {
        // ---- dispatch: the account's area domains, all pointing back at this server
        StubServer.Route areaDomain = req -> {
            String account = trim(req.str("account"));
            if (account == null || account.isEmpty()) {
                return StubServer.error(1001, "缺少账号");
            }
            if (findAccount(s, account) == null) {
                return StubServer.error(1002, "账号不存在");
            }
            return StubServer.ok(areaDomains(s, req));
        };
        s.route("store-dispatch/dispatch/queryAreaDomainConfig", areaDomain);
        s.route("valririo-dispatch/dispatch/queryAreaDomainConfig", areaDomain);
        s.route("dispatch/queryAreaDomainConfig", areaDomain);

        // ---- splash images (ClientSplashScreen[])
        s.route("posClient/queryClientSplashScreen", req -> StubServer.ok(StubServer.Json.copy(s.list("splashScreens"))));

        // ---- version check of the splash screen (SdkVersion): the newest one stored for the
        // edition, else the client's own version (nothing newer)
        s.route("version/get", req -> {
            String edition = req.str("edition");
            String client = req.str("clientVersion");
            Map<String, Object> best = null;
            for (Map<String, Object> v : StubServer.where(s.list("versions"), "edition", edition)) {
                if (best == null || compareVersions(String.valueOf(v.get("number")), String.valueOf(best.get("number"))) > 0) {
                    best = v;
                }
            }
            if (best == null || (client != null && compareVersions(String.valueOf(best.get("number")), client) <= 0)) {
                Map<String, Object> current = new LinkedHashMap<>();
                current.put("edition", edition);
                current.put("number", client == null ? "0" : client);
                current.put("quiet", 0);
                current.put("news", "");
                current.put("url", "");
                return StubServer.ok(current);
            }
            return StubServer.ok(StubServer.Json.copy(best));
        });

        // ---- version check of the main screen (SdkUpgrade, or null when there is none)
        s.route("pos/v1/version/queryLatestUserUpdateVersion", req -> {
            String clientType = req.str("clientType");
            Map<String, Object> best = null;
            for (Map<String, Object> u : StubServer.where(s.list("upgrades"), "clientType", clientType)) {
                if (best == null || StubServer.dec(u.get("edition")).compareTo(StubServer.dec(best.get("edition"))) > 0) {
                    best = u;
                }
            }
            return StubServer.ok(best == null ? null : StubServer.Json.copy(best));
        });

        // ---- store-account sign-in
        s.route("auth/user/signin", req -> signIn(s, req));

        // ---- token refresh: the refresh token comes in the body (refreshToken), as the signature
        // header or as a Bearer token
        s.route("auth/user/refreshAccessToken", req -> {
            String account = req.str("account");
            String refresh = req.str("refreshToken");
            if (refresh == null) {
                refresh = req.header("data-signature");
            }
            String auth = req.header("authorization");
            if ((refresh == null || !TOKENS.containsKey(refresh)) && auth != null && auth.startsWith("Bearer ")) {
                refresh = auth.substring(7).trim();
            }
            Map<String, Object> acc = findAccount(s, account);
            if (acc == null || refresh == null || !account.equals(TOKENS.get(refresh))) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            TOKENS.remove(refresh);
            return StubServer.ok(newToken(acc));
        });

        // ---- VIP status: answered from the account's paid services ("vipServices" in data.json).
        // An account that has not paid gets expired=1 and the purchase text in upgradeMsg.
        s.route("pos/v1/user/queryVipUser", req -> {
            Map<String, Object> acc = findAccount(s, req.str("account"));
            if (acc == null) {
                return StubServer.error(ERROR_ACCOUNT_PASSWORD, "账号不存在");
            }
            String type = req.str("vipTypeNumber");
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("vipTypeNumber", type != null && type.matches("\\d+") ? Integer.valueOf(type) : null);
            Map<String, Object> paid = null;
            Object services = acc.get("vipServices");
            if (services instanceof List) {
                for (Map<String, Object> v : StubServer.where(StubServer.Json.arr(services), "vipTypeNumber", type)) {
                    Object end = v.get("endDatetime");
                    if (end != null && String.valueOf(end).compareTo(StubServer.now()) > 0) {
                        paid = v;
                    }
                }
            }
            if (paid != null) {
                status.put("haveConfig", 1);
                status.put("expired", 0);
                status.put("startDatetime", paid.get("startDatetime"));
                status.put("endDatetime", paid.get("endDatetime"));
                status.put("upgradeMsg", "");
            } else {
                status.put("haveConfig", 0);
                status.put("expired", 1);
                status.put("startDatetime", null);
                status.put("endDatetime", null);
                status.put("upgradeMsg", "您的账号尚未开通此服务，请购买后再登录使用。");
            }
            return StubServer.ok(status);
        });

        // ---- account and shop info (SdkUser, read from the whole reply and from data)
        s.route("auth/user/get/info", req -> {
            Map<String, Object> acc = accountOf(s, req);
            if (acc == null) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            Map<String, Object> user = userInfo(acc);
            return StubServer.okWith(user, user);
        });

        // ---- whether the store is a child store of a chain (Integer)
        s.route("pos/v1/user/isChildStore", req -> {
            Map<String, Object> acc = accountOf(s, req);
            if (acc == null) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            Object v = acc.get("childStore");
            return StubServer.ok(v == null ? 0 : v);
        });

        // ---- cashier sign-in (job number + password of a cashier of the account)
        s.route("auth/pad/cashier/signin", req -> {
            Map<String, Object> acc = accountOf(s, req);
            if (acc == null) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            String job = req.str("cashierJobNumber");
            String pwd = req.str("cashierPassword");
            for (Map<String, Object> c : rowsFor(s, "SdkCashier", acc)) {
                if (StubServer.sameValue(c.get("jobNumber"), job)) {
                    if (!StubServer.sameValue(c.get("password"), pwd)) {
                        return StubServer.error(1034, "收银员密码错误");
                    }
                    if (StubServer.sameValue(c.get("enable"), 0L)) {
                        return StubServer.error(1035, "收银员已停用");
                    }
                    return StubServer.ok(StubServer.Json.copy(c));
                }
            }
            return StubServer.error(1036, "收银员不存在");
        });

        // ---- cashier handover (CashierHandover.handover): the shift as sent, stored under "handovers"
        s.route("auth/pad/cashier/handover", req -> {
            Map<String, Object> acc = accountOf(s, req);
            if (acc == null) {
                return StubServer.error(1033, "登录已过期，请重新登录");
            }
            Map<String, Object> row = new LinkedHashMap<>(req.json);
            row.put("userId", acc.get("userId"));
            s.list("handovers").add(row);
            s.changed();
            return StubServer.ok(null);
        });

        // ---- cashier quick sign-in (AccountLoginQuickActivity): account "<account>:<job number>" and the
        // cashier's password; the reply's top-level "name" carries the account's signing key between
        // "**" marks: the screen signs the store-account sign-in with it and keeps it as the account's
        // password for every later signed request, so it is what signatures are checked with here
        s.route("myshop/v1/account/SignIn", req -> {
            String both = trim(req.str("account"));
            int colon = both == null ? -1 : both.lastIndexOf(':');
            Map<String, Object> acc = colon < 0 ? null : findAccount(s, both.substring(0, colon));
            if (acc == null) {
                return StubServer.error(ERROR_ACCOUNT_PASSWORD, "账号或密码错误");
            }
            for (Map<String, Object> c : rowsFor(s, "SdkCashier", acc)) {
                if (StubServer.sameValue(c.get("jobNumber"), both.substring(colon + 1))
                        && StubServer.sameValue(c.get("password"), req.str("password"))
                        && !StubServer.sameValue(c.get("enable"), 0L)) {
                    Map<String, Object> top = new LinkedHashMap<>();
                    top.put("name", "**" + acc.get("password") + "**");
                    return StubServer.okWith(StubServer.Json.copy(c), top);
                }
            }
            return StubServer.error(1034, "收银员账号或密码错误");
        });

        // ---- data sync
        s.routeSegment("sync", req -> sync(s, req));

        // ---- the details of the push channel's notices (NotifyDataFetcher), by their ids: a notice of
        //      messageType 2000 names web orders ("webOrders", RoutesCustomers), each NotifyData's
        //      messageContent one of them as JSON
        s.route("PushNotification/v1/Notify/QueryNotifyData", req -> {
            Map<String, Object> acc = accountOf(s, req);
            if (acc == null) {
                return RoutesWholesale.expired();
            }
            List<Object> out = new ArrayList<>();
            List<Object> ids = req.param("messageIds") instanceof List ? StubServer.Json.arr(req.param("messageIds")) : new ArrayList<>();
            for (Map<String, Object> o : req.integer("messageType", 0) == 2000 ? RoutesWholesale.mine(s, "webOrders", acc) : new ArrayList<Map<String, Object>>()) {
                if (ids.contains(String.valueOf(StubServer.dec(o.get("id")).longValue()))) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", o.get("id"));
                    data.put("messageType", 2000);
                    data.put("toUserId", acc.get("userId"));
                    data.put("messageContent", StubServer.Json.write(o, false));
                    out.add(data);
                }
            }
            // 12: stock flows another store of the group sent to this one ("stockFlows", RoutesProducts)
            for (Object f : req.integer("messageType", 0) == 12 ? s.list("stockFlows") : new ArrayList<>()) {
                Map<String, Object> o = StubServer.Json.obj(f);
                Object to = o.get("toSdkUser") instanceof Map ? StubServer.Json.obj(o.get("toSdkUser")).get("id") : null;
                if (StubServer.sameValue(to, acc.get("userId")) && ids.contains(String.valueOf(StubServer.dec(o.get("id")).longValue()))) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", o.get("id"));
                    data.put("uid", o.get("id"));
                    data.put("messageType", 12);
                    data.put("stockFlowId", o.get("id"));
                    data.put("fromUserId", o.get("userId"));
                    data.put("fromSdkUser", StubServer.where(RoutesWholesaleData.table(s, "SyncUser"), "id", o.get("userId")).get(0));
                    data.put("toUserId", acc.get("userId"));
                    data.put("toSdkUser", o.get("toSdkUser"));
                    data.put("insertDate", o.get("createdDatetime"));
                    data.put("messageContent", StubServer.Json.write(o, false)); // the flow, its stockFlowsInItems
                    data.put("confirmed", o.get("confirmed"));
                    out.add(data);
                }
            }
            return StubServer.ok(out);
        });
    }

    // ------------------------------------------------------------------ sign-in

    private static StubServer.Reply signIn(StubServer s, StubServer.Req req) {
        String account = trim(req.str("account"));
        Map<String, Object> acc = findAccount(s, account);
        if (acc == null) {
            return StubServer.error(ERROR_ACCOUNT_PASSWORD, "账号或密码错误");
        }
        String scheme = Signatures.match(req.body, req.header("data-signature"), String.valueOf(acc.get("password")));
        if (scheme == null) {
            StubServer.log("sign-in of " + account + ": the signature does not match the stored password");
            return StubServer.error(ERROR_ACCOUNT_PASSWORD, "账号或密码错误");
        }
        StubServer.log("sign-in of " + account + ": signature matched (" + scheme + ")");
        Map<String, Object> token = newToken(acc);
        Map<String, Object> top = new LinkedHashMap<>();
        // The screens read these from the top level: token as JSON text, userId, isMaster.
        top.put("token", StubServer.Json.write(token, false));
        top.put("userId", acc.get("userId"));
        top.put("isMaster", acc.get("isMaster") == null ? Boolean.TRUE : acc.get("isMaster"));
        Map<String, Object> data = new LinkedHashMap<>(top);
        data.put("user", userInfo(acc));
        return StubServer.okWith(data, top);
    }

    private static Map<String, Object> newToken(Map<String, Object> acc) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        String account = String.valueOf(acc.get("account"));
        TOKENS.put(access, account);
        TOKENS.put(refresh, account);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("accessToken", access);
        t.put("refreshToken", refresh);
        t.put("tokenType", "Bearer");
        t.put("expiresIn", 7200);
        t.put("userId", acc.get("userId"));
        return t;
    }

    private static Map<String, Object> userInfo(Map<String, Object> acc) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : acc.entrySet()) {
            String k = e.getKey();
            if (k.equals("password") || k.equals("vipServices")) {
                continue;
            }
            u.put(k, StubServer.Json.copy(e.getValue()));
        }
        u.put("id", acc.get("userId"));
        return u;
    }

    // ------------------------------------------------------------------ accounts

    static Map<String, Object> findAccount(StubServer s, String account) {
        if (account == null) {
            return null;
        }
        for (Map<String, Object> a : StubServer.where(s.list("accounts"), "account", account.trim())) {
            return a;
        }
        return null;
    }

    /**
     * The account a request is made for: the Bearer token, else the "account" member of the body
     * or query (the app sends it in its default parameters), else the only account there is.
     */
    /** The account that signed in with this access token, or null (the host till checks its logins with it). */
    static Map<String, Object> accountOfToken(StubServer s, String token) {
        String name = token == null ? null : TOKENS.get(token);
        return name == null ? null : findAccount(s, name);
    }

    static Map<String, Object> accountOf(StubServer s, StubServer.Req req) {
        String auth = req.header("authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            String name = TOKENS.get(auth.substring(7).trim());
            if (name != null) {
                return findAccount(s, name);
            }
        }
        String name = req.str("account");
        if (name != null) {
            return findAccount(s, name);
        }
        Object userId = req.param("userId");
        if (userId != null) {
            List<Map<String, Object>> byId = StubServer.where(s.list("accounts"), "userId", userId);
            if (!byId.isEmpty()) {
                return byId.get(0);
            }
        }
        List<Object> all = s.list("accounts");
        return all.size() == 1 ? StubServer.Json.obj(all.get(0)) : null;
    }

    // ------------------------------------------------------------------ area domains

    private static List<Object> areaDomains(StubServer s, StubServer.Req req) {
        String host = req.host;
        String domain = host;
        int port = 80;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            domain = host.substring(0, colon);
            port = Integer.parseInt(host.substring(colon + 1));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : s.list("areaDomains")) {
            Map<String, Object> d = StubServer.Json.obj(StubServer.Json.copy(o));
            String cp = d.get("contextpath") == null ? "/" : String.valueOf(d.get("contextpath"));
            String fa = d.get("forapiurl") == null ? "" : String.valueOf(d.get("forapiurl"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("protocol", "http");
            r.put("domain", domain);
            r.put("port", cp.contains("notifyBase") ? NotifyServer.port : port);
            r.put("contextpath", cp);
            r.put("forapiurl", fa);
            // the same in camel case, for a model that spells them so
            r.put("contextPath", cp);
            r.put("forApiUrl", fa);
            out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------ sync

    private static StubServer.Reply sync(StubServer s, StubServer.Req req) {
        Map<String, Object> acc = accountOf(s, req);
        if (acc == null) {
            return StubServer.error(1033, "登录已过期，请重新登录");
        }
        String[] segs = StubServer.normalize(req.path).split("/");
        String last = segs[segs.length - 1];
        Map<String, Object> tables = s.map("tables");

        boolean upload = false;
        for (String seg : segs) {
            if (seg.equals("upload") || seg.equals("save") || seg.equals("insertorupdate")) {
                upload = true;
            }
        }
        if (upload) {
            return syncUpload(s, req, acc, tables, last);
        }

        Object several = req.param("entities");
        String syncTime = StubServer.now();
        if (several instanceof List) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Object e : StubServer.Json.arr(several)) {
                String name = tableName(tables, String.valueOf(e));
                data.put(String.valueOf(e), name == null ? new ArrayList<>() : filter(rowsFor(s, name, acc), req));
            }
            data.put("syncTime", syncTime);
            return StubServer.ok(data);
        }

        String entity = firstNonNull(req.str("entity"), req.str("entityName"), req.str("className"), req.str("tableName"),
                req.str("table"));
        if (entity == null) {
            // without an entity member, only a last segment naming an entity (SyncXxx, SdkXxx) will do
            String[] raw = req.path.split("/");
            String lastRaw = raw.length == 0 ? "" : raw[raw.length - 1].replace(".do", "");
            if (!last.startsWith("sync") && !last.startsWith("sdk") || last.equals("sync")) {
                return new StubServer.Reply(404, StubServer.error(404, "stand-in API has no endpoint " + req.path).body);
            }
            entity = lastRaw;
        }
        if (entity.contains(".")) {
            entity = entity.substring(entity.lastIndexOf('.') + 1);
        }
        String name = tableName(tables, entity);
        List<Map<String, Object>> rows = name != null ? filter(rowsFor(s, name, acc), req)
                : stripPrefix(entity).equalsIgnoreCase("EmployeeRoleCashAuth") ? roleCashAuths(s, acc) : new ArrayList<>();
        int curPage = req.integer("curPage", req.integer("page", 1));
        int pageSize = req.integer("pageSize", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("entity", entity);
        data.put("curPage", curPage);
        data.put("pageSize", pageSize <= 0 ? rows.size() : pageSize);
        data.put("totalSize", rows.size());
        data.put("syncTime", syncTime);
        data.put("result", StubServer.page(rows, curPage, pageSize));
        return StubServer.ok(data);
    }

    private static StubServer.Reply syncUpload(StubServer s, StubServer.Req req, Map<String, Object> acc,
                                               Map<String, Object> tables, String last) {
        String entity = firstNonNull(req.str("entity"), req.str("entityName"), req.str("className"), req.str("tableName"));
        if (entity == null) {
            return StubServer.error(1040, "缺少实体名");
        }
        Object rows = firstNonNull(req.param("rows"), req.param("list"), req.param("data"));
        if (!(rows instanceof List)) {
            return StubServer.error(1041, "缺少数据");
        }
        String name = tableName(tables, entity);
        if (name == null) {
            name = entity;
        }
        Object t = tables.get(name);
        if (!(t instanceof List)) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        List<Object> table = StubServer.Json.arr(t);
        int n = 0;
        for (Object o : StubServer.Json.arr(rows)) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<String, Object> row = StubServer.Json.obj(StubServer.Json.copy(o));
            row.put("userId", acc.get("userId"));
            row.put("updatedDatetime", StubServer.now());
            Object uid = row.get("uid");
            boolean replaced = false;
            if (uid != null) {
                for (int i = 0; i < table.size(); i++) {
                    if (StubServer.sameValue(StubServer.Json.obj(table.get(i)).get("uid"), uid)) {
                        table.set(i, row);
                        replaced = true;
                    }
                }
            }
            if (!replaced) {
                if (uid == null) {
                    row.putIfAbsent("id", StubServer.nextId(table, "id", 1));
                }
                table.add(row);
            }
            n++;
        }
        s.changed();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("entity", name);
        data.put("count", n);
        return StubServer.ok(data);
    }

    /**
     * The roles' permissions as rows of SyncEmployeeRoleCashAuth: one a role and granted key, from the
     * roles RoutesWholesaleData answers zdwlapi/retail/auth/query with and cashier/save stores.
     */
    private static List<Map<String, Object>> roleCashAuths(StubServer s, Map<String, Object> acc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> role : RoutesWholesaleData.roleAuths(s, acc)) {
            long roleUid = StubServer.dec(role.get("roleUid")).longValue();
            for (int i = 0; i < RoutesWholesaleData.ROLE_AUTH_KEYS.length; i++) {
                if (StubServer.sameValue(role.get(RoutesWholesaleData.ROLE_AUTH_KEYS[i]), 1L)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("uid", (roleUid + 1) * 1000 + i);
                    row.put("userId", acc.get("userId"));
                    row.put("employeeRoleUid", roleUid);
                    row.put("cashAuthKey", RoutesWholesaleData.ROLE_AUTH_KEYS[i]);
                    out.add(row);
                }
            }
        }
        return out;
    }

    /**
     * The key in "tables" for this entity name (case ignored), or null. A SyncXxx entity and an
     * SdkXxx class hold the same rows (SyncProduct and SdkProduct both go to the product table),
     * so when there is no exact key the names are compared without that prefix.
     */
    private static String tableName(Map<String, Object> tables, String entity) {
        for (String k : tables.keySet()) {
            if (k.equalsIgnoreCase(entity)) {
                return k;
            }
        }
        String bare = stripPrefix(entity);
        for (String k : tables.keySet()) {
            if (stripPrefix(k).equalsIgnoreCase(bare)) {
                return k;
            }
        }
        return null;
    }

    private static String stripPrefix(String name) {
        if (name.startsWith("Sync") && name.length() > 4) {
            return name.substring(4);
        }
        if (name.startsWith("Sdk") && name.length() > 3) {
            return name.substring(3);
        }
        return name;
    }

    /** Rows of a table for this account (rows without userId belong to every account), copied. */
    static List<Map<String, Object>> rowsFor(StubServer s, String table, Map<String, Object> acc) {
        Object t = s.map("tables").get(table);
        return t instanceof List ? RoutesWholesale.mine(StubServer.Json.arr(t), acc) : new ArrayList<>();
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, StubServer.Req req) {
        String since = req.str("lastSyncTime");
        if (since == null || since.isEmpty() || since.equals("0")) {
            return rows;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Object upd = r.get("updatedDatetime");
            if (upd == null || String.valueOf(upd).compareTo(since) >= 0) {
                out.add(r);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ small helpers

    @SafeVarargs
    private static <T> T firstNonNull(T... values) {
        for (T v : values) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** Compares dotted version numbers part by part (1.10 > 1.9). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[.]");
        String[] y = b.split("[.]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = new BigDecimal(p.replaceAll("\\D", "").isEmpty() ? "0" : p.replaceAll("\\D", ""))
                        .compareTo(new BigDecimal(q.replaceAll("\\D", "").isEmpty() ? "0" : q.replaceAll("\\D", "")));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
