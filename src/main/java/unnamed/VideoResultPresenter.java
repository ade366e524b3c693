/*
 * On saveResult, copies the media clip manager's current track type into preferences, together
 * with its speed unless the track type is 7.
 */
package unnamed;

import androidx.annotation.NonNull;

public class VideoResultPresenter extends SimplePresenter<VideoResultView> {
    private final String tag = "VideoResultPresenter";

    private com.jalralin.instashot.common.MediaClipManager resultData;

    public VideoResultPresenter(@NonNull VideoResultView view) {
        super(view);
        resultData = com.jalralin.instashot.common.MediaClipManager.getInstance(appContext);
    }

    public void saveResult() {
        int ratio = resultData.getTrackType();
        // Speed is stored only for track types other than 7, while the track type is stored in
        // every case.
        if (ratio != 7) {
            float speed = (float) resultData.getSpeed();
            com.jalralin.instashot.data.AppPreferences.setSpeed(appContext, speed);
        }
        com.jalralin.instashot.data.AppPreferences.setTrackType(appContext, ratio);
    }

    @Override
    public String getTag() {
        return "VideoResultPresenter";
    }
}
