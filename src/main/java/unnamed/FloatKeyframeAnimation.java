/*
 * Float keyframe animation. For a keyframe and a progress value it returns the installed
 * valueCallback's value, or otherwise an interpolation between the keyframe's start and end
 * values.
 */
package unnamed;

import java.util.List;

public class FloatKeyframeAnimation extends KeyframeAnimation<Float>
{
	@Override
	Object getValue(Keyframe keyframe, float keyframeProgress)
	{
		return interpolateValue(keyframe, keyframeProgress);
	}

	public FloatKeyframeAnimation(List<? extends Keyframe<Float>> list)
	{
		super(list);
	}

	Float interpolateValue(Keyframe<Float> keyframe, float progress)
	{
		// A null start or end value throws instead of being interpolated.
		if(keyframe.startValue == null || keyframe.endValue == null)
		{
			throw new IllegalStateException("Missing values for keyframe.");
		}
		if(valueCallback != null)
		{
			return valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, progress, getLinearCurrentKeyframeProgress(), getProgress());
		}
		// Without a callback, the result comes from KeyPathResolver.lerp applied to the two values
		// and the progress.
		return KeyPathResolver.lerp(keyframe.startValue.floatValue(), keyframe.endValue.floatValue(), progress);
	}
}
