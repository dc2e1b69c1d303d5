package com.ixtatec.assistant;

import android.content.Context;

public class PackageToggler {
  public static void setPackageEnabled(Context context, boolean enabled) {
    // Passes this app's own package name and the flag straight to UpgradeManager.checkUpgrade.
    UpgradeManager.checkUpgrade(context, context.getPackageName(), enabled);
  }
}
