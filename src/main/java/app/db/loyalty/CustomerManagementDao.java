/*
 * Reads the first row of customermanagement into a TagSettings. customerDay becomes the primary
 * id, customerDayPointMultiple the threshold, customerDayType the flags and the customerDays text
 * the tag list. Null is returned for a null cursor or an empty table, and the finally block closes
 * the cursor on every path through the try.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.TagSettings;

import java.math.BigDecimal;

/**
 * Loads the customer management settings.
 */
public class CustomerManagementDao extends CursorDao {

	/**
	 * Finds the customer management settings
	 * 
	 * @return the settings, or null if none are stored
	 */
	public TagSettings findCustomerManagement() {

		String sql = "select * from customermanagement";

		Cursor c = getDatabase().rawQuery(sql, null);

		if (c != null) {

			try {

				if (c.getCount() <= 0)
					return null;

				// Rows after the first are ignored.
				c.moveToFirst();

				if (!c.isAfterLast()) {

					TagSettings item = new TagSettings();

					if (!isColumnNull(c, "customerDay")) {
						item.setPrimaryId(readInt(c, "customerDay"));
					}
					if (!isColumnNull(c, "customerDayPointMultiple")) {
						item.setThreshold(new BigDecimal(
								readString(c, "customerDayPointMultiple")));
					}
					if (!isColumnNull(c, "customerDayType")) {
						item.setFlags(readInt(c, "customerDayType"));
					}
					if (!isColumnNull(c, "customerDays")) {
						item.setTagList(readString(c, "customerDays"));
					}
					return item;
				}

			} finally {
				c.close();
			}
		}

		return null;
	}

}
