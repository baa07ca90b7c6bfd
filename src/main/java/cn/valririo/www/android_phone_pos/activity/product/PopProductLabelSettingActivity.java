/*
 * Popup for choosing which label contents are printed and what tail text goes with them. It works
 * on a copy of AppSettings.printerCapabilities shown as a grid of toggles. The keyboard's action
 * key saves that copy through SettingsStore, installs it as the global flags and returns
 * RESULT_OK, while cancel drops it. The tail row opens a separate input screen, and a RESULT_OK
 * for request code 86 stores the returned tail in AppSettings.currencySymbol and SettingsStore at
 * once.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import me.grantland.widget.AutofitTextView;

public class PopProductLabelSettingActivity extends PopBaseActivity {
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.content_gv)
    GridView contentGv;
    @Bind(R.id.tail_tv)
    TextView tailTv;
    @Bind(R.id.tail_ll)
    LinearLayout tailLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private NumberKeyboardFragment keyboardFragment;
    private String[] labelContents;
    /**
     * Working copy of the flags, indexed like labelContents; once confirmed, this same array
     * becomes AppSettings.printerCapabilities.
     */
    private boolean[] selectedContents;
    private ContentAdapter contentAdapter;

    @Override
    protected boolean onFirstFocus() {
        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_label_setting);
        ButterKnife.bind(this);

        labelContents = getResources().getStringArray(R.array.label_content);
        // Cloning keeps the toggles out of the global flags until the keyboard confirms, so cancel
        // needs no rollback.
        selectedContents = AppSettings.printerCapabilities.clone();

        contentAdapter = new ContentAdapter();
        contentGv.setAdapter(contentAdapter);
        contentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flips the tapped position and redraws the grid; selectedContents must be at
                // least as long as labelContents.
                selectedContents[i] = !selectedContents[i];
                contentAdapter.notifyDataSetChanged();
            }
        });

        updateTailText();

        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();

        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String tag) {
                SettingsStore.saveLabelContents(selectedContents);
                // The working array itself is installed, so from here on the global flags and this
                // activity share it.
                AppSettings.printerCapabilities = selectedContents;

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 86:
                // Only a confirmed input changes the tail, and unlike the label flags it is saved
                // at once, even if this popup is cancelled later.
                if (resultCode == Activity.RESULT_OK) {
                    // data is read without a null check, so a RESULT_OK must carry an intent.
                    AppSettings.currencySymbol = data.getStringExtra("tail");
                    SettingsStore.saveLabelTail(AppSettings.currencySymbol);
                    updateTailText();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.cancel_btn, R.id.tail_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.tail_ll:
                ActivityNavigator.openLabelTailInput(this);
                break;
        }
    }

    /**
     * Shows the current tail in the primary color, or the null_str text in the title color when
     * the tail is empty.
     */
    private void updateTailText() {
        if (StringUtil.isNotEmpty(AppSettings.currencySymbol)) {
            tailTv.setText(AppSettings.currencySymbol);
            tailTv.setTextColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimary));
        } else {
            tailTv.setText(R.string.null_str);
            tailTv.setTextColor(ViewUtil.getColor2(R.color.title_text));
        }
    }

    /**
     * Grid adapter over labelContents; each cell's selected state follows selectedContents, so a
     * toggle only needs notifyDataSetChanged.
     */
    class ContentAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ContentAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return labelContents.length;
        }

        @Override
        public Object getItem(int i) {
            return labelContents[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_label_content, parent, false);
            }

            // The holder is cached in the view's tag, so recycled cells skip the ButterKnife
            // lookup.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            holder.updateView(position);

            return view;
        }

        class ViewHolder {
            @Bind(R.id.content_tv)
            TextView contentTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * The selection is set in both directions because a recycled cell may still carry the
             * state of its previous position.
             */
            void updateView(int position) {
                contentTv.setText(labelContents[position]);
                if (selectedContents[position]) {
                    contentTv.setSelected(true);
                } else {
                    contentTv.setSelected(false);
                }
            }
        }
    }
}
