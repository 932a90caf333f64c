/*
 * Stand-in for Audience Network's Ad (audience-network-sdk 4.x, which no registry serves): what
 * the app's ad objects share and its listeners receive.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
