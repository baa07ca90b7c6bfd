/*
 * Wraps a RecyclerView row. createViewHolder inflates the layout without attaching it and leaves
 * the attaching to RecyclerView. getView finds a child by id once, then serves it from a cache
 * kept for the life of the holder. Setters return the holder so calls can be chained, and
 * getConvertView exposes the row under the name the list-view holder uses.
 */
package cn.valririo.www.view.CommonAdapter.recyclerview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of the recycler adapters: caches views by id, with the usual setters. */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * The cache lives as long as the holder, which RecyclerView reuses across rows, so each id is
     * looked up once per holder rather than on each bind.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public Context getContext() {
        return context;
    }

    public View getConvertView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: requesting the wrong view type throws ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setSelect(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolder setActivated(int viewId, boolean activated) {
        getView(viewId).setActivated(activated);
        return this;
    }
}
