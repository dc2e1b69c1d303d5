/*
 * Holds the parsed ad policy: its status, ttl and ids, the ad interval settings, per-SDK cache
 * lifetimes and the list of pages. Only isExpired computes anything, comparing the wall clock in
 * milliseconds against expireTime.
 */
package com.ixtatec.assistant;

import java.util.List;

/**
 * The ad policy ("data.adPolicy" of the policy JSON, see AdPolicyJson).
 */
public class AdPolicy {
    private int status;
    /**
     * Stored only; this class never turns ttl into expireTime, so expireTime must be set on its
     * own.
     */
    private long ttl;
    private int policyId;
    private String baiduAid;
    private String gdtAid;
    private int adsInterval;
    /**
     * Epoch milliseconds. Left at 0, the policy reads as expired at once; at exactly the current
     * millisecond it is not yet expired, since the test is strict.
     */
    private long expireTime;
    private List<Integer> adsIntervalPageIds;
    private CacheTtl cacheTtl;
    /**
     * Searched by page id through AdPolicyManager.findPage in AdManager; null if never set.
     */
    private List<AdPage> pages;

    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public int getPolicyId() {
        return policyId;
    }

    public void setPolicyId(int policyId) {
        this.policyId = policyId;
    }

    public String getBaiduAid() {
        return baiduAid;
    }

    public void setBaiduAid(String baiduAid) {
        this.baiduAid = baiduAid;
    }

    public String getGdtAid() {
        return gdtAid;
    }

    public void setGdtAid(String gdtAid) {
        this.gdtAid = gdtAid;
    }

    public int getAdsInterval() {
        return adsInterval;
    }

    public void setAdsInterval(int adsInterval) {
        this.adsInterval = adsInterval;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public List<Integer> getAdsIntervalPageIds() {
        return adsIntervalPageIds;
    }

    public void setAdsIntervalPageIds(List<Integer> adsIntervalPageIds) {
        this.adsIntervalPageIds = adsIntervalPageIds;
    }

    public CacheTtl getCacheTtl() {
        return cacheTtl;
    }

    public void setCacheTtl(CacheTtl cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public List<AdPage> getPages() {
        return pages;
    }

    public void setPages(List<AdPage> pages) {
        this.pages = pages;
    }

    /**
     * Minutes a loaded ad stays usable, per SDK (1 Baidu, 2 GDT).
     */
    public static class CacheTtl {
        private int ttlForType1;
        private int ttlForType2;

        /**
         * 30 minutes for both SDKs; a CacheTtl made with new instead reads 0 for each.
         */
        public static CacheTtl createDefault() {
            CacheTtl cacheTtl = new CacheTtl();
            cacheTtl.setTtlForType1(30);
            cacheTtl.setTtlForType2(30);
            return cacheTtl;
        }

        public int getTtlForType1() {
            return ttlForType1;
        }

        public void setTtlForType1(int ttlForType1) {
            this.ttlForType1 = ttlForType1;
        }

        public int getTtlForType2() {
            return ttlForType2;
        }

        public void setTtlForType2(int ttlForType2) {
            this.ttlForType2 = ttlForType2;
        }
    }
}
