/*
 * Generic single-choice screen. createIntent packs a title, a string array and a preselected
 * index, and onCreate shows the values in a list with a radio button on the preselected row.
 * Tapping a row returns that row's position as "defaultPosition" with RESULT_OK and closes the
 * screen. The result uses the same extra key as the input index.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class ValueSelectActivity extends BaseSettingActivity {

    @Bind(R.id.list)
    ListView list;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_value_selector);
        ButterKnife.bind(this);

        // With no intent the layout is already bound but the list gets no adapter, so it stays
        // empty.
        if (getIntent() == null) {
            return;
        }

        String[] values = getIntent().getStringArrayExtra("value_array");
        // Defaults to 0, which preselects the first row.
        int defaultPosition = getIntent().getIntExtra("defaultPosition", 0);
        String title = getIntent().getStringExtra("title");
        // A null or empty title keeps the title text from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        ValueAdapter adapter = new ValueAdapter(values, defaultPosition);
        list.setAdapter(adapter);

        // The tap ends the screen immediately, without first moving the radio mark to the tapped
        // row.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("defaultPosition", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unbinds the views before the superclass teardown.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    public static Intent createIntent(Context context, String title, String[] values, int defaultposition) {
        Intent intent = new Intent(context, ValueSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("value_array", values);
        intent.putExtra("defaultPosition", defaultposition);
        return intent;
    }

    class ValueAdapter extends BaseAdapter {
        private String[] values;
        private int selectedPosition;

        ValueAdapter(String[] values, int selectedPosition) {
            this.values = values;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // A null array yields 0 rows instead of an exception.
            return values == null ? 0 : values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_setting_value_selector, null);
            }

            ValueHolder holder = (ValueHolder) convertView.getTag();
            if (holder == null) {
                holder = new ValueHolder(convertView);
            }
            // A holder starts at position -1, so its first use always binds. It is rebound only
            // when it is asked for a different row.
            if (holder.position != position) {
                holder.bindRow(position);
            }

            return convertView;
        }

        class ValueHolder {
            TextView valueText;
            RadioButton radioButton;
            private int position = -1;

            ValueHolder(View view) {
                valueText = (TextView) view.findViewById(R.id.value_tv);
                radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            }

            /**
             * For example, with selectedPosition 2 only the third row is checked. Every other row
             * is explicitly unchecked so a reused row does not keep a stale check.
             */
            void bindRow(int position) {
                valueText.setText(values[position]);
                if (selectedPosition == position) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

                this.position = position;
            }

        }
    }
}
