package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Stand-in for com.chanven.lib.cptr.PtrFrameLayout of CommonPullToRefresh (chanven, a fork of
 * ultra-pull-to-refresh; JCenter only, not on Maven Central). Keeps the library's calls and state:
 * the refresh handler, the header view, and "load more": when it is enabled and the content is a
 * list, scrolling to the last item calls the OnLoadMoreListener once until loadMoreComplete.
 * Pull gestures and animations are left out.
 */
public class PtrFrameLayout extends FrameLayout {

    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private View headerView;
    private boolean loadMoreEnable;
    private boolean autoLoadMoreEnable = true;
    private boolean loadingMore;
    private boolean refreshing;
    private boolean noMoreData;
    private int loadingMinTime = 500;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setHeaderView(View header) {
        if (headerView != null && headerView != header) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null && header.getParent() == null) {
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setLoadingMinTime(int time) {
        this.loadingMinTime = time;
    }

    public int getLoadingMinTime() {
        return loadingMinTime;
    }

    /** Starts a refresh as if the user had pulled, when the handler allows it. */
    public void autoRefresh() {
        autoRefresh(true);
    }

    public void autoRefresh(boolean atOnce) {
        if (refreshing) {
            return;
        }
        View content = getContentView();
        if (ptrHandler != null && ptrHandler.checkCanDoRefresh(this, content, headerView)) {
            refreshing = true;
            if (headerView != null) {
                headerView.setVisibility(VISIBLE);
            }
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        refreshing = false;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        this.autoLoadMoreEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        if (enable) {
            noMoreData = false;
            View content = getContentView();
            if (content instanceof AbsListView) {
                ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        if (total > 0 && first + visible >= total && autoLoadMoreEnable) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    /** Asks for more when load more is enabled, nothing is loading and more is expected. */
    public void loadMore() {
        if (!loadMoreEnable || loadingMore || noMoreData || onLoadMoreListener == null) {
            return;
        }
        loadingMore = true;
        onLoadMoreListener.loadMore();
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = hasMore;
        if (!hasMore) {
            setNoMoreData();
        }
    }

    /** No more data: load more is not asked again until setLoadMoreEnable(true). */
    public void setNoMoreData() {
        loadingMore = false;
        noMoreData = true;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    /** The first child that is not the header. */
    public View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }
}
