/*
 * Shows the first-step hint for a stock-taking plan and, when start is tapped, makes that plan and
 * the current cashier's participant entry the shared StockTakingPlanState before opening the
 * stock-taking screen. The plan comes in through newInstance as a serialized argument and is read
 * back in onCreateView, which also finds the participant.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.RamState;
public class ProjectStartFragment extends BaseFragment {

    @Bind(R.id.hint_title_tv)
    TextView hintTitleTv;
    @Bind(R.id.hint_detail_tv)
    TextView hintDetailTv;
    @Bind(R.id.start_btn)
    Button startBtn;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;

    private SyncStockTakingPlan plan;
    private SyncStockTakingPlanParticipant participant;

    /**
     * Passing the plan as an argument keeps it when the system recreates the fragment from its
     * saved arguments with the no-argument constructor.
     */
    public static ProjectStartFragment newInstance(SyncStockTakingPlan plan) {
        ProjectStartFragment fragment = new ProjectStartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("plan", plan);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // When restored is set, no view is built and the bound fields stay null.
        if (restored) {
            return null;
        }
        contentView = inflater.inflate(R.layout.fragment_store_project_welcome, group, false);
        ButterKnife.bind(this, contentView);
        plan = (SyncStockTakingPlan) getArguments().getSerializable("plan");

        // Only types 1 and 3 set the hint texts; any other type keeps the layout's text.
        int planType = plan.getPlanType();
        if (planType == 1) {
            hintTitleTv.setText(R.string.store_check_step_1);
            hintDetailTv.setText(R.string.store_check_step_1_detail);
        } else if (planType == 3) {
            hintTitleTv.setText(R.string.group_check_step_1);
            hintDetailTv.setText(R.string.group_check_step_1_detail);
        }

        // Picks the first participant whose uid equals the logged-in cashier's; with no match,
        // participant stays null and startCheck stores null in the shared state.
        if (plan.getParticipants() != null) {
            for (SyncStockTakingPlanParticipant p : plan.getParticipants()) {
                if (p.getParticipantUid() == RamState.getCashierUid()) {
                    participant = p;
                    break;
                }
            }
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.start_btn)
    public void onViewClicked() {
        startCheck();
    }

    private void startCheck() {
        StockTakingPlanState.plan = plan;
        StockTakingPlanState.participant = participant;
        // The host activity must be a ProgressActivity, because its fromSource field is read
        // through this cast.
        ActivityNavigator.openStockTakingPlan(getActivity(), ((ProgressActivity) getActivity()).fromSource, (SyncStockTakingPlan) null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
