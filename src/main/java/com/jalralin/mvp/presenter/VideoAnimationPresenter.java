/*
 * Edits the in, out and combo animation of one selected border item (text, sticker or animation)
 * and previews it in place. onCreate picks the item, records its start time and duration, and
 * pushes the animation parameters, list selection and slider positions to the view. Slider values
 * are turned into microsecond durations by getInDurationSeconds and getOutDurationSeconds, and
 * getAnimationProgress and getOutProgress turn them back. While the editor runs, the item's clip
 * times are replaced by a window as long as the animation; onPause writes the saved start and
 * duration back. A self-rescheduling runnable on the main handler steps the item's animation every
 * 30 ms until stopPlayback removes it.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.BorderItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.video.animation.VideoAnimationFragment;
import com.jalralin.mvp.view.ItemEditView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AnimationInfo;
import unnamed.BasePresenter;
import unnamed.ClipInfo;
import unnamed.ClipTimelineUtils;
import unnamed.FilterPackLoader;

public class VideoAnimationPresenter
        extends BasePresenter<ItemEditView> {
  /**
   * One hundredth of a second in microseconds (1,000,000 × 0.01 = 10,000 µs), used to keep seek
   * positions just inside the item's range.
   */
  private static final long minStepUs =
          (long) (TimeUnit.SECONDS.toMicros(1) * 0.01F);
  private final VideoPlayerManager animationManager;
  private ItemManager itemView;
  private ClipInfo animationParams;
  private BorderItem item;
  private MediaClipManager clipManager;
  /**
   * Item start time and length saved before editing, so onPause and the seek clamps can use the
   * real range after updateBorderAnimation has shortened the item. Both are kept across recreation
   * under the "mOld…" keys.
   */
  private long startTimestamp;
  private long cutDuration;
  /**
   * Player position to return to in onDestroy: the saved position, or else the item's start time.
   */
  private long originalPosition;
  /**
   * Created lazily by startAnimationPreview and set back to null by stopPlayback, so at most one
   * loop is posted at a time.
   */
  private Runnable playRunnable;
  /**
   * 0 edits in and out together, 1 edits only the in animation; it selects which type field
   * getCurrentIndex and onAnimationSelected use.
   */
  private int animationMode;
  private String tag = "VideoAnimationPresenter";

  public VideoAnimationPresenter(@NonNull ItemEditView view) {
    super(view);
    animationManager = VideoPlayerManager.getInstance();
    itemView = ItemManager.getInstance(mContext);
    clipManager = MediaClipManager.getInstance(mContext);
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle launchBundle) {
    super.onCreate(intent, savedInstanceState, launchBundle);
    // If no BorderItem can be found, everything after this returns early and animationParams stays
    // null, so the public setters become no-ops.
    item = getSelectedItem(savedInstanceState);
    if (item == null) {
      return;
    }

    itemView.selectItem(item);
    itemView.refreshSelectionState();
    // Must run before the progress getters below, because they derive the slider ranges from
    // cutDuration.
    restoreDurations(launchBundle);
    animationParams = item.getBorderModel();
    originalPosition = resolvePosition(savedInstanceState, item);

    view.showItem(item);
    view.setItemVisible(getCurrentIndex(), isComboAnimation());
    view.showItemOptions(animationParams);
    updateAnimationState();
    view.setItemFlag(getAnimationProgress(), isComboAnimation());
    view.setItemIndex(getOutProgress());
  }

  /**
   * Tries the index saved in the state bundle (0 if none) and falls back to the manager's current
   * selection when that slot is not a BorderItem. Returns null when neither is one.
   */
  private BorderItem getSelectedItem(Bundle savedInstanceState) {
    int index = getSelectedIndex(savedInstanceState);
    BaseItem item = itemView.getItemAt(index);
    Logger.log(this.tag, "index=" + index + ", item=" + item + ", size=" + itemView.getItemCount());

    if (!(item instanceof BorderItem)) {
      item = itemView.getSelectedItem();
    }

    return item instanceof BorderItem ? (BorderItem) item : null;
  }

  private void restoreDurations(Bundle launchBundle) {
    // A non-null launch bundle means onRestoreInstanceState supplies the values instead.
    if (launchBundle == null && item != null) {
      cutDuration = item.getDuration();
      startTimestamp = item.getStartTime();
    }
  }

  public void updateAnimationState() {
    view.setItemOptions(
            animationParams != null
                    && (animationParams.outAnimationType != 0
                    || animationParams.inAnimationType != 0
                    || animationParams.comboAnimationType != 0),
            animationParams);
  }

  public BaseItem getItem() {
    return item;
  }

  private long resolvePosition(Bundle savedInstanceState, BaseItem item) {
    long currentPosition = savedInstanceState != null
            ? savedInstanceState.getLong("Key.Player.Current.Position", -1) : -1;

    // 未传入播放位置时使用item的起始时间
    if (currentPosition == -1) {
      currentPosition = item.getStartTime();
    }
    return currentPosition;
  }

  private boolean isFromSticker(Bundle bundle) {
    return bundle != null && bundle.getBoolean("Key.Is.From.StickerFragment", false);
  }

  private int getAnimationProgress() {
    long progress;
    boolean isComboAnimation = isComboAnimation();
    if (isComboAnimation) {
      // Inverse of getInDurationSeconds on the 0–80 combo scale: the 200 ms floor is removed from
      // both sides. For example, cutDuration 3,000,000 makes the full-scale value 3,000,000 µs;
      // animationDuration 1,600,000 then gives (1,400,000 × 80) / 2,800,000 = 40.
      progress = (long) (getInDurationSeconds(80) * 1000 * 1000);
      return (int)
              ((animationParams.animationDuration - TimeUnit.MILLISECONDS.toMicros(200)) * 80.0F
                      / (progress - TimeUnit.MILLISECONDS.toMicros(200)));
    }
    // Non-combo scale is 0–100. For example, cutDuration 6,000,000 makes the full scale 2.0 s;
    // animationDuration 600,000 gives 600,000 × 100 / 2,000,000 = 30.
    progress = (long) (getInDurationSeconds(100) * 1000 * 1000);
    return (int) (animationParams.animationDuration * 100.0F / progress);
  }

  private int getOutProgress() {
    long progress = (long) (getOutDurationSeconds(100) * 1000 * 1000);
    return (int) (animationParams.restDuration * 100.0F / progress);
  }

  private int getSelectedIndex(Bundle savedInstanceState) {
    return savedInstanceState != null
            ? savedInstanceState.getInt("Key.Selected.Item.Index", 0)
            : 0;
  }

  private long clampPosition(long position) {
    long startTime = startTimestamp;
    long endTime = startTimestamp + cutDuration;
    // For example, start 2,000,000 and cut 3,000,000 (end 5,000,000): position 1,500,000 becomes
    // 2,010,000 and 5,200,000 becomes 4,990,000. Positions in between pass through.
    long clamped = position <= startTime ? startTime + minStepUs : position;
    return position >= endTime ? endTime - minStepUs : clamped;
  }

  private long clampPositionToRange(long position) {
    if (item == null) {
      return position;
    }
    long startTime = startTimestamp;
    long endTime = startTimestamp + cutDuration;
    // Snaps only positions within minStepUs before the start or after the end. Other positions are
    // unchanged apart from the floor at zero.
    long clamped = position >= startTime - minStepUs && position <= startTime
            ? startTime + minStepUs
            : position;
    return Math.max(
            0,
            position <= endTime + minStepUs && position >= endTime
                    ? endTime - minStepUs
                    : clamped);
  }

  private long adjustForItem(int index, long position) {
    if (index == -1) {
      return position;
    }
    // Converts the timeline position into an offset within the clip. A position at or past the
    // clip's end is pulled back by one microsecond unless this is the last clip, so the seek stays
    // in this clip instead of landing on the next one's start.
    position -= clipManager.getClipStartTime(index);
    MediaClip c = clipManager.getClip(index);
    if (c != null
            && position >= c.getDuration()
            && index < clipManager.getClipCount() - 1) {
      position--;
    }
    return position;
  }

  private void seekToCurrent() {
    if (item == null) {
      return;
    }
    long position = animationManager.getCurrentPosition();
    // Runs both clamps so the player shows a frame where the item is visible, then seeks the clip
    // that contains that position.
    position = clampPosition(position);
    position = clampPositionToRange(position);
    MediaClip clip = clipManager.getClipAt(position);
    int index = clipManager.indexOf(clip);
    position = adjustForItem(index, position);
    animationManager.seekTo(index, position, true);
    view.setItemTime(index, position);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putLong("mOldStartTimestampUs", startTimestamp);
    bundle.putLong("mOldCutDurationUs", cutDuration);
  }

  @Override
  public void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    cutDuration = bundle.getLong("mOldCutDurationUs", 0);
    startTimestamp = bundle.getLong("mOldStartTimestampUs", 0);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Replaces the item's timing with a window exactly as long as the current animation so the
    // preview covers it. onPause puts the saved range back.
    updateBorderAnimation();
  }

  public void startAnimationPreview() {
    if (playRunnable == null) {
      playRunnable = createPlaybackRunnable();
    }

    if (playRunnable != null) {
      // Posted, not run directly. The runnable then re-posts itself.
      mainHandler.post(playRunnable);
    }
  }

  private boolean hasAnimation() {
    return item != null && animationParams != null
            && (animationParams.outAnimationType != 0
            || animationParams.inAnimationType != 0
            || isComboAnimation());
  }

  private void updateBorderAnimation() {
    if (item == null) {
      return;
    }

    long duration = computeTotalDuration();
    if (duration < 0) {
      return;
    }

    ClipTimelineUtils.setClipTimes(item, 0, 0, duration);
  }

  private long computeTotalDuration() {
    if (animationParams == null || item == null) {
      return -1L;
    }

    if (isComboAnimation()) {
      // For example, combo 1,600,000 µs plus rest 500,000 µs gives 2,100,000.
      return animationParams.animationDuration + animationParams.restDuration;
    }

    long minSize = TimeUnit.SECONDS.toMicros(1);
    // One second plus one animationDuration for each of in and out that is set. With 600 ms and
    // both set this is 2,200,000 µs, with only in it is 1,600,000, and with neither it is
    // 1,000,000.
    long total = 2 * animationParams.animationDuration + minSize;
    if (animationParams.outAnimationType == 0) {
      total -= animationParams.animationDuration;
    }
    if (animationParams.inAnimationType == 0) {
      total -= animationParams.animationDuration;
    }
    return total;
  }

  public void onAnimationSelected(AnimationInfo type) {
    if (animationParams == null
            || item == null) {
      return;
    }

    // Types up to 11 are in/out types and higher types are combo types; the same split is used by
    // getInAnimations and getOutAnimations.
    if (type.animationType <= 11) { // 普通动画
      if (isComboAnimation()) {
        // Moving from a combo to an in/out type first drops the transform and clears the combo.
        clearBorderState();
        animationParams.comboAnimationType = 0;
      }
      // The duration resets to 600 ms unless both in and out are already set, so choosing another
      // type while both are set keeps the user's duration.
      if (animationParams.outAnimationType == 0 || animationParams.inAnimationType == 0) {
        animationParams.animationDuration = TimeUnit.MILLISECONDS.toMicros(600);
      }
      // Type 0 means "none": in mode 0 it clears both types, in mode 1 only the in type.
      if (type.animationType == 0) {
        if (animationMode == 0) { // 删除入场、出场动画
          clearBorderState();
          animationParams.outAnimationType = 0;
          animationParams.inAnimationType = 0;
        } else if (animationMode == 1) { // 删除入场动画
          animationParams.inAnimationType = 0;
        }
      } else {
        if (animationMode == 0) { // 添加入场、出场动画
          animationParams.outAnimationType = type.animationType;
          animationParams.inAnimationType = type.animationType;
        } else if (animationMode == 1) { //添加入场动画
          animationParams.inAnimationType = type.animationType;
        }
      }
    } else { // 组合动画
      // Durations reset to 600 ms and zero rest when coming from in/out types or from no
      // animation, and are kept when changing from one combo to another.
      if (animationParams.outAnimationType != 0
              || animationParams.inAnimationType != 0
              || animationParams.comboAnimationType == 0) {
        animationParams.animationDuration = TimeUnit.MILLISECONDS.toMicros(600);
        animationParams.restDuration = TimeUnit.SECONDS.toMicros(0);
      }

      animationParams.outAnimationType = 0;
      animationParams.inAnimationType = 0;
      animationParams.comboAnimationType = type.animationType;
    }

    view.setItemOptions(
            animationParams.outAnimationType != 0
                    || animationParams.inAnimationType != 0
                    || animationParams.comboAnimationType != 0,
            animationParams);
    // Refreshes the sliders from the new durations, shortens the item to match, stores the
    // parameters as the default for the item kind, and rebuilds the item's transform.
    view.setItemFlag(getAnimationProgress(), isComboAnimation());
    view.setItemIndex(getOutProgress());
    updateBorderAnimation();
    view.showItemOptions(animationParams);
    applyBorderEffect();
    item.initTransform();
  }

  private void applyBorderEffect() {
    if (ItemUtils.isText(item) || ItemUtils.isAnimation(item)) {
      GraphicsConfigFacade.setTextAnimationProperty(mContext, animationParams);
    } else if (ItemUtils.isSticker(item)) {
      GraphicsConfigFacade.setStickerAnimationProperty(mContext, animationParams);
    }
  }

  private int getCurrentIndex() {
    if (animationParams == null) {
      return -1;
    }
    int index = -1;
    if (!isComboAnimation()) {
      if (animationMode == 0) {
        index = animationParams.outAnimationType;
      } else if (animationMode == 1) {
        index = animationParams.inAnimationType;
      }
    } else {
      // Combo types follow the in/out entries in the JSON list, so the combo type is offset by the
      // number of entries whose type is at most 11.
      index = animationParams.comboAnimationType - getInAnimations().size();
    }
    return index;
  }

  public void showAnimationPanel() {
    view.startFragment(VideoAnimationFragment.class);
    // Panel controls are shown only when at least one aux or text item exists. When opened from
    // the sticker screen they are hidden and no seek is made.
    if (itemView.getAuxItemCount() + itemView.getTextItemCount() > 0) {
      if (isFromSticker(view.getArguments())) {
        view.hideItemControls();
      } else {
        seekToCurrent();
        view.showItemControls();
      }
    }
  }

  public void onItemChanged(BaseItem data) {
    itemView.deleteItem(data);
    view.startFragment(VideoAnimationFragment.class);
    if (isFromSticker(view.getArguments())) {
      view.hideItemControls();
    } else {
      view.showItemControls();
    }
    view.refreshItem();
  }

  public void setInDuration(int progress) {
    if (animationParams == null) {
      return;
    }

    double duration = getInDurationSeconds(progress);
    // Converts the truncated seconds back to microseconds and re-applies the item's window length
    // right away.
    animationParams.animationDuration = (long) (duration * 1000 * 1000);
    updateBorderAnimation();
  }

  public void setOutDuration(int progress) {
    if (animationParams == null) {
      return;
    }

    double duration = getOutDurationSeconds(progress);
    animationParams.restDuration = (long) (duration * 1000 * 1000);
    updateBorderAnimation();
  }

  public double getInDurationSeconds(int progress) {
    long duration;
    double inDuration;

    if (isComboAnimation()) {
      long minDuration = TimeUnit.MILLISECONDS.toMicros(200);
      long maxDuration = TimeUnit.MILLISECONDS.toMicros(4800);
      // Combo range runs from a 200 ms floor up to the smaller of 4.8 s and the cut minus 200 ms,
      // over progress 0–80. For example, cut 3,000,000 and progress 40 give 2,800,000 × 0.5 +
      // 200,000 = 1,600,000 µs, which is 1.6 s.
      duration = Math.min(maxDuration, cutDuration - TimeUnit.MILLISECONDS.toMicros(200));
      inDuration = Math.max(minDuration,
              duration * (progress / 80.0F) + TimeUnit.MILLISECONDS.toMicros(200));
    } else {
      // In/out range is the smaller of 5 s and a third of the cut, over 0–100. For example, cut
      // 6,000,000 and progress 50 give 1,000,000 µs, which is 1.0 s.
      duration = Math.min(TimeUnit.SECONDS.toMicros(5), cutDuration / 3);
      inDuration = duration * (progress / 100.0F);
    }
    // Rounds down to tenths of a second: 1,650,000 µs becomes floor(16.5) = 16, which is 1.6 s.
    double newValue = Math.floor(inDuration / 100000);
    return newValue / 10;
  }

  public double getOutDurationSeconds(int progress) {
    double outDuration;
    if (isComboAnimation()) {
      long maxDuration = TimeUnit.SECONDS.toMicros(5);
      long duration = Math.min(maxDuration, cutDuration);
      // Combo rest scales up to the smaller of 5 s and the cut over 0–100. Without a combo the
      // rest is always 0.
      outDuration = duration * (progress / 100.0F);
    } else {
      outDuration = 0;
    }

    double newValue = Math.floor(outDuration / 100000);
    return newValue / 10;
  }

  public void setAnimationMode(int mode) {
    if (animationParams == null) {
      return;
    }

    this.animationMode = mode;
    view.setItemVisible(getCurrentIndex(), isComboAnimation());
    view.showItemOptions(animationParams);
  }

  private boolean isComboAnimation() {
    return animationParams != null && animationParams.comboAnimationType != 0;
  }

  public int getAnimationMode() {
    return this.animationMode;
  }

  private void updateStartRange() {
    if (item == null) {
      return;
    }
    // Restores the start time and length saved before editing, undoing the shortened window set by
    // updateBorderAnimation.
    ClipTimelineUtils.setClipTimes(item, startTimestamp, 0, cutDuration);
  }

  public void stopPlayback() {
    if (playRunnable != null) {
      mainHandler.removeCallbacks(playRunnable);
      playRunnable = null;
    }
    clearBorderState();
  }

  private void clearBorderState() {
    if (item == null) {
      return;
    }
    item.releaseTransform();
    view.refreshItem();
  }

  public void setBorderSelected(boolean selected) {
    if (item == null) {
      return;
    }
    item.setSelected(selected);
  }

  @Override
  public void onPause() {
    super.onPause();
    updateStartRange();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the loop and drops the transform before re-enabling the other items and sending the
    // player back to originalPosition.
    stopPlayback();
    clearBorderState();
    setBorderSelected(true);

    itemView.setAuxItemsEnabled(true);
    itemView.setTextItemsEnabled(true);
    view.showItem(null);
    view.setItemPosition(originalPosition);
    view.refreshItem();
  }

  private Runnable createPlaybackRunnable() {
    if (item == null) {
      return null;
    }

    return new Runnable() {
      long elapsed = 0L;

      @Override
      public void run() {
        // Re-posted before the work so the loop keeps running even when no animation is set. Only
        // removeCallbacks in stopPlayback ends it.
        mainHandler.postDelayed(this, 30);
        // Wraps the preview time back to zero once it reaches the item's current (shortened)
        // duration.
        if (elapsed >= item.getDuration()) {
          elapsed = 0;
        }

        if (hasAnimation()) {
          item.seekAnimation(elapsed);
          // 30,000 µs matches the 30 ms post delay, so the preview runs at real-time speed.
          elapsed += 30000;
          view.refreshItem();
        }
      }
    };
  }

  private List<AnimationInfo> loadAnimationList() {
    List<AnimationInfo> listAnimations = new ArrayList<>();
    try {
      // Reads and parses the raw JSON on every call. A parse or read error is only printed, and
      // the entries read so far are returned.
      String json = FilterPackLoader.readRawResource(mContext, R.raw.video_animation);
      JSONArray jsonArray = new JSONArray(json);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        AnimationInfo bean = new AnimationInfo();
        bean.animationType = jsonObject.optInt("animationType");
        bean.animationIcon = jsonObject.optString("animationIcon");
        listAnimations.add(bean);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return listAnimations;
  }

  public List<AnimationInfo> getInAnimations() {
    List<AnimationInfo> inAnimation = new ArrayList<>();
    List<AnimationInfo> allAnimations = loadAnimationList();
    if (allAnimations != null && allAnimations.size() > 0) {
      for (int i = 0; i < allAnimations.size(); i++) {
        AnimationInfo bean = allAnimations.get(i);
        if (bean.animationType <= 11) {
          inAnimation.add(bean);
        }
      }
    }
    return inAnimation;
  }

  public List<AnimationInfo> getOutAnimations() {
    List<AnimationInfo> outAnimations = new ArrayList<>();
    List<AnimationInfo> animations = loadAnimationList();
    if (animations != null && animations.size() > 0) {
      for (int i = 0; i < animations.size(); i++) {
        AnimationInfo bean = animations.get(i);
        if (bean.animationType > 11) {
          outAnimations.add(bean);
        }
      }
    }
    return outAnimations;
  }

  @Override
  public String getTag() {
    return this.tag;
  }
}
