/*
 * Links products to tags in producttagmapping and answers lookups over those links. Rows can be
 * read by filter, a tag name found for one product within a tag group by joining producttag,
 * product uids found for a set of tags, or mappings found for a set of products. The list lookups
 * build one bound ? placeholder per id, and each cursor is closed after it is read. One lazily
 * built instance is shared, with trailing alias methods that delegate unchanged.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkProductTagMapping;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductTagMappingDao {
    private static ProductTagMappingDao instance;
    private SQLiteDatabase database;

    private ProductTagMappingDao() {
        this.database = DatabaseHolder.getDatabase();
    }

    public static synchronized ProductTagMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductTagMappingDao();
        }
        return instance;
    }

    public boolean createTable() {
        this.database = DatabaseHolder.getDatabase();
        // UNIQUE(productUid, productTagUid) lets a tag be attached to a product only once, while a
        // product may carry many tags.
        this.database.execSQL("CREATE TABLE IF NOT EXISTS producttagmapping (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,productUid LONG,productTagUid LONG,createdDateTime TEXT,UNIQUE(productUid, productTagUid));");
        return true;
    }

    /**
     * Columns 1 to 4 are read by position in createTable's order. A null selection returns every
     * mapping.
     */
    public ArrayList<SdkProductTagMapping> query(String selection, String[] values) {
        ArrayList<SdkProductTagMapping> list = new ArrayList<>();
        Cursor cursor = this.database.query("producttagmapping", null, selection, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    long productTagUid = cursor.getLong(3);
                    String createdDateTime = cursor.getString(4);
                    SdkProductTagMapping productSdkProductTagMapping = new SdkProductTagMapping(userId, productUid, productTagUid, createdDateTime);
                    list.add(productSdkProductTagMapping);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Joins the product's mappings with producttag and keeps tags in group groupUid. LIMIT 1
     * returns at most one name, and which one the database picks when several match is not fixed.
     * When none is found the result is an empty string, not null.
     */
    public String getTagNameByProductAndGroup(long productUid, long groupUid) {
        ArrayList<String> names = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("pt.name");
        sql.append(" from producttagmapping ptm ");
        sql.append("inner join producttag pt on ptm.productTagUid=pt.uid");
        // Both ids are longs placed straight into the SQL text.
        sql.append(" where ptm.productUid=" + productUid + " AND pt.groupUid=" + groupUid + " LIMIT 1");
        Cursor cursor = this.database.rawQuery(sql.toString(), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(0);
                    names.add(name);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        if (names.size() > 0) {
            return names.get(0);
        }
        return "";
    }

    /**
     * Null or empty input returns an empty list before any query, which also avoids an empty "in
     * ()". distinct keeps one entry per product even when it carries several of the tags.
     */
    public List<Long> getProductUidsByTagUids(List<Long> tagUids) {
        if (tagUids == null || tagUids.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> productUids = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("distinct ptm.productUid");
        sql.append(" from producttagmapping ptm ");
        sql.append("where ptm.productTagUid in (");
        List<String> param = new ArrayList<>();
        int len = tagUids.size();
        // One placeholder per uid, with a comma before all but the first; for example [5, 9]
        // builds "in (?,?)" with arguments "5" and "9".
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sql.append(",");
            }
            sql.append("?");
            param.add(tagUids.get(i).toString());
        }
        sql.append(") ");
        Cursor cursor = this.database.rawQuery(sql.toString(), param.toArray(new String[param.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long productUid = cursor.getLong(0);
                    productUids.add(Long.valueOf(productUid));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return productUids;
    }

    /**
     * Uses the same placeholder scheme as getProductUidsByTagUids. Null or empty input gives an
     * empty list without querying.
     */
    public List<SdkProductTagMapping> getMappingsByProductUids(List<Long> productUids) {
        if (productUids == null || productUids.isEmpty()) {
            return new ArrayList<>();
        }
        List<SdkProductTagMapping> result = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("ptm.productUid, ");
        sql.append("ptm.productTagUid");
        sql.append(" from producttagmapping ptm ");
        sql.append("where ptm.productUid in (");
        List<String> param = new ArrayList<>();
        int len = productUids.size();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sql.append(",");
            }
            sql.append("?");
            param.add(productUids.get(i).toString());
        }
        sql.append(") ");
        Cursor cursor = this.database.rawQuery(sql.toString(), param.toArray(new String[param.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Only productUid and productTagUid are set on each returned mapping, because
                    // the select reads just those two columns.
                    SdkProductTagMapping mapping = new SdkProductTagMapping();
                    mapping.setProductUid(cursor.getLong(0));
                    mapping.setProductTagUid(cursor.getLong(1));
                    result.add(mapping);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    // ---- names other callers use for the methods above ----

    public ArrayList<SdkProductTagMapping> queryMappings(String selection, String[] values) {
        // Same result as query.
        return query(selection, values);
    }

    /**
     * Returns the tag name, or an empty string when none is found.
     */
    public String getTagValue(long productUid, long groupUid) {
        return getTagNameByProductAndGroup(productUid, groupUid);
    }

    /**
     * Same result as getProductUidsByTagUids, including the empty list for null or empty input.
     */
    public List<Long> queryProductUidsByTagUids(List<Long> tagUids) {
        return getProductUidsByTagUids(tagUids);
    }

    /**
     * Same result as getMappingsByProductUids.
     */
    public List<SdkProductTagMapping> queryMappingsByProductUids(List<Long> productUids) {
        return getMappingsByProductUids(productUids);
    }
}
