/*
 * Fetches the launcher app list in the background and moves apps already installed on the device
 * out of it, keeping one installed entry only when every listed app is installed. Any failure
 * outside the per-app check makes the loader return null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.laucher.bean.SpreadBean;

import java.util.ArrayList;
import java.util.List;

public class SpreadLoader extends AsyncTaskLoader {


    public SpreadLoader(Context context) {
        super(context);
        forceLoad();
    }

    public SpreadBean loadSpreadList() {
        SpreadBean spreadBean = null;
        try {
            String response = ApiClient.request("/box/launcher/get_list", null);
            spreadBean = JsonParser.fromJson(response, SpreadBean.class);
            //过滤已经安装的应用
            List<SpreadBean.DataBean.SpreadListBean> spreadListBeans = spreadBean.getData().getSpreadList();
            List<SpreadBean.DataBean.SpreadListBean> installedSpreadListBeans = new ArrayList<>();

            // Walks backwards, so removing an item never shifts an index still to be visited. An
            // app that is not installed throws NameNotFoundException and simply stays in the list.
            for(int i = spreadListBeans.size() - 1; i >=0 ; i--) {
                try {
                    SpreadBean.DataBean.SpreadListBean spreadListBean = spreadListBeans.get(i);
                    PackageInfo info = getContext().getPackageManager().getPackageInfo(spreadListBean.getSpreadPkgName(), 0);
                    if(info != null) {
                        spreadListBeans.remove(i);
                        spreadListBean.setInstall(true);
                        installedSpreadListBeans.add(spreadListBean);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            //如果都安装了，添加一条已安装应用
            if(spreadListBeans.size() == 0 && installedSpreadListBeans.size() > 0) {
                spreadListBeans.add(installedSpreadListBeans.get(0));
            }

            SpreadBean.DataBean dataBean = spreadBean.getData();
            dataBean.setSpreadList(spreadListBeans);
            spreadBean.setData(dataBean);
        } catch (Exception e) {
            e.printStackTrace();
            spreadBean = null;
        }
        return spreadBean;
    }

    @Override
    public Object loadInBackground() {
        return loadSpreadList();
    }
}
