/*
 * Shows the restaurant tables in a grid in one of two modes, fixed in onCreate. Hang mode applies
 * when the current sale has products; browse mode applies otherwise. In hang mode, rows are
 * multi-checkable and the ok button opens the commit popup with the checked tables. The popup's
 * result sets the sale's remark and guider, then HangOrderManager hangs the sale on those tables.
 * In browse mode, a tap opens the first receipt hung on that table. The shown list mirrors the
 * adapter rows, so grid positions index it.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.cart.HangOrderManager;
import app.cart.HangReceiptHelper;
import app.cart.PendingOrderManager;
import app.common.util.ActivityNavigator;
import app.util.ListUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * 台位（餐饮模式挂单）。"remark" 挂单备注。
 * With products in the cart the tables are chosen (several may be joined), confirmed in the table
 * commit popup (request 48) and the cart is hung on them; RESULT_OK tells the caller the hang is
 * done (request 47). With an empty cart, a table with a hung order opens that order
 * (HangOrderDetailActivity, request 52) and its 440/441/443 results are passed up like the hang
 * list does.
 */
public class HangTableActivity extends BaseActivity {

    /**
     * Holds every table from PendingOrderManager, or stays empty when that returns null.
     */
    protected final List<SdkRestaurantTable> tables = new ArrayList<>();
    protected GridView tableGv;
    /**
     * Read once, so the mode does not change if the cart changes while this screen is open.
     */
    private boolean hangMode;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_table);

        // A fallback remark, used when the commit popup returns none.
        remark = getIntent().getStringExtra("remark");
        hangMode = ListUtils.isNotEmpty(RamState.sessionData.saleData.products);
        List<SdkRestaurantTable> all = PendingOrderManager.getAllTables();
        if (all != null) {
            tables.addAll(all);
        }

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.restaurant_table);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        tableGv = findViewById(R.id.table_gv);
        tableGv.setEmptyView(findViewById(R.id.empty_tv));
        // Rows are checkable only in hang mode, and the activated list item layout draws the
        // checked state.
        tableGv.setChoiceMode(hangMode ? GridView.CHOICE_MODE_MULTIPLE : GridView.CHOICE_MODE_NONE);
        showTables(tables);
        tableGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In hang mode a tap only toggles the check, which the grid's choice mode handles.
                if (!hangMode) {
                    openTable(shownTable(position));
                }
            }
        });

        View okBtn = findViewById(R.id.ok_btn);
        okBtn.setVisibility(hangMode ? View.VISIBLE : View.GONE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SdkRestaurantTable> selected = checkedTables();
                if (selected.isEmpty()) {
                    showShortMessage(R.string.select_table_first);
                    return;
                }
                ActivityNavigator.openTableCommit(HangTableActivity.this, selected, false);
            }
        });
    }

    /**
     * Field initializers run at construction, before onCreate calls showTables, so this list
     * exists by then even though it is declared below onCreate.
     */
    private final List<SdkRestaurantTable> shown = new ArrayList<>();

    /**
     * Replaces the whole adapter. Each row shows the table's show name when it is not null, and
     * its name otherwise.
     */
    protected void showTables(List<SdkRestaurantTable> list) {
        shown.clear();
        shown.addAll(list);
        List<String> names = new ArrayList<>(shown.size());
        for (SdkRestaurantTable table : shown) {
            names.add(table.getShowName() != null ? table.getShowName() : table.getName());
        }
        tableGv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
    }

    protected SdkRestaurantTable shownTable(int position) {
        return shown.get(position);
    }

    /**
     * Walks the shown positions in order and collects the checked ones, so the result follows grid
     * order, not tap order.
     */
    private List<SdkRestaurantTable> checkedTables() {
        List<SdkRestaurantTable> selected = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            if (tableGv.isItemChecked(i)) {
                selected.add(shown.get(i));
            }
        }
        return selected;
    }

    /** Opens the order hung on the table, or tells that the table is free. */
    protected void openTable(SdkRestaurantTable table) {
        List<HangReceipt> receipts = HangReceiptHelper.getByTable(table);
        if (ListUtils.isEmpty(receipts)) {
            showShortMessage(R.string.table_is_free);
            return;
        }
        Intent intent = new Intent(this, HangOrderDetailActivity.class);
        // Only the first receipt for the table is opened, at index 0.
        intent.putExtra("hangTable", receipts.get(0));
        intent.putExtra("hangReceiptIndex", 0);
        ActivityNavigator.startIntentRequest52(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 48 && resultCode == RESULT_OK && data != null) {
            String commitRemark = data.getStringExtra("remark");
            // A null remark from the popup falls back to the intent's remark, while an empty
            // string is kept as it is.
            RamState.sessionData.saleData.remarkText = commitRemark != null ? commitRemark : remark;
            RamState.sessionData.saleData.guider = (SdkGuider) data.getSerializableExtra("sdkGuider");
            // If the popup leaves these out, the defaults are 1 customer and printing on.
            int customerCount = data.getIntExtra("customerCount", 1);
            boolean print = data.getBooleanExtra("print", true);
            // checkedTables is read again here, so the hang uses whatever is checked in the grid
            // when the popup returns.
            HangOrderManager.sendHangOrderDefault(RamState.sessionData.saleData, customerCount, checkedTables(), false, print);
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 52) {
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
