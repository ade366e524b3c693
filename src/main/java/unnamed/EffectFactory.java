/*
 * Builds the effect for an animation type id. Every case goes through BaseEffect.Builder with the
 * same context, clip and mode, and the cases differ only in the class passed to create. Several
 * ids share one class, which then reads the clip's type fields to choose a direction or axis. Ids
 * without a case, including 0, leave the result null, and create itself returns null when
 * reflection fails, so callers get a nullable Effect.
 */
package unnamed;

import android.content.Context;

public class EffectFactory {
    public static Effect createEffect(Context context, ClipInfo clipInfo, int animationType, int mode){
        BaseEffect effect;
        effect = null;
        // maps an animation type id to its effect class
        switch (animationType) {
            // Type 1 uses ZoomEffect directly; its base scale of 0 grows the item from nothing to
            // full size on entry.
            case 1:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(ZoomEffect.class);
                break;
            // ScaleEffect tells 2 from 3 through the clip's in or out type: on entry, 2 starts at
            // half size and 3 at 1.5 times.
            case 2:
            case 3:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(ScaleEffect.class);
                break;
            // SlideEffect treats the four ids as directions; in mode 0 the item enters from the
            // left for 4, the right for 5, the top for 6 and the bottom for 7.
            case 4:
            case 5:
            case 6:
            case 7:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(SlideEffect.class);
                break;
            // FlipEffect scales on x for 8 and 9 and on y for 10 and 11, and picks its direction
            // images by id.
            case 8:
            case 9:
            case 10:
            case 11:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(FlipEffect.class);
                break;
            case 12:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(BounceEffect.class);
                break;
            case 13:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(ColorFadeEffect.class);
                break;
            case 14:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(ClipEffect.class);
                break;
            case 15:
            case 16:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(WipeEffect.class);
                break;
            // FoldEffect reads only comboAnimationType: 17 folds along x, and any other id folds
            // along y.
            case 17:
            case 18:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(FoldEffect.class);
                break;
            case 19:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(RotateEffect.class);
                break;
            case 20:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(RippleEffect.class);
                break;
            case 21:
                effect = new BaseEffect.Builder()
                        .setContext(context)
                        .setClip(clipInfo)
                        .setMode(mode)
                        .create(ShakeEffect.class);
                break;
        }
        // Stays null for unmapped ids; EffectController stores that null and skips the missing
        // effect.
        return effect;
    }
}
