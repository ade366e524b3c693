/*
 * Checked text view that passes its context through ResourceCompatInit and hands text attributes,
 * tints, text appearance and input connections to helper classes. The constructor loads attributes
 * into a TextViewHelper and applies tints, then reads the check-mark drawable from the style;
 * later drawable-state and text-appearance changes go back through the same helper.
 */
package evrato;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckedTextView;

public class TintCheckedTextView extends CheckedTextView {

  /**
   * The only attribute read in the constructor, so index 0 of the styled attributes is the check
   * mark.
   */
  public static final int[] CHECK_MARK_ATTRS = new int[]{android.R.attr.checkMark};


  public final TextViewHelper textHelper;

  public TintCheckedTextView(Context context, AttributeSet attrs) {
    // The context is prepared before the super constructor runs, so resource setup is in place
    // while the view inflates.
    super(ResourceCompatInit.wrap(context), attrs, android.R.attr.checkedTextViewStyle);

    textHelper = new TextViewHelper(this);
    textHelper.loadFromAttributes(attrs, android.R.attr.checkedTextViewStyle);
    textHelper.applyTints();

    StyledAttributes a = StyledAttributes
        .obtain(getContext(), attrs, CHECK_MARK_ATTRS, android.R.attr.checkedTextViewStyle, 0);
    setCheckMarkDrawable(a.getDrawable(0));
    // Recycled once the drawable has been read, so no further reads from this array may follow.
    a.typedArray.recycle();
  }

  @Override
  public void setCheckMarkDrawable(int resId) {
    // Resolves the resource id through DrawableResources and forwards to the drawable overload.
    setCheckMarkDrawable(DrawableResources.getDrawable(getContext(), resId));
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
    // The super constructor can call this before textHelper is assigned, hence the null check; the
    // same holds for setTextAppearance.
    if (textHelper != null) {
      textHelper.applyTints();
    }
  }

  @Override
  public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
    super
        .setCustomSelectionActionModeCallback(ActionModeCallbackWrapper
            .wrap(this, actionModeCallback));
  }

  @Override
  public void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);
    if (textHelper != null) {
      textHelper.onSetTextAppearance(context, resId);
    }
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    final InputConnection ic = super.onCreateInputConnection(outAttrs);
    InputConnectionHelper.configure(ic, outAttrs, this);
    return ic;
  }

}
