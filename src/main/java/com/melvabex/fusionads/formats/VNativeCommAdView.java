/*
 * Wraps a caller-supplied style layout and binds one FormatAd into it through setNativeAd, which
 * must run before the view is attached for exposure and the countdown to start. On attach the view
 * reports the exposure and, for timed pages, starts the tick runnable, which rewrites the close
 * label each second. closeOrSkip stops that runnable and tells the listener, and detaching removes
 * any pending tick.
 */
package com.melvabex.fusionads.formats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.ixtatec.assistant.ImageLoader;
import com.melvabex.fusionads.ResourceIds;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * Shows one ad in a style layout: title, image and the SDK logo, a close control and a "no ad"
 * control. When the page's closeOrTimeBtn is 1 the close control counts down and closes the ad at
 * 0. The ad counts as exposed once the view is on screen; a tap goes to the SDK and then to the ad.
 */
public class VNativeCommAdView extends FrameLayout {
    private static final int countdownSeconds = 5;

    private final ViewGroup adLayout;
    private FormatAd nativeAd;
    private OnNativeAdListener listener;
    private TextView closeView;
    /**
     * Not reset by restartCountdown, so a restart resumes from the seconds left. Starting from 5,
     * the label shows 5 down to 1, and the tick after that closes the ad.
     */
    private int secondsLeft = countdownSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                closeOrSkip();
                return;
            }
            closeView.setText(getContext().getString(ResourceIds.StringIds.skipCountdown, secondsLeft));
            secondsLeft--;
            postDelayed(this, 1000);
        }
    };

    public interface OnNativeAdListener {
        void onCloseOrSkip(FormatAd ad);

        void onNoAd(FormatAd ad);
    }

    public VNativeCommAdView(Context context, ViewGroup adLayout) {
        super(context);
        this.adLayout = adLayout;
        addView(adLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNativeAd(final FormatAd ad) {
        nativeAd = ad;
        ((TextView) adLayout.findViewById(ResourceIds.ViewIds.title)).setText(ad.getTitle());
        ImageLoader.load(getContext(), ad.getImageUri().toString(), (ImageView) adLayout.findViewById(ResourceIds.ViewIds.image));
        ImageView logoView = (ImageView) adLayout.findViewById(ResourceIds.ViewIds.logo);
        // Format 1 gets the Baidu logo and format 2 the GDT logo; any other format keeps the
        // layout's own image.
        if (ad.getFormat() == 1) {
            logoView.setImageResource(ResourceIds.DrawableIds.baiduLogo);
        } else if (ad.getFormat() == 2) {
            logoView.setImageResource(ResourceIds.DrawableIds.gdtLogo);
        }
        adLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.getFormat() == 1) {
                    ((NativeResponse) ad.getData()).b(v);
                } else if (ad.getFormat() == 2) {
                    ((NativeADDataRef) ad.getData()).onClicked(v);
                }
                // Runs after the SDK click for formats 1 and 2, and on its own for any other
                // format.
                ad.click();
            }
        });
        closeView = (TextView) adLayout.findViewById(ResourceIds.ViewIds.close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOrSkip();
            }
        });
        // Stops the countdown without closing the ad; the listener decides what happens next.
        adLayout.findViewById(ResourceIds.ViewIds.noAd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallbacks(tick);
                if (listener != null) {
                    listener.onNoAd(nativeAd);
                }
            }
        });
    }

    public void setOnNativeAdListener(OnNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Goes on counting down from where the "no ad" control stopped it.
     */
    public void restartCountdown() {
        if (isTimed()) {
            // Removing first keeps repeated calls from running two tick chains at once, which
            // would count down twice as fast.
            removeCallbacks(tick);
            post(tick);
        }
    }

    private boolean isTimed() {
        // Pages that are not timed, and ads without a policy, get no countdown; the close control
        // then closes only when tapped.
        return nativeAd != null && nativeAd.getPolicy() != null && nativeAd.getPolicy().getCloseOrTimeBtn() == 1;
    }

    private void closeOrSkip() {
        removeCallbacks(tick);
        if (listener != null) {
            listener.onCloseOrSkip(nativeAd);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the view is attached before setNativeAd, nothing is reported and no countdown starts,
        // and a later setNativeAd does not start them either.
        if (nativeAd == null) {
            return;
        }
        if (nativeAd.getFormat() == 1) {
            ((NativeResponse) nativeAd.getData()).a(this);
        } else if (nativeAd.getFormat() == 2) {
            ((NativeADDataRef) nativeAd.getData()).onExposured(this);
        }
        // Runs on every attach, so a view that is detached and attached again reports its exposure
        // again.
        nativeAd.expose();
        restartCountdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are dropped so that none runs on a detached view; secondsLeft keeps its
        // value for the next attach.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
