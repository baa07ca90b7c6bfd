/*
 * Reads the customermanagement settings and maps the first row to a CustomerManagement, setting
 * only the columns that are not null. It returns null when the table is empty or the cursor is
 * null.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.request.CustomerManagement;

import java.math.BigDecimal;

public class CustomerManagementDao extends PromotionQueryBase {

    public CustomerManagement loadCustomerManagement(){

        String sql = "select * from customermanagement";

        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CustomerManagement customerManagement = new CustomerManagement();

                        if (!isNull(cursor, "customerDay"))
                            customerManagement.setCustomerDay(getInt(cursor, "customerDay"));

                        if (!isNull(cursor, "customerDayPointMultiple"))
                            customerManagement.setCustomerDayPointMultiple(new BigDecimal(getString(cursor, "customerDayPointMultiple")));

                        if (!isNull(cursor, "customerDayType"))
                            customerManagement.setCustomerDayType(getInt(cursor, "customerDayType"));

                        // customerDays is kept as the raw stored string and is not parsed here.
                        if (!isNull(cursor, "customerDays"))
                            customerManagement.setCustomerDays(getString(cursor, "customerDays"));

                        // Returning on the first pass of the loop makes this a single-row read.
                        // Any further rows are ignored, and the finally block closes the cursor on
                        // the way out.
                        return customerManagement;
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return null;

    }

}
