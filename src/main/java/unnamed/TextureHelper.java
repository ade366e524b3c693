/*
 * Applies store backgrounds to the clip being edited, using fields inherited from
 * BaseVideoPresenter. selectTexture finds the element at the tapped index in category 7's list. It
 * then gives the clip a colour background in that element's first colour and redraws the frame.
 * applyAll copies the current clip's background to the other clips through the base class.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.BackgroundElement;
import com.jalralin.mvp.view.SoundEffectView;

import java.util.List;

/**
 * Background screen: one of the store's backgrounds (category 7, the list the screen shows) behind
 * the edited clip, drawn in its first colour.
 */
public class TextureHelper extends BaseVideoPresenter {
    private final String tag = "TextureHelper";

    public TextureHelper(@NonNull Context context, @NonNull SoundEffectView view, @NonNull PatternPresenter presenter) {
        super(context, view, presenter);
    }

    public void selectTexture(int index) {
        // The list is read fresh on each call, keyed by the background store key in the
        // preferences.
        OnlineColorClient store = (OnlineColorClient) StoreManager.getInstance().getCategory(7);
        List<BackgroundElement> list = store.getElements(AppPreferences.getBackgroundStoreKey(context));
        // Checked before list.get, so a missing clip or a bad index logs and returns instead of
        // throwing; with five elements, index 5 fails.
        if (currentClip == null || index < 0 || index >= list.size()) {
            Logger.log(tag, "selectTexture failed: no clip or index " + index);
            return;
        }
        BackgroundElement element = list.get(index);
        // An element without colours is skipped without a log entry.
        if (element.colors == null || element.colors.length == 0) {
            return;
        }
        currentClip.setBackgroundMode(1);
        currentClip.setBackgroundColor(element.colors[0]);
        // Clears the other background value, so only the colour set above applies.
        currentClip.setBackground(null);
        // Redraws so the new background is seen at once.
        model.refreshFrame();
    }

    public void applyAll() {
        if (currentClip == null) {
            Logger.log(tag, "applyAll failed: currentClip == null");
            return;
        }
        copyBackgroundToAll();
    }
}
