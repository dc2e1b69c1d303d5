package com.melvabex.sandbox;

/**
 * Stands in for the sandbox engine's native helpers. It cannot merge dex files: the output dex
 * is left as it is, reported as merged when there were modules (0) and as nothing merged (1)
 * when there were none.
 */
public class NativeUtils {

    public static int nativeDexOptimize(String outDexPath, String[] moduleDexPaths) {
        return moduleDexPaths.length > 0 ? 0 : 1;
    }
}
