/*
 * Converts ad policy data between JSON text and AdPolicy objects in both directions. fromJson
 * reads the top-level fields and hands the nested parts to parseAdsIntervalPageIds, parseCacheTtl
 * and parsePages, which calls parseAds for each page. toJson mirrors this through cacheTtlToJson,
 * pagesToJson and adsToJson with the same key names, so a policy written by toJson reads back
 * through fromJson. parsePolicy differs in that it first unwraps the policy from a data.adPolicy
 * envelope. Errors are swallowed rather than thrown: missing keys become defaults, and failed
 * writes yield an empty string or a partly filled array.
 */
package com.ixtatec.assistant;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告策略与JSON之间的转换
 */
public class AdPolicyJson {
    /**
     * Shared log tag; AdPolicyManager and PolicyCacheStore log under it too. It is public and not
     * final.
     */
    public static String logTag = "AdPolicy";

    /**
     * 获得广告策略对象
     *
     * @return AdPolicy广告策略对象，实体类
     */
    @Nullable
    public static AdPolicy parsePolicy(String policyJson) {
        // Null is returned only when the envelope cannot be read, since fromJson returns an
        // AdPolicy whenever it completes.
        AdPolicy policy = null;

        try {
            JSONObject dataObject = new JSONObject(policyJson);
            // Expects {"data":{"adPolicy":{...}}}; getJSONObject throws JSONException when either
            // key is missing or is not an object, and the empty catch swallows it. The inner
            // object is turned back into a string so that fromJson can parse it on its own.
            policyJson = dataObject.getJSONObject("data").getJSONObject("adPolicy").toString();
            policy = AdPolicyJson.fromJson(policyJson);

        } catch (JSONException e) {
        }

        return policy;
    }

    /**
     * 获取策略请求地址
     */
    public static String getPolicyUrl() {
        // The field is read on each call, so a URL changed on AdManager applies to the next server
        // load.
        return AdManager.policyUrl;
    }


    /**
     * 数据实体类转换为JSON字符串
     */
    public static String toJson(AdPolicy policy) {
        // Stays empty if any step throws, including for a null policy, whose first getter call
        // raises a NullPointerException that is caught below.
        String result = "";

        try {
            JSONObject policyObject = new JSONObject();

            // putOpt leaves out a key whose value is null, and fromJson then reads that key back
            // as 0, false or an empty string.
            policyObject.putOpt("status", policy.getStatus());
            policyObject.putOpt("ttl", policy.getTtl());
            policyObject.putOpt("policyId", policy.getPolicyId());

            // The capitalized key names must match the ones fromJson reads, or the ids are lost on
            // a save and reload.
            policyObject.putOpt("BaiduAid", policy.getBaiduAid());
            policyObject.putOpt("GDTAid", policy.getGdtAid());

            policyObject.putOpt("adsInterval", policy.getAdsInterval());
            policyObject.putOpt("expireTime", policy.getExpireTime());
            List<Integer> pageIds = policy.getAdsIntervalPageIds();
            // The array is written even when the list is null or empty, so fromJson always gets an
            // array back and rebuilds an empty list.
            JSONArray pageIdsArr = new JSONArray();
            if (pageIds != null && pageIds.size() > 0){
                for (Integer pageId : pageIds){
                    pageIdsArr.put(pageId);
                }
            }
            policyObject.putOpt("adsIntervalPageIds", pageIdsArr);
            // Nested object keyed "1" and "2", the shape parseCacheTtl reads.
            policyObject.putOpt("cacheTTL", cacheTtlToJson(policy));

            // Pages go under the key "policy", the same key parsePages reads.
            policyObject.putOpt("policy", pagesToJson(policy));
            result = policyObject.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Never returns null: a missing or empty array gives an empty list. optInt turns an entry that
     * is not a number into 0, so [3, "x", 5] becomes [3, 0, 5].
     */
    private static List<Integer> parseAdsIntervalPageIds(JSONObject dataObject){
        JSONArray intervalPages = dataObject.optJSONArray("adsIntervalPageIds");
        List<Integer> list = new ArrayList<>();
        if (intervalPages != null &&  intervalPages.length() > 0){
            for (int i = 0; i < intervalPages.length(); i++){
                list.add(intervalPages.optInt(i));
            }
        }
        return list;
    }

    /**
     * Writes one object per placement with the same eleven keys parseAds reads; if any step
     * throws, the array keeps only the placements already added.
     */
    private static JSONArray adsToJson(AdPage page) {
        JSONArray adsArray = new JSONArray();

        try {
            List<AdPage.AdPlacement> ads = page.getAds();
            if (ads != null && ads.size() > 0) {
                for (int k = 0; k < ads.size(); k++) {
                    JSONObject adObject = new JSONObject();
                    AdPage.AdPlacement ad = ads.get(k);
                    adObject.putOpt("placementId", ad.getPlacementId());
                    adObject.putOpt("adSource", ad.getAdSource());
                    adObject.putOpt("adGetDelay", ad.getAdGetDelay());
                    adObject.putOpt("adWaitDelay", ad.getAdWaitDelay());
                    adObject.putOpt("width", ad.getWidth());
                    adObject.putOpt("height", ad.getHeight());
                    adObject.putOpt("packageName", ad.getPackageName());
                    adObject.putOpt("fileMd5", ad.getFileMd5());
                    adObject.putOpt("label", ad.getLabel());
                    adObject.putOpt("versionCode", ad.getVersionCode());
                    adObject.putOpt("versionName", ad.getVersionName());
                    adsArray.put(adObject);
                }
            }

        } catch (Exception e) {
        }

        return adsArray;
    }

    /**
     * TTLs are keyed by the strings "1" and "2", matching the types accepted by getCacheTtlValue;
     * missing keys, or a missing cacheTTL object, read as 0.
     */
    private static AdPolicy.CacheTtl parseCacheTtl(JSONObject dataObject) {
        // Built before the lookup so that the parsed policy gets a CacheTtl even when cacheTTL is
        // missing; in that case the object is left as constructed.
        AdPolicy.CacheTtl cacheTtl = new AdPolicy.CacheTtl();

        JSONObject cacheTtlObject = dataObject.optJSONObject("cacheTTL");

        if (cacheTtlObject != null) {
            cacheTtl.setTtlForType1(cacheTtlObject.optInt(String.valueOf(1)));
            cacheTtl.setTtlForType2(cacheTtlObject.optInt(String.valueOf(2)));
        }

        return cacheTtl;
    }

    /**
     * Always creates the AdPolicy first, so text that is not valid JSON yields a policy with no
     * setters called instead of null. PolicyCacheStore.load relies on that policy's null or empty
     * page list to fall back to the asset policy.
     */
    public static AdPolicy fromJson(String policyJson) {
        AdPolicy policy = new AdPolicy();

        try {
            JSONObject dataObject = new JSONObject(policyJson);

            // The opt getters return 0, 0L, false or an empty string for missing or mistyped keys,
            // so no key lookup here throws JSONException.
            policy.setStatus(dataObject.optInt("status"));
            // ttl is read as a long; TestPolicyLoader treats it as minutes when it sets
            // expireTime.
            policy.setTtl(dataObject.optLong("ttl"));

            policy.setPolicyId(dataObject.optInt("policyId"));
            policy.setBaiduAid(dataObject.optString("BaiduAid"));
            policy.setGdtAid(dataObject.optString("GDTAid"));

            policy.setAdsInterval(dataObject.optInt("adsInterval"));
            // expireTime is copied as stored, so a saved policy keeps its original expiry across a
            // save and reload.
            policy.setExpireTime(dataObject.optLong("expireTime"));

            policy.setAdsIntervalPageIds(parseAdsIntervalPageIds(dataObject));


            policy.setCacheTtl(parseCacheTtl(dataObject));
            policy.setPages(parsePages(dataObject));

        } catch (JSONException e) {
        }

        return policy;
    }

    /**
     * If the policy has no CacheTtl, the getter call throws and the catch keeps the empty object;
     * parseCacheTtl later finds no "1" or "2" key in it.
     */
    private static JSONObject cacheTtlToJson(AdPolicy policy) {
        JSONObject cacheTtls = new JSONObject();

        try {
            AdPolicy.CacheTtl cacheTtl = policy.getCacheTtl();

            cacheTtls.putOpt(String.valueOf(1), cacheTtl.getTtlForType1());
            cacheTtls.putOpt(String.valueOf(2), cacheTtl.getTtlForType2());

        } catch (Exception e) {
        }

        return cacheTtls;
    }

    /**
     * Each element of the "policy" array becomes one AdPage, in array order. A missing or empty
     * array gives an empty list, which PolicyCacheStore.load treats as no usable policy.
     */
    private static List<AdPage> parsePages(JSONObject dataObject) {
        List<AdPage> list = new ArrayList<>();
        JSONArray policyArray = dataObject.optJSONArray("policy");
        if (policyArray != null && policyArray.length() > 0) {
            for (int i = 0; i < policyArray.length(); i++) {
                AdPage vpage = new AdPage();
                JSONObject vpageObject = policyArray.optJSONObject(i);
                vpage.setPageId(vpageObject.optInt("pageId"));
                vpage.setEnable(vpageObject.optBoolean("enable"));
                vpage.setInterval(vpageObject.optLong("interval"));
                vpage.setK1(vpageObject.optInt("k1"));
                vpage.setK2(vpageObject.optInt("k2"));

                // Placements are parsed per page from that page's own "ads" array.
                List<AdPage.AdPlacement> ads = parseAds(vpageObject);

                vpage.setAds(ads);

                // Each key read here must be spelled the same as in pagesToJson, or that field is
                // lost when the stored policy is read back.
                vpage.setShowType(vpageObject.optInt("showType"));
                vpage.setProtection(vpageObject.optInt("protection"));
                // 广告关闭时位置
                vpage.setCloseOrTimeBtn(vpageObject.optInt("closeOrTimeBtn"));
                vpage.setCloseClickArea(vpageObject.optInt("closeClickArea"));
                vpage.setCtaButtonTitle(vpageObject.optString("ctaButtonTitle"));
                vpage.setCtaButtonShow(vpageObject.optBoolean("ctaButtonShow"));
                // 广告展示频率策略
                vpage.setStartAppCountsOpenAd(vpageObject.optInt("startAppCountsOpenAd"));
                vpage.setStartAppTimeOpenAd(vpageObject.optInt("startAppTimeOpenAd"));
                vpage.setIntervalTime(vpageObject.optInt("intervalTime"));
                vpage.setIntervalCounts(vpageObject.optInt("intervalCounts"));
                vpage.setShowAdWords(vpageObject.optBoolean("showAdWords"));
                vpage.setShowAdWordsPos(vpageObject.optInt("showAdWordsPos"));
                vpage.setShowAdSigns(vpageObject.optBoolean("showAdSigns"));
                vpage.setShowAdSignsPos(vpageObject.optInt("showAdSignsPos"));
                vpage.setClickRefresh(vpageObject.optBoolean("clickRefresh"));
                vpage.setClickArea(vpageObject.optInt("clickArea"));
                vpage.setLinkAdOpenType(vpageObject.optInt("linkAdOpenType"));
                vpage.setReturnAppTime(vpageObject.optInt("returnAppTime"));
                vpage.setListAdFirstPosition(vpageObject.optInt("listAdFirstPosition"));
                vpage.setListIntervalPosition(vpageObject.optInt("listIntervalPosition"));
                vpage.setDailyLimit(vpageObject.optInt("dailyLimit"));

                list.add(vpage);
            }
        }
        return list;
    }

    /**
     * Mirrors parsePages key for key; a failure part way through leaves the array holding the
     * pages written so far.
     */
    private static JSONArray pagesToJson(AdPolicy policy) {
        JSONArray policyArray = new JSONArray();

        try {
            List<AdPage> pages = policy.getPages();
            if (pages != null && pages.size() > 0) {
                for (int j = 0; j < pages.size(); j++) {
                    AdPage vpage = pages.get(j);
                    JSONObject pageObject = new JSONObject();
                    pageObject.putOpt("pageId", vpage.getPageId());
                    pageObject.putOpt("enable", vpage.isEnable());
                    pageObject.putOpt("interval", vpage.getInterval());


                    pageObject.putOpt("k1", vpage.getK1());
                    pageObject.putOpt("k2", vpage.getK2());

                    // Stored under "ads", the key parseAds reads for each page.
                    pageObject.putOpt("ads", adsToJson(vpage));
                    pageObject.putOpt("showType", vpage.getShowType());
                    pageObject.putOpt("protection",vpage.getProtection());
                    // 广告关闭时位置
                    pageObject.putOpt("closeOrTimeBtn",vpage.getCloseOrTimeBtn());
                    pageObject.putOpt("closeClickArea",vpage.getCloseClickArea());
                    pageObject.putOpt("ctaButtonTitle",vpage.getCtaButtonTitle());
                    pageObject.putOpt("ctaButtonShow",vpage.isCtaButtonShow());
                    // 广告展示频率策略
                    pageObject.putOpt("startAppCountsOpenAd",vpage.getStartAppCountsOpenAd());
                    pageObject.putOpt("startAppTimeOpenAd",vpage.getStartAppTimeOpenAd());
                    pageObject.putOpt("intervalTime",vpage.getIntervalTime());
                    pageObject.putOpt("intervalCounts",vpage.getIntervalCounts());
                    pageObject.putOpt("showAdWords",vpage.isShowAdWords());
                    pageObject.putOpt("showAdWordsPos",vpage.getShowAdWordsPos());
                    pageObject.putOpt("showAdSigns",vpage.isShowAdSigns());
                    pageObject.putOpt("showAdSignsPos",vpage.getShowAdSignsPos());
                    pageObject.putOpt("clickRefresh", vpage.isClickRefresh());
                    pageObject.putOpt("clickArea", vpage.getClickArea());
                    pageObject.putOpt("linkAdOpenType", vpage.getLinkAdOpenType());
                    pageObject.putOpt("returnAppTime", vpage.getReturnAppTime());
                    pageObject.putOpt("listAdFirstPosition", vpage.getListAdFirstPosition());
                    pageObject.putOpt("listIntervalPosition", vpage.getListIntervalPosition());
                    pageObject.putOpt("dailyLimit", vpage.getDailyLimit());
                    policyArray.put(pageObject);
                }
            }
        } catch (Exception e) {
        }

        return policyArray;
    }

    /**
     * Never returns null; a page without an "ads" array gets an empty list.
     */
    private static List<AdPage.AdPlacement> parseAds(JSONObject vpageObject) {
        List<AdPage.AdPlacement> ads = new ArrayList<>();
        JSONArray ads_array = vpageObject.optJSONArray("ads");
        if (ads_array != null && ads_array.length() > 0) {
            for (int k = 0; k < ads_array.length(); k++) {
                JSONObject ad_obj = ads_array.optJSONObject(k);
                AdPage.AdPlacement ad = new AdPage.AdPlacement();
                ad.setPlacementId(ad_obj.optString("placementId"));
                // adSource is an int; AdPolicyManager.getCacheTtlValue maps the values 1 and 2 to
                // the two cache TTLs and any other value to 0.
                ad.setAdSource(ad_obj.optInt("adSource"));
                ad.setAdGetDelay(ad_obj.optLong("adGetDelay"));
                ad.setAdWaitDelay(ad_obj.optLong("adWaitDelay"));
                ad.setWidth(ad_obj.optInt("width"));
                ad.setHeight(ad_obj.optInt("height"));
                ad.setPackageName(ad_obj.optString("packageName"));
                ad.setLabel(ad_obj.optString("label"));
                ad.setFileMd5(ad_obj.optString("fileMd5"));
                ad.setVersionCode(ad_obj.optInt("versionCode"));
                ad.setVersionName(ad_obj.optString("versionName"));

                ads.add(ad);
            }
        }
        return ads;
    }
}
