/*
 * Process-wide store of loaded ads in two forms: a key-to-ad map capped at 30 entries, filled by
 * request callbacks and read before new requests, and lists of ads grouped by an integer type.
 * Every access locks the singleton, and reads of either form drop expired ads and release them.
 */
package com.melvabex.fusionads.loader;

import com.ixtatec.assistant.Logger;
import com.melvabex.fusionads.formats.FormatAd;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdCache {

    private static volatile AdCache instance;
    /**
     * Insertion-ordered with an eviction hook: when a put raises the size to 31, the oldest entry
     * is dropped without being released.
     */
    private Map<String, FormatAd> adMap = new LinkedHashMap<String, FormatAd>(){
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, FormatAd> eldest) {
            return size() > 30;
        }
    };
    //广告缓存
    private Map<Integer,  List<FormatAd>> adListMap = new LinkedHashMap<Integer,  List<FormatAd>>(){
        // Delegates to LinkedHashMap's default, which returns false, so these lists leave only by
        // replacement.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, List<FormatAd>> eldest) {
            return super.removeEldestEntry(eldest);
        }
    };

    private AdCache() {

    }

    /**
     * Double-checked creation; the volatile field makes the new instance visible to other threads.
     */
    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Concatenates without separators, unit id first; e.g. source 4, unit "ab", creative 2 gives
     * "ab42".
     */
    public static String buildKey(int source, String unitId, int creative) {
        if (unitId == null) {
            unitId = "";
        }
        return unitId + String.valueOf(source) + String.valueOf(creative);
    }

    public List<FormatAd> getAds(int type) {
        synchronized (this) {
            List<FormatAd> cacheList = adListMap.get(type);
            if (cacheList != null) {
                // Expired ads are removed from the stored list in place, so the caller gets that
                // same list object, or null when nothing was stored for the type.
                Iterator<FormatAd> iterator = cacheList.iterator();
                while (iterator.hasNext()) {
                    FormatAd ad = iterator.next();
                    if (ad.isExpired()) {
                        // 缓存过期，将缓存数据进行清理
                        iterator.remove();
                        ad.release();
                    }
                }
            }
            return cacheList;
        }
    }

    public void putAds(int type, List<FormatAd> adList) {
        synchronized (this) {
            adListMap.put(type, adList);
        }
    }

    public void removeAd(FormatAd ad) {
        synchronized (this) {
            // Lists are looked up by the ad's source number, so an ad is found only if it was
            // stored under that type.
            if (adListMap.containsKey(ad.getSource())) {
                List<FormatAd> list = adListMap.get(ad.getSource());
                if (list != null) {
                    list.remove(ad);
                }
            }
        }
    }

    public void remove(String key) {
        synchronized (this) {
            adMap.remove(key);
            Logger.info("ad_sdk", "AdCache remove: " + key + ", size: " + adMap.size() + " " + adMap.toString());
        }
    }

    public void put(String key, FormatAd ad) {
        synchronized (this) {
            adMap.put(key, ad);
            Logger.info("ad_sdk", "AdCache put: " + key + ", size: " + adMap.size() + " " + adMap.toString());
        }
    }

    public FormatAd get(String key) {
        synchronized (this) {
            FormatAd ad = adMap.get(key);
            Logger.info("ad_sdk", "AdCache get: " + key + ", size: " + adMap.size() + " " + adMap.toString());
            // An expired hit is removed, released and returned as a miss, so callers fall back to
            // a fresh load.
            if (ad != null && ad.isExpired()) {
                adMap.remove(key);
                ad.release();
                ad = null;
                Logger.warn("ad_sdk", "AdCache get: " + key + " expired.");
            }
            return ad;
        }
    }
}
