/*
 * A ViewPager whose touch handling a flag can switch off, so that swipes neither start a drag nor
 * reach the pager.
 */
package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be turned off; setCurrentItem still moves it.
 */
public class CanDisScrollViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CanDisScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, the call returns false without asking super. Touches then go on to the
        // page's children and no drag begins.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
