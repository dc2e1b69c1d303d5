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
        } catch (Exception e) {
            e.printStackTrace();
            return configBean;
        }
        return configBean;
    }
}
