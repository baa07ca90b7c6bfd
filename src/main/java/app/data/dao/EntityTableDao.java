package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * DAO of a table whose rows are the records of one entity class (mostly the Sync* entities the
 * data sync downloads). The columns are the entity's fields: whole numbers and booleans are
 * stored as INTEGER, BigDecimal/float/double as DECIMAL (BigDecimal as its plain text, so no
 * digits are lost), String as TEXT and Date as "yyyy-MM-dd HH:mm:ss" text; fields of other types
 * (lists, nested objects) are not stored, or stored as JSON text when the subclass asks for it.
 * Every table gets an "id INTEGER PRIMARY KEY
 * AUTOINCREMENT" column (filled into a field named id if the entity has one), and UNIQUE(uid)
 * when the entity has a uid field, so that saving a record with a known uid replaces its row.
 *
 * Subclasses give the table name and entity class and add the queries their callers need.
 */
public abstract class EntityTableDao<T> extends BaseDao {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    protected final Class<T> entityClass;
    private final List<Field> fields;
    private final List<Field> schemaFields;
    private final boolean objectsAsJson;
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    protected EntityTableDao(String tableName, Class<T> entityClass) {
        this(tableName, entityClass, new Class<?>[0]);
    }

    /**
     * @param schemaClasses classes whose fields are columns too (e.g. the Sync entity the data
     *                      sync stores in this table when callers read another type); their
     *                      columns come first
     */
    protected EntityTableDao(String tableName, Class<T> entityClass, Class<?>... schemaClasses) {
        this(tableName, entityClass, false, schemaClasses);
    }

    /**
     * @param objectsAsJson true: fields of other types (lists, nested objects) are stored too,
     *                      as JSON text
     */
    protected EntityTableDao(String tableName, Class<T> entityClass, boolean objectsAsJson,
                             Class<?>... schemaClasses) {
        this.tableName = tableName;
        this.entityClass = entityClass;
        this.objectsAsJson = objectsAsJson;
        this.fields = storedFields(entityClass, objectsAsJson);
        List<Field> schema = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Class<?> c : schemaClasses) {
            addNew(schema, names, storedFields(c, objectsAsJson));
        }
        addNew(schema, names, fields);
        this.schemaFields = schema;
    }

    private static void addNew(List<Field> into, List<String> names, List<Field> from) {
        for (Field f : from) {
            if (!names.contains(f.getName())) {
                names.add(f.getName());
                into.add(f);
            }
        }
    }

    protected SQLiteDatabase db() {
        database = DatabaseHelper.getDatabase();
        return database;
    }

    // ---- schema ----

    @Override
    public boolean createTable() {
        List<String[]> columns = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Field f : schemaFields) {
            if (!f.getName().equals("id")) {
                columns.add(new String[]{f.getName(), sqlType(f.getType())});
                names.add(f.getName().toLowerCase(Locale.US));
            }
        }
        for (String[] c : extraColumnDefs()) {
            if (!names.contains(c[0].toLowerCase(Locale.US))) {
                columns.add(c);
                names.add(c[0].toLowerCase(Locale.US));
            }
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `")
                .append(tableName).append("` (`id` INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String[] c : columns) {
            sql.append(", `").append(c[0]).append("` ").append(c[1]);
        }
        if (names.contains("uid")) {
            sql.append(", UNIQUE(`uid`)");
        }
        sql.append(");");
        db().execSQL(sql.toString());
        // Tables created by an earlier version may lack newer columns.
        List<String> existing = new ArrayList<>();
        // PRAGMA, not a cached "SELECT *" whose column names would predate an earlier ALTER TABLE
        Cursor c = db().rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        for (String[] col : columns) {
            if (!existing.contains(col[0].toLowerCase(Locale.US))) {
                db().execSQL("ALTER TABLE `" + tableName + "` ADD COLUMN `" + col[0] + "` " + col[1]);
            }
        }
        return true;
    }

    // ---- reads ----

    public ArrayList<T> query(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs, null);
    }

    public ArrayList<T> query(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = db().query(tableName, null, selection, selectionArgs, null, null, orderBy);
        return readAll(cursor);
    }

    public ArrayList<T> queryAll() {
        return query(null, null, null);
    }

    /** First row matching the selection (in id order), or null. */
    public T queryFirst(String selection, String[] selectionArgs) {
        Cursor cursor = db().query(tableName, null, selection, selectionArgs, null, null, "id", "1");
        List<T> list = readAll(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    public T queryByUid(long uid) {
        return queryFirst("uid=?", new String[]{String.valueOf(uid)});
    }

    public long countRows(String selection, String[] selectionArgs) {
        return DatabaseHelper.countRows(tableName, selection, selectionArgs);
    }

    /** Reads every row of the cursor and closes it. */
    public ArrayList<T> readAll(Cursor cursor) {
        ArrayList<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The entity of the cursor's current row; columns the entity has no field for are skipped. */
    public T read(Cursor cursor) {
        T entity = newEntity();
        for (Field f : fields) {
            int index = cursor.getColumnIndex(f.getName());
            if (index < 0) {
                continue;
            }
            try {
                if (!isStored(f.getType())) {
                    f.set(entity, cursor.isNull(index) ? null
                            : GSON.fromJson(cursor.getString(index), f.getGenericType()));
                    continue;
                }
                f.set(entity, readValue(cursor, index, f.getType()));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalStateException("cannot set " + f, e);
            }
        }
        afterRead(cursor, entity);
        return entity;
    }

    /**
     * Columns the table has besides the record fields, as {name, type definition} pairs (e.g.
     * {"cashierData", "TEXT"}); a name that is also a field is left to the field.
     */
    protected String[][] extraColumnDefs() {
        return new String[0][];
    }

    /** Lets a subclass fill fields the generic mapping does not store. */
    protected void afterRead(Cursor cursor, T entity) {
    }

    /** Lets a subclass write fields the generic mapping does not store. */
    protected void beforeWrite(T entity, ContentValues values) {
    }

    // ---- writes ----

    /** Inserts the record, replacing the row with the same uid. Returns the row id or -1. */
    public long insert(T entity) {
        return db().insertWithOnConflict(tableName, null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Inserts the records in one transaction. */
    public void insertAll(Collection<? extends T> entities) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T e : entities) {
                db.insertWithOnConflict(tableName, null, toValues(e), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int update(T entity, String whereClause, String[] whereArgs) {
        return db().update(tableName, toValues(entity), whereClause, whereArgs);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return db().delete(tableName, whereClause, whereArgs);
    }

    public void clearData() {
        db().delete(tableName, null, null);
    }

    public ContentValues toValues(T entity) {
        ContentValues cv = new ContentValues();
        for (Field f : fields) {
            Object v;
            try {
                v = f.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read " + f, e);
            }
            String name = f.getName();
            if (name.equals("id") && (v == null || (v instanceof Number && ((Number) v).longValue() == 0))) {
                continue; // let SQLite assign the id
            }
            if (v == null) {
                cv.putNull(name);
            } else if (v instanceof BigDecimal) {
                cv.put(name, ((BigDecimal) v).toPlainString());
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                cv.put(name, ((Number) v).longValue());
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(name, ((Number) v).doubleValue());
            } else if (v instanceof Boolean) {
                cv.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                cv.put(name, new SimpleDateFormat(DATE_PATTERN, Locale.US).format((Date) v));
            } else if (!isStored(v.getClass()) && objectsAsJson) {
                cv.put(name, GSON.toJson(v, f.getGenericType()));
            } else {
                cv.put(name, v.toString());
            }
        }
        beforeWrite(entity, cv);
        return cv;
    }

    // ---- helpers ----

    /** Value of the record's uid field (0 when it has none or it is null). */
    protected long uidOf(T entity) {
        for (Field f : fields) {
            if (f.getName().equals("uid")) {
                try {
                    Object v = f.get(entity);
                    return v instanceof Number ? ((Number) v).longValue() : 0L;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }
        return 0L;
    }

    private T newEntity() {
        try {
            java.lang.reflect.Constructor<T> c = entityClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            // value classes made from their uid only (SdkCashier); the row's uid is read after
            try {
                return entityClass.getDeclaredConstructor(long.class).newInstance(0L);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalStateException("cannot create " + entityClass.getName(), e2);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + entityClass.getName(), e);
        }
    }

    private static boolean isStored(Class<?> t) {
        return t.isPrimitive() || Number.class.isAssignableFrom(t) || t == String.class
                || t == Boolean.class || Date.class.isAssignableFrom(t);
    }

    private static List<Field> storedFields(Class<?> cls, boolean objectsAsJson) {
        List<Field> list = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || (!objectsAsJson && !isStored(f.getType())) || f.getType() == char.class
                        || names.contains(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
                names.add(f.getName());
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || !isStored(t)) {
            return "TEXT";
        }
        if (t == BigDecimal.class || t == double.class || t == Double.class
                || t == float.class || t == Float.class) {
            return "DECIMAL(20,6)";
        }
        if (Date.class.isAssignableFrom(t)) {
            return "DATETIME";
        }
        return "INTEGER";
    }

    private static Object readValue(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            if (t == boolean.class) {
                return false;
            }
            if (t.isPrimitive()) {
                return primitiveZero(t);
            }
            return null;
        }
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(i);
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        }
        if (t == short.class || t == Short.class) {
            return c.getShort(i);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        if (t == BigDecimal.class) {
            String s = c.getString(i);
            try {
                return new BigDecimal(s.trim());
            } catch (NumberFormatException e) {
                return BigDecimal.valueOf(c.getDouble(i));
            }
        }
        if (Date.class.isAssignableFrom(t)) {
            String s = c.getString(i);
            try {
                Date d = new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(s);
                if (t == java.sql.Timestamp.class) {
                    return new java.sql.Timestamp(d.getTime());
                }
                return d;
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    private static Object primitiveZero(Class<?> t) {
        if (t == long.class) return 0L;
        if (t == int.class) return 0;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == double.class) return 0d;
        if (t == float.class) return 0f;
        return 0;
    }
}
