package com.welsatro.ccbike.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.util.UUID;

public class JUtil {
    private static final String TAG = "ccbike";
    /** ANDROID_ID shared by many devices of a buggy Android 2.2 batch. */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * versionName from the manifest, "" when unknown.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Stable id of this install: Settings.Secure.ANDROID_ID, or else a random UUID kept in the
     * "device" preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id) && !BAD_ANDROID_ID.equals(id)) {
            return id;
        }
        synchronized (JUtil.class) {
            SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            id = preferences.getString("device_id", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("device_id", id).commit();
            }
            return id;
        }
    }

    /**
     * Hex text (optional "0x") to int, keeping the low 32 bits, so "ffffffff" gives -1. Null,
     * empty or non-hex text gives 0.
     */
    public static int hex2Int(String hex) {
        if (hex == null) {
            return 0;
        }
        hex = hex.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        try {
            return new BigInteger(hex, 16).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Chinese 11-digit mobile number: 1[3-9] followed by 9 digits.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 18-character Chinese ID card number: 17 digits and a check character (digit or X, either
     * case) that matches the GB 11643 checksum.
     */
    public static boolean isIDNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * Hex text to bytes; an odd length gets a leading 0. Null gives an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF), in 0..0xFFFF.
     */
    public static int CRCccitt(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /**
     * The lock id as hex text: a lock id made of hex digits is already its own hex (BCD, e.g.
     * "0123456789" is 5 bytes), anything else is sent as its ASCII bytes. Null gives "".
     */
    public static String lockIdToHex(String lockId) {
        if (lockId == null) {
            return "";
        }
        if (lockId.matches("([0-9a-fA-F]{2})*")) {
            return lockId.toLowerCase();
        }
        return AESUtil.string2Ascii(lockId);
    }

    /**
     * Escapes a frame's hex payload: byte 5e becomes 5e5d, then 7e becomes 5e7d. Whole bytes only:
     * the head steps over the hex text two digits at a time.
     */
    public static String escapeFrame(String hex) {
        return hex.replaceAll("\\G(?<head>(?:..)*?)5e", "${head}5e5d")
                .replaceAll("\\G(?<head>(?:..)*?)7e", "${head}5e7d");
    }
}
