package cn.valririo.www.android_phone_pos.view;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

/**
 * List divider of the wholesale lists: (height, left inset, right inset) in pixels, in the
 * listDivider colour; drawn by {@link RecyclerViewItemDecoration}.
 */
public class ItemDecoration extends RecyclerViewItemDecoration {

    public ItemDecoration(int dividerHeight, int paddingLeft, int paddingRight) {
        super(dividerHeight, paddingLeft, paddingRight, AndroidUtil.getColor(R.color.listDivider));
    }
}
