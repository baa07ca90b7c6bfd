/*
 * Adapts a list of SdkCategoryOption entries for display by passing the context and options
 * unchanged to SubCategoryAdapter, adding no behaviour of its own.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.main.SubCategoryAdapter;
import cn.valririo.www.vo.SdkCategoryOption;

/** 自助收银的子分类弹出列表 ({@link SubCategoryAdapter}). */
public class HysSubCategoryAdapter extends SubCategoryAdapter {

    public HysSubCategoryAdapter(Context context, List<SdkCategoryOption> options) {
        super(context, options);
    }
}
