/*
 * Manages a payment plugin APK bundled in assets inside a sandbox. install copies it to
 * files/pay.apk and installs it for a user when the plugin package is missing, or when the bundled
 * archive has a higher versionCode than the installed one. launchPayPlugin starts the plugin's
 * launcher activity with the order and pay type as extras. The user id given to install is kept in
 * the static installId and reused by launchPayPlugin, so install must run first for the intended
 * user, as PayRouter does. Version lookups fall back to 0 on failure.
 */
package com.ixtatec.assistant;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.melvabex.sandbox.p.FileUtils;
import com.melvabex.sandbox.s.service.SandboxManager;
import com.melvabex.sandbox.s.service.SandboxPackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PluginInstaller {
  /**
   * Stays 0 until install is called.
   */
  public static int installId = 0;

  public static int getArchiveVersionCode(Application application, String path) {
    int versionCode = 0;
    try {
      PackageInfo packageInfo = application.getPackageManager().getPackageArchiveInfo(path, 0);
      // getPackageArchiveInfo returns null for an unreadable archive; the resulting exception is
      // caught and 0 is returned.
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  public static List<ResolveInfo> queryLauncherActivities(Context context, String pkg) {
    final SandboxPackageManager sandbox = SandboxManager.get(context).getPackageManager();
    final Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
    queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    queryIntent.setPackage(pkg);

    return sandbox.queryIntentActivities(0, queryIntent, 0);
  }

  public static void install(Application app, int userId) {
    // Set before anything else so that launchPayPlugin later starts the activity for this same
    // user.
    installId = userId;

    final String pkgName = "yyhd.com.iplayalipay";
    boolean installed = isPluginInstalled(pkgName, app, userId);
    if (!installed) {
      installPayPlugin(app, userId);
    } else if (installIfNewer(app)) {
      installPayPlugin(app, userId);
    }
  }

  public static void launchPayPlugin(Context context, String jsonOrder, String payType) {
    String pkgName = "yyhd.com.iplayalipay";
    List<ResolveInfo> infos =  queryLauncherActivities(context, pkgName);
    if (infos.isEmpty()) {
      // Not installed in the sandbox (e.g. the install failed): reported like a missing channel.
      PayObserveManager.getInstance().notifyPayResult(-4);
      return;
    }
    Iterator<ResolveInfo> iterator = infos.iterator();
    // Only the first matching launcher activity is used.
    ResolveInfo resolveInfo = iterator.next();
    final String packageName = resolveInfo.activityInfo.packageName; //获取应用包名
    final String name = resolveInfo.activityInfo.name; // 获取activity的name
    Intent intent = new Intent(Intent.ACTION_MAIN);
    //然后建立component对象
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    ComponentName cmp = new ComponentName(packageName, name);
    intent.putExtra("jsonordercontents", jsonOrder);
    intent.putExtra("pay_type", payType);
    intent.setComponent(cmp);
    // Starts in the sandbox under installId, the user from the last install call, not a value
    // passed to this method.
    SandboxManager.get(context).startActivity(installId, intent);
  }

  /**
   * 复制内置插件到本地，并判断它是否比已安装的版本更新
   */
  public static boolean installIfNewer(Application application) {
    try {
      InputStream inputStream = application.getAssets().open("gg-pay-plugin.apk");
      File localFile = new File(application.getFilesDir(), "pay.apk");
      FileUtils.copyToFile(inputStream, localFile);
      int versionCodeOfAsset = getArchiveVersionCode(application, localFile.getAbsolutePath());
      // A failed lookup gives 0, so any positive asset version counts as newer, e.g. asset 3
      // against installed 0 returns true.
      int versionCodeOfInstalled = getInstalledVersionCode(application, "yyhd.com.iplayalipay");
      return versionCodeOfInstalled < versionCodeOfAsset;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when copying or reading fails, so an error never triggers a reinstall.
    return false;
  }

  public static boolean isPluginInstalled(String pkg, Application app, int userId) {
    final Set<String> installedPackages = getPluginPackages(app, userId);
    return installedPackages.contains(pkg);
  }

  private static int getInstalledVersionCode(Application application, String pkg) {
    // The installed version is read through a PluginContext wrapping the application rather than
    // through the application's own package manager.
    PluginContext context = new PluginContext(application);
    int code = 0;
    try {
      PackageInfo pi = context.getPackageInfo(pkg, 0);
      code = pi.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return code;
  }

  public static Set<String> getPluginPackages(Application application, int userId) {
    final SandboxPackageManager sandbox = SandboxManager.get(application).getPackageManager();
    final Set<String> installedPackages = new HashSet<>();
    String[] packages = sandbox.getInstalledPackages(userId);

    Collections.addAll(installedPackages, packages);

    return installedPackages;
  }

  private static void installPayPlugin(Application application, int userId) {
    final SandboxPackageManager sandbox = SandboxManager.get(application).getPackageManager();
    try {
      InputStream inputStream = application.getAssets().open("gg-pay-plugin.apk");
      File localFile = new File(application.getFilesDir(), "pay.apk");
      FileUtils.copyToFile(inputStream, localFile);
      // The returned code is only logged, so a failed install shows up later when launchPayPlugin
      // finds no launcher activity and reports -4.
      int installResult = sandbox.installPackage(userId, null, localFile.getAbsolutePath(), 1);
      Logger.info("<install_sandbox_result> %s", installResult);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
