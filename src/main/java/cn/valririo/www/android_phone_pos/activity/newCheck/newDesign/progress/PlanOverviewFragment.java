package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseHolder;

/**
 * Plan information page inside ProgressActivity: name, times, participants and how many product
 * rows have been counted locally for the plan. Shown once the plan has started (or to its creator).
 * Its start button counts the plan as this cashier's participant; one not in the plan yet (its
 * creator) joins it first, and ProgressActivity opens the plan again to count (request 189,
 * CHECK_AFTER_JOIN). The creator finishes the plan through the difference and result steps
 * (RecheckAndFinishFragment).
 */
public class PlanOverviewFragment extends BaseFragment {

    private SyncStockTakingPlan plan;
    private SyncStockTakingPlanParticipant participant;

    /**
     * The plan travels in the arguments, so it is still there when the fragment is re-created.
     */
    public static PlanOverviewFragment newInstance(SyncStockTakingPlan plan) {
        PlanOverviewFragment fragment = new PlanOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("plan", plan);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        if (restored) {
            return null;
        }
        plan = (SyncStockTakingPlan) getArguments().getSerializable("plan");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        addRow(root, plan.getPlanName());
        addRow(root, "创建时间: " + format(plan.getCreateTime()));
        addRow(root, "开始时间: " + format(plan.getStartTime()));

        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        int total = participants == null ? 0 : participants.size();
        int active = 0;
        if (participants != null) {
            for (SyncStockTakingPlanParticipant participant : participants) {
                // Same rule as ProgressActivity: status 0 and -1 have not started counting.
                if (participant.getStatus() != 0 && participant.getStatus() != -1) {
                    active++;
                    if (participant.getParticipantUid() == RamState.getCashierUid()) {
                        this.participant = participant;
                    }
                }
            }
        }
        addRow(root, "参与人: " + active + "/" + total);

        long checked = DatabaseHolder.queryCount("product_check", "planUid=?",
                new String[]{"" + plan.getUid()});
        addRow(root, "已盘商品: " + checked);

        Long adjust = plan.getAdjustDataCount();
        if (adjust != null && adjust != 0) {
            addRow(root, "待处理差异: " + adjust);
        }

        addButton(root, checked > 0 ? R.string.continue_check : R.string.check_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });
        // the creator of a whole-store plan finishes it
        if (plan.getPlanType() == 1 && plan.getCreateCashierUid() == RamState.getCashierUid()) {
            addButton(root, R.string.check_progress_2_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProgressActivity) getActivity()).showRecheckFragment();
                }
            });
        }
        contentView = root;
        // opened again after joining: the count starts at once
        ProgressActivity progress = (ProgressActivity) getActivity();
        if (progress.checkAfterJoin && participant != null) {
            progress.checkAfterJoin = false;
            startCheck();
        }
        return root;
    }

    private void startCheck() {
        if (participant == null) {
            ActivityNavigator.openProjectJoin(getActivity(), plan);
            return;
        }
        StockTakingPlanState.plan = plan;
        StockTakingPlanState.participant = participant;
        ActivityNavigator.openStockTakingPlan(getActivity(), ((ProgressActivity) getActivity()).fromSource, null);
    }

    private Button addButton(LinearLayout root, int text) {
        Button button = new Button(getActivity());
        button.setText(text);
        root.addView(button);
        return button;
    }

    private void addRow(LinearLayout root, String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text == null ? "" : text);
        tv.setTextSize(16);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        root.addView(tv);
    }

    private static String format(Date date) {
        if (date == null) {
            return "-";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
