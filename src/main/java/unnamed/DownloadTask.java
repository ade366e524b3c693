package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into a file, reporting progress in percent; run it on a worker thread.
 */
public class DownloadTask implements Runnable {

    public interface Callback {
        void onProgress(int progress);

        /** The file was written completely; path is the file given to the task. */
        void onSuccess(String path);

        /** code is the HTTP status, or -1 when no answer came. */
        void onFailed(int code, Exception e);
    }

    private final String url;
    private final String path;
    private final Callback callback;

    public DownloadTask(String url, String path, Callback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        int code = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect, 30 s per read; a connect timeout reports code -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            code = connection.getResponseCode();
            // Any status but 200 fails, including 206 and redirects that were not followed.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // -1 when the server sends no length; progress then stays 0 until success.
            long total = connection.getContentLengthLong();
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // A failed mkdirs is not checked here; the FileOutputStream below then throws and
                // the download fails.
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Counted in long: 1.5 GB of 3 GB gives 50, with no int overflow.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only changes are reported, at most 101 calls for a known length.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        callback.onProgress(progress);
                    }
                }
            }
            // Called after both streams are closed, so the file is complete.
            callback.onSuccess(path);
        } catch (Exception e) {
            // Also reached when onProgress or onSuccess throws: the file is deleted and onFailed
            // follows.
            new File(path).delete();
            callback.onFailed(code, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
