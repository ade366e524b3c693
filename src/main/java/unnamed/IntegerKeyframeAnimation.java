/*
 * Integer counterpart of the float keyframe animation. Each keyframe yields the callback's value
 * when valueCallback is set, and otherwise a value from IntInterpolator.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframeAnimation extends KeyframeAnimation<Integer>
{
	@Override
	public Object getValue(Keyframe keyframe, float keyframeProgress)
	{
		return interpolateValue(keyframe, keyframeProgress);
	}

	public IntegerKeyframeAnimation(List<? extends Keyframe<Integer>> list)
	{
		super(list);
	}

	public Integer interpolateValue(Keyframe<Integer> keyframe, float progress)
	{
		if(keyframe.startValue == null || keyframe.endValue == null)
		{
			throw new IllegalStateException("Missing values for keyframe.");
		}
		// Unboxing happens only after the null check, so a missing value throws
		// IllegalStateException rather than NullPointerException.
		int startValue = keyframe.startValue;
		int endValue = keyframe.endValue;
		if(valueCallback != null)
		{
			return valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, Integer.valueOf(startValue), Integer.valueOf(endValue), progress, getLinearCurrentKeyframeProgress(), getProgress());
		}
		return IntInterpolator.interpolate(progress, startValue, endValue);
	}
}
