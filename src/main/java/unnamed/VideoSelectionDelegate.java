/*
 * Runs an examine step for a clip picker: each selected clip is loaded alone into the shared
 * VideoPlayerManager, and the result is recorded on its MediaClipInfo in VideoSelectionHelper
 * (examineResponse 0 when finished, -1 on error or timeout). selectClip starts an examine. The
 * player's onSizeChanged callback, a PlayerHelper error or timeoutRunnable ends it, and
 * dispatchNextExamine then moves to the next unexamined entry in selection order. Only one clip is
 * examined at a time, which is enforced by the helper's examining clip and blockage flag. On
 * apply, applyAvailableClips inserts the examined entries into MediaClipManager and rebuilds the
 * player from it, or applyAllRunnable waits until every entry is examined.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemUtils;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.instashot.AppErrorException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.PlayerHelper;
import com.jalralin.mvp.presenter.PlaybackController;
import com.jalralin.mvp.presenter.VideoPlayerManager;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.TimeFormatUtils;
import com.jalralin.utils.ToastUtils;
import com.zenvafen.filepicker.MediaLoaderManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * While a clip is being examined, this delegate is the player's size listener; codes 2, 3 and 4
 * from onSizeChanged all count as the examine finishing.
 */
class VideoSelectionDelegate extends BaseDelegate<VideoImportView, VideoImportArgs>
    implements PlaybackController.OnSizeChangedListener {

  private final String tag = "VideoSelectionDelegate";

  /**
   * Runs on timeoutHandler when a clip's examine takes too long. It marks the clip as failed and moves
   * on, unless the view is paused, the import UI is up or the player is idle.
   */
  private Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      if (!view.isResumed()) {
        return;
      }

      if (isImportShowing()) {
        Logger.info(tag, "After the import UI is displayed, the timeout is ignored.");
        return;
      }

      // state 0: player idle
      if (videoPlayer.getState() == 0) {
        Logger.info(tag, "examine timeout, The player may have been released, STATE_IDLE");
        return;
      }

      MediaClip examiningClipMedia = selectionHelper.getExaminingClipMedia();
      if (examiningClipMedia != null) {
        Logger.info(tag, "examine timeout, index=" + selectionHelper
            .indexOfUri(examiningClipMedia.getUri()) + ", uri=" +
            examiningClipMedia.getUri());
        showToast("Timeout");
        onExamineError(examiningClipMedia.getUri());
      } else {
        Logger.info(tag, "examine timeout, null currentClip");
      }
    }
  };

  /**
   * The handler is bound to the constructing thread's looper, so timeoutRunnable, and the error
   * handling it triggers, run on that thread.
   */
  private Handler timeoutHandler;
  private VideoPlayerManager videoPlayer;
  private MediaLoaderManager filePicker;
  private ItemManager graphicItemsManager;
  private MediaClipManager clipManager;
  private VideoSelectionHelper selectionHelper;
  private ClipManager clipSizeHelper;

  /**
   * Armed by applyAllSelectedClips when clips are still unexamined. runPendingApply runs it once
   * every selected entry has been examined, then clears it. onPause and onDestroy set it to null,
   * so an apply requested before a pause is abandoned.
   */
  private Runnable applyAllRunnable;
  void clearClips(){
    deleteAllClips();
  }
  int getClipCount(){
    return clipManager.getClipCount();
  }
  /**
   * Every collaborator is fetched through getInstance, so selection and player state are shared
   * with whatever else uses those singletons; the player's position listener is set to null.
   */
  VideoSelectionDelegate(@NonNull Context context, @NonNull VideoImportView view,
      @NonNull VideoImportArgs args) {
    super(context, view, args);
    timeoutHandler=new Handler(Looper.myLooper());
    videoPlayer = VideoPlayerManager.getInstance();
    filePicker = MediaLoaderManager.getInstance();
    graphicItemsManager = ItemManager.getInstance(this.context);
    clipManager = MediaClipManager.getInstance(this.context);
    selectionHelper = VideoSelectionHelper.getInstance();
    clipSizeHelper = ClipManager.getInstance(this.context);
    videoPlayer.setPositionChangedListener(null);

  }

  /**
   * Allows twice the clip's duration plus a margin of 10 s for images and 5 s otherwise. Example:
   * a video with duration 3000 gets 6000 + 5000 = 11000 ms; an image with duration 4000 gets 8000
   * + 10000 = 18000 ms.
   */
  private long getTimeoutDelay(MediaClip mediaClip) {
    long timeoutMillis = mediaClip.getVideoClip().getDuration() * 2L;

    if (mediaClip.isImage()) {
      return timeoutMillis + TimeUnit.SECONDS.toMillis(10);
    }

    return timeoutMillis + TimeUnit.SECONDS.toMillis(5);
  }

  /**
   * Called before the next examine is dispatched, so a timeout armed for an earlier clip cannot
   * fail the following one.
   */
  private void cancelTimeout() {
    if (timeoutRunnable != null) {
      timeoutHandler.removeCallbacks(timeoutRunnable);
      Logger.info(tag, "remove TimeoutRunnable");
    }
  }

  /**
   * Does not remove an earlier posting by itself; dispatchNextExamine and restorePlayer call
   * cancelTimeout first.
   */
  private void postTimeout(long delayed) {
    if (timeoutRunnable != null) {
      timeoutHandler.postDelayed(timeoutRunnable, delayed);
      Logger.info(tag, "postDelayed TimeoutRunnable");
    }
  }


  private void deleteAllClips(){
    videoPlayer.seekToClip(-10000);
    Logger.info(tag, "delete all clips, state=" + videoPlayer.getState());
  }
  /**
   * If nothing is being examined, the only action is a log line; otherwise the player is sought
   * back to clip 0 and the clip is released.
   */
  private void deleteExaminingClip() {
    MediaClip examiningClip = selectionHelper.getExaminingClipMedia();
    if (examiningClip != null) {
      // cleared first: the seek reports the player's state at once, and onSizeChanged must not
      // finish this clip again
      selectionHelper.setExaminingItem(null);
      videoPlayer.seekToClip(0);
      examiningClip.release();
      Logger.info(tag, "deleteExaminingClip, examiningClip=" +
          MediaUtils.getUriPath(examiningClip.getUri())
      );
    } else {
      Logger.info(tag, "No need to delete the current clip, mTempCutClip = null");
    }
  }

  /**
   * Re-adds every clip in MediaClipManager at its own index. A missing file is only logged, and
   * that clip is still added.
   */
  private void restoreClipsToPlayer() {
    for (int i = 0; i < clipManager.getClipCount(); i++) {
      MediaClip mediaClip = clipManager.getClip(i);
      if (!FileUtils.fileExists(mediaClip.getVideoClip().getPath())) {
        Logger.info(tag, "File " + mediaClip.getVideoClip().getPath() + " does not exist!");
      }
      videoPlayer.addClip(mediaClip, i);
    }

    Logger.info(tag, "restoreClipToPlayer");
  }
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The helper writes the selection to AppPreferences rather than into outState.
    selectionHelper.saveSelection(context, outState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The helper's lists are restored first, so the picker can be re-marked with the file paths
    // among the restored selection; non-file URIs are not passed to it.
    selectionHelper.restoreSelection(context, savedInstanceState);
    List<String> selectedPaths = selectionHelper.getSelectedPaths();
    if (selectedPaths.size() > 0) {
      filePicker.restoreSelection(selectedPaths);
    }
    // Brings the apply button's colors in line with the restored selection.
    updateApplyButtonColors();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The examine chain keeps running after a pause, but with the runnable gone its end will not
    // apply clips or close the selection.
    if (applyAllRunnable != null) {
      applyAllRunnable = null;
      Logger.info(tag, "pause, reset mApplyAllAvailableClipRunnable=null");
    }
  }

  /**
   * The blockage flag is raised first, so examineClipInternal refuses any new clip; then the
   * timeout and the current clip are dropped. The flag stays up until the next setExaminingClip
   * call, which dispatchNextExamine makes, or until releaseSelection.
   */
  void forceCancelExamine() {
    selectionHelper.setBlockageExamine(true);
    cancelTimeout();
    deleteExaminingClip();
    Logger.info(tag, "forceCancelExamine");
  }

  /**
   * Abandons any examine and rebuilds the player from MediaClipManager. seekTo is a position on
   * the whole timeline; subtracting the clip's start time gives the offset inside the clip,
   * clamped at 0. Example: a clip starting at 5000 with seekTo 7500 seeks 2500 into the clip;
   * seekTo 4000 seeks to 0.
   */
  void restorePlayer(int clipIndex, long seekTo) {

    cancelTimeout();
    deleteExaminingClip();
    videoPlayer.reset();

    if (clipManager.getClipCount() > 0) {
      restoreClipsToPlayer();
      videoPlayer.seekTo(clipIndex,
          Math.max(0L, seekTo - clipManager.getClipStartTime(clipIndex)), true);
      videoPlayer.requestRender();
      Logger.info(tag, "Player restored successfully, clipSize=" + clipManager.getClipCount());
    } else {
      Logger.info(tag, "The player does not need to restore, clipSize=0");
    }
  }

  /**
   * Returns false while any selected entry is unexamined. Once all are examined, any failure shows
   * the confirm dialog and returns false; otherwise the examined clips are applied at clipIndex
   * and it returns true. Example: 3 selected with 1 failed shows the dialog with 1.
   */
  boolean applyPendingClips(int clipIndex) {
    if (selectionHelper.allClipsExamined()) {
      int errorClipCount = selectionHelper.countErrorClips();
      if (errorClipCount > 0) {
        view.showConfirmExamineFragment(errorClipCount);
      } else{
        applyAvailableClips(clipIndex);
      }

      return !(errorClipCount > 0);
    } else {
      return false;
    }
  }

  /**
   * Returns whether the apply had to be deferred, meaning some entry was still unexamined. Each
   * unexamined entry is started, from its stored clip info if present or else from its URI. While
   * one clip holds the block, examineClipInternal returns early for the others, and
   * dispatchNextExamine picks those up later in order.
   */
  boolean applyAllSelectedClips(int appendClipIndex) {
    int examiningCount = selectionHelper.countExaminingClips();
    if (examiningCount > 0) {
      for (int clipIndex = 0; clipIndex < selectionHelper.getSelectedCount(); clipIndex++) {
        MediaClipInfo clipInfo = selectionHelper.getClipAt(clipIndex);
        if (clipInfo.isUnexamined()) {
          if (clipInfo.clipInfo != null) {
            examineClipInternal(new MediaClip(clipInfo.clipInfo));
          } else {
            examineClip(clipInfo.uri);
          }
          prepareApplyAllRunnable(appendClipIndex);
        }
        // Progress is 1-based: entry 0 of 4 is shown as 1 of 4.
        updateClipIndex(clipInfo, clipIndex + 1);
      }
    }

    return examiningCount > 0;
  }

  /**
   * Only the position and the selected count reach the view; the entry argument is not used.
   */
  private void updateClipIndex(MediaClipInfo clipWrapper, int clipIndex) {
    view.showLoadingProgress(clipIndex, selectionHelper.getSelectedCount());
  }

  /**
   * Only the first call creates the runnable, so repeated calls from the loop in
   * applyAllSelectedClips keep the first appendClipIndex. When it runs, it applies the examined
   * clips, hides the pre-examine UI and ends the selection.
   */
  private void prepareApplyAllRunnable(final int appendClipIndex) {
    if (applyAllRunnable == null) {
      applyAllRunnable = new Runnable() {
        @Override
        public void run() {
          Logger.info(tag, "execute mApplyAllAvailableClipRunnable, appendClipIndex=" + appendClipIndex);
          applyAvailableClips(appendClipIndex);
          view.showPreExamineFragment(false);
          view.finishVideoSelection();

        }
      };
      Logger.info(tag, "newApplyAllAvailableClipRunnable");
    }
  }

  /**
   * Inserts the examined entries into MediaClipManager at consecutive indices starting from
   * clipIndex; for example, clipIndex 2 with three entries fills 2, 3 and 4. The player is then
   * rebuilt from the manager and shows the first new clip. Returns false and changes nothing when
   * no entry is available.
   */
  boolean applyAvailableClips(int clipIndex) {
    List<MediaClipInfo> availableItems = selectionHelper.getExaminedClips();
    for (int availableIndex = 0; availableIndex < availableItems.size();
        availableIndex++) {
      addClipToPlayer(clipIndex + availableIndex, availableItems.get(availableIndex));
      // This call acts only while the manager holds at most one clip, so only the first insertion
      // into an empty manager resizes the layout.
      updateSizeIfSingle();
    }

    if (availableItems.size() > 0) {
      // 释放上一个正在 examine 的 clip
      deleteExaminingClip();

      restoreClipsToPlayer();
      videoPlayer.reset();
      // Starts at the first newly inserted clip, at offset 0, and moves the view's progress there.
      videoPlayer.seekTo(clipIndex, 0L, true);
      videoPlayer.requestRender();
      view.setProgress(clipIndex, 0L);

      Logger.info(tag, "apply all available clips, appendClipIndex=" + clipIndex
          + ", selected count=" + selectionHelper.getSelectedCount()
          + ", available count=" + availableItems.size()
      );
    } else {
      selectionHelper.logClips();
      Logger.info(tag, "applyAvailableClips, No available clips");
      return false;
    }

    return true;
  }

  /**
   * Returns the stored fallback index only when the stored append index is -1; otherwise it
   * returns -1.
   */
  private int getPendingAppendIndex() {
    return AppPreferences.getAppendIndex(context) == -1
        ? AppPreferences.getFallbackIndex(context) : -1;
  }

  /**
   * Adds the clip to MediaClipManager only; the player gets it later through restoreClipsToPlayer.
   * The clip takes the manager's current track type and the ratio for that type.
   */
  private void addClipToPlayer(int index, MediaClipInfo clipInfo) {
    MediaClip mediaClip = new MediaClip(clipInfo.clipInfo);
    int trackType = clipManager.getTrackType();
    clipManager.addClip(index, mediaClip);
    mediaClip.setAspectRatio((double) clipManager.getRatioForType(trackType));
    mediaClip.setTrackType(trackType);
    mediaClip.setClipIndex(AppPreferences.getAppendIndex(context));
    mediaClip.setAppendIndex(getPendingAppendIndex());
    mediaClip.prepare();
  }

  /**
   * When the manager has at most one clip, sizes the edit area for the track's ratio and passes
   * that ratio to setSpeed if the stored value differs.
   */
  private void updateSizeIfSingle() {
    if (clipManager.getClipCount() <= 1) {
      int trackType = clipManager.getTrackType();
      float aspectRato = clipManager.getRatioForType(trackType);
      updateRenderSize(aspectRato);

      if (clipManager.getSpeed() != aspectRato) {
        clipManager.setSpeed(aspectRato);
      }
    }
  }

  /**
   * ClipManager computes the render rectangle for the ratio; only its width and height reach the
   * view.
   */
  private void updateRenderSize(float aspectRato) {
    Rect rect = clipSizeHelper.getRenderRect(aspectRato);
    view.updateEditLayout(rect.width(), rect.height());
  }

  /**
   * Badge and lock are set only on an item that ItemUtils.isFrontItem accepts; the item view is
   * refreshed in every case.
   */
  public void setGraphicsVisible(boolean selected) {
    WatermarkItem item = graphicItemsManager.getFrontItem();
    if (ItemUtils.isFrontItem(item)) {
      item.setBadgeShown(selected);
      item.setLocked(selected);
    }

    view.refreshItemView();
  }

  boolean canApply() {
    return selectionHelper.hasSelectedClips();
  }

  boolean isSelected(Uri uri) {
    return selectionHelper.isClipSelected(uri);
  }

  /**
   * File-path URIs are mirrored to the picker; other URIs are only logged. An examine starts only
   * when the toggle left the clip selected and onlySelection is false, so deselecting a clip never
   * starts one.
   */
  void selectClip(Uri clipUri, int index, boolean onlySelection) {
    selectionHelper.toggleClip(clipUri, index);

    if (MediaUtils.isFilePath(clipUri.toString())) {
      filePicker.select(MediaUtils.getUriPath(clipUri));
    } else {
      Logger.info(tag, "select, Not file uri, " + clipUri);
    }

    if (!onlySelection && selectionHelper.isClipSelected(clipUri)) {
      examineClip(clipUri);
    }

    updateApplyButtonColors();
  }

  private void updateApplyButtonColors() {
    int normalColor;
    int pressColor;
    // The button is green when at least one clip is selected and uses the disabled colors
    // otherwise.
    if (canApply()) {
      normalColor = context.getResources().getColor(R.color.btn_green_normal);
      pressColor = context.getResources().getColor(R.color.btn_green_press);
    } else {
      normalColor = context.getResources().getColor(R.color.disable_apply_selection_normal_color);
      pressColor = context.getResources().getColor(R.color.disable_apply_selection_pressed_color);
    }
    view.setApplyButtonColors(normalColor, pressColor);
  }

  /**
   * The loaded clip info is copied onto the matching selected entry, which is marked 0. An entry
   * deselected in the meantime is not found, so nothing is stored. The next examine is dispatched
   * in every case, including a null clip.
   */
  private void onExamineFinished(MediaClip mediaClip) {
    if (mediaClip != null) {
      MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(mediaClip.getUri());
      if (clipWrapper != null) {
        clipWrapper.clipInfo = mediaClip.getClipInfo();
        clipWrapper.examineResponse = 0;
      }
      Logger.info(tag, "examineClipFinished, clipWrapper=" + clipWrapper);
    } else {
      Logger.info(tag, "dispatchPreExamineFinish, mediaClip=null");
    }
    dispatchNextExamine("finish");
  }

  /**
   * The -1 mark is what countErrorClips counts; the entry is then skipped by getExaminedClips only
   * if isAvailable rejects it.
   */
  private void onExamineError(Uri mediaUri) {
    MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(mediaUri);
    if (clipWrapper != null) {
      clipWrapper.examineResponse = -1;
    }
    Logger.info(tag, "dispatchPreExamineError, clipWrapper=" + clipWrapper);
    dispatchNextExamine("error");
  }

  /**
   * setExaminingClip(null) must come first: it lowers the blockage flag, which would otherwise
   * make examineClipInternal refuse the next clip. The next entry is the first unexamined one;
   * entries that already have clip info skip the PlayerHelper probe.
   */
  private void dispatchNextExamine(String tag2) {
    cancelTimeout();
    setExaminingClip(null);
    MediaClipInfo clipWrapper = selectionHelper.getExaminingItem();
    if (clipWrapper != null) {
      if (clipWrapper.isUnexamined()) {
        if (clipWrapper.clipInfo != null) {
          examineClipInternal(new MediaClip(clipWrapper.clipInfo));
        } else {
          examineClip(clipWrapper.uri);
        }
      }

      updateClipIndex(clipWrapper, selectionHelper.indexOfClip(clipWrapper) + 1);
    }

    Logger.info(tag, tag2 + ", dispatchPreExamineNext, clipWrapper=" + clipWrapper);

    runPendingApply();
  }

  /**
   * The runnable is cleared after either outcome, whether the clips were applied or the error
   * dialog was shown, so each armed apply is handled at most once.
   */
  private void runPendingApply() {
    if (applyAllRunnable != null && selectionHelper.allClipsExamined()) {
      if (selectionHelper.countErrorClips() > 0) {
        view.showPreExamineFragment(false);
        view.showConfirmExamineFragment(selectionHelper.countErrorClips());
      } else {
        applyAllRunnable.run();
      }
      applyAllRunnable = null;
    }
  }

  /**
   * Only entries that are still selected and unexamined are probed. PlayerHelper loads info for
   * the URI and accepts any non-null file info. onClipCreated stores the clip info on the entry
   * and passes the clip to examineClipInternal, while onError marks the entry failed and moves on.
   */
  private void examineClip(final Uri mediaUri) {
    final MediaClipInfo clipWrapper = selectionHelper.findSelectedClip(mediaUri);
    Logger.info(tag, "examineClip, " + clipWrapper);

    if (clipWrapper != null && clipWrapper.isUnexamined()) {
      PlayerHelper helper = new PlayerHelper(context, new PlayerHelper.Listener() {
        @Override
        public void onInitStarted() {
        }

        @Override
        public boolean acceptVideoInfo(VideoFileInfo fileInfo) {
          return fileInfo != null;
        }

        @Override
        public void onClipCreated(MediaClip mediaClip) {
          clipWrapper.clipInfo = mediaClip.getClipInfo();
          examineClipInternal(mediaClip);
          Logger.info(tag, "onMediaClipPrepared, clipWrapper=" + clipWrapper);
        }

        @Override
        public void onClipReady(MediaClip mediaClip) {
          Logger.info(tag, "onMediaClipCompletion, mediaClip=" + mediaClip.getUri());
        }

        @Override
        public void onError(int errorCode) {
          onExamineError(mediaUri);
          showToast("Error: " + errorCode);
          Logger.info(tag, "onMediaClipError, error " + errorCode + ", uri " + mediaUri);
        }
      }, clipWrapper.clipIndex);

      helper.initMediaClipInfo(mediaUri);
    }
  }

  /**
   * The toast is shown only when MediaUtils.isVersionCodeSafe returns false.
   */
  private void showToast(String message) {
    if (!MediaUtils.isVersionCodeSafe(context)) {
      ToastUtils.showToastDuration(context, message, Toast.LENGTH_LONG);
    }
  }

  /**
   * The previous examine clip is always released first. The blockage flag then follows the
   * argument: raised for a clip, lowered for null.
   */
  private void setExaminingClip(MediaClip mediaClip) {
    deleteExaminingClip();
    selectionHelper.setExaminingItem(mediaClip);
    selectionHelper.setBlockageExamine(mediaClip != null);
    if (null != mediaClip) {
      Logger.info(tag, "setExaminingClip, index=" + selectionHelper.indexOfUri(mediaClip.getUri())
          + ", uri="
          + MediaUtils.getUriPath(mediaClip.getUri())
          + ", isBlockageExamine "
          + selectionHelper.isBlockageExamine());
    } else {
      Logger.info(tag, "setExaminingClip, null examiningClip, isBlockageExamine "
          + selectionHelper.isBlockageExamine());
    }
  }

  private boolean isImportShowing() {
    return view.isFragmentAttached(VideoImportFragment.class);
  }

  /**
   * Returns just the helper's blockage flag; the examining clip is read only for the log line.
   */
  private boolean isExamineBlocked() {
    MediaClip mediaClip = selectionHelper.getExaminingClipMedia();
    if (mediaClip != null) {
      Logger.info(tag, "Blocking examine clip, index=" + selectionHelper.indexOfUri(mediaClip.getUri())
          + ", uri="
          + MediaUtils.getUriPath(mediaClip.getUri())
          + ", isBlockageExamine "
          + selectionHelper.isBlockageExamine()
      );
    } else {
      Logger.info(tag, "Blocking examine clip, clip == null, isBlockageExamine " +
          selectionHelper.isBlockageExamine());
    }

    return selectionHelper.isBlockageExamine();
  }

  /**
   * Puts the clip alone at player index 0 and seeks to its start, so the size callback reports
   * when it is ready, and the timeout covers the case where no callback comes. Nothing happens
   * while another examine holds the block or once the import screen is attached. A failure while
   * adding the clip is rethrown as AppErrorException.
   */
  private void examineClipInternal(MediaClip appendClip) {
    if (isExamineBlocked()) {
      return;
    }

    if (isImportShowing()) {
      Logger.info(tag, "block examine clip after show import, uri=" + appendClip.getUri());
      return;
    }

    setExaminingClip(appendClip);

    // The listener is registered before addClip so that callbacks caused by adding the clip reach
    // this delegate.
    videoPlayer.setSizeChangedListener(this);
    try {
      videoPlayer.addClip(appendClip, 0);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.error(tag, "initVideoPlayer occur exception", e);
      throw new AppErrorException(4107);
    }
    Logger.info(tag, "examineClipInternal, seek after initVideoPlayer, " +
        MediaUtils.getUriPath(appendClip.getUri())
    );

    videoPlayer.seekTo(0, 0L, true);
    postTimeout(getTimeoutDelay(appendClip));
  }

  /**
   * The current clip is read from the helper; when it is null, onExamineFinished still dispatches
   * the next examine.
   */
  @Override
  public void onSizeChanged(int code, int width, int height, int previewSize) {
    switch (code) {
      case 2:
      case 3:
      case 4:
        onExamineFinished(selectionHelper.getExaminingClipMedia());
        break;
      default:
        break;
    }
  }

  /**
   * Available selected entries move to the deselected list and the selection is emptied, so a
   * later delegate starts with nothing selected. Then a timeout is posted with the manager's
   * playback duration, and the total duration is shown.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    selectionHelper.releaseSelection();
    applyAllRunnable = null;
    postTimeout(clipManager.getPlaybackDuration());
    view.setDurationText(TimeFormatUtils.formatMillisWithDecimal(clipManager.getTotalDuration()));
  }


}
