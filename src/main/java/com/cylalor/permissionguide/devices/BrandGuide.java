/*
 * Loads per-brand settings-screen intents from a bundled JSON asset and provides the shared lookup
 * helpers that the vendor subclasses use. The constructor reads the root object's entry for the
 * given brand and turns its "auto", "protect" and "overlay" sections into maps from a numeric key
 * to an Intent. Subclasses read those maps, test each candidate with isLaunchable, then modify and
 * return the first one that passes. The maps keep the same Intent objects across calls, so flags,
 * extras and data set by one call stay on them.
 */
package com.cylalor.permissionguide.devices;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylalor.permissionguide.utils.DataUtils;
import com.cylalor.permissionguide.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandGuide {
  protected String brand;

  /**
   * Each of the three maps stays empty when the brand has no config entry or when its section is
   * missing or malformed.
   */
  Map<Integer, Intent> autoIntents = new HashMap<>();

  Map<Integer, Intent> protectIntents = new HashMap<>();

  Map<Integer, Intent> overlayIntents = new HashMap<>();

  /**
   * The config is loaded before brand is assigned, so loadConfig relies on its parameter and not
   * on the field. An empty or null brand skips loading and leaves all three maps empty.
   */
  protected BrandGuide(Context c, String brand) {
    if (!TextUtils.isEmpty(brand)) {
      loadConfig(c, brand);
    }
    this.brand = brand;
  }

  protected void loadConfig(Context c, String brand) {
    JSONObject configJSONObject = getConfig(c, brand);
    if (configJSONObject == null) return;

    // Each section has its own try block, so a malformed "auto" entry does not stop "protect" or
    // "overlay" from loading.
    try {
      if (configJSONObject.has("auto")) {
        JSONObject json = configJSONObject.getJSONObject("auto");
        autoIntents = parseIntents(c, json);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      if (configJSONObject.has("protect")) {
        JSONObject json = configJSONObject.getJSONObject("protect");
        protectIntents = parseIntents(c, json);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      if (configJSONObject.has("overlay")) {
        JSONObject json = configJSONObject.getJSONObject("overlay");
        overlayIntents = parseIntents(c, json);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds one Intent per key from an optional "action", an explicit component when both "pack"
   * and "class" are present, and an optional "category". A "launch" value replaces all of that
   * with the named package's launch intent, which is null when that package has no launcher
   * activity.
   */
  private Map<Integer, Intent> parseIntents(Context c, JSONObject json) {
    Map<Integer, Intent> map = new HashMap<>();
    Iterator iterator = json.keys();
    while (iterator.hasNext()) {
      Intent intent = null;
      String key = (String) iterator.next();
      try {
        JSONObject val = json.getJSONObject(key);
        if (val.has("action")) {
          String action = val.optString("action");
          intent = new Intent(action);
        } else {
          intent = new Intent();
        }

        if (val.has("pack") && val.has("class")) {
          String pack = val.getString("pack");
          String cls = val.getString("class");
          intent.setClassName(pack, cls);
        }
        if (val.has("category")) {
          intent.addCategory(val.getString("category"));
        }

        if (val.has("launch")) {
          String target = val.getString("launch");
          intent = c.getPackageManager().getLaunchIntentForPackage(target);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Only numeric keys are kept. A key such as "S4" fails parsing, stays at -1 and is dropped.
      // A key is also dropped when its value was not an object or when its launch intent came back
      // null.
      int index = -1;
      try {
        index = Integer.parseInt(key);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      if (index != -1 && intent != null) {
        map.put(Integer.parseInt(key), intent);
      }
    }
    return map;
  }

  /**
   * 判断 Intent 是否可用
   */
  public boolean isLaunchable(Context c, Intent intent) {
    if (intent == null) {
      return false;
    }
    return PermissionUtils.isIntentResolvable(c, intent);
  }

  /**
   * Re-reads and re-parses the whole asset on every call. Returns null when the text is empty, is
   * not valid JSON, or has no object under brand.
   */
  public JSONObject getConfig(Context c, String brand) {
    JSONObject devicesJsonObject = null;
    String raw = loadConfigText(c);
    if (TextUtils.isEmpty(raw)) return null;
    try {
      devicesJsonObject = new JSONObject(raw);
      return devicesJsonObject.getJSONObject(brand);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * True when the bundled config text could be read.
   */
  public boolean readConfigText(Context c) {
    return !TextUtils.isEmpty(loadConfigText(c));
  }

  /**
   * Returns the empty string when reading the "data" asset throws, and callers treat that as no
   * config.
   */
  private String loadConfigText(Context c) {
    String configText = "";
    try {
      configText = DataUtils.getData(c.getResources().getAssets(), "data");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return configText;
  }
}
