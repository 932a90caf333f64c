package sylara.neonphotoeffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.face.Face;

public class EditorActivity extends AppCompatActivity {

    protected Button actionButton;
    public Bitmap drawBitmap;
    public Bitmap scaledBitmap;
    public Bitmap maskBitmap;
    public Bitmap colorBitmap;
    public Bitmap previewBitmap;
    public Bitmap originalBitmap;
    public Canvas drawCanvas;
    public SparseArray<Face> detectedFaces;
    protected ImageButton textButton;
    protected View panelView7;
    protected ImageView previewImageView;
    protected ImageButton bottomIcon4;
    protected ImageButton bottomIcon5;
    protected ImageButton bottomIcon9;
    protected SeekBar adjustSlider17;
    protected SeekBar adjustSlider18;
    public Canvas drawCanvas2;
    protected SeekBar adjustSlider1;
    protected SeekBar adjustSlider4;
    protected SeekBar adjustSlider5;
    protected SeekBar adjustSlider7;
    protected SeekBar adjustSlider8;
    protected SeekBar adjustSlider10;
    protected SeekBar adjustSlider11;
    protected SeekBar adjustSlider12;
    protected SeekBar hueSeekBar;
    protected SeekBar adjustSlider14;
    protected SeekBar adjustSlider16;
    private Animation fadeAnimation;
    protected TextView cornerRadiusText;
    protected TextView blurLabel;
    protected TextView fractLengthText;
    protected TextView fractureText;
    protected TextView gestMoveText;
    protected TextView gestResizeText;
    protected TextView contrastLabel;
    protected TextView brightnessLabel;
    protected TextView labelText11;
    protected TextView hueLabel;
    protected TextView faceSizeLabel;
    protected TextView grainLabel;
    protected Button applyButton2;
    protected Button invertFilterButton;
    protected Button invertMaskButton;
    protected Button secondaryButton;
    protected Button presetButton10;
    /**
     * Start at 0 and must be set to positive sizes before an eraser or effect 101 pass allocates
     * bitmaps.
     */
    public int imageHeight = 0;
    public int imageWidth = 0;
    public Boolean eraserMode = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public Boolean invertFlag = false;
    public Boolean isInverted = false;
    /**
     * Starting at 91 means the first apply pass hides invertFilterButton, since lastEffectType
     * starts at 0 and differs.
     */
    public int effectType = 91;
    public int currentSubMode;
    public int edgeMode2;
    public int rotation;
    public int gridSize;
    public int filterParamA;
    public int contrast;
    public int filterLevel;
    public int colorIndex;
    public int blendStep;
    public int lastEffectType;
    /**
     * Hold the effect and sub-mode whose controls were last shown, so an unchanged pair skips the
     * panel rebuild.
     */
    public int lastSubMode;


    /**
     * Draws a quick polygon preview while the slider moves. The full stroke shadow is rebuilt only
     * when the drag ends.
     */
    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Stored so that the polygon and later passes read the latest slider value.
            polygonProgress = progress;
            try {
                previewImageView.setImageBitmap(ImageEffects.drawStarPolygon(0, 0, polygonProgress, 0, 0, 0, 0, 0));
            } catch (Exception e) {
                // Only Exception is caught here. An OutOfMemoryError is an Error, so it passes
                // through this handler.
                reduceImageAndOpenSettings();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            updateStrokeShadow();
            // previewBitmap is null until an apply pass has produced it, so the unedited image is
            // shown instead.
            if (previewBitmap != null) {
                previewImageView.setImageBitmap(previewBitmap);
            } else {
                previewImageView.setImageBitmap(originalBitmap);
            }
        }
    }

    /**
     * Logs each scanned path and the content Uri it received.
     */
    class MediaScanListener implements
            MediaScannerConnection.OnScanCompletedListener {

        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }


    /**
     * Runs the bitmap pipeline off the UI thread. View updates happen only in onPreExecute and
     * onPostExecute, which run on the UI thread.
     */
    private class ApplyStrokeTask extends AsyncTask {

        protected Void processInBackground(Void... voidArr) {
            // The bitmaps are built lazily and reused. Setting scaledBitmap or colorBitmap to null
            // forces a rebuild on the next run. scaledBitmap must exist before the gradient step,
            // which reads it.
            if (colorBitmap == null) {
                if (scaledBitmap == null) {
                    scaledBitmap = ImageEffects.applySaturation(originalBitmap, blendStep);
                }
                colorBitmap = ImageEffects.applyLinearGradient(scaledBitmap, filterLevel, filterParamA, contrast, invertFlag.booleanValue(), edgeMode2);
            }
            // An OutOfMemoryError from cacheBackdrop or applyEffect is swallowed here. The null
            // result lets applyResult notice any missing bitmap. Errors from the lazy steps above
            // are not caught.
            try {
                if (maskBitmap != null) {
                    ImageEffects.cacheBackdrop(maskBitmap);
                }
                applyEffect();
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Called from onPostExecute on the UI thread. The result is always null because
         * processInBackground never returns anything else.
         */
        protected void applyResult(Void voidR) {
            super.onPostExecute(voidR);
            // Execution continues after this call, so the code below still runs with whatever
            // bitmaps exist.
            if (scaledBitmap == null || colorBitmap == null || previewBitmap == null) {
                reduceImageAndOpenSettings();
            }
            // The panel is rebuilt only when effectType or currentSubMode differs from the last
            // applied pair. Both last values start at 0, so a first pass with effect 0 and
            // sub-mode 0 counts as unchanged and shows nothing here.
            if (!(effectType == lastEffectType && currentSubMode == lastSubMode)) {
                lastEffectType = effectType;
                lastSubMode = currentSubMode;
                // This switch only turns controls on; apart from invertFilterButton, nothing in it
                // hides a control.
                switch (effectType) {
                    case 0:
                        // Sub-modes 1 and 2 show the same controls, and sub-mode 3 adds the grain
                        // slider. Any other sub-mode adds nothing beyond the shared gesture
                        // controls below.
                        switch (currentSubMode) {
                            case 0:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                hueSeekBar.setVisibility(View.VISIBLE);
                                hueLabel.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                presetButton10.setVisibility(View.VISIBLE);
                                hueLabel.setVisibility(View.VISIBLE);
                                hueSeekBar.setVisibility(View.VISIBLE);
                                labelText11.setVisibility(View.VISIBLE);
                                adjustSlider12.setVisibility(View.VISIBLE);
                                blurLabel.setVisibility(View.VISIBLE);
                                adjustSlider5.setVisibility(View.VISIBLE);
                                cornerRadiusText.setVisibility(View.VISIBLE);
                                adjustSlider4.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                presetButton10.setVisibility(View.VISIBLE);
                                hueLabel.setVisibility(View.VISIBLE);
                                hueSeekBar.setVisibility(View.VISIBLE);
                                labelText11.setVisibility(View.VISIBLE);
                                adjustSlider12.setVisibility(View.VISIBLE);
                                blurLabel.setVisibility(View.VISIBLE);
                                adjustSlider5.setVisibility(View.VISIBLE);
                                cornerRadiusText.setVisibility(View.VISIBLE);
                                adjustSlider4.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                hueLabel.setVisibility(View.VISIBLE);
                                hueSeekBar.setVisibility(View.VISIBLE);
                                labelText11.setVisibility(View.VISIBLE);
                                adjustSlider12.setVisibility(View.VISIBLE);
                                blurLabel.setVisibility(View.VISIBLE);
                                adjustSlider5.setVisibility(View.VISIBLE);
                                grainLabel.setVisibility(View.VISIBLE);
                                adjustSlider16.setVisibility(View.VISIBLE);
                                cornerRadiusText.setVisibility(View.VISIBLE);
                                adjustSlider4.setVisibility(View.VISIBLE);
                                break;
                        }
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        // Effects 5, 12 and 1 disable adjustSlider12, and no case here enables it
                        // again. In effect 1 it is also made visible, so it shows in a disabled
                        // state.
                        adjustSlider12.setEnabled(false);
                        presetButton10.setVisibility(View.VISIBLE);
                        brightnessLabel.setVisibility(View.VISIBLE);
                        adjustSlider11.setVisibility(View.VISIBLE);
                        contrastLabel.setVisibility(View.VISIBLE);
                        adjustSlider10.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        adjustSlider12.setEnabled(false);
                        presetButton10.setVisibility(View.VISIBLE);
                        applyButton2.setVisibility(View.VISIBLE);
                        contrastLabel.setVisibility(View.VISIBLE);
                        adjustSlider10.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        adjustSlider12.setEnabled(false);
                        presetButton10.setVisibility(View.VISIBLE);
                        brightnessLabel.setVisibility(View.VISIBLE);
                        adjustSlider11.setVisibility(View.VISIBLE);
                        labelText11.setVisibility(View.VISIBLE);
                        adjustSlider12.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.resize));
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        presetButton10.setVisibility(View.VISIBLE);
                        applyButton2.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        presetButton10.setVisibility(View.VISIBLE);
                        applyButton2.setVisibility(View.VISIBLE);
                        fractureText.setVisibility(View.VISIBLE);
                        adjustSlider8.setVisibility(View.VISIBLE);
                        fractLengthText.setVisibility(View.VISIBLE);
                        adjustSlider7.setVisibility(View.VISIBLE);
                        // Effect 4 reuses the resize gesture label to show "stroke" instead.
                        gestResizeText.setText(getString(R.string.stroke));
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        presetButton10.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.bend));
                        gestMoveText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        hueLabel.setVisibility(View.VISIBLE);
                        hueSeekBar.setVisibility(View.VISIBLE);
                        labelText11.setVisibility(View.VISIBLE);
                        adjustSlider12.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        applyButton2.setVisibility(View.VISIBLE);
                        faceSizeLabel.setVisibility(View.VISIBLE);
                        adjustSlider14.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.resize));
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        hueLabel.setVisibility(View.VISIBLE);
                        hueSeekBar.setVisibility(View.VISIBLE);
                        labelText11.setVisibility(View.VISIBLE);
                        adjustSlider12.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        // Shows the toast and stops only when detection ran and found no faces. A
                        // null array or one with faces falls through to case 10, so a successful
                        // face pass shows case 9's controls plus case 10's.
                        if (!(detectedFaces == null || detectedFaces.size() != 0)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.could_not_detect_face), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Otherwise continues into the shared controls below
                    case 10:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        hueLabel.setVisibility(View.VISIBLE);
                        hueSeekBar.setVisibility(View.VISIBLE);
                        labelText11.setVisibility(View.VISIBLE);
                        adjustSlider12.setVisibility(View.VISIBLE);
                        cornerRadiusText.setVisibility(View.VISIBLE);
                        adjustSlider4.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.resize));
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        presetButton10.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestMoveText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        presetButton10.setVisibility(View.VISIBLE);
                        hueLabel.setVisibility(View.VISIBLE);
                        hueSeekBar.setVisibility(View.VISIBLE);
                        labelText11.setVisibility(View.VISIBLE);
                        adjustSlider12.setVisibility(View.VISIBLE);
                        fractLengthText.setVisibility(View.VISIBLE);
                        adjustSlider7.setVisibility(View.VISIBLE);
                        cornerRadiusText.setVisibility(View.VISIBLE);
                        adjustSlider4.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        bottomIcon4.setVisibility(View.VISIBLE);
                        bottomIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        // The sliders are positioned from the stored values before the panel
                        // opens, so it shows the current settings.
                        adjustSlider18.setProgress(rotation);
                        adjustSlider17.setProgress(colorIndex);
                        adjustSlider1.setProgress(gridSize);
                        showPanel(panelView7, textButton);
                        break;
                    // Effects 89 to 97 only change invertFilterButton: "invert" for 89, 92 and 93,
                    // "rotate" for 95 and 96, hidden for 91, 94 and 97.
                    case 89:
                        invertFilterButton.setText(getString(R.string.invert));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 91:
                        invertFilterButton.setVisibility(View.GONE);
                        break;
                    case 92:
                        invertFilterButton.setText(getString(R.string.invert));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 93:
                        invertFilterButton.setText(getString(R.string.invert));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 94:
                        invertFilterButton.setVisibility(View.GONE);
                        break;
                    case 95:
                        invertFilterButton.setText(getString(R.string.rotate));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 96:
                        invertFilterButton.setText(getString(R.string.rotate));
                        invertFilterButton.setVisibility(View.VISIBLE);
                        break;
                    case 97:
                        invertFilterButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            previewImageView.setImageBitmap(previewBitmap);
            // isInverted is cleared only after both offsets are back to 0. invalidateOptionsMenu
            // makes the menu rebuild to match.
            if (isInverted && offsetX == 0 && offsetY == 0) {
                isInverted = false;
                invalidateOptionsMenu();
            }
            // Every pass with eraserMode or effect 101 replaces the target bitmap with a new,
            // empty one, so earlier strokes on it do not survive. eraserMode takes precedence over
            // effect 101.
            if (effectType == 101 || eraserMode) {
                if (eraserMode) {
                    try {
                        // RGB_565 needs 2 bytes per pixel against 4 for ARGB_8888, at the cost of
                        // alpha. For example, 1000x1000 needs about 2 MB instead of 4 MB.
                        // imageWidth and imageHeight must be positive, because createBitmap throws
                        // IllegalArgumentException for zero, which lands in the Exception branch.
                        maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    } catch (Exception e2) {
                        reduceImageAndOpenSettings();
                    }
                    // The canvas draws into maskBitmap from here on, so strokes land in the new
                    // mask.
                    drawCanvas = new Canvas(maskBitmap);
                } else {
                    try {
                        drawBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e3) {
                        drawBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    }
                    catch (Exception e2) {
                        reduceImageAndOpenSettings();
                    }
                    // The canvas draws into drawBitmap for effect 101.
                    drawCanvas2 = new Canvas(drawBitmap);
                }
            }
            // The animation is cleared first so it does not keep running on a hidden view. 8 is
            // View.GONE.
            bottomIcon9.clearAnimation();
            bottomIcon9.setVisibility(8);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Adapts the raw AsyncTask callback to the typed method.
            return processInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Adapts the raw AsyncTask callback to the typed method.
            applyResult((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 0 is View.VISIBLE. The busy indicator appears before the background work starts.
            bottomIcon9.setVisibility(0);
            bottomIcon9.startAnimation(fadeAnimation);
        }
    }
}
