/*
 * Slide in and out for ids 4 to 7 as eased translations by the clip width or height, written to
 * the Matrix in mode 0 or the mvp in mode 1. The ZoomEffect super calls animate the scale field as
 * well.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class SlideEffect extends ZoomEffect {

    @Override
    public void setStartProgress(float progress) {
        super.setStartProgress(progress);
        // Entry starts one full width or height away and ends at 0. With width 1080, type 4 at
        // progress 0.5 eases to 0.9375 and translates by -1080*0.0625 = -67.5.
        progress = ease(progress, false);
        switch (clip.inAnimationType){
            case 4:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(-clip.width * (1 - progress), 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), -clip.width * (1 - progress), 0, 0);
                }
                break;
            case 5:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(clip.width * (1 - progress), 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), clip.width * (1 - progress), 0, 0);
                }
                break;
            case 6:
                if (mode == 0) {
                    getMatrix().reset();
                    // Vertical signs differ between the modes: type 6 starts at negative y in the
                    // Matrix but positive y in the mvp, and type 7 does the reverse. Horizontal
                    // moves keep the same sign in both modes.
                    getMatrix().preTranslate(0, -clip.height * (1 - progress));
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), 0, clip.height * (1 - progress), 0);
                }
                break;
            case 7:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, clip.height * (1 - progress));
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), 0, -clip.height * (1 - progress), 0);
                }
                break;
        }
    }

    @Override
    public void setEndProgress(float progress) {
        super.setEndProgress(progress);
        progress = ease(progress, true);
        // Exit mirrors entry: 4 leaves toward positive x, 5 toward negative x, 6 toward positive
        // Matrix y and 7 toward negative Matrix y, with mvp y negated again.
        switch (clip.outAnimationType){
            case 4:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(clip.width * progress, 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), clip.width * progress, 0, 0);
                }
                break;
            case 5:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(clip.width * -progress, 0);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), clip.width * -progress, 0, 0);
                }
                break;
            case 6:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, clip.height * progress);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), 0, -clip.height * progress, 0);
                }
                break;
            case 7:
                if (mode == 0) {
                    getMatrix().reset();
                    getMatrix().preTranslate(0, -clip.height * progress);
                } else if(mode == 1){
                    MatrixUtils.setIdentity(getMvp());
                    MatrixUtils.translate(getMvp(), 0, clip.height * progress, 0);
                }
                break;
        }
    }

    @Override
    public void reset(){
        // Only the Matrix is cleared here; the mvp is left as it is, and ZoomEffect.reset puts the
        // scale back to 1.
        super.reset();
        getMatrix().reset();
    }
}
