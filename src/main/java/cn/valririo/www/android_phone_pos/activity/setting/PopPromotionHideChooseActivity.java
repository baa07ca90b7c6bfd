/*
 * Lists the promotion combo groups held in session state and lets the user tap rows to mark
 * promotion rules as hidden. Marked rules are tracked by rule uid string. The selection starts
 * from a comma-joined preference value and is written back to that preference when the activity is
 * destroyed. With no groups, the list and notice are hidden and an empty-state text is shown.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.PrefUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 选择隐藏的促销规则
 */
public class PopPromotionHideChooseActivity extends BaseSettingActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.item_ls)
    ListView itemLs;
    @Bind(R.id.promotion_null_tv)
    TextView promotionNullTv;
    @Bind(R.id.notice_tv)
    TextView noticeTv;

    /**
     * This is the session's own list, assigned by reference, and the adapter reads it directly.
     */
    private List<SdkPromotionComboGroup> promotionGroups;
    private ValueAdapter adapter;

    /**
     * Uid strings of the rules marked as hidden. It stays null when there are no groups.
     */
    private List<String> selectedIds;
    private String[] savedIds;

    /**
     * Concatenating with "" turns the rule uid into a string, so it can match the saved strings.
     * For example, uid 42 becomes "42".
     */
    private String getRuleUid(int position) {
        return promotionGroups.get(position).getSdkPromotionRule().getUid() + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_promotion_hide_choose);
        ButterKnife.bind(this);

        titleTv.setText(getString(R.string.promotion_show_hide));
        // A null list and an empty list both lead to the empty-state branch.
        if (RamState.sessionData.comboGroups != null && RamState.sessionData.comboGroups.size() > 0) {

            selectedIds = new ArrayList<>(RamState.sessionData.comboGroups.size());

            promotionGroups = RamState.sessionData.comboGroups;

            String savedValue = PrefUtils.getString(PopPromotionHideChooseActivity.this, PrefUtils.KEY_HIDE_PROMOTIONS);
            if (!StringUtil.isEmpty(savedValue)) {
                // String.split drops trailing empty strings, so the saved "12,34," reads back as
                // "12" and "34".
                savedIds = savedValue.split(",");
                for (int m = 0; m < savedIds.length; m++) {
                    selectedIds.add(savedIds[m]);
                }
            }

            adapter = new ValueAdapter();
            itemLs.setAdapter(adapter);

            // Each tap toggles that row's rule uid in or out of the selection.
            itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedIds.contains(getRuleUid(position))) {
                        selectedIds.remove(getRuleUid(position));
                    } else {
                        selectedIds.add(getRuleUid(position));
                    }
                    // Redraws the rows so the check marks follow the changed selection.
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            itemLs.setVisibility(View.GONE);
            noticeTv.setVisibility(View.GONE);
            promotionNullTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Joins the uids with a comma after each one, so ["12","34"] becomes "12,34,". With no
        // groups, selectedIds is null and an empty string is written.
        String joined = "";
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.size(); i++) {
                joined += selectedIds.get(i) + ",";
            }
        }
        PrefUtils.putString(PopPromotionHideChooseActivity.this, PrefUtils.KEY_HIDE_PROMOTIONS, joined);
    }

    /**
     * Adapter over promotionGroups, which is only created when that list is non-empty.
     */
    class ValueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return promotionGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return promotionGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // The holder's position starts at -1, so the first call always binds the name. After
            // that, the name is rebound only when the row shows a different position.
            if (holder.position != position) {
                holder.bindData(position);
            }

            // The check mark is recomputed on every call, because toggling changes the selection
            // without rebinding the name.
            if (selectedIds.contains(getRuleUid(position))) {
                holder.checkIv.setActivated(true);
                holder.checkIv.setVisibility(View.VISIBLE);
            } else {
                holder.checkIv.setActivated(false);
                holder.checkIv.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            /**
             * -1 means no group has been bound to this holder yet.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Shows the combo name of group p and records p, so the same position is not rebound.
             */
            void bindData(int p) {
                nameTv.setText(promotionGroups.get(p).getComboName());
                position = p;
            }

        }
    }
}
