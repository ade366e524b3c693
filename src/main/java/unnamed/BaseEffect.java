/*
 * Holds the state the effects share: a scale, an android Matrix used when mode is 0, a 16-float
 * mvp array used when mode is 1, bounds, a bitmap, the clip rectangle and two coordinate arrays.
 * Subclasses override the progress setters, call super first, and then rewrite the Matrix or the
 * mvp for that progress. The base setters only drop the bitmap, so a subclass that shows one must
 * set it again after super. Instances come from Builder.create, which sets clip, mode and context
 * after constructing the class by reflection.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.baseutils.utils.MatrixUtils;

public abstract class BaseEffect implements Effect {

    protected ClipInfo clip;
    // 0 works on the Matrix, 1 on the mvp array
    protected int mode = 0;
    protected Context context;

    private float scale = 1;
    private RectF bounds;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private float[] mvp = new float[16];
    private RectF clipRect;
    /**
     * setCoords stores into texCoords, while getCoords returns coords, which only setCoordArray
     * fills. EffectController writes through setCoords and reads through getCoords, so these are
     * two separate arrays.
     */
    public float[] texCoords;
    protected float[] coords;

    public void resetMvp(){
        MatrixUtils.setIdentity(mvp);
    }

    /**
     * Restores scale 1, an empty Matrix and the identity mvp, and drops the bitmap; bounds, the
     * clip rectangle and both coordinate arrays are kept.
     */
    public void release(){
        scale = 1;
        matrix.reset();
        bitmap = null;
        MatrixUtils.setIdentity(mvp);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Matrix getMatrix(){
        return matrix;
    }

    public float[] getMvp() {
        return mvp;
    }

    public void setRect(RectF rect){
        this.clipRect = rect;
    }

    public RectF getClipRect() {
        return clipRect;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public void setCoords(float[] coordArray) {
        this.texCoords = coordArray;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float[] getCoords() {
        return coords;
    }

    public void setCoordArray(float[] coords) {
        this.coords = coords;
    }

    public void setClip(ClipInfo clipInfo) {
        this.clip = clipInfo;
    }

    @Override
    public void setStartProgress(float progress){
        bitmap = null;
    }

    @Override
    public void setEndProgress(float progress) {
        bitmap = null;
    }

    @Override
    public void setProgress(float progress) {
        bitmap = null;
    }

    /**
     * Quartic easing. The ease-in branch returns progress^4 and the other mirrors it as
     * 1-(progress-1)^4, so progress 0.5 gives 0.0625 or 0.9375; both branches map 0 to 0 and 1 to
     * 1.
     */
    public float ease(float progress, boolean isEaseIn){
        float v;
        if(isEaseIn)
            v = progress * progress * progress * progress;
        else
            v = 1 - (progress - 1) * (progress - 1) * (progress - 1) * (progress - 1);

        return v;
    }

    @Override
    public void reset(){

    }

    public static class Builder {

        protected ClipInfo clip;
        protected Context context;
        protected int mode = 0;

        public Builder() {

        }

        public Builder setClip(ClipInfo clip){
            this.clip = clip;
            return this;
        }

        public Builder setMode(int mode){
            this.mode = mode;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }


        /**
         * cls needs a public no-arg constructor. If reflection throws, the stack trace is printed
         * and null is returned. A missing context throws IllegalStateException, but only after
         * clip and mode have already been assigned to the new instance.
         */
        public  BaseEffect create(Class cls) {
            BaseEffect effect = null;
            try {
                effect = (BaseEffect) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (effect != null) {
                //Set initial values...
                if (clip != null) {
                    effect.setClip(clip);
                }
                effect.mode = mode;

                if (context == null)
                    throw new IllegalStateException("mContext is null,with(Context context) should be called before create() called!");

                effect.context = this.context;
                // Gives each effect built here an identity mvp before its first use.
                effect.resetMvp();

            }

            return effect;
        }

    }
}
