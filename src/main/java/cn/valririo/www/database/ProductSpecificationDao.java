/*
 * Stores product specifications in the productSpecification table and keeps them in step with
 * given SdkProductSpecification objects. saveIfAbsent, delete and update each first run query on
 * the uid, then insert, delete or update only when that check allows it. These three are
 * synchronized on the instance, so no other of them runs between the check and the write.
 * findNameByAttrName resolves an attribute name to its specification name through
 * productSpecificationAttribute.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkProductSpecification;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductSpecificationDao {
    /**
     * 保存一个实例
     */
    private static ProductSpecificationDao instance;

    private SQLiteDatabase database;

    private ProductSpecificationDao() {
        database = DatabaseHolder.getDatabase();
    }

    /**
     * 获取实例对象
     *
     * @return 实例对象
     */
    public static synchronized ProductSpecificationDao getInstance() {
        if (instance == null) {
            instance = new ProductSpecificationDao();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();
        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productSpecification (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("userId INTEGER unsigned NOT NULL,");
        sBuilder.append("uid bigint(19) NOT NULL,");
        sBuilder.append("name varchar(50) not null default '默认规格',");
        sBuilder.append("createdDateTime datetime not null,");
        // The pair of uid and name is unique, so one uid can hold several rows that differ by
        // name.
        sBuilder.append("UNIQUE(uid,name));");
        database.execSQL(sBuilder.toString());
        return true;
    }


    /**
     * 确保给定的商品规格信息存在
     */
    public synchronized void saveIfAbsent(SdkProductSpecification sdkProductSpecification) {
        // The check is by uid only: if any row with that uid exists, nothing is inserted, even
        // when the name differs. For example, a second specification with uid 7 and a new name is
        // not stored.
        List<SdkProductSpecification> list = query("uid=?", new String[]{sdkProductSpecification.getUid() + ""});
        if (list.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("userId", sdkProductSpecification.getUserId());
        values.put("uid", sdkProductSpecification.getUid());
        values.put("name", sdkProductSpecification.getName());
        values.put("createdDateTime", sdkProductSpecification.getCreatedDateTime());
        database.insert("productSpecification", null, values);
    }

    /**
     * 删除规格信息
     */
    public synchronized void delete(SdkProductSpecification sdkProductSpecification) {
        List<SdkProductSpecification> list = query("uid=?", new String[]{sdkProductSpecification.getUid() + ""});
        if (list.size() == 0) {
            return;
        }

        // Removes every row with that uid, whatever its name.
        database.delete("productSpecification", "uid=?", new String[]{sdkProductSpecification.getUid() + ""});
    }


    /**
     * 更新商品规格信息
     */
    public synchronized void update(SdkProductSpecification sdkProductSpecification) {
        List<SdkProductSpecification> list = query("uid=?", new String[]{sdkProductSpecification.getUid() + ""});
        if (list.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", sdkProductSpecification.getUserId());
        values.put("uid", sdkProductSpecification.getUid());
        values.put("name", sdkProductSpecification.getName());
        values.put("createdDateTime", sdkProductSpecification.getCreatedDateTime());
        // Every row with that uid receives the given values; nothing happens when no row has the
        // uid.
        database.update("productSpecification", values, "uid=?", new String[]{sdkProductSpecification.getUid() + ""});
    }

    /**
     * 根据条件语句查询规格信息
     *
     * @param whereClause 条件语句
     * @param whereArgs   where参数
     * @return 查询的规格数据
     */
    public ArrayList<SdkProductSpecification> query(String whereClause, String[] whereArgs) {
        ArrayList<SdkProductSpecification> r = new ArrayList<>();

        // A null cursor or an empty result gives an empty list. Index 0, the id, is skipped, and
        // indexes 1 to 4 follow the createTable column order.
        Cursor cursor = database.query("productSpecification", null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    String createdDateTime = cursor.getString(4);
                    SdkProductSpecification sdkProductSpecification = new SdkProductSpecification();
                    sdkProductSpecification.setUserId(userId);
                    sdkProductSpecification.setUid(uid);
                    sdkProductSpecification.setName(name);
                    sdkProductSpecification.setCreatedDateTime(createdDateTime);

                    r.add(sdkProductSpecification);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return r;
    }


    /**
     * 根据属性名查询其所属的规格名称，没有则返回null
     */
    public String findNameByAttrName(String attributeName) {
        // The WHERE on psfa.name drops rows without a matching attribute, so the LEFT JOIN acts as
        // an inner join. LIMIT 1 keeps only the first match when an attribute name occurs under
        // several specifications.
        String sql = "SELECT psf.name from productSpecification psf LEFT JOIN productSpecificationAttribute psfa ON  psf.uid = psfa.specificationUid WHERE psfa.name=? LIMIT 1";
        // Reads from the connection DatabaseHolder returns at call time, not from the field set in
        // the constructor.
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        String specificationName = null;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(attributeName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                specificationName = cursor.getString(0);
            }
            cursor.close();
        }
        return specificationName;
    }

    /**
     * Gives the same result as query with the same arguments.
     */
    public ArrayList<SdkProductSpecification> searchDatas(String whereClause, String[] whereArgs) {
        return query(whereClause, whereArgs);
    }
}
