/*
 * Tests the cash income and expense screen that the sale screen's menu 22 opens. Digits typed on
 * its keypad are committed as one record. A commit with no amount shows the input_cash toast and
 * records nothing.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import app.data.dao.CashIncomeExpenseRecordDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.CashIncomeExpenseRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CashIncomeExpenseActivityTest {

    /** The screen as the sale screen's menu (22) opens it. */
    private static Activity screen() throws Exception {
        Activity main = DiscardProductListActivityTest.mainInMode(22);
        Activity screen = Launch.follow(main, 1);
        assertTrue(screen instanceof CashIncomeExpenseActivity);
        return screen;
    }

    @Test
    public void expenseTypedOnTheKeypadIsRecorded() throws Exception {
        Activity screen = screen();
        // The taps 2 then 5 build 25; the stored amount is -25, so this entry is recorded as an
        // expense with a negative sign.
        screen.findViewById(R.id.num_2).performClick();
        screen.findViewById(R.id.num_5).performClick();
        screen.findViewById(R.id.commit_btn).performClick();
        Launch.idle(3);
        List<CashIncomeExpenseRecord> records = CashIncomeExpenseRecordDao.getInstance().queryAll();
        assertEquals(1, records.size());
        // compareTo is used because BigDecimal equals also compares scale, so -25 and -25.00 would
        // not be equal.
        assertEquals(0, new BigDecimal(-25).compareTo(records.get(0).getAmount()));
    }

    @Test
    public void noAmountIsRefused() throws Exception {
        Activity screen = screen();
        screen.findViewById(R.id.commit_btn).performClick();
        Launch.idle(1);
        // The toast has a custom layout, so its text is read from the msg view inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals(screen.getString(R.string.input_cash), toast.getText().toString());
        assertTrue(CashIncomeExpenseRecordDao.getInstance().queryAll().isEmpty());
    }
}
