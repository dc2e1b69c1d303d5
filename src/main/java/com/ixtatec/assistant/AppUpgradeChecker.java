package com.ixtatec.assistant;

import android.content.Context;

public class AppUpgradeChecker {
  public static void checkUpgrade(Context context, boolean showVersionMsg) {
    // Passes this app's own package name and the flag straight to UpgradeManager.checkUpgrade.
    UpgradeManager.checkUpgrade(context, context.getPackageName(), showVersionMsg);
  }
}
