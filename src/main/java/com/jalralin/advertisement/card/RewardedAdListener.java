/*
 * Callbacks that RewardedAdController sends while it handles a rewarded-ad request.
 */
package com.jalralin.advertisement.card;

public interface RewardedAdListener {

    void onAdPlaybackEnded();

    void onAdRequested();

    void onAdCancelled();

    void onAdFinished();
}
