/*
 * Chooses which of a clip's effects is active at a playback time and feeds it progress. setClip
 * builds one combined effect when comboAnimationType is non-zero, and otherwise an in and out
 * pair, through EffectFactory. applyTimeline then picks the effect by time, hands it the last
 * values given to setBounds and setMatrix, and sets its progress. The getters delegate to the
 * current effect and fall back to an identity or null value when there is none; applyTimeline does
 * nothing until setClip has stored a clip.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.MatrixUtils;

public class EffectController {
    private ClipInfo clip;
    private boolean enabled = true;
    private RectF bounds;
    /**
     * Passed to the active effect's setCoords on every applyTimeline step.
     */
    public float[] matrix;

    public ClipInfo getClip() {
        return clip;
    }

    public void setClip(Context context, ClipInfo clipInfo, int mode){
        if(clipInfo == null)
            return;
        updateClip(clipInfo);
        if(clipInfo.comboAnimationType !=  0){
            startEffect = null;
            endEffect = null;
            transitionEffect = EffectFactory.createEffect(context, clipInfo, clipInfo.comboAnimationType, mode);
            setCurrentEffect(transitionEffect);
        }else {
            // EffectFactory returns null for type 0 and for ids it does not map, so either effect
            // may be null. In that case currentEffect can be null and the getters use their
            // fallbacks.
            startEffect = EffectFactory.createEffect(context, clipInfo, clipInfo.inAnimationType, mode);
            endEffect = EffectFactory.createEffect(context, clipInfo, clipInfo.outAnimationType, mode);
            transitionEffect = null;
            setCurrentEffect(startEffect);
        }
    }

    public void release() {
        if(startEffect != null)
            startEffect.release();
        if(endEffect != null)
            endEffect.release();
        if(transitionEffect != null)
            transitionEffect.release();
    }

    /**
     * Disabling releases all three effects at once, and applyTimeline then returns early until the
     * controller is enabled again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled)
            release();
    }

    public void setBounds(RectF rect) {
        this.bounds = rect;
    }

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    private Effect startEffect;
    private Effect endEffect;
    private Effect transitionEffect;
    private Effect currentEffect;

    private void updateClip(ClipInfo clipInfo) {
        // The stored clip is replaced only when an animation type or the duration differs;
        // otherwise the earlier object is kept, even though the effects built in setClip receive
        // the new one.
        if (clip == null || clip.inAnimationType != clipInfo.inAnimationType || clip.outAnimationType != clipInfo.outAnimationType
                || clip.comboAnimationType != clipInfo.comboAnimationType || clip.animationDuration != clipInfo.animationDuration) {

            clip  = clipInfo;
        }
    }

    public Matrix getMatrix(){
        if(currentEffect != null)
            return currentEffect.getMatrix();
        else
            return new Matrix();
    }

    public float getScale(){
        if(currentEffect != null)
            return currentEffect.getScale();
        else
            return 1;
    }

    public RectF getBounds(){
        if(currentEffect != null)
            return currentEffect.getBounds();
        else
            return null;
    }

    /**
     * No effect changes the opacity, so items draw fully opaque through every effect.
     */
    public float getAlpha() {
        return 1f;
    }

    public Bitmap getBitmap(){
        if(currentEffect != null)
            return currentEffect.getBitmap();
        else
            return null;
    }

    public float[] getCoords(){
        if(currentEffect != null)
            return currentEffect.getCoords();
        else
            return null;
    }

    public float[] getMvp() {
        if(currentEffect != null)
            return currentEffect.getMvp();
        else{
            // Builds a fresh identity array on each call, so writes to the result are not kept.
            float[] mvp = new float[16];
            MatrixUtils.setIdentity(mvp);
            return mvp;
        }
    }

    public void setCurrentEffect(Effect effect) {
        this.currentEffect = effect;
    }

    public void applyTimeline(long startTime, long endTime, long time) {
        //动画停用
        if(clip == null || (clip.comboAnimationType == 0 && clip.inAnimationType==0 && clip.outAnimationType == 0) || !enabled)
            return;
        //视频播放超出区域
        if(time>endTime)
            return;

        // Example with startTime 0, endTime 5000 and duration 1000: time 500 gives start progress
        // 0.5, time 4500 gives end progress (4500-4000)/1000 = 0.5, and time 2500 falls between
        // the windows and releases. The in window is tested first, so if the clip is shorter than
        // twice the duration, the overlapping times go to the in effect.
        if(clip.comboAnimationType == 0){
            if(time<=startTime + clip.animationDuration){
                if(clip.inAnimationType != 0 && startEffect != null){
                    setCurrentEffect(startEffect);
                    startEffect.setRect(bounds);
                    startEffect.setCoords(matrix);
                    startEffect.setStartProgress(computeProgress(startTime, time, clip.animationDuration));
                }else {
                    // release clears the transforms of all effects, so no leftover transform
                    // applies while there is no in animation.
                    release();
                }
            }else if(time>= endTime - clip.animationDuration) {
                if(clip.outAnimationType != 0 && endEffect != null){
                    setCurrentEffect(endEffect);
                    endEffect.setRect(bounds);
                    endEffect.setCoords(matrix);
                    endEffect.setEndProgress(computeProgress(endTime - clip.animationDuration, time, clip.animationDuration));
                }
            }else {
                release();
            }
        }else
        if(transitionEffect != null) {
            setCurrentEffect(transitionEffect);
            transitionEffect.setRect(bounds);
            transitionEffect.setCoords(matrix);
            // Combined progress is measured from 0, not from startTime. Past animationDuration
            // plus restDuration nothing is set, so the effect keeps its last state.
            if(time <= clip.animationDuration){
                transitionEffect.setProgress(computeProgress(0, time, clip.animationDuration));
            }else
            if(time <= clip.animationDuration + clip.restDuration){
                transitionEffect.reset();
            }
        }

    }

    private float computeProgress(long startTime, long time, long duration) {
        // A zero duration counts as finished (progress 1) and avoids dividing by zero; the ratio
        // is not clamped.
        return duration==0?1:(float)(time-startTime)/duration;
    }
}
