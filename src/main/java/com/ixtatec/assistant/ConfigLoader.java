package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.bean.ConfigBean;

public class ConfigLoader extends AsyncTaskLoader {

    public ConfigLoader(Context context) {
        super(context);
        forceLoad();
    }



    @Override
    public Object loadInBackground() {
        return loadConfig();
    }

    public ConfigBean loadConfig(){
        ConfigBean configBean=null;
        try {
            String jsonString = ApiClient.request("/box/app/get_config", null);
            if (!TextUtils.isEmpty(jsonString)){
                AppPrefs.setAppConfig(jsonString);
            }
            configBean=JsonParser.fromJson(jsonString, ConfigBean.class);
            if (configBean != null && configBean.getData() != null && configBean.getData().getConfig() != null) {
                storeAccountConfig(configBean.getData().getConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return configBean;
        }
        return configBean;
    }

    /**
     * The switches and values the account tab, the no-ad screen and the SDK set-up read. Only
     * non-empty strings overwrite, so a missing field keeps the value stored earlier.
     */
    private static void storeAccountConfig(ConfigBean.Config config) {
        AppPrefs.setShowShare(config.isShowShare());
        AppPrefs.setShowLogin(config.isShowLogin());
        AppPrefs.setContribute(config.isShowContrib());
        AppPrefs.setShowSign(config.isShowSign());
        AppPrefs.setShowWeChatPay(config.isShowWeChatPay());
        AppPrefs.setShowAlipay(config.isShowAlipay());
        AppPrefs.setShowQQPay(config.isShowQQPay());
        if (!TextUtils.isEmpty(config.getGgDownloadUrl())) AppPrefs.setGgDownloadUrl(config.getGgDownloadUrl());
        if (!TextUtils.isEmpty(config.getAppTopBanner())) AppPrefs.setAppTopBanner(config.getAppTopBanner());
        if (!TextUtils.isEmpty(config.getQqGroup())) AppPrefs.setQqGroup(config.getQqGroup());
        if (!TextUtils.isEmpty(config.getQqGroupKey())) AppPrefs.setQqGroupKey(config.getQqGroupKey());
        if (!TextUtils.isEmpty(config.getQqAppId())) AppPrefs.setQqAppId(config.getQqAppId());
        if (!TextUtils.isEmpty(config.getWechatAppId())) AppPrefs.setWechatAppId(config.getWechatAppId());
    }
}
