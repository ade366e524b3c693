/*
 * Loads a packaged asset as text: readAsset opens it through the context's asset manager and
 * passes the stream to readStream, which buffers every byte and decodes them all at once.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    public static String readAsset(Context context, String filePath) {
        // Stays empty if opening or reading throws, so callers get an empty string instead of an
        // exception; the stack trace is only printed.
        String result = "";
        try {
            InputStream is = context.getAssets().open(filePath);
            result = readStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bts = new byte[4096];
        int ct;
        while ((ct = is.read(bts)) != -1) {
            // Chunks of up to 4096 bytes are collected and decoded together with the platform
            // default charset.
            buffer.write(bts, 0, ct);
        }
        return buffer.toString();
    }
}
