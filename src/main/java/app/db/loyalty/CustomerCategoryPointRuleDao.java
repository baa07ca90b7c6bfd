/*
 * Looks up the customercategorypointrule row for one category uid and maps it onto a PriceInfo.
 * birthdayMultiple becomes the sale price, NomalMultiple the cost price and dayRange the scale.
 * Null is returned when the cursor is null or nothing matches.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.PriceInfo;

import java.math.BigDecimal;

/**
 * connect to db,pick a CustomerCategoryPointRule<br>
 */
public class CustomerCategoryPointRuleDao extends CursorDao {

	/**
	 * find categoryPointRule
	 * 
	 * @param id the category uid
	 * @return the rule, or null if none is found
	 */
	public PriceInfo findCategoryPointRule(long id) {

		String sql = "select * from customercategorypointrule where categoryUid = ?";

		String[] params = new String[1];
		// The id is bound as decimal text, so 42 is passed as "42".
		params[0] = String.valueOf(id);

		Cursor c = getDatabase().rawQuery(sql,params);

		if (c != null) {

			try {

				if (c.getCount() <= 0)
					return null;

				c.moveToFirst();

				// Only the first matching row is read, even if several share the category uid.
				if (!c.isAfterLast()) {

					PriceInfo item = new PriceInfo();

					if (!isColumnNull(c, "birthdayMultiple")) {
						item.setSalePrice(new BigDecimal(
								readString(c, "birthdayMultiple")));
					}
					if (!isColumnNull(c, "CategoryUid")) {
						item.discardValue(readLong(c, "CategoryUid"));
					}
					if (!isColumnNull(c, "NomalMultiple")) {
						item.setCostPrice(new BigDecimal(
								readString(c, "NomalMultiple")));
					}
					if (!isColumnNull(c, "dayRange")) {
						item.setScale(readInt(c, "dayRange"));
					}
					// Returning inside the try still runs the finally block, so the cursor is
					// closed.
					return item;

				}

			} finally {
				c.close();
			}
		}
		return null;
	}

}
