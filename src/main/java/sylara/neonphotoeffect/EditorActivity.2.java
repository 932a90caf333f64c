package sylara.neonphotoeffect;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class EditorActivity extends android.support.v7.app.c {
    /** Declare UI variables */
    /**
     * Buttons Layout
     */
    protected ImageButton eraserButton;
    protected ImageButton filterButton;
    protected ImageButton effectButton;
    protected ImageButton brushButton;
    protected Button doneButton;
    protected ImageButton textButton;
    protected ImageButton colorButton;
    protected ImageButton saveButton;
    /**
     * Bottom ImageButton
     */
    protected ImageButton bottomIcon10;

    /**
     * Boxed, so it can hold null. Only onActivityResult reads it, and only through unboxing.
     */
    public Boolean isMirrored = false;

    /**
     * Highlights the tool whose icon resource is given and resets the other tool icons.
     */

    public void selectTool(int resource){
        // Each branch gives exactly one button its highlighted drawable, the one ending in 1, and
        // resets the other seven to their selectors. A resource matching no branch leaves every
        // icon as it is. A new tool needs its own branch and a reset line added to every other
        // branch.
        if(resource == R.drawable.ic_action_star){
            // ic_action_star highlights bottomIcon10.
            bottomIcon10.setImageResource(R.drawable.ic_action_star1);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_text){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.ic_action_text1);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_filter){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.ic_action_filter1);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_brush){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.ic_action_brush1);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_eraser){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.ic_action_eraser1);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_effect){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.ic_action_effect1);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_palette){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            // ic_action_palette highlights colorButton.
            colorButton.setImageResource(R.drawable.ic_action_palette1);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_save){
            bottomIcon10.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.ic_action_save1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // While isMirrored is true the result stops here and never reaches the superclass handler.
        // The check unboxes a Boolean, so a null isMirrored would throw.
        if(!isMirrored)
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        new android.support.v7.app.b.a_2(this)
                .b(getString(R.string.close_editor))
                .a(false)
                .a(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity finishes only from the listener given with R.string.yes.
                        // The R.string.no entry gets a null listener.
                        finish();
                    }
                })
                .b(getString(R.string.no), null)
                .c();
    }

    /**
     * media scanner interface.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // When the scan fails, uri is null and the log shows "null".
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }
    /**
     * force show keyboard
     */
    class FocusKeyboardListener implements View.OnFocusChangeListener {
        /**
         * @param v        View on which was set onFocusListener.
         * @param hasFocus Indicate if the View has been focused (true) or blurred (false).
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gain is handled. Losing focus leaves the keyboard as it is.
            if (hasFocus) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }
    /**
     * Effect SeekBar
     */
    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // radius is stored before drawing, so it holds the latest progress even when drawing
            // fails.
            radius = progress;
            // Any exception from rendering the preview is caught, and reduceImageAndOpenSettings
            // runs instead of the new image.
            try {
                previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0,0, radius, 0, 0, 0, 0, 0));
            } catch (Exception e) {
                reduceImageAndOpenSettings();
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Runs once when the drag ends, not on every progress step.
            updateStrokeShadow();
            // Falls back to originalBitmap when no preview has been made yet, so the view never
            // gets a null bitmap here.
            if (previewBitmap != null)
                previewImageView.setImageBitmap(previewBitmap);
            else previewImageView.setImageBitmap(originalBitmap);
        }
    }

}
