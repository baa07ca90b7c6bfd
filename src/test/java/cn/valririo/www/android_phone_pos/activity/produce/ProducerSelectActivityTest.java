/*
 * Checks the producer picker reached from the production screen. A producer row is written
 * straight into the producer table. The picker is opened from the order and its first row is
 * tapped. The picker's result is handed back to the producing screen by hand, and its label must
 * then show the producer's name and number joined by one space.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.DatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProducerSelectActivityTest {

    @Test
    public void theProducerPickedIsShownOnTheProductionOrder() throws Exception {
        // production (menu 10); the shop's producer 王师傅, number P01
        Activity main = DiscardProductListActivityTest.mainInMode(10);
        Activity produce = Launch.follow(main, 1);
        // The row is inserted after the production screen opens but before the picker does, so the
        // picker opened next can list it at row 0, the row tapped below.
        ContentValues producer = new ContentValues();
        producer.put("userId", 1001);
        producer.put("uid", 7001L);
        producer.put("number", "P01");
        producer.put("name", "王师傅");
        producer.put("role", 1);
        producer.put("enable", 1);
        DatabaseProvider.getDatabase().insert("producer", null, producer);
        produce.findViewById(R.id.select_producer_ll).performClick();
        Activity select = Launch.follow(produce, 1);
        ListView producers = select.findViewById(R.id.producer_lv);
        producers.performItemClick(producers.getAdapter().getView(0, null, producers), 0, 0);
        // The picker's result code and intent are passed on unchanged, so the label shows only
        // what the picker itself returned.
        shadowOf(produce).receiveResult(shadowOf(produce).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Launch.idle(1);
        assertEquals("王师傅 P01", ((TextView) produce.findViewById(R.id.select_producer_tv)).getText().toString());
    }
}
