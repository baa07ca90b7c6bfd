/*
 * Confirms hanging an order on the chosen tables. It shows their names, collects the guest count,
 * a remark and the print and wait choices, and returns them on OK. Close cancels with no data.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * 台位挂单确认："tables" 选中的台位，"isAdd" 新开台，"wait" 等叫（商品先不出）。
 * OK returns RESULT_OK with "customerCount" (guests, at least 1), "remark", "print" (print the
 * hang receipt) and "wait"; no guider is chosen here, so "sdkGuider" stays absent (request 48).
 */
public class PopTableCommitActivity extends PopBaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_table_commit);

        List<SdkRestaurantTable> tables = (List<SdkRestaurantTable>) getIntent().getSerializableExtra("tables");
        final boolean wait = getIntent().getBooleanExtra("wait", false);
        // Joins the names with ", " and uses a table's show name when it has one. Tables with show
        // name "Hall 1" and with only name "A2" read "Hall 1, A2". A missing "tables" extra leaves
        // the view empty.
        StringBuilder names = new StringBuilder();
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(table.getShowName() != null ? table.getShowName() : table.getName());
            }
        }
        ((TextView) findViewById(R.id.table_tv)).setText(names);
        final EditText countEt = findViewById(R.id.customer_count_et);
        final EditText remarkEt = findViewById(R.id.remark_et);
        final CheckBox printCb = findViewById(R.id.print_cb);
        final CheckBox waitCb = findViewById(R.id.wait_cb);
        // Printing starts checked; the wait box starts from the incoming "wait" flag, and its
        // state at OK is what is returned.
        printCb.setChecked(true);
        waitCb.setChecked(wait);

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = NumberUtils.parseIntSafe(countEt.getText().toString().trim());
                Intent data = new Intent();
                // Any parsed count below 1, such as 0 or -2, is sent as 1; "4" is sent as 4.
                data.putExtra("customerCount", Math.max(count, 1));
                data.putExtra("remark", remarkEt.getText().toString().trim());
                data.putExtra("print", printCb.isChecked());
                data.putExtra("wait", waitCb.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
