package cn.valririo.www.http;

import android.content.ContentValues;
import android.database.Cursor;

import app.cart.SettingsStore;
import app.data.dao.DatabaseHelper;
import app.log.Logger;
import app.util.DateUtil;

import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.entity.Entity;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;

import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the shop's data (the registered sync entities: products, categories, cashiers, pay
 * methods ...) from the cloud API into the local tables. Each entity is asked for page by page
 * (POST pos/v1/sync/queryEntities, body: the default params plus entity, curPage, pageSize and,
 * for an incremental sync, lastSyncTime); the rows come back in data.result in the entity's field
 * names and are written into the entity's table (SyncConfigurationContainer maps entity to table),
 * column by column, replacing rows with the same key. Blocking: callers run it off the main thread.
 *
 * Progress and the end are posted as InitEvent: type 1 with status = percent done while it runs,
 * then type 0 with status 0 when every entity was stored, -1 when a request failed (the tables of
 * the entities fetched so far keep their new rows).
 */
public final class FirstApiSync {

    private static final String PATH = "pos/v1/sync/queryEntities";
    private static final int PAGE_SIZE = 500;
    private static final long TIMEOUT_SECONDS = 60;

    private FirstApiSync() {
    }

    // ---- entry points

    /** Full sync of every registered entity for the account that just signed in. */
    public static boolean startSync(ValririoAccount account, boolean incremental, Object deviceInfo) {
        return run(account, new ArrayList<Class<?>>(DatabaseHelper.registeredEntities), incremental);
    }

    public static boolean startSync(ValririoAccount account, List<?> entities, boolean incremental,
                                    Object deviceInfo) {
        return run(account, classes(entities), incremental);
    }

    public static boolean startAccountSync(ValririoAccount account, boolean incremental, Object deviceToken) {
        return startSync(account, incremental, deviceToken);
    }

    /** Sync of the given entities; owner is the account (or a caller tag, then the saved account). */
    public static boolean sync(Object owner, List<?> entities, boolean incremental, Object extra) {
        ValririoAccount account = owner instanceof ValririoAccount ? (ValririoAccount) owner : SettingsStore.getAccount();
        return run(account, classes(entities), incremental);
    }

    public static boolean syncClasses(Object owner, List<?> entities, boolean incremental, Object extra) {
        return sync(owner, entities, incremental, extra);
    }

    public static boolean syncEntities(Object owner, List<?> entities, boolean incremental, Object extra) {
        return sync(owner, entities, incremental, extra);
    }

    public static boolean syncTables(Object owner, List<?> entities, boolean incremental, Object extra) {
        return sync(owner, entities, incremental, extra);
    }

    private static List<Class<?>> classes(List<?> entities) {
        List<Class<?>> out = new ArrayList<>(entities.size());
        for (Object o : entities) {
            if (o instanceof Class) {
                out.add((Class<?>) o);
            }
        }
        return out;
    }

    // ---- groups for the manual sync screen

    public static List<Class<?>> getProductClasses() {
        return registeredMatching("Product", "Category", "Brand", "Unit", "Attribute", "Supplier");
    }

    public static List<Class<?>> getPromotionClasses() {
        return registeredMatching("Promotion", "Coupon", "Discount", "PassProduct", "Point");
    }

    public static List<Class<?>> getUserClasses() {
        return registeredMatching("User", "Cashier", "Customer", "Guider", "Auth", "Role", "PayMethod");
    }

    private static List<Class<?>> registeredMatching(String... parts) {
        List<Class<?>> out = new ArrayList<>();
        for (Class<? extends Entity> c : DatabaseHelper.registeredEntities) {
            for (String p : parts) {
                if (c.getSimpleName().contains(p)) {
                    out.add(c);
                    break;
                }
            }
        }
        return out;
    }

    // ---- the sync itself

    private static synchronized boolean run(ValririoAccount account, List<Class<?>> entities, boolean incremental) {
        String lastSyncTime = incremental ? SettingsStore.getOldTimeStamp() : null;
        String startedAt = DateUtil.now();
        boolean ok = true;
        int done = 0;
        for (Class<?> entity : entities) {
            try {
                fetchEntity(account, entity.getSimpleName(), lastSyncTime);
            } catch (Exception e) {
                Logger.printChunked("FirstApiSync " + entity.getSimpleName() + " failed: " + e);
                ok = false;
                break;
            }
            done++;
            post(1, entities.isEmpty() ? 100 : done * 100 / entities.size());
        }
        if (ok) {
            SettingsStore.saveOldTimeStamp(startedAt);
            DatabaseHelper.applySyncedEntities();
        }
        post(0, ok ? 0 : -1);
        return ok;
    }

    private static void post(int type, int status) {
        InitEvent event = new InitEvent();
        event.setType(type);
        event.setStatus(status);
        event.setProgress(type == 1 ? status : (status == 0 ? 100 : 0));
        BusProvider.getInstance().post(event);
    }

    private static void fetchEntity(ValririoAccount account, String entity, String lastSyncTime) throws Exception {
        String table = tableOf(entity);
        boolean firstPage = true;
        int page = 1;
        while (true) {
            Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
            params.put("entity", entity);
            params.put("curPage", page);
            params.put("pageSize", PAGE_SIZE);
            if (lastSyncTime != null && !lastSyncTime.isEmpty()) {
                params.put("lastSyncTime", lastSyncTime);
            }
            String token = account != null && account.getValririoTocken() != null
                    ? account.getValririoTocken().getAccessToken() : null;
            RequestFuture<ApiRespondData<Object>> future = RequestFuture.newFuture();
            ValririoRequest<Object> request = new ValririoRequest<>(
                    ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, PATH), params, null, future, token);
            if (account != null && account.getPassword() != null) {
                request.getHeaders().put("data-signature",
                        app.util.CryptoUtil.sign(new String(request.getBody(), "UTF-8"), account.getPassword()));
            }
            cn.valririo.www.app.ManagerApp.getRequestQueue().add(request);
            ApiRespondData<Object> reply = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!reply.isSuccess()) {
                throw new IllegalStateException(String.valueOf(reply.getAllErrorMessage()));
            }
            JsonObject data = JsonParser.parseString(reply.getRaw()).getAsJsonObject().getAsJsonObject("data");
            JsonArray rows = data != null && data.has("result") && data.get("result").isJsonArray()
                    ? data.getAsJsonArray("result") : new JsonArray();
            if (table != null) {
                store(table, rows, firstPage && lastSyncTime == null);
            }
            firstPage = false;
            int total = data != null && data.has("totalSize") ? data.get("totalSize").getAsInt() : rows.size();
            if (rows.size() == 0 || page * PAGE_SIZE >= total) {
                return;
            }
            page++;
        }
    }

    /** The entity's table, or null when it has no table here (its rows are then skipped). */
    private static String tableOf(String entity) {
        String table = SyncConfigurationContainer.getInstance().getMappingCollection().getTableName(entity);
        if (table == null && DatabaseHelper.tableExists(entity.toLowerCase(Locale.ROOT))) {
            table = entity.toLowerCase(Locale.ROOT);
        }
        return table != null && DatabaseHelper.tableExists(table) ? table : null;
    }

    /** Writes the rows (a full sync first empties the table); members without a column are skipped. */
    private static void store(String table, JsonArray rows, boolean replaceAll) {
        Map<String, String> columns = columnsOf(table);
        com.tencent.wcdb.database.SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.beginTransaction();
        try {
            if (replaceAll) {
                db.delete(table, null, null);
            }
            for (JsonElement e : rows) {
                if (!e.isJsonObject()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    String column = columns.get(m.getKey().toLowerCase(Locale.ROOT));
                    if (column == null || column.equalsIgnoreCase("id")) {
                        continue;
                    }
                    put(values, column, m.getValue());
                }
                if (values.size() > 0) {
                    db.replace(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void put(ContentValues values, String column, JsonElement v) {
        if (v == null || v.isJsonNull()) {
            values.putNull(column);
        } else if (v.isJsonPrimitive()) {
            if (v.getAsJsonPrimitive().isBoolean()) {
                values.put(column, v.getAsBoolean() ? 1 : 0);
            } else {
                values.put(column, v.getAsString());
            }
        } else {
            values.put(column, v.toString());
        }
    }

    /** lower-case column name -> column name. */
    private static Map<String, String> columnsOf(String table) {
        Map<String, String> out = new HashMap<>();
        Cursor c = DatabaseHelper.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                String name = c.getString(nameIndex);
                out.put(name.toLowerCase(Locale.ROOT), name);
            }
        } finally {
            c.close();
        }
        return out;
    }
}
