/*
 * Connects an ImagePreviewView to BasePresenter and supplies a fixed log tag, and adds no other
 * behaviour.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ImagePreviewPresenter extends BasePresenter<ImagePreviewView> {
	private final String tag;

	public ImagePreviewPresenter(@NonNull ImagePreviewView view) {
		super(view);
		tag = "ImagePreviewPresenter";
	}

	@Override
	public String getTag() {
		return "ImagePreviewPresenter";
	}
}
