/*
 * Keeps three separate lazily created loaders, one each for the video list, screenshot and edit
 * tab slots. Each one makes OutputListAds that point back to it. getAdType tells them apart by
 * comparing itself against the static fields.
 */
package com.welrolin.screenrecorder.ad;

import android.content.Context;

public class OutputListAdProvider extends ListenableAdLoader {

    private static OutputListAdProvider videoListInstance;
    private static OutputListAdProvider screenShotInstance;
    private static OutputListAdProvider editTabInstance;

    @Override
    protected NativeAd2 createAdInstance(Context context) {
        return createOutputListAd(context);
    }

    public static OutputListAdProvider getVideoList() {
        if(videoListInstance==null) {
            videoListInstance = new OutputListAdProvider();
        }
        return videoListInstance;
    }

    public static OutputListAdProvider getScreenShot() {
        if(screenShotInstance==null) {
            screenShotInstance = new OutputListAdProvider();
        }
        return screenShotInstance;
    }

    public static OutputListAdProvider getEditTab() {
        if(editTabInstance==null) {
            editTabInstance = new OutputListAdProvider();
        }
        return editTabInstance;
    }

    protected OutputListAd createOutputListAd(Context context){
        // Passing this ties each ad to the exact instance that created it.
        return new OutputListAd(context, this);
    }

    @Override
    protected String getAdType() {
        // These are identity checks: any instance not held in screenShotInstance or
        // editTabInstance, including videoListInstance, reports "VideoList".
        if (this == screenShotInstance) {
            return "ScreenShot";
        } else if (this == editTabInstance) {
            return "EditTab";
        } else {
            return "VideoList";
        }
    }
}
