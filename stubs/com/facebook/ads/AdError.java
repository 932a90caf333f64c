/*
 * Stand-in for Audience Network's AdError (audience-network-sdk 4.x, which no registry serves):
 * the one error the stand-in ads report, no fill, and how they report it.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    static void reportNoFill(AdListener listener, Ad ad) {
        if (listener != null) {
            listener.onError(ad, NO_FILL);
        }
    }
}
