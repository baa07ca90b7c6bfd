/*
 * Reads promotion combo rows and builds SdkPromotionCombo objects by joining each row, in code,
 * with its promotion rule, enabled product, combo group and, when set, an option package held in
 * RamState. A row is returned only when its product is found enabled; the rule, group and option
 * package may come back null. Each row costs up to three further queries plus a scan of the
 * in-memory option package list.
 */
package app.data.dao;

import cn.valririo.www.database.ProductDao;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;

import app.log.Logger;
import app.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PromotionComboDao {

    private static PromotionComboDao instance;
    private SQLiteDatabase database;

    /**
     * The constructor is protected rather than private, so subclasses can be made; getInstance
     * still hands out one shared object.
     */
    protected PromotionComboDao() {
        database = DatabaseHelper.getDatabase();
    }

    //PromotionComboDao的单例模式，保证不会产生多个实例
    public static synchronized PromotionComboDao getInstance() {
        if (instance == null) {
            instance = new PromotionComboDao();
        }

        return instance;
    }

    //创建数据库表
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        //执行建表语句
        final String promotioncomboSql = "CREATE TABLE IF NOT EXISTS promotioncombo (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "promotionRuleUid INTEGER," +
                "productUid INTEGER," +
                "productQuantity DECIMAL(10,5)," +
                "promotionComboGroupUid INTEGER," +
                "promotionOptionPackageUid INTEGER DEFAULT 0," +
                "additionMoney DECIMAL(10,5)," +
                "sortValue INTEGER," +
                "UNIQUE(uid, productUid)" +
                ");";
        database.execSQL(promotioncomboSql);

        return true;
    }

    //将符合搜索条件的记录取出，不进行修改，之后将条款的值放入结果中
    public ArrayList<SdkPromotionCombo> query(String where, String[] args) {
        ArrayList<SdkPromotionCombo> result = new ArrayList<>();
        SdkPromotionCombo promotionCombo;
        //查询符合条件的记录
        Cursor cursor = database.query("promotioncombo", null, where, args, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The DAO instances are fetched once before the loop rather than for each row.
                PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
                ProductDao productDao = ProductDao.getInstance();
                PromotionComboGroupDao promotionComboGroupDao = PromotionComboGroupDao.getInstance();
                // Called only for its effect; the returned instance is not used.
                PromotionCache.getInstance();

                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    long userId = cursor.getLong(2);
                    long promotionRuleUid = cursor.getLong(3);
                    long productUid = cursor.getLong(4);
                    // productQuantity and additionMoney are read as text so the decimal columns
                    // keep their exact digits; sortValue is read as text so an empty or null value
                    // can be detected below.
                    String productQuantity = cursor.getString(5);
                    long promotionComboGroupUid = cursor.getLong(6);
                    long promotionOptionPackageUid = cursor.getLong(7);
                    String additionMoney = cursor.getString(8);
                    String sortValue = cursor.getString(9);
                    Logger.printChunked("promotionOptionPackageUid = " + promotionOptionPackageUid);

                    // If no rule matches, the combo gets a null rule rather than being skipped.
                    ArrayList<SdkPromotionRule> sdkPromotionRules = promotionRuleDao.query("uid=?", new String[]{promotionRuleUid + ""});
                    SdkPromotionRule sdkPromotionRule = null;
                    if (sdkPromotionRules.size() > 0) {
                        sdkPromotionRule = sdkPromotionRules.get(0);
                    }

                    // Only products with enable=1 match; a disabled or missing product drops the
                    // whole row.
                    SdkProduct sdkProduct = productDao.queryFirst("uid=? AND enable=?", new String[]{productUid + "", "1"});

                    Logger.printChunked("XXXXX productUid = " + productUid);
                    Logger.printChunked("XXXXX sdkProduct = " + sdkProduct);
                    if (sdkProduct != null) {
                        Logger.printChunked("XXXXXX name = " + sdkProduct.getName());
                        ArrayList<SdkPromotionComboGroup> sdkPromotionComboGroups = promotionComboGroupDao.query("uid=?", new String[]{promotionComboGroupUid + ""});
                        SdkPromotionComboGroup sdkPromotionComboGroup = null;
                        if (sdkPromotionComboGroups.size() > 0) {
                            sdkPromotionComboGroup = sdkPromotionComboGroups.get(0);
                        }

                        SyncPromotionOptionPackage syncPromotionOptionPackage = null;
                        // 0 is the column default and means no package, so the scan is skipped; a
                        // uid not found in RamState.promotionOptionPackages also leaves the
                        // package null.
                        if (promotionOptionPackageUid != 0) {
                            for (SyncPromotionOptionPackage optionPackage : RamState.promotionOptionPackages) {
                                if (promotionOptionPackageUid == optionPackage.getUid()) {
                                    syncPromotionOptionPackage = optionPackage;
                                    break;
                                }
                            }
                        }

                        promotionCombo = new SdkPromotionCombo();

                        promotionCombo.setUid(uid);
                        promotionCombo.setSdkPromotionRule(sdkPromotionRule);
                        promotionCombo.setSdkProduct(sdkProduct);
                        // The quantity is built directly with new BigDecimal, so the stored text
                        // must be a valid number; additionMoney is parsed through NumberUtils
                        // instead.
                        promotionCombo.setProductQuantity(new BigDecimal(productQuantity));
                        promotionCombo.setSdkPromotionComboGroup(sdkPromotionComboGroup);
                        promotionCombo.setSyncPromotionOptionPackage(syncPromotionOptionPackage);
                        promotionCombo.setAdditionMoney(NumberUtils.parseDecimal(additionMoney));
                        // The sort value is set only when the text is non-empty, otherwise the
                        // object keeps its default; Integer.parseInt needs whole-number text.
                        if (!TextUtils.isEmpty(sortValue)) {
                            promotionCombo.setSortValue(Integer.parseInt(sortValue));
                        }
                        result.add(promotionCombo);
                    }

                    cursor.moveToNext();
                }
            }
            //这里要关闭光标,有开就有关.
            cursor.close();
        }

        // Empty when nothing matches or when every matched row's product is disabled or missing.
        return result;
    }

}
