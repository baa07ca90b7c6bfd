/*
 * Single-choice pop-up over a string array from the intent, with the default position checked when
 * it is in range. A row tap answers at once with the tapped index and the echoed title; there is
 * no confirm step. Close returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 单选列表弹窗：从 "values" 中选一项（"defaultPosition" 已选中项，-1 无）。
 * The choice comes back with RESULT_OK: "title" (to tell several choices of one screen apart)
 * and "defaultPosition" (the chosen index).
 */
public class PopSingleItemSelectorActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_selector);

        final String title = getIntent().getStringExtra("title");
        String[] values = getIntent().getStringArrayExtra("values");
        // A missing array is replaced by an empty one so the adapter and range check can still use
        // values.length.
        if (values == null) {
            values = new String[0];
        }
        int position = getIntent().getIntExtra("defaultPosition", -1);

        ((TextView) findViewById(R.id.title_tv)).setText(title);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ListView listView = findViewById(R.id.item_ls);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Each row uses the app's own single-choice item layout, with the text placed in name_tv.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_single_choice_item, R.id.name_tv, values));
        // An out-of-range default such as -1 leaves no row checked. An in-range default is also
        // scrolled into view.
        if (position >= 0 && position < values.length) {
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The result reuses the defaultPosition key for the chosen index, so a caller can
                // pass it straight back on the next launch.
                Intent data = new Intent();
                data.putExtra("title", title);
                data.putExtra("defaultPosition", pos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
