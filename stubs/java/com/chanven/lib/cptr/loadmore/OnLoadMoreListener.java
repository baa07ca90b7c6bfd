package com.chanven.lib.cptr.loadmore;

/**
 * Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener of CommonPullToRefresh (chanven,
 * JCenter only): called when the list was scrolled to its end and more may be loaded.
 */
public interface OnLoadMoreListener {

    void loadMore();
}
