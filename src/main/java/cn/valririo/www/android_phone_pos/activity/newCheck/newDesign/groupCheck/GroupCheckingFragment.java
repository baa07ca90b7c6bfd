/*
 * Builds the list of a multi-person plan's sub plans from the plan passed in the arguments, and
 * routes each tap by the sub plan's status. Children of type 4 are filtered out first. The row
 * texts and the click handler both index that filtered list, so positions match. Missing arguments
 * or a plan without children give an empty list, and the empty view is shown instead.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 多人盘点进行中：列出计划的子计划（名称与状态），点一个加入它去盘点 (ProjectJoinActivity), or, when
 * it is committed, see what it counted (SubCommittedProjectActivity);
 * "新建子计划" starts another sub plan (ProjectCreateActivity, type 3). The final-check child
 * (type 4) is not listed.
 */
public class GroupCheckingFragment extends BaseFragment {

    private static final String ARG_PLAN = "plan";

    public static GroupCheckingFragment newInstance(SyncStockTakingPlan plan) {
        GroupCheckingFragment fragment = new GroupCheckingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAN, plan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_group_checking, container, false);
        // The plan comes from the Serializable argument written by newInstance. Without arguments,
        // plan stays null and the loop below is skipped.
        SyncStockTakingPlan plan = getArguments() == null ? null : (SyncStockTakingPlan) getArguments().getSerializable(ARG_PLAN);

        // Declared final so the click listener can read it. It must be the same filtered list the
        // adapter rows were built from, or a tap would open the wrong sub plan.
        final List<SyncStockTakingPlan> children = new ArrayList<>();
        if (plan != null && plan.getChildrenPlans() != null) {
            for (SyncStockTakingPlan child : plan.getChildrenPlans()) {
                if (child.getPlanType() != 4) {
                    children.add(child);
                }
            }
        }
        List<String> rows = new ArrayList<>(children.size());
        for (SyncStockTakingPlan child : children) {
            // Each row is the sub plan name, four spaces, then a status word. Status 20 gives the
            // committed text and any other status gives the checking text; for example, sub plan
            // "A" with status 20 shows "A    " followed by the committed string.
            rows.add(child.getPlanName() + "    " + getString(child.getStatus() == 20 ? R.string.sub_check_committed : R.string.sub_check_checking));
        }

        ListView subPlanLs = contentView.findViewById(R.id.sub_plan_ls);
        subPlanLs.setEmptyView(contentView.findViewById(R.id.empty_tv));
        subPlanLs.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        subPlanLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a committed sub plan opens what it counted (SubCommittedProjectActivity)
                if (children.get(position).getStatus() == 20) {
                    // The fragment itself is passed here, unlike the join call below, which passes
                    // the activity.
                    ActivityNavigator.openSubCommittedProject(GroupCheckingFragment.this, children.get(position));
                    return;
                }
                ActivityNavigator.openProjectJoin(getActivity(), children.get(position));
            }
        });
        contentView.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same creation entry as the welcome guide, with sub plan type 3.
                ActivityNavigator.openProjectCreate(getActivity(), 3);
            }
        });
        return contentView;
    }
}
