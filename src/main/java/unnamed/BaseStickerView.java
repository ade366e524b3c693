/*
 * Sticker view contract that adds access to the argument bundle and the host activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public interface BaseStickerView<P extends BaseStickerPresenter> extends EditView<P> {
    Bundle getArguments();

    Activity getHostActivity();
}
