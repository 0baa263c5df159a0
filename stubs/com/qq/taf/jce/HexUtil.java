// Stand-in for HexUtil of the JCE/TAF library (com.qq.taf.jce): only bytes2HexStr, which the login
// code uses to log token bytes.
package com.qq.taf.jce;

public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits per byte; null gives null. */
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 15];
            out[i * 2 + 1] = DIGITS[bytes[i] & 15];
        }
        return new String(out);
    }
}
