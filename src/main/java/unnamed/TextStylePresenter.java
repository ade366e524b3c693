/*
 * Connects the colour panels to the selected text item through textStyleState, which comes from
 * the base presenter. Each apply method passes its value to that state only when one exists. The
 * state then fires a property change that comes back to propertyChange, which lays the item out
 * again and redraws the stickers. onCreate lets the base class run first, then hands the state to
 * the view for display.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jalralin.mvp.view.DrawStickerView;

import java.beans.PropertyChangeEvent;

/**
 * The colour panels of the text screen (ItemStyleFragment): text colour and opacity, background,
 * border colour and width, shadow blur of the selected text item.
 */
public class TextStylePresenter extends BaseTextStylePresenter<DrawStickerView> {

    public TextStylePresenter(@NonNull DrawStickerView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);
        // Reads textStyleState only after super.onCreate has run.
        mView.showStickerItem(textStyleState);
    }

    public int getOpacity() {
        // Reports 255, fully opaque, when there is no state, matching TextStyle's default alpha.
        return textStyleState == null ? 255 : textStyleState.getOpacity();
    }

    public void applyTextColor(int color) {
        if (textStyleState != null) {
            // The colour is set on the item as well; the call on the state then fires the change
            // that redraws.
            textItem.setTextColor(color);
            textStyleState.setTextColor(color);
        }
    }

    public void applyOpacity(int alpha) {
        if (textStyleState != null) {
            // TextStyle.setAlpha clamps the value to 0..255 further down.
            textStyleState.setOpacity(alpha);
        }
    }

    public void applyBackgroundColor(int color) {
        if (textStyleState != null) {
            textStyleState.setBackgroundColor(color);
        }
    }

    public void clearBackground() {
        if (textStyleState != null) {
            textStyleState.clearBackground();
        }
    }

    public void applyBorderColor(int color) {
        if (textStyleState != null) {
            textStyleState.setBorderColor(color);
        }
    }

    public void applyBorderWidth(float width) {
        if (textStyleState != null) {
            textStyleState.setBorderWidth(width);
        }
    }

    public void applyBlur(float blur) {
        if (textStyleState != null) {
            textStyleState.setBlur(blur);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The layout is updated before the redraw, so the stickers are drawn with the item's new
        // size.
        textItem.updateLayout();
        mView.refreshStickers();
    }

    @Override
    public String getTag() {
        return "TextStylePresenter";
    }
}
