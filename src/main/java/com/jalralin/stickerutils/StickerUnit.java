/*
 * Pairs a sticker's group and drawable sheet with its cell position, and derives two things from
 * them: a name built from the group's category and the index, and the pixel rectangle of its cell
 * for a given sheet width. The cell size and the rectangle are static and shared by every unit, so
 * getCellRect calls have to stay on one thread.
 */
package com.jalralin.stickerutils;

import android.graphics.Rect;

import androidx.annotation.DrawableRes;

import java.util.Locale;

/**
 * One emoji cell in a 7-column sprite sheet. mIndex selects the cell in row-major order.
 */
public class StickerUnit {

    /**
     * Starts at 94 and is overwritten by every getCellRect call before it is used there.
     */
    private static float sCellSize = 94;
    private static final Rect sTempRect = new Rect();

    private int mGroup = -1;
    private int mIndex = -1;

    @DrawableRes
    private int mResId;

    public StickerUnit(int group, @DrawableRes int resId, int index) {

        mGroup = group;
        mIndex = index;

        mResId = resId;
    }

    public int getGroup() {
        return mGroup;
    }

    /**
     * The index is one-based and zero-padded to four digits, so index 0 in category "x" gives
     * "emoji_x_0001".
     */
    public String getName() {

        String categoryName = EmojiCategories.getCategoryName(mGroup);

        return String.format(Locale.US, "%s_%s_%04d", "emoji", categoryName, mIndex + 1);
    }

    public int getResId() {
        return  mResId;
    }

    /**
     * Sets the shared cell size from the sheet width and returns the same static Rect on every
     * call. Copy it before calling again. For example, width 700 and index 9 give row 1, column 2,
     * and the rect (200,100,300,200).
     */
    public Rect getCellRect(float width) {

        // A width not divisible by 7 gives a fractional cell size, such as 100/7 ≈ 14.29, which is
        // why the bounds below are rounded inward.
        sCellSize = width / 7;
        int gridRow = mIndex / 7;
        int gridColumn = mIndex % 7;

        // Ceil left and top bounds and floor right and bottom bounds so the rect stays inside its cell
        sTempRect.set((int) Math.ceil(gridColumn * sCellSize), (int) Math.ceil(gridRow * sCellSize),
                (int) Math.floor((gridColumn + 1) * sCellSize), (int) Math.floor((gridRow + 1) * sCellSize));

        return sTempRect;
    }

    public int getType() {
        return 2;
    }

}
