/*
 * Makes the header and footer rows of a HeaderFooterAdapter span the full grid width, while each
 * data item takes one span.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.GridLayoutManager;

public class FullSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderFooterAdapter adapter;

    private int spanCount = 1;

    public FullSpanSizeLookup(HeaderFooterAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isFullSpan = adapter.isFooterPosition(position)
                || adapter.isHeaderPosition(position);

        // With spanCount 3, a header at position 0 gets 3 spans.
        return isFullSpan ? spanCount : 1;
    }
}
