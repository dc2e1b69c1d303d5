/*
 * Lists the installed packages that are not marked as system apps; the caller's flags decide how
 * much detail each PackageInfo carries.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledPackages {

    /**
     * @param context
     * @param flags   パッケージのPackageInfoを取得するためのオプション
     * @return インストールされたユーザーアプリケーションのPackageInfoが入ったList
     */

    public static synchronized List<PackageInfo> getUserPackages(Context context, int flags) {

        List<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();

        try {

            List<PackageInfo> installedPackage =
                    context.getPackageManager().getInstalledPackages(flags);

            for (int i = 0; i < installedPackage.size(); i++) {
                PackageInfo packageInfo = installedPackage.get(i);
                //FLAG_SYSTEM パッケージがシステムにインストールされているかどうかをチェックするためのフラグです。
                //SystemPackageを除く
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packageInfoList.add(packageInfo);
                }
            }
        } catch (Exception ex) {
            // On any failure the packages gathered so far are returned, so the result is never
            // null.
            ex.printStackTrace();
        }
        return packageInfoList;
    }
}
