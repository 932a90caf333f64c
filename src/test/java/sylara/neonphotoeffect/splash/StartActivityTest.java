/*
 * Drives StartActivity through its buttons, the back key, a gallery pick and crop, and
 * connectivity changes. AsyncTasks are routed to a PausedExecutorService, and a local
 * AppListServer backs AdHelper.serviceUrl. This lets open() alternate idling the main looper with
 * running queued tasks until both are quiet. Gallery is a content provider that serves one picture
 * file, with or without a _data path column. Static state (savedApps, serviceUrl,
 * Gallery.withPath) is reset in setUp because it outlives each activity.
 */
package sylara.neonphotoeffect.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.GridView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import example.apps.AppListServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sylara.neonphotoeffect.EditorActivity;
import sylara.neonphotoeffect.R;

/** The start screen's jobs, each driven through StartActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** The gallery's store: one picture, with the _data column StartActivity reads unless withPath is off. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the provider instance is created by Robolectric, not by the test; the
         * test sets the file before registering the provider.
         */
        static File picture;
        /**
         * Chooses the single column every query returns: the file path under _data, or only the
         * file name under DISPLAY_NAME.
         */
        static boolean withPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The requested columns, selection and order are ignored, and every query gets exactly
            // one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    withPath ? MediaStore.Images.Media.DATA : MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{withPath ? picture.getPath() : picture.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the picture read-only whatever the Uri. This is the route a caller needs when
            // no path column is given.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not used here: insert gives no Uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Tasks queued here run only when runAll is called, so the test decides when background work
     * happens.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        // Every AsyncTask executed while this override holds is queued in tasks instead of
        // running.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        server = new AppListServer();
        AdHelper.serviceUrl = server.url();
        // savedApps is static, so a list left by an earlier test would otherwise change the counts
        // checked here.
        StartActivity.savedApps.clear();
        Gallery.withPath = true;
        // Granted up front so the storage permission checks succeed without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // shutdownNow drops tasks that never ran, so none of them carry over into the next test.
        tasks.shutdownNow();
        server.stop();
    }

    private StartActivity open() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Main-looper work can queue tasks, and tasks can post results back to the looper. The
        // loop therefore repeats until a pass in which runAll, which returns how many tasks it
        // ran, runs none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        return start;
    }

    private static void goOffline() {
        // A null active network is the offline state the app sees.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startPicksAPictureCropsItAndOpensTheEditorWithIt() throws Exception {
        // A 90 by 60 picture: the width checks below prove the editor receives this picture at
        // full width.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Registered under the authority "media", which MediaStore's Uris use, so the pick result
        // resolves to this provider.
        Robolectric.setupContentProvider(Gallery.class, "media");
        StartActivity start = open();
        assertEquals(90, BitmapFactory.decodeFile(pickAndCrop(start).getPath()).getWidth());

        // a store that gives no file path, as a file provider does, still hands on the picture
        Gallery.withPath = false;
        assertEquals(90, BitmapFactory.decodeFile(pickAndCrop(start).getPath()).getWidth());
    }

    /** Picks the gallery's picture, crops it whole and gives the picture that the editor opens with. */
    private static Uri pickAndCrop(StartActivity start) {
        ShadowActivity shadow = shadowOf(start);

        start.findViewById(R.id.start).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Id 7 is arbitrary, since Gallery answers every Uri with the same picture.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The cropper is only created. Its result code and intent, read from its shadow, are fed
        // back as if it had returned.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // After the crop result the editor is started plainly, not for a result, with the picture
        // under the imageUri extra.
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getParcelableExtra("imageUri");
    }

    @Test
    public void albumOpensTheSavedPicturesAndBackAsksBeforeExit() {
        StartActivity start = open();

        start.findViewById(R.id.ll_Album).performClick();
        assertEquals(LoveMyCreationActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Back is expected to open Exit_Activity.
        start.onBackPressed();
        assertEquals(Exit_Activity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensTheMarketAndSaysSoWithoutNetwork() {
        StartActivity start = open();
        start.findViewById(R.id.rate).performClick();
        // The market Uri uses the app's package name as its id.
        assertEquals(Uri.parse("market://details?id=sylara.neonphotoeffect"),
                shadowOf(start).getNextStartedActivity().getData());

        goOffline();
        start.findViewById(R.id.rate).performClick();
        // Offline, no activity starts and a toast says why.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals("No Internet Connection Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsLoadFromTheServiceOpenTheirLinkAndShowOfflineFromTheSavedList() {
        StartActivity start = open();
        GridView grid = start.findViewById(R.id.gridview11);
        // The grid holds 8 entries, although the service lists 12 (see SplashScreensTest).
        assertEquals(8, grid.getAdapter().getCount());

        // Clicks position 2 with a null view; the link opened must be the one held for that
        // position in savedApps.
        grid.performItemClick(null, 2, 2);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(StartActivity.savedApps.get(2).getAppLink(), opened.getDataString());

        // Clearing the static list, stopping the server and going offline leave only the persisted
        // copy. The 8 entries must then come from it.
        StartActivity.savedApps.clear();
        server.stop();
        goOffline();
        GridView offline = open().findViewById(R.id.gridview11);
        assertEquals(8, offline.getAdapter().getCount());
    }

    @Test
    public void moreAppsLoadWhenWifiComesOnOnADeviceWithoutMobileNetwork() {
        goOffline();
        StartActivity start = open();
        ConnectivityManager connectivity = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry models a device with no mobile network at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        start.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast while wifi is still disconnected must load nothing.
        assertEquals(0, StartActivity.savedApps.size());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        start.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advances the main looper's clock four seconds, so work posted with a delay up to that
        // long runs. runAll then runs the fetch it queued, and idle delivers the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, ((GridView) start.findViewById(R.id.gridview11)).getAdapter().getCount());
        // Both the grid and the static savedApps end up with the 8 apps.
        assertEquals(8, StartActivity.savedApps.size());
    }
}
