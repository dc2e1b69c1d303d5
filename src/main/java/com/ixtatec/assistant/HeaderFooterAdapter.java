/*
 * Wraps a subclass's data with an optional header at position 0 and an optional load-more footer
 * after the data, so positions run header, then data items, then footer. Subclasses supply
 * getDataCount and set the protected header and footer views, and getItemCount adds the extra
 * rows. The footerRemoved flag decides whether the footer row is counted. addFooterView and
 * removeFooterView flip that flag around their notifications, so RecyclerView sees consistent
 * counts.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtatec.assistant.widgets.refreshview.XRefreshView;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected View headerView = null;

    protected View footerView = null;

    private boolean loadMoreEnabled = true;

    private boolean footerRemoved = false;

    /**
     * One observer per adapter, reused on each attachment.
     */
    private final EmptyViewObserver dataObserver = new EmptyViewObserver();

    public abstract int getDataCount();

    /**
     * In an XRefreshView the list gives way to the empty view while there is no data; in a grid
     * the header and footer span the whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getParent() instanceof XRefreshView) {
            dataObserver.setData(this, (XRefreshView) recyclerView.getParent());
            registerAdapterDataObserver(dataObserver);
        }
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            // The span count is read only once, here, so if the grid's span count changes later
            // the lookup keeps the old value.
            grid.setSpanSizeLookup(new FullSpanSizeLookup(this, grid.getSpanCount()));
        }
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public final int getItemCount() {
        int itemCount = getDataCount();

        itemCount += getHeaderCount();

        if (footerView != null) {
            if (!footerRemoved) {
                itemCount++;
            }
        }

        return itemCount;
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    private void toggleFooterView(View footerView, boolean isShow) {
        if (!loadMoreEnabled) {
            return;
        }
        if (footerView != null) {
            if (footerView instanceof FooterView) {
                FooterView footerView1 = (FooterView) footerView;
                if (isShow) {
                    if (!footerView1.isShowing()) {
                        footerView1.show(isShow);
                    }
                } else {
                    // A hide request hides the footer only when there is no data; when data is
                    // present the footer is shown instead.
                    if (getDataCount() == 0) {
                        if (footerView1.isShowing()) {
                            footerView1.show(false);
                        }
                    } else {
                        if (!footerView1.isShowing()) {
                            footerView1.show(true);
                        }
                    }
                }
            }
        }
    }

    public void addFooterView() {
        CallerTagLogger.logDebug("test addFooterView");
        if (footerRemoved) {
            // The position is taken while footerRemoved is still true, so it equals the header
            // plus data count: with a header and 5 items, the footer is inserted at 6.
            notifyItemInserted(getItemCount());
            footerRemoved = false;
            toggleFooterView(footerView, true);
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }


    /**
     * Query is the current index is footer view index.
     */
    public boolean isFooterPosition(int position) {
        int startFooterAt = getHeaderCount() + getDataCount();
        // Any position at or past the end of the data counts, whether or not the footer has been
        // removed.
        return footerView != null && position >= startFooterAt;
    }

    /**
     * Remove footer view from the last item of the adapter.
     *
     * @see #addFooterView()
     */
    public void removeFooterView() {
        CallerTagLogger.logDebug("test removeFooterView");
        if (!footerRemoved) {
            // The position is taken before the flag flips, so the footer is still counted: a
            // header, 5 items and a footer give 7, and position 6 is removed.
            notifyItemRemoved(getItemCount() - 1);
            footerRemoved = true;
        }
    }

    public boolean isHeaderPosition(int position) {
        return getHeaderCount() > 0 && position == 0;
    }

    public boolean isDataEmpty() {
        return getDataCount() == 0;
    }
}
