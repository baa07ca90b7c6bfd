/*
 * Shows the chosen sub plan name and categories for a last check, then builds a new plan record on
 * the device and sends it to the server. The parent is the plan held in StockTakingPlanState, so
 * it must be set before this screen opens; otherwise creation stops with a failure message. The
 * server's answer comes back on the event bus. Only success or error code 6012 closes the screen,
 * each with its own result code; any other error shows its message and keeps the screen open.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.DateUtil;
import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.StockTakingApi;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 确认创建多人盘点子计划（request 186）："PLAN_NAME" 名称，"subprojectCategories" 负责的分类。
 * Confirm creates a sub plan (type 3) under the current group plan, one category scope per
 * chosen category; RESULT_OK when the server accepts it, 6012 passed up when the server answers
 * with that code.
 */
public class GroupPprojectCreateConfirmActivity extends BaseActivity {

    /** Scope type of a category scope. */
    static final int SCOPE_TYPE_CATEGORY = 1;

    /**
     * The categories picked on the previous screen, read from the intent. This is never null after
     * onCreate, because a missing extra becomes an empty list.
     */
    private List<SdkCategoryOption> categories;
    private String planName;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_project_create_confirm);
        registerBus();

        planName = getIntent().getStringExtra("PLAN_NAME");
        // The extra is read as a Serializable and cast without a type check, hence the suppression
        // on onCreate.
        categories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subprojectCategories");
        if (categories == null) {
            categories = new ArrayList<>();
        }
        List<String> names = new ArrayList<>(categories.size());
        for (SdkCategoryOption option : categories) {
            names.add(option.getSdkCategory().getName());
        }
        // Same layout as the category / brand check confirmations.
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.confirm_create);
        ((TextView) findViewById(R.id.project_name_tv)).setText(planName);
        ((ListView) findViewById(R.id.lv)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        // The modify text closes this screen with a cancel, so the category selection screen stays
        // open for changes.
        findViewById(R.id.mdf_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlan();
            }
        });
    }

    private void createPlan() {
        SyncStockTakingPlan parent = StockTakingPlanState.plan;
        if (parent == null) {
            showShortMessage(R.string.check_created_fail);
            return;
        }
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        // The plan uid is generated on the device, so each scope below can refer to it before
        // anything is sent.
        plan.setUid(NumberUtils.generateUid());
        plan.setParentPlanUid(parent.getUid());
        plan.setPlanName(planName);
        plan.setPlanType(3);
        plan.setCreateCashierUid(RamState.cashierData.getLoginCashier().getUid());
        // One timestamp is used for start, create and end, so all three values match exactly.
        Date now = DateUtil.getDateTime();
        plan.setStartTime(now);
        plan.setCreateTime(now);
        plan.setEndTime(now);
        List<SyncStockTakingPlanScope> scopes = new ArrayList<>(categories.size());
        for (SdkCategoryOption option : categories) {
            SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
            scope.setUid(NumberUtils.generateUid());
            // Each scope is tied to the new plan through the plan's uid and keyed by the category
            // uid. With two categories chosen, the plan carries two scopes.
            scope.setStockTakingPlanUid(plan.getUid());
            scope.setScopeType(SCOPE_TYPE_CATEGORY);
            scope.setEntityKey(option.getCategoryUid());
            scopes.add(scope);
        }
        plan.setScopes(scopes);

        StockTakingApi.createPlan(tag, plan);
        addTag(tag + "createPlan");
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        if (!(tag + "createPlan").equals(apiRespondData.getTag())) {
            return;
        }
        dismissLoading();
        if (apiRespondData.isSuccess()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        showShortMessage(apiRespondData.getAllErrorMessage());
        Integer errorCode = apiRespondData.getErrorCode();
        // The null check guards the unboxing of the Integer code. Any other failure code leaves
        // the screen open so the user can retry.
        if (errorCode != null && errorCode == 6012) {
            setResult(6012);
            finish();
        }
    }
}
