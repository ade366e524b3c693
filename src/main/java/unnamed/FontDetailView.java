/*
 * Screen contract that the font detail presenter drives: visibility toggles, texts, license items
 * and the button state of the font.
 */
package unnamed;

import android.os.Bundle;

import androidx.core.util.Pair;

import java.util.List;

public interface FontDetailView extends FragmentView<FontDetailPresenter> {

    void showCopyrightConfirm(Bundle arguments);

    void showDownloadButton();

    void showUnlockButton();

    void setProgress(int progress);

    void showPaidButton();

    void showErrorState();

    void setTitle(String title);

    void setPrice(CharSequence text);

    void setDescription(String description);

    /**
     * Each item pairs a label string with an ImageSize.
     */
    void setLicenseItems(List<Pair<String, ImageSize>> items);

    void setButtonText(String buttonText);

    void setProgressVisible(boolean visible);

    void setBuyVisible(boolean visible);

    void setLoading(boolean loading);
}
