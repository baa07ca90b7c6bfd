package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * Rows of the sub-category chooser of multi-check: the category's display name and its product
 * count, read from countMap by category uid. "from" is the caller's counting mode (0 counts the
 * checked rows of the plan, 1 to 3 the products, 5 the products with batches); the count text is
 * the same for every mode.
 */
public class CheckCategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<SdkCategoryOption> categories;
    private final Map<Long, Integer> countMap;
    /** When false, a category without a count shows an empty count instead of 0. */
    private final boolean showMissingAsZero;
    private final int from;

    public CheckCategoryAdapter(Context context, List<SdkCategoryOption> categories, Map<Long, Integer> countMap,
                                boolean showMissingAsZero, int from) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.countMap = countMap;
        this.showMissingAsZero = showMissingAsZero;
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public SdkCategoryOption getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_ctg_check_ctg_progress, parent, false);
        }
        SdkCategoryOption option = categories.get(position);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(option.geteShopDisplayName());

        Integer count = countMap == null ? null : countMap.get(option.getSdkCategory().getUid());
        String countText;
        if (count != null) {
            countText = String.valueOf(count);
        } else {
            countText = showMissingAsZero ? "0" : "";
        }
        ((TextView) convertView.findViewById(R.id.status_tv)).setText(countText);
        return convertView;
    }
}
