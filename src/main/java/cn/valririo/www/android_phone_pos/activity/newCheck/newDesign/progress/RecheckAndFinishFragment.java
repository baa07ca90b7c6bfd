/*
 * Runs a two-state step. The first state is difference handling; pressing the button enters the
 * finish state, and only a second press there completes the plan. The state lives in finishState,
 * and bindState keeps the label and button text in step with it, while ProgressActivity is told to
 * switch its own look. The answer to the completion request arrives on the event bus, and on
 * success CheckCleaner.clear runs before the screens leave.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.newCheck.CheckCleaner;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.StockTakingApi;

/**
 * Difference handling (recheck) and result confirmation step of ProgressActivity. The confirm
 * button moves the activity into the finish state (ProgressActivity.showFinishState); the back
 * key/title in that state calls {@link #exitFinishState()} to return to difference handling.
 * Confirmed there, the plan is completed on the server (its counts become the stock) and the
 * screens go back to the stock-taking home.
 */
public class RecheckAndFinishFragment extends BaseFragment {

    private TextView stateTv;
    private Button confirmBtn;
    /**
     * False means difference handling and true means result confirmation. It starts false whenever
     * a new fragment is made.
     */
    private boolean finishState = false;

    public static RecheckAndFinishFragment newInstance() {
        return new RecheckAndFinishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // When the base class marks the fragment as restored, no view is built and the bus is not
        // registered.
        if (restored) {
            return null;
        }
        registerBus();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        stateTv = new TextView(getActivity());
        stateTv.setTextSize(16);
        root.addView(stateTv);

        confirmBtn = new Button(getActivity());
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressActivity activity = (ProgressActivity) getActivity();
                if (finishState) {
                    // Completes the plan held in StockTakingPlanState for the current cashier,
                    // passing 1 and null as the last two arguments. The answer is matched by the
                    // tag added on the next line.
                    StockTakingApi.completePlan(tag, RamState.getCashierUid(), StockTakingPlanState.plan.getUid(), 1, null);
                    addHandlerTag(tag + "completeStockTakingPlan");
                    activity.showLoadingDefault();
                } else {
                    // The first press only changes state; nothing is sent until the button is
                    // pressed again in the finish state.
                    finishState = true;
                    activity.showFinishState();
                    bindState();
                }
            }
        });
        root.addView(confirmBtn);

        bindState();
        contentView = root;
        return root;
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Answers with any other tag are ignored.
        if (respondData.getTag().equals(tag + "completeStockTakingPlan")) {
            ProgressActivity activity = (ProgressActivity) getActivity();
            activity.dismissLoading();
            if (respondData.isSuccess()) {
                CheckCleaner.clear();
                // Result code 1 is set on the activity before going back to the stock-taking home.
                activity.setResult(1);
                ActivityNavigator.backToCheckHome(activity);
            } else {
                // On failure, the finish state stays, so pressing the button again sends the
                // request again.
                showTextMessage(respondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Leaves the result confirmation and goes back to difference handling.
     */
    public void exitFinishState() {
        finishState = false;
        bindState();
    }

    private void bindState() {
        // exitFinishState may run before onCreateView has built the views; in that case the texts
        // are set when the view is built.
        if (stateTv == null) {
            return;
        }
        if (finishState) {
            stateTv.setText("确认盘点结果");
            confirmBtn.setText("完成");
        } else {
            stateTv.setText("处理盘点差异");
            confirmBtn.setText("确认结果");
        }
    }
}
