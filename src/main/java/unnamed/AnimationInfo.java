/*
 * Gson-mapped holder for an animation's type number and icon string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AnimationInfo {

	@SerializedName("animationType")
	public int animationType;
	
	@SerializedName("animationIcon")
	public String animationIcon;
}
