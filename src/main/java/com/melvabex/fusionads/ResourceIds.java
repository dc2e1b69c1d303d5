/*
 * Maps the names the ad views use for layouts, view ids, logos, strings and a dialog style onto
 * this app's generated resource ids, grouped by resource kind.
 */
package com.melvabex.fusionads;

import com.ixtatec.assistant.sdk.R;

/**
 * The app resources the ad views use, by the names the ad code gives them.
 */
public class ResourceIds {

    public static class LayoutIds {
        /**
         * Styles 1, 3 and 7 share the full layout, and the large and small styles share the row
         * layout, so any view id one of these styles looks up must exist in the shared layout.
         */
        public static final int layoutStyle1 = R.layout.ad_style_full;
        public static final int layoutStyle3 = R.layout.ad_style_full;
        public static final int layoutStyle7 = R.layout.ad_style_full;
        public static final int layoutStyleLarge = R.layout.ad_style_row;
        public static final int layoutStyleSmall = R.layout.ad_style_row;
        public static final int adCarousel = R.layout.ad_carousel;
        public static final int adCarouselItem = R.layout.ad_carousel_item;
        public static final int adDialog = R.layout.ad_dialog;
        public static final int adItem = R.layout.ad_dialog_item;
    }

    /**
     * Ids looked up inside the inflated ad layouts; VNativeCommAdView reads title, image, logo,
     * close and noAd from every style layout it is given.
     */
    public static class ViewIds {
        public static final int viewPager = R.id.ad_pager;
        public static final int logo = R.id.ad_logo;
        public static final int image = R.id.ad_image;
        public static final int hint = R.id.ad_hint;
        public static final int adContainer = R.id.ad_container;
        public static final int adList = R.id.ad_list;
        public static final int singleAd = R.id.ad_single;
        public static final int negativeButton = R.id.ad_negative;
        public static final int positiveButton = R.id.ad_positive;
        public static final int close = R.id.ad_close;
        public static final int checkBox = R.id.ad_check;
        public static final int icon = R.id.ad_icon;
        public static final int title = R.id.ad_title;
        public static final int noAd = R.id.ad_no_ad;
    }

    public static class DrawableIds {
        /**
         * One logo per ad format: Baidu for format 1 and GDT for format 2, as VNativeCommAdView
         * chooses them.
         */
        public static final int baiduLogo = R.drawable.ad_logo_baidu;
        public static final int gdtLogo = R.drawable.ad_logo_gdt;
    }

    public static class StringIds {
        public static final int negativeButtonText = R.string.ad_no_ad;
        public static final int skipCountdown = R.string.ad_skip_countdown;
    }

    public static class StyleIds {
        public static final int adDialog = R.style.AdDialog;
    }
}
