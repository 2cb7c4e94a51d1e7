// Stand-in for the lock vendor's native encryption library (cn.ixlelor.lockencrypt.Encrypt, a JNI
// library that is not available here). It encodes its inputs plainly: the first 8 bytes of the MD5
// of "deviceId|customId|connectCount|hex(plain)". The BLE lock stand-in checks an open command by
// computing the same bytes.
package cn.ixlelor.lockencrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Encrypt {

    public static byte[] Encode(String deviceId, String customId, int connectCount, byte[] plain) {
        StringBuilder text = new StringBuilder();
        text.append(deviceId).append('|').append(customId).append('|').append(connectCount).append('|');
        for (byte b : plain) {
            text.append(String.format("%02x", b));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            return Arrays.copyOf(digest, 8);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
