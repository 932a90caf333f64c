/*
 * Stand-in for Audience Network's NativeAd (audience-network-sdk 4.x, which no registry serves):
 * only the members the app calls. It never fills an ad: loadAd() reports no fill to the listener.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

    private AdListener listener;

    /**
     * The placement id is ignored, unlike the SDK, which loads ads for it.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.reportNoFill(listener, this);
    }

    @Override
    public void destroy() {
    }
}
