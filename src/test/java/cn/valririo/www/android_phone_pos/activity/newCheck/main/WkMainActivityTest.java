package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivityTest;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hangorder.PosSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock-taking edition's menu (MainMenuActivity, from the manifest) opens the stock-taking home
 * (WkMainActivity), which downloads the stock and, with no plan open, offers the kinds of check.
 */
@RunWith(RobolectricTestRunner.class)
public class WkMainActivityTest {

    /** The stock-taking home as the menu opens it, with its help page (shown the first times) closed. */
    public static Activity stockTakingHome() throws Exception {
        SignedInShop.signIn();
        DeviceUtil.resetClickTime(); // the help opens by a click, which the last click of an earlier test must not swallow
        Activity menu = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        Activity home = Launch.follow(menu, 1);
        assertEquals(WkMainActivity.class, home.getClass());
        Launch.idle(3);
        Activity help = Launch.follow(home, 1);
        assertEquals(WkHelpActivity.class, help.getClass());
        ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(help.isFinishing());
        DeviceUtil.resetClickTime();
        return home;
    }

    /** Hands what callee returned to caller, as Android does when callee finishes. */
    public static void back(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        Launch.idle(1);
    }

    /** A category check of drinks created from the home, Coca-Cola counted 15, on its progress screen's commit page. */
    /** The category check's name screen that the caller opened: 饮料盘点 of 饮料 created, back on the caller. */
    public static void drinksPlanCreated(Activity caller) throws Exception {
        Activity name = Launch.follow(caller, 1);
        ((TextView) name.findViewById(R.id.name_et)).setText("饮料盘点");
        name.findViewById(R.id.next_btn).performClick();
        Activity ctgs = Launch.follow(name, 1);
        ((RecyclerView) ctgs.findViewById(R.id.lv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ctgs.findViewById(R.id.create_btn).performClick();
        Activity confirm = Launch.follow(ctgs, 1);
        confirm.findViewById(R.id.create_btn).performClick();
        Launch.idle(1);
        back(ctgs, confirm);
        back(name, ctgs);
        back(caller, name);
    }

    public static Activity commitPageOfDrinksCheck() throws Exception {
        Activity home = stockTakingHome();
        home.findViewById(R.id.ctg_cv).performClick();
        drinksPlanCreated(home);

        // the home opens the new plan's progress; its welcome page starts counting
        Activity progress = Launch.follow(home, 1);
        assertEquals(ProgressActivity.class, progress.getClass());
        progress.findViewById(R.id.start_btn).performClick();
        Activity checking = Launch.follow(progress, 1);
        CheckingModeActivityTest.scanAndCount(checking, "6928804011142", "15");

        // a category check is committed on the progress screen's commit page
        checking.findViewById(R.id.commit_tv).performClick();
        assertTrue(checking.isFinishing());
        back(progress, checking);
        return progress;
    }

    @Test
    public void categoryCheckIsCountedAndItsStockCommitted() throws Exception {
        Activity progress = commitPageOfDrinksCheck();
        progress.findViewById(R.id.direct_commit_btn).performClick();
        Activity ask = Launch.follow(progress, 1);
        ask.findViewById(R.id.ok_btn).performClick();
        back(progress, ask);
        Launch.idle(3);
        assertTrue(progress.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());

        // the shop took the counted stock, and the device no longer keeps the plan
        JSONObject stock = new JSONObject(SignedInShop.stub("valririo-api2/auth/pad/products/get/stock/",
                "{\"account\":\"demo\",\"limitStartId\":1,\"limitSize\":1}")).getJSONArray("data").getJSONObject(0);
        assertEquals(200002L, stock.getLong("productUid"));
        assertEquals(15, stock.getInt("stock"));
        assertNull(PosSettings.getSavedCheckPlan());
    }

    @Test
    public void wholeStorePlanIsCountedByItsCreatorAndCommitted() throws Exception {
        Activity home = stockTakingHome();
        home.findViewById(R.id.all_store_cv).performClick();
        Activity name = Launch.follow(home, 1);
        ((TextView) name.findViewById(R.id.name_et)).setText("全店盘点六月");
        name.findViewById(R.id.next_btn).performClick();
        Launch.idle(2);
        back(home, name);

        // its creator joins the plan from its overview, and the plan opens again to count
        Activity progress = Launch.follow(home, 1);
        Launch.withText(progress.findViewById(R.id.content_ll), progress.getString(R.string.check_start)).performClick();
        Activity join = Launch.follow(progress, 1);
        join.findViewById(R.id.join_btn).performClick();
        Launch.idle(2);
        back(progress, join);
        Activity counting = Launch.follow(progress, 1);
        Activity checking = Launch.follow(counting, 1);
        CheckingModeActivityTest.scanAndCount(checking, "6921168509256", "12");
        CheckingModeActivityTest.scanAndCount(checking, "6928804011142", "16");
        checking.findViewById(R.id.commit_tv).performClick();
        Launch.idle(1);
        Activity confirm = Launch.follow(checking, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        back(checking, confirm);
        Launch.idle(2);
        back(counting, checking);
        Launch.idle(2);

        // the creator finishes it: the differences, the result, committed
        for (String step : new String[]{counting.getString(R.string.check_progress_2_finish), "确认结果", "完成"}) {
            Launch.withText(counting.findViewById(R.id.content_ll), step).performClick();
            Launch.idle(1);
        }
        Launch.idle(2);
        assertTrue(counting.isFinishing());
        back(progress, counting);
        back(home, progress);
        Launch.idle(3);

        JSONArray stocks = new JSONObject(SignedInShop.stub("valririo-api2/auth/pad/products/get/stock/",
                "{\"account\":\"demo\",\"limitStartId\":0,\"limitSize\":2}")).getJSONArray("data");
        assertEquals(12, stocks.getJSONObject(0).getInt("stock")); // 农夫山泉
        assertEquals(16, stocks.getJSONObject(1).getInt("stock")); // 可口可乐
        for (int i = 0; i < 10 && ProductDao.getInstance().queryByUid(200002L).getStock().intValue() != 16; i++) {
            Launch.idle(1);
        }
        assertEquals(16, ProductDao.getInstance().queryByUid(200002L).getStock().intValue());
        // the home offers new checks, nothing to continue
        assertFalse(Launch.texts(home).toString(), Launch.texts(home).contains(home.getString(R.string.continue_last_check)));
    }
}
