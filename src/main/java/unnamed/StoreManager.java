/*
 * Keeps the app's online store catalogue: it parses a JSON config, either the one bundled in the
 * assets or a newer downloaded copy, into eight category loaders, and it downloads single store
 * elements to local files. Background work runs on the shared download executor. Each result is
 * posted as a Message to one main-looper Handler, which updates the loaders' sort and data lists
 * and passes events to listeners through a StoreElementObserverHub. Category type codes 1 to 8 are
 * used both as Message arg1 and in getCategory. The constructor starts a parse and queues one
 * config refresh check, and a config download that passes validation triggers another parse.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import com.jalralin.baseutils.cache.ThreadPools;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.CloudUrls;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.LocalizedTextUtils;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lazy singleton reached through getInstance. Field initializers run in source order, so context,
 * storeDir and handler are set before the loaders that take them are built.
 */
public class StoreManager {

    private final static String TAG = "OnlineStoreClient";

    private static StoreManager instance;
    /**
     * getDisplayText looks names up here and passes the stored value, or null for an absent name,
     * to LocalizedTextUtils.
     */
    private Map<String, String> elementNames = new HashMap<>();

    /**
     * Holds the sort, data and state listeners and passes each handler event on to them;
     * getDownloadState also reads from it.
     */
    private StoreElementObserverHub downloadManager = new StoreElementObserverHub();
    private Context context = AppContext.get();
    /**
     * Folder that holds both the downloaded config and its temporary copy.
     */
    private String storeDir = MediaUtils.getStoreDir(context);

    /**
     * All message handling runs on the main looper, so loader lists are changed and listeners are
     * called there, whatever thread posted the message. The what field picks the event; arg1
     * carries a category type code, a progress value or a response code.
     */
    private Handler handler = new Handler(context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Replaces one category's sort list with the posted elements. An empty collection
                // returns early and leaves the old list and listeners untouched.
                case 1: {
                    if (msg.obj != null) {
                        Collection<StoreElement> elements = (Collection<StoreElement>) msg.obj;
                        if (elements.isEmpty()) {
                            return;
                        }
                        // arg1 is the category type code, with the same mapping as getCategory; a
                        // code that matches no branch changes nothing.
                        if (1 == msg.arg1) {
                            stickerCategory.sortList.clear();
                            stickerCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, stickerCategory.sortList);
                        }
                        if (2 == msg.arg1) {
                            filterCategory.sortList.clear();
                            filterCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, filterCategory.sortList);
                        }
                        if (3 == msg.arg1) {
                            fontCategory.sortList.clear();
                            fontCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, fontCategory.sortList);
                        }
                        if (4 == msg.arg1) {
                            newCategory.sortList.clear();
                            newCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, newCategory.sortList);
                        }
                        if (5 == msg.arg1) {
                            musicCategory.sortList.clear();
                            musicCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, musicCategory.sortList);
                        }
                        if (8 == msg.arg1) {
                            effectCategory.sortList.clear();
                            effectCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, effectCategory.sortList);
                        }
                        if (6 == msg.arg1) {
                            helpCategory.sortList.clear();
                            helpCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, helpCategory.sortList);
                        }
                        if (7 == msg.arg1) {
                            colorCategory.sortList.clear();
                            colorCategory.sortList.addAll(elements);
                            downloadManager.notifySortChanged(msg.arg1, colorCategory.sortList);
                        }
                    }
                    break;
                }
                // Replaces one category's data list. Unlike case 1, an empty collection is
                // applied, clearing the list before listeners are told.
                case 2: {
                    if (msg.obj != null) {
                        Collection<StoreElement> elements = (Collection<StoreElement>) msg.obj;
                        if (1 == msg.arg1) {
                            stickerCategory.dataList.clear();
                            stickerCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, stickerCategory.dataList);
                        }
                        if (2 == msg.arg1) {
                            filterCategory.dataList.clear();
                            filterCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, filterCategory.dataList);
                        }
                        if (3 == msg.arg1) {
                            fontCategory.dataList.clear();
                            fontCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, fontCategory.dataList);
                        }
                        if (5 == msg.arg1) {
                            musicCategory.dataList.clear();
                            musicCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, musicCategory.dataList);
                        }
                        if (8 == msg.arg1) {
                            effectCategory.dataList.clear();
                            effectCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, effectCategory.dataList);
                        }
                        if (6 == msg.arg1) {
                            helpCategory.dataList.clear();
                            helpCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, helpCategory.dataList);
                        }
                        if (7 == msg.arg1) {
                            colorCategory.dataList.clear();
                            colorCategory.dataList.addAll(elements);
                            downloadManager.notifyDataChanged(msg.arg1, colorCategory.dataList);
                        }
                    }
                    break;
                }
                // Posted by downloadElement before the task is queued, so listeners learn of the
                // element before any progress event.
                case 3: {
                    if (msg.obj != null) {
                        StoreElement store = (StoreElement) msg.obj;
                        downloadManager.notifyElementAdded(store);
                    }
                    break;
                }
                // arg1 is the progress value reported by DownloadTask.
                case 4: {
                    if (msg.obj != null) {
                        downloadManager.notifyElementProgress((StoreElement) msg.obj, msg.arg1);
                    }
                    break;
                }
                // Sent once the file is moved into place; arg1 is 100, but only the element is
                // passed on.
                case 5: {
                    if (msg.obj != null) {
                        StoreElement store = (StoreElement) msg.obj;
                        downloadManager.notifyElementDeleted(store);
                    }
                    break;
                }
                // arg1 is the response code from onFailed, or -1 for a missing file, a file that
                // is too small, or a failed rename. A toast is shown for every error.
                case 6: {
                    if (msg.obj != null) {
                        StoreElement store = (StoreElement) msg.obj;
                        downloadManager.notifyElementError(store, msg.arg1);
                        ToastUtils.showToastRes(context, R.string.download_failed, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                // Runs the config update check on the main thread as a queued message rather than
                // inside the constructor.
                case 10: {
                    downloadConfig(context);
                    break;
                }
                // Follows case 5 after a successful download. For types 1, 2 and 3 the element
                // goes to the head of that category's data list and data listeners get the whole
                // list; every element then triggers notifyElementRemoved.
                case 7: {
                    if (msg.obj != null) {
                        StoreElement store = (StoreElement) msg.obj;
                        if (store.getType() == 1) {
                            stickerCategory.dataList.add(0, store);
                            downloadManager.notifyDataChanged(store.getType(), stickerCategory.dataList);
                        }
                        if (store.getType() == 2) {
                            filterCategory.dataList.add(0, store);
                            downloadManager.notifyDataChanged(store.getType(), filterCategory.dataList);
                        }
                        if (store.getType() == 3) {
                            fontCategory.dataList.add(0, store);
                            downloadManager.notifyDataChanged(store.getType(), fontCategory.dataList);
                        }
                        store.getType();
                        downloadManager.notifyElementRemoved(store);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each loader takes the handler, which initializer order guarantees is already set at this
     * point.
     */
    private OnlineNewestClient newCategory = new OnlineNewestClient(context, handler);
    private OnlineStickerClient stickerCategory = new OnlineStickerClient(context, handler);
    private OnlineFilterClient filterCategory = new OnlineFilterClient(context, handler);
    private OnlineFontClient fontCategory = new OnlineFontClient(context, handler);
    private OnlineAlbumClient musicCategory = new OnlineAlbumClient(context, handler);
    private OnlineEffectClient effectCategory = new OnlineEffectClient(context, handler);
    private OnlineHelpClient helpCategory = new OnlineHelpClient(context, handler);
    private OnlineColorClient colorCategory = new OnlineColorClient(context, handler);

    /**
     * Parsing runs on the download executor while the refresh check waits in the handler queue.
     * applyConfig is synchronized, so this parse cannot overlap with one started by a finished
     * config download.
     */
    private StoreManager() {
        // the store lists are read from the config at start, and a newer config is asked for
        ThreadPools.DOWNLOAD_EXECUTOR.execute(this::applyConfig);
        handler.sendEmptyMessage(10);
    }

    /**
     * Double-checked lazy creation; the first call builds the loaders, starts the config parse and
     * queues the refresh check.
     */
    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    instance = new StoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * These add/remove pairs only forward to downloadManager. Listeners are called on the main
     * thread because every notification comes from the handler.
     */
    public void addStoreListener(StoreSortListener listener) {
        downloadManager.addSortListener(listener);
    }

    public void removeStoreListener(StoreSortListener listener) {
        downloadManager.removeSortListener(listener);
    }

    public void addDownloadListener(StoreElementDataListener listener) {
        downloadManager.addDataListener(listener);
    }

    public void removeDownloadListener(StoreElementDataListener listener) {
        downloadManager.removeDataListener(listener);
    }

    public void addCategoryListener(StoreElementStateListener listener) {
        downloadManager.addStateListener(listener);
    }

    public void removeCategoryListener(StoreElementStateListener listener) {
        downloadManager.removeStateListener(listener);
    }

    /**
     * 获取在线资源
     *
     * @param type the type
     * @return the category
     */
    public StoreElementLoader getCategory(int type) {
        // Type codes: 1 sticker, 2 filter, 3 font, 4 newest, 5 musicCategory, 6 help, 7 color, 8
        // effect. Any other value returns null, so callers must check.
        switch (type) {
            case 1:
                return stickerCategory;
            case 2:
                return filterCategory;
            case 3:
                return fontCategory;
            case 4:
                return newCategory;
            case 5:
                return musicCategory;
            case 6:
                return helpCategory;
            case 7:
                return colorCategory;
            case 8:
                return effectCategory;
            default:
                return null;
        }
    }

    /**
     * 获取在线资源——数据列表
     *
     * @param type the type
     * @return the elements
     */
    public List<StoreElement> getElements(int type) {
        // Same type mapping as getCategory; an unknown type gives null.
        switch (type) {
            case 1:
                return stickerCategory.getElements();
            case 2:
                return filterCategory.getElements();
            case 3:
                return fontCategory.getElements();
            case 4:
                return newCategory.getElements();
            case 5:
                return musicCategory.getElements();
            case 6:
                return helpCategory.getElements();
            case 7:
                return colorCategory.getElements();
            case 8:
                return effectCategory.getElements();
            default:
                return null;
        }
    }

    /**
     * 获取在线资源-缓存
     *
     * @param type the type
     * @return the cached elements
     */
    public List<StoreElement> getCachedElements(int type) {
        // Same type mapping again, returning each loader's getCachedElements; an unknown type
        // gives null.
        switch (type) {
            case 1:
                return stickerCategory.getCachedElements();
            case 2:
                return filterCategory.getCachedElements();
            case 3:
                return fontCategory.getCachedElements();
            case 4:
                return newCategory.getCachedElements();
            case 5:
                return musicCategory.getCachedElements();
            case 6:
                return helpCategory.getCachedElements();
            case 7:
                return colorCategory.getCachedElements();
            case 8:
                return effectCategory.getCachedElements();
            default:
                return null;
        }
    }

    /**
     * 判断指定名称资源是否可用
     *
     * @param name the name
     * @return the boolean
     */
    public boolean isAvailable(String name) {
        // True when any one holds: the user is subscribed, isFlagSet is true for the name, or the
        // boolean flag for the name is false. downloadElement sets that boolean flag to false for
        // lock type 1, so such an element counts as available after its download starts.
        return PurchasePrefs.isSubscribed(context)
                || PurchasePrefs.isFlagSet(context, name)
                || !PurchasePrefs.getBooleanFlag(context, name);
    }

    /**
     * 获取指定名称资源
     *
     * @param name         the name
     * @param defaultValue the default value
     * @param longVersion  the long version
     * @return the display text
     */
    public String getDisplayText(String name, String defaultValue, boolean longVersion) {
        // An unknown name yields null here, and the choice of text, including any fallback to
        // defaultValue, is left to LocalizedTextUtils.
        String localParameter = elementNames.get(name);
        if (longVersion) {
            return LocalizedTextUtils.getLongText(localParameter, defaultValue);
        } else {
            return LocalizedTextUtils.getShortText(localParameter, defaultValue);
        }
    }

    /**
     * 下载资源并回调监听
     *
     * @param storeElement the store element
     */
    public void downloadElement(final StoreElement storeElement) {
        // A null URL or a type of -1 makes the call log and return without any handler message, so
        // listeners hear nothing.
        String url = storeElement.getUrl();
        int sourceType = storeElement.getType();
        if (url == null || sourceType == -1) {
            Logger.info(TAG, "download failed, url " + url + ", sourceType" + sourceType);
            return;
        }

        //锁定变成未锁定
        if (storeElement.getLockType() == 1 && storeElement.getName() != null) {
            // Done before the download starts, so the element passes isAvailable even if the
            // download later fails.
            PurchasePrefs.setBooleanFlag(context, storeElement.getName(), false);
        }

        Logger.info(TAG, "downloadUrl=" + url);
        // Uses what 3, with -1 in both args.
        handler.obtainMessage(3, -1, -1, storeElement).sendToTarget();
        DownloadTask.Callback callback;
        // Elements that need a size check get the subclass, which rejects files under 100 KB
        // before renaming.
        if (storeElement.needsSizeCheck()) {
            callback = new ValidatedDownloadCallback(storeElement);
        } else {
            callback = new ElementDownloadCallback(storeElement);
        }
        // The URL is encoded before the request. The file goes to the element's download path and
        // is renamed to its local path on success.
        ThreadPools.DOWNLOAD_EXECUTOR.execute(new DownloadTask(StringUtils.encodeUrl(url), storeElement.getDownloadPath(), callback));
    }

    /**
     * Turns DownloadTask callbacks, which arrive on the executor thread, into handler messages for
     * the single element it was built for.
     */
    private class ElementDownloadCallback implements DownloadTask.Callback {
        StoreElement element;

        ElementDownloadCallback(StoreElement storeElement) {
            this.element = storeElement;
        }

        @Override
        public void onProgress(int progress) {
            handler.obtainMessage(4, progress, -1, element).sendToTarget();
        }

        @Override
        public void onSuccess(String path) {
            // Short-circuit: the rename is only tried when the downloaded file exists, and either
            // failure sends an error with arg1 -1.
            boolean rename = FileUtils.fileExists(path)
                    && FileUtils.renameFile(new File(path), new File(element.getLocalPath()));
            if (!rename) {
                Logger.info(TAG, "renameTempFileFailed");
                handler.obtainMessage(6, -1, -1, element).sendToTarget();
                return;
            }

            //记录资源最近下载时间
            AppPreferences.setElementDownloadTime(context, element.getName(), System.currentTimeMillis());

            //通知资源下载完成
            handler.obtainMessage(5, 100, -1, element).sendToTarget();
            // Both messages go to the same looper, so the case 5 event is always handled before
            // case 7 adds the element to its list.
            handler.obtainMessage(7, -1, -1, element).sendToTarget();
        }

        @Override
        public void onFailed(int responseCode, Exception e) {
            Logger.error(TAG, "downloadFailed", e);
            handler.obtainMessage(6, responseCode, -1, element).sendToTarget();
        }
    }

    /**
     * Used when needsSizeCheck is true; it reuses onProgress and onFailed from the parent.
     */
    private class ValidatedDownloadCallback extends ElementDownloadCallback {
        ValidatedDownloadCallback(StoreElement storeElement) {
            super(storeElement);
        }

        @Override
        public void onSuccess(String path) {
            boolean ok = FileUtils.fileExists(path);
            if (ok) {
                long size = FileUtils.getFileSize(path);
                // The limit is 100 * 1024 = 102400 bytes. An 80 KB file (81920 bytes) is deleted
                // and reported as an error with arg1 -1, while a 200 KB file goes on to the
                // rename.
                if (size < 100 * 1024) {
                    FileUtils.deleteFile(path);
                    Logger.info(TAG, "fileCorrupted");
                } else {
                    boolean rename = FileUtils.renameFile(new File(path), new File(element.getLocalPath()));
                    if (rename) {
                        AppPreferences.setElementDownloadTime(context, element.getName(), System.currentTimeMillis());
                        handler.obtainMessage(5, 100, -1, element).sendToTarget();
                        handler.obtainMessage(7, -1, -1, element).sendToTarget();
                        return;
                    }
                    Logger.info(TAG, "renameTempFileFailed");
                }
            } else {
                Logger.info(TAG, "DownloadFileFailed");
            }
            // Reached by each failure path above: a missing file, a file that is too small, or a
            // failed rename.
            handler.obtainMessage(6, -1, -1, element).sendToTarget();
        }
    }

    /**
     * Returns whatever index the observer hub keeps for this element.
     */
    public int getDownloadState(StoreElement element) {
        return downloadManager.getIndex(element);
    }

    public void onElementSelected(Activity activity, StoreElement element) {
    }

    /**
     * The download writes here first; only a file that parses as a JSON object is renamed to the
     * config path.
     */
    private String getTempConfigPath() {
        return storeDir + File.separator + "store_config_android.tmp";
    }

    private String getConfigPath() {
        return storeDir + File.separator + "store_config_android.json";
    }

    /**
     * 判断要不要更新配置文件
     *
     * @return true 需要更新
     */
    private boolean shouldUpdateConfig(Context context) {
        // Without storage write permission, no download is tried.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermission = EasyPermissions.hasPermissions(this.context, perms);
        if (!hasPermission) {
            Logger.info(TAG, "No read and write permissions, ignore this download");
            return false;
        }
        int builtInVersion = getBuiltInVersion();
        int serverVersion = AppPreferences.getServerStoreVersion(context);
        int localVersion = AppPreferences.getLocalStoreVersion(context);
        Logger.info(TAG, "builtInVersion=" + builtInVersion
                + ", serverVersion=" + serverVersion
                + ", localVersion=" + localVersion);
        // Example: built-in 5 and server 5 give no update. A built-in -1 from an unreadable asset
        // passes this check for any server version of 0 or more.
        if (builtInVersion >= serverVersion) {
            Logger.info(TAG, "The version number is the same, no need to update the configuration file.");
            return false;
        }
        String configPath = getConfigPath();
        // The server version is newer than the built-in one but no downloaded file exists, so a
        // fetch is needed.
        if (!FileUtils.fileExists(configPath)) {
            Logger.info(TAG, "store config file not exist, " + configPath);
            return true;
        }
        // A server version above the stored local version forces a download.
        if (serverVersion > localVersion) {
            return true;
        }
        // Otherwise a fetch happens at most once a day. Thirty hours since the last download is
        // 108,000,000 ms, which is at least 86,400,000, so the result is true; five hours gives
        // false.
        long elapsed = System.currentTimeMillis() - AppPreferences.getStoreConfigDownloadTime(context);
        Logger.info(TAG, String.format("download store config file more than one day, current interval %d days",
                TimeUnit.MILLISECONDS.toDays(elapsed)));
        return elapsed >= TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Called on the main thread from case 10. The check runs there, and only the download goes to
     * the executor.
     */
    private void downloadConfig(final Context context) {
        boolean shouldUpdate = shouldUpdateConfig(context);
        if (!shouldUpdate) {
            return;
        }
        String url = CloudUrls.getStoreConfigUrl();
        String temp = getTempConfigPath();
        ThreadPools.DOWNLOAD_EXECUTOR.execute(new DownloadTask(url, temp, new DownloadTask.Callback() {
            @Override
            public void onSuccess(String configFileName) {
                // Runs on the executor thread, which is why saveDownloadedConfig is marked
                // WorkerThread.
                saveDownloadedConfig(context, configFileName);
            }

            @Override
            public void onFailed(int responseCode, Exception e) {
                Logger.error(TAG, "downloadStoreConfig failed, responseCode " + responseCode, e);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    @WorkerThread
    private void saveDownloadedConfig(Context context, String configFileName) {
        if (configFileName == null) {
            return;
        }
        // When configText is null, the method ends without deleting the temp file or touching the
        // live config.
        String configText = IoUtils.readFileToString(new File(configFileName), "utf-8");
        if (configText != null) {
            try {
                // Parsed only to check the text is a JSON object. Invalid text deletes the temp
                // file, so the previous config stays in use.
                new JSONObject(configText);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.deleteFile(configFileName);
                return;
            }
            String path = getConfigPath();
            // The live config is replaced only after validation, and the download time is stored
            // only on success, so a failed rename leaves the day check free to ask again.
            boolean result = FileUtils.rename(configFileName, path);
            if (result) {
                AppPreferences.setStoreConfigDownloadTime(context, System.currentTimeMillis());
                Logger.info(TAG, "downloadStoreConfig ok " + path);
                // Re-parses right away so the loaders reflect the new file.
                applyConfig();
            } else {
                Logger.info(TAG, "downloadStoreConfigOk, rename failed");
            }
        }
    }

    /**
     * 获取应用商店配置文件store_config_android.json
     *
     * @return the text
     */
    String loadConfigText() throws IOException {
        String path = getConfigPath();
        boolean ready = FileUtils.fileExists(path);
        // The downloaded file is used only when it exists, the server version is above the
        // built-in one, and the built-in-config preference is off; every other case reads the
        // bundled asset.
        boolean newVersion = ready && getBuiltInVersion() < AppPreferences.getServerStoreVersion(context);
        if (newVersion && !AppPreferences.isUseBuiltInStoreConfig(context)) {
            Logger.info(TAG, "use the downloaded store config file");
            return IoUtils.readFileToString(new File(path), "utf-8");
        }
        Logger.info(TAG, "use app local store config file");
        // The asset read can throw IOException, which reaches applyConfig's catch.
        InputStream inputStream = context.getAssets().open("store_config_android.json");
        return IoUtils.readStreamToString(inputStream, "utf-8");
    }

    /**
     * 获得内置配置中的商店版本编号，读取失败时返回-1
     *
     * @return the built in version
     */
    private int getBuiltInVersion() {
        try {
            // Reads the separate update asset, not the store config; a missing store key gives 0.
            String configJson = IoUtils.readStreamToString(context.getAssets().open("config_update_android.json"), "utf-8");
            return new JSONObject(configJson).optInt("store", 0);
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    /**
     * 加载在线资源并解析
     */
    @WorkerThread
    private synchronized void applyConfig() {
        // Any exception is printed and swallowed. The version is saved only after all eight
        // loaders have parsed, and a loader parsed before a failure keeps its new data.
        try {
            String configText = loadConfigText();
            JSONObject root = new JSONObject(configText);

            // A missing version key stores 0.
            int version = root.optInt("version", 0);
            JSONObject categoryObj = root.optJSONObject("category");

            // optJSONArray returns null for an absent key, so a category the config lacks gives
            // its loader null.
            newCategory.parseElements(categoryObj.optJSONArray("new"));
            stickerCategory.parseElements(categoryObj.optJSONArray("sticker"));
            filterCategory.parseElements(categoryObj.optJSONArray("filter"));
            fontCategory.parseElements(categoryObj.optJSONArray("font"));
            musicCategory.parseElements(categoryObj.optJSONArray("music"));
            effectCategory.parseElements(categoryObj.optJSONArray("effect"));
            helpCategory.parseElements(categoryObj.optJSONArray("help"));
            colorCategory.parseElements(categoryObj.optJSONArray("color"));

            AppPreferences.setStoreConfigVersion(context, version);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
