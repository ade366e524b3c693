/*
 * Bounce combo animation: setProgress moves the item vertically by 0.7 of the clip height times
 * bounceCurve, in the Matrix for mode 0 or in the mvp with the sign flipped for mode 1.
 */
package unnamed;

import com.jalralin.baseutils.utils.MatrixUtils;

public class BounceEffect extends BaseEffect {

    @Override
    public void setProgress(float progress){
        super.setProgress(progress);
        if(mode == 0) {
            getMatrix().reset();
            getMatrix().preTranslate(0, clip.height*0.7f * bounceCurve(progress));
        }else if(mode == 1){
            MatrixUtils.setIdentity(getMvp());
            MatrixUtils.translate(getMvp(), 0, -clip.height*0.7f * bounceCurve(progress), 0);
        }
    }

    @Override
    public void reset(){
        super.reset();
        if(mode == 0) {
            getMatrix().reset();
        }else if(mode == 1){
            MatrixUtils.setIdentity(getMvp());
        }
    }

    /**
     * Four parabola pieces. Progress 0 gives about 0, 0.0875 the peak of 0.1, 0.5 the trough of
     * -1, and 1 about -0.03. With clip height 1000, progress 0.5 translates the Matrix by -700.
     */
    public float bounceCurve(float progress) {
        float y = 0;
        if (progress < 0.0875f) {
            y = 0.1f - (progress - 0.0875f) * (progress - 0.0875f) * 13.0612f;
        } else if (progress < 0.165f) {
            y = 0.1f - (progress - 0.0875f) * (progress - 0.0875f) * 14.7059f;
        } else if (progress < 0.835f) {
            y = -(1 - (progress - 0.5f) * (progress - 0.5f) * 8.9107f);
        } else {
            y = 0.1f - (progress - 0.9125f) * (progress - 0.9125f) * 16.6667f;
        }
        return y;
    }

}
