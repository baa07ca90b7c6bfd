/*
 * Feeds the brand list on the left of brand stock-taking. Each row shows a brand name and, when it
 * is above zero, the count stored for that brand's uid in StockTakingPlanState.brandCounts. One
 * row at a time is marked as selected. The counts are read from that shared map each time a row is
 * drawn, so a change there only shows after the list redraws.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.SdkProductBrand;

/**
 * 品牌列表（品牌盘点左侧）：品牌名与已盘数量（StockTakingPlanState.brandCounts）；选中的行 activated。
 * Uses the category row layout (adapter_main_ctg).
 */
public class BrandAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SdkProductBrand> brands;
    /**
     * -1 means no row is selected, so no row is marked activated until selectPosition is called.
     */
    private int selectedPosition = -1;

    public BrandAdapter(Context context, List<SdkProductBrand> brands) {
        this.inflater = LayoutInflater.from(context);
        this.brands = brands;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // Redraws all visible rows, so the old selection loses its activated state and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null brand list is shown as an empty list rather than failing.
        return brands == null ? 0 : brands.size();
    }

    @Override
    public SdkProductBrand getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, so every field below must be set on
        // every call.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_main_ctg, parent, false);
        SdkProductBrand brand = brands.get(position);
        ((TextView) view.findViewById(R.id.name_tv)).setText(brand.getName());
        // The category row layout has a sub-category mark that brands never use, so it is hidden.
        view.findViewById(R.id.has_sub_ctg_iv).setVisibility(View.GONE);

        TextView numTv = view.findViewById(R.id.num_tv);
        Long count = StockTakingPlanState.brandCounts.get(brand.getUid());
        // A missing entry and a count of 0 both hide the number, so an uncounted brand shows no
        // badge.
        if (count != null && count != 0) {
            numTv.setText(String.valueOf(count));
            numTv.setVisibility(View.VISIBLE);
        } else {
            numTv.setVisibility(View.GONE);
        }
        // Set both ways because a recycled row may still carry the activated state of the row it
        // showed before.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
