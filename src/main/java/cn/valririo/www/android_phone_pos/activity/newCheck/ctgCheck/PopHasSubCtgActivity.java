/*
 * Shows a popup that lists the subcategories of a parent category, both taken from the intent's
 * extras. Each row shows a count summed from StockTakingPlanState. The title names the parent
 * category. The close button finishes with cancel. The OK button returns RESULT_OK with the intent
 * the activity was started with, so the caller gets its own extras back.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.ListUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import deadline.statebutton.StateButton;

import java.util.List;

public class PopHasSubCtgActivity extends PopBaseActivity {
    TextView titleTv;
    ImageButton closeIb;
    ListView lv;
    StateButton okBtn;

    private List<SdkCategoryOption> subCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ctg_check_ctg_include_sub);
        ButterKnife.bind(this);
        registerBus();

        // Both extras are required. A missing parentCategory throws on the title line, and a
        // missing list throws once the adapter asks for its count.
        subCategories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subcategories");
        SdkCategoryOption parentCategory = (SdkCategoryOption) getIntent().getSerializableExtra("parentCategory");
        titleTv.setText(getString(R.string.ctg_has_sub, parentCategory.geteShopDisplayName()));

        lv.setAdapter(new SubcategoryAdapter());
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                finishWithCancel();
                break;
            case R.id.ok_btn:
                // Passing getIntent() hands the caller back the extras it sent.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    /**
     * Adapts the subCategories list. Item ids are plain positions.
     */
    class SubcategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SubcategoryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return subCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return subCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_ctg_check_ctg_progress, viewGroup, false);
            }

            // The holder lives in the row's tag, so a recycled row reuses its bound views.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Rebinding is skipped when a view is reused for the position it already shows. Its
            // count is then not re-read from StockTakingPlanState until the row shows another
            // position.
            if (holder.boundPosition != position) {
                holder.bindPosition(position);
            }


            return view;
        }

        class ViewHolder {
            TextView nameTv;
            TextView statusTv;

            /**
             * -1 means no position is bound yet, so the first bind always runs.
             */
            int boundPosition = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                if (boundPosition != position) {
                    SdkCategoryOption sdkCategoryOption = subCategories.get(position);
                    nameTv.setText(sdkCategoryOption.geteShopDisplayName());
                    long categoryUid = sdkCategoryOption.getSdkCategory().getUid();
                    // A row's count is its own categoryCounts entry, taken as 0 if absent, plus
                    // each child's entry from childCategoryOptions. For example, own 3 with
                    // children at 2 and absent gives 5.
                    Long progressOfCtg = StockTakingPlanState.categoryCounts.get(categoryUid);
                    if (progressOfCtg == null) {
                        progressOfCtg = 0L;
                    }
                    List<SdkCategoryOption> leafCategoryOptions = StockTakingPlanState.childCategoryOptions.get(categoryUid);
                    if (ListUtils.isNotEmpty(leafCategoryOptions)) {
                        for (SdkCategoryOption option : leafCategoryOptions) {
                            Long progress = StockTakingPlanState.categoryCounts.get(option.getCategoryUid());
                            if (progress != null) {
                                progressOfCtg += progress;
                            }
                        }
                    }
                    statusTv.setText(progressOfCtg + "");
                    boundPosition = position;
                }

            }
        }
    }


}
