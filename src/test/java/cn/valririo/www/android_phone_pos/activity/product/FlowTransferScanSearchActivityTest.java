/*
 * A Robolectric test of the flow-out scan screen. Menu 9 opens with the cola already in the
 * session list, the list screen is followed, and its scan button leads to
 * FlowTransferScanSearchActivity. Picking auto-add in the scan screen's pop-up menu must set
 * AppSettings.flowOutAddMode to 1. A back key press must then close the screen with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlowTransferScanSearchActivityTest {

    @Test
    public void theScanScreenOfTheFlowOutListSwitchesToAddingScansAtOnce() throws Exception {
        // flow-out mode (menu 9) with the cola picked; its list's scan button
        Activity main = DiscardProductListActivityTest.mainInMode(9);
        // The product goes straight into RamState.sessionData.funProducts, so the list opens with
        // one line without any scanning.
        RamState.sessionData.funProducts.add(new Product(ProductDao.getInstance().findByUid(200002L), BigDecimal.ONE));
        main.findViewById(R.id.discard_list_btn).performClick();
        Activity list = Launch.follow(main, 1);
        list.findViewById(R.id.rightIv).performClick();
        Activity scan = Launch.follow(list, 1);
        // The scan screen the flow-out list opens must be this transfer class.
        assertEquals(FlowTransferScanSearchActivity.class, scan.getClass());
        // its menu: scans are added at once (1) instead of asking each quantity (0)
        scan.findViewById(R.id.right_iv).performClick();
        // The menu is a PopupWindow rather than an activity, so it is found as the application's
        // latest pop-up.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.auto_add_tv).performClick();
        assertEquals(1, AppSettings.flowOutAddMode);
        assertEquals(false, scan.findViewById(R.id.right_iv).isActivated());
        // Only the down event of the back key is dispatched, and the result code is checked right
        // after it.
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }
}
