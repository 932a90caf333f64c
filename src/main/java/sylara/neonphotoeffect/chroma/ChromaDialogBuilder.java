/*
 * Collects an initial colour and a listener through chained setters, then create() copies them
 * into a new ChromaDialog fragment. The dialog splits the initial colour into three 0–255 channels
 * and puts each on its slider. Whenever any slider moves, it recomputes the labels and the preview
 * swatch from all three sliders. Pressing OK reads the sliders once more and passes the packed
 * colour to the listener.
 */
package sylara.neonphotoeffect.chroma;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import sylara.neonphotoeffect.R;
import sylara.neonphotoeffect.colormode.ColorMode;

/** Builds the colour picker: red, green and blue sliders; OK hands their colour to the listener. */
public class ChromaDialogBuilder {

    private int initialColor;
    private OnColorSelectedListener listener;

    /**
     * If this is never called the colour stays 0, so all three sliders start at zero.
     */
    public ChromaDialogBuilder setInitialColor(int color) {
        initialColor = color;
        return this;
    }

    // RGB with decimal values is the one mode the picker has, so these two keep nothing.
    public ChromaDialogBuilder setColorMode(ColorMode colorMode) {
        return this;
    }

    public ChromaDialogBuilder setIndicatorMode(IndicatorMode indicatorMode) {
        return this;
    }

    public ChromaDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call builds a new fragment holding the values set so far; setter calls made later do
     * not reach a fragment already created.
     */
    public DialogFragment create() {
        ChromaDialog dialog = new ChromaDialog();
        dialog.initialColor = initialColor;
        dialog.listener = listener;
        return dialog;
    }

    public static class ChromaDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

        /**
         * The three arrays share their indexing: 0 is red, 1 green and 2 blue, in the same order
         * as the channels below and the arguments of Color.rgb.
         */
        private static final int[] SEEK_IDS = {R.id.seek_red, R.id.seek_green, R.id.seek_blue};
        private static final int[] TEXT_IDS = {R.id.tv_red, R.id.tv_green, R.id.tv_blue};
        private static final int[] LABELS = {R.string.red_value, R.string.green_value, R.string.blue_value};

        int initialColor;
        OnColorSelectedListener listener;
        private final SeekBar[] seekBars = new SeekBar[3];
        private final TextView[] values = new TextView[3];
        private View preview;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_chroma, null);
            // Each channel takes 8 bits, so 0xFF3080C0 gives 48, 128 and 192.
            int[] channels = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
            preview = view.findViewById(R.id.v_color);
            for (int i = 0; i < 3; i++) {
                values[i] = (TextView) view.findViewById(TEXT_IDS[i]);
                seekBars[i] = (SeekBar) view.findViewById(SEEK_IDS[i]);
                // Progress is set before the listener is attached, so these calls raise no
                // callbacks; the explicit call below fills the labels instead.
                seekBars[i].setProgress(channels[i]);
                seekBars[i].setOnSeekBarChangeListener(this);
            }
            // Called by hand with dummy arguments, which the method ignores, so the labels and
            // preview show the initial colour before any slider moves.
            onProgressChanged(null, 0, false);
            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onColorSelected(color());
                        }
                    })
                    .create();
        }

        /**
         * Color.rgb always gives alpha 255; sliders at 48, 128 and 192 give 0xFF3080C0.
         */
        private int color() {
            return Color.rgb(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            for (int i = 0; i < 3; i++) {
                // Every label is rewritten, not just the one for the moved slider, which is what
                // lets the setup call pass a null SeekBar.
                values[i].setText(getString(LABELS[i], seekBars[i].getProgress()));
            }
            preview.setBackgroundColor(color());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
