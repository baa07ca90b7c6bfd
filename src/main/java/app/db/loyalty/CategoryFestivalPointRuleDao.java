/*
 * Reads every customercategoryfestivalpointrule row through a raw cursor and turns each into a
 * PeriodRecord, setting only the fields whose columns are non-null. CategoryUid becomes the period
 * id and Multiple the amount. Dates are parsed with DateFormats.parseDate, and a ParseException
 * leaves that date unset instead of dropping the row. The cursor is closed in a finally block, so
 * it is also closed on the early return for an empty result.
 */
package app.db.loyalty;

import android.database.Cursor;

import app.checkout.promotion.PeriodRecord;
import app.checkout.util.DateFormats;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads customer category festival point rules.
 */
public class CategoryFestivalPointRuleDao extends CursorDao {

	/**
	 * Finds categoryFestivalPointRules; dates that cannot be parsed are left unset.
	 * 
	 * @return List<PeriodRecord> categoryFestivalPointRules
	 */
	public List<PeriodRecord> findFestivalPointRules() {
		List<PeriodRecord> items = new ArrayList<PeriodRecord>();

		String sql = "select * from customercategoryfestivalpointrule";

		// A null cursor skips the loop and the empty list is returned.
		Cursor c = getDatabase().rawQuery(sql, null);

		if (c != null) {

			try {
				// An empty result returns the still-empty list, and the finally block closes the
				// cursor.
				if (c.getCount() <= 0)
					return items;

				c.moveToFirst();

				while (!c.isAfterLast()) {

					PeriodRecord item = new PeriodRecord();
					
					if (!isColumnNull(c, "CategoryUid")) {
						item.setPeriodId(readLong(
								c, "CategoryUid"));
					}
					if (!isColumnNull(c, "BeginDate")) {
						try {
							item.setStartDate(DateFormats
									.parseDate(readString(
											c, "BeginDate")));
						} catch (ParseException e) { }
					}
					if (!isColumnNull(c, "EndDate")) {
						try {
							item.setEndDate(DateFormats
									.parseDate(readString(
											c, "EndDate")));
						} catch (ParseException e) { }
					}
					if (!isColumnNull(c, "Multiple")) {
						// Multiple is read as text and parsed, so "1.5" gives 1.5; non-numeric
						// text throws NumberFormatException out of the method after the cursor is
						// closed.
						item.setAmount(new BigDecimal(readString(c, "Multiple")));
					}
					items.add(item);

					// The loop ends once the cursor moves past the last row.
					c.moveToNext();
				}

			} finally {
				c.close();
			}
		}

		return items;
	}
}
