/*
 * Holds one page of the parsed ad policy: its id, switches, timing and display settings, and the
 * ordered list of placements, each an AdPlacement. Every field is a plain value set through its
 * setter with no checks or defaults, so unset numbers read 0, booleans false and strings null.
 * createDefault builds the fallback page for an unknown id with only the id and an empty placement
 * list.
 */
package com.ixtatec.assistant;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (ad placement screen) of the ad policy: an entry of "policy" in the policy JSON, with
 * its placements ("ads") tried in order.
 */
public class AdPage {
    private int pageId;
    /**
     * False unless set, so a page from createDefault is disabled.
     */
    private boolean enable;
    /**
     * interval is a long; intervalTime and intervalCounts below are separate ints, and this class
     * does not relate them.
     */
    private long interval;
    private int k1;
    private int k2;
    /**
     * Stored and returned as the same list object, with no copy, so changes made through getAds
     * show up in the page.
     */
    private List<AdPlacement> ads;
    /**
     * From here on the fields are display, timing and frequency settings kept as given; this class
     * reads none of them itself.
     */
    private int showType;
    private int protection;
    private int closeOrTimeBtn;
    private int closeClickArea;
    private String ctaButtonTitle;
    private boolean ctaButtonShow;
    private int startAppCountsOpenAd;
    private int startAppTimeOpenAd;
    private int intervalTime;
    private int intervalCounts;
    private boolean showAdWords;
    private int showAdWordsPos;
    private boolean showAdSigns;
    private int showAdSignsPos;
    private boolean clickRefresh;
    private int clickArea;
    private int linkAdOpenType;
    private int returnAppTime;
    private int listAdFirstPosition;
    private int listIntervalPosition;
    /**
     * 0 when unset; this class neither counts nor enforces it.
     */
    private int dailyLimit;

    /**
     * The page used when the policy has none with this id: no placements, so a load gives 20000.
     */
    public static AdPage createDefault(int pageId) {
        AdPage page = new AdPage();
        page.setPageId(pageId);
        // An empty list rather than null, so code that walks getAds needs no null check for this
        // page.
        page.setAds(new ArrayList<AdPlacement>());
        return page;
    }

    /**
     * Pages are parsed afresh with each policy, so there is nothing to read again.
     */
    public void refresh() {
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getK1() {
        return k1;
    }

    public void setK1(int k1) {
        this.k1 = k1;
    }

    public int getK2() {
        return k2;
    }

    public void setK2(int k2) {
        this.k2 = k2;
    }

    public List<AdPlacement> getAds() {
        return ads;
    }

    /**
     * A null list is stored as is.
     */
    public void setAds(List<AdPlacement> ads) {
        this.ads = ads;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getProtection() {
        return protection;
    }

    public void setProtection(int protection) {
        this.protection = protection;
    }

    public int getCloseOrTimeBtn() {
        return closeOrTimeBtn;
    }

    public void setCloseOrTimeBtn(int closeOrTimeBtn) {
        this.closeOrTimeBtn = closeOrTimeBtn;
    }

    public int getCloseClickArea() {
        return closeClickArea;
    }

    public void setCloseClickArea(int closeClickArea) {
        this.closeClickArea = closeClickArea;
    }

    public String getCtaButtonTitle() {
        return ctaButtonTitle;
    }

    public void setCtaButtonTitle(String ctaButtonTitle) {
        this.ctaButtonTitle = ctaButtonTitle;
    }

    public boolean isCtaButtonShow() {
        return ctaButtonShow;
    }

    public void setCtaButtonShow(boolean ctaButtonShow) {
        this.ctaButtonShow = ctaButtonShow;
    }

    public int getStartAppCountsOpenAd() {
        return startAppCountsOpenAd;
    }

    public void setStartAppCountsOpenAd(int startAppCountsOpenAd) {
        this.startAppCountsOpenAd = startAppCountsOpenAd;
    }

    public int getStartAppTimeOpenAd() {
        return startAppTimeOpenAd;
    }

    public void setStartAppTimeOpenAd(int startAppTimeOpenAd) {
        this.startAppTimeOpenAd = startAppTimeOpenAd;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getIntervalCounts() {
        return intervalCounts;
    }

    public void setIntervalCounts(int intervalCounts) {
        this.intervalCounts = intervalCounts;
    }

    public boolean isShowAdWords() {
        return showAdWords;
    }

    public void setShowAdWords(boolean showAdWords) {
        this.showAdWords = showAdWords;
    }

    public int getShowAdWordsPos() {
        return showAdWordsPos;
    }

    public void setShowAdWordsPos(int showAdWordsPos) {
        this.showAdWordsPos = showAdWordsPos;
    }

    public boolean isShowAdSigns() {
        return showAdSigns;
    }

    public void setShowAdSigns(boolean showAdSigns) {
        this.showAdSigns = showAdSigns;
    }

    public int getShowAdSignsPos() {
        return showAdSignsPos;
    }

    public void setShowAdSignsPos(int showAdSignsPos) {
        this.showAdSignsPos = showAdSignsPos;
    }

    public boolean isClickRefresh() {
        return clickRefresh;
    }

    public void setClickRefresh(boolean clickRefresh) {
        this.clickRefresh = clickRefresh;
    }

    public int getClickArea() {
        return clickArea;
    }

    public void setClickArea(int clickArea) {
        this.clickArea = clickArea;
    }

    public int getLinkAdOpenType() {
        return linkAdOpenType;
    }

    public void setLinkAdOpenType(int linkAdOpenType) {
        this.linkAdOpenType = linkAdOpenType;
    }

    public int getReturnAppTime() {
        return returnAppTime;
    }

    public void setReturnAppTime(int returnAppTime) {
        this.returnAppTime = returnAppTime;
    }

    public int getListAdFirstPosition() {
        return listAdFirstPosition;
    }

    public void setListAdFirstPosition(int listAdFirstPosition) {
        this.listAdFirstPosition = listAdFirstPosition;
    }

    public int getListIntervalPosition() {
        return listIntervalPosition;
    }

    public void setListIntervalPosition(int listIntervalPosition) {
        this.listIntervalPosition = listIntervalPosition;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    /**
     * One placement of a page: ids, source, delays, size and package fields, each stored as given.
     */
    public static class AdPlacement {
        private String placementId;
        private int adSource;
        /**
         * adGetDelay and adWaitDelay are longs stored as given; this class applies no unit or
         * range.
         */
        private long adGetDelay;
        private long adWaitDelay;
        private int width;
        private int height;
        private String packageName;
        private String fileMd5;
        private String label;
        private int versionCode;
        private String versionName;
        private int priority;
        private int vadSize;
        private int total;
        private int index;

        public int getPriority() {
            return priority;
        }

        public int getVadSize() {
            return vadSize;
        }

        /**
         * Set by the loader: how many placements the page has, and this one's place among them.
         */
        public void setTotal(int total) {
            this.total = total;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public int getAdSource() {
            return adSource;
        }

        public void setAdSource(int adSource) {
            this.adSource = adSource;
        }

        public long getAdGetDelay() {
            return adGetDelay;
        }

        public void setAdGetDelay(long adGetDelay) {
            this.adGetDelay = adGetDelay;
        }

        public long getAdWaitDelay() {
            return adWaitDelay;
        }

        public void setAdWaitDelay(long adWaitDelay) {
            this.adWaitDelay = adWaitDelay;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getFileMd5() {
            return fileMd5;
        }

        public void setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}
