/*
 * Shows the stickers of one downloaded cloud pack in a three-column grid, or opens the store
 * detail page when the pack has no stickers yet. On view creation it restores the pack from saved
 * state if needed and reads the sticker list on an IO thread. Then, on the main thread, it either
 * fills the grid or registers for download events. When the matching pack finishes downloading,
 * onSuccess reloads and fills the grid. The pack survives recreation as an ID in the bundle plus
 * its JSON in app preferences, and the load subscription and download listener are released in
 * onDestroyView.
 */
package com.jalralin.instashot.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.bean.StoreStickerBean;
import com.jalralin.instashot.store.element.StoreElementPaths;
import com.jalralin.instashot.store.fragment.StoreStickerDetailFragment;
import com.jalralin.instashot.store.fragment.StoreStickerListFragment;
import com.jalralin.instashot.widget.HeaderGridView;
import com.welrolin.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Action;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.CloudStickerInfo;
import unnamed.CloudStickerManager;
import unnamed.SimpleStickerPresenter;
import unnamed.CloudStickerView;
import io.reactivex.ObservableEmitter;
import unnamed.FragmentVisibility;
import io.reactivex.schedulers.Schedulers;
import unnamed.IoUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import unnamed.RecentMediaItem;
import io.reactivex.functions.Consumer;

public class CloudStickerPanel extends BaseStickerPanel<CloudStickerView, SimpleStickerPresenter>
        implements CloudStickerManager.StickerDownloadListener, CloudStickerView {
    private final String logTag = "CloudStickerPanel";

    /**
     * Starts empty and is replaced, not appended to, when the pack's files are read; it is both
     * the grid's data and the source for taps.
     */
    @NonNull
    private List<RecentMediaItem> stickerInfos = new ArrayList<>();
    /**
     * True while no stickers are loaded; it decides whether the grid or the store page is shown.
     */
    protected boolean stickerListEmpty;

    private StoreStickerBean stickerBean;
    /**
     * Boxed so that null means no hint has been set yet; isUserVisible then falls back to the
     * fragment's own value.
     */
    private Boolean userVisibleHint;
    private Disposable loadDisposable;

    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected SimpleStickerPresenter createPresenter(@NonNull CloudStickerView view) {
        return new SimpleStickerPresenter(view);
    }

    public void setStickerBean(StoreStickerBean bean) {
        this.stickerBean = bean;
    }

    /**
     * Reads info.json in the pack folder as a JSON array of file names and builds one item per
     * name, prefixed with the folder path and tagged with the pack type. A missing file or
     * unreadable text gives an empty list, and malformed JSON keeps the items built before the
     * error. Example: folder path P with array ["a.png","b.png"] gives items P/a.png and P/b.png.
     */
    private static List<RecentMediaItem> loadCloudStickers(String folder, int index) {
        List<RecentMediaItem> stickers = new ArrayList<>();
        String path = StoreElementPaths.getStickerFolder(AppContext.get(), folder);
        File infoFile = new File(path + "/info.json");
        if (infoFile.exists()) {
            String info = IoUtils.readFileToString(infoFile, "utf-8");
            if (info != null) {
                try {
                    JSONArray array = new JSONArray(info);
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        CloudStickerInfo item = new CloudStickerInfo();
                        item.setStickerType(index);
                        item.setPath(path + "/" + array.getString(i));
                        stickers.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return stickers;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisibleHint = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // Opens the store only once the view exists and the pack has turned out empty; before
        // that, the result handler in onViewCreated makes the same check.
        if (isVisibleToUser && getView() != null && stickerListEmpty) {
            showStoreFragment();
        }
    }

    private boolean isUserVisible() {
        return userVisibleHint == null ? super.getUserVisibleHint() : userVisibleHint;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.stickerGridView = (HeaderGridView) view.findViewById(R.id.sticker_gridView);

        // Restoring and loading run on an IO thread because they read preferences and files; the
        // result is handled on the main thread.
        loadDisposable = Observable.create(new ObservableOnSubscribe<List<RecentMediaItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecentMediaItem>> e) {
                Logger.info(logTag, "initCloudStickerModel start...");
                restoreStickerBean(savedInstanceState);
                ensureStickersLoaded();
                e.onNext(stickerInfos);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<List<RecentMediaItem>>() {
              @Override
              public void accept(List<RecentMediaItem> stickers) {
                  // An empty pack waits for its download through the listener instead of showing
                  // an empty grid.
                  if (!stickerListEmpty) {
                      showStickers();
                  } else {
                      CloudStickerManager.getInstance().addListener(CloudStickerPanel.this);
                  }

                  if (stickerListEmpty && isUserVisible()) {
                      showStoreFragment();
                  }
                  Logger.info(logTag, "initCloudStickerModel finished...");
              }
          }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) {
                  Logger.error(logTag, "构建云端贴纸模型抛出异常", throwable);
              }
          }, new Action() {
              @Override
              public void run() {
              }
          });
    }

    @Override
    public void onStart(String packageID) {
    }

    @Override
    public void onProgress(String packageID, int progress) {

    }

    /** The pack's download fills the panel. */
    @Override
    public void onSuccess(String packageID) {
        // Only the download of this panel's own pack counts, and only while the view exists.
        if (stickerBean != null && TextUtils.equals(stickerBean.id, packageID) && getView() != null) {
            ensureStickersLoaded();
            if (!stickerListEmpty) {
                showStickers();
            }
        }
    }

    private void showStickers() {
        // Each call builds a new adapter over the current list and routes taps to onItemClick in
        // the base class.
        int column = 3;
        stickerGridView.setNumColumns(column);
        com.jalralin.instashot.adapter.commonadapter.StickerGridAdapter adapter = new com.jalralin.instashot.adapter.commonadapter.StickerGridAdapter(AppContext.get(), stickerInfos);
        stickerGridView.setAdapter(adapter);
        stickerGridView.setOnItemClickListener(CloudStickerPanel.this);
    }

    @Override
    public void onFailure(String packageID) {
    }

    private void ensureStickersLoaded() {
        if (stickerBean == null) return;
        // Files are read only while the list is empty, so a loaded pack is not read again; a pack
        // that is not ready leaves the list empty.
        if (stickerInfos.isEmpty() && CloudStickerManager.isStickerReady(context, stickerBean)) {
            stickerInfos = loadCloudStickers(stickerBean.folderName, stickerBean.stickerType);
        }
        stickerListEmpty = stickerInfos.isEmpty();
    }

    private void restoreStickerBean(@Nullable Bundle savedInstanceState) {
        try {
            // A bean already set through setStickerBean wins; only a recreated panel without one
            // restores it.
            if (savedInstanceState != null && stickerBean == null) {
                String packageID = savedInstanceState.getString("packageID", "");
                // The bundle holds only the ID; onSaveInstanceState stores the full JSON in
                // preferences under that ID.
                String storeJson = AppPreferences.get(context).getString(packageID, "");
                if (!TextUtils.isEmpty(storeJson)) {
                    Logger.info(logTag, "restore storeStickerBean from bundle");
                    stickerBean = StoreStickerBean.fromJson(new JSONObject(storeJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.info(logTag, "restore storeStickerBean occur exception");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && stickerBean != null) {
            outState.putString("packageID", stickerBean.packageId);
            AppPreferences.get(context).edit().putString(stickerBean.packageId, stickerBean.json).apply();
        }
    }

    protected void showStoreFragment() {
        // Returns early if a store page is already shown, so copies do not stack, or if the parent
        // StickerFragment is closing.
        if (FragmentVisibility.isFragmentShown(activity, StoreStickerDetailFragment.class)) {
            return;
        }
        if (FragmentVisibility.isFragmentShown(activity, StoreStickerListFragment.class)) {
            return;
        }
        if (getParentFragment() instanceof StickerFragment
            && ((StickerFragment)getParentFragment()).isClosing) {
            return;
        }
        // Committing with state loss allowed avoids an exception after state is saved, and the
        // back-stack entry lets Back close the store page.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out, com.jalralin.instashot.R.anim.bottom_in, com.jalralin.instashot.R.anim.bottom_out)
                .replace(R.id.full_screen_fragment_container, new StoreStickerDetailFragment().configure(stickerBean, true, true), StoreStickerDetailFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a pending load result from reaching the destroyed grid.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The listener is added only when the list was empty, but it is removed in every case.
        CloudStickerManager.getInstance().removeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emoji_sticker_layout;
    }

    @Override
    protected String getStickerGroupName(int position) {
        // The pack's folder name is the tracking group; "CloudSticker" is used while no pack is
        // set.
        return stickerBean != null ? stickerBean.folderName : "CloudSticker";
    }

    @Override
    protected RecentMediaItem getStickerInfo(int position) {
        // Out-of-range taps give null, which onStickerSelected ignores.
        if (position >= 0 && position < stickerInfos.size()) {
            return stickerInfos.get(position);
        }
        return null;
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }
}
