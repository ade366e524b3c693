/*
 * Flip transition for ids 8 to 11, driven by start and end progress; in both modes the bitmap is
 * set to a direction image decoded from resources. Mode 0 stretches the bounds to 7/3 of the clip
 * rectangle along one axis and slides that window across the rectangle as progress runs. Mode 1
 * builds a translation, multiplies it by the inverse of a 7/3 scale on the same axis, and stores
 * the product as the coordinate array. The start and end images are decoded lazily, once each,
 * from the in and out types.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;

import com.jalralin.baseutils.utils.MatrixUtils;
import com.jalralin.graphics.R;

public class FlipEffect extends BaseEffect {

    /**
     * A scale of 7/3 on x for ids 8 and 9 or on y for ids 10 and 11, rebuilt by initTransform
     * before each mode 1 step.
     */
    private float[] transform = new float[16];

    /**
     * Scratch arrays reset to identity at the start of each mode 1 applyFlip. tempMatrix itself is
     * handed to setCoordArray, so later steps rewrite the stored coordinates in place.
     */
    private float[] baseMatrix = new float[16];
    private float[] tempMatrix = new float[16];
    private Bitmap startBitmap;
    private Bitmap endBitmap;

    private void initTransform(int type) {
        MatrixUtils.setIdentity(transform);
        switch (type){
            case 8:
            case 9:
                MatrixUtils.scale(transform, 7/3f, 1, 1);
                break;
            case 10:
            case 11:
                MatrixUtils.scale(transform, 1, 7/3f, 1);
                break;
        }
    }

    /**
     * Sets both images for a type. For 10 and 11 the top and bottom images swap between the two
     * modes, and any other mode value decodes nothing.
     */
    private void loadBitmaps(int type) {
        switch (type){
            case 8:
                startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.left);
                endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right);
                break;
            case 9:
                startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right);
                endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.left);
                break;
            case 10:
                if(mode == 0){
                    startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.top);
                    endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom);
                }else if(mode == 1){
                    startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom);
                    endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.top);
                }
                break;
            case 11:
                if(mode == 0){
                    startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom);
                    endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.top);
                }else if(mode == 1){
                    startBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.top);
                    endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom);
                }
                break;
        }
    }

    private void applyFlip(float progress, int type) {

        if (mode == 1) {
            MatrixUtils.setIdentity(baseMatrix);
            MatrixUtils.setIdentity(tempMatrix);
        }

        switch (type) {
            case 8:
                if (mode == 0) {
                    // The left edge reaches out by 4/3 of the width at progress 0, and the right
                    // edge at progress 1, so the span always equals 7/3 of the width. For example,
                    // with width 300 and progress 0.25, the left edge moves out 300 and the right
                    // 100, giving 700 in total.
                    setBounds(new RectF(getClipRect().left - getClipRect().width() * 4 / 3f * (1 - progress)
                            , getClipRect().top
                            , getClipRect().right + getClipRect().width() * 4 / 3f * progress
                            , getClipRect().bottom));
                }else if(mode == 1){
                    MatrixUtils.translate(baseMatrix, 4 / 3f * (1 - progress), 1, 1);
                }
                break;
            case 9:
                if (mode == 0) {
                    setBounds(new RectF(getClipRect().left - getClipRect().width() * 4 / 3f * progress
                            , getClipRect().top
                            , getClipRect().right + getClipRect().width() * 4 / 3f * (1 - progress)
                            , getClipRect().bottom));
                }else if(mode == 1){
                    MatrixUtils.translate(baseMatrix, 4 / 3f * progress, 1, 1);
                }
                break;
            case 10:
                if (mode == 0) {
                    setBounds(new RectF(getClipRect().left, getClipRect().top - getClipRect().height() * 4 / 3f * (1 - progress)
                            , getClipRect().right, getClipRect().bottom + getClipRect().height() * 4 / 3f * progress));
                }else if(mode == 1){
                    MatrixUtils.translate(baseMatrix, 1, 4/3f*progress, 1);
                }
                break;
            case 11:
                if (mode == 0) {
                    setBounds(new RectF(getClipRect().left, getClipRect().top - getClipRect().height() * 4 / 3f * progress
                            , getClipRect().right, getClipRect().bottom + getClipRect().height() * 4 / 3f * (1 - progress)));
                }else if(mode == 1){
                    MatrixUtils.translate(baseMatrix, 1, 4/3f*(1-progress), 1);
                }
                break;
        }

        if (mode == 1) {
            // The inverse is a 3/7 scale on the stretched axis; multiplyMM stores that inverse
            // times baseMatrix in tempMatrix.
            Matrix4f n = new Matrix4f(transform);
            n.inverse();
            float[] t = n.getArray();
            Matrix.multiplyMM(tempMatrix, 0, t, 0, baseMatrix, 0);
            setCoordArray(tempMatrix);
        }
    }

    @Override
    public void setStartProgress(float progress) {
        super.setStartProgress(progress);
        if (mode == 1)
            initTransform(clip.inAnimationType);
        // Only startBitmap is kept from the in type: endBitmap is saved and restored around
        // loadBitmaps so that it is decoded later from the out type.
        if (startBitmap == null) {
            Bitmap end = endBitmap;
            loadBitmaps(clip.inAnimationType);
            endBitmap = end;
        }
        // Must come after super, which nulls the bitmap.
        setBitmap(startBitmap);
        applyFlip(progress, clip.inAnimationType);
    }

    @Override
    public void setEndProgress(float progress) {
        super.setEndProgress(progress);
        if (mode == 1)
            initTransform(clip.outAnimationType);
        if (endBitmap == null) {
            Bitmap start = startBitmap;
            loadBitmaps(clip.outAnimationType);
            startBitmap = start;
        }
        setBitmap(endBitmap);
        applyFlip(progress, clip.outAnimationType);
    }

    @Override
    public void reset(){
        super.reset();
    }
}
