/*
 * Exposes a native encoding routine loaded from the LockEncrypt library.
 */
package com.welsatro.ccbike.utils;

public class EncryptUtils {

    static {
        System.loadLibrary("LockEncrypt");
    }

    public static native byte[] Encode(String lockId, String imei, int head, byte[] content);

}
