/*
 * Stand-in for AdMob's AdListener (play-services-ads, which no registry serves for the support
 * library): only the callback the app overrides. No ad is ever shown, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
