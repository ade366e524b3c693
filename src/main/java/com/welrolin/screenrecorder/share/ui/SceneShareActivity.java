/*
 * Shows a custom share chooser for one or several recorded files. startShare packs a ShareContent,
 * plus a path list for several files, into the Intent. initData reads it back, and initViews
 * builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent. A worker thread then queries the matching
 * activities, sorts them by last use and trims them to a visible list before ShareDialog is shown
 * on the UI thread. The dialog calls onTargetChosen, onDismissed and onIdleCheck. Launching a
 * target attaches the file URIs, starts it, stores the launch time under its activity name and
 * finishes.
 */
package com.welrolin.screenrecorder.share.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.ShareProvider;
import com.welrolin.screenrecorder.activities.AppActivity;
import com.welrolin.screenrecorder.share.beans.ShareContent;
import com.welrolin.screenrecorder.share.beans.ShareTarget;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.Analytics;
import unnamed.ShareDialog;

public class SceneShareActivity extends AppActivity
{
    private ShareContent shareContent;
    private boolean hintShown;
    private boolean waitingForSelection;

    /**
     * Filled on the worker thread in initViews and read afterwards by the dialog and
     * onTargetChosen; the dialog is only built after the fill completes.
     */
    private List<ShareTarget> allTargets = new ArrayList<>();
    private List<ShareTarget> visibleTargets = new ArrayList<>();

    private ShareDialog shareDialog;
    private Intent shareIntent;
    private RelativeLayout container;

    private ArrayList<String> sharePaths;

    private TextView hintView;

    private String mimeType = "";

    /**
     * Single-file entry: the path goes into ShareContent, so initViews later chooses ACTION_SEND.
     * The description text depends only on whether the MIME type starts with "video/".
     */
    public static void startShare(Context context, String mimeType, String mediaPath)
    {
        Intent intent = new Intent(context, SceneShareActivity.class);
        ShareContent shareContent = new ShareContent(mimeType);

        if (mimeType.startsWith("video/"))
        {
            shareContent.setDescription(context.getString(R.string.share_video, context.getString(R.string.app_name)) + " " + "https://link.example/share");
        }
        else
        {
            shareContent.setDescription(context.getString(R.string.share_screenshot, context.getString(R.string.app_name)) + " " + "https://link.example/share");
        }

        shareContent.setFilePath(mediaPath);
        intent.putExtra("ShareContent", shareContent);

        // A non-Activity context cannot start an activity in an existing task, so
        // FLAG_ACTIVITY_NEW_TASK is set first.
        if (!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    /**
     * Multi-file entry: ShareContent keeps a null file path and the paths travel as a copied
     * ArrayList extra, which steers initViews to ACTION_SEND_MULTIPLE.
     */
    public static void startShare(Context context, String mimeType, Collection<String> mediaPathList)
    {
        Intent intent = new Intent(context, SceneShareActivity.class);
        ShareContent shareContent = new ShareContent(mimeType);

        if (mimeType.startsWith("video/"))
        {
            shareContent.setDescription(context.getString(R.string.share_video, context.getString(R.string.app_name)) + " " + "https://link.example/share");
        }
        else
        {
            shareContent.setDescription(context.getString(R.string.share_screenshot, context.getString(R.string.app_name)) + " " + "https://link.example/share");
        }

        intent.putStringArrayListExtra("SharePathList", new ArrayList<>(mediaPathList));
        intent.putExtra("ShareContent", shareContent);

        if (!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivityFromContext(context, intent);
        }
        else
        {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_scene_share;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState)
    {
        // The window is stretched to full screen and anchored at the top, so the dialog and hint
        // are laid out over the whole screen.
        getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        Intent intent = getIntent();
        shareContent = intent.getParcelableExtra("ShareContent");

        if (shareContent == null)
        {
            finish();
        }

        mimeType = shareContent.getMediaType();
        // Null for single-file launches, because only the collection variant of startShare puts
        // this extra.
        sharePaths = intent.getStringArrayListExtra("SharePathList");

        container = findViewById(R.id.container);
        hintView = findViewById(R.id.hint_tv);
    }

    @Override
    public void initViews()
    {
        // A non-empty single path wins; otherwise the path list must hold at least one entry, or
        // the activity closes without a chooser.
        if (!TextUtils.isEmpty(shareContent.getFilePath()))
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
        }
        else
        {
            if (sharePaths == null || sharePaths.isEmpty())
            {
                finish();
                return;
            }

            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        }

        // The same intent is both the query for matching activities and the intent later launched,
        // so type and text are set before the worker thread runs.
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent.getDescription());

        // Querying the package manager and loading labels and icons run off the main thread.
        // Creating and showing the dialog is posted back through hintView to the UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                loadShareTargets();
                buildVisibleTargets();

                hintView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The activity may have finished while the worker thread ran, and then no
                        // dialog is created.
                        if (isFinishing())
                        {
                            return;
                        }

                        shareDialog = new ShareDialog(SceneShareActivity.this, visibleTargets, false);
                        shareDialog.show();
                        showHint();
                    }
                });
            }
        }.start();
    }

    public void setHintBottomMargin(int bottomMargin)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
        params.bottomMargin = bottomMargin;
        hintView.setLayoutParams(params);
    }

    private void showHint()
    {
        // Puts the hint 16 dp above the dialog content. For example, a 600 px content height at a
        // density of 2 gives 600 + 32 = 632 px of bottom margin.
        setHintBottomMargin(shareDialog.getContentHeight() + DisplayUtils.dpToPx(this, 16.0F));
        // The hint appears after 1000 ms, only if the activity is still alive by then.
        container.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing() || container == null)
                {
                    return;
                }

                hintView.setVisibility(View.VISIBLE);
                hintView.setSelected(true);
            }
        }, 1000);
    }

    private void removeHint()
    {
        if (isFinishing() || container == null)
        {
            return;
        }

        container.removeView(hintView);
    }

    private void loadShareTargets()
    {
        if (allTargets == null)
        {
            return;
        }

        // Both lists are cleared so a repeated load does not duplicate entries.
        allTargets.clear();
        visibleTargets.clear();

        PackageManager pm = getPackageManager();
        // Matches against shareIntent, so only activities that accept this action and MIME type
        // are returned.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, 0);
        int size = resolveInfoList.size();

        for (int i = 0; i < size; i++)
        {
            ResolveInfo target = resolveInfoList.get(i);
            String pkgName = target.activityInfo.applicationInfo.packageName;
            // Entries from this package name are left out of the chooser.
            if ("com.welrolin.mountain.screenrecorder".equals(pkgName))
            {
                continue;
            }

            String actName = target.activityInfo.name;
            String label = target.loadLabel(pm).toString();
            Drawable icon = target.loadIcon(pm);

            ShareTarget shareTarget = new ShareTarget(pkgName, actName);
            shareTarget.setLabel(label);
            shareTarget.setIcon(icon);
            // Looks up the timestamp under the activity name, which is the same key launchTarget
            // writes after a launch.
            shareTarget.setLastUsedTime(getLastUsedTime(actName));

            allTargets.add(shareTarget);
        }

        // Sorts with ShareTarget.compareTo, so the most recently used targets come first.
        Collections.sort(allTargets);
    }

    private void buildVisibleTargets()
    {
        if (allTargets == null)
        {
            return;
        }

        // With more than 7 targets, the first 7 are shown plus a pinned "more" entry that has an
        // empty package and activity name, 8 entries in all. For example, 12 targets give 7 real
        // entries plus "more". With 7 or fewer targets, all of them are shown and there is no
        // "more" entry.
        if (allTargets.size() > 7)
        {
            for (int i = 0; i < 7; i++)
            {
                visibleTargets.add(allTargets.get(i));
            }

            ShareTarget moreTarget = new ShareTarget("", "");
            String label = getString(R.string.more);
            Drawable icon = getDrawable(R.drawable.ic_share_more);
            moreTarget.setLabel(label);
            moreTarget.setIcon(icon);
            moreTarget.setPinned(true);
            visibleTargets.add(moreTarget);
        }
        else
        {
            visibleTargets.addAll(allTargets);
        }
    }

    /**
     * Keyed by activity class name alone, read from PrefsUtils prefs with 0 when absent.
     */
    private long getLastUsedTime(String targetActivityName)
    {
        SharedPreferences sp = PrefsUtils.getPrefs(this);
        return sp.getLong(targetActivityName, 0);
    }

    /**
     * position indexes allTargets, not visibleTargets. This works because the first 7 visible
     * entries are allTargets 0 to 6 in the same order, and the full list shown after "more" is
     * allTargets itself.
     */
    public void onTargetChosen(int position, boolean isPinned, boolean more)
    {
        if (more)
        {
            waitingForSelection = true;
            shareDialog.showAllTargets(allTargets);
        }
        else
        {
            launchTarget(allTargets.get(position));
        }
    }

    private void launchTarget(ShareTarget shareTarget)
    {
        String pkgName = shareTarget.getPackageName();
        String actName = shareTarget.getActivityName();
        String label = shareTarget.getLabel();
        ComponentName componentName = new ComponentName(pkgName, actName);

        String filePath = shareContent.getFilePath();

        // One path is sent as a single EXTRA_STREAM Uri; a path list is sent as an ArrayList of
        // Uris, matching ACTION_SEND or ACTION_SEND_MULTIPLE chosen in initViews.
        if (!TextUtils.isEmpty(filePath))
        {
            shareIntent.putExtra(Intent.EXTRA_STREAM, ShareProvider.getShareUri(new File(filePath)));
        }
        else if (sharePaths != null && !sharePaths.isEmpty())
        {
            ArrayList<Uri> fileUris = new ArrayList<>(sharePaths.size());

            for (String sharePath : sharePaths)
            {
                fileUris.add(ShareProvider.getShareUri(new File(sharePath)));
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        }

        // setFlags replaces any earlier flags on the reused intent. The added MULTIPLE_TASK and
        // NEW_DOCUMENT flags then make the target open in its own task.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        flags |= Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        shareIntent.setFlags(flags);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // An explicit component sends the intent straight to the chosen activity, with no system
        // chooser.
        shareIntent.setComponent(componentName);

        try
        {
            startActivity(shareIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Analytics.logException(e);

            String failTips = getString(R.string.app_not_installed_title, label);
            ToastUtils.showToast(failTips);
        }

        // The timestamp is written whether or not the start succeeded, so the target ranks first
        // the next time the chooser opens.
        PrefsUtils.getPrefs(this).edit().putLong(actName, System.currentTimeMillis()).apply();
        finish();
    }

    /**
     * Called by the dialog when it closes; removes the hint and closes the activity.
     */
    public void onDismissed()
    {
        removeHint();
        waitingForSelection = false;
        finish();
    }

    /**
     * Once per activity, while the dialog is showing and the "more" entry exists (8 visible
     * entries), this opens the full target list as if "more" had been tapped. hintShown blocks any
     * repeat.
     */
    public void onIdleCheck()
    {
        if (isFinishing())
        {
            return;
        }

        if (!hintShown)
        {
            if (shareDialog == null || !shareDialog.isShowing())
            {
                return;
            }

            if (visibleTargets.size() >= 8)
            {
                hintShown = true;
                onTargetChosen(0, false, true);
            }
        }
    }

    /**
     * Dismisses the dialog so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (shareDialog != null)
        {
            shareDialog.dismiss();
        }
    }
}
