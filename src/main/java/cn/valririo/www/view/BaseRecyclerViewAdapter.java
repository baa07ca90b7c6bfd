/*
 * Data rows and an optional trailing footer share one position space: data occupy 0 to
 * dataCount()-1 and the footer, when shown, sits at dataCount(). The footer's look follows a
 * three-value load state that only loadMoreStart, loadMoreSuccess and loadMoreEnd change. The
 * scroll listener added in the constructor and the footer's own click both fire the load-more
 * listener only while that state is idle. Row clicks resolve to the holder's adapter position at
 * click time and reach the listeners only for data rows.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * RecyclerView adapter over a list the caller owns ({@link #mDataList}), with item click /
 * long-click listeners and an optional "load more" footer.
 * <p>
 * Subclasses build and bind their rows ({@link #createHolder}, {@link #bindHolder},
 * {@link #getViewType}). With {@link #setShowFooter(boolean)} the last row is the footer: when it
 * scrolls into view while idle the {@link OnLoadMoreListener} is asked for the next page; the
 * caller reports {@link #loadMoreStart()}, then {@link #loadMoreSuccess()} (more pages may follow)
 * or {@link #loadMoreEnd()} (no more data).
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative, which keeps it apart from the view types subclasses return from getViewType; a
     * subclass returning this value would get the footer holder instead of its own.
     */
    public static final int TYPE_FOOTER = -1000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;

    protected List<T> mDataList;
    protected RecyclerView mRecyclerView;
    protected Context mContext;

    private boolean showFooter;
    private int loadState = STATE_IDLE;
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * A null recyclerView leaves mContext null and adds no scroll listener, so loading more can
     * then start only from a footer click.
     */
    public BaseRecyclerViewAdapter(List<T> dataList, RecyclerView recyclerView) {
        this.mDataList = dataList;
        this.mRecyclerView = recyclerView;
        if (recyclerView != null) {
            this.mContext = recyclerView.getContext();
            // Only fills in a missing layout manager and keeps one set earlier; automatic
            // load-more works only with a LinearLayoutManager or a subclass of it.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    // Runs on every scroll callback. While the state stays idle, each further
                    // scroll with the footer visible calls the listener again, so the caller
                    // should call loadMoreStart once a load begins.
                    checkLoadMore();
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getViewType(int position);

    // ------------------------------------------------------------------ data

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    private int dataCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemCount() {
        return dataCount() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the one position equal to the data count; every other position goes to the
        // subclass.
        if (showFooter && position == dataCount()) {
            return TYPE_FOOTER;
        }
        return getViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_load_more_footer, parent, false);
            // A tap on the footer starts a load by hand, but only when idle, so it does nothing
            // while loading or after the end.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loadState == STATE_IDLE && onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            });
            return new FooterHolder(v);
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Footer rows get only the state text: no item click listeners, and bindHolder is never
        // called for them.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(loadState);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, because rows can
                // move after binding; NO_POSITION and the footer index (equal to dataCount) are
                // filtered out.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION && pos < dataCount()) {
                    mOnItemClickListener.onItemClick(pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION && pos < dataCount()) {
                    mOnItemLongClickListener.onItemLongClick(pos);
                    return true;
                }
                // Returning false leaves the long press unconsumed when no listener is set or the
                // row is not a data row.
                return false;
            }
        });
        bindHolder(holder, position);
    }

    // ------------------------------------------------------------------ footer / load more

    public void setShowFooter(boolean showFooter) {
        // Notifies only on an actual change, so repeated calls with the same value do not rebind
        // the list.
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void loadMoreStart() {
        loadState = STATE_LOADING;
        notifyFooter();
    }

    public void loadMoreSuccess() {
        // Back to idle: the footer shows the load-more text again, and the next scroll that
        // reveals it asks for another page.
        loadState = STATE_IDLE;
        notifyFooter();
    }

    public void loadMoreEnd() {
        loadState = STATE_END;
        notifyFooter();
    }

    private void notifyFooter() {
        if (showFooter) {
            // With the footer hidden there is no row to refresh, though the state still changes.
            notifyItemChanged(dataCount());
        }
    }

    private void checkLoadMore() {
        if (!showFooter || loadState != STATE_IDLE || onLoadMoreListener == null || mRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // The footer counts as reached when the last visible position is at least dataCount(), the
        // footer's index. For example, with 20 rows a last visible position of 20 triggers a load.
        // An empty list never triggers one.
        if (lm instanceof LinearLayoutManager && dataCount() > 0
            && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= dataCount()) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final TextView footerTv;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
            footerTv = itemView.findViewById(R.id.footer_tv);
        }

        /**
         * The progress bar shows only while loading, and each state picks its own string for the
         * text.
         */
        void bind(int loadState) {
            progressBar.setVisibility(loadState == STATE_LOADING ? View.VISIBLE : View.GONE);
            if (loadState == STATE_LOADING) {
                footerTv.setText(R.string.loading);
            } else if (loadState == STATE_END) {
                footerTv.setText(R.string.list_end);
            } else {
                footerTv.setText(R.string.load_more);
            }
        }
    }

    // ------------------------------------------------------------------ listeners

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
