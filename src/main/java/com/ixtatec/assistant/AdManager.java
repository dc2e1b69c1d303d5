package com.ixtatec.assistant;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixtatec.assistant.sdk.biz.other.AdState;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdListener;
import com.melvabex.fusionads.AdLoadListener;
import com.melvabex.fusionads.AdRequestListener;
import com.melvabex.fusionads.NativeAdCallback;
import com.melvabex.fusionads.formats.FormatAd;
import com.melvabex.fusionads.formats.NativeAdRenderer;
import com.melvabex.fusionads.formats.VNativeCommAdView;
import com.melvabex.fusionads.loader.AdCache;
import com.melvabex.fusionads.loader.NativeAdLoader;

import java.util.List;

/**
 * The app's door to the ads: loads the ads of a page (1 splash, 11 video list, 14 exit dialog,
 * 19 article list) off the main thread and answers on it, keeps preloaded ads, and puts ads into
 * views. A load answers once; the returned listener is its handle.
 */
public class AdManager {
    /**
     * The policy document's path on the backend (api_base_url).
     */
    public static String policyUrl = "/box/ad/get_policy";

    private static final AdManager instance = new AdManager();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AdManager getInstance() {
        return instance;
    }

    public static String getChannel() {
        return AnalyticsConfig.channel;
    }

    public static AdLoadListener loadAds(Context context, int page, final AdRequestListener listener) {
        return load(context, page, 1, new AdLoadListener() {
            @Override
            public void onError(AdException e) {
                listener.onFailed(e);
            }

            @Override
            public void onAdLoaded(List<FormatAd> ads) {
                listener.onLoaded(ads);
            }
        });
    }

    public static AdLoadListener loadAds(Context context, int page, AdLoadListener listener) {
        return load(context, page, 1, listener);
    }

    public static AdLoadListener loadNativeAd(Context context, int page, AdLoadListener listener) {
        return load(context, page, 1, listener);
    }

    /**
     * Gives up with an AdException after timeoutMs; the ads it delivers carry adListener.
     */
    public static AdLoadListener loadNativeAd(Context context, int page, int count, long timeoutMs,
                                              final NativeAdCallback callback, final AdListener adListener) {
        final AdLoadListener listener = load(context, page, count, new AdLoadListener() {
            @Override
            public void onError(AdException e) {
                callback.onAdFailed(e);
            }

            @Override
            public void onAdLoaded(List<FormatAd> ads) {
                for (FormatAd ad : ads) {
                    ad.addListener(adListener);
                }
                callback.onAdLoaded(ads);
            }
        });
        deliver(listener, null, new AdException("load timeout"), timeoutMs);
        return listener;
    }

    /**
     * Loads the page's ads and keeps them for getCachedAds.
     */
    public static void preload(Context context, final int page) {
        load(context, page, 1, new AdLoadListener() {
            @Override
            public void onAdLoaded(List<FormatAd> ads) {
                AdCache.getInstance().putAds(page, ads);
            }
        });
    }

    public static List<FormatAd> getCachedAds(int page) {
        return AdCache.getInstance().getAds(page);
    }

    public static VNativeCommAdView createAdView(Context context, FrameLayout container, FormatAd ad) {
        return new NativeAdRenderer().inflateAdView(context, container, ad);
    }

    public static VNativeCommAdView bindAdView(Context context, FrameLayout container, FormatAd ad) {
        return createAdView(context, container, ad);
    }

    public static VNativeCommAdView bindNativeAd(Context context, FrameLayout container, FormatAd ad) {
        return createAdView(context, container, ad);
    }

    /**
     * The exit dialog: shown at once, it fills with up to count app ads of the page when they come.
     */
    public static void showAd(Activity activity, int page, int count, AdDialog.ActionListener listener) {
        new AdDialog.Builder(activity).loadAds(activity, page, count).setListener(listener).build().show();
    }

    /**
     * The ad and the other ads that came with it, as a carousel.
     */
    public static void showSingleAd(Context context, LinearLayout container, FormatAd ad) {
        AdCarouselView carouselView = new AdCarouselView(context, ad);
        if (carouselView.getRootView() != null) {
            container.removeAllViews();
            container.addView(carouselView.getRootView());
        }
    }

    /**
     * Finds the page in the current policy on a worker thread and loads count ads for it there;
     * once the no-ad service is bought, pages give an AdException instead.
     */
    private static AdLoadListener load(Context context, final int page, final int count, final AdLoadListener listener) {
        final Context appContext = context.getApplicationContext();
        if (AdState.isClosed(page)) {
            deliver(listener, null, new AdException("ads closed", 20000), 0);
            return listener;
        }
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AdPolicyManager policyManager = AdPolicyManager.getInstance(appContext);
                AdPage adPage = policyManager.findPage(policyManager.loadPolicy(), page);
                listener.setType(page);
                listener.setPolicy(adPage);
                // A disabled page, or one shown only on every n-th start, refuses as the loader does.
                if (!AdTriggerManager.shouldShowForSlot(appContext, adPage)) {
                    deliver(listener, null, new AdException("placement not shown on this start", 20000), 0);
                    return;
                }
                try {
                    deliver(listener, new NativeAdLoader(appContext, adPage, listener).loadAds(count), null, 0);
                } catch (AdException e) {
                    deliver(listener, null, e, 0);
                }
            }
        });
        return listener;
    }

    /**
     * Answers on the main thread unless the load was cancelled or has answered already.
     */
    private static void deliver(final AdLoadListener listener, final List<FormatAd> ads, final AdException error, long delayMs) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener.isCanceled()) {
                    return;
                }
                listener.cancel();
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onAdLoaded(ads);
                }
            }
        }, delayMs);
    }
}
