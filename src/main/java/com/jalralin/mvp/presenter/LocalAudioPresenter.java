/*
 * Plays local audio files picked from a list and keeps the view's list and playback indicator in
 * step. Each resume starts an AudioLoader that calls back onMediaLoaded, which flattens the
 * grouped results behind a header item and hands them to the view. One AudioPlayer, created in the
 * constructor and released in onDestroy, reports back through onPlaybackCompleted.
 * processSelectedItem either toggles the current track or switches to a new one by comparing the
 * path with selectedPath. Each playback change is paired with view.showFilterError: 2 after a
 * pause and 3 after a start.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.gallery.provider.AudioLoader;
import com.jalralin.gallery.provider.AudioFolderScanner;
import com.jalralin.instashot.data.MediaItem;
import com.jalralin.mvp.view.LocalAudioView;
import com.jalralin.playback.AudioPlayer;
import com.jalralin.utils.FileUtils;

import unnamed.BasePresenter;

public class LocalAudioPresenter
    extends BasePresenter<LocalAudioView>
    implements AudioLoader.Callback, AudioPlayer.PlaybackListener
{

    private AudioPlayer player;
    private String selectedPath;
    private int selectedIndex;

    public LocalAudioPresenter(@NonNull LocalAudioView localAudioView)
    {
        super(localAudioView);
        // -1 means no selection; onCreate only shows an item when the index is not -1, and
        // onRestoreInstanceState falls back to -1 when the key is missing.
        selectedIndex = -1;
        // The player lives for the whole presenter and is released only in onDestroy.
        player = new AudioPlayer();
        player.initialize();
        player.setPlaybackListener(this);
    }

    @Override
    public String getTag()
    {
        return "LocalAudioPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle1)
    {
        super.onCreate(intent, bundle, bundle1);
        if (selectedIndex != -1)
        {
            view.showFilterItem(selectedIndex);
        }
        view.showFilterError(2);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (player != null)
        {
            player.release();
            view.showFilterError(2);
        }
    }

    @Override
    public void onMediaLoaded(TreeMap<String, List<MediaItem>> treemap)
    {
        // Results that arrive while the view is being removed are dropped, so nothing is pushed
        // into a view that is going away.
        if (view.isRemoving())
        {
            return;
        }
        if (treemap == null)
        {
            return;
        }
        List<MediaItem> list = new ArrayList<>();
        // Header item placed before the loaded entries
        list.add(new MediaItem(null, 101));
        // TreeMap iterates in key order, so groups are appended in sorted key order and each keeps
        // its own item order; {"a":[x], "b":[y,z]} becomes [header, x, y, z].
        for (Map.Entry<String, List<MediaItem>> entry : treemap.entrySet())
        {
            list.addAll(entry.getValue());
        }
        view.showFilterItems(list);
        // Re-applies the stored selection after the list is replaced; with no selection this
        // passes -1.
        view.updateFilterRange(selectedIndex, 0);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (player != null)
        {
            player.pause();
            view.showFilterError(2);
        }
    }

    @Override
    public void onPlaybackCompleted()
    {
        view.showFilterError(2);
        // Rewinding to 0 means the next start in processSelectedItem replays the same file from
        // its beginning.
        player.seekTo(0L);
    }

    @Override
    public void onPlaybackPrepared()
    {
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // A missing key yields -1, the no-selection value.
        selectedIndex = bundle.getInt("mCurrentSelectedItem", -1);
    }

    @Override
    public void onResume()
    {
        // After the base resume, a fresh loader is started, so the list is rebuilt each time the
        // screen comes back; its results arrive through onMediaLoaded.
        super.onResume();
        (new AudioLoader(appContext, new AudioFolderScanner(), this)).start();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Stores view.getFilterCount() under the key that onRestoreInstanceState reads back into
        // selectedIndex.
        bundle.putInt("mCurrentSelectedItem", view.getFilterCount());
    }

    public void pausePlayback()
    {
        // The isPlaying guard means the view is told only about a pause that actually happened.
        if (player.isPlaying())
        {
            player.pause();
            view.showFilterError(2);
        }
    }

    public void processSelectedItem(String path)
    {
        // Logging is wrapped so that a failure while reading the file size cannot stop the
        // selection from being handled.
        try
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("processSelectedItem, playBackPath=");
            stringbuilder.append(path);
            stringbuilder.append(", fileSize=");
            stringbuilder.append(FileUtils.getFileLength(path));
            Logger.info("LocalAudioPresenter", stringbuilder.toString());
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        // The same path as last time toggles playback: playing pauses, and paused resumes from the
        // current position.
        if (TextUtils.equals(selectedPath, path))
        {
            if (player.isPlaying())
            {
                player.pause();
                view.showFilterError(2);
            } else
            {
                player.start();
                view.showFilterError(3);
            }
        } else
        {
            // A different path loads the new file with the fixed range passed here and starts it,
            // replacing whatever was playing.
            player.setDataSource(path, 0L, 36000000000L);
            player.start();
            view.showFilterError(3);
        }
        // Recorded after either branch, so the next call with the same path toggles instead of
        // reloading.
        selectedPath = path;
    }
}
