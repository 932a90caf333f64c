/*
 * Holds the app's ad unit IDs, service URLs and live interstitial objects as static state shared
 * across screens, so one screen can load an ad and another can show it. The AdMob start and exit
 * interstitials are rebuilt on each load call and reload themselves whenever closed, which keeps
 * an ad ready for the next show. The Facebook interstitial instead shows itself as soon as it
 * finishes loading. isOnline is a quick check that an active network is fully connected.
 */
package sylara.neonphotoeffect.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    /**
     * Both stay null until the matching load method runs; callers such as the start screen's
     * button call isLoaded() on them, so the load call must come first.
     */
    public static InterstitialAd startInterstitial, exitInterstitial;
    /**
     * Replaced on every loadFacebookInterstitial call; the start screen destroys whichever
     * instance is current when it is torn down.
     */
    public static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Unit and placement IDs passed to the ad SDKs, the URL the start screen fetches its app list
     * from, and the privacy policy link.
     */
    public static String
            serviceUrl = "http://apps.example/services/list.php",
            privacyPolicyUrl = "https://policy.example/privacy",
            lastSavedPath,
            admobBannerUnit = "YOUR_ADMOB_BANNER_UNIT_ID",
            admobStartUnit = "YOUR_ADMOB_START_UNIT_ID",
            admobExitUnit = "YOUR_ADMOB_EXIT_UNIT_ID",
            fbNativePlacement = "YOUR_FB_NATIVE_PLACEMENT_ID",
            fbStartPlacement = "YOUR_FB_START_PLACEMENT_ID",
            fbExitPlacement = "YOUR_FB_EXIT_PLACEMENT_ID",
            fbSavedPlacement = "YOUR_FB_SAVED_PLACEMENT_ID",
            fbGridPlacement = "YOUR_FB_GRID_PLACEMENT_ID",
            fbRatePlacement = "YOUR_FB_RATE_PLACEMENT_ID",
            fbAlbumPlacement = "YOUR_FB_ALBUM_PLACEMENT_ID",
            fbEditorPlacement = "YOUR_FB_EDITOR_PLACEMENT_ID";


    /**
     * Each call builds a new ad object and overwrites startInterstitial, so any earlier instance
     * and its listener are dropped.
     */
    public static void loadStartInterstitial(Context activity, String unitId) {
        startInterstitial = new InterstitialAd(activity);
        startInterstitial.setAdUnitId(unitId);
        startInterstitial.loadAd(new AdRequest.Builder().build());
        startInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad right after the shown one closes, so a later isLoaded()
                // check can succeed without calling this method again.
                startInterstitial.loadAd(new AdRequest.Builder().build());
            }

        });
    }

    public static boolean isOnline(Context c) {
        final ConnectivityManager cMgr = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cMgr.getActiveNetworkInfo();

        // Null means there is no active network; a network that is still connecting counts as
        // offline here, unlike StartActivity.isNetworkAvailable.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Same pattern as the start interstitial but kept in its own field, so loading one never
     * replaces the other.
     */
    public static void loadExitInterstitial(Context activity, String unitId) {
        exitInterstitial = new InterstitialAd(activity);
        exitInterstitial.setAdUnitId(unitId);
        exitInterstitial.loadAd(new AdRequest.Builder().build());
        exitInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                exitInterstitial.loadAd(new AdRequest.Builder().build());
            }

        });
    }

    public static void loadFacebookInterstitial(Context context, String placementId) {

        facebookInterstitial = new com.facebook.ads.InterstitialAd(context, placementId);

        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the ad the moment it loads, so calling this method means "show an
                // interstitial as soon as one arrives"; on a load error onError does nothing and
                // no ad appears.
                if (facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // The listener is attached before loading starts, so the loaded callback cannot be missed.
        facebookInterstitial.loadAd();
    }

}
