package cn.valririo.www.http;

import android.content.ContentValues;
import android.database.Cursor;

import app.cart.KeyValueStore;
import app.cart.SettingsStore;
import app.data.dao.DatabaseHelper;
import app.log.Logger;
import app.util.DateUtil;

import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.entity.Entity;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.otto.RefreshEvent;

import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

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
 * for an incremental sync, lastSyncTime: when the last sync that stored this entity began, kept
 * per entity, as a sync of some entities says nothing of the others); the rows come back in
 * data.result in the entity's field
 * names and are written into the entity's table (SyncConfigurationContainer maps entity to table),
 * column by column, replacing rows with the same key. Blocking: callers run it off the main thread.
 *
 * Progress is posted as ProgressEvent, as the sign-in screens read it: while it runs the percent
 * goes from 20 (the sign-in before it posted 10 and 20) towards 99 as entities are stored, then 100
 * when every entity was stored, or -1 when a request failed (the tables of the entities fetched so
 * far keep their new rows). Self-service orders are announced once stored, as the RefreshEvent
 * TYPE_REFRESH_SELF_ORDER carrying them (MainActivity shows them).
 */
public final class FirstApiSync {

    private static final String PATH = "pos/v1/sync/queryEntities";
    private static final int PAGE_SIZE = 500;
    private static final long TIMEOUT_SECONDS = 60;

    private FirstApiSync() {
    }

    // ---- entry points

    /**
     * Full sync for the account that just signed in: the entities this edition syncs (its config,
     * ManagerApp.initHelper.getEntityClasses) are registered, then every registered entity is
     * fetched.
     */
    public static boolean startSync(ValririoAccount account, boolean incremental, Object deviceInfo) {
        registerEditionEntities();
        return run(account, new ArrayList<Class<?>>(DatabaseHelper.registeredEntities), incremental, true);
    }

    private static void registerEditionEntities() {
        sdk.base.SdkBaseConfig config = cn.valririo.www.app.ManagerApp.initHelper;
        List<Class<? extends Entity>> entityClasses = config != null ? config.getEntityClasses() : null;
        if (entityClasses != null) {
            for (Class<? extends Entity> entityClass : entityClasses) {
                DatabaseHelper.registerEntity(entityClass);
            }
        }
    }

    public static boolean startSync(ValririoAccount account, List<?> entities, boolean incremental,
                                    Object deviceInfo) {
        return run(account, classes(entities), incremental, true);
    }

    public static boolean startAccountSync(ValririoAccount account, boolean incremental, Object deviceToken) {
        return startSync(account, incremental, deviceToken);
    }

    /** Sync of the given entities; owner is the account (or a caller tag, then the saved account). */
    public static boolean sync(Object owner, List<?> entities, boolean incremental, Object extra) {
        ValririoAccount account = owner instanceof ValririoAccount ? (ValririoAccount) owner : SettingsStore.getAccount();
        return run(account, classes(entities), incremental, true);
    }

    /**
     * Incremental sync of the given entities in the background, when the notify server says the
     * data changed (SyncManager.onRefresh). It posts no ProgressEvent: a screen waiting for a sync
     * of its own takes any 100 as the end of that one.
     */
    public static boolean refresh(ValririoAccount account, List<?> entities) {
        return run(account, classes(entities), true, false);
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

    public static List<Class<? extends Entity>> getProductClasses() {
        return registeredMatching("Product", "Category", "Brand", "Unit", "Attribute", "Supplier");
    }

    public static List<Class<? extends Entity>> getPromotionClasses() {
        return registeredMatching("Promotion", "Coupon", "Discount", "PassProduct", "Point");
    }

    public static List<Class<? extends Entity>> getUserClasses() {
        return registeredMatching("User", "Cashier", "Customer", "Guider", "Auth", "Role", "PayMethod");
    }

    private static List<Class<? extends Entity>> registeredMatching(String... parts) {
        List<Class<? extends Entity>> out = new ArrayList<>();
        // The edition's synced entities (registered again by every full sync), then any other
        // registered ones.
        List<Class<? extends Entity>> known = new ArrayList<>();
        sdk.base.SdkBaseConfig config = cn.valririo.www.app.ManagerApp.initHelper;
        if (config != null && config.getEntityClasses() != null) {
            known.addAll(config.getEntityClasses());
        }
        for (Class<? extends Entity> c : DatabaseHelper.registeredEntities) {
            if (!known.contains(c)) {
                known.add(c);
            }
        }
        for (Class<? extends Entity> c : known) {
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

    private static synchronized boolean run(ValririoAccount account, List<Class<?>> entities, boolean incremental,
                                            boolean report) {
        String lastSyncTime = incremental ? SettingsStore.getOldTimeStamp() : null;
        String startedAt = DateUtil.now();
        boolean ok = true;
        int done = 0;
        for (Class<?> entity : entities) {
            String stampKey = "oldTimeStamp." + entity.getSimpleName();
            try {
                fetchEntity(account, entity.getSimpleName(),
                        incremental ? KeyValueStore.getOrDefault(stampKey, lastSyncTime) : null);
                KeyValueStore.put(stampKey, startedAt);
            } catch (Exception e) {
                Logger.printChunked("FirstApiSync " + entity.getSimpleName() + " failed: " + e);
                if (!incremental) {
                    // a full fetch may have emptied the table already: the next sync asks for every row again
                    KeyValueStore.put(stampKey, "");
                }
                ok = false;
                break;
            }
            done++;
            if (report && done < entities.size()) {
                post(20 + done * 79 / entities.size());
            }
        }
        if (ok) {
            try {
                SettingsStore.saveOldTimeStamp(startedAt);
                DatabaseHelper.applySyncedEntities();
            } catch (RuntimeException e) {
                // The rows are stored; the in-memory caches are read again at the next start
                // (RamState.reloadRamData), so the sync still counts as done.
                Logger.logException(e);
            }
        }
        if (report) {
            post(ok ? 100 : -1);
        }
        return ok;
    }

    private static void post(int progress) {
        ProgressEvent event = new ProgressEvent();
        event.setProgress(progress);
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
                if (entity.equals(SyncSelfServiceOrder.class.getSimpleName()) && rows.size() > 0) {
                    RefreshEvent event = new RefreshEvent();
                    event.setType(RefreshEvent.TYPE_REFRESH_SELF_ORDER);
                    event.setSyncSelfServiceOrders(new Gson().fromJson(rows,
                            new TypeToken<ArrayList<SyncSelfServiceOrder>>() { }.getType()));
                    BusProvider.getInstance().post(event);
                }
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
        if (table == null || DatabaseHelper.tableExists(table)) {
            return table;
        }
        // the DAOs create some tables in mixed case ("UserOption"); SQLite names ignore case
        Cursor c = DatabaseHelper.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE", new String[]{table});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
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
                    // a self-order's item has no key but the cloud's id (its attributes and the sale's row refer
                    // to it): kept, so an item sent again replaces its row
                    if (column == null || column.equalsIgnoreCase("id") && !table.equalsIgnoreCase("selfServiceOrderItem")) {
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
