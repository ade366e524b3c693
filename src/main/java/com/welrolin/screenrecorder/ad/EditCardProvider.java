/*
 * Lazily created singleton loader that makes EditCardAd instances for ListenableAdLoader and
 * reports them under the "EditCard" ad type.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

public class EditCardProvider extends ListenableAdLoader {

    private static EditCardProvider instance;

    @Override
    protected NativeAd2 createAdInstance(Context context) {
        return createEditCard(context);
    }

    public static EditCardProvider getInstance() {
        if(instance==null) {
            instance = new EditCardProvider();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private EditCardProvider() {

    }

    protected EditCardAd createEditCard(Context context){
        return new EditCardAd(context);
    }

    @Override
    protected String getAdType() {
        return "EditCard";
    }
}
