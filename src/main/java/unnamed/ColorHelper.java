package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.mvp.view.SoundEffectView;

/**
 * Background screen: a plain colour (mode 1) or a picture from the gallery (mode 2) behind the
 * edited clip.
 */
public class ColorHelper extends BaseVideoPresenter {
    private final String tag = "ColorHelper";

    public ColorHelper(@NonNull Context context, @NonNull SoundEffectView view, @NonNull PatternPresenter presenter) {
        super(context, view, presenter);
    }

    public void selectColor(int color) {
        if (currentClip == null) {
            Logger.log(tag, "selectColor failed: currentClip == null");
            return;
        }
        currentClip.setBackgroundMode(1);
        currentClip.setBackgroundColor(color);
        // Mode 1 clears the picture path so the clip holds only its colour.
        currentClip.setBackground(null);
        model.refreshFrame();
    }

    public void selectImage(Uri uri) {
        if (currentClip == null || uri == null) {
            Logger.log(tag, "selectImage failed: currentClip or uri == null");
            return;
        }
        // Mode 2 keeps the clip's colour; only the mode and picture change.
        currentClip.setBackgroundMode(2);
        currentClip.setBackground(uri.getPath());
        model.refreshFrame();
    }

    public void applyAll() {
        if (currentClip == null) {
            Logger.log(tag, "applyAll failed: currentClip == null");
            return;
        }
        // Copies what the edited clip has now; no frame is refreshed here.
        copyBackgroundToAll();
    }
}
