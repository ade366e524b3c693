/*
 * Converts a Serializable object to a string by Java serialization followed by a
 * two-letters-per-byte text encoding, and back again. A failure on either side surfaces as an
 * IOException carrying the original message.
 */
package com.jalralin.baseutils.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {
    public static String serializeToString(Serializable srcObj) throws IOException {
        // Null gives "", which deserialize maps back to null.
        if (srcObj == null) {
            return "";
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream ouputStream =
                    new ObjectOutputStream(baos);
            ouputStream.writeObject(srcObj);
            ouputStream.close();
            byte[] bytes = baos.toByteArray();
            return bytesToHex(bytes);
        } catch (Exception e) {
            throw new IOException("Serialization error: " + e.getMessage());
        }
    }

    /**
     * Null or empty input gives null; the class read back must be loadable, and the caller casts
     * the result.
     */
    public static Object deserialize(String hex) throws IOException {
        if (hex != null && hex.length() != 0) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(hexToBytes(hex));
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            } catch (Exception e) {
                throw new IOException("Deserialization error: " + e.getMessage());
            }
        } else {
            return null;
        }
    }

    // Each nibble is written as a letter from 'a' to 'p'.
    public static String bytesToHex(byte[] raw) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < raw.length; ++i) {
            // High nibble first; masking after the shift handles negative bytes, so 0x3C gives
            // "dm" and 0xF0 (-16) gives "pa".
            sb.append((char) ((raw[i] >> 4 & 0xF) + 0x61));
            sb.append((char) ((raw[i] & 0xF) + 0x61));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // Expects an even-length string of 'a' to 'p': an odd length throws on the last charAt,
        // and other letters give wrong bytes without an error.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i = i + 2) {
            // The high nibble wraps when cast to byte: for "pa", 15 << 4 = 240 becomes -16, and
            // adding the low nibble 0 keeps 0xF0.
            result[i / 2] = (byte) ((hex.charAt(i) - 0x61) << 4);
            result[i / 2] += (hex.charAt(i + 1) - 0x61);
        }
        return result;
    }
}
