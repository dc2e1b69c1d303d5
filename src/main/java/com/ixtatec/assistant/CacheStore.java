package com.ixtatec.assistant;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Values that the network and pay layers share in memory: the token, the image setting and the
 * app's origin from the server's config.
 */
public class CacheStore {
    public static String token = "";
    public static boolean hideImage;
    public static String originPackageName;
    public static String originIcon;
    public static String originChannel;

    public static void saveToken(String token) {
        CacheStore.token = token;
    }

    public static void setHideImage(boolean hideImage) {
        CacheStore.hideImage = hideImage;
    }

    public static void setOriginPackageName(String originPackageName) {
        CacheStore.originPackageName = originPackageName;
    }

    public static void setOriginIcon(String originIcon) {
        CacheStore.originIcon = originIcon;
    }

    public static void setOriginChannel(String originChannel) {
        CacheStore.originChannel = originChannel;
    }

    /**
     * Writes the caller and device records as caller.json and device.json into dir.
     */
    public static void save(String dir, JSONObject caller, JSONObject device) {
        File folder = new File(dir);
        folder.mkdirs();
        write(new File(folder, "caller.json"), caller);
        write(new File(folder, "device.json"), device);
    }

    private static void write(File file, JSONObject json) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.warn("CacheStore", "cannot write " + file + ": " + e);
        }
    }
}
