/*
 * Reads every row of the cashcouponrule table through the helper's query and copies each row's
 * named columns into a new ValidityInfo, returning them in the table's row order. An empty table
 * yields an empty list.
 */
package app.db.loyalty;

import app.api.dataset.Row;
import app.api.dataset.Schema;
import app.checkout.promotion.ValidityInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads cash coupon rules from the database.
 */
public class CashCouponRuleDao extends CursorDao{
	
    /**
	 * Finds cashCouponRules
	 */
	public List<ValidityInfo> findCashCouponRules(Integer columnType, Date dateValue, Long shopId) {
		// No WHERE clause is used, so every rule row is returned.
		Schema rs = getHelper().query("select * from cashcouponrule");
		List<ValidityInfo> list = new ArrayList<ValidityInfo>();
		for(Row r : rs.getRecords()){
			ValidityInfo value = new ValidityInfo();
			// Column names must match the table exactly as spelled here, including
			// "avaliableEndTime" and "avaliableBeginTime".
			value.setCloseTime(r.getCellByName("avaliableEndTime").asDate()); 
			value.setOpenTime(r.getCellByName("avaliableBeginTime").asDate());
			// CashAmount becomes the rate, Enable the level, and StackableQuantity the quantity.
			value.setRate(r.getCellByName("CashAmount").asDecimal());
			value.discardValue(r.getCellByName("Description").asString());
			value.setLevel(r.getCellByName("Enable").asInteger());
			value.setEndTime(r.getCellByName("EndDatetime").asDate());
			value.setGroupId(r.getCellByName("PromotionProductSelectionRuleUid").asLong());
			value.setQuantity(r.getCellByName("StackableQuantity").asInteger());
			value.setStartTime(r.getCellByName("StartDatetime").asDate());
			// The rule's Uid is stored as the sequence number and PromotionProductSelectionRuleUid
			// as the group id.
			value.setSequenceNo(r.getCellByName("Uid").asLong());
			value.setLabel(r.getCellByName("Name").asString());
			list.add(value);
		}
        return list;
	}
}
