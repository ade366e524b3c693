/*
 * Image-editing draft whose JSON is kept in AppPreferences when saving. When needRestoreFromGc
 * reports a restore, the JSON is written back to the draft file for open to read. open checks that
 * the container and image configs carry JSON, gathers grid, background, text, sticker and
 * animation items, and drops invalid legacy items. It then restores the items into the item
 * manager and reports a result code. discard clears the file, the stored count and the stored
 * JSON.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.exception.CreateImageDraftException;
import com.jalralin.exception.OpenImageDraftException;
import com.jalralin.instashot.common.ProjectData;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.workspace.config.ImageProjectProfile;

import unnamed.WorkspaceData;
import unnamed.WorkspaceReporter;

/**
 * Encapsulate the data and operation of the picture editing state draft.
 */
public class ImageWorkspace extends BaseWorkspace<ImageProjectProfile> {

    private void reportOpenError(Throwable error) {
        OpenImageDraftException e = new OpenImageDraftException("Open image workspace occur exception", error);
        Logger.logError("ImageWorkspace", e.getMessage(), error);
        WorkspaceReporter.reportResult(true, -1006);
    }

    private void reportCreateError(Throwable error) {
        CreateImageDraftException e = new CreateImageDraftException(
                "create Image workspace failed, occur exception", error);
        Logger.logError("ImageWorkspace", e.getMessage(), error);
        WorkspaceReporter.reportFailure(false, -1005);
    }

    @Override
    public boolean needRestoreFromGc(Context context) {
        boolean need = super.needRestoreFromGc(context);
        if (need) {
            String imageDraftJson = AppPreferences.getImageDraftJson(this.context);
            // An empty stored JSON leaves the draft file untouched.
            if (!TextUtils.isEmpty(imageDraftJson)) {
                FileUtils.writeText(draftPath, imageDraftJson);
            }
        }
        return need;
    }

    /**
     * @return The code is the failure code, the value greater than 0 means the operation was successful
     */
    @Override
    public int open() {
        // super.open reads the draft file into profile; the checks below then set the result code.
        super.open();
        try {
            // Returns -1000 without container JSON and -1001 without image JSON. Any exception
            // after that gives -1006 through reportOpenError.
            if (profile.containerConfig == null || TextUtils.isEmpty(profile.containerConfig.configJson)) {
                Logger.log("ImageWorkspace", "Open image workspace failed: mContainerConfig == null || mConfigJson == null");
                WorkspaceReporter.reportResult(false, -1000);
                return -1000;
            }

            if (profile.imageConfig == null || TextUtils.isEmpty(profile.imageConfig.configJson)) {
                Logger.log("ImageWorkspace", "Open image workspace failed: mImageConfig == null || mConfigJson == null");
                WorkspaceReporter.reportResult(false, -1001);
                return -1001;
            }
            WorkspaceData data = new WorkspaceData();
            data.gridImageItems = profile.imageConfig.getImages();
            data.gridContainerItem = profile.containerConfig.getContainer();
            data.backgroundItem = profile.backgroundConfig.getBackground();
            data.textItems = profile.textConfig.getTextItems();
            data.stickerItems = profile.stickerConfig.getItems();
            data.animationItems = profile.animationConfig.getItems();
            // Invalid legacy items are removed before resetItemState runs, so only surviving items
            // are reset and handed to the item manager.
            upgradeLegacyItems(data, profile.version, contentVersion);
            resetItemState(data);
            // Ratio and collage mode go to AppPreferences, not into the item manager.
            AppPreferences.setImageRatio(context, profile.imageRatio);
            AppPreferences.setCollageMode(context, profile.isCollageMode);

            itemManager.restoreFromSavedState(context, data);
            itemManager.setNonImageItemsVisible(true);
        } catch (Throwable e) {
            e.printStackTrace();
            reportOpenError(e);
            return -1006;
        }
        // reportResult gets false here, while the video workspace passes true.
        WorkspaceReporter.reportResult(false, 1);
        return 1;
    }

    @Override
    public boolean saveDraft(ProjectData editInfo) {
        super.saveDraft(editInfo);
        try {
            // On success only the preferences copy is updated; the file is written from it later
            // in needRestoreFromGc. When applyDraft returns false, both copies are removed, so
            // nothing is left to restore.
            if (profile.applyDraft(context, editInfo)) {
                String json = gson.toJson(profile);
                AppPreferences.setImageDraftJson(context, json);
            } else {
                FileUtils.deleteFile(draftPath);
                AppPreferences.setImageDraftJson(context, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reportCreateError(e);
            return false;
        }
        return true;
    }

    @Override
    public void discard() {
        super.discard();
        // Setting the count to -1 makes needRestoreFromGc return false until the next save.
        AppPreferences.setImageGcItemCount(context, -1);
        AppPreferences.setImageDraftJson(context, null);
    }

}
