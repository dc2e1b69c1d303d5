/*
 * Wraps one list child in a vertical layout, with a header kept above it by a negative top margin
 * and a footer below it. dispatchTouchEvent sees every gesture before the list does. A downward
 * drag at the list top moves the header through moveHeader, and on release the header either opens
 * to refresh or springs back through scrollHeaderTo. An upward move at the list bottom starts a
 * load. The refreshing and loadingMore flags each block the other gesture until stopRefresh or
 * stopLoadMore clears them.
 */
package com.ixtatec.assistant.widgets.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtatec.assistant.FooterView;
import com.ixtatec.assistant.HeaderView;
import com.ixtatec.assistant.LayoutUtils;
import com.ixtatec.assistant.sdk.R;

/**
 * Pull-to-refresh around the one list it holds (the XRefreshView widget): pulling down at the top
 * drags the custom header, released past its height it refreshes; pulling up at the bottom loads
 * more, with the default footer showing until stopLoadMore. One of the two runs at a time.
 */
public class XRefreshView extends LinearLayout {
    private View contentView;
    private View headerView;
    private HeaderView headerCallBack;
    private Footer footer;
    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set once a pull takes over the gesture; after that every move goes to the header, even when
     * dy turns negative, until up or cancel.
     */
    private boolean dragging;
    /**
     * Lets load-more start at most once per gesture; reset on each down.
     */
    private boolean loadTriggered;
    /**
     * How far the header is pulled out in pixels: 0 when hidden, the header height when fully
     * shown.
     */
    private int headerOffset;
    /**
     * Raw Y of the previous event; each move's dy is measured from it.
     */
    private float lastY;
    private ValueAnimator animator;

    public interface XRefreshViewListener {
        void onRefresh(boolean pullDown);

        void onLoadMore(boolean isSilence);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child is the list; height 0 with weight 1 lets it take whatever space the
        // header and footer leave.
        contentView = getChildAt(0);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new Footer(getContext());
        // The footer is a fixed 48 dp tall and stays hidden until a load starts.
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footer.getFooterHeight()));
        footer.show(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /**
     * The header must be a HeaderView; it sits above the list, out of sight until pulled.
     */
    public void setCustomHeaderView(View header) {
        LayoutUtils.removeFromParent(headerView);
        headerView = header;
        // A view that is not a HeaderView fails here with ClassCastException.
        headerCallBack = (HeaderView) header;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerCallBack.getHeaderHeight());
        // Index 0 puts the header above the list, and a top margin of minus its height hides it; a
        // 60 px header gets margin -60.
        params.topMargin = -headerCallBack.getHeaderHeight();
        addView(header, 0, params);
    }

    public void enableEmptyView(boolean enable) {
        // INVISIBLE keeps the list's space, so the layout does not shift while the empty view is
        // on.
        contentView.setVisibility(enable ? INVISIBLE : VISIBLE);
    }

    public void stopRefresh() {
        // Acts only while a refresh runs; otherwise the call does nothing. Scrolling to 0 hides
        // the header again.
        if (refreshing) {
            refreshing = false;
            headerCallBack.onStateFinish(true);
            headerCallBack.setRefreshTime(System.currentTimeMillis());
            scrollHeaderTo(0);
        }
    }

    public void stopLoadMore(boolean hideFooter) {
        if (loadingMore) {
            loadingMore = false;
            // hideFooter true sets the complete text and false sets the normal text; the footer is
            // hidden either way.
            footer.onStateFinish(!hideFooter);
            footer.show(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                loadTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull starts only if a header is set, pull refresh is on, nothing is refreshing
                // or loading, the finger moves down and the list cannot scroll further up. Once
                // dragging is set, that clause alone keeps the pull going.
                if (headerCallBack != null && pullRefreshEnable && !refreshing && !loadingMore
                        && (dragging || dy > 0 && !contentView.canScrollVertically(-1))) {
                    if (!dragging) {
                        dragging = true;
                        headerCallBack.show();
                        // The list has already received this gesture's down and moves; a copy
                        // marked CANCEL ends its handling so it neither scrolls nor clicks while
                        // the header moves.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // The header moves half the finger travel and never goes below 0: offset 40
                    // with dy 30 gives 55, and offset 10 with dy -30 gives max(0, -5) = 0.
                    moveHeader(Math.max(0, headerOffset + (int) (dy / 2)));
                    return true;
                }
                // Load-more starts on an upward move when the list is already at its bottom, at
                // most once per gesture; the event still goes on to the list.
                if (pullLoadEnable && !refreshing && !loadingMore && !loadTriggered && dy < 0
                        && !contentView.canScrollVertically(1)) {
                    loadTriggered = true;
                    loadingMore = true;
                    footer.onStateRefreshing();
                    footer.show(true);
                    if (listener != null) {
                        listener.onLoadMore(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Released at or past the full header height, the layout refreshes and holds
                    // the header fully open; released short of it, the header springs back. With a
                    // 60 px header, offset 72 refreshes and offset 59 hides.
                    if (headerOffset >= headerCallBack.getHeaderHeight()) {
                        refreshing = true;
                        headerCallBack.onStateRefreshing();
                        scrollHeaderTo(headerCallBack.getHeaderHeight());
                        if (listener != null) {
                            listener.onRefresh(true);
                        }
                    } else {
                        scrollHeaderTo(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the top margin to offset minus height, so offset 0 hides the header and offset equal to
     * height shows it whole. The ready or normal hint changes only during a drag, so the animation
     * after release does not overwrite the refreshing or finished text.
     */
    private void moveHeader(int offset) {
        headerOffset = offset;
        int height = headerCallBack.getHeaderHeight();
        ((LayoutParams) headerView.getLayoutParams()).topMargin = offset - height;
        headerView.requestLayout();
        if (dragging) {
            if (offset >= height) {
                headerCallBack.onStateReady();
            } else {
                headerCallBack.onStateNormal();
            }
        }
        // The scale is the pulled fraction of the header; 30 of 60 px gives 0.5.
        headerCallBack.onHeaderMove((double) offset / height, offset, height);
    }

    private void scrollHeaderTo(int target) {
        // Cancels any running animation first so that two animators never drive headerOffset at
        // once; each frame goes through moveHeader.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(headerOffset, target);
        animator.setDuration(LayoutUtils.computeScrollDuration(target - headerOffset, headerCallBack.getHeaderHeight()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveHeader((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The default footer: a spinner and a line of text under the list.
     */
    static class Footer extends LinearLayout implements FooterView {
        private final ProgressBar progressBar;
        private final TextView textView;

        Footer(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            textView = new TextView(context);
            addView(progressBar);
            addView(textView);
        }

        @Override
        public void onStateReady() {
            textView.setText(R.string.xrefreshview_footer_hint_normal);
        }

        @Override
        public void onReleaseToLoadMore() {
            textView.setText(R.string.xrefreshview_footer_hint_release);
        }

        @Override
        public void onStateRefreshing() {
            progressBar.setVisibility(VISIBLE);
            textView.setText(R.string.xrefreshview_footer_hint_loading);
        }

        @Override
        public void onStateFinish(boolean hasMore) {
            progressBar.setVisibility(GONE);
            textView.setText(hasMore ? R.string.xrefreshview_footer_hint_normal : R.string.xrefreshview_footer_hint_complete);
        }

        @Override
        public void onStateComplete() {
            onStateFinish(false);
        }

        @Override
        public int getFooterHeight() {
            // 48 dp in pixels; density 2 gives 96.
            return (int) (48 * getResources().getDisplayMetrics().density);
        }

        @Override
        public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {
            onStateFinish(true);
        }

        @Override
        public void show(boolean show) {
            setVisibility(show ? VISIBLE : GONE);
        }

        @Override
        public boolean isShowing() {
            return getVisibility() == VISIBLE;
        }
    }
}
