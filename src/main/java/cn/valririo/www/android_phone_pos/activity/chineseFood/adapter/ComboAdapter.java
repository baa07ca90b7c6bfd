/*
 * Lists the combos of the ordering screen's combo category. Each row shows the name, the price and
 * how many of that combo the session cart already holds. The count is recomputed from the cart on
 * every getView, so a notifyDataSetChanged after the cart changes is enough to refresh it. Taps on
 * add, subtract and the count go to the ComboItemListener with the row position, and the listener
 * changes the cart.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.main.ComboItemListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * 套餐列表（点餐页“套餐”分类）：名称、价格和购物车里该套餐的份数；＋/－ 和份数点击交给
 * {@link ComboItemListener}（按行位置）。
 */
public class ComboAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SdkPromotionComboGroup> combos;
    private final ComboItemListener listener;

    public ComboAdapter(Context context, List<SdkPromotionComboGroup> combos, ComboItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.combos = combos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null combo list shows no rows.
        return combos == null ? 0 : combos.size();
    }

    @Override
    public SdkPromotionComboGroup getItem(int position) {
        return combos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return combos.get(position).getUid();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old views, so every field, visibility and listener below is set
        // again and nothing from the previous combo stays.
        final View view = convertView != null ? convertView : inflater.inflate(R.layout.adapter_combo_item, parent, false);
        SdkPromotionComboGroup combo = combos.get(position);
        ((TextView) view.findViewById(R.id.name_tv)).setText(combo.getComboName());
        ((TextView) view.findViewById(R.id.price_tv)).setText(AppConstants.currencySymbol + NumberUtils.format(combo.getComboPrice()));

        // For example, two matching groups in the cart show "2" with the minus button visible.
        // Zero hides both the count and the minus, leaving only the add button.
        int count = countInCart(combo);
        TextView qtyTv = view.findViewById(R.id.qty_tv);
        View subtractIv = view.findViewById(R.id.subtract_iv);
        qtyTv.setText(String.valueOf(count));
        qtyTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        subtractIv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        final ImageView img = view.findViewById(R.id.img);
        // The image and add views are passed along with the position, so the listener can work
        // from where the tap happened.
        final ImageView addIv = view.findViewById(R.id.add_iv);
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdd(position, img, addIv);
                }
            }
        });
        subtractIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubtract(position);
                }
            }
        });
        qtyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCountClick(position);
                }
            }
        });
        return view;
    }

    /** Combo groups in the cart whose promotion rule is this combo's. */
    private static int countInCart(SdkPromotionComboGroup combo) {
        // A combo without a promotion rule cannot be matched, so it counts as zero.
        if (combo.getSdkPromotionRule() == null) {
            return 0;
        }
        long ruleUid = combo.getSdkPromotionRule().getUid();
        int count = 0;
        for (GroupProduct group : RamState.sessionData.groupProducts) {
            // Only groups without a main product are counted, and their group uid must equal the
            // rule uid. A null group uid is skipped before the comparison unboxes it. For example,
            // with rule uid 5, the cart groups (no main, 5), (no main, 5), (main set, 5) and (no
            // main, 7) give 2.
            if (group.getMainProduct() == null && group.getGroupUid() != null && group.getGroupUid() == ruleUid) {
                count++;
            }
        }
        return count;
    }
}
