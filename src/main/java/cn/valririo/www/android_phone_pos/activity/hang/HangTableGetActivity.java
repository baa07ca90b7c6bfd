/*
 * Lists only the tables that have a hung order, showing the amount of the first receipt on each,
 * and filters them by a keyword. load rebuilds two parallel lists, busyTables and busyReceipts,
 * where index i in one belongs to index i in the other. filter records in shown which of those
 * indices match, so a row position maps to busyReceipts.get(shown.get(position)). load runs on
 * every onResume, so returning from the detail screen shows hangs taken or changed there.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.cart.HangReceiptHelper;
import app.common.util.ActivityNavigator;
import app.util.ListUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import app.util.NumberUtils;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * 取单（台位）：列出有挂单的台位，输入可按台位名过滤。A tap opens the order hung on the table
 * (HangOrderDetailActivity, request 52); 440 (continue the order, with "hangTable"), 441 and 443
 * are passed up to the sale screen (request 50).
 */
public class HangTableGetActivity extends BaseActivity {

    private final List<SdkRestaurantTable> busyTables = new ArrayList<>();
    private final List<HangReceipt> busyReceipts = new ArrayList<>();
    /**
     * Holds indices into busyTables and busyReceipts, in row order.
     */
    private final List<Integer> shown = new ArrayList<>();
    private ListView tableLs;
    /**
     * Protected so a subclass can focus the box after onCreate.
     */
    protected EditText keywordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_table_get);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        keywordEt = findViewById(R.id.keyword_et);
        tableLs = findViewById(R.id.table_ls);
        tableLs.setEmptyView(findViewById(R.id.empty_tv));
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change rebuilds the rows, including changes made in code.
                filter();
            }
        });
        tableLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HangTableGetActivity.this, HangOrderDetailActivity.class);
                // The position goes through shown because, after filtering, row n need not be busy
                // table n.
                intent.putExtra("hangTable", busyReceipts.get(shown.get(position)));
                intent.putExtra("hangReceiptIndex", 0);
                ActivityNavigator.startIntentRequest52(HangTableGetActivity.this, intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        busyTables.clear();
        busyReceipts.clear();
        // A null table list leaves both lists empty, so the empty view shows.
        List<SdkRestaurantTable> all = app.cart.PendingOrderManager.getAllTables();
        if (all != null) {
            for (SdkRestaurantTable table : all) {
                List<HangReceipt> receipts = HangReceiptHelper.getByTable(table);
                if (ListUtils.isNotEmpty(receipts)) {
                    busyTables.add(table);
                    // Only the first receipt per table is kept, the same one the detail screen is
                    // opened with.
                    busyReceipts.add(receipts.get(0));
                }
            }
        }
        filter();
    }

    private void filter() {
        // Both sides are lowercased, so matching ignores case; for example, "a1" matches "A12". An
        // empty keyword keeps every busy table.
        String keyword = keywordEt.getText().toString().trim().toLowerCase();
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < busyTables.size(); i++) {
            String name = busyTables.get(i).getShowName() != null ? busyTables.get(i).getShowName() : busyTables.get(i).getName();
            // A table whose name is null appears only when the keyword is empty.
            if (keyword.length() == 0 || (name != null && name.toLowerCase().contains(keyword))) {
                shown.add(i);
                rows.add(name + "    " + AppConstants.currencySymbol + NumberUtils.formatMoney(busyReceipts.get(i).getAmount()));
            }
        }
        tableLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results up the same way as the table screen: 440 with its data, 441 and 443
        // without. Other codes stay here, and onResume reloads the list.
        if (requestCode == 52) {
            if (resultCode == 440) {
                setResult(440, data);
                finish();
            } else if (resultCode == 441 || resultCode == 443) {
                setResult(resultCode);
                finish();
            }
        }
    }
}
