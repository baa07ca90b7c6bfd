/*
 * Offers four function modes in a single-choice popup. A tap switches AppSettings to the chosen
 * working code at once and stores the matching function mode. The two code tables are indexed by
 * list position, so the names array, FUNCTION_CODES and STORED_MODES must keep the same length and
 * order.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.cart.KeyValueStore;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

/**
 * 功能模式：单机/主机、客户端（分机）、自助收银、中餐。The chosen mode becomes the working mode
 * (AppSettings.mode / ticketFunction: 0, 1, 4, 6) and is stored as the function mode that
 * AppSettings reads at start ("functionMode": 0, 1, 3, 5). Answers RESULT_OK when changed.
 */
public class FunListActivity extends PopBaseActivity {

    /** Working codes of the choices, in list order. */
    private static final int[] FUNCTION_CODES = {0, 1, 4, 6};
    /** Stored function mode of each choice (see AppSettings' mapping). */
    private static final int[] STORED_MODES = {0, 1, 3, 5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_selector);

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.menu_fun);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without a choice leaves every setting untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Must keep the order of FUNCTION_CODES and STORED_MODES, since list position i picks
        // entry i of both.
        String[] names = {
            getString(R.string.fun_host),
            getString(R.string.fun_client),
            getString(R.string.fun_hys),
            getString(R.string.fun_chinese_food)};
        ListView listView = findViewById(R.id.item_ls);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_single_choice_item, R.id.name_tv, names));
        // Pre-checks the row whose working code equals the current ticketFunction; if none
        // matches, no row is checked.
        for (int i = 0; i < FUNCTION_CODES.length; i++) {
            if (FUNCTION_CODES[i] == AppSettings.ticketFunction) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int code = FUNCTION_CODES[position];
                // Compared before the assignment. E.g. with ticketFunction 1, tapping the third
                // row sets ticketFunction and mode to 4, stores "3" and answers RESULT_OK. Tapping
                // the second row stores "1" again and answers RESULT_CANCELED.
                boolean changed = code != AppSettings.ticketFunction;
                // mode and ticketFunction both get the same code, and the stored mode is written
                // even when nothing changed.
                AppSettings.ticketFunction = code;
                AppSettings.mode = code;
                KeyValueStore.put("functionMode", String.valueOf(STORED_MODES[position]));
                setResult(changed ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }
}
