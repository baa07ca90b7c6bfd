/*
 * Rows are inflated in onCreateViewHolder from the layout the subclass maps each view type to.
 * onBindViewHolder then wires the one click listener and calls convert with the item at that
 * position. A null list counts as empty.
 */
package cn.valririo.www.view.CommonAdapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder;

/**
 * Recycler adapter over a list the caller owns, with item click / long-click listeners;
 * subclasses give the layout of a row type and fill the rows.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected OnItemClickListener<T> mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, ViewHolder holder, int position);

        /**
         * By default long presses go unconsumed unless an implementation overrides this.
         */
        default boolean onItemLongClick(View view, ViewHolder holder, int position) {
            return false;
        }
    }

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, getLayoutId(viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Listeners are set again on every bind. Each closure holds the holder, not the bound
        // position, so the position reported is the row's current one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time and passed on unchecked, so it can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press is not consumed; otherwise the listener's
                // return value decides.
                return mOnItemClickListener != null
                    && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
