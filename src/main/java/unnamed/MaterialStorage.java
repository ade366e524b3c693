/*
 * Keeps a most-recent-first list of imported material file paths in a JSON file under the app's
 * save path, plus an in-memory list of selected paths, and reports changes to registered
 * MaterialListeners. addMaterial copies the source and updates the list on the calling thread.
 * Reload, remove and insert run on a lazily created single-thread executor and post their listener
 * calls to the main thread. The JSON file is read and written only under the class lock, so the
 * caller thread and the executor never interleave file access. Selection changes notify listeners
 * synchronously on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.MediaUtils;
import com.zenvafen.filepicker.entity.ImageItem;
import com.zenvafen.filepicker.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class MaterialStorage {
  private static MaterialStorage instance;
  private final String tag = "StorageMaterial";

  /**
   * Selected paths in selection order; toggleSelection never adds a path twice.
   */
  private List<String> selectedPaths = new ArrayList<>();
  /**
   * Notified from the last added to the first; addListener keeps null out.
   */
  private List<MaterialListener> listeners = new ArrayList<>();
  private final Handler mainHandler;
  /**
   * Created on first submit and discarded by shutdownExecutor, so a later submit starts a new
   * thread.
   */
  private ExecutorService executor;
  private String storageDir;

  private MaterialStorage(Context context) {
    mainHandler = new Handler(Looper.getMainLooper());
    // beside the other folders under the save path (MediaUtils.getStickerDir ...)
    storageDir = AppPreferences.getSavePath(context) + "/.material";
    // Created up front so the copied files and the JSON list have a folder to land in.
    new File(storageDir).mkdirs();
  }

  /**
   * Double-checked creation; the context is used only on the first call, to resolve the storage
   * folder.
   */
  public static MaterialStorage getInstance(Context context) {
    if (instance == null) {
      synchronized(MaterialStorage.class) {
        if (instance == null) {
          instance = new MaterialStorage(context);
        }
      }
    }

    return instance;
  }

  /**
   * Flips the path's membership and returns the new state: true when the path was just selected.
   */
  private boolean toggleSelection(String path) {
    if (path == null) {
      throw new NullPointerException("select, path == null");
    }

    if (selectedPaths.contains(path)) {
      selectedPaths.remove(path);
      return false;//deselect
    }

    selectedPaths.add(path);
    return true;//select
  }

  private String getMaterialListFilePath() {
    return storageDir + File.separator + "material.json";
  }

  /**
   * The name comes from the URI text between the separator and a dot; when that text is the whole
   * URI string, a timestamped name is used instead. The same URI therefore maps to the same path,
   * which lets addMaterial move a re-added item to the front instead of listing it twice.
   */
  private String buildMaterialPath(Uri dataUri) {
    String fileName = StringUtils.substringBetween(File.separator, dataUri.toString(), ".");
    if (TextUtils.equals(fileName, dataUri.toString())) {
      fileName = MediaUtils.buildTimestampedName("XRec_", ".Material", "");
    } else {
      fileName = "XRec_" + fileName + ".Material";
    }

    return storageDir + File.separator + fileName;
  }

  /**
   * Thread.interrupted() also clears the flag. A worker cancelled by the timeout watchdog
   * therefore drops its result instead of notifying listeners.
   */
  private void postToMain(Runnable runnable) {
    if (Thread.interrupted()) return;
    mainHandler.post(runnable);
  }

  @Nullable
  private <T> Future<T> submitWithTimeout(@NonNull Callable<T> callable, long timeoutMs, @Nullable Runnable timeoutTask) {
    long delayMs = (long) (timeoutMs * 0.95); //95%

    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }

    Future<T> future;
    try {
      future = executor.submit(callable);
    } catch (Exception e) {
      return null;
    }

    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (future.isDone() || future.isCancelled()) return;

        future.cancel(true);
        Logger.e(tag, "Async task is taking too long, cancel it!");
        if (timeoutTask != null) timeoutTask.run();
      }
    }, delayMs);

    return future;
  }

  // listener

  private void notifyMaterialsLoaded(List<String> dataList) {
    // Iterating backwards lets a listener remove itself during its callback without skipping the
    // next one.
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onMaterialsLoaded(dataList);
      }
    }
  }

  private void notifyMaterialAdded(List<String> dataList, String path) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onMaterialAdded(dataList, path);
      }
    }
  }

  private void notifyMaterialsRemoved(List<String> dataList, List<String> paths) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onMaterialsRemoved(dataList, paths);
      }
    }
  }

  private void notifyMaterialsInserted(List<String> dataList, List<String> insertPaths) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onMaterialsInserted(dataList, insertPaths);
      }
    }
  }

  private void notifyMaterialSelected(String path, int position) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onMaterialSelected(path, position);
      }
    }
  }

  private void notifyMaterialDeselected(String path, int position) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onMaterialDeselected(path, position);
      }
    }
  }

  private void notifySelectionCleared() {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      MaterialListener listener = listeners.get(i);
      if (listener != null) {
        listener.onSelectionCleared();
      }
    }
  }

  // public method

  public void addListener(MaterialListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public void removeListener(MaterialListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  /**
   * Reads the JSON file off the main thread and delivers the list through onMaterialsLoaded.
   */
  public void reloadMaterials() {
    submitWithTimeout(new Callable<Void>() {
      @Override
      public Void call() {
        final List<String> dataList = loadMaterialList();
        postToMain(new Runnable() {
          public void run() {
            notifyMaterialsLoaded(dataList);
          }
        });

        return null;
      }
    }, 30000L, null);
  }

  private void saveMaterialList(List<String> dataList) {
    String filePath = getMaterialListFilePath();

    JSONArray array = new JSONArray();
    for (String path : dataList) {
      array.put(path);
    }

    synchronized(MaterialStorage.class) {
      FileUtils.writeString(filePath, array.toString());
    }
  }

  /**
   * A missing or empty file gives an empty list, and unparsable JSON is logged and also yields an
   * empty list.
   */
  private List<String> loadMaterialList() {
    String filePath = getMaterialListFilePath();

    String json;
    synchronized(MaterialStorage.class) {
      json = FileUtils.readString(filePath);
    }

    List<String> dataList = new ArrayList<>();

    if (TextUtils.isEmpty(json)) {
      return dataList;
    }

    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        String path = array.optString(i);
        dataList.add(path);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return dataList;
  }

  /**
   * On the caller's thread, copies the URI content to the derived path. Only if the copy succeeds
   * and the file is an image does it move the path to the front of the list, save the list and
   * post onMaterialAdded. The path is returned even when copying or the image check fails.
   */
  public String addMaterial(Context context, final Uri data) {
    final String path = buildMaterialPath(data);
    try {
      if (MediaUtils.copyCloudUri(context, data, path) && ImageUtils.isImageFile(path)) {
        final List<String> dataList = this.loadMaterialList();
        if (dataList.contains(path)) {
          dataList.remove(path);
        }

        dataList.add(0, path);
        this.saveMaterialList(dataList);

        postToMain(new Runnable() {
          public void run() {
            notifyMaterialAdded(dataList, path);
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return path;
  }

  /**
   * Saves and notifies only if at least one path was stored. The main-thread step then drops the
   * paths from the selection and sends the original paths argument to listeners.
   */
  public void removeMaterials(final List<String> paths) {
    submitWithTimeout(new Callable<Void>() {
      @Override
      public Void call() {
        List<String> dataList = loadMaterialList();
        boolean removed = false;
        for (String path : paths) {
          // Once any path is found, removed stays true.
          if (dataList.remove(path) || removed) {
            removed = true;
          }
        }

        final List<String> list = dataList;
        if (removed) {
          saveMaterialList(list);

          postToMain(new Runnable() {
            public void run() {
              List<String> validPaths = new ArrayList<>(paths);
              for (String path : validPaths) {
                selectedPaths.remove(path);
              }

              notifyMaterialsRemoved(list, paths);
            }
          });
        }

        return null;
      }
    }, 30000L, null);
  }

  /**
   * Puts the given paths, in their given order, at the front of the stored list. As in
   * removeMaterials, saving and notifying happen only if at least one path was already stored, and
   * the whole selection is then cleared.
   */
  public void insertMaterials(final List<String> paths) {
    submitWithTimeout(new Callable<Void>() {
      @Override
      public Void call() {
        List<String> dataList = loadMaterialList();
        boolean removed = false;
        for (String path : paths) {
          if (dataList.remove(path) || removed) {
            removed = true;
          }
        }

        final List<String> list = dataList;
        if (removed) {
          list.addAll(0, paths);
          saveMaterialList(list);

          postToMain(new Runnable() {
            public void run() {
              selectedPaths.clear();
              notifyMaterialsInserted(list, paths);
            }
          });
        }

        return null;
      }
    }, 30000L, null);
  }

  public boolean isSelected(String path) {
    if (path == null) {
      throw new NullPointerException("isSelected, path == null");
    }

    return selectedPaths.contains(path);
  }

  /**
   * Copies the given paths in, so later changes to selectedList do not affect the selection.
   */
  public void resetSelection(List<String> selectedList) {
    selectedPaths.clear();
    selectedPaths.addAll(selectedList);
    Logger.log(tag, "resetSelect");
  }

  public boolean hasSelection() {
    return selectedPaths.size() > 0;
  }

  /**
   * Returns the live list, not a copy, so changes by the caller change the selection.
   */
  public List<String> getSelectedPaths() {
    return selectedPaths;
  }

  /**
   * Toggles path, then updates and notifies, with its index, every entry whose path matches. A
   * path absent from dataList is still toggled, but no listener is told.
   */
  public void selectMaterial(List<ImageItem> dataList, String path) {
    if (dataList == null) {
      throw new NullPointerException("select, list == null");
    }

    boolean selected = toggleSelection(path);
    Logger.log(tag, "select, path=" + path + ", isSelected=" + selected);

    for (int i = 0; i < dataList.size(); i++) {
      MediaItem item = dataList.get(i);
      if (TextUtils.equals(item.getPath(), path)) {
        item.setSelected(selected);
        if (selected) {
          notifyMaterialSelected(path, i);
        } else {
          notifyMaterialDeselected(path, i);
        }
      }
    }
  }

  /**
   * Listeners are notified even when nothing was selected.
   */
  public void clearSelection() {
    selectedPaths.clear();
    notifySelectionCleared();
  }

  /**
   * shutdownNow interrupts a running task; clearing the field makes the next submit build a new
   * executor.
   */
  public void shutdownExecutor() {
    try {
      if (executor != null) {
        executor.shutdownNow();
        executor = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(tag, "There was an exception while ending connection: " + e);
    }
  }
}
