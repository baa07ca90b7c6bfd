/*
 * Reads point-related tables into promotion objects, one method per table. Each method runs a raw
 * query, walks the cursor and closes it. loadCategoryPointRules and loadExchangeAmounts map named
 * columns, with null checks on most of them. loadExchangeProducts and loadCustomerPointRule read
 * several values by column position, so they depend on the column order of select *. The methods
 * share no state, so they can be called in any order.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.AmountBreakdown;
import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.DiscountRule;
import app.checkout.promotion.SaleStatistics;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * DataBase operations <br>
 * 
 */
public class PointRuleDao extends CursorDao {

	/**
	 * Calling db to find the CategoryPointRules
	 * 
	 * @return DiscountRules
	 */
	public List<DiscountRule> loadCategoryPointRules(Integer rowCount) {
		List<DiscountRule> rules = new ArrayList<DiscountRule>();

		// Every row is read, without a filter.
		String sql = "select * from CategoryPointRule";

		SQLiteDatabase db = getDatabase();

		Cursor c = db.rawQuery(sql, null);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {

					DiscountRule item = new DiscountRule();

					// categoryUid and ruleType are read without null checks, unlike the other
					// columns.
					item.setRuleId(readLong(
							c, "categoryUid"));
					if (!isColumnNull(c, "fixedPoint")) {
						item.setFixedAmount(new BigDecimal(
								readString(c, "fixedPoint")));
					}
					item.setType(readInt(c, "ruleType"));

					if (!isColumnNull(c, "sellPricePercent")) {
						item.setPercent(new BigDecimal(
								readString(c, "sellPricePercent")));
					}
					rules.add(item);
					c.moveToNext();
				}
			}

			c.close();
		}

		return rules;
	}

	/**
	 * Calling db to find CustomerPointExchangeAmounts
	 * 
	 * @return discountAmounts, by point exchange amount descending
	 */
	public List<AmountBreakdown> loadExchangeAmounts(Integer rowCount) {
		List<AmountBreakdown> rules = new ArrayList<AmountBreakdown>();

		String sql = "select * from CustomerPointExchangeAmount "
				+ "order by pointExchangeAmount desc";

		SQLiteDatabase db = getDatabase();

		Cursor c = db.rawQuery(sql, null);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {

					AmountBreakdown item = new AmountBreakdown();

					item.discardValue(readLong(
							c, "uid"));
					if (!isColumnNull(c, "AmountToExchange")) {

						// AmountToExchange becomes the discount amount and PointExchangeAmount the
						// total amount.
						item.setDiscountAmount(new BigDecimal(
								readString(c, "AmountToExchange")));
					}
					if (!isColumnNull(c, "PointExchangeAmount")) {
						item.setTotalAmount(new BigDecimal(
								readString(c, "PointExchangeAmount")));
					}
					if (!isColumnNull(c, "amountExchangeMode")) {
						item.setMode(readInt(c,
								"amountExchangeMode"));
					}
					if (!isColumnNull(c, "maxPercentage")) {
						// maxPercentage is stored as the tax amount.
						item.setTaxAmount(new BigDecimal(
								readString(c, "maxPercentage")));
					}
					rules.add(item);
					c.moveToNext();
				}
			}

			c.close();
		}

		return rules;
	}

	/**
	 * Reads every CustomerPointExchangeProduct row into a BalanceRecord, reading the columns at
	 * positions 2 and 3.
	 */
	public List<BalanceRecord> loadExchangeProducts(long customerUid) {
		List<BalanceRecord> rules = new ArrayList<BalanceRecord>();

		String sql = "select * from CustomerPointExchangeProduct "
				+ "";

		SQLiteDatabase db = getDatabase();

		Cursor c = db.rawQuery(sql, null);

		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					long productCode = 0;
					// Index 2 is the third column of select *; it becomes the record's sequence.
					productCode = c.getLong(2);

					String balanceText = c.getString(3);
					BigDecimal value = null;
					// Null or empty text leaves the balance null; "1.50" gives 1.50, while "abc"
					// prints a stack trace and also leaves it null.
					if (balanceText != null && !balanceText.equals("")) {
						try {
							value = new BigDecimal(balanceText);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					BalanceRecord item = new BalanceRecord();

					item.setSequence(productCode);
					item.setBalance(value);

					rules.add(item);
					c.moveToNext();
				}
			}

			c.close();
		}

		return rules;
	}

	/**
	 * Calling db to find a CustomerPointRule
	 * 
	 * @return customerPointRule
	 */
	public SaleStatistics loadCustomerPointRule() {

		// Only the first row of customerpointrule is used.
		String sql = "select * from customerpointrule";

		SQLiteDatabase db = getDatabase();

		Cursor c = db.rawQuery(sql, null);

		if (c != null) {
			try {
			// An empty table returns null, and the finally block closes the cursor.
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToFirst();

			if (!c.isAfterLast()) {

				// Positions 1 and 3 to 12 are read by index, skipping columns 0 and 2, so a change
				// in column order changes the mapping.
				long lastSaleTime = c.getLong(1);

				int totalCount = c.getInt(3);

				int discountCount = c.getInt(4);

				String otherTotalText = c.getString(5);

				String revenueText = c.getString(6);

				int refundCount = c.getInt(7);

				int voidCount = c.getInt(8);

				String cashTotalText = c.getString(9);

				String changeTotalText = c.getString(10);

				String cardTotalText = c.getString(11);

				int flagMode = c.getInt(12);

				SaleStatistics item = new SaleStatistics();

				item.setLastSaleTime(lastSaleTime);
				item.setTotalCount(totalCount);
				item.setDiscountCount(discountCount);
				// Null text maps to a null amount. Non-null, non-numeric text throws
				// NumberFormatException.
				item.setOtherTotal(otherTotalText == null ? null : new BigDecimal(
						otherTotalText));
				item.setRevenue(revenueText == null ? null : new BigDecimal(
						revenueText));
				item.setRefundCount(refundCount);
				item.setVoidCount(voidCount);
				item.setCashTotal(cashTotalText == null ? null : new BigDecimal(
						cashTotalText));

				item.setChangeTotal(changeTotalText == null ? null
						: new BigDecimal(changeTotalText));

				item.setCardTotal(cardTotalText == null ? null : new BigDecimal(
						cardTotalText));

				item.setFlagMode(flagMode);

				// The remaining values are read by column name: discountNoPoint sets the return
				// count, shortfallExchangeable the customer count and amountExchangeMode the item
				// count.
				if (!isColumnNull(c, "discountNoPoint")) {
					item.setReturnCount(readInt(c,
							"discountNoPoint"));
				}
				if (!isColumnNull(c, "shortfallExchangeable")) {
					item.setCustomerCount(readInt(c,
							"shortfallExchangeable"));
				}

				if (!isColumnNull(c, "amountExchangeMode")) {
					item.setItemCount(readInt(c,
							"amountExchangeMode"));
				}

				if (!isColumnNull(c, "maxPercentage")) {
					// maxPercentage is stored as the gross total.
					item.setGrossTotal(new BigDecimal(
							readString(c, "maxPercentage")));
				}

				return item;
			}
			} finally {
				c.close();
			}
		}

		// Reached when the cursor is null, because a non-empty cursor returns inside the try.
		return null;
	}

}
