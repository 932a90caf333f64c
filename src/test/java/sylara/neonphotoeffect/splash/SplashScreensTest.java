/*
 * Tests three splash-package pieces against real files and a local HTTP server. JsonLoader fetches
 * the more-apps list. LoveMyCreationActivity lists and deletes pictures saved in the external
 * "Neon Photo Effect" folder. Share_Activity shows the picture at AdHelper.lastSavedPath and sends
 * it. savePicture writes the files these screens find, and firstCellWidth waits out the album's
 * off-thread decoding.
 */
package sylara.neonphotoeffect.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;

import example.apps.AppListServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sylara.neonphotoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {

    /** Writes a width x 30 JPEG into the editor's save folder, as the editor's save does. */
    private static File savePicture(String name, int width) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Neon Photo Effect");
        // mkdirs returns false when the folder already exists, which is why its result is not
        // checked.
        folder.mkdirs();
        File file = new File(folder, name + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the width varies between pictures, so the width alone tells which file a screen
            // is showing.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void jsonLoaderReadsTheListFromTheServiceAndGivesNullWhenNothingAnswers() throws Exception {
        AppListServer server = new AppListServer();
        try {
            AdHelper.serviceUrl = server.url();
            // The response is an object whose data array holds the apps.
            JSONArray apps = new JsonLoader().getJsonFromUrl(AdHelper.serviceUrl).getJSONArray("data");
            assertEquals(12, apps.length());
            assertEquals("Demo App 1", apps.getJSONObject(0).getString("name"));
        } finally {
            server.stop();
        }
        // After stop nothing listens at that URL, so the fetch fails and the loader is expected to
        // return null rather than throw.
        assertNull(new JsonLoader().getJsonFromUrl(server.url()));
    }

    /** Waits for the first cell's picture, which is decoded off the main thread, and gives its width. */
    private static int firstCellWidth(GridView grid) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds. A drawable that is not a
        // BitmapDrawable keeps the loop going, and idle delivers a bitmap posted back to the main
        // thread.
        for (int i = 0; i < 100; i++) {
            Drawable shown = ((ImageView) grid.getChildAt(0).findViewById(R.id.myImage)).getDrawable();
            if (shown instanceof BitmapDrawable) {
                return ((BitmapDrawable) shown).getBitmap().getWidth();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the cell shows no picture");
    }

    @Test
    public void albumListsTheSavedPicturesNewestFirstAndDeletesOneOnConfirm() throws Exception {
        // The name suffixes sort so that the second file is newer. Widths 40 and 1200 let the cell
        // check tell a reduced copy from the full 1200-wide picture.
        File older = savePicture("NEONPhoto_20240101_100000", 40);
        File newer = savePicture("NEONPhoto_20240102_100000", 1200);
        GridView grid = Robolectric.setupActivity(LoveMyCreationActivity.class).findViewById(R.id.gv_creations);
        assertEquals(2, grid.getAdapter().getCount());
        // Items are file paths, and item 0 is the newer one, so the list runs newest first.
        assertEquals(newer.getPath(), grid.getAdapter().getItem(0));
        // the cell holds a copy reduced to its size, not the whole picture
        assertTrue(firstCellWidth(grid) < 400);

        // The listener is called directly with a null view; position 0 targets the newer picture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the confirm button run before the files and the adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void shareScreenShowsTheLastSavedPictureAndSendsIt() throws Exception {
        savePicture("NEONPhoto_20240101_100000", 40);
        File last = savePicture("NEONPhoto_20240102_100000", 70);
        // The share screen reads this static path, so it is set before the activity is created.
        // The 70-wide file is not the only one saved, so the width check proves the screen shows
        // this path, not just any saved picture.
        AdHelper.lastSavedPath = last.getPath();
        Share_Activity share = Robolectric.setupActivity(Share_Activity.class);
        ImageView shown = share.findViewById(R.id.iv_saved);
        assertEquals(70, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.b_share).performClick();
        // The started intent wraps the real send intent under EXTRA_INTENT, as a chooser intent
        // does.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        // The stream is a file Uri of the saved picture itself.
        assertEquals(Uri.fromFile(last), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
