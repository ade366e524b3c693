/*
 * Turns a string into its MD5 digest written as lowercase hexadecimal: md5Hex hashes the string's
 * bytes, and toHex renders each digest byte as two characters through appendHexByte.
 */
package com.jalralin.baseutils.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so text outside ASCII can hash
            // differently under different charsets.
            md.update(message.getBytes(), 0, message.getBytes().length);
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(buf, bytes[i]);
        }
        return buf.toString();
    }

    private void appendHexByte(StringBuffer buf, byte b) {
        // The mask after the shift drops sign extension: byte -1 (0xFF) shifts to -1, masks to 15,
        // and with the low nibble gives "ff".
        buf.append("0123456789abcdef".charAt((b >> 4) & 0xF)).append("0123456789abcdef".charAt(b & 0xF));
    }
}
