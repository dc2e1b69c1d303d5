/*
 * Keeps an XRefreshView's empty view in step with a HeaderFooterAdapter by checking the adapter's
 * data count after every change notification. Every range callback funnels into onChanged and
 * ignores its positions, so the check is the same however the data changed.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.RecyclerView;

import com.ixtatec.assistant.widgets.refreshview.XRefreshView;

public class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

    private HeaderFooterAdapter adapter;
    private XRefreshView emptyView;
    /**
     * Holds the state last pushed to the view, so enableEmptyView is called only when the state
     * changes. Because it starts true, the first empty check switches the empty view on.
     */
    private boolean contentShown = true;

    public void setData(HeaderFooterAdapter adapter, XRefreshView emptyView) {
        this.adapter = adapter;
        this.emptyView = emptyView;
    }

    private void updateEmptyView(boolean isEmpty) {
        if (emptyView != null) {
            emptyView.enableEmptyView(isEmpty);
        }
    }

    @Override
    public void onChanged() {
        // Notifications are ignored until setData has been called.
        if (adapter != null) {
            if (adapter.isDataEmpty()) {
                if (contentShown) {
                    updateEmptyView(true);
                    contentShown = false;
                }

            } else {
                if (!contentShown) {
                    updateEmptyView(false);
                    contentShown = true;
                }
            }
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
