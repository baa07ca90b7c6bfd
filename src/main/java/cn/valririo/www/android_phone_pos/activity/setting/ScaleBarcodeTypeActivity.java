/*
 * Pop-up listing the barcode layouts from ProductFactory.getBarcodeFormats, with the current
 * format checked. A tap returns the tapped index at once under selectedPosition, and close returns
 * RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ProductFactory;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 条码秤条码格式：选择秤打印的条码布局（如 FFWWWWWEEEEEC）。"defaultPosition" is the current
 * format; the chosen index comes back as "selectedPosition" (RESULT_OK).
 */
public class ScaleBarcodeTypeActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the generic selector layout, so it needs the same title_tv, close_ib and
        // item_ls views.
        setContentView(R.layout.pop_single_item_selector);

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.scale_barcode_set);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The returned index refers to this array, so the caller must read the formats in the same
        // order.
        String[] formats = ProductFactory.getBarcodeFormats();
        int position = getIntent().getIntExtra("defaultPosition", -1);
        ListView listView = findViewById(R.id.item_ls);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_single_choice_item, R.id.name_tv, formats));
        // A default outside the array, such as -1, leaves nothing checked.
        if (position >= 0 && position < formats.length) {
            listView.setItemChecked(position, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent data = new Intent();
                // The key differs from the generic selector's defaultPosition, so callers of the
                // two pop-ups read different extras.
                data.putExtra("selectedPosition", pos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
