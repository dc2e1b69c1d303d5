/*
 * Starts SDK setup by passing the given context to SdkInitializer.init.
 */
package com.ixtatec.assistant;

import android.content.Context;

public class SdkBootstrap {
  public static void initSdk(Context context) {
    SdkInitializer.init(context);
  }
}
