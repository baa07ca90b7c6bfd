/*
 * Loads enabled point exchange rules of one gift type as SaleSummary objects and then attaches
 * their items with a single IN query. loadExchangeRules maps the rule rows. attachExchangeItems
 * indexes the rules by sale id, which holds the rule uid, queries items whose rule uid is in that
 * set, and appends each item to its rule as a LineTotals. findExchangeRules runs the two steps in
 * that order.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.LineTotals;
import app.checkout.promotion.SaleSummary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads customer point exchange rules and their items.
 */
public class CustomerPointExchangeRuleDao extends CursorDao {

	/**
	 * Reads the items of the given rules and appends each to its rule's lines.
	 */
	private void attachExchangeItems(List<SaleSummary> exchangeRules) {

		// Besides saving a query, this prevents an empty key set: the trailing-character delete
		// would then remove the "(" and leave invalid SQL.
		if (exchangeRules.size() <= 0)
			return;

		Map<Long, SaleSummary> dictionary = new HashMap<Long, SaleSummary>();
		
		for (SaleSummary rule : exchangeRules) {
			// Rules sharing a sale id collapse to the last one.
			dictionary.put(rule.getSaleId(), rule);
		}

		StringBuffer builder = new StringBuffer();
		List<String> arguments = new ArrayList<String>();

		builder.append("select * from customerpointexchangeruleitem ");
		builder.append("where customerPointExchangeRuleUid in (");

		// Each distinct key adds one "?" and one argument in the same loop, so they stay aligned;
		// keys 3 and 7 give "in (?,?,", with arguments "3" and "7".
		for (Long key : dictionary.keySet()) {
			builder.append("?,");
			arguments.add(key.toString());
		}
		// Drops the trailing comma, turning "?,?," into "?,?".
		builder.delete(builder.length() - 1, builder.length());
		builder.append(") ");

		String sql = builder.toString();
		String[] params = arguments.toArray(new String[arguments.size()]);

		Cursor c = getDatabase().rawQuery(sql, params);

		if (c != null) {

			if (c.getCount() > 0) {

				c.moveToFirst();

				while (!c.isAfterLast()) {

					long ruleUid = readLong(
							c, "customerPointExchangeRuleUid");

					// The long is boxed to Long for the lookup; items whose rule is not in the map
					// are skipped.
					SaleSummary rule = dictionary.get(ruleUid);

					if (rule != null) {
						LineTotals item = new LineTotals();

						item.setLineId(readLong(c, "uid"));
						// giftQuantity becomes the gross amount, amountToExchange the net amount
						// and pointToExchange the tax amount.
						item.setGrossAmount(new BigDecimal(readString(
								c, "giftQuantity")));

						if (!isColumnNull(c, "amountToExchange")) {
							item.setNetAmount(new BigDecimal(readString(
									c, "amountToExchange")));
						}

						if (!isColumnNull(c, "pointToExchange")) {
							item.setTaxAmount(new BigDecimal(readString(
									c, "pointToExchange")));
						}

						rule.getLines().add(item);
					}

					c.moveToNext();
				}
			}

			c.close();
		}
	}

	/**
	 * Maps each enabled rule row of the gift type to a SaleSummary.
	 */
	private List<SaleSummary> loadExchangeRules(Integer statusFlag, Integer giftType) {

		List<SaleSummary> list = new ArrayList<SaleSummary>();

		List<String> arguments = new ArrayList<String>();

		String sql = "select * from customerpointexchangerule "
				+ "where enable = 1 and giftType = ?";

		// giftType must not be null; it is bound as its decimal text.
		arguments.add(giftType.toString());

		String[] params = arguments.toArray(new String[arguments.size()]);

		Cursor c = getDatabase().rawQuery(sql, params);

		if (c != null) {

			if (c.getCount() > 0) {

				c.moveToFirst();

				while (!c.isAfterLast()) {
					SaleSummary item = new SaleSummary();

					// The rule uid becomes the sale id, which is the key used in
					// attachExchangeItems.
					item.setSaleId(readLong(c, "uid"));
					item.discardValue(readInt(c, "giftUserId"));
					item.setMemberId(readLong(c, "giftUid"));
					// giftQuantity becomes the cash amount, amountToExchange the total amount and
					// pointToExchange the change amount.
					item.setCashAmount(new BigDecimal(readString(c, "giftQuantity")));

					if (!isColumnNull(c, "amountToExchange")) {
						item.setTotalAmount(new BigDecimal(readString(c, "amountToExchange")));
					}

					if (!isColumnNull(c, "pointToExchange")) {
						item.setChangeAmount(new BigDecimal(readString(c, "pointToExchange")));
					}

					if (!isColumnNull(c, "maxQuantity")) {
						// maxQuantity sets the item count, exchangedQuantity the point count and
						// exchangePersonLimit the line count.
						item.setItemCount(readInt(c, "maxQuantity"));
					}

					if (!isColumnNull(c, "exchangedQuantity")) {
						item.setPointCount(readInt(c, "exchangedQuantity"));
					}

					if (!isColumnNull(c, "exchangePersonLimit")) {
						item.setLineCount(readInt(c, "exchangePersonLimit"));
					}

					list.add(item);

					c.moveToNext();
				}
			}

			c.close();
		}
		return list;
	}

	/**
	 * Finds enabled CustomerPointExchangeRules of the given gift type,
	 * together with their items
	 * 
	 * @return CustomerPointExchangeRules
	 */
	public List<SaleSummary> findExchangeRules(Integer statusFlag, Integer giftType) {

		// The rules must be loaded before items can be attached to them.
		List<SaleSummary> list = loadExchangeRules(statusFlag, giftType);

		attachExchangeItems(list);

		return list;
	}
}
