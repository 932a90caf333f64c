/*
 * Robolectric tests for two screens. The settings screen is checked by moving its widgets and
 * reading the default shared preferences back. The colour picker dialog built by
 * ChromaDialogBuilder is checked by moving one slider and pressing the positive button. Each test
 * builds its own activity, so no state passes between them.
 */
package sylara.neonphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sylara.neonphotoeffect.chroma.ChromaDialogBuilder;
import sylara.neonphotoeffect.chroma.IndicatorMode;
import sylara.neonphotoeffect.colormode.ColorMode;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndColourPickerTest {

    @Test
    public void settingsWriteResolutionAndFaceWhereTheEditorReadsThem() {
        NeonSettingActivity settings = Robolectric.setupActivity(NeonSettingActivity.class);
        SeekBar resolution = settings.findViewById(R.id.seek_resolution);
        CheckBox skipFace = settings.findViewById(R.id.cb_skipFace);
        // These starting values equal the fallbacks passed to getInt and getBoolean below. The
        // later asserts can pass only if the widgets really wrote the new values 4 and false.
        assertEquals(2, resolution.getProgress());
        assertTrue(skipFace.isChecked());

        resolution.setProgress(4);
        // A click toggles the box from checked to unchecked, so false is expected under the face
        // key.
        skipFace.performClick();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings.getBaseContext());
        assertEquals(4, preferences.getInt("resolution", 2));
        assertFalse(preferences.getBoolean("face", true));
    }

    @Test
    public void colourPickerHandsTheColourSetOnItsSlidersToItsListener() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // A one-element array, because the lambda can only capture an effectively final local. The
        // listener writes the chosen colour into it.
        final int[] chosen = new int[1];
        new ChromaDialogBuilder()
                .setInitialColor(Color.rgb(10, 20, 30))
                .setColorMode(ColorMode.RGB)
                .setIndicatorMode(IndicatorMode.DECIMAL)
                .setOnColorSelectedListener(color -> chosen[0] = color)
                .create()
                .show(activity.getSupportFragmentManager(), "NeonChromaDialog");
        // The fragment transaction is pending until the main looper runs, so findFragmentByTag
        // would find nothing without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NeonChromaDialog")).getDialog();
        SeekBar green = dialog.findViewById(R.id.seek_green);
        // The green channel of rgb(10, 20, 30) is 20, so the slider starts at the initial colour's
        // channel.
        assertEquals(20, green.getProgress());

        green.setProgress(200);
        assertEquals("Green: 200", ((TextView) dialog.findViewById(R.id.tv_green)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the click posted finish before the chosen colour is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only green moved, so red 10 and blue 30 are kept from the initial colour.
        assertEquals(Color.rgb(10, 200, 30), chosen[0]);
    }
}
