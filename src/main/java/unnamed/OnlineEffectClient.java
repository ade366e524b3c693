/*
 * Builds the list of sound effect groups from a store config, then appends any groups in the
 * remote JSON. The config is either a file downloaded into the sound directory or a bundled
 * resource, and loadConfigJson picks which. loadElements parses its version and items and records
 * the version in AppPreferences, which feeds into the next choice of source.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.SoundEffectGroup;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEffectClient extends StoreElementLoader {
    OnlineEffectClient(Context context, Handler handler) {
        super(context, handler);
        this.key = MediaUtils.getSoundDir(this.context);
    }

    private String getDownloadedConfigPath() {
        return this.key + File.separator + "effects_cloud_android.json";
    }

    private String loadConfigJson() {
        String downConfigPath = getDownloadedConfigPath();
        // The bundled config wins if the downloaded file is missing, if
        // getConfigValue("soundEffects") is at or above the stored effects version, or if effects
        // are disabled in preferences. Example: file present, not disabled, config value 3 and
        // stored version 5 gives 3 >= 5 false, so the downloaded file is read.
        if (!FileUtils.isFileExist(downConfigPath) || getConfigValue("soundEffects") >= AppPreferences.getEffectsVersion(this.context) || AppPreferences.isEffectsDisabled(this.context)) {
            Logger.info("OnlineEffectClient", "use app local store config file");
            return IoUtils.readStreamToString(this.context.getResources().openRawResource(R.raw.local_sound_effects), "utf-8");
        }
        Logger.info("OnlineEffectClient", "use the downloaded store config file");
        return IoUtils.readFileToString(new File(downConfigPath), "utf-8");
    }

    @Override
    void parseElements(JSONArray remoteJson) {
        List<StoreElement> elements = loadElements();
        // the store config's "effect" packs are listed after the bundled ones
        for (int i = 0; remoteJson != null && i < remoteJson.length(); i++) {
            elements.add(new SoundEffectGroup(this.context, remoteJson.optJSONObject(i)));
        }
        this.handler.obtainMessage(2, 8, -1, elements).sendToTarget();
        this.handler.obtainMessage(1, 8, -1, elements).sendToTarget();
    }

    @Override
    List<StoreElement> loadElements() {
        List<StoreElement> elements = new ArrayList();
        try {
            JSONObject root = new JSONObject(loadConfigJson());
            int version = root.getInt("version");
            JSONArray remoteJson = root.getJSONArray("items");
            for (int j = 0; j < remoteJson.length(); j++) {
                JSONObject remoteJsonObj = remoteJson.optJSONObject(j);
                if (remoteJsonObj != null) {
                    elements.add(new SoundEffectGroup(this.context, remoteJsonObj));
                }
            }
            // Reached only when the whole parse succeeds, so the stored version is that of the
            // last config loaded without error; any failure is printed and the groups parsed so
            // far are returned.
            AppPreferences.setEffectsVersion(this.context, version);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return elements;
    }
}
