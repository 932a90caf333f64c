package sylara.neonphotoeffect;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Holds two bitmap chains built from originalBitmap: baseBitmap for logoImage, and scaledBitmap,
 * then colorBitmap, then previewBitmap for previewImageView. Each AsyncTask shows bottomIcon9 with
 * fadeAnimation while busy.
 */
public class EditorActivity extends android.support.v7.app.c {

    protected Button clearBrushButton;

    protected Button applyButton;

    protected Button cancelButton;
    protected Button actionButton;

    protected Button presetButton10;


    public Bitmap previewBitmap;

    public Bitmap originalBitmap;

    public Bitmap scaledBitmap;

    public Bitmap colorBitmap;


    public Bitmap baseBitmap;

    public Uri imageUri;

    private Animation fadeAnimation;
    protected ImageView logoImage;
    protected ImageView previewImageView;

    protected LinearLayout controlsLayout;
    private SharedPreferences preferences;


    public int animationDuration = 1500;

    protected ImageButton textButton;
    protected ImageButton bottomIcon9;
    protected ImageButton bottomIcon10;
    protected ImageButton filterButton;
    protected ImageButton effectButton;
    protected ImageButton colorButton;
    protected ImageButton saveButton;
    protected ImageButton brushButton;
    protected ImageButton eraserButton;


    public Boolean faceDetection = false;

    public float baseStrength = 0.25f;
    public int offsetX = 0;
    public int offsetY = 0;


    public Boolean invertFlag = false;


    private Typeface fontFace;
    public String styleName;


    public int intensity = 125;
    public int effectType = 91;
    public int edgeWidth;
    public int edgeMode;
    public int edgeMode2;
    public int strength;
    public int contrast;
    public int colorIndex;
    public int rotation;
    public int density;
    public int brightness;


    public int renderMode;
    public int blendStep;
    public int lightness;

    public int blurRadius;
    public int filterLevel;
    public int filterParamA;
    public int glowRadius;
    public int gridSize;
    public int contrast2;
    public int glowColor;

    public int angle;
    public Boolean isBlendEnabled;


    /**
     * Stores the value during the drag but calls updateStrokeShadow only on release, so that work
     * runs once per drag.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar sb, int x, boolean fromUser) {
            shadowRadius = x;


        }

        public void onStartTrackingTouch(SeekBar sb) {
        }

        public void onStopTrackingTouch(SeekBar sb) {


            updateStrokeShadow();
        }

    }


    /**
     * While dragging, previews a star polygon at the seek radius. On release it restores the
     * rendered preview, or the original image if none exists yet.
     */
    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar sb, int x, boolean fromUser) {

            radius = x;


            try {
                previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0, 0, radius, 0, 0, 0, 0, 0));
            } catch (Exception
                    e) {
                reduceImageAndOpenSettings();
            }

        }

        public void onStartTrackingTouch(SeekBar sb) {
        }

        public void onStopTrackingTouch(SeekBar sb) {

            updateStrokeShadow();

            if (previewBitmap != null) {
                previewImageView.setImageBitmap(previewBitmap);
            } else {

                previewImageView.setImageBitmap(originalBitmap);

            }

        }

    }

    /**
     * Only logs the path and URI once the media scanner has indexed a file.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    /**
     * Loads imageUri, scales it by the resolution preference and enables the editing controls.
     */
    private class RefreshPreviewTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            bottomIcon9.setVisibility(View.VISIBLE);
            bottomIcon9.startAnimation(fadeAnimation);

        }


        @Override
        protected Void doInBackground(Void... params) {


            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // blurRadius here holds the resolution preference, 0 to 4, defaulting to 2.
            blurRadius = preferences.getInt("resolution", 2);
            faceDetection = preferences.getBoolean("face", true);

            // Each step adds 210 to the size passed to scaleToFit: 0 gives 1080, 2 gives 1500, 4
            // gives 1920. Any other stored value keeps animationDuration as it was.
            switch (blurRadius) {

                case 0: {
                    animationDuration = 1080;
                    break;
                }
                case 1: {
                    animationDuration = 1290;
                    break;
                }
                case 2: {
                    animationDuration = 1500;
                    break;
                }
                case 3: {
                    animationDuration = 1710;
                    break;
                }
                case 4: {
                    animationDuration = 1920;
                    break;
                }

            }


            try {


                // Decode errors and out-of-memory leave originalBitmap as it was; onPostExecute
                // treats null as failure.
                originalBitmap = BitmapEffects.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), animationDuration);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {

            }

            try {


                // Scales again with the same limit; any exception here is ignored and keeps the
                // first result.
                originalBitmap = BitmapEffects.scaleToFit(originalBitmap, animationDuration);


            } catch (Exception e) {

            }


            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);

            if (originalBitmap == null) {
                reduceImageAndOpenSettings();

            } else {


                // baseBitmap is the same object as originalBitmap until RenderTask replaces it.
                baseBitmap = originalBitmap;


                logoImage.setImageBitmap(originalBitmap);

                // Rejects images where one side is at least 2.5 times the other or either side is
                // under 250 pixels; 1000 x 400 is rejected, 1000 x 401 is not.
                if (originalBitmap.getWidth() >= originalBitmap.getHeight() * 2.5 || originalBitmap.getHeight() >= originalBitmap.getWidth() * 2.5 || originalBitmap.getWidth() < 250 || originalBitmap.getHeight() < 250) {

                    Toast.makeText(getApplicationContext(), getString(R.string.aspect_ratio_not), Toast.LENGTH_SHORT).show();
                    // finish() does not return from this method, so the controls below are still
                    // shown and enabled.
                    finish();

                }
                controlsLayout.setVisibility(View.VISIBLE);
                textButton.setEnabled(true);
                bottomIcon10.setEnabled(true);
                filterButton.setEnabled(true);
                effectButton.setEnabled(true);
                colorButton.setEnabled(true);
                saveButton.setEnabled(true);
                brushButton.setEnabled(true);
                eraserButton.setEnabled(true);

            }


            // Runs on both branches so the busy indicator is cleared after every load.
            bottomIcon9.clearAnimation();
            bottomIcon9.setVisibility(View.GONE);


        }
    }

    /**
     * Builds baseBitmap from originalBitmap with adjustBrightness using renderMode and shows it in
     * logoImage.
     */
    private class RenderTask extends AsyncTask<Void, Void, Void> {


        protected Void doInBackground(Void... params) {


            baseBitmap = BitmapEffects.adjustBrightness(originalBitmap, renderMode);


            return null;

        }


        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (baseBitmap == null) {
                reduceImageAndOpenSettings();

            }


            logoImage.setImageBitmap(baseBitmap);


            bottomIcon9.clearAnimation();
            bottomIcon9.setVisibility(View.GONE);

        }


        protected void onPreExecute() {
            super.onPreExecute();

            bottomIcon9.setVisibility(View.VISIBLE);
            bottomIcon9.startAnimation(fadeAnimation);
            // Every render task clears isBlendEnabled before starting.
            isBlendEnabled = false;


        }


    }


    /**
     * Recomputes the whole chain: saturation on originalBitmap, then the gradient, then
     * applyEffect. CachedEffectTask skips the saturation step when it can.
     */
    private class ApplyEffectTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            bottomIcon9.setVisibility(View.VISIBLE);
            bottomIcon9.startAnimation(fadeAnimation);
            isBlendEnabled = false;


        }

        @Override
        protected Void doInBackground(Void... params) {


            // Order matters: applyLinearGradient works on scaledBitmap, so it must run after
            // applySaturation.
            scaledBitmap = BitmapEffects.applySaturation(originalBitmap, blendStep);
            colorBitmap = BitmapEffects.applyLinearGradient(scaledBitmap, filterLevel, filterParamA, contrast, invertFlag, edgeMode2);


            // Out-of-memory inside applyEffect is swallowed; the null checks in onPostExecute are
            // what report it.
            try {

                applyEffect();


            } catch (OutOfMemoryError lowMem) {


            }


            return null;

        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);


            // A missing result from any stage goes to reduceImageAndOpenSettings.
            if (scaledBitmap == null || colorBitmap == null || previewBitmap == null) {
                reduceImageAndOpenSettings();
            }

            previewImageView.setImageBitmap(previewBitmap);
            bottomIcon9.clearAnimation();
            bottomIcon9.setVisibility(View.GONE);


        }
    }

    /**
     * Same as ApplyEffectTask but reuses scaledBitmap when it already exists, so a new blendStep
     * does not take effect here.
     */
    private class CachedEffectTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            bottomIcon9.setVisibility(View.VISIBLE);
            bottomIcon9.startAnimation(fadeAnimation);
            isBlendEnabled = false;


        }


        @Override
        protected Void doInBackground(Void... params) {


            // scaledBitmap is rebuilt only when null, such as before ApplyEffectTask has run.
            if (scaledBitmap == null) {

                scaledBitmap = BitmapEffects.applySaturation(originalBitmap, blendStep);

            }
            colorBitmap = BitmapEffects.applyLinearGradient(scaledBitmap, filterLevel, filterParamA, contrast, invertFlag, edgeMode2);

            try {

                applyEffect();


            } catch (OutOfMemoryError lowMem) {


            }


            return null;

        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);


            if (scaledBitmap == null || colorBitmap == null || previewBitmap == null) {
                reduceImageAndOpenSettings();
            }


            previewImageView.setImageBitmap(previewBitmap);
            bottomIcon9.clearAnimation();
            bottomIcon9.setVisibility(View.GONE);


        }


    }

    private class EffectScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector paramAnonymousScaleGestureDetector) {
            return super.onScaleBegin(paramAnonymousScaleGestureDetector);
        }

        public void onScaleEnd(ScaleGestureDetector paramAnonymousScaleGestureDetector) {
            super.onScaleEnd(paramAnonymousScaleGestureDetector);
        }


        // Pinching changes the size parameter of the active effect and redraws its preview
        public boolean onScale(ScaleGestureDetector paramAnonymousScaleGestureDetector) {

            // Returning true from onScale makes each scale factor relative to the previous event,
            // so this line adds up the steps; a factor of 1.02 adds 20 and 0.98 takes 20 away.
            baseStrength += 1000 * (paramAnonymousScaleGestureDetector.getScaleFactor() - 1);


            // baseStrength is shared by all effects, so after switching effects the pinch
            // continues from wherever the previous effect left it. No case matches the starting
            // effectType of 91, so pinching then only moves baseStrength.
            switch (effectType) {


                case 0: {


                    // Each case keeps baseStrength inside its own bounds. The effect parameter
                    // changes only while baseStrength is strictly inside them, so at a bound the
                    // last value stays.
                    if (baseStrength > 1 && baseStrength < 1500) {
                        // glowRadius follows baseStrength directly and stays between 1 and 1500.
                        glowRadius = Math.round(baseStrength);
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    // A failure while drawing the preview goes to reduceImageAndOpenSettings
                    // instead of reaching the gesture detector.
                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX, offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 1: {


                    if (baseStrength > 1 && baseStrength < 3000) {
                        // Example: baseStrength 1250 sets intensity to 125, so intensity stays
                        // between 0 and 300.
                        intensity = Math.round(baseStrength / 10);
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 3000;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawGridLines(intensity, edgeWidth, colorIndex));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 4: {


                    if (baseStrength > 1 && baseStrength < 900) {
                        // Dividing by 30 keeps intensity between 0 and 30; baseStrength 450 gives
                        // 15.
                        intensity = Math.round(baseStrength / 30);
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 900;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(intensity, strength, density, lightness, isBlendEnabled));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 5: {


                    if (baseStrength > 1 && baseStrength < 3000) {
                        intensity = Math.round(baseStrength / 10);
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 3000;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX, offsetY, intensity, edgeWidth, edgeMode, angle));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 6: {


                    if (baseStrength > 1 && baseStrength < 1500) {
                        glowRadius = (Math.round(baseStrength));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawText(styleName, offsetX, offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 7: {


                    if (baseStrength > 1 && baseStrength < 1500) {
                        glowRadius = (Math.round(baseStrength));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX, offsetY, intensity, glowRadius, colorIndex));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }

                case 8: {


                    if (baseStrength > 1 && baseStrength < 1500) {
                        // Example: baseStrength 1000 gives 101; the range is 1 to 151.
                        glowRadius = (Math.round((baseStrength / 10) + 1));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0, 0, glowRadius, 0, 0, 0, 0, 0));

                    } catch (Exception e) {

                        reduceImageAndOpenSettings();


                    }

                    break;
                }


                case 9: {


                    if (baseStrength > 1 && baseStrength < 1500) {
                        glowRadius = (Math.round(baseStrength));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawHeart(offsetX, offsetY, intensity, glowRadius, colorIndex));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }

                case 10: {


                    // Inverted, so spreading the fingers makes glowRadius smaller. baseStrength
                    // 120 gives 380, and the value runs from 499 down to 0.
                    if (baseStrength > 1 && baseStrength < 500) {
                        glowRadius = 500 - (Math.round(baseStrength));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX, offsetY, intensity, glowRadius, colorIndex, brightness));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 12: {


                    // The lower bound of 100 keeps intensity at 10 or more, and 3000 caps it at
                    // 300.
                    if (baseStrength > 100 && baseStrength < 3000) {
                        intensity = Math.round(baseStrength / 10);
                    } else if (baseStrength <= 100) {
                        baseStrength = 100;
                    } else {
                        baseStrength = 3000;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawDashedGrid(strength, offsetX, offsetY, angle, intensity));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 89: {


                    if (baseStrength > 1 && baseStrength < 1500) {
                        glowRadius = (Math.round(baseStrength));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawCircleDot(offsetX, offsetY, glowRadius));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 13: {


                    if (baseStrength > 1 && baseStrength < 1500) {
                        glowRadius = (Math.round(baseStrength));
                    } else if (baseStrength <= 1) {
                        baseStrength = 1;
                    } else {
                        baseStrength = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX, offsetY, intensity, glowRadius, density, colorIndex, brightness));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }

                    break;

                }
            }


            return true;
        }
    }


}
