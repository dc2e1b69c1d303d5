/*
 * Switches a relative layout between its own content, a spinner built on first use and an error
 * panel inflated on first use. Every child added other than those two is recorded as content. Each
 * show method creates its view if needed and then calls switchState, which makes the chosen view
 * visible and hides the others.
 */
package com.ixtatec.assistant.widgets.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that shows either its own children (content), a loading spinner, or an error
 * view with an icon, a title, a description and a retry button.
 */
public class ProgressRelativeLayout extends RelativeLayout {
    /**
     * Children in the order they were added, including children inflated from XML, because each
     * add reaches this addView overload.
     */
    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View errorView;

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The spinner and the error panel are assigned to their fields before they are added, so
        // this check keeps them out of the content list.
        if (child != loadingView && child != errorView) {
            contentViews.add(child);
        }
    }

    public void showContent() {
        switchState(null);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            // The spinner keeps its natural size and is centred over the hidden content.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(loadingView, params);
        }
        switchState(loadingView);
    }

    public void showError(int icon, String title, String description, String buttonText, View.OnClickListener buttonClickListener) {
        if (errorView == null) {
            // Inflated with this layout as parent for its layout params but not attached, then
            // added once; later calls reuse the same panel and only rebind its texts and listener.
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.progress_error_view, this, false);
            addView(errorView);
        }
        ((ImageView) errorView.findViewById(R.id.progress_error_image)).setImageResource(icon);
        ((TextView) errorView.findViewById(R.id.progress_error_title)).setText(title);
        ((TextView) errorView.findViewById(R.id.progress_error_text)).setText(description);
        Button button = (Button) errorView.findViewById(R.id.progress_error_button);
        button.setText(buttonText);
        // Replaces the listener from any earlier showError call, so only the latest retry action
        // runs.
        button.setOnClickListener(buttonClickListener);
        switchState(errorView);
    }

    /**
     * A null view means show content; otherwise only the given view is shown. Views not yet
     * created are skipped, so showContent before any showLoading changes only the content.
     */
    private void switchState(View shown) {
        for (View view : contentViews) {
            view.setVisibility(shown == null ? VISIBLE : GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        }
    }
}
