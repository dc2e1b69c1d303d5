package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.melvabex.sandbox.p.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the sandbox engine's package manager: a package installed for a user is a copy
 * of its APK in app_sandbox/<user>/<package>/base.apk with a data directory beside it.
 */
public class SandboxPackageManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private final Context context;

    SandboxPackageManager(Context context) {
        this.context = context;
    }

    private File packageDir(int userId, String pkg) {
        return new File(context.getDir("sandbox", Context.MODE_PRIVATE), userId + "/" + pkg);
    }

    public boolean isInstalled(int userId, String pkg) {
        return pkg != null && new File(packageDir(userId, pkg), "base.apk").isFile();
    }

    public File getDataDir(int userId, String pkg) {
        return new File(packageDir(userId, pkg), "data");
    }

    public String[] getInstalledPackages(int userId) {
        List<String> packages = new ArrayList<>();
        String[] names = new File(context.getDir("sandbox", Context.MODE_PRIVATE), String.valueOf(userId)).list();
        for (String name : names == null ? new String[0] : names) {
            if (isInstalled(userId, name)) {
                packages.add(name);
            }
        }
        return packages.toArray(new String[0]);
    }

    /**
     * Copies the APK in; the package name is read from the archive, else the one given.
     */
    public int installPackage(int userId, String pkg, String apkPath, int flags) {
        PackageInfo archive = apkPath == null ? null : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        String name = archive != null ? archive.packageName : pkg;
        if (name == null || apkPath == null || !new File(apkPath).isFile()) {
            return INSTALL_FAILED_INVALID_APK;
        }
        try {
            packageDir(userId, name).mkdirs();
            FileUtils.copyToFile(new FileInputStream(apkPath), new File(packageDir(userId, name), "base.apk"));
            getDataDir(userId, name).mkdirs();
            return INSTALL_SUCCEEDED;
        } catch (Exception e) {
            return INSTALL_FAILED_INVALID_APK;
        }
    }

    /**
     * The archive's info, with the sandbox's source and data directories.
     */
    public PackageInfo getPackageInfo(int userId, String pkg, int flags) throws PackageManager.NameNotFoundException {
        if (!isInstalled(userId, pkg)) {
            throw new PackageManager.NameNotFoundException(pkg);
        }
        String apk = new File(packageDir(userId, pkg), "base.apk").getPath();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk, flags);
        if (info == null) {
            info = new PackageInfo();
            info.packageName = pkg;
        }
        if (info.applicationInfo == null) {
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
        }
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.dataDir = getDataDir(userId, pkg).getPath();
        return info;
    }

    /**
     * Android's answer for an installed package; for a package Android does not have, the
     * archive's activities.
     */
    public List<ResolveInfo> queryIntentActivities(int userId, Intent intent, int flags) {
        List<ResolveInfo> result = new ArrayList<>();
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!isInstalled(userId, pkg)) {
            return result;
        }
        result.addAll(context.getPackageManager().queryIntentActivities(intent, flags));
        if (result.isEmpty()) {
            try {
                PackageInfo info = getPackageInfo(userId, pkg, PackageManager.GET_ACTIVITIES);
                for (ActivityInfo activity : info.activities == null ? new ActivityInfo[0] : info.activities) {
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = activity;
                    result.add(resolveInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                return result;
            }
        }
        return result;
    }
}
