/*
 * Shows a slider and a checkbox that are bound to the default shared preferences, so their values
 * reach the editor without any intent extras. Each control is first set from the stored value and
 * only then given its listener, so opening the screen writes nothing. Every later change is
 * written at once with apply().
 */
package sylara.neonphotoeffect;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/** Writes the two settings the editor reads when it loads a picture. */
public class NeonSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_setting);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 0 to 4: the longest side of the picture, 1080 to 1920 px
        SeekBar resolution = (SeekBar) findViewById(R.id.seek_resolution);
        // With no stored value the slider starts at step 2, the middle of the five steps.
        resolution.setProgress(preferences.getInt("resolution", 2));
        resolution.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs on every step of a drag, not only on release; apply() updates memory
                // at once and writes to disk in the background.
                preferences.edit().putInt("resolution", progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // the editor looks for faces only when "face" is false
        CheckBox skipFace = (CheckBox) findViewById(R.id.cb_skipFace);
        // With nothing stored the box starts ticked, so face lookup stays off until the user
        // clears it.
        skipFace.setChecked(preferences.getBoolean("face", true));
        skipFace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferences.edit().putBoolean("face", checked).apply();
            }
        });
    }
}
