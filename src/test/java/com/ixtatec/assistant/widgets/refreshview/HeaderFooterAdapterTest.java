/*
 * Checks HeaderFooterAdapter through an anonymous subclass that has a header and a footer, inside
 * a RecyclerView held by an XRefreshView with a three-column grid. With no data the list is
 * hidden; with one row it shows, and the count is the header plus the rows plus the footer. The
 * header and footer take the full grid width while rows take one column, and removing the footer
 * lowers the count by one.
 */
package com.ixtatec.assistant.widgets.refreshview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatec.assistant.HeaderFooterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    @Test
    public void emptyDataShowsTheEmptyViewAndHeaderAndFooterSpanTheGrid() {
        final Context context = RuntimeEnvironment.getApplication();
        XRefreshView refreshView = new XRefreshView(context, null);
        RecyclerView list = new RecyclerView(context);
        refreshView.addView(list);
        // Called by hand because the views are built in code and not inflated from a layout.
        refreshView.onFinishInflate();
        final List<String> data = new ArrayList<>();
        HeaderFooterAdapter<RecyclerView.ViewHolder> adapter = new HeaderFooterAdapter<RecyclerView.ViewHolder>() {
            {
                // The instance initializer sets the inherited header and footer fields before the
                // adapter is attached.
                headerView = new View(context);
                footerView = new View(context);
            }

            @Override
            public int getDataCount() {
                return data.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(context)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        // Three spans, so a full-width item reports a span size of 3.
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        list.setLayoutManager(grid);
        list.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // With no rows the list is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());
        data.add("row");
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, list.getVisibility());
        // 3 = header + 1 data row + footer.
        assertEquals(3, adapter.getItemCount());
        // Positions 0 (header) and 2 (footer) span all 3 columns; the data row at 1 spans one.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(2));
        adapter.removeFooterView();
        // Without the footer: header + 1 row = 2.
        assertEquals(2, adapter.getItemCount());
    }
}
