/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as uppercase hex. Both directions get their key from the characters in hexKeyBytes
 * through getKey, so encrypt and decrypt must see the same array contents for a round trip to
 * work. The IV is built the same way on both sides. Any failure is swallowed and comes back as a
 * null result.
 */
package com.ixtatec.assistant;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    // ASCII hex characters of the AES key
    public static byte[] hexKeyBytes = new byte[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48, 48, 48, 48, 48};

    public static String encrypt(String key, String plainText) {
        byte[] cipherBytes = null;

        String result;
        try {
            // Any exception, including a null key or plain text, leaves cipherBytes null, so the
            // method returns null instead of throwing.
            cipherBytes = aesEncrypt(getKey(key.getBytes()), plainText.getBytes());
        } catch (Exception ignored) {
        }

        if (null != cipherBytes) {
            result = bytesToHex(cipherBytes);
        } else {
            result = null;
        }

        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes != null) {
            StringBuffer sb = new StringBuffer(bytes.length * 2);

            for (int i = 0; i < bytes.length; ++i) {
                appendHexByte(sb, bytes[i]);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    private static void appendHexByte(StringBuffer sb, byte b) {
        // The mask after the shift drops sign extension: for b = -1 (0xFF), b >> 4 is -1 and & 15
        // gives 15, so FF is written.
        sb.append("0123456789ABCDEF".charAt(b >> 4 & 15)).append("0123456789ABCDEF".charAt(b & 15));
    }

    public static byte[] hexToBytes(String hex) {
        // An odd trailing character is ignored, so ABC yields the single byte 0xAB, and non-hex
        // characters throw NumberFormatException.
        int iLen = hex.length() / 2;
        byte[] bytes = new byte[iLen];

        for (int i = 0; i < iLen; ++i) {
            // Integer.valueOf parses values up to 255 and byteValue keeps the low 8 bits, so FF
            // becomes -1.
            bytes[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return bytes;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] plainText) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(plainText);
    }

    public static String decrypt(String keyAndiv, String textInHexFromServer) {
        String textInPlain = null;

        try {
            byte[] key = getKey(keyAndiv.getBytes());
            byte[] decryptedBytes = aesDecrypt(key, hexToBytes(textInHexFromServer));
            // Decoding uses the platform default charset, which is the same one getBytes uses in
            // encrypt. Bad hex, a wrong length or bad padding all end in the catch and give a null
            // result.
            textInPlain = new String(decryptedBytes);
        } catch (Exception ignored) {
        }

        return textInPlain;
    }

    private static byte[] getKey(byte[] keyBytes) throws Exception {
        return hexToBytes(new String(hexKeyBytes, 0, 32));
    }

    private static byte[] aesDecrypt(byte[] key, byte[] cipherText) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        return cipher.doFinal(cipherText);
    }
}
