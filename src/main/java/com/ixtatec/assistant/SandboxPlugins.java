package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.s.service.SandboxManager;

/**
 * The sandbox as the app's screens use it, for the box's sandbox user.
 */
public class SandboxPlugins {

    /**
     * Whether the package is installed inside the sandbox.
     */
    public static boolean isInstalled(String pkg) {
        return PluginInstaller.isPluginInstalled(pkg, BoxApplication.getInstance(), BoxApplication.getInstance().getUserId());
    }

    public static boolean isInstalledPlugin(String pkg) {
        return isInstalled(pkg);
    }

    public static boolean isAppInstalled(String pkg) {
        return isInstalled(pkg);
    }

    /**
     * Puts the copy installed on the device into the sandbox; returns the sandbox's install
     * result, or -1 when the device has no such package.
     */
    public static int install(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return SandboxManager.get(context).getPackageManager()
                    .installPackage(BoxApplication.getInstance().getUserId(), pkg, info.sourceDir, 0);
        } catch (Exception e) {
            Logger.warn("SandboxPlugins", "no " + pkg + " to install: " + e);
            return -1;
        }
    }

    public static void launchApp(String pkg) {
        LauncherActivity.launch(BoxApplication.getAppContext(), BoxApplication.getInstance().getUserId(), pkg, "plugin");
    }
}
