/*
 * Fetches the app config from the server on a background thread and caches the raw JSON encrypted
 * in AppPrefs. It then parses the JSON into a ConfigBean and copies its switches, links and script
 * settings into AppPrefs. The result is the parsed bean, or null if the request or parsing throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.bean.ConfigBean;

public class ConfigLoader extends AsyncTaskLoader {

    public ConfigLoader(Context context) {
        super(context);
        // forceLoad starts a background load as soon as the loader is constructed.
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
            // Only a non-empty response replaces the cached copy, so a blank reply keeps the last
            // stored config for getAppConfig.
            if (!TextUtils.isEmpty(jsonString)){
                AppPrefs.setAppConfig(jsonString);
            }
            configBean=JsonParser.fromJson(jsonString, ConfigBean.class);
            // In a partial reply any of these levels may be missing. Nothing is then copied into
            // AppPrefs, but the bean is still returned.
            if (configBean != null && configBean.getData() != null && configBean.getData().getConfig() != null) {
                storeAccountConfig(getContext(), configBean.getData().getConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This is null if the request or parse threw. If storing the settings threw, the
            // already parsed bean is returned.
            return configBean;
        }
        return configBean;
    }

    /**
     * The switches and values the account tab, the settings, the no-ad screen, the starter's game
     * config and the SDK set-up read. Only non-empty strings overwrite, so a missing field keeps
     * the value stored earlier. New app ids make the SDK handles again.
     */
    private static void storeAccountConfig(Context context, ConfigBean.Config config) {
        // The current ids are read before they can be overwritten below, so the final comparison
        // sees both the old and the new values.
        String qqAppId = AppPrefs.getQqAppId();
        String wechatAppId = AppPrefs.getWechatAppId();
        // The boolean switches are written on every load, unlike the strings below. A reply
        // without them therefore stores whatever the bean reports for an absent field.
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
        if (!TextUtils.isEmpty(config.getDisclaimerUrl())) AppPrefs.setDisclaimer(config.getDisclaimerUrl());
        if (!TextUtils.isEmpty(config.getAboutUsUrl())) AppPrefs.setAboutUsUrl(config.getAboutUsUrl());
        if (!TextUtils.isEmpty(config.getFbPageUrl()) && !TextUtils.isEmpty(config.getFbPageId())) {
            AppPrefs.setFaceBookPage(config.getFbPageUrl());
            AppPrefs.setFbPageId(config.getFbPageId());
        }
        if (config.getConfigScript() != null) {
            if (!TextUtils.isEmpty(config.getConfigScript().getScriptUrl())) AppPrefs.setScriptUrl(config.getConfigScript().getScriptUrl());
            // The script version is stored even when the script URL is empty, so the code can
            // change while the URL stays the same.
            AppPrefs.setScriptVerCode(config.getConfigScript().getScriptCode());
        }
        // TextUtils.equals treats two nulls as equal and null against a value as different. A
        // first id arriving where none was stored therefore also triggers SdkInitializer.init.
        if (!TextUtils.equals(qqAppId, AppPrefs.getQqAppId()) || !TextUtils.equals(wechatAppId, AppPrefs.getWechatAppId())) {
            SdkInitializer.init(context);
        }
    }
}
