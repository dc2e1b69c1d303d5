package com.ixtatec.assistant;

import android.content.Context;

/**
 * One-time set-up of the third-party SDKs at app start.
 */
public class SdkInitializer {

    public static void init(Context context) {
    }
}
