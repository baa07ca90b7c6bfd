/*
 * Reads the point-earning and point-redemption settings from local tables and maps each row onto a
 * request model. getPointRule returns a single config built from the first customerpointrule row,
 * or null when that table is empty. The other three methods return one object per row of their
 * table, or an empty list. Each method opens and closes its own cursor, so the calls share no
 * state and need no set order.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.model.CategoryPointRule;
import cn.garravan.valririo.checkout.discount.request.ExchangeTier;
import cn.garravan.valririo.checkout.discount.request.PointExchangeConfig;
import cn.garravan.valririo.checkout.discount.request.PointExchangeItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PointRuleDao extends PromotionQueryBase {

    /**
     * Only the first row is used: the loop body ends with break, so any extra rows are ignored.
     */
    public PointExchangeConfig getPointRule() {
        String sql = "select * from customerpointrule";
        Cursor c = getDatabase().rawQuery(sql, null);
        PointExchangeConfig exchangeConfig = null;
        if (c != null) {
            try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // the base columns are read by position
                    long id = c.getLong(1);
                    // Columns 0 and 2 are skipped. These indices hold only while the table keeps
                    // its current column order; after a reorder they would fill the wrong fields
                    // without any error.
                    int pointRewardEnabled = c.getInt(3);
                    int pointRewardType = c.getInt(4);
                    String pointRewardPoint_str = c.getString(5);
                    String amountPointExchange_str = c.getString(6);
                    int amountPointExchangeEnabled = c.getInt(7);
                    int pointExchangeType = c.getInt(8);
                    String pointExchangeAmount_str = c.getString(9);
                    String amountToExchange_str = c.getString(10);
                    String pointExchangeOneProduct_str = c.getString(11);
                    int barcodeProductPoint = c.getInt(12);

                    exchangeConfig = new PointExchangeConfig();
                    exchangeConfig.setUid(id);
                    exchangeConfig.setPointRewardEnabled(pointRewardEnabled);
                    exchangeConfig.setPointRewardType(pointRewardType);
                    // Numeric settings arrive as text. A null column stays null instead of
                    // becoming zero, and a non-numeric string throws NumberFormatException.
                    exchangeConfig.setPointRewardRequiredAmount(pointRewardPoint_str == null ? null : new BigDecimal(pointRewardPoint_str));
                    exchangeConfig.setAmountExchangePoint(amountPointExchange_str == null ? null : new BigDecimal(amountPointExchange_str));
                    exchangeConfig.setAmountExchangeEnabled(amountPointExchangeEnabled);
                    exchangeConfig.setPointExchangeType(pointExchangeType);
                    exchangeConfig.setPointExchangeAmount(pointExchangeAmount_str == null ? null : new BigDecimal(pointExchangeAmount_str));
                    exchangeConfig.setAmountToExchange(amountToExchange_str == null ? null : new BigDecimal(amountToExchange_str));
                    exchangeConfig.setPointExchangeOneProduct(pointExchangeOneProduct_str == null ? null : new BigDecimal(pointExchangeOneProduct_str));
                    exchangeConfig.setBarcodeProductPoint(barcodeProductPoint);

                    // The later columns are looked up by name and set only when present, so a null
                    // value leaves the config's default in place.
                    if (!isNull(c, "discountNoPoint")) {
                        exchangeConfig.setDiscountNoPoint(getInt(c, "discountNoPoint"));
                    }
                    if (!isNull(c, "shortfallExchangeable")) {
                        exchangeConfig.setShortfallExchangeable(getInt(c, "shortfallExchangeable"));
                    }
                    if (!isNull(c, "amountExchangeMode")) {
                        exchangeConfig.setAmountExchangeMode(getInt(c, "amountExchangeMode"));
                    }
                    if (!isNull(c, "maxPercentage")) {
                        exchangeConfig.setMaxPercentage(new BigDecimal(getString(c, "maxPercentage")));
                    }
                    if (!isNull(c, "vipPriceNotPoint")) {
                        exchangeConfig.setVipPriceNotPoint(getInt(c, "vipPriceNotPoint"));
                    }
                    if (!isNull(c, "maxExchangePointOnce")) {
                        exchangeConfig.setMaxExchangePointOnce(new BigDecimal(getString(c, "maxExchangePointOnce")));
                    }
                    if (!isNull(c, "calculateRule")) {
                        exchangeConfig.setCalculateRule(getInt(c, "calculateRule"));
                    }
                    break;
                }
            }
            } finally {
                // Closing in finally releases the cursor even when one of the BigDecimal parses
                // above throws.
                c.close();
            }
        }
        return exchangeConfig;
    }

    /**
     * Lists every row of CustomerPointExchangeProduct as a product uid (column 2) plus its
     * per-product point value (column 3), read by position.
     */
    public List<PointExchangeItem> getExchangeProducts(long pointRuleUid) {
        List<PointExchangeItem> list = new ArrayList<>();
        String sql = "select * from CustomerPointExchangeProduct ";
        Cursor c = getDatabase().rawQuery(sql, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long productUid = c.getLong(2);
                    String PointExchangeOneProduct_str = c.getString(3);
                    BigDecimal pointExchangeOneProduct = null;
                    // A null, empty or unparsable value yields a null amount. A parse error is
                    // printed and the row is still added, so one bad value does not drop the
                    // product.
                    if (PointExchangeOneProduct_str != null && !PointExchangeOneProduct_str.equals("")) {
                        try {
                            pointExchangeOneProduct = new BigDecimal(PointExchangeOneProduct_str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    PointExchangeItem pointExchangeItem = new PointExchangeItem();
                    pointExchangeItem.setProductUid(productUid);
                    pointExchangeItem.setPointExchangeOneProduct(pointExchangeOneProduct);

                    list.add(pointExchangeItem);

                    c.moveToNext();
                }
            }
            c.close();
        }
        return list;
    }

    /**
     * Builds one CategoryPointRule per row. categoryUid and ruleType are read without a null
     * check; the two amount columns are set only when present.
     */
    public List<CategoryPointRule> getCategoryRules(Integer sort) {
        List<CategoryPointRule> list = new ArrayList<>();
        String sql = "select * from CategoryPointRule";
        Cursor c = getDatabase().rawQuery(sql, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    CategoryPointRule categoryPointRule = new CategoryPointRule();
                    categoryPointRule.setCategoryUid(getLong(c, "categoryUid"));
                    if (!isNull(c, "fixedPoint")) {
                        categoryPointRule.setFixedPoint(new BigDecimal(getString(c, "fixedPoint")));
                    }
                    categoryPointRule.setRuleType(getInt(c, "ruleType"));
                    if (!isNull(c, "sellPricePercent")) {
                        categoryPointRule.setSellPricePercent(new BigDecimal(getString(c, "sellPricePercent")));
                    }

                    list.add(categoryPointRule);

                    c.moveToNext();
                }
            }
            c.close();
        }
        return list;
    }

    public List<ExchangeTier> getExchangeAmounts(Integer sort) {
        List<ExchangeTier> list = new ArrayList<>();
        // Sorting by pointExchangeAmount descending puts the largest tier first; for example,
        // tiers of 500, 200 and 100 come back in that order.
        String sql = "select * from CustomerPointExchangeAmount order by pointExchangeAmount desc";
        Cursor c = getDatabase().rawQuery(sql, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ExchangeTier exchangeTier = new ExchangeTier();
                    exchangeTier.setUid(getLong(c, "uid"));

                    // Amounts are parsed from text into BigDecimal only when non-null, so a
                    // missing amount leaves the tier's field at its default.
                    if (!isNull(c, "AmountToExchange")) {
                        exchangeTier.setAmountToExchange(new BigDecimal(getString(c, "AmountToExchange")));
                    }

                    if (!isNull(c, "PointExchangeAmount")) {
                        exchangeTier.setPointExchangeAmount(new BigDecimal(getString(c, "PointExchangeAmount")));
                    }
                    if (!isNull(c, "amountExchangeMode")) {
                        exchangeTier.setAmountExchangeMode(getInt(c, "amountExchangeMode"));
                    }
                    if (!isNull(c, "maxPercentage")) {
                        exchangeTier.setMaxPercentage(new BigDecimal(getString(c, "maxPercentage")));
                    }

                    list.add(exchangeTier);

                    c.moveToNext();
                }
            }
            c.close();
        }
        return list;
    }
}
