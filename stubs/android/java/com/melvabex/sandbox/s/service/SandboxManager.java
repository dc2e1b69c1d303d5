package com.melvabex.sandbox.s.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the sandbox engine's service (a host program that runs apps inside the box
 * app). It does no virtualisation: it keeps which packages are installed for each sandbox user
 * (SandboxPackageManager) and hands activity starts of those packages on to Android.
 */
public class SandboxManager {
    private final Context context;

    private SandboxManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SandboxManager get(Context context) {
        return new SandboxManager(context);
    }

    public static SandboxManager getInstance(Context context) {
        return get(context);
    }

    public SandboxPackageManager getPackageManager() {
        return new SandboxPackageManager(context);
    }

    /**
     * Returns 0 when the start was handed on, -1 when the package is not installed for the
     * user or Android has no such activity.
     */
    public int startActivity(int userId, Intent intent) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!getPackageManager().isInstalled(userId, pkg)) {
            return -1;
        }
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }

    /**
     * Makes the package's data directory for the user; false when it is not installed.
     */
    public boolean preparePackage(int userId, String pkg) {
        SandboxPackageManager pm = getPackageManager();
        return pm.isInstalled(userId, pkg) && (pm.getDataDir(userId, pkg).isDirectory() || pm.getDataDir(userId, pkg).mkdirs());
    }
}
