/*
 * Lists installed, launchable apps that pass a target-SDK or private-flag test, for the
 * internal-audio screen. initViews relies on recyclerView, which initData binds, so initData must
 * have run first. initViews attaches an adapter that shares appList and starts loadInstalledApps.
 * That method scans PackageManager on a background thread, filters and sorts the apps by label,
 * then posts the result back through recyclerView. refreshList copies the result into appList, and
 * hideLoading switches the adapter to empty mode and pads the list when nothing qualified.
 */
package com.welrolin.screenrecorder.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.beans.AppInfo;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.AppListAdapter;

public class InternalAudioListActivity extends AppActivity implements View.OnClickListener {
    private View backIv;
    private View listContainer;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View loadingBar;
    private AppListAdapter adapter;
    /**
     * Read by the adapter and written only on the UI thread; the loader thread fills a separate
     * list whose contents are copied in here before the adapter is told to refresh.
     */
    private List<AppInfo> appList = new ArrayList<>(); // 需要加载的应用程序

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so that case
     * goes through the DisplayUtils helper. An Activity context launches directly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InternalAudioListActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void initViews() {
        layoutManager = new LinearLayoutManager(this);
        // The adapter holds this same list instance, so refreshList and hideLoading must mutate
        // appList in place. Assigning a new list to the field would leave the adapter showing the
        // old one.
        adapter = new AppListAdapter(this, appList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadInstalledApps();

        SharedPreferences prefs = PrefsUtils.getPrefs(this);
        // The flag is written every time the screen opens, whatever the load later finds.
        prefs.edit().putBoolean("HaveClickInternalAudioApp",true).apply();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_internal_audio_list;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        backIv = findViewById(R.id.back_iv);
        listContainer = findViewById(R.id.list_container);
        recyclerView = findViewById(R.id.recycler_view);
        loadingBar = findViewById(R.id.loading_bar);

        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();


        }
    }

    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        // The empty check must come before the padding below, which makes the list non-empty.
        boolean emptyMode = appList.isEmpty();
        adapter.setEmptyMode(emptyMode);

        // 空显示的时候需要填充足够的数据让列表铺满屏幕
        if (emptyMode) {
            int itemHeight = DisplayUtils.dpToPx(this, 60);
            // Worked example: a container 1200 px tall with 60 dp rows at density 3 (180 px each)
            // gives size 6. The loop runs 0..6 and adds 7 blank rows, one more than fits. Before
            // layout the height is 0, so a single row is added.
            int size = listContainer.getHeight() / itemHeight;
            for (int i = 0; i <= size; i++) {
                appList.add(new AppInfo("", null));
            }
            // Replacing the layout manager with one that refuses vertical scrolling keeps the
            // placeholder rows still.
            recyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    private void loadInstalledApps() {
        showLoading();
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                // loaded stays null when no packages come back. refreshList then leaves appList
                // untouched (empty), which leads to empty mode.
                List<AppInfo> loaded = null;
                if (!packages.isEmpty()) {
                    loaded = new ArrayList<>();
                    Iterator<PackageInfo> iterator = packages.iterator();
                    while (iterator.hasNext()) {
                        // When the activity is finishing, the thread exits without posting
                        // anything, so no view is touched after teardown.
                        if (isFinishing()) {
                            return;
                        }
                        ApplicationInfo ai = iterator.next().applicationInfo;
                        // An app is kept only if it has a launcher intent and isSystemApp rejects
                        // its flags. The rule below also drops one fixed package name.
                        if (!isSystemApp(ai.flags) && null != pm.getLaunchIntentForPackage(ai.packageName)) {
                            // 列入的条件：
                            //   1. targetSdk >= Q 或者 privateFlags 带有 0x8000000 标记
                            //   2. 排除 YouTube
                            if ((ai.targetSdkVersion >= Build.VERSION_CODES.Q || isPrivileged(ai)) && !"com.google.android.youtube".equals(ai.packageName)) {
                                CharSequence label = ai.loadLabel(pm);
                                Drawable icon = ai.loadIcon(pm);

                                AppInfo appInfo = new AppInfo(label.toString(), icon);
                                loaded.add(appInfo);
                            }
                        }
                    }

                }

                // 按照app名字排序
                if (loaded != null) {
                    // Comparison is case-insensitive, so "apple" sorts before "Banana".
                    Collections.sort(loaded, (b1, b2) -> compareByLabel(b1, b2));
                }
                final List<AppInfo> result = loaded;

                if (!isFinishing()) {
                    // The post runs refreshList on the UI thread, the only thread that writes
                    // appList.
                    recyclerView.post(() -> refreshList(result));
                }
            }

            private int compareByLabel(AppInfo lhs, AppInfo rhs) {
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }

            /**
             * 刷新显示
             */
            private void refreshList(List<AppInfo> result) {
                // This is checked again because the activity can finish between the post and its
                // run.
                if (isFinishing()) {
                    return;
                }
                if (result != null) {
                    appList.clear();
                    appList.addAll(result);
                }
                hideLoading();
                adapter.notifyDataSetChanged();
            }
        };
        thread.start();
    }

    /**
     * Reads the non-public privateFlags field by reflection and tests the 0x08000000 bit. Any
     * exception, such as a missing field or denied access, yields false, and the app then
     * qualifies only by targetSdkVersion.
     */
    private boolean isPrivileged(ApplicationInfo ai) {
        boolean privileged = false;
        try {
            Field flags = ApplicationInfo.class.getDeclaredField("privateFlags");
            if (flags != null) {
                int per = flags.getInt(ai);
                // 检查 privateFlags 中的 0x8000000 标记
                privileged = (per & 0x08000000) != 0;
            }

        } catch (Exception e) {
            return false;
        }
        return privileged;
    }

    /**
     * Returns true only when both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP are set. Flags with only
     * FLAG_SYSTEM give false, so such an app still passes the first test in loadInstalledApps.
     */
    private boolean isSystemApp(int flag) {
        if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
        return false;
    }



}
