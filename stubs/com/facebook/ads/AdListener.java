/*
 * Stand-in for Audience Network's AdListener (audience-network-sdk 4.x, which no registry
 * serves): the callbacks the app overrides. The stand-in ads only ever call onError.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
