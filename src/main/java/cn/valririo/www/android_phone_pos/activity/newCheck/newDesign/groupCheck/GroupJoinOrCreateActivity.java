/*
 * Fetches the unfinished stock-taking plans from the server, keeps those of type 2 and lists them
 * by name so the user can join one or create a new one. The request is sent in onCreate. Its
 * answer arrives on the event bus in onHttpRespond, which fills groupPlans and the adapter
 * together. The activity closes with RESULT_OK only when the join or create screen returns
 * RESULT_OK, and it passes that screen's data through.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.StockTakingApi;

/**
 * 多人盘点：加入进行中的多人盘点计划，或新建一个（request 191）。The unfinished plans are fetched
 * from the server and the multi-person ones (plan type 2) listed; a tap opens the join screen
 * (request 189), "create" the plan-name screen for type 2 (request 185). RESULT_OK from either is
 * passed up with its data ("plan").
 */
public class GroupJoinOrCreateActivity extends BaseActivity {

    /**
     * Holds the plans in the same order as the list rows. The item click handler indexes it by row
     * position, so it must only change together with the adapter.
     */
    private final List<SyncStockTakingPlan> groupPlans = new ArrayList<>();
    private ListView planLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join_or_create);
        // The bus is registered before the request is sent so the answer posted on it can reach
        // onHttpRespond.
        registerBus();

        planLs = findViewById(R.id.plan_ls);
        planLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openProjectCreate(GroupJoinOrCreateActivity.this, 2);
            }
        });
        planLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityNavigator.openProjectJoin(GroupJoinOrCreateActivity.this, groupPlans.get(position));
            }
        });

        // The answer is matched by tag plus the suffix added on the next line; onHttpRespond must
        // compare against the same suffix string.
        StockTakingApi.queryUncompletePlans(tag);
        addTag(tag + "queryUnCompletePlan");
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Answers for other requests on the shared bus are ignored.
        if (!(tag + "queryUnCompletePlan").equals(apiRespondData.getTag())) {
            return;
        }
        dismissLoading();
        // On failure, the previous list and adapter stay as they are; only a message is shown.
        if (!apiRespondData.isSuccess()) {
            showShortMessage(apiRespondData.getAllErrorMessage());
            return;
        }
        // The list is cleared before refilling so a second answer does not duplicate plans. A null
        // result leaves the list empty and shows the empty view.
        groupPlans.clear();
        SyncStockTakingPlan[] plans = (SyncStockTakingPlan[]) apiRespondData.getResult();
        List<String> names = new ArrayList<>();
        if (plans != null) {
            for (SyncStockTakingPlan plan : plans) {
                if (plan.getPlanType() == 2) {
                    groupPlans.add(plan);
                    names.add(plan.getPlanName());
                }
            }
        }
        planLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 189 || requestCode == 185) && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
