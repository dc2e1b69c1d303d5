package com.melvabex.sandbox.core.client;

import android.content.Context;

/**
 * Stands in for the sandbox engine's client side: the host app's context in this process.
 */
public class SandboxClient {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
