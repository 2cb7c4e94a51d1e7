package com.welsatro.ccbike.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * AES-128/CBC/PKCS5: the key is the first 16 bytes of SHA-256(key). A random IV is put in
     * front of the cipher text and the whole is returned as Base64 (no line breaks). Null key or
     * text count as "".
     */
    public static String encrypt(String key, String plain) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((key == null ? "" : key).getBytes(UTF8));
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal((plain == null ? "" : plain).getBytes(UTF8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hex text of the string's ASCII bytes, e.g. "1.5" gives "312e35".
     */
    public static String string2Ascii(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (byte b : str.getBytes(Charset.forName("US-ASCII"))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
