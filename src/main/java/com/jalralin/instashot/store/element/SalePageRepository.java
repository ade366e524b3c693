/*
 * Keeps sale pages by id in a static map, with each page's registered name saved separately so a
 * localized title can be swapped in and back out. Both methods are synchronized on the class,
 * since a lookup renames the shared page object.
 */
package com.jalralin.instashot.store.element;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The sale pages read from the store config, by page id.
 */
public class SalePageRepository {
    private static final Map<String, SalePage> pages = new HashMap<>();
    /**
     * Names as registered, used to restore page.name when the requested language has no title.
     */
    private static final Map<String, String> defaultNames = new HashMap<>();

    static synchronized void register(SalePage page) {
        // Pages with a null or empty id are ignored; a repeated id replaces the earlier page and
        // its saved name.
        if (!TextUtils.isEmpty(page.pageId)) {
            pages.put(page.pageId, page);
            defaultNames.put(page.pageId, page.name);
        }
    }

    /** The page with this id; its name is the title in the given language when it has one. */
    public static synchronized SalePage findSalePage(String pageId, String languageCode) {
        SalePage page = pageId == null ? null : pages.get(pageId);
        if (page != null) {
            StoreLanguage language = StoreLanguageHelper.findLanguage(page.languages, languageCode);
            if (language != null && !TextUtils.isEmpty(language.title)) {
                // The stored page object itself is renamed, so every holder of it sees the name
                // for the last language requested.
                page.name = language.title;
            } else {
                page.name = defaultNames.get(page.pageId);
            }
        }
        return page;
    }
}
