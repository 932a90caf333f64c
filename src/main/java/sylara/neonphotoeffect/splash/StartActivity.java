/*
 * Runs the launch screen. It fills a grid with promoted apps from a remote JSON list, sends a
 * picked gallery image through a crop step into the editor, and wires up the ad and rate buttons.
 * The app list lives in static lists that outlive the activity. It is cached as Gson JSON in
 * default shared preferences and read back when the device starts offline. A connectivity receiver
 * registered in onCreate schedules a delayed reload when a network appears, and the appsLoaded
 * flag guards that reload. Back presses open the exit screen instead of finishing.
 */
package sylara.neonphotoeffect.splash;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sylara.neonphotoeffect.EditorActivity;
import sylara.neonphotoeffect.R;

public class StartActivity extends Activity {

    /**
     * appsLoaded becomes true only when a fetch returns a JSON object, and it stops a pending
     * delayed reload from fetching again; the receiver clears it after scheduling.
     */
    boolean networkDetected = false, appsLoaded = false;
    /**
     * Static, so both lists survive the activity being recreated. savedApps holds the first eight
     * service entries and backs the grid; bottomApps holds the rest.
     */
    public static ArrayList<AppInfo> savedApps = new ArrayList<AppInfo>();
    public static ArrayList<AppInfo> bottomApps = new ArrayList<>();
    BroadcastReceiver networkReceiver;
    /**
     * JSON keys the service response must contain; a missing key in any entry throws JSONException
     * and ends parsing at that entry.
     */
    static String DATA_KEY = "data", NAME_KEY = "name", APP_LINK_KEY = "app_link", ICON_KEY = "icon",
            ACCOUNT_LINK_KEY = "account_link";
    /**
     * Preference keys for the cached grid list and the cached remaining apps.
     */
    public static String PREF_APP_LIST = "applistmain", PREF_GRID_BACK = "appgridback";
    private NativeAd nativeAd;
    private LinearLayout rateLayout;
    private AppListAdapter appAdapter;
    private GridView appGrid;

    /**
     * Returns null when nothing is cached under the key, because Gson yields null for a null input
     * string; callers must check, as onCreate does.
     */
    public static ArrayList<AppInfo> loadSavedApps(Context context, String preferenceName) {
        String storedApps;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<AppInfo> apps;
        storedApps = settings.getString(preferenceName, null);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<AppInfo>>() {
        }.getType();
        apps = gson.fromJson(storedApps, type);
        return apps;
    }

    private File tempPhotoFile;

    private void setupButtons() {
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Request code 2 ties the gallery result to the first branch of onActivityResult.
                // The start interstitial is shown over the picker if one is ready, which needs
                // loadStartInterstitial from onCreate to have run.
                startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);

                if (AdHelper.startInterstitial.isLoaded()) {
                    AdHelper.startInterstitial.show();
                }
            }
        });

        findViewById(R.id.ll_Album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The helper shows this ad from its own load callback, so it pops up over the
                // album screen once it arrives.
                AdHelper.loadFacebookInterstitial(StartActivity.this, AdHelper.fbAlbumPlacement);

                startActivity(new Intent(StartActivity.this, LoveMyCreationActivity.class));
            }
        });

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable(StartActivity.this)) {
                    // A market: URI needs an app that handles it; without one, startActivity
                    // throws ActivityNotFoundException, which is caught below and shown as a
                    // toast.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), " Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void requestStoragePermissions() {
        // Request code 1 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Fetches the service JSON off the main thread, then parses it in onPostExecute on the main
     * thread, filling the static lists, caching them and rebinding the grid.
     */
    private class AppsLoadTask extends AsyncTask<String, String, JSONObject> {
        JSONArray appsJson = new JSONArray();
        String url;
        Context context;


        AppsLoadTask(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here empties the grid's data before the fetch; if the fetch then returns
            // null, the grid is shown empty.
            savedApps.clear();
            bottomApps.clear();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            parseApps(json);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            return fetchJson(strings);

        }

        protected JSONObject fetchJson(String... strings) {
            JsonLoader parser = new JsonLoader();
            JSONObject json = parser.getJsonFromUrl(url);
            return json;
        }

        /**
         * Worked case: a response with 11 entries puts entries 0 to 7 into savedApps and 8 to 10
         * into bottomApps. Each add saves the whole list so far, so the cache always holds the
         * entries parsed up to that point. A JSONException in the middle of the loop leaves both
         * lists and the cache with only the entries before it.
         */
        protected void parseApps(JSONObject json) {
            if (json != null) {
                appsLoaded = true;
                // a load that overlaps another one replaces its list instead of adding to it
                savedApps.clear();
                bottomApps.clear();
                try {
                    appsJson = json.getJSONArray(DATA_KEY);
                    for (int i = 0; i < appsJson.length(); i++) {
                        AppInfo app = new AppInfo();
                        JSONObject jsonObj = appsJson.getJSONObject(i);
                        String name = jsonObj.getString(NAME_KEY);
                        String appLink = jsonObj.getString(APP_LINK_KEY);
                        String accountLink = jsonObj.getString(ACCOUNT_LINK_KEY);
                        String iconUrl = jsonObj.getString(ICON_KEY);
                        app.setName(name);
                        app.setAppLink(appLink);
                        app.setAccountLink(accountLink);
                        app.setIcon(iconUrl);
                        // the first eight entries fill the grid, the rest are kept shuffled
                        if (i < 8) {
                            savedApps.add(app);
                            saveApps(context, savedApps, PREF_APP_LIST);
                        } else if (i > 7) {
                            bottomApps.add(app);
                            // bottomApps is reshuffled after every add, so the order saved last is
                            // a random order of all entries after the eighth.
                            Collections.shuffle(bottomApps);
                            saveApps(context, bottomApps, PREF_GRID_BACK);
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            // Runs even when json is null, which binds the grid to whatever savedApps holds at
            // that moment.
            showAppGrid(context);
        }
    }

    void showAppGrid(Context context) {
        // The adapter holds savedApps itself, so grid positions match savedApps indexes, and the
        // click listener relies on that.
        appAdapter = new AppListAdapter(context, savedApps);
        appGrid.setAdapter(appAdapter);
    }


    void showSavedApps(Context context) {

        // Binds a freshly read copy of the cached list; the caller must make sure the cache exists
        // first, as onCreate checks.
        AppListAdapter appListadapter = new AppListAdapter(context, loadSavedApps(this, PREF_APP_LIST));
        appGrid.setAdapter(appListadapter);
    }

    /**
     * Serializes the list with Gson and writes it with commit, which finishes the write before
     * returning; parseApps calls this on the main thread once per parsed entry.
     */
    void saveApps(Context context, ArrayList<AppInfo> apps, String preferenceName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String storedApps = gson.toJson(apps);
        editor.putString(preferenceName, storedApps);
        editor.commit();
    }

    private void setupGrid() {
        // Must run before showAppGrid or showSavedApps, because both set the adapter on appGrid.
        appGrid = (GridView) findViewById(R.id.gridview11);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AdHelper.isOnline(StartActivity.this)) {
                    try {
                        // The tapped position indexes savedApps; if the link is missing or
                        // malformed, the failure is caught and the tap is ignored.
                        Uri uri = Uri.parse(savedApps.get(position).getAppLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the intent resolved only by
                        // its action, data and browsable category.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(StartActivity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When the native ad loads, it is rendered at a fixed height and appended to the native_ad_fb
     * container; on a load error the container stays empty.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(StartActivity.this, AdHelper.fbNativePlacement);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                NativeAdView.Type type = NativeAdView.Type.HEIGHT_300;

                View adView = NativeAdView.render(StartActivity.this, nativeAd, type);

                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_fb);

                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }


        });
        nativeAd.loadAd();
    }

    /**
     * Reacts to wifi-state and connectivity broadcasts. When wifi or mobile is available and the
     * active network is connected or connecting, it schedules a delayed reload.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        boolean firstEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Network Available ", "Flag No 11");
            if (firstEvent) {
                firstEvent = false;
                networkDetected = true;
                Log.d("Network Available ", "Flag No 22");
            }

            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((networkInfoWifi != null && networkInfoWifi.isAvailable())
                    || (networkInfoMobile != null && networkInfoMobile.isAvailable())) {
                Log.d("Network Available ", "Flag No 1");
                if (isNetworkAvailable(context)) {
                    Log.d("Network Available ", "Flag No 2");
                    scheduleAppLoad(context);
                    // appsLoaded is cleared right after scheduling, so the delayed check passes
                    // unless a fetch completes within the four-second wait. Each qualifying
                    // broadcast schedules another check.
                    networkDetected = false;
                    appsLoaded = false;
                }
            }
        }
    }

    /**
     * Both permissions must be granted; if either is missing, this returns false and onCreate asks
     * again.
     */
    public boolean hasStoragePermissions() {
        int readCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (readCheck == PackageManager.PERMISSION_GRANTED && writeCheck == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * Waits 4000 ms before deciding. If apps are still not loaded and a network is up, it fetches
     * when savedApps is empty; otherwise it only rebinds the grid to the existing list.
     */
    public void scheduleAppLoad(final Context context) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!appsLoaded && isNetworkAvailable(context)) {
                    try {
                        if (savedApps.size() == 0) {
                            new AppsLoadTask(AdHelper.serviceUrl, context).execute();
                        } else
                            showAppGrid(context);
                    } catch (Exception fe) {
                    }
                }
            }
        }, 4000);
    }

    /**
     * Unlike AdHelper.isOnline, a network that is still connecting counts as available here.
     */
    public boolean isNetworkAvailable(Context c) {
        final ConnectivityManager cMgr = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cMgr.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Handles the gallery pick from request code 2. The picked URI goes to the cropper, and
        // the crop result comes back later under the cropper's own request code.
        if (requestCode == 2 && resultCode == RESULT_OK && imageReturnedIntent != null) {

            Uri selectedImage = imageReturnedIntent.getData();

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    cursor.getString(columnIndex);
                }
                cursor.close();
            }
            // Cropping starts from the picked content URI itself, whatever the query above
            // returned.
            CropImage.activity(selectedImage).start(this);

        }


        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Intent intent = new Intent(this, EditorActivity.class);
                // The cropped image URI travels to EditorActivity under the "imageUri" extra, so
                // the editor must read it with that key.
                intent.putExtra("imageUri", resultUri);
                startActivity(intent);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }


    }


    @Override
    public void onBackPressed() {
        // Back never finishes this screen directly; CLEAR_TOP brings an existing Exit_Activity
        // forward and clears the activities above it, instead of stacking another copy.
        Intent myIntent = new Intent(this, Exit_Activity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        rateLayout = (LinearLayout) findViewById(R.id.rate);
        // Must come before setupButtons, whose start button reads AdHelper.startInterstitial.
        AdHelper.loadStartInterstitial(this, AdHelper.admobStartUnit);
        loadNativeAd();
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        }

        SpannableString mSpannableString = new SpannableString("Privacy Policy");
        mSpannableString.setSpan(new UnderlineSpan(), 0, mSpannableString.length(), 0);

        networkDetected = true;
        setupGrid();
        // Static lists still filled by an earlier instance are reused without a fetch. Offline
        // with an empty list, the cached copy is shown if one exists; otherwise the grid stays
        // empty until the receiver triggers a load.
        if (savedApps.size() == 0) {
            if (isNetworkAvailable(this)) {
                new AppsLoadTask(AdHelper.serviceUrl, this).execute();
            } else {
                appsLoaded = false;
                if (loadSavedApps(this, PREF_APP_LIST) != null) {
                    showSavedApps(this);
                }
            }
        } else
            showAppGrid(this);

        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; keep the two paired so the receiver does
        // not outlive the activity.
        registerReceiver(networkReceiver, filter);
        setupButtons();

        // Uses shared external storage when it is mounted, otherwise the app's private files
        // directory.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }


    }

    @Override
    protected void onDestroy() {
        // Also destroys the shared Facebook interstitial, even when another screen loaded it.
        unregisterReceiver(networkReceiver);
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (AdHelper.facebookInterstitial != null) {
            AdHelper.facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 comes from requestStoragePermissions; the screen carries on the same
            // way whatever the user chose.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean readPermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean writePermission = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                }
                return;
            }
        }
    }
}
