/*
 * Builds a swipeable ad carousel from the children of one FormatAd. The constructor inflates the
 * carousel layout, fills an AutoScrollViewPager through the inner PagerAdapter, and picks a
 * network logo from the parent ad's format. Each page is inflated when the pager asks for it. At
 * that point the ad is marked exposed, its image is loaded, and a click handler is attached that
 * reports to the SDK whose object the ad holds. getRootView returns null when there was no ad, no
 * context or no children, so callers must check it.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobad.feeds.NativeResponse;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.melvabex.fusionads.ResourceIds;
import com.melvabex.fusionads.formats.AutoScrollViewPager;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.List;

public class AdCarouselView {

    private final FormatAd adBean;
    private final Context context;
    private AutoScrollViewPager viewPager;
    private ViewGroup rootView;

    public AdCarouselView(Context context, FormatAd adBean) {
        this.context = context;
        this.adBean = adBean;
        initView();
    }

    private void initView() {
        // Either missing value leaves rootView and viewPager null.
        if (adBean == null || context == null) {
            return;
        }
        List<FormatAd> children = adBean.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.adCarousel, null);
        viewPager = (AutoScrollViewPager) rootView.findViewById(ResourceIds.ViewIds.viewPager);
        AdPagerAdapter adapter = new AdPagerAdapter(context, children);
        viewPager.setAdapter(adapter);
        ImageView logoView = (ImageView) rootView.findViewById(ResourceIds.ViewIds.logo);
        // Format 1 shows the Baidu logo and format 2 the GDT logo; any other value leaves the logo
        // view as the layout defines it.
        switch (adBean.getFormat()) {
            case 1:
                logoView.setImageResource(com.melvabex.fusionads.ResourceIds.DrawableIds.baiduLogo);
                break;
            case 2:
                logoView.setImageResource(com.melvabex.fusionads.ResourceIds.DrawableIds.gdtLogo);
                break;
        }
    }

    /**
     * Serves one page per child ad, inflating a fresh item view on every instantiateItem call
     * rather than reusing one.
     */
    class AdPagerAdapter extends PagerAdapter {

        private final Context context;
        private final List<FormatAd> ads;

        public AdPagerAdapter(Context context, List<FormatAd> adBeanList) {
            this.context = context;
            this.ads = adBeanList;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        private ViewGroup bindItem(final FormatAd adBean, final ViewGroup container) {
            // Exposure is recorded each time the pager builds this page, not once per ad.
            adBean.expose();
            ImageView imageView = (ImageView) container.findViewById(com.melvabex.fusionads.ResourceIds.ViewIds.image);
            ImageLoader.load(context, adBean.getImageUri().toString(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getData holds the SDK's own object, so the cast must match the format: 1 for
                    // a Baidu NativeResponse, 2 for a GDT NativeADDataRef; a mismatch throws
                    // ClassCastException.
                    switch (adBean.getFormat()) {
                        case 1:
                            NativeResponse response = (NativeResponse) adBean.getData();
                            response.a(v);
                            response.b(v);
                            break;
                        case 2:
                            NativeADDataRef ref = (NativeADDataRef) adBean.getData();
                            ref.onExposured(container);
                            ref.onClicked(v);
                            break;
                    }
                    // Runs for every format, including values the switch skips.
                    adBean.click();

                }
            });
            return container;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ViewGroup containerView = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.adCarouselItem, null);
            bindItem(ads.get(position), containerView);
            container.addView(containerView);
            return containerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, since instantiateItem returns the inflated view
            // itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

    }

    public ViewGroup getRootView() {
        return rootView;
    }
}
