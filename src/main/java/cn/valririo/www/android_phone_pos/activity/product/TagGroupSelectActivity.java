/*
 * Shows a multi-choice list of product tag groups, built entirely in code, and returns the same
 * group list with its selection flags updated. onCreate reads the groups from the intent and
 * pre-checks each row from its group's isSelect. It keeps both the list and the ListView in
 * fields. confirm later walks the groups by index and copies each row's checked state back before
 * returning them. Rows and groups share indexes because the name list is built from tagGroups in
 * order.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.vo.SdkProductTagGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which product tag groups the product-extra form shows as rows. Extra "tagGroups": the
 * groups, checked when isSelect; "title" (optional). Confirming returns RESULT_OK with the same
 * list, each group's isSelect set from its row, as the serializable extra "values"; back returns
 * RESULT_CANCELED. The UI is built in code, so the screen needs no layout of its own.
 */
public class TagGroupSelectActivity extends BaseActivity {

    /**
     * The keys are public so callers build the intent and read the result with the same names.
     * createIntent writes the first two.
     */
    public static final String EXTRA_TAG_GROUPS = "tagGroups";
    public static final String EXTRA_TITLE = "title";
    public static final String RESULT_VALUES = "values";

    private ArrayList<SdkProductTagGroup> tagGroups;
    private ListView listView;

    public static Intent createIntent(Context context, ArrayList<SdkProductTagGroup> tagGroups, String title) {
        Intent intent = new Intent(context, TagGroupSelectActivity.class);
        // A null list is replaced by an empty one so the extra is always present; the title may
        // still be null.
        intent.putExtra(EXTRA_TAG_GROUPS, tagGroups == null ? new ArrayList<SdkProductTagGroup>() : tagGroups);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            // BaseActivity sends a restored activity back to the welcome screen.
            return;
        }
        tagGroups = (ArrayList<SdkProductTagGroup>) getIntent().getSerializableExtra(EXTRA_TAG_GROUPS);
        // A missing extra gives an empty list rather than a crash. The screen then shows only the
        // optional title and the OK button, and confirming returns an empty list.
        if (tagGroups == null) {
            tagGroups = new ArrayList<>();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null && title.length() > 0) {
            TextView titleTv = new TextView(this);
            titleTv.setText(title);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextSize(18);
            // The padding is 12 dp converted to pixels, e.g. 24 px at density 2.0, applied on all
            // four sides.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            titleTv.setPadding(pad, pad, pad, pad);
            root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        List<String> names = new ArrayList<>(tagGroups.size());
        for (SdkProductTagGroup group : tagGroups) {
            names.add(group.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < tagGroups.size(); i++) {
            // Index i is both the row and the group because names was filled from tagGroups in
            // order.
            listView.setItemChecked(i, tagGroups.get(i).isSelect());
        }
        // Height 0 with weight 1 lets the list take all the space left between the optional title
        // and the button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(okBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void confirm() {
        for (int i = 0; i < tagGroups.size(); i++) {
            // isItemChecked reads the ListView's own checked state, so toggles made since onCreate
            // are captured. Every group's flag is overwritten, including groups the user never
            // touched.
            tagGroups.get(i).setSelect(listView.isItemChecked(i));
        }
        Intent data = new Intent();
        // The list goes back under RESULT_VALUES as a Serializable ArrayList, and the caller casts
        // it back the same way it was sent.
        data.putExtra(RESULT_VALUES, tagGroups);
        setResult(RESULT_OK, data);
        finish();
    }
}
