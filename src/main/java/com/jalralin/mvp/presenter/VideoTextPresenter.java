/*
 * Runs the text-entry session that adds or edits a text overlay, linking a soft-keyboard EditText
 * to the manager's selected TextItem. onCreate stops playback and calls attachEditText, which
 * finds or creates the item, fills the EditText and attaches a TextWatcher that copies each
 * keystroke into the item. processApply or processCancel end the session: they hide the keyboard,
 * keep or revert the item's saved state, delete an item without custom text, and run the one-shot
 * pendingAction that shows VideoTextFragment. onDestroy commits again, restores item visibility
 * and posts sticky end-of-edit events.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalralin.VideoEditListener;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;
import com.jalralin.mvp.view.TextItemView;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ViewUtils;

import unnamed.ClipTimelineUtils;
import unnamed.EmptyVideoListener;
import unnamed.ImageSize;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import unnamed.StickerEventMessage;
import unnamed.TextEditFinishedEvent;

public class VideoTextPresenter extends MultipleClipEditPresenter<TextItemView>
        implements View.OnKeyListener, View.OnTouchListener,
        TextView.OnEditorActionListener {

    private static final String TAG = "VideoTextPresenter";

    private EditText editText;

    /**
     * Index of the item being edited. It is -1 until getOrCreateTextItem runs, is fed back into
     * that method, and survives recreation through the saved-state bundle.
     */
    private int previousItemIndex = -1;
    /**
     * Set in onCreate only when args is null, to whether the timeline then held no aux or text
     * items, and passed on in the fade-in bundle.
     */
    private boolean allowExecuteFadeIn = false;
    private VideoEditListener mItemListener = new EmptyVideoListener() {
    };

    private LevelListDrawable editRestDrawable;
    private float touchDownX;
    private float touchDownY;

    /**
     * One-shot action: runPendingAction nulls it after running, and attachEditText treats null as
     * a finished session and does nothing.
     */
    private Runnable pendingAction = () -> showTextFragment();

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies each change into the selected item and relays it out, so the preview follows
            // the typing.
            TextItem item = graphicItemManager.getSelectedTextItem();
            if (ItemUtils.isText(item)) {
                item.setText(s.toString());
                item.updateLayout();
                mView.refreshUi(1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem curTextItem = graphicItemManager.getSelectedTextItem();
            if (s == null || editText == null) {
                Logger.d(TAG, "s == null || mEditText == null || mView == null");
                return;
            }
            if (!ItemUtils.isText(curTextItem)) {
                Logger.d(TAG, "curTextItem is not TextItem");
                return;
            }
            // An empty field puts the item in editing mode, where updateTextItemState shows the
            // placeholder text; non-empty text turns editing off. The view's controls are then
            // enabled only while there is text.
            updateTextItemState(true, s.length() <= 0);

            mView.setTextVisible(s.length() > 0);
            mView.setTextEditable(s.length() > 0);
            mView.setTextItalic(s.length() > 0);
            mView.setTextBold(s.length() > 0);
            mView.setTextStyle(s.length(), curTextItem.getAlignment());
        }
    };

    /**
     * The EditText is shown at once, and the listener registered here is removed again in
     * onDestroy.
     */
    public VideoTextPresenter(@NonNull TextItemView view, EditText editText) {
        super(view);
        this.editText = editText;
        ViewUtils.setViewVisible(this.editText, true);
        graphicItemManager.registerView(mItemListener);
    }

    /**
     * Runs as the pendingAction when the session ends. Fade-in state is restored only if there is
     * at least one aux or text item and the timeline fragment is not showing.
     */
    private void showTextFragment() {
        mView.showFragment(VideoTextFragment.class);
        if (canExecuteFadeIn()) {
            Bundle args = BundleBuilder.create()
                    .putBoolean("Key.Allow.Execute.Fade.In.Animation", allowExecuteFadeIn)
                    .getBundle();
            mView.restoreTextState(args);
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        // Playback is stopped before editing starts; a newly created item takes its start time
        // from the current position.
        playbackController.stop();
        // The flag is derived from the item counts only when args is null; otherwise the field
        // keeps its current value, such as one set by onRestoreInstanceState.
        if (args == null) {
            this.allowExecuteFadeIn = isTimelineEmpty();
        }
        mView.setTopBarVisible(true);
        attachEditText();
        TextItem selectedItem = graphicItemManager.getSelectedTextItem();
        // Snapshot taken before editing, so processCancel can roll back with restoreState.
        if (args == null && ItemUtils.isText(selectedItem)) {
            selectedItem.saveState();
        }
        // The controls start enabled only if ItemUtils.hasCustomText reports custom text for the
        // item.
        boolean hasCustomText = ItemUtils.hasCustomText(appContext, selectedItem);
        mView.refreshTextItem();
        mView.setTextEditable(hasCustomText);
        mView.setTextVisible(hasCustomText);
        mView.setTextItalic(hasCustomText);
        mView.setTextBold(hasCustomText);
        selectedItem.setSelected(false);
    }

    /**
     * Example: one text item and no aux items give 1 > 0, so fade-in is allowed unless
     * VideoTimelineFragment is shown.
     */
    private boolean canExecuteFadeIn() {
        return graphicItemManager.getAuxItemCount() + graphicItemManager.getTextItemCount() > 0
                && !mView.isFragmentShown(VideoTimelineFragment.class);
    }

    private boolean isTimelineEmpty() {
        return graphicItemManager.getAuxItemCount() + graphicItemManager.getTextItemCount() <= 0;
    }

    /**
     * Falls back to 0 when nothing is selected.
     */
    public int getCurrentEditIndex() {
        BaseItem item = graphicItemManager.getSelectedItem();
        Logger.d(TAG, "getCurrentEditIndex, item=" + item);
        return item != null ? graphicItemManager.indexOfItem(item) : 0;
    }

    public void setTextItemState(boolean hasBackground) {
        BaseItem item = graphicItemManager.getSelectedItem();
        if (item instanceof TextItem) {
            ((TextItem)item).setBackgroundEnabled(hasBackground);
        }
    }

    /**
     * Stores the applied item's colour, alignment name and font name in app preferences.
     */
    private void saveTextStyle(TextItem item) {
        AppPreferences.getInstance(appContext).edit()
                .putInt("KEY_TEXT_COLOR", item.getTextColor())
                .putString("KEY_TEXT_ALIGNMENT", item.getAlignment().toString())
                .putString("KEY_TEXT_FONT", item.getFontName())
                .apply();
    }

    private boolean isRenderSizeInvalid(Rect rect) {
        return rect.width() <= 0 || rect.height() <= 0;
    }

    /** A square of the screen's smaller side, for when the preview has no size yet. */
    private Rect getDefaultRenderSize() {
        int size = MediaUtils.getScreenMinSize(appContext);
        return new Rect(0, 0, size, size);
    }

    /**
     * Uses DisplayInfo.renderRect. If either side is zero or negative, it only logs a
     * RenderSizeIllegalException message, without throwing, and uses a square of the screen's
     * smaller side instead: a 0x0 rect on a screen whose smaller side is 1080 gives 1080x1080.
     */
    private ImageSize getRenderSize() {
        Rect rect = DisplayInfo.renderRect;
        if (isRenderSizeInvalid(rect)) {
            Exception exception = new RenderSizeIllegalException("Render size illegal, " + rect);
            Logger.d(TAG, exception.getMessage());
            rect = getDefaultRenderSize();
        }
        return new ImageSize(rect.width(), rect.height());
    }

    /**
     * Looks first at the item at index if it is text, then at the selected text item, and creates
     * a new item only when both fail. A new item gets placeholder text, editing mode, the render
     * size as its layout bounds, its enabled state from clipManager.canEdit(), and times starting
     * at the current position with the default duration. It is then added to the manager, and an
     * ItemDurationTask is queued. The chosen item is selected and its index remembered.
     */
    private TextItem getOrCreateTextItem(Context context, int index) {
        TextItem textItem = null;
        BaseItem item = graphicItemManager.getItemAt(index);
        if (item instanceof TextItem) {
            textItem = (TextItem) item;
        } else {
            textItem = graphicItemManager.getSelectedTextItem();
        }
        if (textItem == null) {
            ImageSize size = getRenderSize();
            textItem = new TextItem(context);
            textItem.setText(TextItem.getEmptyText(context));
            textItem.setEditing(true);
            textItem.setLayoutWidth(size.getWidth());
            textItem.setLayoutHeight(size.getHeight());
            textItem.setEnabled(clipManager.canEdit());
            textItem.init();
            ClipTimelineUtils.setClipTimes(
                    textItem, getCurrentPositionUs(), 0L, ClipTimelineUtils.getDefaultDuration());
            graphicItemManager.addItem(textItem);
            pendingItemTask = new ItemDurationTask(textItem);
        }
        setSelectedItem(textItem);
        previousItemIndex = graphicItemManager.indexOfItem(textItem);
        return textItem;
    }

    /**
     * Set only when getOrCreateTextItem creates an item. Only processApply runs it, and
     * runPendingTask clears it, so it fires once.
     */
    private ItemDurationTask pendingItemTask;

    private void runPendingTask() {
        if (pendingItemTask != null) {
            pendingItemTask.run();
            pendingItemTask = null;
        }
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Reverts the item to its saveState snapshot before committing, so a restored item without
     * custom text is then deleted.
     */
    @Override
    public boolean processCancel() {
        Logger.d(TAG, "cancel");

        hideKeyboard();

        TextItem item = graphicItemManager.getSelectedTextItem();
        if (ItemUtils.isText(item)) {
            item.restoreState();
        }

        commitTextItem();

        runPendingAction();

        mView.setTopBarVisible(false);

        return true;
    }

    /**
     * Order matters here. saveState makes the edit the new baseline, and the style goes to
     * preferences and GraphicsConfigFacade. commitTextItem then removes an item left without
     * custom text. Only after that does the pending task re-time a new item and the pending action
     * show the text fragment.
     */
    @Override
    public boolean processApply() {
        Logger.d(TAG, "apply");

        hideKeyboard();

        TextItem item = graphicItemManager.getSelectedTextItem();
        if (ItemUtils.isText(item)) {
            item.saveState();
            saveTextStyle(item);
            GraphicsConfigFacade.setTextProperty(appContext, item.getTextStyle());
        }

        commitTextItem();

        runPendingTask();

        runPendingAction();

        mView.setTopBarVisible(false);

        mView.refreshUi(1);

        return true;
    }

    /**
     * The fragment is shown again only if it is already visible; the fade-in bundle is built as in
     * showTextFragment.
     */
    public void onItemSelected(BaseItem item) {
        if (ItemUtils.isText(item)) {
            // Selecting a text item here makes it the selected item.
            setSelectedItem(item);
            if (mView.isFragmentShown(VideoTextFragment.class)) {
                mView.showFragment(VideoTextFragment.class);
            }
            if (canExecuteFadeIn()) {
                Bundle args = BundleBuilder.create()
                        .putBoolean("Key.Allow.Execute.Fade.In.Animation", allowExecuteFadeIn)
                        .getBundle();
                mView.restoreTextState(args);
            }
        }
        mView.refreshUi(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // commitTextItem runs first, then editing and the background are switched off on whatever
        // text item remains selected.
        commitTextItem();
        updateTextItemState(false, false);

        graphicItemManager.setNonImageItemsVisible(true);
        graphicItemManager.setTextItemsEnabled(false);
        graphicItemManager.unregisterView(mItemListener);
        ViewUtils.setViewVisible(editText, false);

        mView.showTextItem(null);

        // Sticky posts stay on the bus, so subscribers that register later still receive these
        // end-of-edit events.
        eventBus.postSticky(new StickerEventMessage());
        eventBus.postSticky(new TextEditFinishedEvent());
    }

    /**
     * 初始化EditText
     */
    public void attachEditText() {
        // pendingAction is null once apply or cancel has run, which stops the keyboard from being
        // attached again after the session ended.
        if (pendingAction == null) {
            Logger.d(TAG, "Already cancel or apply, do not perform typing on the soft keyboard");
            return;
        }
        Context context = appContext;
        TextItem item = getOrCreateTextItem(context, previousItemIndex);
        if (!ItemUtils.isText(item) || editText == null) {
            return;
        }
        // The watcher is removed before setText so that filling the field does not feed back into
        // the item; it is added back last.
        editText.removeTextChangedListener(textWatcher);
        String text = item.getText();
        // The placeholder is shown as a hint instead, so the field starts empty for a new item.
        text = TextUtils.equals(text, TextItem.getEmptyText(context)) ? "" : text;
        editText.setText(text);
        editText.setHint(TextItem.getEmptyText(context));

        editText.setTypeface(ViewUtils.getRobotoMediumTypeface(context));
        editText.setSelection(editText.length());
        editText.requestFocus();
        DisplayUtils.setSoftInputVisible(editText, true);
        // Index 2 of getCompoundDrawables is the end drawable. The cast requires a
        // LevelListDrawable, which onTouch uses as a clear button.
        editRestDrawable = (LevelListDrawable) editText.getCompoundDrawables()[2];
        editText.setOnTouchListener(this);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(textWatcher);

        // While typing, text items are enabled and aux items disabled.
        graphicItemManager.setTextItemsEnabled(true);
        graphicItemManager.setAuxItemsEnabled(false);
        graphicItemManager.refreshSelectionState();

        mView.showTextItem(item);
        // Passes 1 or 0 as the style state, while afterTextChanged passes the text length.
        int state = ItemUtils.hasCustomText(context, item) ? 1 : 0;
        mView.setTextStyle(state, item.getAlignment());
        mView.refreshUi(1);
    }

    /**
     * Also detaches the watcher, so typing no longer updates the item until attachEditText runs
     * again.
     */
    public void hideKeyboard() {
        editText.clearFocus();
        editText.removeTextChangedListener(textWatcher);
        DisplayUtils.setSoftInputVisible(editText, false);
        mView.refreshUi(1);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (editText != null && editText.equals(v)) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
            }
        }
        return false;
    }

    /**
     * Monitor soft keyboard input
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextItem item = graphicItemManager.getSelectedTextItem();
        if (!ItemUtils.isText(item)) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BACK) {
            boolean empty = TextUtils.equals(item.getText(), TextItem.getEmptyText(appContext));
            return false;
        }
        return false;
    }

    /**
     * A selected text item without custom text is deleted; otherwise it is marked selected.
     * Returns whether text was kept.
     */
    private boolean commitTextItem() {
        boolean hasText = false;
        TextItem item = graphicItemManager.getSelectedTextItem();
        if (!ItemUtils.hasCustomText(appContext, item)) {
            graphicItemManager.deleteItem(item);
            hasText = false;
        } else {
            item.setSelected(true);
            hasText = true;
        }
        mView.refreshUi(1);
        return hasText;
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putInt("mPreviousItemIndex", previousItemIndex);
        args.putBoolean("mAllowExecuteFadeIn", allowExecuteFadeIn);
    }

    @Override
    public void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);
        previousItemIndex = args.getInt("mPreviousItemIndex", -1);
        allowExecuteFadeIn = args.getBoolean("mAllowExecuteFadeIn", false);
    }

    /**
     * With editing true, the item's text is swapped for the placeholder; with editing false, it
     * keeps its current text. The item is then relaid out and the view redrawn.
     */
    private void updateTextItemState(boolean backgroundEnabled, boolean editing) {
        final TextItem item = graphicItemManager.getSelectedTextItem();
        if (ItemUtils.isText(item)) {
            item.setEditing(editing);
            item.setBackgroundEnabled(backgroundEnabled);
            item.setText(editing ? TextItem.getEmptyText(appContext) : item.getText());
            int textColor = editing && item.getTextColor() == Color.WHITE
                    ? Color.WHITE : item.getTextColor();
            item.setTextColor(textColor);
            item.updateLayout();
            item.updateTextLayout();
            mView.refreshUi(1);
        }
    }

    /**
     * Treats the end drawable as a clear button whose hit box is its intrinsic size at the right
     * edge, centred vertically. For a 400x100 view and a 48x48 drawable, drawableY is 26, so a hit
     * needs x in (352, 400) and y in (26, 74). A down event inside the box sets level 1. An up
     * event resets level 0 and clears the text only if the finger moved at most the drawable's
     * size right or down and lifted inside the box. It always returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (editRestDrawable == null) {
            Logger.d(TAG, "mEditRestDrawable == null");
            return false;
        }
        int measuredWidth = v.getWidth();
        int measuredHeight = v.getHeight();
        int width = editRestDrawable.getIntrinsicWidth();
        int height = editRestDrawable.getIntrinsicHeight();
        int drawableY = measuredHeight / 2 - height / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                if (touchDownX > measuredWidth - width &&
                        touchDownX < measuredWidth &&
                        touchDownY > drawableY &&
                        touchDownY < (drawableY + height)) {
                    if (editRestDrawable.getLevel() != 1) {
                        editRestDrawable.setLevel(1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                float nowX = event.getX();
                float nowY = event.getY();
                if (editRestDrawable.getLevel() != 0) {
                    editRestDrawable.setLevel(0);
                }
                if (nowX - touchDownX > width) {
                    return false;
                }
                if (nowY - touchDownY > height) {
                    return false;
                }
                if (nowX > measuredWidth - width &&
                        nowX < measuredWidth &&
                        nowY > drawableY &&
                        nowY < drawableY + height) {
                    editText.getText().clear();
                    break;
                }
                break;
        }
        return false;
    }

    public boolean isItemListEmpty() {
        return graphicItemManager.getTextItemCount() <= 0;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public String getTag() {
        return VideoTextPresenter.class.getSimpleName();
    }

    /**
     * Re-times the item from the current position when apply runs, capping its duration at the
     * default: an item longer than the default is cut to the default.
     */
    private class ItemDurationTask implements Runnable {

        private BaseItem item;

        ItemDurationTask(BaseItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            ClipTimelineUtils.setClipTimes(item, getCurrentPositionUs(), 0L,
                    Math.min(item.getDuration(), ClipTimelineUtils.getDefaultDuration()));
        }

    }

}
