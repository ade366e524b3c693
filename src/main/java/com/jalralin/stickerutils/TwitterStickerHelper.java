/*
 * Builds the flat sticker list that the picker shows, the matching layout rows, and the list of
 * recent stickers. loadStickerUnits rebuilds stickerUnits: an optional recent block (a header plus
 * the recent stickers padded to seven), followed by either the thirteen category blocks from
 * EmojiCategories or EmojiCategories' static list with a trailing StickerItemType4. The layout
 * builders, getAdjustedPosition, getCategoryIndexByType and getStickerUnit all read the state left
 * by the last loadStickerUnits call, so that call must come first. addRecentSticker changes only
 * the in-memory recent list; saveRecentStickers writes it to preferences.
 */
package com.jalralin.stickerutils;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.vlayout.LayoutHelper;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.CategoryInfo;
import unnamed.LayoutFactory;
import unnamed.RecentLayout;
import unnamed.RecentMediaItem;
import unnamed.StickerRowLayout;

public class TwitterStickerHelper {
    private static final String TAG = "TwitterStickerHelper";

    private static TwitterStickerHelper instance;
    /**
     * The seven category tabs. Each entry pairs a title string and an icon with the position value
     * passed to CategoryInfo.
     */
    private static final List<RecentMediaItem> categories = new ArrayList<>();

    static {
        categories.add(createCategoryInfo(R.string.emoji_smile_category, R.drawable.icon_emoji_people, 0));
        categories.add(createCategoryInfo(R.string.emoji_gesture_category, R.drawable.icon_emoji_gesture, 121));
        categories.add(createCategoryInfo(R.string.emoji_animals_category, R.drawable.icon_emoji_animals, 229));
        categories.add(createCategoryInfo(R.string.emoji_food_category, R.drawable.icon_emoji_food, 364));
        categories.add(createCategoryInfo(R.string.emoji_activity_category, R.drawable.icon_emoji_activity, 449));
        categories.add(createCategoryInfo(R.string.emoji_objects_category, R.drawable.icon_emoji_objects, 563));
        categories.add(createCategoryInfo(R.string.emoji_transit_category, R.drawable.icon_emoji_travel, 648));
    }

    // all stickers includes recent stickers, category stickers
    private List<StickerUnit> stickerUnits = new ArrayList<>();
    /**
     * Replaced on each loadStickerUnits call. It may end with StickerItemType3(-1, -1)
     * placeholders used as padding.
     */
    private List<StickerUnit> recentStickers = new ArrayList<>();

    private TwitterStickerHelper() {
    }

    public static CategoryInfo createCategoryInfo(@StringRes int nameResID, @DrawableRes int resId, int position) {
        return new CategoryInfo(nameResID, resId, position);
    }

    /**
     * Created lazily under the class lock; every later call returns the same object.
     */
    public static TwitterStickerHelper getInstance() {
        if (instance == null) {
            synchronized (TwitterStickerHelper.class) {
                if (instance == null) {
                    instance = new TwitterStickerHelper();
                    Logger.debug(TAG, "getInstance");
                }
            }
        }
        return instance;
    }

    /**
     * Because the loop condition includes !isAllDownloaded, filtering happens only when the full
     * set is absent. In that case, entries in groups other than 0, 2, 3 and 4 are removed, and the
     * trimmed list is saved so the removed entries stay gone. Padding is added after that save, so
     * placeholders are not written by this method. For example, 3 surviving entries get 4
     * placeholders, making 7; 7 or more entries get none. A stored list that is empty, or becomes
     * empty after filtering, is returned as an empty list.
     */
    private List<StickerUnit> loadRecentStickers(boolean isAllDownloaded) {
        List<StickerUnit> recentStickers = AppPreferences.getRecentStickers(AppContext.getContext());
        if (recentStickers != null && recentStickers.size() > 0) {

            // Filter recent stickers for delete stickers
            Iterator<StickerUnit> iterator = recentStickers.iterator();
            while (!isAllDownloaded && iterator.hasNext()) {
                StickerUnit recentSticker = iterator.next();
                if (recentSticker.getGroup() == 0
                        || recentSticker.getGroup() == 2
                        || recentSticker.getGroup() == 3
                        || recentSticker.getGroup() == 4) {
                    continue;
                }
                iterator.remove();
            }

            if (!isAllDownloaded) {
                AppPreferences.saveRecentStickers(AppContext.getContext(), recentStickers);
            }

            if (recentStickers.size() > 0) {
                int count = recentStickers.size();
                for (int i = 0; i < 7 - count; i++) {
                    recentStickers.add(new StickerItemType3(-1, -1));
                }
            }

            return recentStickers;
        }
        return new ArrayList<>();
    }

    /**
     * Create stickers for apply layout
     *
     * If all twitter stickers are full and downloaded, show the full layouts
     * If not, show basic layouts
     */
    public List<LayoutHelper> createBasicLayouts() {
        // Every block is 7 columns wide, and each is preceded by a one-item spacer. The recent row
        // appears only when the last loadStickerUnits call left recent stickers. The block sizes
        // are 63, 28, 56 and 21.
        List<LayoutHelper> layouts = new LinkedList<>();

        StickerRowLayout peopleLayout = new StickerRowLayout(7);
        peopleLayout.setItemCount(63);

        StickerRowLayout animalsLayout = new StickerRowLayout(7);
        animalsLayout.setItemCount(28);

        StickerRowLayout foodLayout = new StickerRowLayout(7);
        foodLayout.setItemCount(56);

        StickerRowLayout objectLayout = new StickerRowLayout(7);
        objectLayout.setItemCount(21);

        if (recentStickers != null && recentStickers.size() > 0) {
            // category_recent
            RecentLayout recentLayout = new RecentLayout();
            recentLayout.setItemCount(7);

            layouts.add(LayoutFactory.spacer(1));
            layouts.add(recentLayout);
        }

        layouts.add(LayoutFactory.spacer(1));
        layouts.add(peopleLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(animalsLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(foodLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(objectLayout);
        return layouts;
    }

    /**
     * The thirteen block sizes, in order, are the same counts loadStickerUnits uses for groups 0
     * to 12: 63, 56, 28, 56, 21, 84, 49, 84, 56, 56, 84, 105 and 28, which total 770. Each spacer
     * sits where a block's header unit falls in stickerUnits, and the recent spacer and 7-item row
     * match the recent header and padded entries. A change to one side must be made to the other.
     */
    public List<LayoutHelper> createFullLayouts() {
        List<LayoutHelper> layouts = new LinkedList<>();

        StickerRowLayout peopleLayout = new StickerRowLayout(7);
        peopleLayout.setItemCount(63);

        StickerRowLayout animalsLayout = new StickerRowLayout(7);
        animalsLayout.setItemCount(56);

        StickerRowLayout foodLayout = new StickerRowLayout(7);
        foodLayout.setItemCount(28);

        StickerRowLayout activityLayout = new StickerRowLayout(7);
        activityLayout.setItemCount(56);

        StickerRowLayout objectLayout = new StickerRowLayout(7);
        objectLayout.setItemCount(21);

        StickerRowLayout symbolsLayout = new StickerRowLayout(7);
        symbolsLayout.setItemCount(84);

        StickerRowLayout iconLayout = new StickerRowLayout(7);
        iconLayout.setItemCount(49);

        StickerRowLayout travelLayout = new StickerRowLayout(7);
        travelLayout.setItemCount(84);

        StickerRowLayout eventLayout = new StickerRowLayout(7);
        eventLayout.setItemCount(56);

        StickerRowLayout songLayout = new StickerRowLayout(7);
        songLayout.setItemCount(56);

        StickerRowLayout flagLayout = new StickerRowLayout(7);
        flagLayout.setItemCount(84);

        StickerRowLayout placeLayout = new StickerRowLayout(7);
        placeLayout.setItemCount(105);

        StickerRowLayout othersLayout = new StickerRowLayout(7);
        othersLayout.setItemCount(28);

        if (recentStickers != null && recentStickers.size() > 0) {
            // category_recent
            RecentLayout recentLayout = new RecentLayout();
            recentLayout.setItemCount(7);

            layouts.add(LayoutFactory.spacer(1));
            layouts.add(recentLayout);
        }

        layouts.add(LayoutFactory.spacer(1));
        layouts.add(peopleLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(animalsLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(foodLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(activityLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(objectLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(symbolsLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(iconLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(travelLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(eventLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(songLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(flagLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(placeLayout);
        layouts.add(LayoutFactory.spacer(1));
        layouts.add(othersLayout);
        return layouts;
    }

    /**
     * Most recent is kept first. A new item is inserted at the front and the oldest is dropped
     * beyond 7; an existing item is moved to the front. This relies on StickerUnit equality for
     * contains and remove.
     */
    public void addRecentSticker(StickerUnit unit) {
        if (recentStickers == null || unit == null) {
            return;
        }

        // For example, [A, B, C, P, P, P, P] plus a new D becomes [D, A, B, C, P, P, P], because
        // the 8th item is dropped. Adding B again then gives [B, D, A, C, P, P, P]. stickerUnits
        // is not touched, so the shown list changes only after the next loadStickerUnits call.
        if (!recentStickers.contains(unit)) {
            recentStickers.add(0, unit);
            if (recentStickers.size() > 7) {
                recentStickers.remove(recentStickers.size() - 1);
            }
        } else {
            recentStickers.remove(unit);
            recentStickers.add(0, unit);
        }
    }

    public void saveRecentStickers() {
        AppPreferences.saveRecentStickers(AppContext.getContext(), recentStickers);
    }

    /**
     * The first word that matches, in this fixed order, wins; for example, "emoji_food" gives
     * "Original/food". A name that matches none of the words gives "Original/null" through string
     * concatenation. A null name throws.
     */
    public static String getOriginalCategoryPath(String categoryName) {
        String category = null;
        if (categoryName.contains("smileys")) {
            category = "smileys";
        } else if (categoryName.contains("people")) {
            category = "people";
        } else if (categoryName.contains("gesture")) {
            category = "gesture";
        } else if (categoryName.contains("emotion")) {
            category = "emotion";
        } else if (categoryName.contains("celebration")) {
            category = "celebration";
        } else if (categoryName.contains("animals")) {
            category = "animals";
        } else if (categoryName.contains("nature")) {
            category = "nature";
        } else if (categoryName.contains("food")) {
            category = "food";
        } else if (categoryName.contains("activity")) {
            category = "activity";
        } else if (categoryName.contains("daily")) {
            category = "daily";
        } else if (categoryName.contains("objects")) {
            category = "objects";
        } else if (categoryName.contains("travel")) {
            category = "travel";
        } else if (categoryName.contains("symbols")) {
            category = "symbols";
        }
        return "Original/" + category;
    }

    /**
     * Get the position of adapter data set if has recent stickers
     * */
    public int getAdjustedPosition(int position) {
        if (recentStickers == null || recentStickers.size() <= 0) {
            return position;
        }
        // Every position except 0 moves past the recent header and the 7 padded recent entries,
        // for example 121 becomes 129.
        return position == 0 ? 0 : (position + 8);
    }

    /**
     * Returns the category tab index of the sticker at the given adapter position
     */
    public int getCategoryIndexByType(int position) {
        if (position < 0 || position >= stickerUnits.size()) {
            return 0;
        }

        // detect pos if in recent stickers
        StickerUnit unit = stickerUnits.get(position);
        if (unit == null || recentStickers.contains(unit)) {
            return 0;
        }

        switch (unit.getGroup()) {
            case 0:
            case 1:
            case 100:
                // Category people
                return 0;

            case 2:
                // Category gesture
                return 1;

            case 5:
                // Category animals
                return 2;

            case 7:
                // Category food
                return 3;

            case 8:
                // Category activity
                return 4;

            case 10:
                // Category objects
                return 5;

            case 11:
                // Category travel
                return 6;

            default:
                break;
        }
        return -1;
    }

    /**
     * The shared static list itself is returned, not a copy.
     */
    public static List<RecentMediaItem> getCategories() {
        return categories;
    }

    public List<StickerUnit> loadStickerUnits(boolean isAllDownloaded) {
        Logger.debug(TAG, "getStickerUnits start...");
        // The same list object is cleared and refilled, so callers holding an earlier result see
        // it change.
        stickerUnits.clear();

        recentStickers = loadRecentStickers(isAllDownloaded);
        if (recentStickers != null && recentStickers.size() > 0) {
            // Group 100 is the key EmojiCategories maps to the recent title resource.
            stickerUnits.add(new StickerItemType1(100, -1)); // category header type
            stickerUnits.addAll(recentStickers);
        }

        if (isAllDownloaded) {
            // Each call adds one header plus count units, 783 items in all. The second argument is
            // -1 for groups 0 to 4 and minus the group number for 5 to 12; these are the keys
            // getSampleImagePath recognises.
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(0, -1, 63));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(1, -1, 56));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(2, -1, 28));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(3, -1, 56));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(4, -1, 21));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(5, -5, 84));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(6, -6, 49));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(7, -7, 84));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(8, -8, 56));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(9, -9, 56));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(10, -10, 84));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(11, -11, 105));
            stickerUnits.addAll(EmojiCategories.createCategoryStickers(12, -12, 28));
        } else {
            // Adds the shared static list from EmojiCategories as is, followed by one
            // StickerItemType4 item.
            stickerUnits.addAll(EmojiCategories.getStickers());
            stickerUnits.add(new StickerItemType4());
        }

        Logger.debug(TAG, "getStickerUnits finished...");
        return stickerUnits;
    }

    /**
     * Maps the negative values used in loadStickerUnits to a sample PNG inside the matching
     * folder. Any other value, including group numbers 2 to 4, returns an empty string.
     */
    public static String getSampleImagePath(Context context, int group) {
        String twitterEmojiDir = TwitterDownloadHelper.getTwitterEmojiDir(context);

        if (group == -1) {
            return twitterEmojiDir + File.separator + "emoji_people" + File.separator + "emojisample_people.png";
        } else if (group == -5) {
            return twitterEmojiDir + File.separator + "emoji_animals" + File.separator + "emojisample_animals.png";
        } else if (group == -6) {
            return twitterEmojiDir + File.separator + "emoji_nature" + File.separator + "emojisample_nature.png";
        } else if (group == -7) {
            return twitterEmojiDir + File.separator + "emoji_food" + File.separator + "emojisample_food.png";
        } else if (group == -8) {
            return twitterEmojiDir + File.separator + "emoji_activity" + File.separator + "emojisample_activity.png";
        } else if (group == -9) {
            return twitterEmojiDir + File.separator + "emoji_daily" + File.separator + "emojisample_daily.png";
        } else if (group == -10) {
            return twitterEmojiDir + File.separator + "emoji_objects" + File.separator + "emojisample_objects.png";
        } else if (group == -11) {
            return twitterEmojiDir + File.separator + "emoji_travel" + File.separator + "emojisample_travel.png";
        } else if (group == -12) {
            return twitterEmojiDir + File.separator + "emoji_symbols" + File.separator + "emojisample_symbols.png";
        }
        return "";
    }

    @Nullable
    public StickerUnit getStickerUnit(int position) {
        if (position < 0 || position >= stickerUnits.size()) {
            return null;
        }
        return stickerUnits.get(position);
    }
}
