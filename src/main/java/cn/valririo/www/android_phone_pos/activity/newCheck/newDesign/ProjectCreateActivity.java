/*
 * Lets the user name a new stock-taking plan, then either creates it on the server or hands the
 * name to another screen, depending on the planType extra. onCreate sets the title and prefills
 * the name, and onViewClicked checks the name before acting. For types 1 and 2 the create
 * request's reply comes back on the event bus into onHttpRespond, which then queries the
 * uncompleted plans, stores the first in StockTakingPlanState and closes with RESULT_OK. For the
 * other handled types the next screen's result returns through onActivityResult and is passed up
 * to this screen's caller.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.RamState;
import cn.valririo.www.order.StockTakingApi;
import cn.valririo.www.http.vo.ApiRespondData;
import app.util.NumberUtils;
import app.util.DeviceUtil;
import app.util.DateUtil;

import com.squareup.otto.Subscribe;

import java.util.Date;

import me.grantland.widget.AutofitTextView;

public class ProjectCreateActivity extends BaseActivity {

    ImageView leftIv;
    AutofitTextView titleTv;
    TextView rightTv;
    EditText nameEt;
    Button nextBtn;

    /**
     * Defaults to 1 and is then read from the intent; only 1, 2, 3, -9999 and -9998 are handled,
     * so any other value leaves the layout's title and text, and a tap then does nothing beyond
     * the empty-name check.
     */
    private int planType = 1;
    private SyncStockTakingPlan plan;
    /**
     * A non-empty PLAN_NAME extra puts the screen in rename mode: the given name is edited and
     * returned to the caller, and no plan is created.
     */
    private String planName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_create);
        ButterKnife.bind(this);
        registerBus();

        planType = getIntent().getIntExtra("planType", 1);
        if (planType == 1) {
            titleTv.setText(R.string.store_check);
        } else if (planType == 2) {
            titleTv.setText(R.string.group_check);
        } else if (planType == 3) {
            titleTv.setText(R.string.sub_check);
        } else if (planType == -9999) {
            titleTv.setText(R.string.wk_ctg_check);
        } else if (planType == -9998) {
            titleTv.setText(R.string.brand_check);
        }

        planName = getIntent().getStringExtra("PLAN_NAME");

        if (!TextUtils.isEmpty(planName)) {
            nameEt.setText(planName);
            nameEt.selectAll();
        } else {
            // With no user the company name is "", so the default name is still formatted instead
            // of failing.
            String companyName = RamState.user == null ? "" : RamState.user.getCompany();
            if (planType == 1) {
                nameEt.setText(getString(R.string.default_project_name_store, companyName));
            } else if (planType == 2) {
                nameEt.setText(getString(R.string.default_project_name_group, companyName));
            } else if (planType == 3) {
                nameEt.setText(getString(R.string.default_project_name_sub, companyName));
            } else if (planType == -9999) {
                nameEt.setText(getString(R.string.default_project_name_ctg, companyName));
            } else if (planType == -9998) {
                nameEt.setText(getString(R.string.default_project_name_brand, companyName));
            }
            // Selecting the whole text lets the first keystroke replace the prefilled name.
            nameEt.selectAll();
        }

        // Posting defers showing the keyboard until the field is attached to the window, which has
        // not happened yet while onCreate runs.
        nameEt.post(new Runnable() {
            @Override
            public void run() {
                DeviceUtil.showSoftInput(nameEt);
            }
        });
    }

    @Override
    protected void onPause() {
        DeviceUtil.hideSoftInput(nameEt);
        super.onPause();
    }

    public void onViewClicked() {
        // Only the character count is checked, so a name made only of spaces passes.
        if (nameEt.length() > 0) {
            if (!TextUtils.isEmpty(planName)) {
                Intent intent = new Intent();
                intent.putExtra("PLAN_NAME", nameEt.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
            if (planType == 1 || planType == 2) {
                plan = new SyncStockTakingPlan();
                plan.setUid(NumberUtils.generateUid());
                plan.setPlanName(nameEt.getText().toString());
                plan.setCreateCashierUid(RamState.cashierData.getLoginCashier().getUid());
                // The time is read once, so start, create and end times hold the same instant.
                Date now = DateUtil.getDateTime();

                plan.setStartTime(now);
                plan.setCreateTime(now);
                plan.setEndTime(now);

                plan.setPlanType(planType);

                // The reply is picked out in onHttpRespond by tag + "createPlan", so this suffix
                // and the one compared there must stay identical; the loading dialog stays until
                // that reply dismisses it.
                StockTakingApi.createPlan(tag, plan);
                addTag(tag + "createPlan");
                showLoadingDefault();
            } else if (planType == 3) {
                // These types create nothing here; the name goes to the next screen, and its
                // outcome comes back through onActivityResult.
                ActivityNavigator.openSubCheck(ProjectCreateActivity.this, nameEt.getText().toString());
            } else if (planType == -9999) {
                ActivityNavigator.openCategoryCheck(ProjectCreateActivity.this, nameEt.getText().toString());
            } else if (planType == -9998) {
                ActivityNavigator.openBrandCheck(ProjectCreateActivity.this, nameEt.getText().toString());
            }
        } else {
            showShortMessage(R.string.input_first);
        }
    }

    /**
     * Receives every ApiRespondData posted on the bus while this activity is registered and
     * handles only replies whose tag equals its own tag plus a known suffix; any other reply is
     * ignored.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        if (respondTag.equals(tag + "createPlan")) {
            dismissLoading();
            if (apiRespondData.isSuccess()) {
                // The new plan is not read from the create reply; the uncompleted plans are
                // queried and the first one becomes the current plan.
                StockTakingApi.queryUncompletePlans(tag);
                addTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            } else {
                showShortMessage(apiRespondData.getAllErrorMessage());
                Integer errorCode = apiRespondData.getErrorCode();
                if (errorCode != null) {
                    // After the error text is shown, 6014 still goes on to query the uncompleted
                    // plans as a success would, 6022 closes the screen and hands the code itself
                    // to the caller as the result code, and any other code keeps the screen open.
                    if (errorCode == 6014) {
                        StockTakingApi.queryUncompletePlans(tag);
                        addTag(tag + "queryUnCompletePlan");
                        showLoadingDefault();
                    } else if (errorCode == 6022) {
                        setResult(6022);
                        finish();
                    }
                }
            }
        } else if (respondTag.equals(tag + "cashierJoinPlan")) {
            dismissLoading();
            if (apiRespondData.isSuccess()) {
                StockTakingPlanState.participant = (SyncStockTakingPlanParticipant) apiRespondData.getResult();
                StockTakingApi.queryUncompletePlans(tag);
                addTag(tag + "queryUnCompletePlan");
                showLoadingRes(R.string.get_stock_taking);
            } else {
                showShortMessage(apiRespondData.getAllErrorMessage());
            }
        } else if (respondTag.equals(tag + "queryUnCompletePlan")) {
            dismissLoading();
            if (apiRespondData.isSuccess()) {
                SyncStockTakingPlan[] sdkStockTakings = (SyncStockTakingPlan[]) apiRespondData.getResult();
                // A null or empty array keeps the screen open with a failure message; when several
                // plans come back, only index 0 is used.
                if (sdkStockTakings == null || sdkStockTakings.length <= 0) {
                    showShortMessage(R.string.check_created_fail);
                } else {
                    StockTakingPlanState.plan = sdkStockTakings[0];
                    // Category options are loaded for the stored plan's type before finishing, so
                    // they are in place when the caller reads StockTakingPlanState.
                    StockTakingPlanState.loadCategoryOptions(StockTakingPlanState.plan.getPlanType());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                showShortMessage(apiRespondData.getAllErrorMessage());
                // No result is set here, so the caller gets RESULT_CANCELED.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK returns this screen's own launch intent as its data, 6012 is relayed with no
        // data, and any other result code leaves this screen open.
        if (requestCode == 187
                || requestCode == 260
                || requestCode == 262) {// 将子页面的结果向上传递
            if (resultCode == Activity.RESULT_OK) {// 正常完成
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (resultCode == 6012) {
                setResult(6012);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
