/*
 * Hosts the screen for one stock-taking plan passed in the intent, with a title bar, check,
 * recheck and finish indicators, and a delete action. The fragment it shows depends on the plan's
 * type, its creator and the state of its participants. refreshPlan is the central step: it pops
 * the current fragment, loads entry data into the shared StockTakingPlanState, finds any recheck
 * child plan and opens the matching fragment. Back presses, activity results and query replies all
 * lead back to refreshPlan. Server replies arrive on the event bus and are matched by tag, which
 * onCreate prefixes per plan type. Exits go through exitWithResult, which sets result 1 and may
 * return to the check home.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.newCheck.CheckCleaner;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectStartFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckWelcomeFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckingFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseHolder;
import cn.valririo.www.order.StockTakingApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NewCheckEvent;
import app.util.ListUtils;
import app.log.Logger;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProgressActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.check_tv)
    TextView checkTv;
    @Bind(R.id.recheck_tv)
    TextView recheckTv;
    @Bind(R.id.finish_tv)
    TextView finishTv;
    @Bind(R.id.status_dv)
    View statusDv;
    @Bind(R.id.content_ll)
    FrameLayout contentFl;
    @Bind(R.id.title_arrow_iv)
    ImageView titleArrowIv;
    @Bind(R.id.status_ll)
    LinearLayout statusLl;

    /**
     * Shown while a remote delete runs. Its tag matches the delete request.
     */
    private LoadingDialog loadingDialog;
    /**
     * Error code of the last failed delete reply. onLoadingEvent reads and clears it.
     */
    private Integer errorCode;
    /**
     * Set when a plan query reply arrives while the activity is not active. onResume then
     * refreshes once and clears it.
     */
    private boolean pendingReload;

    /**
     * Taken from the CHECK_AFTER_JOIN extra, and cleared when the project start page is opened.
     */
    public boolean checkAfterJoin;
    /**
     * Taken from the from extra, and 0 when that extra is absent.
     */
    public int fromSource;
    /**
     * The recheck child plan found by refreshPlan. When non-null, it sends group plans into the
     * recheck flow and stops back presses from rebuilding the recheck page.
     */
    private SyncStockTakingPlan checkPlan;
    /**
     * The plan being shown. Query replies replace it, and so does a successful result for request
     * 185.
     */
    private SyncStockTakingPlan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored is set, the method returns before the layout, the binding and the bus
        // registration.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_check_progress);
        ButterKnife.bind(this);
        registerBus();

        Intent intent = getIntent();
        // The plan extra is required, because its type is read right away.
        plan = (SyncStockTakingPlan) intent.getSerializableExtra("plan");
        fromSource = getIntent().getIntExtra("from", 0);
        checkAfterJoin = getIntent().getBooleanExtra("CHECK_AFTER_JOIN", false);
        // Extends the inherited tag with a prefix per plan type, so bus replies to this screen's
        // requests can be told apart. Any other type keeps the tag unchanged.
        switch (plan.getPlanType()) {
            case 1:
                tag += "multi-";
                break;
            case 2:
                tag += "group-";
                break;
            case 3:
                tag += "sub-";
                break;
            case -9999:
                tag += "local-ctg-";
                break;
            case -9998:
                tag += "local-brand-";
                break;
        }

        // Must come after binding, because refreshPlan writes to the bound views.
        refreshPlan();

        // The check step is always marked active on entry.
        checkTv.setActivated(true);
        titleTv.setOnClickListener(onClickListener);
        rightTv.setOnClickListener(onClickListener);
    }

    @Override
    public void onTitleLeftClick(View v) {
        // On the recheck page, a pending finish state is left first. If there is no recheck plan
        // and the plan's adjust data is null or 0, the page is rebuilt instead of being left. When
        // differences are pending, the empty branch falls through to the normal back handling.
        if (currentFragment instanceof RecheckAndFinishFragment) {
            /*如果是盘点差异或者数据提交流程，这里需要处理一些特殊处理*/
            if (finishTv.isActivated()) {
                finishTv.setActivated(false);
                ((RecheckAndFinishFragment) currentFragment).exitFinishState();
                return;
            }
            /*没有待处理的差异，刷新页面*/
            if (checkPlan != null || (plan.getAdjustDataCount() != null && plan.getAdjustDataCount() != 0)) {

            } else {
                recheckTv.setActivated(false);
                refreshPlan();
                return;
            }
        } else if (currentFragment instanceof CheckCommitFragment) {
            /*从提交页面返回时刷新页面*/
            finishTv.setActivated(false);
            // Leaving the commit page clears the finish step and rebuilds the page instead of
            // closing the activity.
            refreshPlan();
            return;
        }
        // Every other case leaves through the base class handling.
        super.onTitleLeftClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the refresh that onHttpRespond deferred because a plan update arrived in the
        // background.
        if (pendingReload) {
            pendingReload = false;
            refreshPlan();
        }
        // A NewCheckEvent received earlier triggers a new query for unfinished plans. Category
        // options load for type 2, and the reply is matched by the queryUnCompletePlan tag suffix.
        if (pendingNewCheck) {
            pendingNewCheck = false;
            StockTakingPlanState.loadCategoryOptions(2);
            StockTakingApi.queryUncompletePlans(tag);
            addTag(tag + "queryUnCompletePlan");
        }
    }

    private void refreshPlan() {
        // Removes the fragment on top so that the one opened below replaces it.
        if (currentFragment != null) {
            getFragmentManager().popBackStackImmediate();
        }
        // The delete action starts hidden on each refresh. Only the branches below make it
        // visible, so it never keeps a visibility left from a previous state.
        rightTv.setVisibility(View.INVISIBLE);
        // Loads entry data into the shared state: brands for type -9998, categories for -9999, and
        // category options for every other type.
        if (plan.getPlanType() == -9998) {
            /*品牌盘点相关的逻辑需要加载一次入口数据*/
            StockTakingPlanState.planBrands = StockTakingPlanHelper.getPlanBrands(plan);
        } else if (plan.getPlanType() == -9999) {
            /*分类盘点相关的逻辑需要加载一次入口数据*/
            StockTakingPlanState.initPlanCategories(plan);
        } else {
            StockTakingPlanState.planCategoryOptions = StockTakingPlanHelper.getPlanCategoryOptions(plan);
        }
        // A non-null result means this plan has a recheck child plan.
        checkPlan = StockTakingPlanState.findCheckChildPlan(plan);

        titleTv.setText(plan.getPlanName());
        /*-9999 分类盘点计划*/
        /*-9998 品牌盘点计划*/
        switch (plan.getPlanType()) {
            // For multi-person plans, only the creator with adjust data above 0 goes to the
            // recheck flow. When adjustCount is null or 0, the creator sees the overview, and the
            // early return skips the final check, which would hide nothing for the creator anyway.
            case 1:
                Long adjustCount = plan.getAdjustDataCount();
                /*创建人的多人计划存在差异数据则进入差异处理流程，否则显示计划概览*/
                if (plan.getCreateCashierUid() == RamState.getCashierUid()) {
                    if (adjustCount != null && adjustCount > 0) {
                        updateRightVisibility(false);
                        showRecheckFragment();
                    } else {
                        showOverviewFragment();
                        return;
                    }
                } else {
                    showOverviewFragment();
                }
                break;
            // For group plans, the recheck flow comes first. Next comes the running group page if
            // child plans exist; otherwise the welcome page opens with the delete action shown.
            case 2:
                if (checkPlan != null) {
                    /*存在重盘流程，直接跳转到重盘流程*/
                    showRecheckFragment();
                } else if (ListUtils.isNotEmpty(plan.getChildrenPlans())) {
                    /*已有子计划*/
                    openFragment(GroupCheckingFragment.newInstance(plan));
                } else {
                    /*显示团队盘点向导*/
                    openFragment(GroupCheckWelcomeFragment.newInstance(plan.getPlanType()));
                    rightTv.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                showOverviewFragment();
                break;
            // Local category and brand plans have no recheck step, so its indicator is removed and
            // the finish label is changed.
            case -9999:
            case -9998:
                recheckTv.setVisibility(View.GONE);
                finishTv.setText(R.string.check_progress_2_finish);
                /*显示分类和品牌盘点向导*/
                showOverviewFragment();
                break;
        }
        // Anyone other than the creator does not see the status row or its divider.
        if (plan.getCreateCashierUid() != RamState.getCashierUid()) {
            statusLl.setVisibility(View.GONE);
            statusDv.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the plan overview and the project start page, depending on whether checking
     * has begun. Local plans go straight to the welcome page. For other plans, participants with
     * status 0 or -1 are not counted, and with two or more counted ones checking counts as begun.
     * With exactly one counted participant whose uid is -9998 or the current cashier, checking
     * counts as begun only if its last update is after its join time, or if product_check has rows
     * for this plan and its uid. Example: statuses 0, 1 and -1 leave one counted participant; if
     * that is the cashier, with no updates and no rows, a non-creator gets the start page.
     */
    private void showOverviewFragment() {
        if (plan.getPlanType() == -9999 || plan.getPlanType() == -9998) {
            /*分类盘点和品牌盘点显示盘点向导*/
            openFragment(StockTakingWelcomeFragment.Companion.newInstance(plan));
            rightTv.setVisibility(View.VISIBLE);
            return;
        }
        /*判断是否已有参与人开始盘点*/
        boolean hasActive = true;
        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        if (ListUtils.isNotEmpty(participants)) {
            List<SyncStockTakingPlanParticipant> activeParticipants = new ArrayList<>(participants.size());
            for (SyncStockTakingPlanParticipant participant : participants) {
                if (participant.getStatus() != 0 && participant.getStatus() != -1) {
                    activeParticipants.add(participant);
                }
            }

            if (activeParticipants.size() <= 1) {
                /*最多只有一个有效参与人时，判断其是否已有盘点数据*/
                if (!ListUtils.isNotEmpty(activeParticipants)) {
                    /*没有有效参与人则显示计划信息页面*/
                    openFragment(PlanOverviewFragment.newInstance(plan));
                    // Returns before updateRightVisibility, so the delete action keeps whatever
                    // state refreshPlan left it in.
                    return;
                }
                long uid = activeParticipants.get(0).getParticipantUid();
                // A single counted participant with any other uid leaves hasActive true without
                // this check.
                if (uid == -9998L || uid == RamState.getCashierUid()) {
                    boolean updated = activeParticipants.get(0).getLastUpdateTime().compareTo(activeParticipants.get(0).getJoinTime()) > 0 ||
                            DatabaseHolder.queryCount(
                                    "product_check",
                                    "planUid=? AND participantUid=?",
                                    new String[]{"" + plan.getUid(), "" + activeParticipants.get(0).getUid()}
                            ) > 0;
                    if (!updated) {
                        hasActive = false;
                    }
                }
            }
        } else {
            /*没有参与人则视为未开始*/
            hasActive = false;
        }

        // The creator always gets the overview. Anyone else sees the start page only when checking
        // has not begun, and checkAfterJoin is then cleared.
        if (hasActive || plan.getCreateCashierUid() == RamState.getCashierUid()) {
            /*显示盘点计划信息页面*/
            openFragment(PlanOverviewFragment.newInstance(plan));
        } else {
            /*显示项目开始页面*/
            checkAfterJoin = false;
            openFragment(ProjectStartFragment.newInstance(plan));
        }

        updateRightVisibility(hasActive);
    }

    /**
     * Only ever makes the delete action visible and never hides it. For the creator it always
     * appears on sub plans (3) and multi-person plans (1), and on other types only when checking
     * has not begun. Non-creators never get it here.
     */
    private void updateRightVisibility(boolean hasActive) {
        if (plan.getCreateCashierUid() == RamState.getCashierUid()) {
            if (plan.getPlanType() == 3 || plan.getPlanType() == 1) {
                /*子计划和多人盘点的创建人始终显示删除按钮*/
                rightTv.setVisibility(View.VISIBLE);
            } else if (!hasActive) {
                rightTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks twice before deleting. At each step the listener's onOpenSettings is the confirm
     * callback, and cancel or quit at either step does nothing.
     */
    private void confirmDelete() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.check_delete_confirm);
        dialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent extra) {
                ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.check_delete_reconfirm);
                dialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onOpenSettings(Intent extra) {
                        // Local category and brand plans are removed on the device. All others are
                        // deleted through the server.
                        if (plan.getPlanType() == -9999 || plan.getPlanType() == -9998) {
                            deleteLocalPlan();
                        } else {
                            deleteRemotePlan();
                        }
                    }

                    @Override
                    public void onCancel2() {
                    }

                    @Override
                    public void onQuit() {
                    }
                });
                dialog.show(ProgressActivity.this);
            }

            @Override
            public void onCancel2() {
            }

            @Override
            public void onQuit() {
            }
        });
        dialog.show(this);
    }


    /**
     * The reply is handled in onHttpRespond by the DEL_CHECK_PLAN tag suffix, and the loading
     * dialog carries the same tag.
     */
    private void deleteRemotePlan() {
        loadingDialog = LoadingDialog.newInstance(tag + "DEL_CHECK_PLAN", getString(R.string.check_deleting));
        loadingDialog.show(this);
        StockTakingApi.deletePlan(tag, plan.getUid(), RamState.getCashierUid());
    }

    /**
     * Clears local check data, the plan saved in settings, and the shared plan and participant
     * before leaving. Since the plan here is local, exitWithResult also returns to the check home.
     */
    private void deleteLocalPlan() {
        CheckCleaner.clear();
        PosSettings.setCheckPlan(null);
        StockTakingPlanState.plan = null;
        StockTakingPlanState.participant = null;
        exitWithResult();
    }

    /**
     * A title click opens the plan info and hides the arrow until a result for request 197
     * arrives. A click on the right action starts the delete confirmation.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_tv:
                    titleArrowIv.setVisibility(View.INVISIBLE);
                    ActivityNavigator.showPlanInfo(ProgressActivity.this, plan);
                    break;
                case R.id.right_tv:
                    /*删除项目*/
                    confirmDelete();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof RecheckAndFinishFragment) {
                /*如果是盘点差异或者数据提交流程，这里需要处理一些特殊处理*/
                if (finishTv.isActivated()) {
                    finishTv.setActivated(false);
                    ((RecheckAndFinishFragment) currentFragment).exitFinishState();
                    return true;
                }
                /*没有待处理的差异，刷新页面*/
                if (checkPlan != null || (plan.getAdjustDataCount() != null && plan.getAdjustDataCount() != 0)) {

                } else {
                    recheckTv.setActivated(false);
                    refreshPlan();
                    return true;
                }
            } else if (currentFragment instanceof CheckCommitFragment) {
                /*从提交页面返回时刷新页面*/
                finishTv.setActivated(false);
                refreshPlan();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each known request code returns early, so only codes not handled here reach the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ProgressActivity onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Success reloads from StockTakingPlanState.plan. Codes 6012 or 6021 leave to the check
        // home.
        if (requestCode == 185) {
            if (resultCode == RESULT_OK) {
                /*重新刷新页面数据*/
                plan = StockTakingPlanState.plan;
                refreshPlan();
            } else if (resultCode == 6012 || resultCode == 6021) {
                ActivityNavigator.backToCheckHome(this);
                finish();
            }
            return;
        }
        // Success starts stock taking with the plan from the result extra. Codes 6013 or 6021
        // leave to the check home.
        if (requestCode == 189) {
            if (resultCode == RESULT_OK) {
                SyncStockTakingPlan syncStockTakingPlan = (SyncStockTakingPlan) data.getSerializableExtra("plan");
                ActivityNavigator.startStockTaking(this, syncStockTakingPlan, true);
            } else if (resultCode == 6013 || resultCode == 6021) {
                ActivityNavigator.backToCheckHome(this);
                finish();
            }
            return;
        }
        // Result 1 closes this activity with result 1 unless the plan type is 4, and multi-person
        // plans also go home. Result 129 marks the finish step and opens the commit page. Any
        // other result refreshes the welcome page's button, or else queries unfinished plans
        // again.
        if (requestCode == 192) {
            if (resultCode == 1 && plan.getPlanType() != 4) {
                if (plan.getPlanType() == 1) {
                    ActivityNavigator.backToCheckHome(this);
                }
                setResult(1);
                finish();
            } else if (resultCode == 129) {
                showFinishState();
                openFragment(CheckCommitFragment.newInstance());
            } else {
                if (currentFragment instanceof StockTakingWelcomeFragment) {
                    ((StockTakingWelcomeFragment) currentFragment).refreshButtonText();
                    return;
                }
                // Loads category options using the shared plan's type, not the type of this
                // activity's plan.
                StockTakingPlanState.loadCategoryOptions(StockTakingPlanState.plan.getPlanType());
                StockTakingApi.queryUncompletePlans(tag);
                addTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            }
            return;
        }
        // Result 1 goes home. Any other result queries unfinished plans again, with type 2
        // category options.
        if (requestCode == 188) {
            if (resultCode == 1) {
                ActivityNavigator.backToCheckHome(this);
                finish();
            } else {
                StockTakingPlanState.loadCategoryOptions(2);
                StockTakingApi.queryUncompletePlans(tag);
                addTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            }
            return;
        }
        if (requestCode == 129) {
            return;
        }
        if (requestCode == 197) {
            titleArrowIv.setVisibility(View.VISIBLE);
            return;
        }
        // Puts this activity's plan back into the shared state before the base class handles the
        // result.
        if (requestCode == 131 && plan != null) {
            StockTakingPlanState.plan = plan;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (isFinishing()) {
            return;
        }
        if (respondData.getTag().equals(tag + "queryUnCompletePlan")) {
            if (respondData.isSuccess()) {
                SyncStockTakingPlan[] planArray = (SyncStockTakingPlan[]) respondData.getResult();
                // A missing or empty list leaves the page unchanged.
                if (planArray == null || planArray.length <= 0) {
                    return;
                }
                // Only the first unfinished plan is used. plan is cleared, then set from that plan
                // for types 1 and 2; for sub plans (3) it is set to the child with the same uid.
                // For other types it stays null.
                SyncStockTakingPlan updatePlan = planArray[0];
                int originPlanType = plan.getPlanType();
                long planUid = plan.getUid();
                plan = null;
                if (originPlanType == 1 || originPlanType == 2) {
                    plan = updatePlan;
                    StockTakingPlanState.plan = plan;
                } else if (originPlanType == 3) {
                    List<SyncStockTakingPlan> childrenPlans = updatePlan.getChildrenPlans();
                    if (ListUtils.isNotEmpty(childrenPlans)) {
                        for (SyncStockTakingPlan itemPlan : childrenPlans) {
                            if (itemPlan.getUid() == planUid) {
                                plan = itemPlan;
                                break;
                            }
                        }
                    }
                }

                /*计划已不在未完成列表中*/
                if (plan == null) {
                    // A plan that is no longer found in the reply ends the activity. Since plan is
                    // null, exitWithResult also returns home.
                    exitWithResult();
                    return;
                }

                // A sub plan with status 20 is closed out: local check data is cleared and the
                // activity exits. exitWithResult does not go home for type 3, so users other than
                // the parent plan's creator are sent home here.
                if (plan.getPlanType() == 3 && plan.getStatus() == 20) {
                    CheckCleaner.clear();
                    exitWithResult();
                    if (updatePlan.getCreateCashierUid() != RamState.getCashierUid()) {
                        ActivityNavigator.backToCheckHome(this);
                    }
                    return;
                }

                /*页面不在前台时延迟到onResume刷新*/
                if (isActive) {
                    // Rebuilds now if the activity is active; otherwise marks pendingReload for
                    // onResume.
                    refreshPlan();
                } else {
                    pendingReload = true;
                }
            }
        } else if (respondData.getTag().equals(tag + "DEL_CHECK_PLAN")) {
            // Turns the delete reply into a LoadingEvent with the same tag. Success gives status 1
            // with the deleted message; failure gives status 2 with the error message and keeps
            // the error code for onLoadingEvent.
            Logger.debug(this + getString(R.string.check_deleted));
            LoadingEvent event = new LoadingEvent();
            event.setTag(respondData.getTag());
            if (respondData.isSuccess()) {
                event.setStatus(1);
                event.setMsg(getString(R.string.check_deleted));
            } else {
                event.setStatus(2);
                event.setMsg(respondData.getAllErrorMessage());
                errorCode = respondData.getErrorCode();
            }
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Set by onNewCheckEvent and consumed once in onResume, so the new query waits until the
     * activity is resumed.
     */
    private boolean pendingNewCheck = false;

    @Subscribe
    public void onNewCheckEvent(NewCheckEvent event) {
        pendingNewCheck = true;
    }

    /**
     * Sets result 1 and finishes. It returns to the check home unless the current plan is a sub
     * plan (type 3), so a null plan always goes home.
     */
    private void exitWithResult() {
        setResult(1);
        finish();
        if (plan == null || plan.getPlanType() != 3) {
            ActivityNavigator.backToCheckHome(this);
        }
    }

    /**
     * Acts on the delete flow's LoadingEvent by its callback code. Code 1 exits and reports that
     * the plan was deleted. Code 2 exits only when the stored error code is 6012 or 6013, clearing
     * it first; other failures keep the activity open.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event.getTag().equals(tag + "DEL_CHECK_PLAN")) {
            if (event.getCallBackCode() == 1) {
                Logger.debug(this + ": " + event.getTag());
                exitWithResult();
                RamState.checkNotifier.notifyPlanDeleted();
            }
            if (event.getCallBackCode() == 2) {
                if (errorCode != null && (errorCode == 6012 || errorCode == 6013)) {
                    errorCode = null;
                    exitWithResult();
                }
            }
        }
    }

    /**
     * 显示详情流程的差异处理
     */
    public void showRecheckFragment() {
        // Marks the recheck step, then replaces any current fragment with the recheck page.
        recheckTv.setActivated(true);
        if (currentFragment != null) {
            getFragmentManager().popBackStackImmediate();
        }
        openFragment(RecheckAndFinishFragment.newInstance());
    }

    /**
     * 显示详情流程的结果确认
     */
    public void showFinishState() {
        // Marks the finish step and clears categoryLoaded in the shared state.
        finishTv.setActivated(true);
        StockTakingPlanState.categoryLoaded = false;
    }

    public void resetAndExit() {
        // Resets lastSyncUid to 0 before closing with RESULT_OK.
        StockTakingApi.lastSyncUid = 0;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Lets other classes rebuild the page through refreshPlan.
     */
    public void reload() {
        refreshPlan();
    }
}
