/*
 * Stand-in for Audience Network's InterstitialAd (audience-network-sdk 4.x, which no registry
 * serves): only the members the app calls. It never fills an ad: loadAd() reports no fill to the
 * listener, isAdLoaded() stays false and show() does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    /**
     * The placement id is ignored, unlike the SDK, which requests ads for it.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.reportNoFill(listener, this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    @Override
    public void destroy() {
    }
}
