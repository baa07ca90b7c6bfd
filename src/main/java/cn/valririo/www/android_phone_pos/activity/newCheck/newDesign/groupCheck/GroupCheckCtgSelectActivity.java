/*
 * Lets the user tick the categories that a new sub plan of a multi-person count will cover, then
 * passes the ticked options and the sub plan name to the confirmation screen. The category list
 * comes from the shared StockTakingPlanState cache, which is loaded on demand. It is copied into
 * options so that each list position maps to one entry. This screen closes itself only when the
 * confirmation reports RESULT_OK or 6012, and it forwards that code and its data to its own
 * caller.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 多人盘点子计划：选这台设备负责盘的分类（request 187）。"PLAN_NAME" 子计划名称。
 * "next" opens the confirmation (request 186); RESULT_OK or 6012 from it is passed up.
 */
public class GroupCheckCtgSelectActivity extends BaseActivity {

    /**
     * Local copy of the cached category options. Index i here is row i of the list, which the next
     * handler relies on when it reads the checked rows.
     */
    private final List<SdkCategoryOption> options = new ArrayList<>();
    private ListView ctgLs;
    private String planName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_check_ctg_select);

        planName = getIntent().getStringExtra("PLAN_NAME");
        // The cache is loaded only when nothing is cached yet. It can still be null after the
        // load, which is why it is checked again below; in that case the list stays empty.
        if (StockTakingPlanState.categoryOptions == null) {
            StockTakingPlanState.loadCategoryOptions(2);
        }
        if (StockTakingPlanState.categoryOptions != null) {
            options.addAll(StockTakingPlanState.categoryOptions);
        }
        List<String> names = new ArrayList<>(options.size());
        for (SdkCategoryOption option : options) {
            names.add(option.getSdkCategory().getName());
        }

        ((TextView) findViewById(R.id.title_tv)).setText(planName);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ctgLs = findViewById(R.id.ctg_ls);
        // Multiple choice mode keeps a checked flag for each row, and isItemChecked reads that
        // flag back in the next handler.
        ctgLs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ctgLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SdkCategoryOption> selected = new ArrayList<>();
                for (int i = 0; i < options.size(); i++) {
                    if (ctgLs.isItemChecked(i)) {
                        selected.add(options.get(i));
                    }
                }
                // With nothing ticked, the user stays on this screen with a message and no screen
                // opens.
                if (selected.isEmpty()) {
                    showShortMessage(R.string.select_category_first);
                    return;
                }
                ActivityNavigator.openGroupProjectCreateConfirm(GroupCheckCtgSelectActivity.this, selected, planName);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel from the confirmation, leaves this screen open so the
        // choice can be changed.
        if (requestCode == 186 && (resultCode == RESULT_OK || resultCode == 6012)) {
            setResult(resultCode, data);
            finish();
        }
    }
}
