/*
 * Turns strings into Base64 text of their DES encryption under a fixed eight-byte key, and back
 * again; AppPrefs uses this for the values it stores. The string methods wrap the byte methods:
 * encrypt takes the text's bytes, encrypts them and Base64-encodes the result, and decrypt
 * reverses these steps. The string methods catch every exception and return null, so callers see
 * null for both missing and unreadable values.
 */
package com.ixtatec.assistant;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCipher {

    /**
     * Null input comes back as null without touching the cipher. Any exception, including one from
     * Base64Utils, yields null.
     */
    public static String encrypt(Context context, String data) {
        try {
            if (data != null) {
                data = new String(Base64Utils.encode(encryptBytes(data.getBytes(), "abcdefgh".getBytes())));
                Logger.debug("encrypt", "DES加密后的数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("encrypt", "加密出现错误");
            return null;
        }
        return data;
    }

    /**
     * 用DES算法加密数据
     * @param data 要加密的数据
     * @param key 加密的key
     * @return 返回加密后的数据
     */
    public static byte[] encryptBytes(byte[] data, byte[] key)
    {
        byte[] encryptedData = null;
        // DESKeySpec needs eight key bytes, and this guard requires exactly eight. Null or empty
        // data, or any other key length, returns null without trying.
        if (data != null && key != null && data.length > 0 && key.length==8) {
            try {
                //创建Cipher对象
                Cipher cipher = Cipher.getInstance("DES");
                DESKeySpec desKey = new DESKeySpec(key);
                //创建一个密匙工厂，然后用它把DESKeySpec转换成
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(desKey);

                //用密钥初始化Cipher对象
                cipher.init(Cipher.ENCRYPT_MODE, securekey);

                //正式执行加密操作
                encryptedData = cipher.doFinal(data);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
        }

        // Null when the guard failed or one of the caught exceptions occurred.
        return encryptedData;
    }

    public static String decrypt(Context context, String message) {
        try {
            if (message != null) {
                // If decryptBytes returns null, for example for a wrong key or damaged input that
                // fails the padding check, new String(null) throws. The catch below turns that
                // into null, so callers never get a partial string.
                message = new String(decryptBytes(Base64Utils.decode(message.getBytes()), "abcdefgh".getBytes()));
                Logger.info("decrypt", "DES解密后的数据");
            }
        } catch (Exception e) {
            Logger.debug("encrypt", "解密出现错误");
            e.printStackTrace();
            return null;
        }
        return message;
    }

    /**
     * 用DES算法解密数据
     * @param data 要解密的数据
     * @param key 解密的key
     * @return 返回解密后的数据
     */
    public static byte[] decryptBytes(byte[] data, byte[] key) {
        byte[] decryptedData = null;
        // Same guard as encryptBytes; the key must be the one used to encrypt, or the padding
        // check fails.
        if (data != null && key != null && data.length > 0 && key.length==8) {
            try {
                //创建Cipher对象
                Cipher cipher = Cipher.getInstance("DES");
                DESKeySpec desKey = new DESKeySpec(key);
                //创建一个密匙工厂，然后用它把DESKeySpec转换成
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey securekey = keyFactory.generateSecret(desKey);

                //用密钥初始化Cipher对象
                cipher.init(Cipher.DECRYPT_MODE, securekey);

                //正式执行解密操作
                decryptedData = cipher.doFinal(data);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
        }

        return decryptedData;
    }
}
