/*
 * Helpers for RecyclerView layouts and screen geometry. They give a capped smooth-scroll duration
 * and the first completely visible item position for linear, grid and staggered layout managers.
 * They also tell whether a HeaderFooterAdapter list has scrolled past its first item.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class LayoutUtils {

    public static int computeScrollDuration(int offset, int pageSize) {
        int absOffset = Math.abs(offset);
        float pageDelta = (float) absOffset / pageSize;
        // The duration grows by 200 per page of offset on top of a base of 200: offset 300 on a
        // 600 page gives 300, and offset 1200 gives 600, which is capped to 500.
        int duration = (int) ((pageDelta + 1) * 200);
        // A zero pageSize with a non-zero offset makes the float division infinite. That casts to
        // Integer.MAX_VALUE and is then capped to 500.
        duration = offset == 0 ? 0 : Math.min(duration, 500);
        return duration;
    }

    private static int findMinValue(int[] list) {
        int minIndex = Integer.MAX_VALUE;
        for (int aList : list) {
            // -1 marks a span with no completely visible item and is skipped; if every span is -1,
            // the result stays Integer.MAX_VALUE.
            if (aList == -1)
                continue;
            minIndex = aList < minIndex ? aList : minIndex;
        }
        return minIndex;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width, height;
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        return new Point(width, height);
    }

    public static String formatString(String format, int value) {
        return String.format(format, value);
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
    }

    public static boolean isScrolled(RecyclerView reView) {
        if (reView.getAdapter() instanceof HeaderFooterAdapter) {
            int dataStartIndex = LayoutUtils.getFirstVisiblePosition(reView);
            // NO_POSITION (-1) reads as not scrolled, while the Integer.MAX_VALUE from a staggered
            // grid with no completely visible item reads as scrolled.
            if (dataStartIndex > 0) {
                return true;
            }
        }
        return false;
    }

    public static int getFirstVisiblePosition(RecyclerView reView) {
        int startIndex;
        RecyclerView.LayoutManager layoutManager = reView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            startIndex = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            startIndex = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[gridLayoutManager.getSpanCount()];
            gridLayoutManager.findFirstCompletelyVisibleItemPositions(lastPositions);
            startIndex = findMinValue(lastPositions);
        } else {
            // Other layout managers throw here, and the exception reaches isScrolled callers when
            // the adapter is a HeaderFooterAdapter.
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        return startIndex;
    }
}
