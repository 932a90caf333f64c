/*
 * Opens EditorActivity on a PNG file written fresh for each test. Each test then presses buttons,
 * drags sliders and sends touch events, comparing the bitmaps shown before and after each step.
 * Background AsyncTasks go into a paused executor. Every action ends with settle(), which
 * alternates between the main looper and that executor until neither has work left, so the results
 * are in place before the asserts. BitmapEffects keeps static fields that outlive a test, so setUp
 * zeroes the canvas size.
 */
package sylara.neonphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sylara.neonphotoeffect.splash.AdHelper;
import sylara.neonphotoeffect.splash.Share_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, each driven through EditorActivity as StartActivity opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorActivityTest.DecodingMedia.class)
public class EditorActivityTest {

    /** Robolectric's own MediaStore.Images.Media answers a blank 100 x 100 bitmap: decode the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Decoding the real file keeps sizes right: a 400 x 300 file comes back 400 x 300, which
         * the load test checks.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // decodeStream returns null for data it cannot decode, and the try closes the
                // stream either way.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * AsyncTask work queued here does not run until runAll is called, which settle() does.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private EditorActivity activity;

    @Before
    public void setUp() {
        // This must run before the activity is built, so that tasks started while the picture
        // loads land in this executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // as in a fresh process: no effect has sized the canvas yet
        BitmapEffects.canvasWidth = 0;
        BitmapEffects.canvasHeight = 0;
        // Granted so that any check the editor makes for storage writes passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Drops any task still queued, so none runs after the test ends.
        tasks.shutdownNow();
    }

    /** Opens the editor on a picture file of the given size, as StartActivity does. */
    private void open(int width, int height) throws IOException {
        open(width, height, "imageUri");
    }

    /** Opens the editor on a picture file handed in under the given extra. */
    private void open(int width, int height, String extra) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        // The same cache file is overwritten on each open, so a test that opens twice replaces the
        // first picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps every pixel, so the editor decodes exactly the size and colour written
            // here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(extra, Uri.fromFile(file));
        // setup() takes the activity through create, start and resume; its loading work stays
        // queued until settle() below.
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        settle();
    }

    /** Runs the queued tasks and the main looper until both are idle. */
    private void settle() {
        // A finished task may post to the main thread, and main-thread code may queue another
        // task, so the loop repeats until a pass runs no task and ends with the looper idle.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }

    private <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        // The failure message names the missing view by its resource entry name, such as
        // ib_filter.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /** Drags a slider as a user does: touch, move to progress, release. */
    private void slide(int id, int progress) {
        SeekBar bar = view(id);
        // The editor's own listener is fetched so that start and stop tracking surround the
        // change, as in a real drag; setProgress alone would report only the change, with fromUser
        // false.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        settle();
    }

    /** The picture shown over the photo: the editor's result. */
    private Bitmap shown() {
        // Throws a ClassCastException if the image view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view(R.id.iv_pictureOver)).getDrawable()).getBitmap();
    }

    /** Checks that the result on screen is no longer the given one, and returns the new one. */
    private Bitmap changedFrom(Bitmap before) {
        Bitmap now = shown();
        // sameAs compares size, config and every pixel, so any visible change makes the assertion
        // pass.
        assertFalse(now.sameAs(before));
        return now;
    }

    /**
     * The photo under the overlay, as loaded and as exposure later changes it.
     */
    private Bitmap photo() {
        return ((BitmapDrawable) ((ImageView) view(R.id.iv_picture)).getDrawable()).getBitmap();
    }

    @Test
    public void pictureLoadsAndEnablesTheToolsButATooNarrowOneIsRefused() throws IOException {
        open(400, 300);
        assertEquals(400, photo().getWidth());
        assertEquals(300, photo().getHeight());
        for (int id : new int[]{R.id.ib_text, R.id.ib_mask, R.id.ib_filter, R.id.ib_color,
                R.id.ib_effect, R.id.ib_save, R.id.ib_brush, R.id.ib_eraser}) {
            assertTrue(view(id).isEnabled());
        }
        assertEquals(View.VISIBLE, view(R.id.ll_welcome).getVisibility());
        assertEquals(View.GONE, view(R.id.ib_loading).getVisibility());
        assertFalse(activity.isFinishing());

        // A 700 x 260 picture is refused: the new editor finishes itself and shows the
        // aspect_ratio_not toast.
        open(700, 260);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.aspect_ratio_not), ShadowToast.getTextOfLatestToast());

        // a picture shared from another app
        open(360, 300, Intent.EXTRA_STREAM);
        // The editor also reads the picture's Uri from Intent.EXTRA_STREAM, not only from
        // "imageUri".
        assertEquals(360, photo().getWidth());
    }

    @Test
    public void filterRendersAndItsButtonStepsOrInvertsIt() throws IOException {
        open(400, 300);
        click(R.id.ib_filter);
        Bitmap cutout = shown();
        Button variant = view(R.id.b_invertFilter);
        // The variant button stays hidden for the filter shown first.
        assertEquals(View.GONE, variant.getVisibility());

        click(R.id.ib_filter5);
        Bitmap blend = changedFrom(cutout);
        assertEquals(View.VISIBLE, variant.getVisibility());
        // The button's label depends on the filter: rotate after ib_filter5, invert after
        // ib_filter2.
        assertEquals(activity.getString(R.string.rotate), variant.getText().toString());
        click(R.id.b_invertFilter);
        changedFrom(blend);

        click(R.id.ib_filter2);
        Bitmap mask = shown();
        assertEquals(activity.getString(R.string.invert), variant.getText().toString());
        click(R.id.b_invertFilter);
        changedFrom(mask);
    }

    private void assertShown(int... ids) {
        for (int id : ids) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE,
                    view(id).getVisibility());
        }
    }

    @Test
    public void shapePresetRendersAndItsSlidersRotateAndGenerateChangeIt() throws IOException {
        open(400, 300);
        click(R.id.ib_mask);
        Bitmap ring = shown();
        // The default ring preset shows the invert button and the stroke slider with its label.
        assertShown(R.id.b_invertMask, R.id.seekMaskStroke, R.id.tv_maskStroke);

        click(R.id.ib_presetSquare);
        Bitmap square = changedFrom(ring);
        assertShown(R.id.b_rotateMask, R.id.seekCorners, R.id.tv_corners, R.id.seekMaskRotation);
        // Each step's bitmap is kept so the next step can be compared with it.
        slide(R.id.seekMaskStroke, 40);
        Bitmap thin = changedFrom(square);
        click(R.id.b_rotateMask);
        changedFrom(thin);

        click(R.id.ib_presetEQ);
        Bitmap bars = shown();
        // The EQ preset adds a Generate button, and pressing it changes the result.
        assertShown(R.id.b_generate, R.id.seekInterval, R.id.tv_interval);
        click(R.id.b_generate);
        changedFrom(bars);
        click(R.id.ib_presetLine);
        assertShown(R.id.seekLines, R.id.tv_lines);
    }

    @Test
    public void glassesPresetFallsBackToTheDefaultHeartAndSaysWhy() throws IOException {
        open(400, 300);
        click(R.id.ib_mask);
        Bitmap ring = shown();
        click(R.id.ib_presetGlasses);
        changedFrom(ring);
        // With "face" unset the preference defaults to true, so face lookup is skipped, and the
        // drag after picking glasses raises the face_detection_disabled toast.
        drag(10, 0);
        assertEquals(activity.getString(R.string.face_detection_disabled), ShadowToast.getTextOfLatestToast());

        // commit() writes synchronously, so the editor opened next already reads "face" as false,
        // searches the plain picture and finds no face.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("face", false).commit();
        open(400, 300);
        click(R.id.ib_mask);
        ring = shown();
        click(R.id.ib_presetGlasses);
        changedFrom(ring);
        assertEquals(activity.getString(R.string.could_not_detect_face), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Event time for touch(): each event comes 20 ms after the last, so the times only rise within
     * a test.
     */
    private long time;

    /** One touch event on the editor, with a pointer at each x, y pair. */
    private void touch(int action, float... xy) {
        // Values are taken in x, y pairs, so five values give two pointers and the fifth is
        // dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 20;
        // Pointer ids are 0, 1 and so on in argument order; the down time is 0, and the
        // touchscreen source makes each event read as a finger touch.
        activity.onTouchEvent(MotionEvent.obtain(0, time, action, count, pointers, coords, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A halfway move comes first so the editor sees two steps; drag(60, 40) ends with the
        // pointer at 160, 140.
        touch(MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        settle();
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(id);
    }

    private void menu(int id) {
        assertTrue(shadowOf(activity).clickMenuItem(id));
        settle();
    }

    @Test
    public void dragMovesAndPinchResizesTheShapeWithAxisLockAndRecentre() throws IOException {
        open(400, 300);
        click(R.id.ib_mask);
        Bitmap centred = shown();
        assertFalse(menuItem(R.id.action_center).isVisible());

        drag(60, 40);
        // The offsets equal the finger's travel: 60 and 40.
        assertEquals(60, activity.offsetX);
        assertEquals(40, activity.offsetY);
        Bitmap moved = changedFrom(centred);
        assertTrue(menuItem(R.id.action_center).isVisible());

        // Packs pointer index 1 into the action's high bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_POINTER_DOWN | pointer, 150, 150, 250, 150);
        // The fingers start 100 px apart, then move to 200, 300 and 400 px apart around x = 200, a
        // fourfold spread.
        for (int spread = 100; spread <= 200; spread += 50) {
            touch(MotionEvent.ACTION_MOVE, 200 - spread, 150, 200 + spread, 150);
        }
        touch(MotionEvent.ACTION_POINTER_UP | pointer, 0, 150, 400, 150);
        touch(MotionEvent.ACTION_UP, 0, 150);
        settle();
        assertTrue(activity.effectSize > 300);
        changedFrom(moved);

        // action_move locks dragging to one axis: the diagonal 30, 30 drag below moves only y,
        // from 40 to 70.
        menu(R.id.action_move);
        drag(30, 30);
        assertEquals(60, activity.offsetX);
        assertEquals(70, activity.offsetY);

        // Recentring zeroes both offsets and hides the item again, as before the first drag.
        menu(R.id.action_center);
        assertEquals(0, activity.offsetX);
        assertEquals(0, activity.offsetY);
        assertFalse(menuItem(R.id.action_center).isVisible());
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches depth first, so the first EditText in child order wins; a tree without one
        // gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the dialog on screen: types the text, if any, and presses the button. */
    private AlertDialog answer(String text, int button) {
        // This is the last dialog shown; if it has already been dismissed, the assertion fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (text != null) {
            // The text goes into the first EditText in the dialog's view tree.
            editText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(button).performClick();
        settle();
        return dialog;
    }

    @Test
    public void textFromTheDialogRendersAndAFontButtonChangesIt() throws IOException {
        open(400, 300);
        click(R.id.ib_text);
        answer("Neon", DialogInterface.BUTTON_POSITIVE);
        Bitmap neon = shown();
        click(R.id.b_editText);
        answer("Glow", DialogInterface.BUTTON_POSITIVE);
        Bitmap glow = changedFrom(neon);

        click(R.id.b_editText);
        // An empty answer leaves the text as Glow; b_tf4 also leaves the result unchanged, while
        // b_tf6 produces a new one.
        answer("", DialogInterface.BUTTON_POSITIVE);
        click(R.id.b_tf4);
        assertTrue(shown().sameAs(glow));
        click(R.id.b_tf6);
        changedFrom(glow);
    }

    @Test
    public void effectsSlidersAndTheModeButtonChangeTheResult() throws IOException {
        open(400, 300);
        Bitmap photo = photo();
        click(R.id.ib_effect);
        // Exposure acts on the photo itself rather than the overlay, so photo() is compared, and
        // the editor must not finish.
        slide(R.id.seekExposure, 40);
        assertFalse(activity.isFinishing());
        assertFalse(photo().sameAs(photo));

        click(R.id.ib_mask);
        click(R.id.ib_effect);
        Bitmap result = shown();
        // Moving each slider to 60 must change the result again, compared with the step before.
        for (int id : new int[]{R.id.seekSaturation, R.id.seekTransparency, R.id.seekGlow}) {
            slide(id, 60);
            result = changedFrom(result);
        }
        click(R.id.ib_color);
        click(R.id.ib_color1);
        click(R.id.ib_effect);
        result = shown();
        // The mode button is tried only after a colour preset, with the effects panel opened
        // again.
        click(R.id.b_mode);
        changedFrom(result);
    }

    @Test
    public void colourPresetGradientAndPickedColourReachTheResult() throws IOException {
        open(400, 300);
        click(R.id.ib_filter);
        Bitmap plain = shown();
        click(R.id.ib_color);
        click(R.id.ib_color1);
        Bitmap blue = changedFrom(plain);
        click(R.id.ib_gradient1);
        Bitmap gradient = changedFrom(blue);
        // The colour picker is the last dialog shown; moving its green slider to 255 changes the
        // colour that OK hands back.
        click(R.id.b_selectColor);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_green)).setProgress(255);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        changedFrom(gradient);
    }

    /** A stroke across the brush or eraser pad that the tool laid over the picture, at a height. */
    private void stroke(float height) {
        ViewGroup area = view(R.id.relativeLayout);
        // The tool's pad is taken to be the last child added to the picture area, on top of the
        // photo.
        View pad = area.getChildAt(area.getChildCount() - 1);
        // A zero width means the pad was never laid out, and every x below would be 0.
        assertTrue(pad.getWidth() > 0);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The four events sit at 1/8, 3/8, 5/8 and 7/8 of the width, 20 ms apart, at the given
            // fraction of the height.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i],
                    pad.getWidth() * (1 + 2 * i) / 8f, pad.getHeight() * height, 0));
        }
        settle();
    }

    @Test
    public void brushAndEraserStrokesChangeTheResultAndClearUndoesEach() throws IOException {
        open(400, 300);
        click(R.id.ib_brush);
        // Clearing first gives a blank baseline to compare strokes against.
        click(R.id.b_clear);
        Bitmap unpainted = shown();
        stroke(0.3f);
        Bitmap upper = changedFrom(unpainted);
        click(R.id.b_clear);
        assertTrue(shown().sameAs(unpainted));
        stroke(0.7f);
        click(R.id.b_clear);
        stroke(0.3f);
        // Redrawing the upper stroke after a clear gives the same bitmap as before, so a clear
        // leaves nothing of the lower stroke behind.
        assertTrue(shown().sameAs(upper));

        // The eraser is checked on the filter result, and clearing must restore that result
        // exactly.
        click(R.id.ib_filter);
        Bitmap unerased = shown();
        click(R.id.ib_eraser);
        stroke(0.5f);
        changedFrom(unerased);
        click(R.id.b_clear);
        assertTrue(shown().sameAs(unerased));
    }

    @Test
    public void saveWritesAJpegIntoTheSaveFolderAndShareSendsThatFile() throws IOException {
        open(400, 300);
        click(R.id.ib_filter);
        // a file where the folder belongs: nothing can be written, and the editor says so
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // createNewFile fails if anything already exists at that path, so the test starts with no
        // folder there.
        assertTrue(folder.createNewFile());
        click(R.id.ib_save);
        assertEquals(activity.getString(R.string.not_saved), ((TextView) view(R.id.tv_saving)).getText());
        assertEquals(View.GONE, view(R.id.b_share).getVisibility());
        // A failed save starts no Share_Activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(folder.delete());
        // With the path free again, saving creates the folder and one file in it.
        click(R.id.ib_save);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The saved JPEG keeps the photo's full 400 px width; options.outMimeType reports the
        // format that was decoded.
        assertEquals(400, BitmapFactory.decodeFile(saved[0].getPath(), options).getWidth());
        assertEquals("image/jpeg", options.outMimeType);
        // AdHelper.lastSavedPath is where Share_Activity looks for the picture.
        assertEquals(saved[0].getPath(), AdHelper.lastSavedPath);
        assertEquals(Share_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.b_share);
        // The started intent is the chooser, and the ACTION_SEND inside it sits under
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(saved[0].getPath(), stream.getPath());
    }

    private String message(AlertDialog dialog) {
        // android.R.id.message is the AlertDialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void menuAddsALayerAndOpensSettingsAndThePrivacyPolicy() throws IOException {
        open(400, 300);
        click(R.id.ib_mask);
        // The shape's mask is kept so the test can check that the new layer takes that exact
        // object.
        Bitmap mask = BitmapEffects.alphaMask;
        assertNotNull(mask);
        menu(R.id.action_layer);
        AlertDialog dialog = answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.add_new_layer), message(dialog));
        assertSame(mask, BitmapEffects.backdropBitmap);
        // The toast is the layer string followed by the number, 2 for the first added layer.
        assertEquals(activity.getString(R.string.layer) + 2, ShadowToast.getTextOfLatestToast());

        menu(R.id.action_settings);
        assertEquals(NeonSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // action_more opens AdHelper.privacyPolicyUrl with ACTION_VIEW.
        menu(R.id.action_more);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AdHelper.privacyPolicyUrl, privacy.getDataString());
    }

    @Test
    public void backAsksBeforeClosing() throws IOException {
        open(400, 300);
        activity.onBackPressed();
        // Back first shows the close_editor question, and No keeps the editor open.
        AlertDialog dialog = answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.close_editor), message(dialog));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
