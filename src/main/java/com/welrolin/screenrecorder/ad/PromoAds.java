/*
 * Builds self-promotion cards for other apps. Items come first from a remote JSON list fetched
 * through AdConfigUtil, then from three built-in apps that the remote list does not name. Apps
 * that are not installed go to availableItems and installed ones go to fallbackItems. createView
 * removes a random item from whichever list getItems returns, so each item is shown once until the
 * lists are refilled. Both lists are static and shared by all calls.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.AppUtils;
import com.welrolin.screenrecorder.utils.MiscUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdConfigUtil;

public class PromoAds {

    /**
     * Items whose app is not installed; these are offered first and removed as they are shown.
     */
    private static LinkedList<PromoItem> availableItems = new LinkedList<>();
    /**
     * Installed apps, used only when availableItems is still empty after a reload; shown items are
     * removed from this list too.
     */
    private static LinkedList<PromoItem> fallbackItems = new LinkedList<>();

    public static View createView(
            final Context context,
            int layoutId) {
        LinkedList<PromoItem> candidates = getItems(context);
        if (candidates.isEmpty()) {
            // Returns null when both lists are empty, so callers must handle a null view.
            return null;
        }

        // The list shrinks with each call; once availableItems is empty, the next call reloads it.
        final PromoItem item = candidates.remove(new Random().nextInt(candidates.size()));
        return bindView(item, context, layoutId);
    }

    private static View bindView(final PromoItem item, final Context context, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ImageView iconView = (ImageView)view.findViewById(R.id.admob_native_icon);
        TextView  titleView = (TextView)view.findViewById(R.id.admob_native_title);
        TextView  descView = (TextView)view.findViewById(R.id.admob_native_desc);
        TextView  actionView = (TextView)view.findViewById(R.id.admob_native_btn);

        // Remote items always have a non-null iconUrl, because optString defaults to "", so they
        // take the Glide path; built-in items have a null iconUrl and use iconRes.
        if(item.iconUrl!=null) {
            com.bumptech.glide.Glide.with(context).load(item.iconUrl).into(iconView);
        } else if(item.iconRes!=0) {
            iconView.setImageResource(item.iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView.setText(item.title);
        descView.setText(item.description);
        actionView.setText(item.installed ? "Open" : context.getString(R.string.install));

        View.OnClickListener openSomething = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String referrer = "&referrer=utm_source%3DXPlayer%26utm_medium%3DListAd";
                AppUtils.openAppStore(context,item.packageName, referrer);
            }
        };

        titleView.setOnClickListener(openSomething);
        descView.setOnClickListener(openSomething);
        iconView.setOnClickListener(openSomething);
        actionView.setOnClickListener(openSomething);

        // Marks the view by storing true under tagID_self_list_ad_flag.
        view.setTag(R.id.tagID_self_list_ad_flag,true);
        return view;
    }

    @NonNull
    private static LinkedList<PromoItem> getItems(Context context) {
        if (!availableItems.isEmpty())
            return availableItems;
        loadItems(context);
        if (!availableItems.isEmpty())
            return availableItems;
        return fallbackItems;
    }

    private static void loadItems(Context context) {
        // The first load, when fallbackItems is empty, keeps installed apps as fallbacks; later
        // reloads skip them so fallbackItems is not filled twice. With A not installed and B and C
        // installed, the first load gives available [A] and fallback [B, C]. After A is shown, the
        // reload adds only A again.
        boolean ignoreInstalledApps = !fallbackItems.isEmpty();
        Set<String> remoteApps = parseItems(context, ignoreInstalledApps);
        addDefaultItems(context, ignoreInstalledApps, remoteApps);
    }

    private static Set<String> parseItems(Context context, boolean ignoreInstalledApps){
        String jsonStr = AdConfigUtil.getPromoAppsJson(context);
        Set<String> remoteApps = new HashSet<>();
        if(TextUtils.isEmpty(jsonStr))
            return remoteApps;
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i=0;i<array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                PromoItem item = new PromoItem();
                item.packageName = object.optString("package","");
                item.installed = MiscUtils.isPackageEnabled(context, item.packageName);
                // The package is recorded before the skip, so addDefaultItems still leaves out a
                // built-in app listed remotely even when that app is installed and ignored here.
                remoteApps.add(item.packageName);
                if(ignoreInstalledApps && item.installed)
                    continue;

                item.title = object.optString("app_name","");
                item.description = object.optString("app_des","");
                item.iconUrl = object.optString("app_icon","");
                if(item.installed) {
                    fallbackItems.add(item);
                } else {
                    availableItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return remoteApps;
    }

    private static void addDefaultItems(Context context, boolean ignoreInstalledApps, Set<String> remoteApps) {
        // packages, titles, descriptions and iconRes are parallel arrays, where index i describes
        // one app. The loop runs over packages.length, so all four must keep the same length.
        String[] packages = new String[]
                {"mp3videoconverter.videotomp3.videotomp3converter", "video.player.videoplayer", "glitchvideoeditor.videoeffects.glitchvideoeffect"};
        String[] titles = new String[]
                {"Video to MP3 Converter", "XPlayer", "Glitch Video Effect"};

        String[] descriptions = new String[]
                {"Extract music from video, Easy & Fast.", "Clean, Powerful, Support All Format","100+ VHS, Glitch effects & filters."};

        int[] iconRes = new int[]{
                R.drawable.ic_video2mp3_logo,
                R.drawable.ic_xplayer,
                R.drawable.ic_video_glitch};

        for(int i=0;i<packages.length;i++) {
            PromoItem item = new PromoItem();
            item.packageName = packages[i];
            // The remote list takes precedence for any package it names, even if that remote entry
            // was skipped.
            if(remoteApps.contains(item.packageName))
                continue;
            item.installed = MiscUtils.isPackageEnabled(context, item.packageName);
            if(ignoreInstalledApps && item.installed)
                continue;

            item.title = titles[i];
            item.description = descriptions[i];
            item.iconRes = iconRes[i];

            if(item.installed) {
                fallbackItems.add(item);
            } else {
                availableItems.add(item);
            }
        }
    }

    /**
     * iconUrl is set only for remote items and iconRes only for built-in items; bindView uses
     * whichever one is present.
     */
    private static class PromoItem {
        private String packageName;
        private boolean installed;
        private String title;
        private String description;
        private String iconUrl;
        private int iconRes;
    }
}
