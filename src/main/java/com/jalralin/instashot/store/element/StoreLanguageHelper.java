/*
 * Turns a JSON array into per-language store texts and picks the entry for a language code,
 * falling back to English.
 */
package com.jalralin.instashot.store.element;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoreLanguageHelper {

    /** The entry for the language code, else the English one, else null. */
    public static StoreLanguage findLanguage(List<StoreLanguage> languages, String language) {
        if (languages == null) {
            return null;
        }
        StoreLanguage english = null;
        for (StoreLanguage l : languages) {
            // An exact match returns at once, ignoring case. For entries de, en, fr and the code
            // "FR", fr is returned. For the code "it", the remembered en entry is returned. A null
            // code never matches.
            if (l.language != null && l.language.equalsIgnoreCase(language)) {
                return l;
            }
            if ("en".equalsIgnoreCase(l.language)) {
                // When several entries are English, the last one becomes the fallback.
                english = l;
            }
        }
        return english;
    }

    static List<StoreLanguage> parse(JSONArray array) {
        List<StoreLanguage> languages = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    // Elements that are not objects are skipped, and a null array gives an empty
                    // list.
                    languages.add(new StoreLanguage(object));
                }
            }
        }
        return languages;
    }
}
