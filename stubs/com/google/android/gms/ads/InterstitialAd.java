/*
 * Stand-in for AdMob's InterstitialAd (play-services-ads, which no registry serves for the support
 * library): only the members the app calls. It never fills an ad: isLoaded() stays false and show()
 * does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Makes no request and calls no listener, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
