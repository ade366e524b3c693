/*
 * Assembles the font list from three sources: fonts in the remote store config, font files
 * recorded in AppPreferences as downloaded, and fonts bundled as a raw resource. parseElements
 * posts two lists to the handler with arg1 3. Under message code 2 go the remote fonts whose files
 * exist plus the downloaded and bundled ones, and under code 1 every remote collection or single
 * font, whether or not its files exist. addDownloadedFont and getCachedElements work on the
 * inherited dataList between loads.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.FontCollection;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFontClient extends StoreElementLoader {
    private final String logTag = "OnlineFontClient";

    OnlineFontClient(Context context, Handler handler) {
        super(context, handler);
        this.key = MediaUtils.getFontDir(this.context);
    }

    /**
     * Describes a local font file as a single font with sourceType 3, like the single-font entries
     * of the remote config. The path is both fontId and sourceURL, and title and fontName come
     * from StringUtils.substringBetween over the path.
     */
    private StoreElement createFontElement(String sourceUrl) throws JSONException {
        String fontName = StringUtils.substringBetween(File.separator, sourceUrl, ".");
        JSONObject json = new JSONObject();
        json.put("sourceType", 3);
        json.put("type", 1);
        json.put("activeType", 0);
        json.put("startVersion", 202);
        json.put("copyright", false);
        json.put("fontId", sourceUrl);
        json.put("title", fontName);
        json.put("fontName", fontName);
        json.put("sourceURL", sourceUrl);
        return new FontElement(this.context, json);
    }

    private List<StoreElement> loadDownloadedFonts() {
        List<StoreElement> storeElements = new ArrayList();
        List<String> pathList = AppPreferences.getDownloadedFonts(this.context);
        if (pathList != null) {
            Iterator<String> iterator = pathList.iterator();
            // Paths whose file has gone are removed through the iterator, which avoids a
            // ConcurrentModificationException, and the pruned list is saved back; a path whose
            // element cannot be built stays saved.
            while (iterator.hasNext()) {
                String path = iterator.next();
                if (FileUtils.isFileExist(path)) {
                    try {
                        storeElements.add(createFontElement(path));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    iterator.remove();
                }
            }
            AppPreferences.saveDownloadedFonts(this.context, pathList);
        }
        return storeElements;
    }

    public void addDownloadedFont(String path) {
        try {
            StoreElement element = createFontElement(path);
            // The element goes to the front of dataList unless an equal one is there; only memory
            // changes, while loadDownloadedFonts reads paths from AppPreferences.
            if (!this.dataList.contains(element)) {
                this.dataList.add(0, element);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    List<StoreElement> getCachedElements() {
        // Sorting dataList in place before delegating moves fonts inserted at the front by
        // addDownloadedFont to their place under the comparator.
        Collections.sort(this.dataList, this.comparator);
        return super.getCachedElements();
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        if (remoteJson == null) {
            Logger.info("OnlineFontClient", "Profile Not Configured Font store");
            return;
        }
        List<StoreElement> fontCollections = new ArrayList();
        List<StoreElement> storeElements = new ArrayList();
        for (int i = 0; i < remoteJson.length(); i++) {
            JSONObject jsonObject = remoteJson.optJSONObject(i);
            // Entries without sourceType get -1 and, like any type other than 0 or 3, are skipped.
            int sourceType = jsonObject.optInt("sourceType", -1);
            if (sourceType == 0) {
                FontCollection collection = new FontCollection(this.context, jsonObject);
                fontCollections.add(collection);
                for (FontElement element : collection.fonts) {
                    // A font counts only once, and only if getDownloadUrl names an existing file;
                    // for such a font with activeType 1, its PurchasePrefs flag is set to false.
                    if (!storeElements.contains(element) && FileUtils.isFileExist(element.getDownloadUrl())) {
                        storeElements.add(element);
                        if (element.activeType == 1) {
                            PurchasePrefs.setBooleanFlag(this.context, element.getFontId(), false);
                        }
                    }
                }
            } else if (sourceType == 3) {
                FontElement font = new FontElement(this.context, jsonObject);
                fontCollections.add(font);
                if (!storeElements.contains(font) && FileUtils.isFileExist(font.getDownloadUrl())) {
                    storeElements.add(font);
                    if (font.activeType == 1) {
                        PurchasePrefs.setBooleanFlag(this.context, font.getFontId(), false);
                    }
                }
            }
        }
        storeElements.addAll(loadDownloadedFonts());
        // Remote and downloaded fonts are sorted together; bundled fonts are appended after the
        // sort, in file order.
        Collections.sort(storeElements, this.comparator);
        storeElements.addAll(loadElements());
        this.handler.obtainMessage(2, 3, -1, storeElements).sendToTarget();
        this.handler.obtainMessage(1, 3, -1, fontCollections).sendToTarget();
    }

    @Override
    List<StoreElement> loadElements() {
        List<StoreElement> elements = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(IoUtils.readStreamToString(this.context.getResources().openRawResource(R.raw.local_font_packs), "utf-8"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Bundled fonts get order values 0, -1, -2 and so on, following their place in the
                // file.
                AppPreferences.setFontOrder(this.context, jsonObject.optString("fontId"), -i);
                elements.add(new FontElement(this.context, jsonObject));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return elements;
    }
}
