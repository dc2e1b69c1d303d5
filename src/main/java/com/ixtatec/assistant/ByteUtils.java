/*
 * Splits an int into four big-endian bytes.
 */
package com.ixtatec.assistant;

public class ByteUtils {

    public static byte[] intToBytes(int value) {
        byte[] arrByte = new byte[4];
        // The remainder keeps the same low 8 bits even for negative values, so 258 gives {0, 0, 1,
        // 2}.
        arrByte[3] = (byte) (value % 256);
        value >>= 8;
        arrByte[2] = (byte) (value % 256);
        value >>= 8;
        arrByte[1] = (byte) (value % 256);
        value >>= 8;
        arrByte[0] = (byte) (value % 256);
        return arrByte;
    }
}
