/*
 * Extends BaseVideoPresenter with applyAll, which logs and returns when currentClip is null and
 * does nothing further otherwise.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.mvp.view.SoundEffectView;

public class VideoPatternDelegate extends BaseVideoPresenter {
    private final String tag = "VideoPatternDelegate";
    public VideoPatternDelegate(@NonNull Context context, @NonNull SoundEffectView view, @NonNull PatternPresenter presenter) {
        super(context, view, presenter);
    }

    public void applyAll() {
        if (currentClip == null) {
            Logger.log(tag, "applyAll failed: currentClip == null");
            return;
        }
    }
}
