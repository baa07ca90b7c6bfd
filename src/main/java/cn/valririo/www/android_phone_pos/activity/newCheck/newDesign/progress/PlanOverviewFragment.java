package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.database.DatabaseHolder;

/**
 * Plan information page inside ProgressActivity: name, times, participants and how many product
 * rows have been counted locally for the plan. Shown once the plan has started (or to its creator).
 */
public class PlanOverviewFragment extends BaseFragment {

    private SyncStockTakingPlan plan;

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
        contentView = root;
        return root;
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
