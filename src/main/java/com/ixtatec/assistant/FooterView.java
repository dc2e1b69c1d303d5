/*
 * Lists the callbacks a load-more footer view answers as its loading state changes, plus queries
 * for its size and visibility.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.widgets.refreshview.XRefreshView;

public interface FooterView {

    /**
     * 初始状态
     */
    void onStateReady();

    /**
     * 释放刷新
     */
    void onReleaseToLoadMore();

    /**
     * 点击加载更多松手或上拉加载更多中
     */
    void onStateRefreshing();

    /**
     * 结束状态
     *
     * @param hasMore true表示还有下一页
     */
    void onStateFinish(boolean hasMore);

    /**
     * 所有数据加载完成状态
     */
    void onStateComplete();


    int getFooterHeight();

    /**
     * 不自动加载更多了，请点击加载更多
     */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /**
     * 展示或隐藏
     */
    void show(boolean show);
    
    /**
     * HeaderFooterAdapter reads this before calling show, so show runs only when the visibility
     * actually changes.
     */
    boolean isShowing();
}
