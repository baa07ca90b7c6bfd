/*
 * Manages product attribute rows in the productAttr table, one per uid. insertIfAbsent and update
 * each check for the uid first, so insertIfAbsent never overwrites and update never creates, and
 * save chooses between them. Every writing method is synchronized on the singleton, while query
 * and queryPackagesByProduct only read.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.mo.SelectValue;
import cn.valririo.www.vo.SdkProductAttribute;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 产品属性数据表操作封装类
 */
public class ProductAttrDao {

    private static ProductAttrDao instance;

    private SQLiteDatabase database;

    protected ProductAttrDao(){
        database = DatabaseProvider.getDatabase();
    }

    public static synchronized ProductAttrDao getInstance(){
        if(instance == null){
            instance = new ProductAttrDao();
            return instance;
        }else{
            return instance;
        }
    }

    /**
     * Refreshes the database handle and creates the table if it is absent; isDefault defaults to 0
     * and uid is unique. Always returns true.
     */
    public boolean createTable(){
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productAttr " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "attributeGroup TEXT," +
                "attributeName TEXT," +
                "attributeValue TEXT," +
                "packageUid INTEGER," +
                "isDefault INT(2) DEFAULT 0," +
                "sortValue INTEGER," +
                "UNIQUE(uid));");

        return true;
    }


    /**
     * Looks up the uid first and returns without writing if a row exists, so an existing attribute
     * keeps its stored values. Java monitors are reentrant, so save can call this while already
     * holding the lock without blocking.
     */
    public synchronized void insertIfAbsent(SdkProductAttribute productAttribute){

        ArrayList<SdkProductAttribute> queryResults = query("uid=?", new String[]{productAttribute.getUid() + ""});
        if(queryResults.size() > 0){
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", productAttribute.getUid());
        values.put("attributeGroup", productAttribute.getAttributeGroup());
        values.put("attributeName", productAttribute.getAttributeName());
        values.put("attributeValue", productAttribute.getAttributeValue());
        values.put("packageUid", productAttribute.getPackageUid());
        values.put("isDefault", productAttribute.getIsDefault());
        values.put("sortValue", productAttribute.getSortValue());


        database.insert("productAttr", null, values);
    }


    public synchronized void delete(SdkProductAttribute productAttribute){

        // Deletes by uid only; a uid with no row deletes nothing.
        database.delete("productAttr", "uid=?", new String[]{
                productAttribute.getUid() + ""
        });
    }

    public synchronized void deleteAllData(){

        // A null where clause clears the whole table.
        database.delete("productAttr", null, null);
    }

    public synchronized void update(SdkProductAttribute productAttribute){

        // Returns early when no row has this uid. Otherwise every column is overwritten, and uid
        // is written back with the same value it matched on.
        ArrayList<SdkProductAttribute> queryResults = query("uid=?", new String[]{productAttribute.getUid() + ""});
        if(queryResults.size() == 0){
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", productAttribute.getUid());
        values.put("attributeGroup", productAttribute.getAttributeGroup());
        values.put("attributeName", productAttribute.getAttributeName());
        values.put("attributeValue", productAttribute.getAttributeValue());
        values.put("packageUid", productAttribute.getPackageUid());
        values.put("isDefault", productAttribute.getIsDefault());
        values.put("sortValue", productAttribute.getSortValue());


        database.update("productAttr", values, "uid=?", new String[]{
                productAttribute.getUid() + ""
        });
    }


    public ArrayList<SdkProductAttribute> query(String selection, String[] values){

        ArrayList<SdkProductAttribute> results = new ArrayList<>();

        Cursor cursor = database.query("productAttr", null, selection, values, null, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    // Index 0 is the row id and is skipped; indexes 1 to 7 follow the CREATE
                    // order, and sortValue is read as a string.
                    long uid = cursor.getLong(1);
                    String attributeGroup = cursor.getString(2);
                    String attributeName = cursor.getString(3);
                    String attributeValue = cursor.getString(4);
                    long packageUid = cursor.getLong(5);
                    int isDefault = cursor.getInt(6);
                    String sortValue = cursor.getString(7);


                    SdkProductAttribute productAttribute = new SdkProductAttribute();
                    productAttribute.setUid(uid);
                    productAttribute.setAttributeGroup(attributeGroup);
                    productAttribute.setAttributeName(attributeName);
                    productAttribute.setAttributeValue(attributeValue);
                    productAttribute.setPackageUid(packageUid);
                    productAttribute.setIsDefault(isDefault);
                    productAttribute.setSortValue(sortValue);
                    // The value just read is also copied into originalAttributeValue, so both
                    // start equal and a later edit to attributeValue can be told apart from what
                    // was loaded.
                    productAttribute.setOriginalAttributeValue(attributeValue);

                    results.add(productAttribute);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return results;
    }

    /**
     * Routes to insertIfAbsent or update. It is synchronized, so no other save can insert the uid
     * between this lookup and the chosen branch.
     */
    public synchronized void save(SdkProductAttribute productAttribute){
        ArrayList<SdkProductAttribute> queryResults = query("uid=?", new String[]{productAttribute.getUid() + ""});
        if(queryResults.size() == 0){
            insertIfAbsent(productAttribute);
        }else{
            update(productAttribute);
        }
    }

    /**
     * Returns the packages linked to a product through its attributes. Mapping rows for productUid
     * join productAttr by attribute uid and productattributepackage by packageUid. Results are
     * filtered to one fixed attributeGroup value and grouped by package uid, so each package
     * appears once.
     */
    public List<SelectValue> queryPackagesByProduct(long productUid){

        List<SelectValue> results = new ArrayList<>();

        String sql = "select pag.packageName,pag.uid from productattr_mapping pm left join productattr pa on pa.uid = pm.productAttributeUid left join productattributepackage pag on pag.uid = pa.packageUid where pm.productUid = " + productUid + " and pa.attributeGroup = '\u6807\u7b7e'" + "group by pag.uid";
        // The left joins let a package lookup fail without dropping the row; such rows carry a
        // null packageName and are removed by the check below.
        Cursor cursor = database.rawQuery(sql, null, null);
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    String packageName = cursor.getString(0);
                    long packageUid = cursor.getLong(1);
                    // Skips rows whose name is null or empty, or whose uid is zero or less, which
                    // covers mapping rows whose package was not found.
                    if(!TextUtils.isEmpty(packageName) && packageUid > 0){
                        SelectValue selectValue = new SelectValue(packageName, packageUid);
                        results.add(selectValue);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return results;
    }

}
