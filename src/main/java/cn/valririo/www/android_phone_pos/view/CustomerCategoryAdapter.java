/*
 * Supplies customer categories to a list as plain TextViews, each showing the category name
 * right-aligned and vertically centered. Row views are built in code rather than inflated. The
 * padding value is read once, and a selected position field is compared with each row's position
 * to set its activated state.
 */
package cn.valririo.www.android_phone_pos.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.vo.SdkCustomerCategory;

import java.util.List;

public class CustomerCategoryAdapter extends BaseAdapter {

    private List<SdkCustomerCategory> customerCategories;
    private int paddingRight;
    /**
     * -1 means no row is treated as selected, because list positions start at 0.
     */
    private int selectedPosition = -1;

    public CustomerCategoryAdapter(List<SdkCustomerCategory> customerCategories) {
        // The padding is read once in the constructor and reused for every row view this adapter
        // builds.
        paddingRight = AndroidUtil.getDimen(R.dimen.wholesale_padding);
        this.customerCategories = customerCategories;
    }

    @Override
    public int getCount() {
        return customerCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return customerCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be cast to TextView because this method is the only place these row
        // views are created.
        TextView categoryTv = (TextView) convertView;
        if (categoryTv == null) {
            categoryTv = new TextView(parent.getContext());
            // Styling happens only when a new row is built. Recycled rows keep it, so only the
            // text below has to change on each call.
            categoryTv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            categoryTv.setBackgroundResource(R.drawable.wholesale_spinner_item_bg);
            categoryTv.setTextColor(AndroidUtil.getColorValue(R.color.spinner_clickable_item_text));
            categoryTv.setMinHeight(AndroidUtil.dpToPx(50));
            categoryTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            categoryTv.setTextSize(20);
            categoryTv.setPadding(0, 0, paddingRight, 0);

            if (position == selectedPosition) {
                categoryTv.setActivated(true);
            } else {
                categoryTv.setActivated(false);
            }
        }
        // The name is set on every call so that a recycled view shows the category for its new
        // position.
        categoryTv.setText(customerCategories.get(position).getName());
        return categoryTv;
    }
}
