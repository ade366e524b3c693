/*
 * Keeps two fixed lookup tables keyed by emoji category index: a short English name for indexes 0
 * to 12 and a string resource id for those indexes plus 100. createCategoryStickers builds one
 * category block, a header unit followed by numbered sticker units. getStickers hands out a shared
 * static list. The list starts empty, and this class never adds to it.
 */
package com.jalralin.stickerutils;

import android.util.SparseIntArray;

import androidx.collection.SparseArrayCompat;

import com.jalralin.instashot.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiCategories {
    /**
     * Returned by reference from getStickers, so whatever a caller does to it is seen by every
     * later caller. The 1000 only sets the starting capacity.
     */
    private static final List<StickerUnit> stickers = new ArrayList<>(1000);
    private static final SparseArrayCompat<String> categoryNames = new SparseArrayCompat<>();

    /**
     * Key 100 has a resource id but no entry in categoryNames.
     */
    private static final SparseIntArray categoryResIds = new SparseIntArray();

    static {
        categoryNames.put(0, "smileys");
        categoryNames.put(1, "people");
        categoryNames.put(2, "gesture");
        categoryNames.put(3, "emotion");
        categoryNames.put(4, "celebration");
        categoryNames.put(5, "animals");
        categoryNames.put(6, "nature");
        categoryNames.put(7, "food");
        categoryNames.put(8, "activity");
        categoryNames.put(9, "daily");
        categoryNames.put(10, "objects");
        categoryNames.put(11, "travel");
        categoryNames.put(12, "symbols");

        categoryResIds.put(0, R.string.emoji_smile_category);
        categoryResIds.put(1, R.string.emoji_people_category);
        categoryResIds.put(2, R.string.emoji_gesture_category);
        categoryResIds.put(3, R.string.emoji_emotion_category);
        categoryResIds.put(4, R.string.emoji_celebration_category);
        categoryResIds.put(5, R.string.emoji_animals_category);
        categoryResIds.put(6, R.string.emoji_nature_category);
        categoryResIds.put(7, R.string.emoji_food_category);
        categoryResIds.put(8, R.string.emoji_activity_category);
        categoryResIds.put(9, R.string.emoji_dialy_category);
        categoryResIds.put(10, R.string.emoji_objects_category);
        categoryResIds.put(11, R.string.emoji_transit_category);
        categoryResIds.put(12, R.string.emoji_symbols_category);
        categoryResIds.put(100, R.string.emoji_recent_category);
    }

    /**
     * Returns a header StickerItemType1(category, -1) first and then count units indexed 0 to
     * count - 1. For example, count 3 gives 4 elements: the header and indexes 0, 1 and 2. With
     * count 0 or less, only the header is returned.
     */
    public static List<StickerUnit> createCategoryStickers(int category, int newCategory, int count) {
        List<StickerUnit> groupList = new ArrayList<>();
        groupList.add(new StickerItemType1(category, -1));
        for (int i = 0; i < count; i++) {
            groupList.add(new StickerUnit(category, newCategory, i));
        }
        return groupList;
    }

    public static List<StickerUnit> getStickers() {
        return stickers;
    }

    /**
     * The bound uses the map size, which is 13. That works because the keys are exactly 0 to 12.
     * Any other index returns null.
     */
    public static String getCategoryName(int categoryIndex) {
        if (categoryIndex < 0 || categoryIndex >= categoryNames.size()) {
            return null;
        }
        return categoryNames.get(categoryIndex);
    }

    /**
     * SparseIntArray.get returns 0 for a key that was never put, for example 13.
     */
    public static int getCategoryResId(int group) {
        return categoryResIds.get(group);
    }
}
