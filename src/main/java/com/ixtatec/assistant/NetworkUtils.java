/*
 * Small device queries, plus one layout helper. Connectivity comes from ConnectivityManager's
 * active network, the device id from TelephonyManager, and the Wi-Fi MAC from the network
 * interfaces. The connectivity checks give false when there is no active network; the other
 * queries catch exceptions and return null or "" instead of throwing.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network means false.
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Checks only the network type, not whether that network is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The telephony device id, or null when the device gives none.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw a SecurityException without phone-state permission; the catch
            // turns that into null.
            return manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:..", or "" when there is none.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // The first interface whose name starts with wlan and that has an address is used;
                // interfaces such as lo are passed over.
                if (networkInterface.getName().startsWith("wlan") && address != null) {
                    StringBuilder builder = new StringBuilder();
                    for (byte b : address) {
                        // Each byte becomes two lowercase hex digits, with a colon between them,
                        // e.g. 0x0a, 0xff gives 0a:ff. A negative byte formats as its unsigned
                        // value.
                        builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            Logger.warn("NetworkUtils", "no mac address: " + e);
        }
        return "";
    }

    /**
     * Stretches the given layout params to the screen's width.
     */
    public static ViewGroup.LayoutParams adaptLayoutParams(Context context, ViewGroup.LayoutParams params) {
        // Changes and returns the same params object; the height is left as it was.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        return params;
    }
}
