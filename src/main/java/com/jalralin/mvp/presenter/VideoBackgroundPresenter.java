/*
 * Edits the background of the clip being edited, covering colour, image, texture and gradient, and
 * lets the user drag and rotate it. Colour, image and texture requests go through ColorHelper and
 * TextureHelper, and the gradient is handled by VideoPatternDelegate. The presenter listens to
 * store downloads and to the category 7 background group, and reloads the list shown in the view
 * from the group keyed by the stored preference. onCreate builds the helpers and the drag filter
 * only when a clip is being edited. processApply and applyBackgroundToAllClips save the clip's
 * background colour and mode to preferences. onDestroy unregisters both listeners, turns looping
 * off and restarts playback from the selected clip.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.DisplayInfo;
import com.jalralin.instashot.fragment.video.VideoBackgroundFragment;
import com.jalralin.instashot.store.element.BackgroundElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.SoundEffectView;
import com.jalralin.utils.EdgeScrollFilter;
import com.jalralin.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorHelper;
import unnamed.OnlineColorClient;
import unnamed.PatternPresenter;
import unnamed.StoreElementDataListener;
import unnamed.StoreGroupListener;
import unnamed.StoreManager;
import unnamed.TextureHelper;
import unnamed.VideoPatternDelegate;

public class VideoBackgroundPresenter extends SingleClipEditPresenter<SoundEffectView>
        implements StoreElementDataListener, StoreGroupListener, PatternPresenter {

    private final StoreManager storeManager;
    /**
     * Category 7 is cast to OnlineColorClient; any other type registered there makes the
     * constructor throw ClassCastException.
     */
    private final OnlineColorClient backgroundStore;

    private ColorHelper colorHelper;
    private TextureHelper textureHelper;
    private VideoPatternDelegate gradientHelper;

    /**
     * Corrects drag deltas; its per-axis enabled flags drive the muted and looping flags of the
     * view during a drag and are cleared by onDragEnd.
     */
    private EdgeScrollFilter pointTransformer;

    public VideoBackgroundPresenter(@NonNull SoundEffectView effectView) {
        super(effectView);
        storeManager = StoreManager.getInstance();
        backgroundStore = (OnlineColorClient) storeManager.getCategory(7);
        storeManager.addDownloadListener(this);
        backgroundStore.addGroupListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);

        final MediaClip clip = getEditingClip();
        // If no clip is being edited, the helpers and pointTransformer stay null. The null checks
        // in the setters protect against this, but moveBackground and onDragEnd would still hit
        // the null pointTransformer.
        if (clip == null) {
            Logger.log("VideoBackgroundPresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }

        // Loops the preview while editing; onDestroy switches looping off again.
        if (playbackController != null) {
            playbackController.setLooping(true);
        }
        selectClip(getEditedClipIndex());

        colorHelper = new ColorHelper(appContext, view, this);
        textureHelper = new TextureHelper(appContext, view, this);
        gradientHelper = new VideoPatternDelegate(appContext, view, this);

        playbackController.requestRender();

        // Enabled only when the project holds more than one clip; with a single clip the option is
        // off.
        view.setSoundEnabled(mediaClipManager.getClipCount() > 1);

        // Built with 10 dp and 20 dp, converted to pixels for the current display.
        pointTransformer = new EdgeScrollFilter(MediaUtils.dpToPx(appContext, 10f),
                MediaUtils.dpToPx(appContext, 20f));

        loadBackgroundList();
    }

    private void loadBackgroundList() {
        List<BackgroundElement> list = queryBackgrounds(
                new String[]{AppPreferences.getBackgroundStoreKey(appContext)});
        view.showSoundItems(list);
    }

    /**
     * Concatenates the elements of each key in array order; a null array throws
     * IllegalArgumentException and an empty one gives an empty list.
     */
    private List<BackgroundElement> queryBackgrounds(String[] noStoreDatas) {
        if (noStoreDatas == null) {
            throw new IllegalArgumentException("ds == null");
        }
        List<BackgroundElement> list = new ArrayList<>();
        for (String data : noStoreDatas) {
            list.addAll(backgroundStore.getElements(data));
        }
        return list;
    }

    @Override
    public boolean processApply() {
        final MediaClip clip = getEditingClip();
        if (clip == null) {
            Logger.log("VideoBackgroundPresenter", "processApply failed: currentClip == null");
            return false;
        }
        // Switches back to the edited clip before its settings are saved.
        switchClip(getEditedClipIndex());

        saveClipSettings();
        view.removeFragment(VideoBackgroundFragment.class);
        return true;
    }

    /**
     * Stores the colour as both current and last background colour, together with the mode;
     * nothing is written when no clip is being edited.
     */
    private void saveClipSettings() {
        final MediaClip clip = getEditingClip();
        if (clip != null) {
            AppPreferences.setBackgroundColor(appContext, clip.getBackgroundColor());
            AppPreferences.setLastBackgroundColor(appContext, clip.getBackgroundColor());
            AppPreferences.setBackgroundMode(appContext, clip.getBackgroundMode());
        }
    }

    @Override
    public String getTag() {
        return "VideoBackgroundPresenter";
    }

    public void getPosition() {
        final MediaClip clip = getEditingClip();
        if (clip != null) {
            // The project ratio follows the clip's video ratio only when the clip is the first in
            // the list.
            if (mediaClipManager.indexOf(clip) == 0) {
                mediaClipManager.setRatio(clip.getVideoRatio());
            }
            applyTypeToClips(7);
            refreshFrame();
            view.showSoundIndex(-1);
        }
    }

    public void setColorIndex(int id) {
        if (colorHelper != null) {
            colorHelper.selectColor(id);
        }
    }

    public void setImageUri(Uri uri) {
        if (colorHelper != null) {
            colorHelper.selectImage(uri);
        }
    }

    public void setTextureIndex(int index) {
        if (textureHelper != null) {
            textureHelper.selectTexture(index);
        }
    }

    public void applyBackgroundToAllClips() {
        // Order matters: the edited clip is refreshed and saved first, then each helper present
        // copies its setting to all clips, and playback restarts from the edited clip.
        final int index = getEditedClipIndex();
        refreshClip(index);
        saveClipSettings();
        if (colorHelper != null) {
            colorHelper.applyAll();
        }
        if (textureHelper != null) {
            textureHelper.applyAll();
        }
        if (gradientHelper != null) {
            gradientHelper.applyAll();
        }
        startPlayFrom(index);
    }

    public void setRotation(float rotation) {
        final MediaClip clip = getEditingClip();
        if (clip != null) {
            clip.setRotation(rotation);
            playbackController.requestRender();
        }
    }

    public void moveBackground(float x, float y) {
        final MediaClip clip = getEditingClip();
        if (clip == null) {
            return;
        }

        // The centre is stored relative to the render rect, so it is scaled to pixels, corrected,
        // then divided back. Example: 0.5, 0.5 on a 1000x800 rect is 500, 400; a correction of 10,
        // -4 gives 510/1000 = 0.51 and 396/800 = 0.495.
        PointF center = clip.getCenter();
        center.x *= DisplayInfo.renderRect.width();
        center.y *= DisplayInfo.renderRect.height();

        PointF translated = pointTransformer.computeScrollCorrection(x, y, center.x, center.y);
        clip.setCenter((center.x + translated.x) / DisplayInfo.renderRect.width(),
                (center.y + translated.y) / DisplayInfo.renderRect.height());
        playbackController.requestRender();

        // Each flag is true while the filter has disabled the matching axis.
        view.setSoundMuted(!pointTransformer.isHorizontalEnabled());
        view.setSoundLooping(!pointTransformer.isVerticalEnabled());
    }

    public void onDragEnd() {
        // Clears the filter so the next drag starts without the previous one's axis state, and
        // clears both flags.
        pointTransformer.reset();
        view.setSoundMuted(false);
        view.setSoundLooping(false);
    }

    @Override
    public void onDataChanged(int category, List<StoreElement> elementList) {
        // Only category 7 changes affect the background list.
        if (category == 7) {
            loadBackgroundList();
        }
    }

    @Override
    public void onGroupLoaded(String key, List<BackgroundElement> albumList) {
        loadBackgroundList();
    }

    @Override
    public void onElementRemoved(StoreElement storeElement) {
        // ignored
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (playbackController != null) {
            playbackController.setLooping(false);
        }

        storeManager.removeDownloadListener(this);
        backgroundStore.removeGroupListener(this);

        // Resumes playback from the selected clip once the background editor closes.
        startPlayFrom(mediaClipManager.getSelectedIndex());
    }
}
