/*
 * Inspects the current project through the audio, item and media clip managers and logs one
 * VideoSave event for each feature in use. A single pass over the media clips sets flags, and a
 * flag is not rechecked once it is true. Afterwards, each set flag sends its feature name through
 * Analytics.trackEventInternal.
 */
package unnamed;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;

import java.util.List;

public class Trace
{
	public static void trackFeatures(Context context)
	{
		int audios = AudioClipManager.getInstance(context).getClipCount();
		boolean hasMusic = audios > 0;

		boolean hasText = ItemManager.getInstance(context).getTextItemCount() > 0;

		MediaClipManager manager = MediaClipManager.getInstance(context);
		boolean multiClip = manager.getClipCount() > 1;

		// Starts true and is cleared by any clip that is not an image, so an empty clip list still
		// reports OnlyPhoto.
		boolean onlyPhoto = true;
		boolean trimmed = false;
		boolean changeSpeed = false;
		boolean cropped = false;
		boolean rotated = false;

		List<MediaClip> clips = manager.getMediaClips();
		for(MediaClip clip : clips)
		{
			if(onlyPhoto)
			{
				if(!clip.isImage())
				{
					onlyPhoto = false;
				}
			}

			if(trimmed == false)
			{
				if(clip.getTrimmedDuration() != clip.getSourceDuration())
				{
					trimmed = true;
				}
			}

			if(changeSpeed == false)
			{
				float ratio = clip.getSpeed();
				if(ratio != 1.0f)
				{
					changeSpeed = true;
				}
			}

			if(cropped == false)
			{
				if(clip.getCropProperty() != null && clip.getCropProperty().isCropped())
				{
					cropped = true;
				}
			}

			if(rotated == false)
			{
				int rotation = clip.getRotation();
				if(rotation != 0)
				{
					rotated = true;
				}
			}
		}

		boolean changeRatio = false;
		// Ratio is checked only when there is more than one clip, using the first clip's mode; any
		// mode other than 7 counts as changed.
		if(manager.getClipCount() > 1)
		{
			MediaClip clip = manager.getClip(0);
			int ratio = clip.getRatioMode();
			changeRatio = ratio != 7;
		}

		if(hasMusic)
		{
			trackSaveFeature("Music");
		}

		if(hasText)
		{
			trackSaveFeature("Text");
		}

		if(multiClip)
		{
			trackSaveFeature("Multi");
		}

		if(onlyPhoto)
		{
			trackSaveFeature("OnlyPhoto");
		}

		if(trimmed)
		{
			trackSaveFeature("Trim");
		}

		if(changeSpeed)
		{
			trackSaveFeature("Speed");
		}

		if(changeRatio)
		{
			trackSaveFeature("Ratio");
		}

		if(cropped)
		{
			trackSaveFeature("Crop");
		}

		if(rotated)
		{
			trackSaveFeature("Rotate");
		}
	}

	public static void trackSaveFeature(String feature)
	{
		Analytics.trackEventInternal("VideoSave", feature);
	}
}
