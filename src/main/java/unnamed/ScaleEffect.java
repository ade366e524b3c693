/*
 * Scale in and out for ids 2 and 3. The ZoomEffect super calls still animate the scale field, and
 * this class also rewrites the Matrix (mode 0, pivot at the clip center) or the mvp (mode 1) with
 * an eased factor.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class ScaleEffect extends ZoomEffect {
    @Override
    public void setStartProgress(float progress) {
        super.setStartProgress(progress);
        // Entry eases out: type 2 grows from 0.5 to 1 and type 3 shrinks from 1.5 to 1. At
        // progress 0.5 the eased value 0.9375 gives 0.96875 and 1.03125.
        progress = ease(progress, false);
        switch (clip.inAnimationType) {
            case 2:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preScale(1-(1-progress)*0.5f, 1-(1-progress)*0.5f, getClipRect().centerX(), getClipRect().centerY());
                }else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.scale(getMvp(), 1-(1-progress)*0.5f, 1-(1-progress)*0.5f, 0);
                }
                break;
            case 3:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preScale(1+(1-progress)*0.5f, 1+(1-progress)*0.5f, getClipRect().centerX(), getClipRect().centerY());
                }else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.scale(getMvp(), 1+(1-progress)*0.5f, 1+(1-progress)*0.5f, 0);
                }
                break;
        }

    }

    @Override
    public void setEndProgress(float progress) {
        super.setEndProgress(progress);
        // Exit eases in: type 2 grows from 1 to 1.5 and type 3 shrinks from 1 to 0.5. At progress
        // 0.5 the eased value 0.0625 gives 1.03125 and 0.96875.
        progress = ease(progress, true);
        switch (clip.outAnimationType) {
            case 2:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preScale(1+progress*0.5f, 1+progress*0.5f, getClipRect().centerX(), getClipRect().centerY());
                }else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.scale(getMvp(), 1+progress*0.5f, 1+progress*0.5f, 0);
                }
                break;
            case 3:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preScale(1-progress*0.5f, 1-progress*0.5f, getClipRect().centerX(), getClipRect().centerY());
                }else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.scale(getMvp(), 1-progress*0.5f, 1-progress*0.5f, 0);
                }
                break;
        }
    }
}
