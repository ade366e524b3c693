/*
 * Keeps the app-wide list of store sticker packs: the full catalogue parsed from the store config,
 * the subset usable on this device, banner images, cached prices and per-pack download progress. A
 * background load parses the config and posts two lists to a main-looper handler. The handler
 * swaps them in, asks the billing manager for missing prices, then notifies the data listener and
 * the one-shot banner callback. A download fetches a pack's icon and then its zip on the download
 * executor. It reports through a proxy listener that re-posts every event to the main thread, so
 * the lists, the progress map and the registered listeners only change there. Purchase results
 * update per-pack lock flags, and those flags decide whether a downloaded pack counts as ready.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.cache.ThreadPools;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ZipUtils;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.bean.StoreBanner;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.store.bean.StoreStickerData;
import com.jalralin.instashot.store.element.StoreElementPaths;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CloudStickerManager {

    /**
     * Single observer, told on the main thread after a non-empty catalogue has been swapped in;
     * setting a new one replaces the old.
     */
    private OnDataLoadedListener dataLoadedListener;
    private final String TAG = "CloudStickerManager";
    private Context context;
    /**
     * Full catalogue from the last non-empty load, replaced wholesale on the main thread;
     * onSuccess also searches it to find a newly downloaded pack.
     */
    private List<StoreStickerBean> serverStickers;
    /**
     * Packs usable on this device: bundled ones plus downloaded ones that are ready. It is kept
     * newest download first, so index 0 is the most recent.
     */
    private List<StoreStickerBean> localStickers;
    /**
     * One-shot banner callback: it receives the top banners after the first non-empty load and is
     * then cleared, so it never fires twice.
     */
    private Consumer<List<StoreBanner>> loadCallback;
    private List<StoreBanner> storeBanners;
    /**
     * Remembers indexes by pack id, so findStickerByIndex can reapply an index to a bean whose own
     * index is still -1.
     */
    private Map<String, Integer> stickerIndexes;
    /**
     * Display prices from the billing inventory, keyed by product id; the ad-removal product's
     * price is stored here too.
     */
    private Map<String, String> stickerTexts;
    /**
     * Passed to StoreStickerData.parse on every load and fixed for the life of the instance.
     */
    private int iconWidth;
    /**
     * Store header item from the last catalogue message the handler processed.
     */
    private StoreStickerBean storeInfo;
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private static CloudStickerManager instance = null;

    /**
     * Bound to the main looper. The proxy compares against this looper to decide whether to post,
     * and loadStickerData posts its results here with codes 1 and 2.
     */
    private Handler handler;
    /**
     * Progress per pack id for downloads in flight. An entry appears at onStart and is removed on
     * success or failure, so a missing entry means no active download.
     */
    private Map<String, Integer> downloadProgress = new HashMap<>();
    private LinkedList<StickerDownloadListener> downloadListeners = new LinkedList<>();
    /**
     * Single sink for download events. Each method may be called from a worker thread; it then
     * re-posts itself to the handler with codes 17 to 20. The real work therefore always runs on
     * the main thread, in the order the events were sent.
     */
    private StickerDownloadListener listenerProxy = new StickerDownloadListener() {
        @Override
        public void onStart(String w) {
            // Off the main thread this only posts; the handler then calls this same method again,
            // which takes the else branch.
            if (Looper.myLooper() != handler.getLooper()) {
                handler.obtainMessage(17, w).sendToTarget();
            } else {
                downloadProgress.put(w, 0);
                // Iterating over a copy lets a listener add or remove listeners from inside its
                // callback without breaking the loop.
                for (StickerDownloadListener l : new ArrayList<>(downloadListeners)) {
                    if (l != null) {
                        l.onStart(w);
                    }
                }
            }
        }

        @Override
        public void onProgress(String w, int progress) {
            if (Looper.myLooper() != handler.getLooper()) {
                // Progress rides in arg1 and the id in obj, matching how handleMessage unpacks
                // code 18.
                handler.obtainMessage(18, progress, 0, w).sendToTarget();
            } else {
                downloadProgress.put(w, progress);
                for (StickerDownloadListener l : new ArrayList<>(downloadListeners)) {
                    if (l != null) {
                        l.onProgress(w, progress);
                    }
                }
            }
        }

        @Override
        public void onSuccess(String w) {
            if (Looper.myLooper() != handler.getLooper()) {
                handler.obtainMessage(19, w).sendToTarget();
                return;
            }
            // The time is saved under "dTime_" plus the id, the same key loadStickerData reads on
            // the next load, so the order survives restarts.
            downloadProgress.remove(w);
            long curTime = System.currentTimeMillis();
            AppPreferences.getPreferences(AppContext.get()).edit().putLong("dTime_" + w, curTime).apply();
            // True here means the pack is not yet in the local list. It becomes false when an
            // entry is found, and that entry only has its time refreshed.
            boolean changed = true;
            for (StoreStickerBean s : localStickers) {
                if (TextUtils.equals(s.id, w)) {
                    s.downloadTime = curTime;
                    changed = false;
                    break;
                }
            }
            // A first download copies the bean from the catalogue to the front of the local list.
            // If the id is in neither list, nothing is added, but the time is still saved.
            if (changed) {
                for (StoreStickerBean s : serverStickers) {
                    if (TextUtils.equals(s.id, w)) {
                        localStickers.add(0, s);
                        s.downloadTime = curTime;
                        break;
                    }
                }
            }

            // Re-sorts newest download first. The pack just finished has the largest time, so it
            // ends at index 0 whether it was inserted or already present.
            Collections.sort(localStickers, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByUpdateTime((StoreStickerBean) o1, (StoreStickerBean) o2);
                }

                public int compareByUpdateTime(StoreStickerBean s1, StoreStickerBean s2) {
                    return s1.downloadTime > s2.downloadTime ? -1 : s1.downloadTime == s2.downloadTime ? 0 : 1;
                }
            });

            // Listeners are told only after the local list is updated, so they can read it in its
            // new order.
            for (StickerDownloadListener l : new ArrayList<>(downloadListeners)) {
                if (l != null) {
                    l.onSuccess(w);
                }
            }

        }

        @Override
        public void onFailure(String w) {
            if (Looper.myLooper() != handler.getLooper()) {
                handler.obtainMessage(20, w).sendToTarget();
            } else {
                // The progress entry is dropped before listeners run, so getDownloadProgress
                // returns null inside their callbacks. The toast follows every failure: either
                // download phase or the unzip.
                downloadProgress.remove(w);
                for (StickerDownloadListener l : new ArrayList<>(downloadListeners)) {
                    if (l != null) {
                        l.onFailure(w);
                    }
                }
                ToastUtils.showToastRes(context, R.string.download_failed, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Callbacks are keyed by pack id; listeners given to addListener are always called on the main
     * thread by the proxy.
     */
    public interface StickerDownloadListener {
        void onStart(String w);

        void onProgress(String w, int progress);

        void onSuccess(String w);

        void onFailure(String w);
    }

    /**
     * Runs once, from getInstance. It sets up empty lists, registers the billing listener and
     * creates the main-thread handler that every later update goes through.
     */
    private CloudStickerManager() {
        this.context = AppContext.get();
        serverStickers = new ArrayList<StoreStickerBean>(0);
        localStickers = new ArrayList<StoreStickerBean>(5);
        storeBanners = new ArrayList<StoreBanner>();
        stickerIndexes = new HashMap<String, Integer>();
        stickerTexts = new HashMap<String, String>();
        iconWidth = MediaUtils.getVersionCode(context);
        // Each inventory or purchase result rewrites the per-pack lock flag that isStickerReady
        // checks: true locks the pack, false makes it usable.
        BillingManager.getInstance(AppContext.get()).addPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onInventoryQueried(boolean success) {
                // Only paid packs (type 2) with a product id are visited; other packs keep their
                // flags and get no price.
                BillingCache inventory = BillingManager.getInstance(AppContext.get()).getInventory();
                BillingCache purchaseInventory = BillingManager.getInstance(AppContext.get()).getPurchaseInventory();
                for (StoreStickerBean s2 : serverStickers) {
                    if (s2.productId != null && s2.type == 2) {
                        Purchase purchase = purchaseInventory.getPurchase(s2.productId);
                        if (purchase != null) {
                            // State 0 is taken as purchased, so a purchased pack gets flag false
                            // and any other state locks it. Packs with no purchase record keep
                            // their current flag.
                            boolean purchased = purchase.getPurchaseState() == 0;
                            PurchasePrefs.setBooleanFlag(context, s2.id, !purchased);
                        }
                        // Prices are cached as the billing library's display strings, which
                        // formatStickerText later reads.
                        ProductDetails details = inventory.getProductDetails(s2.productId);
                        if (details != null) {
                            stickerTexts.put(s2.productId, details.getPrice());
                        }
                    }
                }
                ProductDetails details = inventory.getProductDetails("com.jalralin.instashot.remove.ads");
                if (details != null) {
                    stickerTexts.put("com.jalralin.instashot.remove.ads", details.getPrice());
                }
            }

            @Override
            public void onPurchaseFinished(String productId, boolean success) {
                // Stays true unless productId equals the id of a paid pack that has a purchase
                // record; the match is against the pack id field, not the product id.
                boolean flag = true;
                BillingCache purchaseInventory = BillingManager.getInstance(AppContext.get()).getPurchaseInventory();
                for (StoreStickerBean s : serverStickers) {
                    if (s.productId != null && s.type == 2) {
                        Purchase purchase = purchaseInventory.getPurchase(s.productId);
                        if (purchase != null) {
                            boolean purchased = true;
                            if (purchase.getPurchaseState() != 0) {
                                purchased = false;
                            }
                            PurchasePrefs.setBooleanFlag(context, s.id, !purchased);
                            if (s.id.equals(productId)) {
                                flag = false;
                            }

                        }
                    }
                }

                // A successful purchase that matched no pack is unlocked by the text after its
                // last dot, taken as a pack id. For example, "x.y.pack" clears the flag of "pack";
                // an id without a dot is used whole.
                if (productId != null && flag && success) {
                    int suffixIndex = productId.lastIndexOf('.');
                    if (suffixIndex != -1) {
                        productId = productId.substring(suffixIndex + 1);
                    }
                    PurchasePrefs.setBooleanFlag(context, productId, false);
                }
            }
        });
        // Handles two kinds of messages: 17 to 20 replay proxy events on the main thread, while 1
        // and 2 deliver the catalogue and the local list built by loadStickerData.
        handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 17:
                        listenerProxy.onStart((String) msg.obj);
                        break;
                    case 18:
                        listenerProxy.onProgress((String) msg.obj, msg.arg1);
                        break;
                    case 19:
                        listenerProxy.onSuccess((String) msg.obj);
                        break;
                    case 20:
                        listenerProxy.onFailure((String) msg.obj);
                        break;
                    // Catalogue delivery. The header item is taken first; an empty sticker list
                    // then leaves the lists, the banner callback and the listener untouched.
                    case 1:
                        if (msg.obj != null) {
                            StoreStickerData info = (StoreStickerData) msg.obj;
                            storeInfo = info.storeItem;
                            List<StoreStickerBean> stickers = info.stickers;
                            List<StoreBanner> banners = info.banners;
                            if (!stickers.isEmpty()) {
                                serverStickers.clear();
                                serverStickers.addAll(stickers);
                                storeBanners.clear();
                                storeBanners.addAll(banners);
                                if (!serverStickers.isEmpty()) {
                                    BillingCache inventory = BillingManager.getInstance(AppContext.get()).getInventory();
                                    // Only products with no cached details are queried, plus the
                                    // ad-removal product, which is always added, so the query list
                                    // is never empty.
                                    ArrayList<String> skuList = new ArrayList<>(serverStickers.size());
                                    for (StoreStickerBean sticker : serverStickers) {
                                        if (sticker.productId != null && sticker.type == 2) {
                                            ProductDetails details = inventory.getProductDetails(sticker.productId);
                                            if (details != null) {
                                                stickerTexts.put(sticker.productId, details.getPrice());
                                            } else {
                                                skuList.add(sticker.productId);
                                            }
                                        }
                                    }
                                    skuList.add("com.jalralin.instashot.remove.ads");
                                    BillingManager.getInstance(AppContext.get()).setupAndQueryInventory(skuList);
                                }
                                // The listener and the callback run after the lists and any known
                                // prices are in place; missing prices are filled in later by
                                // onInventoryQueried.
                                if (dataLoadedListener != null) {
                                    dataLoadedListener.onStickersChanged();
                                }
                                if (loadCallback != null) {
                                    // getTopBanners runs here on the main thread, after
                                    // storeBanners has been refilled; the callback is then
                                    // dropped.
                                    loadCallback.accept(getTopBanners());
                                    loadCallback = null;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    // Local-list delivery. loadStickerData posts it before code 1, and messages on
                    // one looper run in order, so the local list is current when the listener
                    // hears about the catalogue.
                    case 2:
                        if (msg.obj != null) {
                            localStickers.clear();
                            // The list built in loadStickerData replaces the current contents
                            // wholesale.
                            localStickers.addAll((Collection<StoreStickerBean>) msg.obj);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Creates the instance on the first call. The constructor builds its Handler on the main
     * looper explicitly, so that first call can come from any thread.
     */
    public static CloudStickerManager getInstance() {
        if (instance == null) {
            synchronized (CloudStickerManager.class) {
                if (instance == null) {
                    instance = new CloudStickerManager();
                }
            }
        }

        return instance;
    }

    public void setOnDataLoadedListener(OnDataLoadedListener stickerSourceListener) {
        this.dataLoadedListener = stickerSourceListener;
    }

    /**
     * Each call starts its own thread. Each load posts its own results, and those results reach
     * the lists only through the handler.
     */
    public void loadStickersAsync() {
        new Thread() {
            @Override
            public void run() {
                loadStickerData();
            }
        }.start();
    }


    /**
     * A file named ".json" inside the sticker directory; its existence decides whether the parsed
     * version is saved.
     */
    private File getStickerJsonFile() {
        return new File(MediaUtils.getStickerDir(context) + "/.json");
    }

    /**
     * Runs on a background thread and touches shared state only by posting to the handler. It
     * returns the parsed data, or null when parsing yields nothing or reading throws; in that case
     * nothing is posted.
     */
    private StoreStickerData loadStickerData() {
        try {
            SharedPreferences sp;
            File jsonFile = getStickerJsonFile();
            // the sticker packs of the store config that the store manager loaded
            StoreStickerData storeInfo = StoreStickerData.parse(StoreManager.getInstance().loadConfigText(), iconWidth);
            // A null parse ends the load with nothing posted, so the lists keep their previous
            // contents.
            if (storeInfo == null) {
                return null;
            }
            if (jsonFile.exists()) {
                // The parsed version is stored only when the downloaded JSON file exists;
                // readStickerJson later compares it against the bundled version.
                AppPreferences.setStickerConfigVersion(context, storeInfo.version);
            }
            sp = AppPreferences.getPreferences(AppContext.get());
            if (storeInfo.stickers != null) {
                // This local list shadows the field; the field is replaced only when the handler
                // receives code 2.
                List<StoreStickerBean> localStickers = new ArrayList<StoreStickerBean>();
                for (StoreStickerBean stickerInfo : storeInfo.stickers) {
                    // Packs with a bundled icon resource are always listed. If not yet downloaded,
                    // they get a negative built-in order instead of a time, so they sort after
                    // every downloaded pack.
                    if (getStickerIconRes(stickerInfo.id) != 0) {
                        if (isStickerDownloaded(context, stickerInfo.id)) {
                            stickerInfo.downloadTime = sp.getLong("dTime_" + stickerInfo.id, 0);
                        } else {
                            stickerInfo.downloadTime = getBuiltInOrder(stickerInfo.id);
                        }
                        localStickers.add(stickerInfo);
                    } else if (isStickerReady(context, stickerInfo)) {
                        stickerInfo.downloadTime = sp.getLong("dTime_" + stickerInfo.id, 0);
                        localStickers.add(stickerInfo);
                    }
                }

                // Newest first. For example, times 1700, -1 and -20 sort as 1700, -1, -20.
                Collections.sort(localStickers, (Comparator<StoreStickerBean>) (o1, o2) -> compareByDownloadTime(o1, o2));
                // Posted before the catalogue message, so the handler swaps in the local list
                // first.
                handler.obtainMessage(2, localStickers).sendToTarget();
            }
            handler.obtainMessage(1, storeInfo).sendToTarget();
            return storeInfo;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * Descending by download time; Long.compare avoids the overflow that subtracting two longs and
     * casting the result to int could give.
     */
    private static int compareByDownloadTime(StoreStickerBean o1, StoreStickerBean o2) {
        return Long.compare(o2.downloadTime, o1.downloadTime);
    }

    /**
     * Reads the downloaded config only when the file exists, storage write permission is granted,
     * the saved version is not Integer.MAX_VALUE, the bundled version is strictly lower and
     * bundled packs are not forced; otherwise it reads the bundled asset. For example, saved 5
     * against bundled 3 picks the file, while bundled 5 picks the asset.
     */
    @Nullable
    private String readStickerJson(File stickerFile) throws IOException {
        int version = AppPreferences.getStickerConfigVersion(context);
        if (stickerFile.exists()
                && EasyPermissions.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && version != Integer.MAX_VALUE
                && readRemoteVersion() < version
                && !AppPreferences.shouldUseBundledStickers(context)
                ) {
            return IoUtils.readFileToString(stickerFile, "utf-8");
        } else {
            return IoUtils.readStreamToString(context.getAssets().open("android_sticker_packs.json"), "utf-8");
        }
    }

    /**
     * Reads the "sticker" number from a bundled asset. It gives 0 when the key is absent and -1
     * when the asset cannot be read or parsed, so any saved version above -1 wins the comparison
     * in readStickerJson.
     */
    private int readRemoteVersion() {
        String json;
        try {
            json = IoUtils.readStreamToString(context.getAssets().open("config_update_android.json"), "utf-8");
            return new JSONObject(json).optInt("sticker", 0);
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    /**
     * Picks at most three banners, in catalogue order, for the app's selected language. A banner
     * with no language always counts; one with a language counts only if that text contains the
     * language code, ignoring case, e.g. "en,fr" matches "fr".
     */
    private List<StoreBanner> getTopBanners() {
        List<StoreBanner> results = new ArrayList<>();
        int code = AppPreferences.getLanguageIndex(context);
        Locale locale = MediaUtils.getLocaleFromCode(context, code);
        String lang = MediaUtils.getLanguageCode(locale, false);
        for (StoreBanner banner : storeBanners) {
            // Stops as soon as three banners have been picked.
            if (results.size() >= 3) {
                break;
            }
            if (!TextUtils.isEmpty(banner.language)) {
                if (!StringUtils.containsIgnoreCase(banner.language, lang)) {
                    continue;
                }
                results.add(banner);
            } else {
                results.add(banner);
            }
        }
        return results;
    }

    /**
     * Unlike the load path, this queries every paid product id, even those whose price is already
     * cached, plus the ad-removal product.
     */
    public void queryPurchases() {
        ArrayList<String> skuList = new ArrayList<>(serverStickers.size());
        for (StoreStickerBean sticker : serverStickers) {
            if (sticker.productId != null && sticker.type == 2) {
                skuList.add(sticker.productId);
            }
        }
        skuList.add("com.jalralin.instashot.remove.ads");
        BillingManager.getInstance(AppContext.get()).setupAndQueryInventory(skuList);
    }


    /**
     * Ready means the files are complete on disk, and either the user is subscribed or the pack's
     * lock flag is false.
     */
    public static boolean isStickerReady(Context context, StoreStickerBean stickerInfo) {
        if (!isStickerDownloaded(context, stickerInfo.id)) {
            return false;
        }
        if (!PurchasePrefs.isSubscribed(context) && PurchasePrefs.getBooleanFlag(context, stickerInfo.id)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the live list, not a copy; it is replaced and re-sorted on the main thread, so
     * callers should read it there.
     */
    @NonNull
    public List<StoreStickerBean> getLocalStickers () {
        return this.localStickers;
    }

    /**
     * Saves each pack's JSON twice: as a preference string set, where order is lost and identical
     * entries collapse, and as an ordered list in the bundle. An empty or null list saves nothing.
     */
    public void saveLocalStickers(Bundle bundle) {
        if (bundle != null) {
            if (this.localStickers != null && this.localStickers.size() > 0) {
                ArrayList<String> stickers = new ArrayList<>();
                for (StoreStickerBean w : this.localStickers) {
                    stickers.add(w.json);
                }
                AppPreferences.getPreferences(this.context).edit().putStringSet("localStoreStickerList", new HashSet<>(stickers)).apply();
                bundle.putStringArrayList("localStoreStickerList", stickers);
            }
        }
    }

    /**
     * The bundle key only gates the restore; the data comes from the preference set, so the
     * restored order follows that set's iteration. A JSON error stops the loop, leaving only the
     * packs parsed before it.
     */
    public List<StoreStickerBean> restoreLocalStickers (Bundle bundle){
        if (bundle != null && bundle.containsKey("localStoreStickerList")) {
            ArrayList<String> stickers = new ArrayList<>(AppPreferences.getPreferences(this.context).getStringSet("localStoreStickerList", new HashSet<String>(0)));
            if (stickers.size() <= 0) {
                return this.localStickers;
            }
            this.localStickers.clear();
            try {
                Iterator it = stickers.iterator();
                while (it.hasNext()) {
                    this.localStickers.add(StoreStickerBean.fromJson(new JSONObject((String) it.next())));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this.localStickers;
        }
        return this.localStickers;
    }

    /**
     * Also records the index by id, so findStickerByIndex can reapply it to a bean whose index is
     * -1.
     */
    public void setStickerIndex(StoreStickerBean w, int index) {
        w.index = index;
        this.stickerIndexes.put(w.id, index);
    }

    /**
     * Returns the first local pack with the given index, or null. A bean's index of -1 counts as
     * unset and is filled from stickerIndexes before comparing.
     */
    public StoreStickerBean findStickerByIndex(int index) {
        for (StoreStickerBean w : this.localStickers) {
            if (w.index == -1 && this.stickerIndexes.get(w.id) != null) {
                w.index = this.stickerIndexes.get(w.id);
            }
            if (w.index == index) {
                return w;
            }
        }
        return null;
    }

    /**
     * Returns the price cached for stickerId when there is one; otherwise it uses the title text
     * between the first "[" and the first "]". In landscape with brackets, it builds a styled
     * string: the part before "[" in white, then the price or bracket text, then any text after
     * "]" in white.
     */
    public CharSequence formatStickerText(String stickerId, String title, boolean isLandscape) {
        String text = this.stickerTexts.get(stickerId);
        if (isLandscape) {
            if (title == null) {
                return text;
            }
            // For example, title "Pack [Free] now" with no cached price gives "Pack ", "Free" and
            // " now"; with a cached "$1" it gives "Pack ", "$1" and " now".
            int start = title.indexOf("[");
            int end = title.indexOf("]");
            if (start == -1 || end == -1) {
                return text == null ? title : text;
            } else {
                CharSequence stickerNamePart = title.substring(0, start);
                if (text == null) {
                    text = title.substring(start + 1, end);
                }
                SpannableStringBuilder ss = new SpannableStringBuilder(stickerNamePart);
                ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.append((CharSequence) text);
                if (end + 1 < title.length()) {
                    int len = ss.length();
                    ss.append(title.substring(end + 1));
                    ss.setSpan(new ForegroundColorSpan(Color.WHITE), len, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                return ss;
            }
        } else if (text != null) {
            return text;
        } else {
            int start = title.indexOf("[");
            int end = title.indexOf("]");
            if (start == -1 || end == -1) {
                return text == null ? title : text;
            } else {
                return title.substring(start + 1, end);
            }
        }
    }

    public List<StoreStickerBean> getServerStickers() {
        return this.serverStickers;
    }

    public void saveServerStickers(Bundle bundle) {
        if (bundle != null) {
            if (this.serverStickers != null && this.serverStickers.size() > 0) {
                ArrayList<String> stickers = new ArrayList<>();
                for (StoreStickerBean w : this.serverStickers) {
                    stickers.add(w.json);
                }
                AppPreferences.getPreferences(this.context).edit().putStringSet("serverStoreStickerList", new HashSet<>(stickers)).apply();
                bundle.putStringArrayList("serverStoreStickerList", stickers);
            }
        }
    }

    public List<StoreStickerBean> restoreServerStickers(Bundle bundle) {
        if (bundle != null && bundle.containsKey("serverStoreStickerList")) {
            ArrayList<String> stickers = new ArrayList<>(AppPreferences.getPreferences(this.context).getStringSet("serverStoreStickerList", new HashSet<String>(0)));
            if (stickers.size() <= 0) {
                return this.serverStickers;
            }
            this.serverStickers.clear();
            try {
                Iterator it = stickers.iterator();
                while (it.hasNext()) {
                    this.serverStickers.add(StoreStickerBean.fromJson(new JSONObject((String) it.next())));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this.serverStickers;
        }
        return this.serverStickers;
    }

    /**
     * Null until the handler has processed the first catalogue message.
     */
    public StoreStickerBean getStoreInfo() {
        return this.storeInfo;
    }

    /**
     * Logs the product id and hands it to the billing manager with a fixed request code.
     */
    public void buySticker(Activity activity, String productId) {
        Logger.log("STORE_IAB", "buy:" + productId);
        BillingManager.getInstance(AppContext.get()).purchaseItem(activity, productId, 2748);
    }


    /**
     * Null when no download of that pack is in flight; otherwise, the value the proxy last
     * recorded.
     */
    public Integer getDownloadProgress(String stickerId) {
        return downloadProgress.get(stickerId);
    }

    /**
     * Listeners are held until removed and receive events on the main thread. Adding the same one
     * twice makes it hear each event twice, and remove drops one occurrence.
     */
    public void addListener(StickerDownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void removeListener(StickerDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * Starts a two-phase download: the icon first, then the zip, both on one download-executor
     * thread. Type 1 packs have their lock flag cleared before the download starts.
     */
    public void downloadSticker(StoreStickerBean s) {
        // Checked on the calling thread before anything is written or reported, so no listener
        // hears about a download that never starts.
        if (!NetworkUtils.isNetworkAvailable(AppContext.get())) {
            ToastUtils.showToastRes(AppContext.get(), R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        if (s.type == 1) {
            PurchasePrefs.setBooleanFlag(AppContext.get(), s.id, false);
        }
        final String stickerId = s.id;
        String dir = StoreElementPaths.getStickerFolder(context, stickerId);
        File stickerDir = new File(dir);
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        // A child path with a leading slash still resolves inside stickerDir, giving a ".zip" file
        // in the pack folder.
        final File zipFile = new File(stickerDir, "/.zip");
        String iconUrl = s.iconUrl;

        if (iconUrl != null) {
            final int suffixIndex = iconUrl.lastIndexOf(".");
            if (suffixIndex != -1) {
                iconUrl = String.format(Locale.ENGLISH, "%s@3x%s", new Object[]{iconUrl.substring(0, suffixIndex), iconUrl.substring(suffixIndex)});
            }
        }
        final String zipUrl = s.zipUrl;

        // Reported before any work starts, so the progress entry exists at 0 while the icon
        // download waits in the executor.
        listenerProxy.onStart(stickerId);
        boolean isPaid = s.type == 2;
        // Paid means type 2, the same test the billing code uses.
        StickerDownloadAnalytics.logDownload("Start", stickerId, isPaid);
        com.jalralin.baseutils.utils.Analytics.logEvent(context, "download_sticker_name", stickerId, "");
        com.jalralin.baseutils.utils.Analytics.logEvent(context, "sticker_download", "download_start", "");
        ThreadPools.DOWNLOAD_EXECUTOR.execute(new DownloadTask(iconUrl, new File(stickerDir, ".icon.png").getAbsolutePath(), new DownloadTask.Callback() {

            // Captured when the callback is built, so the logged duration covers the icon, the zip
            // and the unzip.
            long startTime = System.currentTimeMillis();
            boolean isZipPhase;

            // The icon download fills the first half of the progress, the zip the second half
            @Override
            public void onProgress(int progress) {
                // For example, a progress of 60 is reported as 80 in the zip phase and as 30 in
                // the icon phase.
                if (isZipPhase) {
                    listenerProxy.onProgress(stickerId, (progress >> 1) + 50);
                } else {
                    listenerProxy.onProgress(stickerId, progress >> 1);
                }

            }

            @Override
            public void onSuccess(String path) {
                // After the zip phase, the archive is unpacked into the pack folder. Only a
                // successful unzip reports success, with the duration logged in whole seconds.
                if (isZipPhase) {
                    long durationSec;
                    if (zipFile.exists() && ZipUtils.unzip(zipFile, stickerDir)) {
                        listenerProxy.onSuccess(stickerId);
                        durationSec = (System.currentTimeMillis() - startTime) / 1000;
                        com.jalralin.baseutils.utils.Analytics.logEvent(context, "sticker_download", "download_success", "");
                        StickerDownloadAnalytics.logDownload("Success", String.valueOf(durationSec), isPaid);
                        StickerDownloadAnalytics.logSuccess(stickerId, String.valueOf(durationSec), isPaid);
                        return;
                    } else {
                        listenerProxy.onFailure(stickerId);
                    }
                    return;
                }
                // The same callback is reused for the zip, so the flag switches its meaning. run()
                // executes the zip download right here on the executor thread rather than queueing
                // a new task.
                isZipPhase = true;
                new DownloadTask(zipUrl, zipFile.getAbsolutePath(), this).run();
            }

            @Override
            public void onFailed(int code, Exception ex) {
                String name;
                listenerProxy.onFailure(stickerId);
                if (NetworkUtils.isNetworkAvailable(AppContext.get())) {
                    name = ex != null ? ex.getClass().getName() : "null";
                } else {
                    name = "NO_NETWORK";
                }
                com.jalralin.baseutils.utils.Analytics.logEvent(context, "sticker_download", "download_failed", "");
                StickerDownloadAnalytics.logDownload("Failed", stickerId + ":" + name, isPaid);
                StickerDownloadAnalytics.logFailure(stickerId, name, isPaid);
            }
        }));
    }


    /**
     * Complete means the folder exists as a directory with more than one entry, including both
     * info.json and .icon.png. For example, a folder holding only the icon and the zip still
     * fails, because info.json is missing.
     */
    public static boolean isStickerDownloaded(Context context, String stickerId) {
        boolean isValid = false;
        if (stickerId == null) {
            return false;
        }
        String dir = StoreElementPaths.getStickerFolder(context, stickerId);
        File stickerDir = new File(dir);
        if (stickerDir.exists()) {
            if (!stickerDir.isDirectory()) {
                return false;
            }
            // list() can return null, which counts as incomplete.
            String[] subFiles = stickerDir.list();
            if (subFiles != null && subFiles.length > 1) {
                File infoJson = new File(stickerDir, "info.json");
                File icon = new File(stickerDir, ".icon.png");
                isValid = infoJson.exists() && icon.exists();
            }
        }
        return isValid;
    }

    /** A full address as it is; a bare file name is looked up among the bundled store images. */
    public static String getFullUrl(String path) {
        // A bare name gets a leading "/" so toAssetUrl reads it as the last path segment; a name
        // that is not bundled comes back as "/name".
        if (path == null || path.contains("://")) {
            return path;
        }
        return toAssetUrl("/" + path);
    }

    /**
     * Builds the expected icon path without checking that the file exists.
     */
    public static String getStickerIconPath(Context context, String stickerId) {
        if (stickerId == null) {
            return null;
        }
        String dir = StoreElementPaths.getStickerFolder(context, stickerId);
        return dir + "/.icon.png";
    }

    /**
     * Non-zero only for packs whose icon ships as a drawable; loadStickerData uses this to list
     * them locally even when not downloaded.
     */
    public static int getStickerIconRes(String stickerId) {
        if (stickerId == null) {
            return 0;
        }

        switch (stickerId) {
            case "sticker_doodlelife01":
                return R.drawable.icon_doodlelife01;
            case "sticker_babykit_1":
                return R.drawable.icon_babykit;
            case "sticker_emojipixel":
                return R.drawable.icon_emojipixel;
            case "sticker_holdon":
                return R.drawable.icon_holdon;
            case "sticker_socialmediaicon":
                return R.drawable.icon_socialmediaicon;
            case "sticker_littlehappiness":
                return R.drawable.icon_littlehappiness;
            case "sticker_soonline":
                return R.drawable.icon_soonline;
            case "sticker_speechbubble":
                return R.drawable.icon_speechbubble;
            case "sticker_dressupparty":
                return R.drawable.icon_dressupparty;
            case "sticker_inspirationalquotes":
                return R.drawable.icon_inspirationalquotes;
            case "sticker_happybirthday":
                return R.drawable.icon_happybirthday;
            case "sticker_thuglife":
                return R.drawable.icon_thuglife;
            case "sticker_valentine":
                return R.drawable.icon_valentine;
            case "aniloveyou":
                return R.drawable.icon_loveyou;
            case "vintagechic":
                return R.drawable.icon_vintagechic;
            case "lineanimationdoodle":
                return R.drawable.icon_lineanimationdoodle;
            case "lineanimationtrail":
                return R.drawable.icon_lineanimationtrail;
            case "superpowers":
                return R.drawable.icon_superpowers;
            case "midnightglow":
                return R.drawable.icon_midnightglow;
            case "label2015":
                return R.drawable.stickerpack_label;
            default:
                return 0;
        }
    }

    /**
     * Sort key for bundled packs not yet downloaded. Every value is negative, so these follow any
     * downloaded pack; among themselves -1 comes first and -20 last. 0 means not bundled.
     */
    private static long getBuiltInOrder(String id) {
        if (id == null) {
            return 0;
        }

        switch (id) {
            case "sticker_doodlelife01":
                return -19;
            case "sticker_babykit_1":
                return -18;
            case "sticker_emojipixel":
                return -17;
            case "sticker_holdon":
                return -16;
            case "sticker_socialmediaicon":
                return -15;
            case "sticker_littlehappiness":
                return -14;
            case "sticker_soonline":
                return -13;
            case "sticker_speechbubble":
                return -12;
            case "sticker_dressupparty":
                return -11;
            case "sticker_inspirationalquotes":
                return -10;
            case "sticker_happybirthday":
                return -9;
            case "sticker_thuglife":
                return -8;
            case "sticker_valentine":
                return -7;
            case "aniloveyou":
                return -6;
            case "vintagechic":
                return -5;
            case "lineanimationdoodle":
                return -4;
            case "lineanimationtrail":
                return -3;
            case "superpowers":
                return -2;
            case "midnightglow":
                return -1;
            case "label2015":
                return -20;
            default:
                return 0;
        }
    }

    /**
     * Looks only at the text after the last "/". If it is one of the bundled banner file names, it
     * returns the asset URL for that name in the assets store folder; otherwise it returns the
     * input unchanged, as it also does for null, no slash or a trailing slash. For example,
     * "a/b/toppic_holdon.webp" becomes an asset URL ending in "store/toppic_holdon.webp".
     */
    public static String toAssetUrl(String originUrl) {
        if (originUrl != null) {
            int index = originUrl.lastIndexOf('/');
            if (index >= 0) {
                index++;
                if (index < originUrl.length()) {
                    String fileName = originUrl.substring(index);
                    switch (fileName) {
                        case "toppic_babykit.webp":
                            index = 1;
                            break;
                        case "toppic_aloha.webp":
                            index = 0;
                            break;
                        case "toppic_babymilestone.webp":
                            index = 2;
                            break;
                        case "toppic_babywish.webp":
                            index = 3;
                            break;
                        case "toppic_calligraphy01.webp":
                            index = 4;
                            break;
                        case "toppic_calligraphy02.webp":
                            index = 5;
                            break;
                        case "toppic_doodlelife01_new.webp":
                            index = 6;
                            break;
                        case "toppic_emojipixel.webp":
                            index = 7;
                            break;
                        case "toppic_getthisvibe.webp":
                            index = 8;
                            break;
                        case "toppic_happyhalloween.webp":
                            index = 9;
                            break;
                        case "toppic_happynewyear_new.webp":
                            index = 10;
                            break;
                        case "toppic_happythanksgiving_new.webp":
                            index = 11;
                            break;
                        case "toppic_holdon.webp":
                            index = 12;
                            break;
                        case "toppic_label_new.webp":
                            index = 13;
                            break;
                        case "toppic_merrychristmas_new.webp":
                            index = 14;
                            break;
                        case "toppic_mylove.webp":
                            index = 15;
                            break;
                        case "toppic_mysteries.webp":
                            index = 16;
                            break;
                        case "toppic_thankyou.webp":
                            index = 17;
                            break;
                        case "toppic_thankyou_50off.webp":
                            index = 18;
                            break;
                        case "toppic_emojipixel_50off.webp":
                            index = 19;
                            break;
                        case "toppic_getthisvibe_50off.webp":
                            index = 20;
                            break;
                        case "toppic_watermark_50off.webp":
                            index = 21;
                            break;
                        case "toppic_inlove.webp":
                            index = 22;
                            break;
                        case "toppic_merryxmas.webp":
                            index = 23;
                            break;
                        case "toppic_happynewyear.webp":
                            index = 24;
                            break;
                        case "toppic_bestfriends.webp":
                            index = 25;
                            break;
                        case "toppic_birthdayparty.webp":
                            index = 26;
                            break;
                        case "toppic_littlehappiness.webp":
                            index = 27;
                            break;
                        case "toppic_socialmediaicon.webp":
                            index = 28;
                            break;
                        case "toppic_soonline.webp":
                            index = 29;
                            break;
                        case "toppic_valentine.webp":
                            index = 30;
                            break;
                        case "toppic_speechbubble.webp":
                            index = 31;
                            break;
                        case "toppic_selfiedecoration.webp":
                            index = 32;
                            break;
                        case "toppic_onefineday.webp":
                            index = 33;
                            break;
                        case "toppic_bestmom.webp":
                            index = 34;
                            break;
                        // -1 matches no case below, so the method falls through and returns the
                        // input.
                        default:
                            index = -1;
                            break;
                    }

                    switch (index) {
                        case 0://toppic_aloha.webp
                            return "file:///android_asset/store/" + fileName;
                        case 1://toppic_babykit.webp
                            return "file:///android_asset/store/" + fileName;
                        case 2://toppic_babymilestone.webp
                            return "file:///android_asset/store/" + fileName;
                        case 3://toppic_babywish.webp
                            return "file:///android_asset/store/" + fileName;
                        case 4://toppic_calligraphy01.webp
                            return "file:///android_asset/store/" + fileName;
                        case 5://toppic_calligraphy02.webp
                            return "file:///android_asset/store/" + fileName;
                        case 6://toppic_doodlelife01_new.webp
                            return "file:///android_asset/store/" + fileName;
                        case 7://toppic_emojipixel.webp
                            return "file:///android_asset/store/" + fileName;
                        case 8://toppic_getthisvibe.webp
                            return "file:///android_asset/store/" + fileName;
                        case 9://toppic_happyhalloween.webp
                            return "file:///android_asset/store/" + fileName;
                        case 10://toppic_happynewyear_new.webp
                            return "file:///android_asset/store/" + fileName;
                        case 11://toppic_happythanksgiving_new.webp
                            return "file:///android_asset/store/" + fileName;
                        case 12://toppic_holdon.webp
                            return "file:///android_asset/store/" + fileName;
                        case 13://toppic_label_new.webp
                            return "file:///android_asset/store/" + fileName;
                        case 14://toppic_merrychristmas_new.webp
                            return "file:///android_asset/store/" + fileName;
                        case 15://toppic_mylove.webp
                            return "file:///android_asset/store/" + fileName;
                        case 16://toppic_mysteries.webp
                            return "file:///android_asset/store/" + fileName;
                        case 17://toppic_thankyou.webp
                            return "file:///android_asset/store/" + fileName;
                        case 18://toppic_thankyou_50off.webp
                            return "file:///android_asset/store/" + fileName;
                        case 19://toppic_emojipixel_50off.webp
                            return "file:///android_asset/store/" + fileName;
                        case 20://toppic_getthisvibe_50off.webp
                            return "file:///android_asset/store/" + fileName;
                        case 21://toppic_watermark_50off.webp
                            return "file:///android_asset/store/" + fileName;
                        case 22://toppic_inlove.webp
                            return "file:///android_asset/store/" + fileName;
                        case 23://toppic_merryxmas.webp
                            return "file:///android_asset/store/" + fileName;
                        case 24://toppic_happynewyear.webp
                            return "file:///android_asset/store/" + fileName;
                        case 25://toppic_bestfriends.webp
                            return "file:///android_asset/store/" + fileName;
                        case 26://toppic_birthdayparty.webp
                            return "file:///android_asset/store/" + fileName;
                        case 27://toppic_littlehappiness.webp
                            return "file:///android_asset/store/" + fileName;
                        case 28://toppic_socialmediaicon.webp
                            return "file:///android_asset/store/" + fileName;
                        case 29://toppic_soonline.webp
                            return "file:///android_asset/store/" + fileName;
                        case 30://toppic_valentine.webp
                            return "file:///android_asset/store/" + fileName;
                        case 31://toppic_speechbubble.webp
                            return "file:///android_asset/store/" + fileName;
                        case 32://toppic_selfiedecoration.webp
                            return "file:///android_asset/store/" + fileName;
                        case 33://toppic_onefineday.webp
                            return "file:///android_asset/store/" + fileName;
                        case 34://toppic_bestmom.webp
                            return "file:///android_asset/store/" + fileName;
                    }
                }
            }
        }
        return originUrl;
    }

    /**
     * Called on the main thread after a non-empty catalogue has been swapped in.
     */
    public interface OnDataLoadedListener {
        void onStickersChanged();
    }
}
