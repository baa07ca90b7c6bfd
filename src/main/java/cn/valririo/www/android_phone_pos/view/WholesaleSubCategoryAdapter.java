/*
 * Adapter for wholesale subcategories whose rows show a name and an optional count badge. Each row
 * view keeps a ViewHolder in its tag, so recycled rows skip re-binding when they show the same
 * category object. Badge counts come from the static countMap in WholesaleCategoryAdapter, and a
 * session sale-mode value decides whether the uid −1 row is enabled.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 批发商品子分类列表适配器
 */
public class WholesaleSubCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SdkCategoryOption> categories;
    /**
     * -1 means no row is activated, because positions start at 0.
     */
    private int selectedPosition = -1;

    public WholesaleSubCategoryAdapter(Context ctx, List<SdkCategoryOption> subCategoryOptionList) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        categories = subCategoryOptionList;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_sub_ctg, parent, false);
        }

        // The holder is stored as the tag at the end of this method, so only a freshly inflated
        // view has none yet.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
        }
        SdkCategoryOption category = categories.get(position);
        // The comparison is by identity, so the name is rewritten only when the row shows a
        // different object.
        if (holder.category == null || holder.category != category) {
            holder.bindData(category);
        }

        if (position == selectedPosition) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        long categoryUid = category.getSdkCategory().getUid();
        Integer count = WholesaleCategoryAdapter.countMap.get(categoryUid);
        Logger.log("categoryUid = " + categoryUid + ", count = " + count);
        // A null or zero count hides the badge. GONE also removes its space.
        if (count != null && count != 0) {
            holder.numTv.setText(String.valueOf(count));
            holder.numTv.setVisibility(View.VISIBLE);
        } else {
            holder.numTv.setVisibility(View.GONE);
        }

        // Only in sale mode 3 is the row with uid −1 disabled. In every other mode, and for other
        // uids, rows stay enabled.
        if (RamState.sessionData.saleMode == 3) {
            if (categoryUid == -1) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }
        } else {
            convertView.setEnabled(true);
        }

        // The tag is set on every call, which is harmless for a holder that was reused.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        AutofitTextView nameTv;
        TextView numTv;

        /**
         * Remembers the last bound object, which getView uses to decide whether to bind again.
         */
        SdkCategoryOption category;

        ViewHolder(View view) {
            // ButterKnife fills nameTv and numTv from the given row view.
            ButterKnife.bind(this, view);
        }

        void bindData(SdkCategoryOption category) {
            nameTv.setText(category.getSdkCategory().getName());
            this.category = category;
        }
    }
}
