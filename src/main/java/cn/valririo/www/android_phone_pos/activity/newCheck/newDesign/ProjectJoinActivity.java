/*
 * Shows a stock-taking plan passed in the intent, with its name, creator and creation time and,
 * for type 3, its category range, and lets the current cashier join it. Whether the join button is
 * enabled depends on the INTENT_CASHIER_HAS_JOINED flag, on the shared current plan having a child
 * plan, and on this plan's adjust data count. A tap either sends a join request, whose bus reply
 * stores the participant in StockTakingPlanState and returns the plan with that participant added,
 * or, for type 2, opens ProgressActivity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.RamState;
import cn.valririo.www.order.StockTakingApi;
import app.data.dao.CashierDao;
import cn.valririo.www.http.vo.ApiRespondData;
import app.util.DateUtil;
import app.util.ListUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProjectJoinActivity extends BaseActivity {

    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    TextView nameTv;
    TextView creatorTv;
    TextView createTimeTv;
    View productRangeDv;
    TextView rangeTv;
    LinearLayout rangLl;
    View checkProgressDv;
    TextView progressTv;
    LinearLayout checkProgressLl;
    Button joinBtn;
    TextView disableTv;

    /**
     * Required: onCreate dereferences it at once, so starting this screen without a plan extra
     * fails.
     */
    private SyncStockTakingPlan plan;

    private boolean cashierHasJoined;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_check);
        ButterKnife.bind(this);
        registerBus();

        plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        cashierHasJoined = getIntent().getBooleanExtra("INTENT_CASHIER_HAS_JOINED", false);

        nameTv.setText(plan.getPlanName());
        // The creator's name comes from the local cashier table by uid; when no row matches,
        // creatorTv keeps its layout text.
        ArrayList<SdkCashier> sdkCashierList = CashierDao.getInstance().query("uid=?", new String[]{plan.getCreateCashierUid() + ""});
        if (ListUtils.isNotEmpty(sdkCashierList)) {
            creatorTv.setText(sdkCashierList.get(0).getName());
        }
        createTimeTv.setText(DateUtil.formatDateTime(plan.getCreateTime()));

        // Types 1 and 2 hide the range and progress rows; type 3 hides only the progress row and
        // fills the range; any other type leaves every row and the layout title unchanged.
        switch (plan.getPlanType()) {
            case 1:
                rangLl.setVisibility(View.GONE);
                productRangeDv.setVisibility(View.GONE);
                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);
                titleTv.setText(R.string.store_check);
                break;
            case 2:
                rangLl.setVisibility(View.GONE);
                productRangeDv.setVisibility(View.GONE);
                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);
                titleTv.setText(R.string.group_check);
                break;
            case 3:
                titleTv.setText(plan.getPlanName());
                checkProgressLl.setVisibility(View.GONE);
                checkProgressDv.setVisibility(View.GONE);

                StringBuilder builder = new StringBuilder(256);
                if (ListUtils.isNotEmpty(plan.getScopes())) {
                    for (SyncStockTakingPlanScope scope : plan.getScopes()) {
                        long categoryUid = scope.getEntityKey();
                        // A scope whose entity key matches no loaded option adds nothing, and an
                        // option that appears twice in categoryOptions is listed twice.
                        for (SdkCategoryOption option : StockTakingPlanState.categoryOptions) {
                            if (option.getSdkCategory().getUid() == categoryUid) {
                                builder.append(option.geteShopDisplayName()).append(", ");
                            }
                        }
                    }
                } else {
                    builder.append(AndroidUtil.getString(R.string.all_category)).append(", ");
                }

                // Every entry ends with ", ", so removing the last two characters drops the
                // trailing separator: "Drinks, Snacks, " becomes "Drinks, Snacks". When scopes
                // exist but none match, the builder stays empty and the guard skips the deletion.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                }

                rangeTv.setText(builder.toString());
                break;
        }

        if (cashierHasJoined) {
            joinBtn.setEnabled(false);
            disableTv.setVisibility(View.VISIBLE);
            disableTv.setText(R.string.check_finish_your_job_first);
        } else {
            // The child-plan check uses StockTakingPlanState.plan, the shared current plan, not
            // the plan shown on this screen.
            SyncStockTakingPlan childPlan = StockTakingPlanState.findCheckChildPlan(StockTakingPlanState.plan);
            // A null adjust count counts as none; a child plan or any positive count disables
            // joining and shows disableTv with its layout text.
            if (childPlan != null || (plan.getAdjustDataCount() != null && plan.getAdjustDataCount() > 0)) {
                joinBtn.setEnabled(false);
                disableTv.setVisibility(View.VISIBLE);
            } else {
                joinBtn.setEnabled(true);
                disableTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onViewClicked() {
        joinPlan();
    }

    private void joinPlan() {
        // Types 1 and 3 join directly through the API; type 2 opens ProgressActivity with request
        // code 188; any other type makes the tap do nothing.
        switch (plan.getPlanType()) {
            case 1:
            case 3:
                StockTakingApi.joinPlan(tag, plan.getUid(), RamState.getCashierUid());
                addTag(tag + "cashierJoinPlan");
                showLoadingDefault();
                break;
            case 2:
                Intent intent = new Intent(this, ProgressActivity.class);
                intent.putExtra("plan", plan);
                startActivityForResult(intent, 188);
                break;
        }
    }

    /*
        事件回调部分
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        // The tag is matched by substring, so any reply whose tag contains cashierJoinPlan reaches
        // this branch, not only this screen's tag plus that suffix.
        if (respondTag.contains("cashierJoinPlan")) {
            dismissLoading();
            if (apiRespondData.isSuccess()) {
                StockTakingPlanState.participant = (SyncStockTakingPlanParticipant) apiRespondData.getResult();
                // An existing non-empty participant list gets the new entry appended in place; a
                // null or empty list is replaced by a new list of capacity 1.
                List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
                if (ListUtils.isEmpty(participants)) {
                    participants = new ArrayList<>(1);
                }
                participants.add(StockTakingPlanState.participant);
                plan.setParticipants(participants);

                Intent intent = new Intent();
                // The updated plan goes back in the plan extra, so the caller has the cashier
                // among the participants without reloading.
                intent.putExtra("plan", plan);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showShortMessage(apiRespondData.getAllErrorMessage());
                Integer errorCode = apiRespondData.getErrorCode();
                if (errorCode != null) {
                    // 6013 and 6021 close the screen and pass the code on as the result code; any
                    // other failure keeps the screen open with the error shown.
                    if (errorCode == 6013) {
                        setResult(6013);
                        finish();
                    } else if (errorCode == 6021) {
                        setResult(6021);
                        finish();
                    }
                }
            }
        }
    }
}
