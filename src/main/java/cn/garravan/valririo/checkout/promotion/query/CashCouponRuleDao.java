/*
 * Reads every row of the cashcouponrule table through the inherited helper's table query and maps
 * each row onto a new CashCouponRule by column name. The list keeps the row order the query
 * returns, and an empty table gives an empty list rather than null.
 */
package cn.garravan.valririo.checkout.promotion.query;

import cn.garravan.valririo.checkout.db.query.Row;
import cn.garravan.valririo.checkout.db.query.Table;
import cn.garravan.valririo.checkout.discount.request.CashCouponRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashCouponRuleDao extends PromotionQueryBase {

    public List<CashCouponRule> loadCashCouponRules(Integer cRangeType, Date todayDate, Long cashCouponRuleUid) {

        String sql = "select * from cashcouponrule";

        // Column lookups below go by name, so they depend on the column names of the result, not
        // on their position in select *.
        Table table = getHelper().query(sql);
        List<CashCouponRule> lst = new ArrayList<CashCouponRule>();
        for(Row row : table.getRows()){
            CashCouponRule couponRule = new CashCouponRule();

            couponRule.setAvaliableEndTime(row.getValueByName("avaliableEndTime").asDate());
            couponRule.setAvaliableBeginTime(row.getValueByName("avaliableBeginTime").asDate());
            // Each column's Java type comes from the Value accessor called here, such as
            // asBigDecimal for amounts and asDate for times, not from the stored column type.
            couponRule.setCashAmount(row.getValueByName("CashAmount").asBigDecimal());
            couponRule.setDescription(row.getValueByName("Description").asString());
            couponRule.setEnable(row.getValueByName("Enable").asInteger());
            couponRule.setEndDatetime(row.getValueByName("EndDatetime").asDate());
            couponRule.setPromotionProductSelectionRuleUid(row.getValueByName("PromotionProductSelectionRuleUid").asLong());
            couponRule.setStackableQuantity(row.getValueByName("StackableQuantity").asInteger());
            couponRule.setStartDatetime(row.getValueByName("StartDatetime").asDate());
            couponRule.setUid(row.getValueByName("Uid").asLong());
            couponRule.setName(row.getValueByName("Name").asString());

            lst.add(couponRule);

        }
        return lst;
    }
}
