/*
 * Keeps the policy as JSON text in AdPreferences under "ad_policy_json". load parses that text
 * and, when it yields no pages, reads the bundled asset policy instead, sets its expireTime to 0
 * and saves it, so the next load finds it stored. clear writes an empty string, which load treats
 * the same as having no saved policy.
 */
package com.ixtatec.assistant;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 实现广告策略存储器动态化（动态策略存储器，本地缓存和默认加载）
 */

public class PolicyCacheStore implements PolicyStore {
    private Context context;
    public PolicyCacheStore(Context context) {
        this.context = context;
    }



    private AdPolicy loadDefaultPolicy(){
        AdPolicy defaultPolicy = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = context.getAssets().open("ad_policy_test.json");
            // Lines are joined without separators, which JSON parsing does not need; the asset
            // must use the data.adPolicy envelope that parsePolicy expects.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            br.close();
            defaultPolicy = AdPolicyJson.parsePolicy(sb.toString());
            if (defaultPolicy != null) {
                // 广告每次都从服务器动态取得
                defaultPolicy.setExpireTime(0L);
                Logger.info(AdPolicyJson.logTag, "---------load default policy");
                save(defaultPolicy);
                return defaultPolicy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public AdPolicy load() {
        AdPolicy result = null;
        try {
            // An empty stored string makes fromJson catch a JSONException and return a policy with
            // no pages set, which sends load to the asset below.
            result = AdPolicyJson.fromJson(AdPreferences.getInstance(context).getString2("ad_policy_json", ""));
            Logger.info(AdPolicyJson.logTag, "---------DefaultPolicyCache try to load cache if null, load default");
        } catch (Exception e) {
            // clear ad policy json
            clear();
        }

        if (result == null || result.getPages() == null || result.getPages().size() <= 0) {
            result = loadDefaultPolicy();
        }

        return result;
    }

    @Override
    public void save(AdPolicy policy) {
        try {
            String policyJson = AdPolicyJson.toJson(policy);
            Logger.info(AdPolicyJson.logTag, "---------setPolicy : " + policyJson);
            AdPreferences.getInstance(context).putString2("ad_policy_json", policyJson);
        } catch (Exception e) {
        }
    }

    @Override
    public void clear() {
        AdPreferences.getInstance(context).putString2("ad_policy_json", "");
    }
}
