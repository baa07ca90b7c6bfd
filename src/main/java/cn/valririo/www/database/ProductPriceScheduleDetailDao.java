/*
 * Creates the productpricescheduledetail table, where each row records one product's old and
 * preset prices under a schedule rule. It also reads recent changes for display.
 * queryRecentDetails joins each detail to its product by productUid and to its rule by ruleUid. It
 * keeps the details whose rule runs from a cutoff onward and maps each row to a
 * ProductPriceScheduleDetailVo.
 */
package cn.valririo.www.database;

import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.ProductPriceScheduleDetailVo;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品定时改价
 */
public class ProductPriceScheduleDetailDao {
    private static ProductPriceScheduleDetailDao instance; // 保存一个实例

    private SQLiteDatabase database;

    private ProductPriceScheduleDetailDao() {
        database = DatabaseHolder.getDatabase();
    }

    public static ProductPriceScheduleDetailDao getInstance() {
        if (instance == null) {
            instance = new ProductPriceScheduleDetailDao();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHolder.getDatabase();

        StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS productpricescheduledetail (");
        sBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sBuilder.append("ruleUid INTEGER,");
        sBuilder.append("ruleUserId INTEGER,");
        sBuilder.append("productUid INTEGER,");
        sBuilder.append("oldSellPrice DECIMAL(10,5),");
        sBuilder.append("presetPrice DECIMAL(10,5),");
        sBuilder.append("sellPrice2 DECIMAL(10,5),");
        // No UNIQUE constraint is declared, so the same product can appear several times under one
        // rule.
        sBuilder.append("customerPrice DECIMAL(10,5)");
        sBuilder.append(");");

        String sql = sBuilder.toString();
        database.execSQL(sql);
        return true;
    }

    /**
     * 查询最近调价的商品，连表查询定时规则的执行时间和商品的条形码名称
     */
    public ArrayList<ProductPriceScheduleDetailVo> queryRecentDetails() {
        ArrayList<ProductPriceScheduleDetailVo> details = new ArrayList<>();

        // A detail with no matching rule has NULL for ps.executionTime, so the WHERE drops it; a
        // missing product only leaves name and barcode null. The cutoff from
        // DateUtil.getDateTimeOffsetDays(-7) is compared as text with executionTime, so both must
        // use the same date-time format. Rows come with the most recently inserted detail first.
        String sql = "select p.name,p.barcode,psd.oldSellPrice,psd.presetPrice,ps.executionTime from productpricescheduledetail psd left join product p on psd.productUid = p.uid left join productpriceschedule ps on psd.ruleUid = ps.uid" +
                " where ps.executionTime >= '" + DateUtil.getDateTimeOffsetDays(-7) + "' order by psd.id desc";

        Cursor cursor = database.rawQuery(sql, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Indexes follow the select list, not the table's columns: 0 and 1 come from
                    // product, 2 and 3 from the detail, and 4 from the rule.
                    String name = cursor.getString(0);
                    String barcode = cursor.getString(1);
                    BigDecimal oldPrice = NumberUtils.toBigDecimal(cursor.getString(2));
                    BigDecimal newPrice = NumberUtils.toBigDecimal(cursor.getString(3));
                    String executionTime = cursor.getString(4);

                    ProductPriceScheduleDetailVo detail = new ProductPriceScheduleDetailVo();
                    detail.setProductName(name);
                    detail.setProductBarcode(barcode);
                    detail.setOldSellPrice(oldPrice);
                    detail.setPresetPrice(newPrice);
                    detail.setExecutionTime(executionTime);

                    details.add(detail);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return details;
    }
}
