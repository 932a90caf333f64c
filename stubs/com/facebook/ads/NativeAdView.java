/*
 * Stand-in for Audience Network's NativeAdView (audience-network-sdk 4.x, which no registry
 * serves): render gives an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    /**
     * nativeAd and type are ignored in this stub.
     */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
