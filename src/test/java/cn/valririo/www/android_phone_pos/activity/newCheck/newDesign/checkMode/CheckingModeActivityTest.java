package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.mo.SdkProductCK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckingModeActivityTest {

    @Test
    public void scannedCountIsSavedAndCommitted() throws Exception {
        SignedInShop.signIn();
        Activity checking = checkingWholeShop(7001L);
        // the hardware scanner reads the bottle's barcode
        scanAndCount(checking, "6921168509256", "12");
        List<SdkProductCK> counted = ProductCheckDao.getInstance().query("planUid=? AND barcode=?", new String[]{"7001", "6921168509256"});
        assertEquals(1, counted.size());
        assertEquals(0, new BigDecimal(12).compareTo(counted.get(0).getUpdateStock()));
        // the menu's camera mode (this phone has no RFID reader) shows the camera page, which counts
        // what is scanned there too, and the category mode brings the category page back
        ViewPager pages = checking.findViewById(R.id.svp);
        chooseFromMenu(checking, R.id.camera_mode_tv);
        assertEquals(1, pages.getCurrentItem());
        scanAndCount(checking, "6928804011142", "5");
        assertEquals(2, ((ListView) checking.findViewById(R.id.checked_ls)).getCount());
        chooseFromMenu(checking, R.id.ctg_menu_mode_tv);
        assertEquals(0, pages.getCurrentItem());
        // commit: the confirmation, then the upload of the counts to the shop
        checking.findViewById(R.id.commit_tv).performClick();
        Launch.idle(1);
        Activity confirm = Launch.follow(checking, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(checking).receiveResult(shadowOf(checking).getNextStartedActivityForResult().intent,
                shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Launch.idle(3);
        // the shop took the counts: the screen closes with RESULT_OK
        assertTrue(checking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checking).getResultCode());
    }

    @Test
    public void nothingCountedIsNotCommitted() throws Exception {
        SignedInShop.signIn();
        Activity checking = checkingWholeShop(7001L);
        checking.findViewById(R.id.commit_tv).performClick();
        Launch.idle(1);
        ArrayList<View> hint = new ArrayList<>();
        ShadowToast.getLatestToast().getView()
                .findViewsWithText(hint, checking.getString(R.string.select_product_first), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
    }

    /**
     * The whole-shop plan that the progress screen holds when its welcome page starts counting,
     * and the checking screen it opens for it.
     */
    public static Activity checkingWholeShop(long planUid) throws Exception {
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(planUid);
        plan.setPlanType(1);
        plan.setPlanName("全店盘点");
        plan.setParticipants(new ArrayList<>());
        plan.setScopes(new ArrayList<>());
        StockTakingPlanState.setPlan(plan);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCheckingMode(host, 0, plan);
        return Launch.follow(host, 1);
    }

    /** Taps the entry of the checking screen's top-right menu. */
    public static void chooseFromMenu(Activity checking, int entry) {
        checking.findViewById(R.id.right_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        Launch.idle(1);
    }

    private static final int[] NUM_KEYS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    /** The scanner reads barcode on the checking screen; the count screen it opens takes qty, key by key, and hands it back. */
    public static void scanAndCount(Activity checking, String barcode, String qty) throws Exception {
        InputEvent scan = new InputEvent();
        scan.setType(0);
        scan.setData(barcode);
        BusProvider.getInstance().post(scan);
        Launch.idle(1);
        Activity count = Launch.follow(checking, 1);
        for (char digit : qty.toCharArray()) {
            count.findViewById(NUM_KEYS[digit - '0']).performClick();
        }
        count.findViewById(R.id.ok_btn).performClick();
        shadowOf(checking).receiveResult(shadowOf(checking).getNextStartedActivityForResult().intent,
                shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        Launch.idle(1);
    }
}
