/*
 * Hashes text with MD5 over its UTF-8 bytes.
 */
package zty.sdk.utils;

import java.security.MessageDigest;

public class Rsa {
    /**
     * 小写十六进制的MD5
     */
    public static String getMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives two digits and the result is 32
                // characters; byte 0x0a becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null content, comes out as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
