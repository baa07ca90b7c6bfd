package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;

import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter;

/**
 * 自助收银的分类列表：the sale screen's category list ({@link CategoryAdapter} over
 * RamState.categoryOptions, with counts and the selected row).
 */
public class HysCategoryAdapter extends CategoryAdapter {

    public HysCategoryAdapter(Context context) {
        super(context);
    }
}
