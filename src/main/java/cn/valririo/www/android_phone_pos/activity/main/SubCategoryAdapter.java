/*
 * Adapts a list of category options to rows of the shared category-row layout, reusing recycled
 * rows and filling in only the name.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 子分类弹出列表的行：分类的网店显示名（没有时用分类名）。Uses the category row layout
 * (adapter_main_ctg) without count and sub-category marks.
 */
public class SubCategoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SdkCategoryOption> options;

    public SubCategoryAdapter(Context context, List<SdkCategoryOption> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for a row from it.
        return options == null ? 0 : options.size();
    }

    @Override
    public SdkCategoryOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than category identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_main_ctg, parent, false);
        SdkCategoryOption option = options.get(position);
        String name = option.geteShopDisplayName();
        // isEmpty covers both null and an empty name; either one falls back to the category's own
        // name.
        if (TextUtils.isEmpty(name)) {
            name = option.getSdkCategory().getName();
        }
        ((TextView) view.findViewById(R.id.name_tv)).setText(name);
        // Both marks are hidden on every bind, recycled rows included, because this list shows
        // neither a count nor a sub-category arrow.
        view.findViewById(R.id.has_sub_ctg_iv).setVisibility(View.GONE);
        view.findViewById(R.id.num_tv).setVisibility(View.GONE);
        return view;
    }
}
