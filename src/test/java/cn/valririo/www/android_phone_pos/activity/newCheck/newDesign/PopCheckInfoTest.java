/*
 * Creates a whole-shop plan from the stock-taking home through its naming screen, then follows
 * home to the progress screen. Tapping the progress title opens PopCheckInfo, which is expected to
 * list the plan name and its creator, written as the cashier's name followed by the cashier number
 * in parentheses.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkMainActivityTest;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A whole-shop plan created from the stock-taking home; its title on the progress screen shows the plan's details. */
@RunWith(RobolectricTestRunner.class)
public class PopCheckInfoTest {

    @Test
    public void theNewPlansDetailsNameItsCreator() throws Exception {
        Activity home = WkMainActivityTest.stockTakingHome();
        home.findViewById(R.id.all_store_cv).performClick();
        Activity name = Launch.follow(home, 1);
        ((TextView) name.findViewById(R.id.name_et)).setText("年终盘点");
        name.findViewById(R.id.next_btn).performClick();
        // Two idle steps let the plan be created before the naming screen's result is handed back
        // to home.
        Launch.idle(2);
        WkMainActivityTest.back(home, name);
        // Home goes on to progress for the plan it now holds.
        Activity progress = Launch.follow(home, 1);
        assertEquals(ProgressActivity.class, progress.getClass());

        progress.findViewById(R.id.title_tv).performClick();
        Activity info = Launch.follow(progress, 1);
        assertEquals(PopCheckInfo.class, info.getClass());
        List<String> texts = Launch.texts(info);
        assertTrue(texts.toString(), texts.contains("年终盘点"));
        // The creator is the signed-in cashier, shown as name and number together in a single
        // text.
        assertTrue(texts.toString(), texts.contains("张三(1001)"));
    }
}
