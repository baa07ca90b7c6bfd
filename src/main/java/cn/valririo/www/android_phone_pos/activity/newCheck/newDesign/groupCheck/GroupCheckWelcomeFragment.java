/*
 * Shows the first step of the multi-person count guide and, on start, opens sub plan creation with
 * type 3. The title, detail and button texts are set in code on top of the store project welcome
 * layout.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 多人盘点向导（计划还没有子计划时）：说明步骤，"开始"新建本设备负责的子计划（名称 → 选分类 →
 * 确认，ProjectCreateActivity with plan type 3).
 */
public class GroupCheckWelcomeFragment extends BaseFragment {

    private static final String ARG_PLAN_TYPE = "planType";

    /**
     * Factory that stores the plan type under ARG_PLAN_TYPE in the fragment arguments, which the
     * system keeps when it re-creates the fragment.
     */
    public static GroupCheckWelcomeFragment newInstance(int planType) {
        GroupCheckWelcomeFragment fragment = new GroupCheckWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PLAN_TYPE, planType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_store_project_welcome, container, false);
        ((TextView) contentView.findViewById(R.id.hint_title_tv)).setText(R.string.group_check_step_1);
        ((TextView) contentView.findViewById(R.id.hint_detail_tv)).setText(R.string.group_check_step_1_detail);
        TextView startBtn = contentView.findViewById(R.id.start_btn);
        startBtn.setText(R.string.check_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openProjectCreate(getActivity(), 3);
            }
        });
        return contentView;
    }
}
