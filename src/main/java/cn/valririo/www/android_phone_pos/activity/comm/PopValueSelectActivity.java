/*
 * Builds its whole screen in code: an optional title, a ListView in single- or multiple-choice
 * mode over the values' display texts, and an OK button. createIntent packs the arguments as
 * extras, onCreate reads them and preselects rows, and confirm maps the checked positions back
 * onto the same values list, so the row order set in onCreate is what ties rows to values. The
 * chosen list is returned under the caller's key together with the echoed type.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.mo.SelectValue;

/**
 * Chooses values from a list of {@link SelectValue} (e.g. the cart lines whose production waits,
 * "等叫"). Extras: "values" (all choices), "selectedValues" (preselected, matched by uid), "type"
 * (echoed back), "title", "multiSelect" (default true) and "resultKey" (name of the returned list,
 * default "valueSelected"). Confirming returns RESULT_OK with the chosen values in list order;
 * back returns RESULT_CANCELED.
 */
public class PopValueSelectActivity extends BaseActivity {

    public static final String EXTRA_VALUES = "values";
    public static final String EXTRA_SELECTED = "selectedValues";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MULTI = "multiSelect";
    public static final String EXTRA_RESULT_KEY = "resultKey";
    public static final String DEFAULT_RESULT_KEY = "valueSelected";

    private ArrayList<SelectValue> values;
    private ListView listView;

    /**
     * Both lists are copied into new ArrayLists because putParcelableArrayListExtra takes an
     * ArrayList, and a null list becomes empty. resultKey may be null, in which case confirm falls
     * back to DEFAULT_RESULT_KEY.
     */
    public static Intent createIntent(Context context, List<SelectValue> values, List<SelectValue> selectedValues,
                                      int type, String title, boolean multiSelect, String resultKey) {
        Intent intent = new Intent(context, PopValueSelectActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_VALUES, values == null ? new ArrayList<SelectValue>() : new ArrayList<>(values));
        intent.putParcelableArrayListExtra(EXTRA_SELECTED, selectedValues == null ? new ArrayList<SelectValue>() : new ArrayList<>(selectedValues));
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MULTI, multiSelect);
        intent.putExtra(EXTRA_RESULT_KEY, resultKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra leaves an empty list, so the screen shows no rows and OK returns an
        // empty result.
        values = intent.getParcelableArrayListExtra(EXTRA_VALUES);
        if (values == null) {
            values = new ArrayList<>();
        }
        ArrayList<SelectValue> selected = intent.getParcelableArrayListExtra(EXTRA_SELECTED);
        boolean multiSelect = intent.getBooleanExtra(EXTRA_MULTI, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null && title.length() > 0) {
            TextView titleTv = new TextView(this);
            titleTv.setText(title);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextSize(18);
            // Converts 12 dp to pixels; at density 2.0 this gives 24 px on each side.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            titleTv.setPadding(pad, pad, pad, pad);
            root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        listView = new ListView(this);
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        List<String> names = new ArrayList<>(values.size());
        for (SelectValue value : values) {
            names.add(value.getValue());
        }
        listView.setAdapter(new ArrayAdapter<>(this,
                multiSelect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
                names));
        // Preselection is by uid, so a list rebuilt by the caller still shows earlier choices.
        if (selected != null) {
            // For each row the inner loop stops at the first uid match, and a selected value whose
            // uid matches no row is ignored. In single-choice mode each setItemChecked clears the
            // previous check, so with several matches only the last matched row stays checked.
            for (int i = 0; i < values.size(); i++) {
                for (SelectValue s : selected) {
                    if (s.getUid() == values.get(i).getUid()) {
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        }
        // Height 0 with weight 1 lets the list take all the space left between the title and the
        // button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(v -> confirm());
        root.addView(okBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void confirm() {
        ArrayList<SelectValue> result = new ArrayList<>();
        // getCheckedItemPositions returns null in CHOICE_MODE_NONE, which the null check covers.
        // Walking the values instead of the sparse array keeps the result in list order: rows 3
        // and 0 checked give value 0 first, then value 3.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < values.size(); i++) {
            if (checked != null && checked.get(i)) {
                result.add(values.get(i));
            }
        }
        String resultKey = getIntent().getStringExtra(EXTRA_RESULT_KEY);
        Intent data = new Intent();
        data.putParcelableArrayListExtra(resultKey == null ? DEFAULT_RESULT_KEY : resultKey, result);
        // The type is echoed back (0 if the caller sent none) so one onActivityResult can tell
        // several uses of this screen apart.
        data.putExtra(EXTRA_TYPE, getIntent().getIntExtra(EXTRA_TYPE, 0));
        setResult(RESULT_OK, data);
        finish();
    }
}
