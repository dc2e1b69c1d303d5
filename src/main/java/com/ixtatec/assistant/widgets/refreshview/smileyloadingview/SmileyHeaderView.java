/*
 * Header for the pull-to-refresh layout that inflates a face and a hint line into a centred row.
 * The layout calls the state methods as the pull crosses the ready point, on release and when the
 * refresh ends. onHeaderMove turns the face with the pull, while onStateRefreshing replaces that
 * with a spin until onStateFinish clears it.
 */
package com.ixtatec.assistant.widgets.refreshview.smileyloadingview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.HeaderView;
import com.ixtatec.assistant.sdk.R;

/**
 * Pull-to-refresh header with a smiley that turns with the pull and spins while refreshing,
 * beside a line that tells the state.
 */
public class SmileyHeaderView extends LinearLayout implements HeaderView {
    private final View smileyView;
    private final TextView hintView;

    public SmileyHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.smiley_header_view, this);
        smileyView = findViewById(R.id.smiley_header_face);
        hintView = (TextView) findViewById(R.id.smiley_header_hint);
    }

    @Override
    public void onStateNormal() {
        hintView.setText(R.string.xrefreshview_header_hint_normal);
    }

    @Override
    public void onStateReady() {
        hintView.setText(R.string.xrefreshview_header_hint_ready);
    }

    @Override
    public void onStateRefreshing() {
        hintView.setText(R.string.xrefreshview_header_hint_refreshing);
        // Pivots at the centre of the face and makes one turn every 800 ms, repeating until
        // clearAnimation.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(800);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        smileyView.startAnimation(spin);
    }

    @Override
    public void onStateFinish(boolean success) {
        smileyView.clearAnimation();
        hintView.setText(success ? R.string.xrefreshview_header_hint_loaded : R.string.xrefreshview_header_hint_loaded_fail);
    }

    @Override
    public void onHeaderMove(double scale, int headerHeight, int refreshViewHeight) {
        // A full pull makes one full turn and no more: scale 0.5 gives 180 degrees, and 1.5 is
        // capped at 360.
        smileyView.setRotation((float) Math.min(scale, 1) * 360);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public int getHeaderHeight() {
        // Taken from a dimension resource, so the layout's refresh threshold and hiding margin
        // both follow it.
        return getResources().getDimensionPixelSize(R.dimen.smiley_header_height);
    }

    @Override
    public void setRefreshTime(long refreshTime) {
    }
}
