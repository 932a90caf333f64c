/*
 * Stand-in for AdMob's AdRequest (play-services-ads, which no registry serves for the support
 * library): only the Builder the app calls. The request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
