/*
 * Tests the sale screen's stock-taking entry, which leads to one of three screens depending on the
 * shop's unfinished plans: mode selection, the progress screen or a join screen. Two public
 * helpers are shared with other tests. mainOfStockTaker deletes every unfinished plan so each test
 * starts with none, and checkData walks the menu to the data-get screen. Some tests create plans
 * through the screens and others through SignedInShop.stub calls, then drive counting, committing
 * and leaving. Results are checked by querying the shop again through the same stub calls.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkMainActivityTest;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivityTest;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckDataGetActivityTest {

    /** The sale screen's menu entry 6 (stock-taking), which downloads the stock and looks for an unfinished plan. */
    public static Activity checkData(Activity main) throws Exception {
        // The left icon opens the menu screen; its started intent is taken and dropped so that
        // following main afterwards reaches the screen that menu entry 6 opens.
        main.findViewById(R.id.left_iv).performClick();
        shadowOf(main).getNextStartedActivity();
        // Answers the menu with RESULT_OK and extra menu=6, as if the stock-taking entry had been
        // tapped.
        DiscardProductListActivityTest.answer(main, Activity.RESULT_OK, new Intent().putExtra("menu", 6));
        Activity get = Launch.follow(main, 1);
        // the sale screen goes behind it and stops taking scans
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The data-get screen gets window focus and then three idle steps, so its download and
        // plan lookup have run before the caller follows it to the next screen.
        get.onWindowFocusChanged(true);
        Launch.idle(3);
        return get;
    }

    /** The signed-in sale screen, its cashier allowed to take stock. */
    public static Activity mainOfStockTaker() throws Exception {
        // Mode -1 is passed to the shared helper unchanged.
        Activity main = DiscardProductListActivityTest.mainInMode(-1);
        // plans that earlier tests left unfinished are deleted by their creators
        JSONArray plans = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/stockTaking/queryUnCompletePlan",
                "{\"account\":\"demo\"}")).getJSONArray("data");
        // Each plan is deleted using its own createCashierUid as the current cashier. An empty
        // data array skips the loop, leaving nothing to delete.
        for (int i = 0; i < plans.length(); i++) {
            SignedInShop.stub("valririo-api2/pos/v1/stockTaking/delPlan", "{\"account\":\"demo\",\"planUid\":"
                    + plans.getJSONObject(i).getLong("uid") + ",\"currentCashierUid\":" + plans.getJSONObject(i).getLong("createCashierUid") + "}");
        }
        return main;
    }

    /**
     * Creates a plan through the first mode, then enters again; with the new plan still
     * unfinished, the entry leads to progress instead of mode selection.
     */
    @Test
    public void planCreatedWhenNoneIsOpenShowsItsProgress() throws Exception {
        Activity main = mainOfStockTaker();
        Activity select = Launch.follow(checkData(main), 1);
        ((ListView) select.findViewById(R.id.mode_ls)).performItemClick(null, 0, 0);
        Activity create = Launch.follow(select, 1);
        ((TextView) create.findViewById(R.id.name_et)).setText("月末盘点");
        create.findViewById(R.id.next_btn).performClick();
        // Two idle steps let the create request reach the shop before the entry is opened a second
        // time from the same sale screen.
        Launch.idle(2);
        // the next time, the unfinished plan opens its progress screen
        Activity progress = Launch.follow(checkData(main), 1);
        assertEquals(ProgressActivity.class, progress.getClass());
        assertTrue(Launch.texts(progress).contains("月末盘点"));
    }

    @Test
    public void categoryPlanCreatedFromTheSaleScreenIsCountedAndCommitted() throws Exception {
        Activity get = checkData(mainOfStockTaker());
        Activity select = Launch.follow(get, 1);
        ((ListView) select.findViewById(R.id.mode_ls)).performItemClick(null, 2, 2); // category check
        // The category plan is created by WkMainActivityTest's helper; back then returns from the
        // selection screen to the data-get screen, which goes on to progress.
        WkMainActivityTest.drinksPlanCreated(select);
        WkMainActivityTest.back(get, select);

        // the created plan goes on to its progress, whose welcome page starts counting
        Activity progress = Launch.follow(get, 1);
        assertEquals(ProgressActivity.class, progress.getClass());
        progress.findViewById(R.id.start_btn).performClick();
        Activity checking = Launch.follow(progress, 1);
        // The two drinks are counted 7 and 9, in this order, and each scan opens and closes its
        // own count screen.
        CheckingModeActivityTest.scanAndCount(checking, "6921168509256", "7");
        CheckingModeActivityTest.scanAndCount(checking, "6928804011142", "9");
        checking.findViewById(R.id.commit_tv).performClick();
        WkMainActivityTest.back(progress, checking);
        // After the checking screen's commit and return, progress offers a direct commit that asks
        // for confirmation on its own screen.
        progress.findViewById(R.id.direct_commit_btn).performClick();
        Activity ask = Launch.follow(progress, 1);
        ask.findViewById(R.id.ok_btn).performClick();
        WkMainActivityTest.back(progress, ask);
        Launch.idle(3);
        // Three idle steps let the upload finish; progress closing is the sign that the commit
        // went through.
        assertTrue(progress.isFinishing());

        // the shop took the counted stock of both drinks
        JSONArray stocks = new JSONObject(SignedInShop.stub("valririo-api2/auth/pad/products/get/stock/",
                "{\"account\":\"demo\",\"limitStartId\":0,\"limitSize\":2}")).getJSONArray("data");
        // With limitStartId 0 and limitSize 2 the shop returns its first two products, which this
        // test expects to be the two drinks counted above, in scan order.
        assertEquals(7, stocks.getJSONObject(0).getInt("stock")); // 农夫山泉
        assertEquals(9, stocks.getJSONObject(1).getInt("stock")); // 可口可乐
    }

    @Test
    public void joinedCashierCountsAndCommits() throws Exception {
        Activity main = mainOfStockTaker();
        // a whole-shop plan that another cashier (10002) created
        long planUid = System.currentTimeMillis();
        // The plan is created directly through the shop by cashier 10002, so the signed-in cashier
        // finds someone else's plan and is offered the join screen.
        SignedInShop.stub("valririo-api2/pos/v1/stockTaking/createPlan", "{\"account\":\"demo\",\"plan\":{\"uid\":" + planUid
                + ",\"planName\":\"全店盘点\",\"planType\":1,\"createCashierUid\":10002}}");
        Activity get = checkData(main);
        Activity join = Launch.follow(get, 1);
        join.findViewById(R.id.join_btn).performClick();
        Launch.idle(2);
        // Robolectric does not deliver activity results by itself, so the join screen's result
        // code and intent are fed back against the intent that get started.
        shadowOf(get).receiveResult(shadowOf(get).getNextStartedActivityForResult().intent,
                shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        Activity progress = Launch.follow(get, 1);
        progress.findViewById(R.id.start_btn).performClick();
        Activity checking = Launch.follow(progress, 1);
        CheckingModeActivityTest.scanAndCount(checking, "6921168509256", "12");
        checking.findViewById(R.id.commit_tv).performClick();
        Launch.idle(1);
        Activity confirm = Launch.follow(checking, 1);
        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(checking).receiveResult(shadowOf(checking).getNextStartedActivityForResult().intent,
                shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Launch.idle(3);
        // RESULT_OK on the checking screen shows the count was uploaded after the confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(checking).getResultCode());
        // the shop holds the count under the joined cashier's participation
        JSONArray counted = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/stockTaking/queryStockTakingData",
                "{\"account\":\"demo\",\"stockTakingPlanUid\":" + planUid + ",\"participantUid\":"
                        + StockTakingPlanState.participant.getUid() + "}")).getJSONArray("data");
        assertEquals(1, counted.length());
        // 200001 is the shop's product uid for the barcode scanned above; the count of 12 is
        // stored under it.
        assertEquals(200001L, counted.getJSONObject(0).getLong("productUid"));
        assertEquals(12, counted.getJSONObject(0).getInt("takingStock"));

        // counting again, the joined cashier leaves the plan from the menu (asked twice): the shop
        // drops the cashier's count and marks the cashier out of the plan, and the plan's screens close
        shadowOf(progress).receiveResult(shadowOf(progress).getNextStartedActivityForResult().intent,
                shadowOf(checking).getResultCode(), shadowOf(checking).getResultIntent());
        Launch.idle(2);
        // The uid is read before leaving and reused for the query afterwards, rather than being
        // read from the state again later.
        long participantUid = StockTakingPlanState.participant.getUid();
        progress.findViewById(R.id.start_btn).performClick();
        Activity again = Launch.follow(progress, 1);
        CheckingModeActivityTest.chooseFromMenu(again, R.id.exit_tv);
        // The first of the two confirmations; one idle step lets the second dialog come up.
        Launch.dialogInFront(again).findViewById(R.id.ok_btn).performClick();
        Launch.idle(1);
        Launch.dialogInFront(again).findViewById(R.id.ok_btn).performClick();
        Launch.idle(3);
        assertTrue(again.isFinishing());
        // Leaving ends the checking screen with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(again).getResultCode());
        counted = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/stockTaking/queryStockTakingData",
                "{\"account\":\"demo\",\"stockTakingPlanUid\":" + planUid + ",\"participantUid\":" + participantUid + "}")).getJSONArray("data");
        assertEquals(0, counted.length());
        JSONObject plan = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/stockTaking/queryUnCompletePlan",
                "{\"account\":\"demo\"}")).getJSONArray("data").getJSONObject(0);
        // With all other plans deleted at the start, index 0 is this plan, and its only
        // participant is the cashier who left; -1 is the status expected after leaving.
        assertEquals(-1, plan.getJSONArray("participants").getJSONObject(0).getInt("status"));
    }

    @Test
    public void aCountOfTheOnlyActiveParticipantReopensTheOverview() throws Exception {
        Activity main = mainOfStockTaker();
        // a whole-shop plan of cashier 10002, which cashier 10003 joined first and left again
        long planUid = System.currentTimeMillis();
        SignedInShop.stub("valririo-api2/pos/v1/stockTaking/createPlan", "{\"account\":\"demo\",\"plan\":{\"uid\":" + planUid
                + ",\"planName\":\"全店盘点\",\"planType\":1,\"createCashierUid\":10002}}");
        // The join answers with the new participation in data, whose uid is the participant that
        // exits the plan on the next call.
        long left = new JSONObject(SignedInShop.stub("valririo-api2/pos/v1/stockTaking/cashierJoinPlan",
                "{\"account\":\"demo\",\"stockTakingPlanUid\":" + planUid + ",\"cashierUid\":10003}")).getJSONObject("data").getLong("uid");
        SignedInShop.stub("valririo-api2/pos/v1/stockTaking/participantExitPlan",
                "{\"account\":\"demo\",\"stockTakingPlanUid\":" + planUid + ",\"participantUid\":" + left + "}");
        Activity get = checkData(main);
        Activity join = Launch.follow(get, 1);
        join.findViewById(R.id.join_btn).performClick();
        Launch.idle(2);
        shadowOf(get).receiveResult(shadowOf(get).getNextStartedActivityForResult().intent,
                shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        Activity progress = Launch.follow(get, 1);
        progress.findViewById(R.id.start_btn).performClick();
        Activity checking = Launch.follow(progress, 1);
        // The count stays on the till and is not committed before the entry is opened again.
        CheckingModeActivityTest.scanAndCount(checking, "6921168509256", "12");
        // with a count kept on the till, the plan opens on its overview, not on the start page
        Activity again = Launch.follow(checkData(main), 1);
        assertEquals(ProgressActivity.class, again.getClass());
        // One of the plan's two participants is still active, the one who just counted; the one
        // who left is not.
        assertTrue(Launch.texts(again).contains("参与人: 1/2"));
    }
}
