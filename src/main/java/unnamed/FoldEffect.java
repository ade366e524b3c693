/*
 * Fold combo animation: setProgress scales one axis by a two-piece linear factor, through the
 * Matrix in mode 0 or the mvp in mode 1. The factor runs 1, 0, -1, 0, 1 at progress 0, 0.25, 0.5,
 * 0.75 and 1, so the item flattens, shows mirrored, flattens again and returns. Both pieces give
 * -1 at 0.5, so there is no jump.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class FoldEffect extends BaseEffect {
    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        // Mode 0 pivots on the clip rectangle's center, so setRect must have been called first;
        // EffectController does this before each setProgress.
        if (mode == 0) {
            getMatrix().reset();
            // Id 17 folds along x; any other id, such as 18, folds along y.
            if(clip.comboAnimationType == 17){
                if(progress<=0.5){
                    //0-0.5
                    getMatrix().preScale(1-progress*4, 1, getClipRect().centerX(), getClipRect().centerY());
                }else {
                    //0.5-1
                    getMatrix().preScale(progress*4-3, 1, getClipRect().centerX(), getClipRect().centerY());
                }

            }else{
                if(progress<=0.5){
                    //0-0.5
                    getMatrix().preScale(1, 1-progress*4, getClipRect().centerX(), getClipRect().centerY());
                }else {
                    //0.5-1
                    getMatrix().preScale(1, progress*4-3, getClipRect().centerX(), getClipRect().centerY());
                }
            }
        }else if(mode == 1){
            MatrixUtils.setIdentity(getMvp());
            if(clip.comboAnimationType == 17) {
                if (progress <= 0.5) {
                    //0-0.5
                    MatrixUtils.scale(getMvp(), 1 - progress * 4, 1, 1);
                } else {
                    //0.5-1
                    MatrixUtils.scale(getMvp(), progress * 4 - 3, 1, 1);
                }
            }else {
                if (progress <= 0.5) {
                    //0-0.5
                    MatrixUtils.scale(getMvp(), 1, 1-progress*4, 1);
                } else {
                    //0.5-1
                    MatrixUtils.scale(getMvp(), 1, progress*4-3, 1);
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (mode == 0) {
            getMatrix().reset();
        } else if (mode == 1) {
            MatrixUtils.setIdentity(getMvp());
        }
    }
}
