package cn.valririo.www.android_phone_pos.activity.newCheck;

import android.app.Activity;

import app.customer.StockTakingApi;
import app.data.dao.CategoryCheckCounter;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingCommitter;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * 盘点页面的提交与清理。As an object it drives the commit of the checking screen
 * ({@link StockTakingCommitter}: permission and confirmation, paged upload, completion) for the
 * plan in {@link StockTakingPlanState}; the screen implements {@link #onReload()} to refresh its
 * data after a commit that does not end the check.
 * <p>
 * Statically, {@link #clearCache()} drops what this device counted for the current plan and the
 * downloaded stock copy, and {@link #clear()} also forgets the plan state.
 */
public abstract class CheckCleaner extends StockTakingCommitter {

    private final Activity activity;
    private boolean finishOnDone;

    /** fromType is the checking screen's "from" (1: shortfall check, which commits with the hint). */
    public CheckCleaner(BaseActivity activity, int fromType) {
        super(activity, fromType);
        this.activity = activity;
    }

    /** Reloads the checking screen's data. */
    public abstract void onReload();

    /** Asks for permission and confirmation, then commits (the confirmation answers under 195). */
    public void commitCheck() {
        syncPlan();
        int planType = StockTakingPlanState.plan.getPlanType();
        // category and brand checks are committed on the progress screen's commit page (result 129)
        if (planType == -9999 || planType == -9998) {
            activity.setResult(129);
            activity.finish();
            return;
        }
        checkAuthAndCommit();
    }

    /** The confirmation's answer: checked is its option (sync the stock afterwards); the upload starts. */
    public void applyCheckResult(boolean checked) {
        syncPlan();
        setNeedStockSync(checked);
        startCommit();
    }

    /** The commit ends the check (final check plan): the screen closes when it is done. */
    public void finishChecked() {
        finishOnDone = true;
    }

    /** The check goes on after the commit: the screen reloads when it is done. */
    public void refreshChecks() {
        finishOnDone = false;
    }

    @Override
    public void onStockTakingFinished() {
        if (finishOnDone) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            onReload();
        }
    }

    /** The committer works on StockTakingManager's plan; it is the checking screen's plan. */
    private static void syncPlan() {
        StockTakingManager.currentPlan = StockTakingPlanState.plan;
        StockTakingManager.currentParticipant = StockTakingPlanState.participant;
    }

    public static void clearCache() {
        SyncStockTakingPlan plan = StockTakingPlanState.plan;
        if (plan != null) {
            CategoryCheckCounter.getInstance().deleteWhere("planUid=? AND participantUid=?",
                new String[]{String.valueOf(plan.getUid()), String.valueOf(StockTakingPlanState.getParticipantUid())});
        }
        StockTakingApi.clearStockCache();
    }

    public static void clear() {
        clearCache();
        StockTakingPlanState.clear();
    }
}
