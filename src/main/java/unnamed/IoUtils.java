/*
 * String helpers for cache keys and for reading small text from files or streams. sanitizeKey
 * turns separators into underscores and keeps the tail. md5Key hashes with MD5 through toHex and
 * falls back to sanitizeKey if MD5 is missing. Both readers buffer in 4 KB chunks, stop past
 * 1,024,000 bytes, and return null instead of throwing.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IoUtils {
    public static String sanitizeKey(String key) {
        String result = key.replaceAll(":", "_");
        // Runs before the single-slash rule, so a double slash becomes one underscore: a:b//c/d=e
        // ends as a_b_c_d_e.
        result = result.replaceAll("//", "_");

        result = result.replaceAll("/", "_");
        result = result.replaceAll("=", "_");
        result = result.replaceAll(",", "_");
        result = result.replaceAll("&", "_");
        result = result.replaceAll("\\?", "_");
        // Keep at most the last 200 characters.
        if (result.length() > 200) result = result.substring(result.length() - 200);
        return result;
    }

    public static String md5Key(String key) {
        String cacheKey;
        // TextUtils.isEmpty also treats null as empty, so null or empty input yields null.
        if (!TextUtils.isEmpty(key)) {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the bytes hashed depend on it.
                mDigest.update(key.getBytes());
                cacheKey = toHex(mDigest.digest());
                // The 16-byte digest is 32 hex characters; positions 8 to 23 are kept, giving a
                // 16-character key.
                cacheKey = cacheKey.substring(8, 24);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                cacheKey = IoUtils.sanitizeKey(key);
            }
        } else {
            cacheKey = null;
        }
        return cacheKey;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 becomes ff, and byte 10 becomes a,
            // padded below to 0a.
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }


    public static String readFileToString(File file, String encoding) {
        if (file == null) {
            return null;
        }
        int defaultSize = 1024 * 4;
        byte[] buffer = new byte[defaultSize];
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream(defaultSize);
        FileInputStream mInputStream = null;
        try {
            mInputStream = new FileInputStream(file);
            int len;
            while ((len = mInputStream.read(buffer)) != -1) {
                mByteArrayOutputStream.write(buffer, 0, len);
                // The size test follows each write, so up to one more 4 KB chunk past the limit is
                // read before giving up.
                if (mByteArrayOutputStream.size() > 1024000) {
                    Log.e("IoUtils", "File too large, maybe not a string. " +
                            file.getAbsolutePath());
                    return null;
                }
            }
            // An unsupported encoding throws an IOException subclass, which the catch turns into a
            // null result.
            return mByteArrayOutputStream.toString(encoding);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {}
            }
            try {
                mByteArrayOutputStream.close();
            } catch (IOException e) {}
        }
        return null;
    }

    public static String readStreamToString(InputStream mInputStream, String encoding) {
        if (mInputStream == null) {
            return null;
        }
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024 * 4];
            int read;
            do {
                read = mInputStream.read(buffer);
                if (read >= 0) {
                    mByteArrayOutputStream.write(buffer, 0, read);
                } else {
                    // End of stream is the only normal exit from the loop.
                    return new String(mByteArrayOutputStream.toByteArray(), encoding);
                }
                if (mByteArrayOutputStream.size() > 1024000) {
                    Log.e("IoUtils", "Data too large, maybe not a string. ");
                    return null;
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The caller's stream is closed here on every path, so it can't be read again
            // afterward.
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (Exception e) {}
            }
            try {
                mByteArrayOutputStream.close();
            } catch (Exception e) {}
        }
    }

}
