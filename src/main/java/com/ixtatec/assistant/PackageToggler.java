package com.ixtatec.assistant;

import android.content.Context;

public class PackageToggler {
  public static void setPackageEnabled(Context context, boolean enabled) {
    // Passes this app's own package name and the flag straight to ApkUpgrader.checkUpgrade.
    ApkUpgrader.checkUpgrade(context, context.getPackageName(), enabled);
  }
}
