/*
 * Offers four stock-taking plan types as a list and returns the result of the plan creation screen
 * opened for the chosen one. PLAN_TYPES and PLAN_NAMES are parallel arrays: a row's position picks
 * its label from one and, from the other, the type passed to ActivityNavigator.openProjectCreate.
 * When request 185 returns an accepted result, this activity sets the same code and data and
 * finishes. Any other outcome leaves it open.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 选择盘点方式（没有进行中的盘点计划时，request 190）：全店盘点、多人盘点、分类盘点、品牌盘点。
 * The choice opens the plan-name screen with its plan type (request 185); what it returns —
 * RESULT_OK with its data, or 6012 / 6022 — is passed up.
 */
public class CheckModeSelectActivity extends BaseActivity {

    /**
     * Must keep the same length and order as PLAN_NAMES: tapping the third row sends -9999.
     */
    private static final int[] PLAN_TYPES = {1, 2, -9999, -9998};
    private static final int[] PLAN_NAMES = {R.string.store_check, R.string.group_check, R.string.wk_ctg_check, R.string.brand_check};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mode_select);

        // Labels are resolved in array order, so row i shows PLAN_NAMES[i].
        String[] names = new String[PLAN_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(PLAN_NAMES[i]);
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back button reports a cancel to the caller.
                finishWithCancel();
            }
        });
        ListView modeLs = findViewById(R.id.mode_ls);
        modeLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        modeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityNavigator.openProjectCreate(CheckModeSelectActivity.this, PLAN_TYPES[position]);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK, 6012 and 6022 are passed up. A cancel from the creation screen leaves
        // the user on this list to choose again.
        if (requestCode == 185 && (resultCode == RESULT_OK || resultCode == 6012 || resultCode == 6022)) {
            setResult(resultCode, data);
            finish();
        }
    }
}
