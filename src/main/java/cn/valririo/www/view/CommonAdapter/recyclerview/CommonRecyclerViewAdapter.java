/*
 * Uses the layout id given at construction for every row, whatever the view type; rows are filled
 * through the inherited convert.
 */
package cn.valririo.www.view.CommonAdapter.recyclerview;

import android.content.Context;

import java.util.List;

/** A recycler adapter with one row layout. */
public abstract class CommonRecyclerViewAdapter<T> extends MultiItemTypeAdapter<T> {

    protected final int mLayoutId;

    public CommonRecyclerViewAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas);
        this.mLayoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return mLayoutId;
    }
}
