/*
 * Supplies a single shared loader that builds ResultCardAd instances, and tags them with the
 * "ResultCard" ad type.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

public class ResultCardAdFactory extends ListenableAdLoader {
    private ResultCardAdFactory() {

    }

    private static ResultCardAdFactory instance;

    /**
     * Created lazily on first call, and the same instance is returned afterwards.
     */
    public static ResultCardAdFactory getInstance() {
        if(instance == null) {
            instance = new ResultCardAdFactory();
        }
        return instance;
    }

    @Override
    protected NativeAd2 createAdInstance(Context context) {
        return createCard(context);
    }

    /**
     * Kept separate from createAdInstance so that code overriding it can return a differently
     * configured card.
     */
    protected ResultCardAd createCard(Context context) {
        return new ResultCardAd(context);
    }

    @Override
    protected String getAdType() {
        return "ResultCard";
    }
}
