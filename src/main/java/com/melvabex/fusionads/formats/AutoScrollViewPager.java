/*
 * Pages forward on a timer tied to window attachment. Attaching posts the first step, each step
 * schedules the next, and detaching removes the pending step so no step runs after the view has
 * left the window.
 */
package com.melvabex.fusionads.formats;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every 3 s while it is on screen, wrapping at the end.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long interval = 3000;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With 0 or 1 page nothing moves, but the timer keeps running; the modulo wraps
            // around, so page 2 of 3 goes to page 0.
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(scroll, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
