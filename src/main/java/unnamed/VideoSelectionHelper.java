/*
 * A single shared store for clip selection. selectedClips holds the current picks in order.
 * deselectedClips keeps examined entries that were unselected, so reselecting a URI reuses its
 * result. The examining clip and the blockage flag track the one examine in progress. Entries are
 * matched by Uri.equals, and both lists are saved to and restored from AppPreferences as Gson
 * JSON.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.MediaUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoSelectionHelper {

  private final String tag = "VideoSelectionHelper";

  /**
   * Holds entries that were available when they were deselected or released. toggleClip looks here
   * so that a reselected URI keeps its clip info.
   */
  private List<MediaClipInfo> deselectedClips;
  /**
   * Holds the current selection in the order clips were picked; indices into it drive the
   * delegate's progress readout and logs.
   */
  private List<MediaClipInfo> selectedClips;

  /**
   * While this is true, the delegate's examineClipInternal starts no new examine.
   */
  private boolean blockageExamine = false;
  private Gson gson;
  /**
   * The clip currently loaded into the player for examining, or null when no examine is running.
   */
  private MediaClip examiningClip;

  private VideoSelectionHelper() {

    deselectedClips = new ArrayList<>();
    selectedClips = new ArrayList<>();
    // Passing modifiers replaces Gson's default exclusion of transient and static fields, so final
    // fields are skipped as well; Uri values go through UriJsonAdapter.
    gson = new GsonBuilder()
        .registerTypeAdapter(Uri.class, new UriJsonAdapter())
        .excludeFieldsWithModifiers(
            java.lang.reflect.Modifier.FINAL,
            java.lang.reflect.Modifier.TRANSIENT,
            java.lang.reflect.Modifier.STATIC)
        .create();
  }

  private static VideoSelectionHelper instance;

  /**
   * Created lazily on first use; every caller gets the same selection state.
   */
  public static VideoSelectionHelper getInstance() {
    if (instance == null) {
      synchronized (VideoSelectionHelper.class) {
        if (instance == null) {
          instance = new VideoSelectionHelper();
          Logger.info(instance.tag, "getInstance");
        }
      }
    }

    return instance;
  }

  /**
   * Calls refreshClipInfo on the match before returning it; returns null if the URI was never
   * kept.
   */
  private MediaClipInfo findInDeselected(Uri uri) {
    for (MediaClipInfo item : deselectedClips) {
      if (item.uri.equals(uri)) {
        item.refreshClipInfo();
        return item;
      }
    }
    return null;
  }

  /**
   * Returns the first unexamined entry in selection order, or null when every entry has been
   * examined.
   */
  MediaClipInfo getExaminingItem() {
    for (MediaClipInfo p : selectedClips) {
      if (p.isUnexamined()) {
        return p;
      }
    }

    return null;
  }

  public MediaClipInfo findSelectedClip(Uri uri) {
    for (MediaClipInfo p : selectedClips) {
      if (p.uri.equals(uri)) {
        return p;
      }
    }
    return null;
  }

  public int indexOfClip(MediaClipInfo mediaClipWrapper) {
    return selectedClips.indexOf(mediaClipWrapper);
  }

  /**
   * Returns null outside 0..size-1 instead of throwing.
   */
  public MediaClipInfo getClipAt(int clipIndex) {
    if (clipIndex >= 0 && clipIndex < selectedClips.size()) {
      return selectedClips.get(clipIndex);
    } else {
      return null;
    }
  }

  /**
   * Returns -1 when the URI is not selected; used in log lines.
   */
  public int indexOfUri(Uri uri) {
    for (int i = 0; i < selectedClips.size(); i++) {
      if (selectedClips.get(i).uri.equals(uri)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Builds a new list on each call, holding only available entries and keeping their selection
   * order.
   */
  public List<MediaClipInfo> getExaminedClips() {
    List<MediaClipInfo> items = new ArrayList<>();
    for (MediaClipInfo item : selectedClips) {
      if (item.isAvailable()) {
        items.add(item);
      }
    }
    return items;
  }

  public int getSelectedCount() {
    return selectedClips.size();
  }


  /**
   * Each list is written only when it is non-empty, and the bundle is not used. Serialization
   * errors are printed and swallowed.
   */
  public void saveSelection(Context context,Bundle bundle) {
    Logger.info(tag, "onSaveInstanceState");
    try {
      if (deselectedClips != null && deselectedClips.size() > 0) {
        Type deToken = new TypeToken<List<MediaClipInfo>>() {
        }.getType();
        String deJson = gson.toJson(deselectedClips, deToken);
        AppPreferences.setDeselectedClipsJson(context, deJson);
      }

      if (selectedClips != null && selectedClips.size() > 0) {
        Type seToken = new TypeToken<List<MediaClipInfo>>() {
        }.getType();
        String seJson = gson.toJson(selectedClips, seToken);
        AppPreferences.setSelectedClipsJson(context, seJson);
      }
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
  }
  /**
   * Each list is replaced only when its stored JSON is non-empty. The stored JSON is cleared in
   * finally, so a save is restored at most once, even if parsing fails.
   */
  public void restoreSelection(Context context,Bundle bundle) {
    Logger.info(tag, "onRestoreInstanceState");
    try {
      String deJson = AppPreferences.getDeselectedClipsJson(context);
      String seJson = AppPreferences.getSelectedClipsJson(context);

      if (!TextUtils.isEmpty(deJson)) {
        deselectedClips.clear();
        deselectedClips.addAll(gson.fromJson(
            deJson, new TypeToken<List<MediaClipInfo>>() {
            }.getType()));
      }

      if (!TextUtils.isEmpty(seJson)) {
        selectedClips.clear();
        selectedClips.addAll(gson.fromJson(
            seJson, new TypeToken<List<MediaClipInfo>>() {
            }.getType()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AppPreferences.setDeselectedClipsJson(context, null);
      AppPreferences.setSelectedClipsJson(context, null);
    }
  }


  MediaClip getExaminingClipMedia() {
    return examiningClip;
  }

  void setExaminingItem(MediaClip item) {
    examiningClip = item;
  }

  boolean isBlockageExamine() {
    return blockageExamine;
  }

  public void setBlockageExamine(boolean blockageExamine) {
    this.blockageExamine = blockageExamine;
    Logger.info(tag, "setBlockageExamine, blockageExamine=" + blockageExamine);
  }

  /**
   * -1 is the failure mark set by the delegate's onExamineError.
   */
  int countErrorClips() {
    int errorCount = 0;
    for (MediaClipInfo item : selectedClips) {
      if (item.examineResponse == -1) {
        errorCount++;
      }
    }
    return errorCount;
  }

  int countExaminingClips() {
    int examiningCount = 0;
    for (MediaClipInfo item : selectedClips) {
      if (item.isUnexamined()) {
        examiningCount++;
      }
    }
    return examiningCount;
  }

  /**
   * Also returns true for an empty selection.
   */
  boolean allClipsExamined() {
    for (MediaClipInfo item : selectedClips) {
      if (item.isUnexamined()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Includes only file-path URIs, converted to paths; other URIs are left out.
   */
  List<String> getSelectedPaths() {
    List<String> uris = new ArrayList<>();
    for (MediaClipInfo item : selectedClips) {
      if (MediaUtils.isFilePath(item.uri.toString())) {
        uris.add(MediaUtils.getUriPath(item.uri));
      }
    }

    return uris;
  }

  public boolean hasSelectedClips() {
    return selectedClips.size() > 0;
  }

  boolean isClipSelected(Uri uri) {
    for (MediaClipInfo p : selectedClips) {
      if (p.uri.equals(uri)) {
        return true;
      }
    }
    return false;
  }
  /**
   * Selecting reuses a kept entry, removing it from deselectedClips, or creates one with the given
   * index. Deselecting keeps an available entry, copying it into an existing kept entry for the
   * same URI instead of adding a duplicate; unavailable entries are dropped. Example: select A,
   * examine it, deselect it, and select it again, and A returns with its result.
   */
  void toggleClip(Uri clipUri, int clipIndex) {
    MediaClipInfo item = findSelectedClip(clipUri);

    if (item == null) {
      item = findInDeselected(clipUri);
      if (item == null) {
        item = new MediaClipInfo();
        item.uri = clipUri;
        item.clipIndex = clipIndex;
      } else {
        deselectedClips.remove(item);
      }

      selectedClips.add(item);
    } else {
      MediaClipInfo existWrapper = findInDeselected(clipUri);
      if (item.isAvailable()) {
        if (existWrapper != null) {
          existWrapper.copyFrom(item);
        } else {
          deselectedClips.add(item);
        }
      }

      selectedClips.remove(item);
    }
  }
  void logClips() {
    for (int i = 0; i < selectedClips.size(); i++) {
      Logger.info(tag, "index=" + i + ", clip=" + selectedClips.get(i));
    }
  }

  /**
   * Available entries are kept unless an entry with the same URI is already kept. The selection is
   * then emptied and the examine state is reset.
   */
  public void releaseSelection() {
    for (MediaClipInfo item : selectedClips) {
      if (item != null && item.isAvailable() && findInDeselected(item.uri) == null) {
        deselectedClips.add(item);
      }
    }
    selectedClips.clear();
    examiningClip = null;
    blockageExamine=false;
    Logger.info(tag, "destroy selected clips");
  }

}
