/*
 * Stand-in for Audience Network's InterstitialAdListener (audience-network-sdk 4.x, which no
 * registry serves): the callbacks the app overrides. The stand-in ads only ever call onError.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
