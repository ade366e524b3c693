// Stand-in for AdMob (Google Mobile Ads SDK): the key class for AdMob's network extras. Not the
// real SDK.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
