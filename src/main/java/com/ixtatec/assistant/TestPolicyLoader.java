package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class TestPolicyLoader implements PolicyLoader {
    private Context context;

    public TestPolicyLoader(Context context) {
        this.context = context;
    }

    private AdPolicy loadTestPolicy(){
        AdPolicy testPolicy = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = context.getAssets().open("ad_policy_test.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            br.close();
            testPolicy = AdPolicyJson.parsePolicy(sb.toString());
            if (testPolicy != null) {
                // 广告每次都从服务器动态取得
                testPolicy.setExpireTime(0L);
                Logger.info(AdPolicyJson.logTag, "---------load test policy");
                return testPolicy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public AdPolicy load(String url) {
        AdPolicy testPolicy = null;
        // The policy comes from the server at url; when the server does not answer, from the asset.
        if (!TextUtils.isEmpty(url)) {
            try {
                String policyJson = ApiClient.request(url, null);
                testPolicy = policyJson == null ? loadTestPolicy() : AdPolicyJson.parsePolicy(policyJson);
                // Expires ttl minutes from now, e.g. ttl 30 -> now + 1,800,000 ms. If no policy was
                // read, this line throws and load returns null.
                testPolicy.setExpireTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(testPolicy.getTtl()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return testPolicy;
    }
}
