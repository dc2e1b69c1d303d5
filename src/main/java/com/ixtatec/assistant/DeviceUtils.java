/*
 * Reads device and SIM identifiers from TelephonyManager. When the real value can't be read or is
 * empty, it falls back to a generated random ID. The fallback is made fresh on each call and never
 * stored, so repeated calls on such a device return different values.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Random;

public class DeviceUtils {

    public static final String generateId() {
        // The 16 bytes are seconds since the epoch, the low 32 bits of nanoTime and then two
        // random ints, each written big-endian by ByteUtils and then encoded with Base64Utils.
        int constantPartOne = (int) (System.currentTimeMillis() / 1000);
        int constantPartTwo = (int) System.nanoTime();
        int random = new Random().nextInt();

        int random2 = new Random().nextInt();
        byte[] constantPartOneBytes = ByteUtils.intToBytes(constantPartOne);
        byte[] constantPartTwoBytes = ByteUtils.intToBytes(constantPartTwo);
        byte[] randomPartBytes = ByteUtils.intToBytes(random);
        byte[] randomPartBytes2 = ByteUtils.intToBytes(random2);
        byte[] ret = new byte[16];

        System.arraycopy(constantPartOneBytes, 0, ret, 0, 4);
        System.arraycopy(constantPartTwoBytes, 0, ret, 4, 4);
        System.arraycopy(randomPartBytes, 0, ret, 8, 4);
        System.arraycopy(randomPartBytes2, 0, ret, 12, 4);
        return new String(Base64Utils.encode(ret));
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            } catch (Exception e) {

            }
        }
        // A null context, a missing service, any exception from the lookup and an empty value all
        // lead to the generated ID.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = generateId();
        }
        return deviceId;
    }

    public static String getImsi(Context context) {
        String imsi = null;
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imsi = tm.getSubscriberId();
                }

            } catch (Exception e) {

            }
        }
        if (StringUtils.isEmpty(imsi)) {
            imsi = generateId();
        }
        return imsi;
    }
}
