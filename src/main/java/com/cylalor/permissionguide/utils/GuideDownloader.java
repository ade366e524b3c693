/*
 * Fetches, unpacks and parses permission-guide bundles kept in a local directory. downloadGuideZip
 * runs on a background thread. It checks connectivity, calls downloadFile to POST the device
 * details built by buildPostParams, renames the resulting tmp.zip to the target name and unzips
 * it, and reports each stage to StatsReporter and the Callback. readGuideInfo later unzips the
 * stored guide_instruction.zip without overwriting and returns info.json as a JSONObject, which
 * parseGuideSteps turns into GuidePage entries for one guide type. The single shared instance
 * holds the downloading flag, which stops a second download from starting while one is running.
 */
package com.cylalor.permissionguide.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cylalor.permissionguide.widget.viewpager.GuidePage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDownloader {

    /**
     * Name of the stored guide archive; readGuideInfo finds it through getZipFileName, so both
     * sides agree on one file name.
     */
    private static final String ZIP_FILE_NAME = "guide_instruction.zip";

    /**
     * Keys of the POST data object, read by index in buildPostParams; each index is paired with
     * one value there, e.g. index 8 gets the screen density and index 7 the package name.
     */
    private final String[] infoKeys = new String[]{"loc", "tzo", "lan", "suc", "ron", "ven", "pve",
            "apm", "density", "model", "device", "magic"};

    /**
     * Set by downloadGuideZip before its worker thread starts, and cleared by that thread when it
     * gives up for lack of network or after it finishes, so a call made during a download returns
     * at once.
     */
    private boolean downloading = false;

    private static GuideDownloader instance;

    private GuideDownloader() {
    }

    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls share one
     * object and therefore one downloading flag.
     */
    public static synchronized GuideDownloader getInstance() {
        if (instance == null) {
            instance = new GuideDownloader();
        }

        return instance;
    }

    /**
     * Extracts every entry of the zip into the target directory and creates folders as needed.
     * Each entry's canonical path must be the target itself or lie under it, else an IOException
     * ends the extraction; an entry named ../x, for example, resolves outside and is rejected.
     * With _overWriting false, an existing file whose length equals the entry's declared size is
     * kept; a size of -1 (unknown) never matches, so such a file is rewritten.
     */
    public void unzip(File _zipFile, File _targetDirectory, boolean _overWriting) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(_zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The canonical form resolves dot segments and links, so the prefix check below
            // compares paths in the same form.
            String targetPath = _targetDirectory.getCanonicalPath();
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(_targetDirectory, ze.getName());
                // reject entries that would be written outside the target directory
                String filePath = file.getCanonicalPath();
                // Appending the separator stops a sibling such as /data/guide2 from passing as
                // inside /data/guide.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // isDirectory is checked first because mkdirs returns false for a directory that
                // already exists.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;

                if (!_overWriting && file.exists()) {
                    if (file.length() == ze.getSize()) {
                        continue;
                    }
                }

                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // zin.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one entry.
                    while ((count = zin.read(buffer)) != -1)
                        fout.write(buffer, 0, count);

                } finally {
                    fout.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * unzip the guide zip and read info.json
     *
     * @param targetDirectory directory holding the guide zip
     */
    public JSONObject readGuideInfo(File targetDirectory) {
        // Any failure, including a missing zip or info.json or malformed JSON, is caught and
        // yields an empty JSONObject, so callers never get null; parseGuideSteps then finds no
        // version and clears its list.
        try {
            // unzip zip file
            unzip(new File(targetDirectory, getZipFileName()), targetDirectory, false);

            // read json file
            File jsonFile = new File(targetDirectory, "info.json");
            FileReader fileReader = new FileReader(jsonFile);
            final StringWriter writer = new StringWriter(4096);
            char[] buf = new char[4096];
            int n;
            // Reads through a 4 KB buffer until -1 to collect the whole file as one string.
            while ((n = fileReader.read(buf)) != -1) {
                writer.write(buf, 0, n);
            }
            try {
                fileReader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            String json = writer.toString();

            // construct JSONObject
            return new JSONObject(json);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached only after a caught failure.
        return new JSONObject();
    }

    /**
     * Fills steps with GuidePage entries for type 0 (over_lay), 1 (protect_app) or 2 (auto_start).
     * A missing version, any entry without step, a missing title or image key, or an image name
     * that is not an existing file under targetDir empties the whole list, including entries it
     * held before the call. Any other type value, or an absent array, adds nothing and leaves the
     * list untouched.
     */
    public void parseGuideSteps(JSONObject info, List<GuidePage> steps, File targetDir, int type) {
        boolean hasVersion = false;
        try {
            // get guide version
            info.getInt("version");
            JSONArray arr = null;

            // get json steps list for the guide type
            switch (type) {
                case 0:
                    arr = info.optJSONArray("over_lay");
                    break;
                case 1:
                    arr = info.optJSONArray("protect_app");
                    break;
                case 2:
                    arr = info.optJSONArray("auto_start");
                    break;
            }

            if (null != arr) {
                final int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    if (!jo.has("step")) {
                        steps.clear();
                        return;
                    }
                    final String imageName = jo.getString("image");
                    File imageFile = new File(targetDir, imageName);
                    if (!imageFile.isFile()) {
                        steps.clear();
                        return;
                    }

                    // Stores the absolute image path so that the page can load the file without
                    // knowing targetDir.
                    steps.add(new GuidePage(jo.getInt("step"), jo.getString("title"),
                            imageFile.getAbsolutePath()));
                }
            }
            // Reached only after the array, if any, was read to its end.
            hasVersion = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!hasVersion) {
            steps.clear();
        }
    }

    /**
     * check network
     *
     * @param context
     * @return true if network available, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only when some Wi-Fi or mobile network reports connected; other network types are
        // ignored, and an exception or a missing ConnectivityManager yields false.
        boolean hasNetwork = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo[] netWorkInfo = connectivityManager.getAllNetworkInfo();
                if (netWorkInfo != null) {
                    for (int i = 0; i < netWorkInfo.length; i++) {
                        if (netWorkInfo[i] != null && (netWorkInfo[i].getType() == ConnectivityManager.TYPE_WIFI
                                || netWorkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) && netWorkInfo[i]
                                .isConnected()) {
                            hasNetwork = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNetwork;
    }

    /**
     * download guide zip in asynchronous task
     *
     * @param context
     */
    public void downloadGuideZip(final Context context, final String dir, final String
            fileName, final String url, final Callback callback) {
        // Returns silently, with no callback, when url is empty, when the target zip already
        // exists or when a download is running; the callback is invoked only from the worker
        // thread.
        if (TextUtils.isEmpty(url)) return;
        final File targetFile = new File(dir, fileName);
        // if zip file already exists, return
        if (targetFile.exists()) {
            return;
        }
        Log.d("PG_UTILS", "downLoadGuideZip started " + downloading);
        if (downloading) {
            // if it is already downloading, return
            return;
        }
        // set flag
        downloading = true;
        // The worker thread does the slow network and file work; onSuccess and onFailure run on
        // this thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("PG_UTILS", "downLoadGuideZip thread started");
                File directory = new File(dir);
                if (!directory.exists()) {
                    directory.mkdirs();
                    if (!directory.isDirectory()) {
                        directory.mkdirs();
                    }
                }

                // Without a network the flag is cleared so that a later call can retry, and no
                // callback is made.
                if (!isNetworkAvailable(context)) {
                    // reset flag
                    downloading = false;
                    return;
                }

                StatsReporter.getInstance().sendEvent(context, "Downloader", "start", url, null);
                File tempFile = new File(directory, "tmp.zip");
                Log.d("PG_UTILS", "downLoadGuideZip downloadFile");
                // The server address comes from the static downloadUrl field; the url argument
                // travels only inside the POST data.
                String ret = downloadFile(context, downloadUrl, url, tempFile);
                Log.d("PG_UTILS", "downLoadGuideZip downloadFile " + (ret != null));
                String finalPath = null;
                // Only a successful download is renamed, so a leftover tmp.zip from earlier is
                // never promoted when this download failed.
                if (ret != null && tempFile.renameTo(targetFile)) {
                    finalPath = targetFile.getAbsolutePath();
                }

                if (finalPath != null) {
                    StatsReporter.getInstance().sendEvent(context, "Downloader", "download-success", url, null);
                    try {
                        Log.d("PG_UTILS", "downLoadGuideZip unzip");
                        // Overwrite is on here so that freshly downloaded contents replace files
                        // left from an older guide.
                        unzip(new File(finalPath), directory, true);
                        StatsReporter.getInstance().sendEvent(context, "Downloader", "unzip-success", url, null);
                        Log.d("PG_UTILS", "downLoadGuideZip unzip done");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        StatsReporter.getInstance().sendEvent(context, "Downloader", "unzip-failed", url, null);
                        if (callback != null) {
                            callback.onFailure("File unzip error");
                        }
                    }
                } else {
                    StatsReporter.getInstance().sendEvent(context, "Downloader", "download-failed", url, null);
                    if (callback != null) {
                        callback.onFailure("File download error");
                    }
                }

                // reset flag
                downloading = false;
            }
        }).start();
    }

    /**
     * Endpoint that every download POSTs to; being public and static, it can be changed before
     * downloadGuideZip runs.
     */
    public static String downloadUrl = "https://guides.example/download/guidedata";
    /**
     * POSTs the buildPostParams body to downloadUrl and, on HTTP 200, streams the response into
     * tempFile and returns its absolute path. Any other status returns null and leaves tempFile as
     * it was; an exception or Error deletes tempFile and returns null. Both the connect and read
     * timeouts are 10 seconds.
     */
    public String downloadFile(Context context, String downloadUrl, String requestUrl, File
            tempFile) {
        java.net.HttpURLConnection connection = null;
        java.io.InputStream is = null;
        java.io.OutputStream os = null;
        java.io.FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (java.net.HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");

            final String content = buildPostParams(context, requestUrl);
            if (content != null) {
                os = connection.getOutputStream();
                // getBytes encodes with the platform default charset.
                os.write(content.getBytes());
                if (java.net.HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    if (!tempFile.exists() || tempFile.length() == 0) {
                        tempFile.createNewFile();
                    }

                    is = connection.getInputStream();
                    // FileOutputStream truncates the file, so any earlier contents of tempFile are
                    // replaced.
                    fos = new FileOutputStream(tempFile);
                    int readLen;
                    byte[] buffer = new byte[8192];
                    while ((readLen = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readLen);
                    }
                    fos.flush();
                    return tempFile.getAbsolutePath();
                }
            }
        } catch (Exception | Error e) {
            // Closed before the delete so that the partial file is no longer held open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
            e.printStackTrace();
        } finally {
            // Also runs after the return on success, so the request stream, response stream and
            // connection are released in both outcomes.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the form body version=2&data=<json>. The JSON holds the country, time zone offset,
     * language, a fixed suc of 0, screen size, app version code, SDK level, density, package name,
     * model, device and the version argument. If the package info cannot be found, the version
     * code is sent as 0.
     */
    private String buildPostParams(Context context, String version) {
        int appVersionCode = 0;
        JSONObject json = new JSONObject();
        String resolution;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size as widthXheight, e.g. 1080X1920.
        resolution = dm.widthPixels + "X" + dm.heightPixels;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            appVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            json.put(infoKeys[0], Locale.getDefault().getCountry());

            // Pattern Z gives an offset such as +0800 or -0500; the sign is replaced, so +0800 is
            // sent as p0800 and -0500 as n0500.
            String timeZone = new SimpleDateFormat("Z", Locale.ENGLISH).format(System
                    .currentTimeMillis());
            if (timeZone.startsWith("-")) {
                timeZone = timeZone.replace("-", "n");
            } else if (timeZone.startsWith("+")) {
                timeZone = timeZone.replace("+", "p");
            }
            json.put(infoKeys[1], timeZone);
            json.put(infoKeys[2], Locale.getDefault().getLanguage());
            json.put(infoKeys[3], 0);
            json.put(infoKeys[4], resolution);
            json.put(infoKeys[5], appVersionCode);
            json.put(infoKeys[6], Build.VERSION.SDK_INT);
            json.put(infoKeys[8], dm.density);
            json.put(infoKeys[7], context.getPackageName());
            json.put(infoKeys[9], Build.MODEL);
            json.put(infoKeys[10], Build.DEVICE);
            // The magic entry carries the request URL passed down from downloadGuideZip through
            // downloadFile.
            json.put(infoKeys[11], version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String mappedInfo = json.toString();
        StringBuffer postSB = new StringBuffer();
        postSB.append("version=2").append("&data=").append(mappedInfo);
        return postSB.toString();
    }

    /**
     * get zip file name
     *
     * @return zip file name
     */
    public String getZipFileName() {
        return ZIP_FILE_NAME;
    }

    /**
     * download callback, during downloading zip file
     */
    public interface Callback {
        /**
         * on success
         */
        void onSuccess();

        /**
         * on failure
         * @param cause cause message
         */
        void onFailure(String cause);
    }
}
