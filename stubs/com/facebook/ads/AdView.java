/*
 * Stand-in for Audience Network's AdView banner (audience-network-sdk 4.x, which no registry
 * serves): an empty view group. It never fills an ad: loadAd() reports no fill to the listener
 * when one is set.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener listener;

    /**
     * The placement id and size are ignored, unlike the SDK's banner, which uses them to request
     * the ad.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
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
