/*
 * Edits one photo: it loads and downscales the picked image, then lets the user lay glow shapes,
 * text, filters, colour tints and hand-drawn brush or eraser strokes over it, and saves the merged
 * result as a JPEG. All state lives in fields that every listener and task reads and writes.
 * onCreate wires the listeners, and each listener changes a few fields, draws a cheap outline on
 * previewImageView through a BitmapEffects draw call, and queues a task for the full render.
 * RefreshPreviewTask has to finish first, because it sets originalBitmap and only then enables the
 * tool buttons; applyEffect then maps effectType to one renderer.
 */
package sylara.neonphotoeffect;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sylara.neonphotoeffect.chroma.ChromaDialogBuilder;
import sylara.neonphotoeffect.chroma.IndicatorMode;
import sylara.neonphotoeffect.chroma.OnColorSelectedListener;
import sylara.neonphotoeffect.colormode.ColorMode;
import sylara.neonphotoeffect.splash.AdHelper;
import sylara.neonphotoeffect.splash.Share_Activity;

/**
 * Single editor screen. Every tool panel is inflated once and shares the fields below with the
 * listeners set up in onCreate. A listener changes these fields, gives a quick preview through a
 * BitmapEffects draw call, and starts a task to redraw in full. Tasks started with execute() share
 * AsyncTask's default serial executor, so renders queued by fast taps run one after another in the
 * order they were started, not at the same time.
 *
 * Holds two bitmap chains built from originalBitmap: baseBitmap for pictureImageView, and saturatedBitmap,
 * then colorBitmap, then previewBitmap for previewImageView. Each AsyncTask shows loadingButton with
 * spinAnimation while busy.
 */
public class EditorActivity extends AppCompatActivity {
    /**
     * Copied from the "face" preference when the image loads, and true when that preference is
     * unset. While it is true, the glasses preset does not run face detection and goes straight to
     * its second branch, where a null detectedFaces clears ignoreFaces.
     */
    public Boolean skipFaceDetection=false;
    private final String KEY_UPDATED_FONT = "neon_plus";
    /**
     * True only while the eraser tool is active. It decides which layer the clear button empties
     * and which layer ApplyStrokeTask recreates after a render. It makes updateStrokeShadow drop
     * the glow, and it blocks drag movement in ScrollGestureListener. The filter, shape, text,
     * effects, colour and brush buttons set it back to false.
     */
    public Boolean eraserMode=false;

  /**
   * Banner ad created in onCreate with AdHelper's editor placement and added to the banner
   * container; onDestroy destroys it together with the shared interstitial.
   */
  private AdView adView;

    /**
     * Font buttons 1 to 34 live in the text panel. onCreate gives each one its own typeface so
     * that its label shows a sample, and each click handler builds the same typeface again into
     * fontFace and starts a full text render.
     */
    protected Button fontButton1;
    protected Button fontButton10;
    protected Button fontButton11;
    protected Button fontButton12;
    protected Button fontButton13;
    protected Button fontButton14;
    protected Button fontButton15;
    protected Button fontButton16;
    protected Button fontButton17;
    protected Button fontButton18;
    protected Button fontButton19;
    protected Button fontButton2;
    protected Button fontButton20;
    protected Button fontButton21;
    protected Button fontButton22;
    protected Button fontButton23;
    protected Button fontButton24;
    protected Button fontButton25;
    protected Button fontButton26;
    protected Button fontButton27;
    protected Button fontButton28;
    protected Button fontButton29;
    protected Button fontButton3;
    protected Button fontButton30;
    protected Button fontButton31;
    protected Button fontButton32;
    /**
     * The filter and shape panels scroll sideways; onCreate hides the horizontal scroll bar on
     * both.
     */
    protected HorizontalScrollView filterScrollView;
    protected HorizontalScrollView maskScrollView;
    protected ImageButton brushButton;
    protected ImageButton colorButton;
    protected ImageButton color1Button;
    protected ImageButton color11Button;
    protected ImageButton color12Button;
    protected ImageButton color13Button;
    protected ImageButton color14Button;
    protected ImageButton color15Button;
    protected ImageButton color16Button;
    protected ImageButton color2Button;
    protected ImageButton color3Button;
    protected ImageButton color4Button;
    protected ImageButton color5Button;
    protected ImageButton color6Button;
    protected ImageButton effectButton;
    protected ImageButton eraserButton;
    protected ImageButton filterButton;
    protected ImageButton filter1Button;
    protected ImageButton filter2Button;
    protected ImageButton filter3Button;
    protected ImageButton filter4Button;
    protected ImageButton filter5Button;
    protected Button fontButton33;
    protected Button fontButton34;
    protected Button fontButton4;
    protected Button fontButton5;
    protected Button fontButton6;
    protected Button fontButton7;
    protected Button fontButton8;
    protected Button fontButton9;
    /**
     * Background picture shown in pictureImageView. It starts as the same object as
     * originalBitmap, and RenderTask replaces it with a brightness-adjusted version. The save
     * merges previewBitmap on top of it, and filter 95 blends colorBitmap with it.
     */
    public Bitmap baseBitmap;
    /**
     * originalBitmap after applySaturation. ApplyEffectTask rebuilds it on every run.
     * ApplyStrokeTask, CachedEffectTask and the brush and eraser buttons build it only when it is
     * still null.
     */
    public Bitmap saturatedBitmap;
    /**
     * saturatedBitmap after applyColorTint with the colour, blend and gradient fields, and the
     * input of every case in applyEffect. The glasses preset sets it to null, so the next
     * ApplyStrokeTask builds a fresh tint with the new first colour.
     */
    public Bitmap colorBitmap;
    /**
     * Result of the last applyEffect call. It is shown in previewImageView after each full render,
     * restored there when a brush size drag ends, and merged over baseBitmap for saving. The save
     * button does nothing while it is still null.
     */
    public Bitmap previewBitmap;
    /**
     * The loaded image after scaleToFit, assigned only inside RefreshPreviewTask. Saturation,
     * brightness, face detection and filters 92 and 93 all read it, so every rebuilt chain starts
     * from the same source.
     */
    public Bitmap originalBitmap;
    /**
     * Touch layers added to relativeLayout only while their tool is active: brushOverlay commits
     * strokes into drawBitmap and eraserOverlay commits them into maskBitmap. Each tool button
     * removes both before it adds its own.
     */
    PaintDrawView brushOverlay;
    MaskDrawView eraserOverlay;
    protected ImageButton saveButton;
    protected ImageButton textButton;
    /**
     * Panels inflated once in onCreate and swapped into contentLayout by showPanel, so their
     * widgets keep their values between visits. The brush and eraser tools share brushWindow and
     * differ only in which overlay is attached and whether the glow slider shows.
     */
    protected View brushWindow;
    protected View colorWindow;
    protected View effectsWindow;
    protected View filterWindow;
    protected View maskWindow;
    protected View saveWindow;
    protected View textWindow;
    protected LayoutInflater layoutInflater;
    /**
     * Two stacked image views. pictureImageView shows baseBitmap, and previewImageView shows the
     * effect layer, including the quick outlines that listeners draw during drags, pinches and
     * slider moves.
     */
    protected ImageView pictureImageView;
    protected ImageView previewImageView;
    protected LinearLayout contentLayout;
    protected LinearLayout filter1Layout;
    protected LinearLayout filter2Layout;
    protected LinearLayout filter3Layout;
    protected LinearLayout filter4Layout;
    protected LinearLayout filter5Layout;
    protected LinearLayout filter6Layout;
    protected LinearLayout filter7Layout;
    protected LinearLayout filter8Layout;
    /**
     * Welcome block made visible once the image loads. Its labels open the same panels as the tool
     * buttons but skip the icon highlight and, for most tools, the overlay cleanup. showPanel
     * empties and hides it when the first panel opens.
     */
    protected LinearLayout welcome;
    protected ImageButton filter6Button;
    protected ImageButton filter7Button;
    protected ImageButton filter8Button;
    protected ImageButton gestMoveButton;
    protected ImageButton gestResizeButton;
    protected ImageButton gradient1Button;
    protected ImageButton gradient2Button;
    protected ImageButton gradient3Button;
    /**
     * Spinner shown while work runs. Each task's onPreExecute shows it and starts spinAnimation,
     * and its onPostExecute clears the animation and hides it; the save task does the same.
     */
    protected ImageButton loadingButton;
    protected ImageButton maskButton;
    protected ImageButton presetEqButton;
    protected ImageButton presetFrameButton;
    protected ImageButton presetGlassesButton;
    protected ImageButton presetHalfButton;
    protected ImageButton presetHeartButton;
    protected ImageButton presetLevelButton;
    protected ImageButton presetLineButton;
    protected ImageButton presetParticleButton;
    protected ImageButton presetRectButton;
    protected ImageButton presetRingButton;
    protected ImageButton presetSquareButton;
    protected ImageButton presetStarButton;
    protected ImageButton presetTriButton;
    protected ImageButton presetWaveButton;
    protected ImageButton presetZButton;
    protected ImageButton presetZebraButton;
    protected SeekBar textRotationSeekBar;
    protected SeekBar textStrokeSeekBar;
    protected SeekBar transparencySeekBar;
    protected SeekBar alignSeekBar;
    protected SeekBar brushSizeSeekBar;
    protected SeekBar brushGlowSeekBar;
    protected SeekBar cornerRadiusSeekBar;
    protected SeekBar cornersSeekBar;
    protected SeekBar exposureSeekBar;
    protected SeekBar fractLengthSeekBar;
    protected SeekBar fractureSeekBar;
    protected SeekBar glowSeekBar;
    protected SeekBar intervalSeekBar;
    protected SeekBar linesSeekBar;
    protected SeekBar maskRotationSeekBar;
    protected SeekBar maskStrokeSeekBar;
    protected SeekBar particlesSeekBar;
    protected SeekBar saturationSeekBar;
    protected SeekBar starSizeSeekBar;
    protected TextView alignText;
    protected TextView brushGlowText;
    protected TextView cornerRadiusText;
    protected TextView cornersText;
    protected TextView fractLengthText;
    protected TextView fractureText;
    protected TextView gestMoveText;
    protected TextView gestResizeText;
    protected TextView intervalText;
    protected TextView linesText;
    protected TextView maskRotationText;
    protected TextView maskStrokeText;
    protected TextView particlesText;
    /**
     * Status line in the save panel, switched between saving, saved and not saved by the save
     * task.
     */
    protected TextView savingText;
    protected TextView starSizeText;
    protected TextView textRotationText;
    protected TextView welcomeBrushLabel;
    protected TextView welcomeColorLabel;
    protected TextView welcomeEffectsLabel;
    protected TextView welcomeEraserLabel;
    protected TextView welcomeFilterLabel;
    protected TextView welcomeShapesLabel;
    protected TextView welcomeTextLabel;
    protected Button clearBrushButton;
    protected Button editTextButton;
    protected Button generateButton;
    protected Button invertFilterButton;
    protected Button invertMaskButton;
    protected Button invertTextButton;
    protected Button blendModeButton;
    protected Button removeColorButton;
    protected Button rotateColorButton;
    protected Button rotateMaskButton;
    protected Button rotateTextButton;
    protected Button selectColorButton;
    protected Button selectSecondColorButton;
    protected Button shareButton;
    /**
     * Toolbar button of the panel that showPanel opened last. Its background is cleared to
     * transparent when another panel replaces it.
     */
    protected ImageButton selectedButton;
    /**
     * Brush layer sized like the brush overlay. PaintDrawView draws finished strokes into it
     * through paintCanvas, and effect 101 overlays it once brushLayerEmpty is false.
     * ApplyStrokeTask replaces it with a blank bitmap after each brush render.
     */
    public Bitmap drawBitmap;
    /**
     * Eraser layer sized like the eraser overlay. MaskDrawView draws finished strokes into it
     * through maskCanvas, and ApplyStrokeTask passes it to cacheCutoutMask before every render
     * while it exists. It is replaced with a blank bitmap after each eraser render.
     */
    public Bitmap maskBitmap;
    /**
     * maskCanvas draws into maskBitmap and paintCanvas into drawBitmap. Both are set in the draw
     * views' onSizeChanged.
     */
    public Canvas maskCanvas;
    public Canvas paintCanvas;
    /**
     * One paint shared by both draw views, used for the live stroke and for committing it into a
     * layer. It is white with round caps and joins; updateStrokeShadow sets its width from
     * brushSize and its glow from shadowRadius.
     */
    private Paint strokePaint;
    /**
     * Width and height of the last overlay view measured in onSizeChanged. ApplyStrokeTask uses
     * them to make blank brush and eraser layers of the same size. Both stay 0 until an overlay
     * has been laid out.
     */
    public int imageHeight=0;
    public int imageWidth=0;

    /**
     * True until PaintDrawView commits a stroke, and set back to true by the clear button in brush
     * mode. While it is true, effect 101 draws the app name instead of drawBitmap.
     */
    public Boolean brushLayerEmpty=true;
    private Animation spinAnimation;
    /**
     * Longest side passed to scaleToFit. RefreshPreviewTask replaces the 1500 default from the
     * resolution preference before the image is decoded.
     */
    public int maxImageSize = 1500;

    /**
     * Faces found by the glasses preset, and null until that preset runs detection. Once it is
     * set, it is kept, so later taps reuse the result instead of detecting again.
     */
    public SparseArray<Face> detectedFaces;

    /**
     * Both detectors are created in onCreate and fed only from the activity's onTouchEvent, and
     * only for effect types up to 90 other than 3.
     */
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * When true, the face shape is drawn without detectedFaces. It turns true when detection finds
     * nothing or throws, or when the user drags or rotates the face shape. The glasses preset
     * clears it again when faces are on hand.
     */
    public Boolean ignoreFaces = false;
    private SharedPreferences preferences;
    /**
     * Number of layers the user has confirmed from the menu. Only the toast reads it, and it shows
     * layerIndex + 1.
     */
    public int layerIndex = 0;
    /**
     * Picks which of two angles the rotate button gives next for shape types 0 and 13. The
     * triangle, square and bar presets clear it.
     */
    public Boolean rotateToggle = false;
    /**
     * Shape position in pixels from centre. Drags change it, and presets, filters, resetToDefaults
     * and the centre menu action reset it to 0.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * The defaults mean the first render uses effect 91, the cutout mask. 999 in lastEffectType
     * and lastSubMode means no effect has been shown yet.
     * <p>effectType:
     * Start in filter 91, the same state the filter button sets.
     * Starting at 91 means the first apply pass hides invertFilterButton, since lastEffectType
     * starts at 999 and differs.
     * <p>currentSubMode:
     * Only read for effectType 0: 1 is the triangle, 2 the square and 3 the star.
     * <p>lastEffectType and lastSubMode:
     * Hold the effect and sub-mode whose controls were last shown, so an unchanged pair skips the
     * panel rebuild.
     */
    public int blendMode = 0, firstColor = 0, lastEffectType = 999, lastSubMode = 999,
            secondColor = 0, cornerRadius = 0, innerRadius = 0, cornerCount = 0, fracture = 0,
            fractLength = 0, strokeWidth = 125, currentSubMode = 0, variant = 0, lineLayout = 13,
            effectSize = 250, shadowRadius = 150, lineCount = 1, textStroke = 0, rotationAngle = 0, effectType = 91,
            interval = 2, brushSize = 50, particleCount = 50, saturation = 5,
            primaryColor = Color.BLUE, secondaryColor = Color.RED;
    /**
     * Float accumulator for pinch gestures. Each effect in EffectScaleListener maps it to its own
     * parameter within its own bounds, and presets set it to match their starting size so that a
     * pinch resumes from there.
     */
    public float pinchSize = 0.25F;

    /**
     * randomize is passed to the random-layout renderers. Generate, the wave and Z presets and the
     * rotate button set it. Slider drags on fracture and length, activity touches, and the
     * onPreExecute of three tasks clear it.
     */
    public Boolean invertMask = false, randomize = true;
    /**
     * Name without extension of the last started save; the share button rebuilds the file path
     * from it.
     */
    public String savedFileName = "";
    /**
     * Two-colour tint flag passed to applyColorTint together with secondColor and
     * gradientDirection. The single colour buttons and Remove clear it; the second colour picker,
     * the rotate colour button and the gradient presets set it.
     */
    public Boolean useGradient = false;
    /**
     * When true, onActivityResult does not pass results to the superclass.
     */
    public Boolean isMirrored=false;
    /**
     * Typeface used by text effects. It starts as bold sans-serif, the same face that fontButton4
     * sets.
     */
    private Typeface fontFace = Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * Text drawn by the text effect. The dialog replaces it only with non-empty input, and it is
     * kept while other effects are used.
     */
    public String userText = "";
    /**
     * Whether the centre menu item shows. onTouchEvent sets it when a drag ends off centre;
     * applyResult and the centre action clear it once both offsets are back to 0.
     */
    public Boolean centerItemShown = false;
    /**
     * Drag axis lock cycled by the move menu item. ScrollGestureListener reads it, and
     * onCreateOptionsMenu picks its icon.
     */
    public int moveMode=0;
    /**
     * Opacity passed to every effect renderer, taken from the transparency slider; it starts at
     * 255.
     */
    public int alpha = 255;
    /**
     * Alignment code that the align slider passes unchanged to drawText.
     */
    public int textAlignment = 1;
    /**
     * Brightness level used by RenderTask. The exposure listener also sets
     * BitmapEffects.paintColor from it.
     */
    public int exposure = 25;
    /**
     * Image to edit, set in onCreate from a shared EXTRA_STREAM, or else from the "imageUri"
     * extra.
     */
    public Uri imageUri;
    /**
     * Gradient direction index from 0 to 7. The rotate colour button steps it, and Remove and the
     * gradient presets reset it to 0.
     */
    public int gradientDirection;
    /**
     * Resolution preference index read by RefreshPreviewTask before decoding.
     */
    public int resolutionLevel;

    /***
     * format and show bottom effect layer to users.
     * */
    private void showPanel(View layout, ImageButton selectedBtn) {
        // Both containers are emptied so only one panel's views are on screen at a time.
        // The welcome block is hidden too, and no panel fills it again.
        welcome.removeAllViews();
        welcome.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        contentLayout.addView(layout);
        // The previous selection loses its background here, while the new button is only
        // remembered. The icon highlight itself comes from selectTool.
        if (selectedButton != null) {
            selectedButton.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedButton=selectedBtn;
    }


    public EditorActivity() {
    }


    /**
     * Brush size slider. While dragging, it previews the size as a bare outline from
     * drawStarPolygon with only the size set. On release it applies brushSize to strokePaint and
     * restores the last full render.
     */
    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // brushSize follows the slider on every move. The preview shows only the star polygon for
            // that brushSize until tracking stops.
            brushSize = progress;
            try {
                // Any exception from a preview draw ends the editor through
                // reduceImageAndOpenSettings; the slider, drag and pinch previews below follow the
                // same rule.
                previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0,0,brushSize,
                     0,0,0,0,0));
            } catch (Exception e) {
                reduceImageAndOpenSettings();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The new brushSize is applied to the brush paint only when the drag ends. Then the last
            // rendered result is restored, or the original image if nothing has been rendered yet.
            updateStrokeShadow();
            if (EditorActivity.this.previewBitmap != null) {
                previewImageView.setImageBitmap(EditorActivity.this.previewBitmap);
            } else {
                previewImageView.setImageBitmap(EditorActivity.this.originalBitmap);
            }
        }
    }


    /**
     * media scanner interface.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        /**
         * Logs the scanned path and the content Uri that the media scanner gave the saved file.
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }



    /**
     * Writes the bitmap as name.jpeg into the app-named folder under external storage and asks the
     * media scanner to index it. Any failure reaches the caller as an IOException.
     */
    private void saveBitmapAsJpeg(String name, Bitmap bitmap) throws IOException {
        // The folder named after app_name under external storage is made first when it is
        // missing. The share button reads the file from the same folder.
        File dirImages = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name));
        dirImages.mkdirs();
        File myFile = new File(dirImages, name + ".jpeg");

        // Opening the stream sits outside the try, so a failure to create the file throws its own
        // FileNotFoundException, which is an IOException, straight to the caller.
        FileOutputStream fos = new FileOutputStream(myFile);
        try {
            // 95 is the JPEG quality on the 0 to 100 scale that Bitmap.compress takes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
            // scanFile returns at once and scans in the background. MediaScanListener only logs
            // when the scan ends, so the save counts as done once the request is made.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{myFile.getAbsolutePath()}, null,new EditorActivity.MediaScanListener());
        } catch (Exception e) {

            // Any failure while compressing, flushing, closing or scanning reaches the caller as a
            // plain IOException with no message or cause. In that case AdHelper.lastSavedPath keeps its
            // previous value.
            fos.close();
            throw new IOException();
        }

        // This is reached only when the whole write and scan request succeeded, so lastSavedPath holds
        // the path of the last file saved successfully.
        AdHelper.lastSavedPath=myFile.getPath();
    }
    /***
     * Apply different type of effects on image with creating new bitmap from drawn bitmap.
     * use effectType to identify function to call from BitmapEffects class
     * Properties are identified by the application by their functionality name like effectSize,
     * strokeWidth, cornerCount etc.
     * */
    private void applyEffect() {
        // An effectType with no case here leaves previewBitmap unchanged, so the previous result
        // keeps showing. Cases 92 and 93 also read originalBitmap, case 95 reads baseBitmap, and
        // case 101 depends on brushLayerEmpty.
        switch (effectType) {
            // Most cases pass colorBitmap and the shape fields to one renderer and end with
            // shadowRadius and alpha. Each renderer's return value replaces previewBitmap as a
            // whole.
            case 0://Polygon Glow
                previewBitmap = BitmapEffects.applyPolygonGlow(colorBitmap,
                        offsetX, offsetY,effectSize,strokeWidth,cornerCount,innerRadius,cornerRadius,rotationAngle,invertMask,shadowRadius,alpha);
                break;
            // Type 1 takes lineLayout, a code set by the lines slider and the rotate button, and
            // no offsets; ScrollGestureListener ignores drags for type 1.
            case 1://Sharp Polygon
                previewBitmap=BitmapEffects.applyGridLinesGlow(colorBitmap,strokeWidth,lineLayout,rotationAngle,invertMask,shadowRadius,alpha);
                break;

            case 2://Corner Curve Glow
                previewBitmap=BitmapEffects.applyCornerCurveGlow(colorBitmap,
                        variant,offsetX,offsetY, shadowRadius,alpha);
                break;
            // Types 3 and 4 receive randomize, which Generate, their presets and the rotate button
            // set and which slider drags and touches clear.
            case 3://Cubic Curve Glow
                previewBitmap=BitmapEffects.applyRandomCurveFillGlow(colorBitmap, variant,randomize,shadowRadius,alpha);
                break;
            case 4://Discrete Curve Glow
                previewBitmap=BitmapEffects.applyDiscreteCurveGlow(colorBitmap,strokeWidth,variant,fractLength,fracture,randomize,shadowRadius,alpha);
                break;
            case 5://Repeated Stripes Glow
                previewBitmap=BitmapEffects.applyRepeatedStripesGlow(colorBitmap,offsetX,offsetY,strokeWidth,lineLayout,lineCount,interval,invertMask,shadowRadius,alpha);
                break;
            case 6://Text Glow
                previewBitmap=BitmapEffects.drawTextOverlay(colorBitmap,userText,offsetX,offsetY,effectSize,fontFace,textStroke,rotationAngle,textAlignment,invertMask,shadowRadius,alpha);
                break;
            case 7://Heart Glow
                previewBitmap=BitmapEffects.applySoftHeartGlow(colorBitmap,offsetX,offsetY,strokeWidth,effectSize,rotationAngle,invertMask,shadowRadius,alpha);
                break;
            case 8://Sparkles
                previewBitmap=BitmapEffects.addSparkles(colorBitmap,effectSize,particleCount,alpha);
                break;
            // Face Glow is the one case that receives detectedFaces and ignoreFaces. detectedFaces
            // can still be null here when the glasses preset skipped detection.
            case 9://Face Glow
                previewBitmap = BitmapEffects.applyFaceGlow(colorBitmap,offsetX,offsetY,strokeWidth,effectSize,rotationAngle,invertMask,shadowRadius,alpha,detectedFaces,ignoreFaces);
                break;
            case 10://Round Square Glow
                previewBitmap = BitmapEffects.applyRoundedSquareGlow(colorBitmap,offsetX,offsetY,strokeWidth,effectSize,rotationAngle,invertMask,shadowRadius,alpha,cornerRadius);
                break;
            case 11://Level (Edge Glow)
                previewBitmap = BitmapEffects.applyEdgeGlow(colorBitmap,variant,offsetX,offsetY,shadowRadius,alpha);
                break;
            case 12://EQ (Jittered Grid)
                previewBitmap = BitmapEffects.applyJitteredGrid(colorBitmap,strokeWidth,variant,offsetX,offsetY,interval,invertMask,shadowRadius,alpha);
                break;
            case 13://Rect (Rotated Rect Glow)
                previewBitmap = BitmapEffects.applyRotatedRectGlow(colorBitmap,offsetX,offsetY,strokeWidth,effectSize,fractLength,rotationAngle,invertMask,shadowRadius,alpha,cornerRadius);
                break;
            case 89: //Radial Glow
                previewBitmap=BitmapEffects.applyRadialGlow(colorBitmap,offsetX,offsetY,alpha,effectSize,invertMask);
                break;
            // Filter 91, the start state, needs only colorBitmap and alpha.
            case 91://Cutout Mask
                previewBitmap=BitmapEffects.applyCutoutMask(colorBitmap, alpha);
                break;
            // Filters 92 and 93 read originalBitmap as well as colorBitmap, together with
            // invertMask. Filter 93's buttons set invertMask true and filter 92's set it false.
            case 92://Inverted Mask
                previewBitmap=BitmapEffects.applyInvertedMask(
                        originalBitmap, colorBitmap,invertMask, alpha);
                break;
            case 93://Color Key Mask
                previewBitmap=BitmapEffects.applyColorKeyMask(
                        originalBitmap, colorBitmap,invertMask, alpha);
                break;
            case 94://Horz. Lines
                previewBitmap=BitmapEffects.drawHorizontalLines(colorBitmap,alpha);
                break;
            // Filter 95 reads baseBitmap, so after an exposure change it uses the brightened
            // background on its next render.
            case 95://Screen Blend
                previewBitmap=BitmapEffects.applyScreenBlend(colorBitmap,baseBitmap,alpha,variant);
                break;
            case 96://applyLinearGradientMask
                previewBitmap=BitmapEffects.applyLinearGradientMask(colorBitmap,alpha,variant);
                break;
            case 97://Grid Pattern
                previewBitmap = BitmapEffects.drawGridPattern(colorBitmap,alpha);
                break;
            case 101://Logo Glow
                // When brushLayerEmpty is true, the app name is drawn as text at 0,0 with size 200.
                // Otherwise drawBitmap is overlaid through the mask instead.
                if (brushLayerEmpty) {
                    previewBitmap = BitmapEffects.drawTextOverlay(colorBitmap,getString(R.string.app_name), 0,0,200,fontFace,0, 0, 1,false, shadowRadius,
                            alpha);
                } else {
                    previewBitmap = BitmapEffects.overlayMaskedBitmap(colorBitmap, drawBitmap, alpha);
                }
                break;

        }
    }


    /***
     * Inverts the mask of the current effect and renders the preview again.
     * invertMask holds whether the shape is cut out of the picture instead of kept.
     * */
    private void toggleInvert() {
        // Flips invertMask and renders again with the new value.
        if (invertMask) {
            invertMask = false;
        } else {
            invertMask = true ;
        }
        // The render uses ApplyStrokeTask, which reuses the existing colour chain and redraws only
        // the effect.
        new ApplyStrokeTask().execute();
    }

    /***
     * Updates the brush stroke width and its glow shadow.
     * eraserMode : in eraser mode, or without shadow radius, a normal stroke is created.
     * */
    private void updateStrokeShadow() {
        // Called after brush size or glow changes and when the brush or eraser tool opens. The
        // paint is shared, so the next stroke in either view picks up the new values.
        strokePaint.setStrokeWidth(brushSize);
        // A radius of 1 instead of 0 keeps a faint shadow layer, because setShadowLayer with
        // radius 0 removes the layer. For example, shadowRadius 150 gives a 150-pixel white glow,
        // while eraser mode gets radius 1 whatever the slider says.
        if (shadowRadius == 0 || eraserMode) {
            strokePaint.setShadowLayer(1, 0, 0, Color.WHITE);
        } else {
            strokePaint.setShadowLayer(shadowRadius, 0, 0, Color.WHITE);
        }
    }

    /***
     * make all effect related views visibility to gone, so only active views will be shown
     * to user.
     * */
    private void hideAllControls(){
        //hidden all the visible views to show new ones for new panels.
        invertMaskButton.setVisibility(View.GONE);
        generateButton.setVisibility(View.GONE);
        linesSeekBar.setVisibility(View.GONE);
        maskStrokeSeekBar.setVisibility(View.GONE);
        maskRotationSeekBar.setVisibility(View.GONE);
        cornersSeekBar.setVisibility(View.GONE);
        starSizeSeekBar.setVisibility(View.GONE);
        cornerRadiusSeekBar.setVisibility(View.GONE);
        fractureSeekBar.setVisibility(View.GONE);
        fractLengthSeekBar.setVisibility(View.GONE);
        intervalSeekBar.setVisibility(View.GONE);
        particlesSeekBar.setVisibility(View.GONE);
        linesText.setVisibility(View.GONE);
        maskStrokeText.setVisibility(View.GONE);
        maskRotationText.setVisibility(View.GONE);
        cornersText.setVisibility(View.GONE);
        starSizeText.setVisibility(View.GONE);
        cornerRadiusText.setVisibility(View.GONE);
        fractureText.setVisibility(View.GONE);
        fractLengthText.setVisibility(View.GONE);
        intervalText.setVisibility(View.GONE);
        particlesText.setVisibility(View.GONE);
        rotateMaskButton.setVisibility(View.GONE);
        gestMoveText.setVisibility(View.GONE);
        gestResizeText.setVisibility(View.GONE);
        gestMoveButton.setVisibility(View.GONE);
        gestResizeButton.setVisibility(View.GONE);
        //re-initialize gesture label to show initial gesture.
        gestMoveText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhiteDark, null));
        // Renders of types 1, 5 and 12 disable the rotation slider, so it is enabled again before
        // the next shape's controls are chosen.
        maskRotationSeekBar.setEnabled(true);
    }

    /***
     * Loads the default properties of the first effect.
     * Hides the controls when the effect or sub mode differs from the last one shown.
     *
     * */
    private void resetToDefaults() {

        // effectType 0 with sub-mode 0 is the ring, which is the same state the ring preset
        // reaches, because that button calls this method.
        effectType = 0;
        currentSubMode =0;
        effectSize = 300;
        strokeWidth =125;
        rotationAngle = 0;
        cornerCount=0;
        innerRadius=0;
        cornerRadius=0;
        offsetX=0;
        offsetY=0;
        // pinchSize tracks effectSize as a float, so an effectSize of 300 gives 300.0F.
        pinchSize = effectSize;

        // setProgress also fires the slider's listener, with fromUser set to false, so any
        // listener attached to maskStrokeSeekBar runs with 125.
        maskStrokeSeekBar.setProgress(strokeWidth);
        //make the controls view hidden before changing it with new values.
        if (lastEffectType !=effectType || lastSubMode!=currentSubMode) {
            hideAllControls();
        }
        new ApplyStrokeTask().execute();
    }


    /**
     * Switches to the text effect (6) with its own defaults. Its effectSize is 250, while
     * resetToDefaults uses 300 for effect 0.
     */
    private void resetTextDefaults() {
            // Called when switching to text from another effect, from both the text button and the
            // dialog. Offsets, size, rotation, alignment and stroke return to the text defaults,
            // so new text starts centred and upright.
            offsetX =0;
            offsetY =0;
            effectSize = 250;
            pinchSize = effectSize;
            rotationAngle = 0;
            textAlignment=1;
            textStroke=0;
            effectType=6;
        }
    /***
     * Shows a dialog where the user can enter new text to display on the preview image.
     * */
    private void showTextInputDialog() {
        // The input field is built in code: centred, multi-line, capped at 99 characters, and
        // filled with the current userText so an edit starts from the text on screen.
        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        if (userText != null) {
            input.setText(userText);
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setOnFocusChangeListener(new FocusKeyboardListener());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
        input.setLines(1);
        input.setSingleLine(false);
        // IME_FLAG_NO_ENTER_ACTION keeps the enter key for new lines instead of turning it into a
        // done action.
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setHint("Enter Text Here");
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so one
        // of the two button handlers runs and hides the keyboard.
        new AlertDialog.Builder(this).setTitle(getString(R.string.text)).setCancelable(false).setView(input).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 0);
                // Empty input leaves the previous userText in place and only restores the text
                // button icon.
                if (!"".equals( input.getText().toString())) {
                    userText =  input.getText().toString();
                    // Text entered while another effect is active switches to text with its
                    // defaults. Editing text that is already on screen keeps its position, size
                    // and rotation.
                    if (effectType != 6) {
                        resetTextDefaults();
                    }              new ApplyStrokeTask().execute();
                } else {
                    textButton.setImageResource(R.drawable.ic_action_text);
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only restores the icon; userText and the active effect stay as they were.
                textButton.setImageResource(R.drawable.ic_action_text);
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }).show();
    }

    /***
     * called when an exception occurs while rendering an effect:
     * asks the user to reduce the image size and opens the settings.
     * */
    private void reduceImageAndOpenSettings(){

        // Every failed render, draw or allocation in this class ends here. A toast asks for a
        // smaller image, the settings screen opens, and this editor finishes, so the session's
        // edits are dropped.
        Intent settingsIntent = new Intent(this, NeonSettingActivity.class);
        Toast.makeText(getApplicationContext(), getString(R.string.reduce_image), Toast.LENGTH_SHORT). show();
        startActivity(settingsIntent);
        finish();

    }
    /**
     * Returns true when write access to external storage is already granted. Otherwise it sends
     * the permission request with request code 1 and returns false, so the tapped tool does
     * nothing further until the user taps again.
     */
    private boolean checkStoragePermission() {
        boolean hasPermission = false;
        int writePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        List<String> requestPermArray = new ArrayList<>();
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermArray.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (requestPermArray.isEmpty()) {
            hasPermission = true;
        } else {
            ActivityCompat.requestPermissions(this, requestPermArray.toArray(new String[requestPermArray.size()]), 1);
        }
        return hasPermission;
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
            // SHOW_FORCED keeps the keyboard up until something hides it explicitly, which both
            // dialog buttons do.
            if (hasFocus) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                        toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Highlights the tool whose icon resource is given and resets the other tool icons.
     */

    public void selectTool(int resource){
        // Each branch highlights one tool with its filled icon and puts the selector drawable back
        // on the other seven. A resource that matches no branch changes nothing.
        if(resource == R.drawable.ic_action_star){
            // ic_action_star highlights maskButton.
            maskButton.setImageResource(R.drawable.ic_action_star1);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_text){
            maskButton.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.ic_action_text1);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_filter){
            maskButton.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.ic_action_filter1);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_brush){
            maskButton.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.ic_action_brush1);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_eraser){
            maskButton.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.ic_action_eraser1);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_effect){
            maskButton.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.ic_action_effect1);
            colorButton.setImageResource(R.drawable.selector_color);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_palette){
            maskButton.setImageResource(R.drawable.selector_star);
            textButton.setImageResource(R.drawable.selector_text);
            filterButton.setImageResource(R.drawable.selector_filter);
            brushButton.setImageResource(R.drawable.selector_brush);
            eraserButton.setImageResource(R.drawable.selector_eraser);
            effectButton.setImageResource(R.drawable.selector_effect);
            colorButton.setImageResource(R.drawable.ic_action_palette1);
            saveButton.setImageResource(R.drawable.selector_save);
        } else if(resource == R.drawable.ic_action_save){
            maskButton.setImageResource(R.drawable.selector_star);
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
        // With isMirrored true, activity results are not passed to the superclass.
        if(!isMirrored)
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving asks first. Back and outside taps cannot dismiss the dialog; Yes finishes the
        // editor and No only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.close_editor))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The banner is added to its container before loadAd. The listener attached afterwards has
        // empty callbacks, so ad loading, errors and clicks do not affect the editor.
        adView = new AdView(this, AdHelper.fbEditorPlacement, AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.loadAd();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // BitmapEffects keeps its state in static fields that outlive an editor screen. The brush
        // colour, layers, masks and cached sizes are reset here so that nothing from an earlier
        // image carries into this one.
        BitmapEffects.paintColor = Color.WHITE;

        BitmapEffects.backdropBitmap = null;
        BitmapEffects.overlayBitmap = null;
        BitmapEffects.alphaMask = null;

        BitmapEffects.backgroundBitmap = null;
        BitmapEffects.cutoutMask = null;

        BitmapEffects.prevOverlayWidth = 0;
        BitmapEffects.prevOverlayHeight = 0;
        BitmapEffects.prevWidth = 0;
        BitmapEffects.prevHeight = 0;

        layoutInflater = LayoutInflater.from(this);

        // Each panel is inflated once without a parent. showPanel moves it into contentLayout, so
        // its sliders and buttons keep their state across tool switches and the listeners set
        // below stay attached.
        textWindow = layoutInflater.inflate(R.layout.window_text, null, false);

        maskWindow = layoutInflater.inflate(R.layout.window_mask, null, false);
        filterWindow = layoutInflater.inflate(R.layout.window_filter, null, false);
        effectsWindow = layoutInflater.inflate(R.layout.window_effects, null, false);
        colorWindow = layoutInflater.inflate(R.layout.window_color, null, false);
        saveWindow = layoutInflater.inflate(R.layout.window_save, null, false);
        brushWindow = layoutInflater.inflate(R.layout.window_brush, null, false);

        // This animation turns loadingButton while a task or a save runs.
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        // Declared final because the tool button listeners below add and remove the overlays on
        // this layout.
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        welcome = (LinearLayout) findViewById(R.id.ll_welcome);

        // Hidden until RefreshPreviewTask has loaded the image and shows it.
        welcome.setVisibility(View.GONE);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        pictureImageView = (ImageView) findViewById(R.id.iv_picture);
        previewImageView = (ImageView) findViewById(R.id.iv_pictureOver);

        textButton = (ImageButton) findViewById(R.id.ib_text);
        maskButton = (ImageButton) findViewById(R.id.ib_mask);
        filterButton = (ImageButton) findViewById(R.id.ib_filter);
        colorButton = (ImageButton) findViewById(R.id.ib_color);
        effectButton = (ImageButton) findViewById(R.id.ib_effect);
        saveButton = (ImageButton) findViewById(R.id.ib_save);
        brushButton = (ImageButton) findViewById(R.id.ib_brush);
        eraserButton = (ImageButton) findViewById(R.id.ib_eraser);

        welcomeTextLabel = (TextView) findViewById(R.id.tv_welcomeText);
        welcomeBrushLabel = (TextView) findViewById(R.id.tv_welcomeBrush);
        welcomeEraserLabel = (TextView) findViewById(R.id.tv_welcomeEraser);
        welcomeShapesLabel = (TextView) findViewById(R.id.tv_welcomeShapes);
        welcomeFilterLabel = (TextView) findViewById(R.id.tv_welcomeFilter);
        welcomeEffectsLabel = (TextView) findViewById(R.id.tv_welcomeEffects);
        welcomeColorLabel = (TextView) findViewById(R.id.tv_welcomeColor);

        loadingButton = (ImageButton) findViewById(R.id.ib_loading);
        // The spinner stays hidden except while a task or a save is running.
        loadingButton.setVisibility(View.GONE);

        // Every tool reads originalBitmap, so all eight tool buttons stay disabled until
        // RefreshPreviewTask has loaded it.
        textButton.setEnabled(false);
        maskButton.setEnabled(false);
        filterButton.setEnabled(false);
        effectButton.setEnabled(false);
        colorButton.setEnabled(false);
        saveButton.setEnabled(false);

        brushButton.setEnabled(false);
        eraserButton.setEnabled(false);

        // Panel widgets are looked up on the inflated panel views, because the panels are not
        // attached to the activity yet and a lookup on the activity would not find them.
        editTextButton = (Button) textWindow.findViewById(R.id.b_editText);
        textStrokeSeekBar = (SeekBar) textWindow.findViewById(R.id.seekTextStroke);
        textRotationText = (TextView) textWindow.findViewById(R.id.tv_textRotation);
        textRotationSeekBar = (SeekBar) textWindow.findViewById(R.id.seekTextRotation);
        alignText = (TextView) textWindow.findViewById(R.id.tv_align);
        alignSeekBar = (SeekBar) textWindow.findViewById(R.id.seekAlign);

        fontButton1 = (Button) textWindow.findViewById(R.id.b_tf1);
        fontButton2 = (Button) textWindow.findViewById(R.id.b_tf2);
        fontButton3 = (Button) textWindow.findViewById(R.id.b_tf3);
        fontButton4 = (Button) textWindow.findViewById(R.id.b_tf4);
        fontButton5 = (Button) textWindow.findViewById(R.id.b_tf5);
        fontButton6 = (Button) textWindow.findViewById(R.id.b_tf6);
        fontButton7 = (Button) textWindow.findViewById(R.id.b_tf7);
        fontButton8 = (Button) textWindow.findViewById(R.id.b_tf8);
        fontButton9 = (Button) textWindow.findViewById(R.id.b_tf9);

        fontButton10 = (Button) textWindow.findViewById(R.id.b_tf10);
        fontButton11 = (Button) textWindow.findViewById(R.id.b_tf11);
        fontButton12 = (Button) textWindow.findViewById(R.id.b_tf12);
        fontButton13 = (Button) textWindow.findViewById(R.id.b_tf13);
        fontButton14 = (Button) textWindow.findViewById(R.id.b_tf14);
        fontButton15 = (Button) textWindow.findViewById(R.id.b_tf15);
        fontButton16 = (Button) textWindow.findViewById(R.id.b_tf16);
        fontButton17 = (Button) textWindow.findViewById(R.id.b_tf17);
        fontButton18 = (Button) textWindow.findViewById(R.id.b_tf18);

        fontButton19 = (Button) textWindow.findViewById(R.id.b_tf19);
        fontButton20 = (Button) textWindow.findViewById(R.id.b_tf20);
        fontButton21 = (Button) textWindow.findViewById(R.id.b_tf21);
        fontButton22 = (Button) textWindow.findViewById(R.id.b_tf22);
        fontButton23 = (Button) textWindow.findViewById(R.id.b_tf23);
        fontButton24 = (Button) textWindow.findViewById(R.id.b_tf24);
        fontButton25 = (Button) textWindow.findViewById(R.id.b_tf25);
        fontButton26 = (Button) textWindow.findViewById(R.id.b_tf26);
        fontButton27 = (Button) textWindow.findViewById(R.id.b_tf27);
        fontButton28 = (Button) textWindow.findViewById(R.id.b_tf28);
        fontButton29 = (Button) textWindow.findViewById(R.id.b_tf29);

        fontButton30 = (Button) textWindow.findViewById(R.id.b_tf30);
        fontButton31 = (Button) textWindow.findViewById(R.id.b_tf31);
        fontButton32 = (Button) textWindow.findViewById(R.id.b_tf32);
        fontButton33 = (Button) textWindow.findViewById(R.id.b_tf33);
        fontButton34 = (Button) textWindow.findViewById(R.id.b_tf34);

        invertTextButton = (Button) textWindow.findViewById(R.id.b_invertText);
        rotateTextButton = (Button) textWindow.findViewById(R.id.b_rotateText);

        // The first five faces come from system font families and the rest load from assets/fonts.
        // Each click handler below creates the same typeface again for fontFace.
        fontButton1.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        fontButton2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        fontButton3.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        fontButton4.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        fontButton5.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        fontButton6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/air_americana.ttf"));
        fontButton7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/beon.ttf"));
        fontButton8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf"));
        fontButton9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/distant_galaxy.ttf"));
        fontButton10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dosis_medium.ttf"));
        fontButton11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dosis_bold.ttf"));
        fontButton12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/double_feature.ttf"));
        fontButton13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/franks.ttf"));
        fontButton14.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/graffiti.ttf"));
        fontButton15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/grand_hotel.ttf"));
        fontButton16.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/inside_out.otf"));
        fontButton17.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/insomnia.ttf"));
        fontButton18.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kaiju_monster.ttf"));
        fontButton19.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/lcd_solid.ttf"));
        fontButton20.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/license.ttf"));
        fontButton21.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/marker.ttf"));
        fontButton22.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/monument_valley.otf"));
        fontButton23.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/park_lane.ttf"));
        fontButton24.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf"));
        fontButton25.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/super_brothers.ttf"));
        fontButton26.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/underwood.ttf"));
        fontButton27.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/vaguely_fatal.ttf"));
        fontButton28.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/variane_script.ttf"));
        fontButton29.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/yesteryear.ttf"));
        fontButton30.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ampad_solid.ttf"));
        fontButton31.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bukhari.ttf"));
        fontButton32.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/new_rocker.ttf"));
        fontButton33.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ninja.ttf"));
        fontButton34.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ride_the_fader.ttf"));

        maskScrollView = (HorizontalScrollView) maskWindow.findViewById(R.id.hsv_mask);
        maskScrollView.setHorizontalScrollBarEnabled(false);

        maskStrokeSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekMaskStroke);
        cornersSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekCorners);
        starSizeSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekStarSize);
        cornerRadiusSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekCornerRadius);
        maskRotationSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekMaskRotation);

        linesSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekLines);
        fractureSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekFracture);
        fractLengthSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekFractLength);
        intervalSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekInterval);
        particlesSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekPartNumber);

        maskStrokeText = (TextView) maskWindow.findViewById(R.id.tv_maskStroke);
        maskRotationText = (TextView) maskWindow.findViewById(R.id.tv_maskRotation);
        cornersText = (TextView) maskWindow.findViewById(R.id.tv_corners);
        starSizeText = (TextView) maskWindow.findViewById(R.id.tv_starSize);
        cornerRadiusText = (TextView) maskWindow.findViewById(R.id.tv_cornerRadius);
        linesText = (TextView) maskWindow.findViewById(R.id.tv_lines);

        fractureText = (TextView) maskWindow.findViewById(R.id.tv_fracture);
        fractLengthText = (TextView) maskWindow.findViewById(R.id.tv_fractLength);
        intervalText = (TextView) maskWindow.findViewById(R.id.tv_interval);
        particlesText = (TextView) maskWindow.findViewById(R.id.tv_partNumber);

        presetRingButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetRing);
        presetTriButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetTri);
        presetSquareButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetSquare);
        presetStarButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetStar);

        presetFrameButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetFrame);
        presetGlassesButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetGlasses);

        presetHeartButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetHeart);
        presetZebraButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetZebra);
        presetRectButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetRect);

        presetHalfButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetHalf);
        presetLevelButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetLevel);
        presetEqButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetEQ);
        presetLineButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetLine);
        presetWaveButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetWave);
        presetZButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetZ);

        presetParticleButton = (ImageButton) maskWindow.findViewById(R.id.ib_presetParticle);

        rotateMaskButton = (Button) maskWindow.findViewById(R.id.b_rotateMask);
        generateButton = (Button) maskWindow.findViewById(R.id.b_generate);

        gestMoveText = (TextView) maskWindow.findViewById(R.id.tv_gestMove);
        gestResizeText = (TextView) maskWindow.findViewById(R.id.tv_gestResize);

        gestMoveButton = (ImageButton) maskWindow.findViewById(R.id.ib_gestMove);
        gestResizeButton = (ImageButton) maskWindow.findViewById(R.id.ib_gestResize);

        invertMaskButton = (Button) maskWindow.findViewById(R.id.b_invertMask);

        filterScrollView = (HorizontalScrollView) filterWindow.findViewById(R.id.hsv_filter);
        filterScrollView.setHorizontalScrollBarEnabled(false);

        filter1Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter1);
        filter2Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter2);
        filter3Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter3);
        filter4Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter4);
        filter5Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter5);

        filter6Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter6);
        filter7Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter7);
        filter8Button = (ImageButton) filterWindow.findViewById(R.id.ib_filter8);

        filter1Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter1);
        filter2Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter2);
        filter3Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter3);
        filter4Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter4);
        filter5Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter5);
        filter6Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter6);
        filter7Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter7);
        filter8Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter8);

        invertFilterButton = (Button) filterWindow.findViewById(R.id.b_invertFilter);
        // Hidden at start. When visible, it cycles variant for filters 95 and 96 and inverts the mask
        // for the others.
        invertFilterButton.setVisibility(View.GONE);

        saturationSeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekSaturation);

        transparencySeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekTransparency);
        glowSeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekGlow);
        exposureSeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekExposure);

        blendModeButton = (Button) effectsWindow.findViewById(R.id.b_mode);

        color1Button = (ImageButton) colorWindow.findViewById(R.id.ib_color1);
        color2Button = (ImageButton) colorWindow.findViewById(R.id.ib_color2);
        color3Button = (ImageButton) colorWindow.findViewById(R.id.ib_color3);
        color4Button = (ImageButton) colorWindow.findViewById(R.id.ib_color4);
        color5Button = (ImageButton) colorWindow.findViewById(R.id.ib_color5);
        color6Button = (ImageButton) colorWindow.findViewById(R.id.ib_color6);
        color11Button = (ImageButton) colorWindow.findViewById(R.id.ib_color11);
        color12Button = (ImageButton) colorWindow.findViewById(R.id.ib_color12);
        color13Button = (ImageButton) colorWindow.findViewById(R.id.ib_color13);
        color14Button = (ImageButton) colorWindow.findViewById(R.id.ib_color14);
        color15Button = (ImageButton) colorWindow.findViewById(R.id.ib_color15);
        color16Button = (ImageButton) colorWindow.findViewById(R.id.ib_color16);

        selectColorButton = (Button) colorWindow.findViewById(R.id.b_selectColor);
        selectSecondColorButton = (Button) colorWindow.findViewById(R.id.b_selectColor2);
        rotateColorButton = (Button) colorWindow.findViewById(R.id.b_rotateColor);
        removeColorButton = (Button) colorWindow.findViewById(R.id.b_removeColor);

        gradient1Button = (ImageButton) colorWindow.findViewById(R.id.ib_gradient1);
        gradient2Button = (ImageButton) colorWindow.findViewById(R.id.ib_gradient2);
        gradient3Button = (ImageButton) colorWindow.findViewById(R.id.ib_gradient3);

        savingText = (TextView) saveWindow.findViewById(R.id.tv_saving);
        shareButton = (Button) saveWindow.findViewById(R.id.b_share);
        // Share stays hidden until a save succeeds.
        shareButton.setVisibility(View.GONE);

        clearBrushButton = (Button) brushWindow.findViewById(R.id.b_clear);

        brushSizeSeekBar = (SeekBar) brushWindow.findViewById(R.id.seekBrush);
        brushGlowSeekBar = (SeekBar) brushWindow.findViewById(R.id.seekBrushGlow);
        brushGlowText = (TextView) brushWindow.findViewById(R.id.tv_brush_glow);

        Intent intent = getIntent();

        // An image shared from another app arrives as EXTRA_STREAM and takes priority over the
        // "imageUri" extra.
        Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (sharedUri != null) {
            imageUri = sharedUri;
        } else {
            imageUri = intent.getParcelableExtra("imageUri");
        }

        // Without storage permission the editor finishes; checkStoragePermission has already sent
        // the request.
        if (!checkStoragePermission()) {
            finish();
        }

        // Decoding runs on a worker thread while onCreate goes on to build the overlays, paint and
        // listeners. The tool buttons stay disabled until it finishes.
        new RefreshPreviewTask().execute();

        // Both overlays are created once here and are attached to relativeLayout only while their
        // tool is active.
        brushOverlay = new PaintDrawView(this);
        eraserOverlay = new MaskDrawView(this);

        // Anti-alias and dither soften stroke edges, and round caps and joins keep thick strokes
        // free of corners.
        strokePaint = new Paint();

        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Applies the default brush size of 50 and glow of 150 before the first stroke.
        updateStrokeShadow();

        scaleDetector = new ScaleGestureDetector(this, new EffectScaleListener());

        gestureDetector = new GestureDetector(this, new ScrollGestureListener());

        // The brush size and brush glow sliders only change strokePaint, while the saturation and
        // transparency sliders start a full ApplyEffectTask.
        brushSizeSeekBar.setOnSeekBarChangeListener(new EffectSeekListener());
        brushGlowSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        saturationSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        transparencySeekBar.setOnSeekBarChangeListener(new ProgressApplyListener());
        // The effects glow slider only stores shadowRadius while it moves. On release it updates
        // the brush glow and runs ApplyEffectTask, which rebuilds saturation and tint before it
        // applies the effect with the new radius.
        glowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // shadowRadius also drives the brush glow, so this slider and the brush glow
                // slider write the same field.
                shadowRadius = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                updateStrokeShadow();
                new ApplyEffectTask().execute();
            }
        });

        // Exposure changes only baseBitmap, through RenderTask; the effect layer on top keeps its
        // last render.
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                exposure = progress;

                // bright exposures get a black brush, darker ones a white one
                if (exposure > 30) {
                    BitmapEffects.paintColor = Color.BLACK;
                } else {
                    BitmapEffects.paintColor = Color.WHITE;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // RenderTask starts from originalBitmap each time, so exposure settings replace
                // each other instead of stacking.
                new RenderTask().execute();
            }
        });

        // The three text sliders share one pattern: each move stores its field and previews with
        // drawText, and release starts ApplyStrokeTask.
        textStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                textStroke = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawText(userText, offsetX,
                            offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));

                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        textRotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Worked value: progress 45 shows the rotation label followed by 45 and stores
                // rotationAngle 45.
                textRotationText.setText(getString(R.string.rotation) + progress);
                rotationAngle = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawText(userText, offsetX,
                            offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));

                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        alignSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label stays fixed. textAlignment takes raw progress unchanged.
                alignText.setText(getString(R.string.align));

                textAlignment = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawText(userText, offsetX,
                            offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));

                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        // The stroke slider is shared by several shapes. Every move stores strokeWidth, and the
        // switch picks the outline for the active effectType.
        maskStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                strokeWidth = progress;

                try {

                    switch (effectType) {
                        case 0:
                            previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                                    offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));
                            break;
                        case 1:
                            previewImageView.setImageBitmap(BitmapEffects.drawGridLines(strokeWidth,
                                    lineLayout, rotationAngle));
                            break;
                        case 4:
                            previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(strokeWidth,
                                    variant, fractLength, fracture, randomize));
                            break;
                        case 7:
                            previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX,
                                    offsetY, strokeWidth, effectSize, rotationAngle));
                            break;
                        case 9:
                            // Type 9 here gets the faces found by the glasses preset and
                            // ignoreFaces. The rotation slider below draws the same shape
                            // through drawHeart, without faces.
                            previewImageView.setImageBitmap(BitmapEffects.drawFaceHeart(offsetX,
                                    offsetY, strokeWidth, effectSize, rotationAngle, detectedFaces,
                                    ignoreFaces));
                            break;
                        case 10:
                            previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX,
                                    offsetY, strokeWidth, effectSize, rotationAngle, cornerRadius));
                            break;
                        case 13:
                            previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                    offsetY, strokeWidth, effectSize, fractLength, rotationAngle, cornerRadius));
                            break;
                        // Other types keep the old preview until release, when ApplyStrokeTask
                        // renders with the new strokeWidth.
                        default:
                            break;
                    }
                } catch (Exception e) {

                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        maskRotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Worked value: progress 90 shows the rotation label with 90 and turns the shape a
                // quarter turn, since rotationAngle is in degrees.
                maskRotationText.setText(getString(R.string.rotation) + progress);
                rotationAngle = progress;

                try {
                    // Type 6 (text) is drawn from this slider too, because text and shapes share
                    // rotationAngle as their angle.
                    switch (effectType) {
                        case 0:
                            previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                                    offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));
                            break;
                        case 1:
                            previewImageView.setImageBitmap(BitmapEffects.drawGridLines(strokeWidth,
                                    lineLayout, rotationAngle));
                            break;
                        case 6:
                            previewImageView.setImageBitmap(BitmapEffects.drawText(userText,
                                    offsetX, offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));
                            break;
                        case 7:
                            previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX,
                                    offsetY, strokeWidth, effectSize, rotationAngle));
                            break;
                        case 9:
                            previewImageView.setImageBitmap(BitmapEffects.drawHeart(offsetX,
                                    offsetY, strokeWidth, effectSize, rotationAngle));
                            break;
                        case 10:
                            previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX,
                                    offsetY, strokeWidth, effectSize, rotationAngle, cornerRadius));
                            break;
                        case 13:
                            previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                    offsetY, strokeWidth, effectSize, fractLength, rotationAngle, cornerRadius));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The notice appears at most once per face-shape session. ignoreFaces stays true
                // until the glasses preset sees a non-empty face list again.
                if (effectType == 9 && !ignoreFaces) {
                    ignoreFaces = true;
                    Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                }

                new ApplyStrokeTask().execute();
            }
        });

        cornersSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // a polygon needs at least three corners; 0 stays a circle
                if (progress != 0) {
                    progress = progress + 2;
                }
                // Worked values: progress 1 stores and shows 3, and progress 3 stores 5. The
                // presets set progress to cornerCount - 2, so triangle 3, square 4 and star 5 map
                // back to progress 1, 2 and 3.
                cornersText.setText(getString(R.string.corners) + progress);
                cornerCount = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                            offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        starSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // innerRadius takes raw progress. The star preset sets it to 100, and the other
                // polygon presets and resetToDefaults set it to 0.
                innerRadius = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                            offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        cornerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                cornerRadius = progress;

                try {

                    // cornerRadius is shared by three shapes. The rounded square and the rotated bar
                    // draw their own shape, and every other type previews the star polygon.
                    if (effectType == 10) {
                        previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX,
                                offsetY, strokeWidth, effectSize, rotationAngle, cornerRadius));

                    } else if (effectType == 13) {
                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                offsetY, strokeWidth, effectSize, fractLength, rotationAngle, cornerRadius));

                    } else {
                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                                offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));
                    }
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        linesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The lines slider means a layout code for the line shape and a stripe count for
                // the stripe shape; other types ignore it.
                switch (effectType) {
                    case 1:
                        lineCount = progress;
                        linesText.setText(getString(R.string.lines) + (lineCount + 1));

                        // Progress maps to lineLayout codes 0, 13, 134 and 1234. Rotation stays
                        // enabled only for progress 0. The Rotate button then cycles among these
                        // same codes.
                        switch (lineCount) {
                            case 0:
                                lineLayout = 0;
                                maskRotationSeekBar.setEnabled(true);
                                break;
                            case 1:
                                lineLayout = 13;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 2:
                                lineLayout = 134;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 3:
                                lineLayout = 1234;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            default:
                                break;
                        }

                        // Each layout change returns rotation to 0, and setProgress sends 0
                        // through the rotation listener before the preview below is drawn.
                        rotationAngle = 0;
                        maskRotationSeekBar.setProgress(rotationAngle);

                        try {
                            previewImageView.setImageBitmap(BitmapEffects.drawGridLines(strokeWidth,
                                    lineLayout, rotationAngle));
                        } catch (Exception e) {
                            reduceImageAndOpenSettings();
                        }

                        break;
                    case 5:
                        // Worked values: progress 0, 1, 2 and 3 give 1, 3, 5 and 7 stripes. The
                        // zebra preset's lineCount 3 sits at progress 1.
                        if (progress == 0) {
                            lineCount = 1;
                        }

                        if (progress == 1) {
                            lineCount = 3;
                        } else {
                            lineCount = progress * 2 + 1;
                        }

                        linesText.setText(getString(R.string.lines) + lineCount);

                        try {
                            previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX,
                                    offsetY, strokeWidth, lineLayout, lineCount, interval));
                        } catch (Exception e) {
                            reduceImageAndOpenSettings();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        fractureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The +1 keeps fracture at 1 or more. The Z preset stores 50 and sets progress 49
                // to match.
                fracture = progress + 1;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(strokeWidth,
                            variant, fractLength, fracture, randomize));
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            // Dragging sets randomize false, so every preview during the drag and the render
            // on release get false. Generate and the shape presets set it back to true.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                randomize = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        fractLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                try {
                    if (effectType == 13) {
                        // The rotated bar uses odd widths, progress*2+1: 0→1 and 14→29. Other
                        // shapes use progress+10, so the Z preset's fractLength 20 sits at progress
                        // 10.
                        fractLength = progress * 2 + 1;
                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                offsetY, strokeWidth, effectSize, fractLength, rotationAngle, cornerRadius));

                    } else {
                        fractLength = progress + 10;
                        previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(strokeWidth,
                                variant, fractLength, fracture, randomize));
                    }

                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same rule as the fracture slider: dragging turns randomize off until
                // Generate or a preset turns it on.
                randomize = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // interval takes raw progress, so 0 is allowed. The zebra preset sets 10 and the
                // EQ preset 20.
                interval = progress;

                try {
                    // interval is shared. The dashed grid (type 12) reads it with variant, and the
                    // stripe shapes read it with lineLayout and lineCount.
                    if (effectType == 12) {
                        previewImageView.setImageBitmap(BitmapEffects.drawDashedGrid(variant,
                                offsetX, offsetY, interval, strokeWidth));

                    } else {
                        previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX,
                                offsetY, strokeWidth, lineLayout, lineCount, interval));

                    }

                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        particlesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The count starts at 5 for progress 0. There is no quick preview here; the
                // particles show only after the render on release.
                particleCount = progress + 5;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon highlight comes before the permission check, so it changes even when
                // the check stops the tap. The other tool buttons follow the same order.
                selectTool(R.drawable.ic_action_filter);

                if (!checkStoragePermission()) {
                    return;
                }

                // Switching to filters clears invertMask and both overlays, then opens filter
                // 91 with centred offsets. This is the same state effectType has when the activity
                // starts.
                invertMask = false;
                // removeView on a view that is not a child does nothing, so both overlays are
                // removed whichever tool was active.
                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);

                eraserMode = false;

                effectType = 91;
                showPanel(filterWindow, filterButton);

                offsetX = 0;
                offsetY = 0;

                // The render sees effectType 91. When another effect was shown last, applyResult
                // hides the filter invert button.
                new ApplyStrokeTask().execute();
            }
        });


        welcomeFilterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The welcome label skips the icon highlight, the overlay removal and the offset
                // reset that the toolbar button does.
                if (!checkStoragePermission()) {
                    return;
                }
                effectType = 91;
                showPanel(filterWindow, filterButton);
                new ApplyStrokeTask().execute();
            }
        });

        maskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_star);

                if (!checkStoragePermission()) {
                    return;
                }
                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);

                eraserMode = false;

                // Shape types 0 to 13 other than text keep their settings when the panel reopens.
                // Coming from text, a filter or the brush starts the ring preset with invertMask
                // cleared.
                if (effectType != 6 && effectType < 88) {
                    showPanel(maskWindow, maskButton);
                } else {
                    invertMask = false;
                    resetToDefaults();
                    showPanel(maskWindow, maskButton);
                }
            }
        });

        welcomeShapesLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                // From the welcome block the shape panel opens on the ring preset, and invertMask
                // keeps its value.
                resetToDefaults();
                showPanel(maskWindow, maskButton);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_text);

                if (!checkStoragePermission()) {
                    return;
                }

                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);

                eraserMode = false;

                // effectType 6 means text is already active, so only the panel is shown.
                // Otherwise, text that was typed before is reused at once. A null, empty or
                // single-space userText asks for new text first.
                if (effectType == 6) {
                    showPanel(textWindow, textButton);
                } else {

                    // Switching to text from another effect starts with invertMask cleared.
                    invertMask = false;

                    if (userText != null && !" ".equals(userText) && !"".equals(userText)) {
                        resetTextDefaults();
                        new ApplyStrokeTask().execute();

                    } else {
                        showTextInputDialog();
                    }
                }

            }
        });

        welcomeTextLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                // The welcome label opens the dialog straight away, even when userText already
                // holds text.
                showTextInputDialog();
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_effect);

                if (!checkStoragePermission()) {
                    return;
                }

                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);

                eraserMode = false;

                // The glow slider shares shadowRadius with the brush glow slider, so it is moved
                // to the current value first. Its listener renders only on release, so this move
                // only stores the value.
                glowSeekBar.setProgress(shadowRadius);
                showPanel(effectsWindow, effectButton);
            }
        });

        welcomeEffectsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                showPanel(effectsWindow, effectButton);
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_palette);

                if (!checkStoragePermission()) {
                    return;
                }

                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);

                eraserMode = false;

                showPanel(colorWindow, colorButton);
            }
        });

        welcomeColorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                showPanel(colorWindow, colorButton);
            }
        });

        brushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_brush);

                if (!checkStoragePermission()) {
                    return;
                }

                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);

                eraserMode = false;

                showPanel(brushWindow, brushButton);
                // The overlay is added last, on top of the image views, so it takes touches before
                // the activity's onTouchEvent sees them.
                relativeLayout.addView(brushOverlay);

                // effectType 101 makes applyEffect overlay the brush layer, or the app name while
                // brushLayerEmpty is true.
                effectType = 101;

                // The glow slider is synced and shown again, because the eraser hides it in this
                // same shared panel.
                brushGlowSeekBar.setProgress(shadowRadius);
                brushGlowText.setVisibility(View.VISIBLE);
                brushGlowSeekBar.setVisibility(View.VISIBLE);
                updateStrokeShadow();

                // With a brush layer present, the image is redrawn straight away. Without one,
                // saturatedBitmap is built from originalBitmap and saturation on first use only. It
                // is then reused by the brush and eraser handlers, which all check for null first.
                if (BitmapEffects.overlayBitmap != null) {
                    new ApplyStrokeTask().execute();
                } else {
                    if (saturatedBitmap == null) {
                        saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);
                    }
                }
            }
        });

        welcomeBrushLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                showPanel(brushWindow, brushButton);

                eraserMode = false;
                effectType = 101;

                relativeLayout.addView(brushOverlay);

                if (saturatedBitmap == null) {
                    saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);
                }
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_eraser);

                if (!checkStoragePermission()) {
                    return;
                }

                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(eraserOverlay);
                showPanel(brushWindow, eraserButton);

                // eraserMode decides which layer the clear button empties and is cleared by every
                // other tool. eraserOverlay, not brushOverlay, takes the touches here.
                eraserMode = true;

                relativeLayout.addView(eraserOverlay);
                updateStrokeShadow();

                // The eraser gets radius 1 from updateStrokeShadow whatever the slider says, so
                // the glow slider is hidden.
                brushGlowText.setVisibility(View.GONE);
                brushGlowSeekBar.setVisibility(View.GONE);

                if (saturatedBitmap == null) {
                    saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);
                }
            }
        });

        welcomeEraserLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                showPanel(brushWindow, eraserButton);

                eraserMode = true;

                brushGlowSeekBar.setVisibility(View.GONE);
                relativeLayout.addView(eraserOverlay);

                if (saturatedBitmap == null) {
                    saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);
                }
            }
        });

        invertTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both invert buttons call toggleInvert, so text and shapes flip the same
                // invertMask field.
                toggleInvert();
            }
        });

        invertMaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInvert();
            }
        });


        invertFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two filters use this button to step through variants held in variant. All other
                // filters treat it as the invert toggle used by the invert buttons on the text and
                // mask panels.
                switch (effectType) {
                    case 95:
                        // effectType 95 cycles 1→2→3→4→1. Its presets start it at 1. A variant of
                        // 0 or above 4 matches no case and stays as it is, but the redraw still
                        // runs.
                        switch (variant) {
                            case 1:
                                variant = 2;
                                break;
                            case 2:
                                variant = 3;
                                break;
                            case 3:
                                variant = 4;
                                break;
                            case 4:
                                variant = 1;
                                break;
                            default:
                                break;
                        }
                        new ApplyStrokeTask().execute();
                        break;
                    // Filter 96 cycles variant 0→1→…→7→0, and its buttons start it at 0; any value
                    // outside that range stays, but the redraw still runs.
                    case 96:
                        switch (variant) {
                            case 0:
                                variant = 1;
                                break;
                            case 1:
                                variant = 2;
                                break;
                            case 2:
                                variant = 3;
                                break;
                            case 3:
                                variant = 4;
                                break;
                            case 4:
                                variant = 5;
                                break;
                            case 5:
                                variant = 6;
                                break;
                            case 6:
                                variant = 7;
                                break;
                            case 7:
                                variant = 0;
                                break;
                            default:
                                break;
                        }
                        new ApplyStrokeTask().execute();
                        break;
                    default:
                        toggleInvert();
                        break;
                }
            }
        });

        rotateMaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One button, a different step per shape. Each case advances a small cycle on
                // rotationAngle, lineLayout or variant. The shared code after the switch syncs the
                // rotation slider and redraws. Cases that return early skip both.
                switch (effectType) {
                    case 0:
                        // The triangle (sub-shape 1) alternates between 90 and 30 degrees, and the
                        // square and star alternate between 0 and 45. rotateToggle holds which half of
                        // the pair comes next. The triangle and square presets clear it, so their
                        // first press gives 90 or 0.
                        if (currentSubMode != 1) {

                            if (!rotateToggle) {
                                rotationAngle = 0;
                                rotateToggle = true;
                            } else {
                                rotationAngle = 45;
                                rotateToggle = false;
                            }

                        } else {
                            if (!rotateToggle) {
                                rotationAngle = 90;
                                rotateToggle = true;
                            } else {
                                rotationAngle = 30;
                                rotateToggle = false;
                            }
                        }

                        break;


                    // The line shape has two cycles: single layouts 0→1→2→3→0, with rotation
                    // allowed at 0 and 2 only, and paired codes 13↔24 and 123↔134.
                    case 1:
                        switch (lineLayout) {
                            case 0:
                                lineLayout = 1;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 1:
                                lineLayout = 2;
                                maskRotationSeekBar.setEnabled(true);
                                break;
                            case 2:
                                lineLayout = 3;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 3:
                                lineLayout = 0;
                                maskRotationSeekBar.setEnabled(true);
                                break;
                            case 13:
                                lineLayout = 24;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 24:
                                lineLayout = 13;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 123:
                                lineLayout = 134;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 134:
                                lineLayout = 123;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            // A value in none of the cycles, such as 1234 from the line-count
                            // slider, leaves lineLayout unchanged, disables rotation, and returns
                            // without redrawing.
                            default:
                                maskRotationSeekBar.setEnabled(false);
                                return;
                        }
                        // rotationAngle goes back to 0, but the slider is not moved for type 1,
                        // because the sync after the switch covers only types 0, 2 and 13.
                        rotationAngle = 0;

                        break;
                    case 2:
                        // variant cycles 0..7 and wraps to 0. The offsets reset so the new
                        // variant starts centred.
                        if (variant != 7) {
                            variant++;

                        } else {
                            variant = 0;
                        }

                        offsetX = 0;
                        offsetY = 0;

                        break;
                    case 3:
                        // Four variants, 0..3. randomize is set so the next
                        // drawRandomCurve-style render receives true, as it does from Generate.
                        if (variant != 3) {
                            variant++;

                        } else {
                            variant = 0;
                        }

                        randomize = true;
                        break;
                    // Type 4 toggles variant between 0 and 1; any non-zero value goes back to 0.
                    case 4:
                        if (variant == 0) {
                            variant++;

                        } else {
                            variant = 0;
                        }

                        randomize = true;
                        break;
                    case 5:
                        // Same 0→1→2→3→0 cycle as the line shape. Any other lineLayout returns
                        // without a redraw.
                        switch (lineLayout) {
                            case 0:
                                lineLayout = 1;
                                break;
                            case 1:
                                lineLayout = 2;
                                break;
                            case 2:
                                lineLayout = 3;
                                break;
                            case 3:
                                lineLayout = 0;
                                break;
                            default:
                                return;
                        }
                        offsetX = 0;
                        offsetY = 0;
                        break;
                    // Type 11 steps variant by 2 and wraps from 7 to 1. Starting from the level
                    // preset's 1, it visits 1, 3, 5 and 7.
                    case 11:
                        if (variant != 7) {
                            variant = variant + 2;

                        } else {
                            variant = 1;
                        }

                        offsetX = 0;
                        offsetY = 0;

                        break;
                    // Type 12 cycles variant 0→1→2→3→0 and recentres the grid.
                    case 12:
                        if (variant != 3) {
                            variant++;

                        } else {
                            variant = 0;
                        }

                        offsetX = 0;
                        offsetY = 0;

                        break;
                    // The bar alternates between 0 and 90 degrees. Its preset clears rotateToggle, so
                    // the first press gives 90.
                    case 13:
                        if (!rotateToggle) {
                            rotationAngle = 90;
                            rotateToggle = true;
                        } else {
                            rotationAngle = 0;
                            rotateToggle = false;
                        }
                        break;
                    default:
                        break;
                }

                // Moving the slider calls its listener, which stores rotationAngle again and draws
                // the preview at the new angle before the full redraw below.
                if (effectType == 0 || effectType == 2 || effectType == 13) {
                    maskRotationSeekBar.setProgress(rotationAngle);
                }

                new ApplyStrokeTask().execute();
            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Generate only acts for the shapes drawn from random or repeated parts (types 3,
                // 4, 8 and 12). It passes randomize true into the next render. For every
                // other type the tap does nothing.
                if (effectType == 3 || effectType == 4 || effectType == 8 || effectType == 12) {
                    randomize = true;
                    new ApplyStrokeTask().execute();
                }
            }
        });

        presetRingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ring preset is resetToDefaults itself: shape 0, sub-mode 0, size 300, stroke
                // 125 and no rotation.
                resetToDefaults();
            }
        });

        presetTriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 0;
                currentSubMode = 1;
                rotateToggle = false;

                effectSize = 300;
                strokeWidth = 0;
                rotationAngle = 30;
                cornerCount = 3;
                cornerRadius = 0;
                innerRadius = 0;
                offsetX = 0;
                offsetY = 0;

                // pinchSize copies each preset's starting size. Here it is the effectSize of
                // 300, and the star uses 250.
                pinchSize = effectSize;

                // Moving the sliders runs their listeners, which store the same values back and
                // draw interim outlines. For example, cornerCount 3 is written as progress 1,
                // which the corners listener maps back to 3.
                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);
                cornersSeekBar.setProgress(cornerCount - 2);
                cornerRadiusSeekBar.setProgress(cornerRadius);

                // Controls are hidden only when the shape or sub-mode changed, and applyResult
                // then shows the set for the new pair. Applying the same preset again leaves the
                // panel as it is.
                if (lastEffectType != effectType || lastSubMode != currentSubMode) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetSquareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The square is sub-mode 2: four corners, stroke 100 and a 45 degree start. The
                // first rotate press gives 0.
                effectType = 0;
                currentSubMode = 2;
                rotateToggle = false;

                effectSize = 300;
                strokeWidth = 100;
                rotationAngle = 45;
                cornerCount = 4;
                cornerRadius = 0;
                innerRadius = 0;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;

                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);
                cornersSeekBar.setProgress(cornerCount - 2);
                cornerRadiusSeekBar.setProgress(cornerRadius);

                if (lastEffectType != effectType || lastSubMode != currentSubMode) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // rotateToggle is left as it is, because sub-mode 3 does not show the rotate
                // button.
                effectType = 0;
                currentSubMode = 3;

                effectSize = 250;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;
                strokeWidth = 0;
                // The star starts turned 270 degrees, with innerRadius at 100 and five corners
                // (progress 3).
                rotationAngle = 270;
                cornerCount = 5;
                cornerRadius = 0;
                innerRadius = 100;

                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);
                cornersSeekBar.setProgress(cornerCount - 2);
                starSizeSeekBar.setProgress(innerRadius);
                cornerRadiusSeekBar.setProgress(0);

                if (lastEffectType != effectType || lastSubMode != currentSubMode) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetHeartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The heart has no sub-mode, so only effectType is compared below; currentSubMode
                // keeps whatever value the polygon left.
                effectType = 7;

                effectSize = 125;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;
                strokeWidth = 0;
                rotationAngle = 0;

                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetRectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rotateToggle = false;
                effectType = 13;
                effectSize = 125;
                cornerRadius = 0;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;
                strokeWidth = 0;
                rotationAngle = 0;
                fractLength = 30;

                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);
                // The rotated bar's fractLength 30 sets progress 14. The slider's formula gives back
                // 29 when that listener runs for type 13.
                fractLengthSeekBar.setProgress(fractLength / 2 - 1);
                cornerRadiusSeekBar.setProgress(cornerRadius);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The frame uses the rounded-square renderer with stroke 50 and sharp corners.
                // Pinching it runs the inverted size mapping for type 10.
                effectType = 10;

                effectSize = 125;
                strokeWidth = 50;
                cornerRadius = 0;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;
                rotationAngle = 0;

                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);
                cornerRadiusSeekBar.setProgress(cornerRadius);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetGlassesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // faces are detected once; without faces the shape falls back to the default placement
                if (detectedFaces == null && !skipFaceDetection) {

                    try {

                        // Tracking is off because a single still image is analysed, and all
                        // landmarks are requested for each face.
                        FaceDetector detector = new FaceDetector.Builder(getApplicationContext()).setTrackingEnabled(false).setLandmarkType(FaceDetector.ALL_LANDMARKS).build();

                        Frame frame = new Frame.Builder().setBitmap(originalBitmap).build();

                        detectedFaces = detector.detect(frame);
                        // The detector is released right after its one call, and detectedFaces
                        // keeps the result.
                        detector.release();

                        // An empty result and an exception are treated the same way: ignoreFaces
                        // is set.
                        if (detectedFaces.size() == 0) {
                            ignoreFaces = true;
                        }

                    } catch (Exception e) {
                        ignoreFaces = true;
                    }
                } else {
                    try {
                        // detectedFaces can still be null here when skipFaceDetection is set. The
                        // NullPointerException branch treats that like a non-empty result and
                        // clears ignoreFaces.
                        if (detectedFaces.size() != 0) {
                            ignoreFaces = false;
                        }
                    } catch (NullPointerException e) {
                        ignoreFaces = false;
                    }
                }

                // A blue first colour switches to green. Clearing colorBitmap makes the next
                // ApplyStrokeTask rebuild the tint with it.
                if (firstColor == Color.BLUE) {
                    firstColor = Color.GREEN;
                    colorBitmap = null;
                }

                // The face shape starts at size 200 with no stroke and no rotation, centred.
                effectType = 9;

                effectSize = 200;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;
                strokeWidth = 0;
                rotationAngle = 0;

                maskStrokeSeekBar.setProgress(strokeWidth);
                maskRotationSeekBar.setProgress(rotationAngle);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetZebraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 5;
                strokeWidth = 150;
                lineLayout = 3;
                lineCount = 3;
                interval = 10;
                offsetX = 0;
                offsetY = 0;

                // Worked value: strokeWidth 150 gives pinchSize 1500.0. The line preset uses the
                // same ×10 rule.
                pinchSize = strokeWidth * 10;

                linesText.setText(getString(R.string.lines) + "3");

                // lineCount 3 minus 2 is progress 1. The stripe listener for type 5 maps that back
                // to 3.
                linesSeekBar.setProgress(lineCount - 2);
                intervalSeekBar.setProgress(interval);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetHalfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The half preset starts type 2 at variant 0; the rotate button then cycles it
                // through 0 to 7.
                effectType = 2;
                variant = 0;
                offsetX = 0;
                offsetY = 0;

                if (lastEffectType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The level preset starts at variant 1, the first value of the odd-numbered cycle
                // that the rotate button steps through.
                effectType = 11;
                variant = 1;
                offsetX = 0;
                offsetY = 0;

                if (lastEffectType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 1;
                strokeWidth = 150;
                lineCount = 2;
                lineLayout = 13;
                rotationAngle = 0;

                pinchSize = strokeWidth * 10;

                offsetX = 0;
                offsetY = 0;

                linesText.setText(getString(R.string.lines) + "2");
                // Progress 1 makes the line listener store lineCount 1 and lineLayout 13 and show
                // "2" on the label, the same as the text set just above.
                linesSeekBar.setProgress(lineCount - 1);
                maskRotationSeekBar.setProgress(rotationAngle);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetEqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The EQ preset sets type 12 with interval 20 and stroke 50, and pinchSize 500
                // makes the next pinch resume at strokeWidth 50.
                effectType = 12;
                strokeWidth = 50;
                interval = 20;
                variant = 0;
                offsetX = 0;
                offsetY = 0;

                // Worked value: strokeWidth 50 gives pinchSize 500.0.
                pinchSize = strokeWidth * 10;

                intervalSeekBar.setProgress(interval);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetParticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 8;
                effectSize = 25;
                particleCount = 50;

                // effectSize 25 gives pinchSize 250.0. The type 8 pinch mapping turns that into
                // 250 / 10 + 1 = 26 on the first scale step.
                pinchSize = effectSize * 10;
                offsetX = 0;
                offsetY = 0;

                // particleCount 50 minus 5 is progress 45, which the slider turns back into 50.
                particlesSeekBar.setProgress(particleCount - 5);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        presetWaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The wave shape has no sliders. This render receives variant 0 and randomize
                // true.
                effectType = 3;
                variant = 0;
                offsetX = 0;
                offsetY = 0;

                randomize = true;

                if (lastEffectType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        presetZButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 4;
                variant = 0;
                fracture = 50;
                fractLength = 20;
                randomize = true;

                strokeWidth = 10;
                // Worked value: strokeWidth 10 × 30 gives pinchSize 300.0.
                pinchSize = strokeWidth * 30;

                offsetX = 0;
                offsetY = 0;

                // fracture 50 sits at progress 49 and fractLength 20 at progress 10, the inverse of
                // the two sliders' +1 and +10.
                fractureSeekBar.setProgress(fracture - 1);
                fractLengthSeekBar.setProgress(fractLength - 10);

                if (lastEffectType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        rotateTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the text angle 90→180→270→0. Any other angle, including 0 and values set
                // by the slider, goes to 90.
                switch (rotationAngle) {
                    case 90:
                        rotationAngle = 180;
                        break;
                    case 180:
                        rotationAngle = 270;
                        break;
                    case 270:
                        rotationAngle = 0;
                        break;
                    default:
                        rotationAngle = 90;
                        break;
                }

                // Moving the slider calls its listener, which updates the label, stores rotationAngle
                // and redraws the text preview.
                textRotationSeekBar.setProgress(rotationAngle);

                new ApplyStrokeTask().execute();
            }
        });

        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextInputDialog();
            }
        });

        fontButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Font changes have no quick preview; the full render shows the new face.
                fontFace = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                new ApplyStrokeTask().execute();
            }
        });

        fontButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
                new ApplyStrokeTask().execute();
            }
        });

        fontButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.create("sans-serif", Typeface.NORMAL);
                new ApplyStrokeTask().execute();
            }
        });

        fontButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.create("sans-serif", Typeface.BOLD);
                new ApplyStrokeTask().execute();
            }
        });

        fontButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.create("sans-serif-black", Typeface.NORMAL);
                new ApplyStrokeTask().execute();
            }
        });

        fontButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/air_americana.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/beon.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/distant_galaxy.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/dosis_medium.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/dosis_bold.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/double_feature.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/franks.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/graffiti.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/grand_hotel.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/inside_out.otf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/insomnia.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/kaiju_monster.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/lcd_solid.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/license.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/marker.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/monument_valley.otf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/park_lane.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/super_brothers.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/underwood.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/vaguely_fatal.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/variane_script.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/yesteryear.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/ampad_solid.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/bukhari.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/new_rocker.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/ninja.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        fontButton34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontFace = Typeface.createFromAsset(getAssets(), "fonts/ride_the_fader.ttf");
                new ApplyStrokeTask().execute();
            }
        });

        filter1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each filter resets the offsets; filter 91 has no other parameters.
                effectType = 91;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 96 starts at variant 0 and 95 at 1, the first value of each filter's cycle on
                // the invert button.
                effectType = 96;
                variant = 0;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 95;
                variant = 1;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Filter 92 starts with invertMask cleared, whatever an earlier shape left.
                effectType = 92;
                invertMask = false;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 97;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 93;
                // 93 is the one filter that turns invertMask on. 92 and 89 turn it off, and the
                // others leave it as it is.
                invertMask = true;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 89;
                invertMask = false;
                // The glow filter sets effectSize to 500, and pinchSize follows it to 500.0.
                effectSize = 500;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;

                new ApplyStrokeTask().execute();
            }
        });

        filter4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Filter 94 has no parameters of its own, and applyResult hides the filter invert
                // button for it.
                effectType = 94;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        // Each filter tile repeats the handler of its icon, so tapping the icon or the tile around
        // it sets the same state.
        filter1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 91;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 96;
                variant = 0;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 95;
                variant = 1;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 92;
                offsetX = 0;
                offsetY = 0;
                invertMask = false;

                new ApplyStrokeTask().execute();
            }
        });

        filter8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 97;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 93;
                offsetX = 0;
                offsetY = 0;
                invertMask = true;

                new ApplyStrokeTask().execute();
            }
        });

        filter7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 89;
                invertMask = false;
                effectSize = 500;
                offsetX = 0;
                offsetY = 0;

                pinchSize = effectSize;

                new ApplyStrokeTask().execute();
            }
        });

        filter4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 94;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        blendModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // blendMode toggles between 0 and 1 and feeds applyColorTint. ApplyEffectTask
                // rebuilds the tint so that the new mode shows.
                if (blendMode == 0) {
                    blendMode = 1;
                } else {
                    blendMode = 0;
                }

                new ApplyEffectTask().execute();
            }
        });

        clearBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The eraser clears its own cutoutMask and backgroundBitmap. The brush clears
                // overlayBitmap and sets brushLayerEmpty back to true. The other tool's layer is left
                // untouched, so clearing one does not undo the other.
                if (eraserMode) {
                    BitmapEffects.cutoutMask = null;
                    BitmapEffects.backgroundBitmap = null;

                } else {
                    brushLayerEmpty = true;
                    BitmapEffects.overlayBitmap = null;
                }

                new ApplyStrokeTask().execute();
            }
        });

        color1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single preset colour drops the second colour. useGradient false and the reset
                // label go together, and gradientDirection is kept for the next gradient.
                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.BLUE;
                // A colour change runs CachedEffectTask, which keeps saturatedBitmap and redoes
                // only the tint and the effect.
                new CachedEffectTask().execute();
            }
        });

        color2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.GREEN;
                new CachedEffectTask().execute();
            }
        });

        color3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.RED;
                new CachedEffectTask().execute();
            }
        });

        color4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#009bff");
                new CachedEffectTask().execute();
            }
        });

        color5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#00ff97");
                new CachedEffectTask().execute();
            }
        });

        color6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#ff0093");
                new CachedEffectTask().execute();
            }
        });

        color11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#000082");
                new CachedEffectTask().execute();
            }
        });

        color12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#008200");
                new CachedEffectTask().execute();
            }
        });

        color13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#820000");
                new CachedEffectTask().execute();
            }
        });

        color14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#008282");
                new CachedEffectTask().execute();
            }
        });

        color15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#828200");
                new CachedEffectTask().execute();
            }
        });

        color16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                firstColor = Color.parseColor("#820082");
                new CachedEffectTask().execute();
            }
        });

        selectColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the current first colour. A choice replaces firstColor and
                // leaves useGradient as it is, so an active gradient keeps its second colour.
                new ChromaDialogBuilder()
                        .setInitialColor(firstColor)
                        .setColorMode(ColorMode.RGB)
                        .setIndicatorMode(IndicatorMode.DECIMAL)
                        .setOnColorSelectedListener(new ColorPickerListener())
                        .create()
                        .show(getSupportFragmentManager(), "NeonChromaDialog");
            }

            class ColorPickerListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int color) {

                    firstColor = color;

                    new CachedEffectTask().execute();
                }
            }
        });


        selectSecondColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The second picker opens on secondColor, which is 0 until a second colour or a
                // gradient preset sets it.
                new ChromaDialogBuilder()
                        .setInitialColor(secondColor)
                        .setColorMode(ColorMode.RGB)
                        .setIndicatorMode(IndicatorMode.DECIMAL)
                        .setOnColorSelectedListener(new ColorPickerListener())
                        .create()
                        .show(getSupportFragmentManager(), "NeonChromaDialog");
            }

            class ColorPickerListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int color) {

                    // Choosing a second colour turns on two-colour mode through useGradient.
                    // secondColor holds the colour, and the same dialog opens on it next time.
                    useGradient = true;
                    secondColor = color;
                    new CachedEffectTask().execute();
                }
            }
        });

        rotateColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // gradientDirection cycles 0..7 and wraps to 0. Every press turns on two-colour mode. The
                // label names the side for the second colour. Steps into 4 and 5 keep the previous
                // label, and both 0 and 1 show bottom.
                useGradient = true;
                switch (gradientDirection) {
                    case 0:
                        gradientDirection++;
                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                        break;
                    case 1:
                        gradientDirection++;
                        selectSecondColorButton.setText(getString(R.string.select_left_color));
                        break;
                    case 2:
                        gradientDirection++;
                        selectSecondColorButton.setText(getString(R.string.select_top_color));
                        break;
                    case 3:
                        gradientDirection++;
                        break;
                    case 4:
                        gradientDirection++;
                        break;
                    case 5:
                        gradientDirection++;
                        selectSecondColorButton.setText(getString(R.string.select_right_color));
                        break;
                    case 6:
                        gradientDirection++;
                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                        break;
                    case 7:
                        gradientDirection = 0;
                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                        break;
                    default:
                        break;
                }

                new CachedEffectTask().execute();
            }
        });

        removeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Remove also resets the direction to 0, unlike the single colour buttons, which
                // keep it for the next gradient.
                useGradient = false;

                gradientDirection = 0;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                new CachedEffectTask().execute();
            }
        });

        gradient1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each gradient preset sets both colours and starts at direction 0, which matches
                // the bottom label.
                useGradient = true;

                gradientDirection = 0;
                selectSecondColorButton.setText(getString(R.string.select_bottom_color));

                firstColor = Color.RED;
                secondColor = Color.BLUE;
                new CachedEffectTask().execute();
            }
        });

        gradient2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = true;

                gradientDirection = 0;
                selectSecondColorButton.setText(getString(R.string.select_bottom_color));

                firstColor = Color.BLUE;
                secondColor = Color.GREEN;

                new CachedEffectTask().execute();
            }
        });

        gradient3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                useGradient = true;

                gradientDirection = 0;
                selectSecondColorButton.setText(getString(R.string.select_bottom_color));

                firstColor = Color.GREEN;
                secondColor = Color.RED;

                new CachedEffectTask().execute();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share path is <external storage>/<app_name>/<savedFileName>.jpeg. It has to match
                // the name the save just used. The share button stays hidden until a save
                // finishes, so savedFileName holds that name.
                File sharedFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name));

                // mkdirs does nothing when the folder already exists.
                sharedFolder.mkdirs();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("image/jpeg");

                File file = new File(sharedFolder, savedFileName + ".jpeg");

                Uri fileUri = Uri.fromFile(file);

                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                // The chooser lists apps that accept image/jpeg and is titled with the share
                // string.
                startActivity(Intent.createChooser(shareIntent,
                        getString(R.string.share)));

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_save);

                if (!checkStoragePermission()) {
                    return;
                }

                // Nothing is saved until a render has produced previewBitmap, because the file
                // merges it over baseBitmap.
                if (previewBitmap != null) {
                    // The yyyyMMdd_HHmmss timestamp gives one name per second, and the file is
                    // that name plus .jpeg.
                    final String fileName = "NEONPhoto_"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(Calendar.getInstance().getTime());

                    // savedFileName is set before the task starts because the share button builds
                    // its file path from it.
                    savedFileName = fileName;

                    // The anonymous task keeps saved for this save only; doInBackground and
                    // onPostExecute hand off to the two private methods.
                    new AsyncTask<Void, Void, Void>() {
                        private boolean saved;

                        private Void saveInBackground(Void... params) {

                            try {
                                // This runs on the worker thread. An IOException is printed and
                                // leaves saved false, which onPostExecute then reports.
                                saveBitmapAsJpeg(fileName, BitmapEffects.mergeBitmaps(baseBitmap, previewBitmap));
                                saved = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        // This runs on the main thread after the save. It stops the spinner and,
                        // when the file was written, reveals sharing and opens the share screen.
                        private void showSavedResult(Void result) {
                            super.onPostExecute(result);

                            savingText.setText(getString(saved ? R.string.saved : R.string.not_saved));

                            shareButton.setVisibility(saved ? View.VISIBLE : View.GONE);

                            loadingButton.clearAnimation();
                            loadingButton.setVisibility(View.GONE);
                            if (!saved) {
                                return;
                            }

                            // Only a successful save loads the interstitial and opens the share
                            // screen. A failed one stays on the save panel with the not-saved
                            // text.
                            AdHelper.loadFacebookInterstitial(EditorActivity.this, AdHelper.fbRatePlacement);

                            Intent intent = new Intent(EditorActivity.this, Share_Activity.class);
                            startActivity(intent);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // onPreExecute switches to the save panel and shows the spinner before
                            // the worker writes the file.
                            savingText.setText(getString(R.string.saving));
                            shareButton.setVisibility(View.GONE);

                            showPanel(saveWindow, saveButton);

                            loadingButton.setVisibility(View.VISIBLE);
                            loadingButton.startAnimation(spinAnimation);
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            return saveInBackground(voids);
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            showSavedResult(aVoid);
                        }
                    }.execute();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);

        // Menu item 0 follows centerItemShown, and item 1 gets the icon for moveMode. The other
        // handlers call invalidateOptionsMenu to rebuild both.
        if (centerItemShown) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }

        switch (moveMode) {
            case 0:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_move_xy, null));
                break;
            case 1:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_move_y, null));
                break;
            case 2:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_move_x, null));
                break;
            case 3:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_move_z, null));
                // This toast fires on every menu rebuild while moveMode is 3, not just when the
                // user cycles to it.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.move_locked),
                        Toast.LENGTH_SHORT).show();
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {

        // The shared interstitial and this banner are destroyed before the superclass call.
        if (AdHelper.facebookInterstitial != null) {

            AdHelper.facebookInterstitial.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_more:

                // The more item opens AdHelper.privacyPolicyUrl only when online. If no app can
                // handle it, a toast shows, and any other failure is ignored.
                if (AdHelper.isOnline(this)) {

                    try {
                        Uri uri = Uri.parse(AdHelper.privacyPolicyUrl);
                        Intent privacyIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(privacyIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), " Unable to find market app", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception ignored) {
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.action_settings:

                Intent intent = new Intent(this, NeonSettingActivity.class);
                startActivity(intent);

                break;

            case R.id.action_layer:

                // A layer can be added only while BitmapEffects.alphaMask is set and the effect is
                // neither filter 91 nor filter 95.
                if (BitmapEffects.alphaMask != null && effectType != 91 && effectType != 95) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.add_new_layer)).
                            setCancelable(false).
                            setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            layerIndex++;
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.layer) + (layerIndex + 1),
                                                    Toast.LENGTH_SHORT).show();

                                            // Confirming turns the current mask into the backdrop
                                            // and clears the mask. The layer action then stays
                                            // inert until a new mask is produced. layerIndex
                                            // starts at 0 and the toast adds one, so the first
                                            // confirm shows layer 2.
                                            BitmapEffects.backdropBitmap = BitmapEffects.alphaMask;
                                            BitmapEffects.alphaMask = null;


                                        }
                                    }
                            ).
                            setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }
                            ).show();


                }


                break;

            case R.id.action_center:


                // Recentring resets both offsets and renders again. centerItemShown is cleared
                // right away and the menu rebuilt.
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();

                centerItemShown = false;
                invalidateOptionsMenu();
                break;

            case R.id.action_move:
                // moveMode cycles through 0, 1, 2 and 3, then wraps back to 0. Rebuilding the menu
                // picks the icon that matches the current value.
                moveMode++;
                if (moveMode == 4) {
                    moveMode = 0;
                }
                invalidateOptionsMenu();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Activity-level touches drive the shapes, text and glow filter 89, except the wave. Other
        // filters and the brush at 101 are left alone, and the overlays consume their own touches.
        if (effectType <= 90 && effectType != 3) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                // A new touch clears randomize, so the render at finger lift passes false.
                randomize = false;

            }

            if (ev.getAction() == MotionEvent.ACTION_MOVE) {


            }

            if (ev.getAction() == MotionEvent.ACTION_UP) {

                // The centre menu item appears once a drag has left the shape off centre.
                if (!centerItemShown && (offsetX != 0 || offsetY != 0)) {

                    centerItemShown = true;
                    invalidateOptionsMenu();

                }

                if (effectType == 9 && !ignoreFaces) {

                    ignoreFaces = true;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.face_detection_disabled),
                            Toast.LENGTH_SHORT).show();
                }

                // A full render runs on every finger lift within these types, including taps that
                // changed nothing.
                new ApplyStrokeTask().execute();
            }

            // Both detectors see every event. The scroll one moves the offsets and the scale one
            // changes sizes, and each draws its own quick preview.
            gestureDetector.onTouchEvent(ev);
            scaleDetector.onTouchEvent(ev);
        }


        return true;
    }

    /**
     * Main render path. On a worker thread it builds the colour chain when it is missing, caches
     * the eraser mask and runs applyEffect. On the main thread applyResult shows the result,
     * rebuilds the shape or filter controls when the effect changed, and makes a fresh brush or
     * eraser layer. It extends the raw AsyncTask type, so the callbacks take Object.
     */
    private class ApplyStrokeTask extends AsyncTask {

        protected Void processInBackground(Void... voidArr) {
            // The bitmaps are built lazily and reused. Setting saturatedBitmap or colorBitmap to null
            // forces a rebuild on the next run. saturatedBitmap must exist before the gradient step,
            // which reads it.
            if (colorBitmap == null) {
                if (saturatedBitmap == null) {
                    saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);
                }
                colorBitmap = BitmapEffects.applyColorTint(saturatedBitmap, blendMode, firstColor, secondColor, useGradient, gradientDirection);
            }
            // An OutOfMemoryError from cacheCutoutMask or applyEffect is swallowed here. The null
            // result lets applyResult notice any missing bitmap. Errors from the lazy steps above
            // are not caught.
            try {
                if (maskBitmap != null) {
                    // The mask is cached before applyEffect, so this render sees the eraser
                    // strokes committed so far.
                    BitmapEffects.cacheCutoutMask(maskBitmap);
                }
                applyEffect();
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Called from onPostExecute on the main thread.
         */
        protected void applyResult(Void voidR) {
            super.onPostExecute(voidR);
            // Any missing bitmap ends the editor through reduceImageAndOpenSettings.
            if (saturatedBitmap == null || colorBitmap == null || previewBitmap == null) {
                reduceImageAndOpenSettings();
            }
            // The panel is rebuilt only when effectType or currentSubMode differs from the last
            // applied pair. Both last values start at 999, so the first pass always counts as
            // changed and shows the controls of its effect.
            if (!(effectType == lastEffectType && currentSubMode == lastSubMode)) {
                // The pair is stored before the switch, so a later render with the same pair
                // leaves the controls as they are.
                lastEffectType = effectType;
                lastSubMode = currentSubMode;
                switch (effectType) {
                    case 0:
                        // Sub-modes 1 and 2 show the same controls, and sub-mode 3 adds the star size
                        // slider. Any other sub-mode adds nothing beyond the shared gesture
                        // controls below.
                        switch (currentSubMode) {
                            // Sub-mode 0, the ring, shows only invert and stroke, with no rotation
                            // or corner controls.
                            case 0:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeSeekBar.setVisibility(View.VISIBLE);
                                maskStrokeText.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                rotateMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeText.setVisibility(View.VISIBLE);
                                maskStrokeSeekBar.setVisibility(View.VISIBLE);
                                maskRotationText.setVisibility(View.VISIBLE);
                                maskRotationSeekBar.setVisibility(View.VISIBLE);
                                cornersText.setVisibility(View.VISIBLE);
                                cornersSeekBar.setVisibility(View.VISIBLE);
                                cornerRadiusText.setVisibility(View.VISIBLE);
                                cornerRadiusSeekBar.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                rotateMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeText.setVisibility(View.VISIBLE);
                                maskStrokeSeekBar.setVisibility(View.VISIBLE);
                                maskRotationText.setVisibility(View.VISIBLE);
                                maskRotationSeekBar.setVisibility(View.VISIBLE);
                                cornersText.setVisibility(View.VISIBLE);
                                cornersSeekBar.setVisibility(View.VISIBLE);
                                cornerRadiusText.setVisibility(View.VISIBLE);
                                cornerRadiusSeekBar.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                invertMaskButton.setVisibility(View.VISIBLE);
                                maskStrokeText.setVisibility(View.VISIBLE);
                                maskStrokeSeekBar.setVisibility(View.VISIBLE);
                                maskRotationText.setVisibility(View.VISIBLE);
                                maskRotationSeekBar.setVisibility(View.VISIBLE);
                                cornersText.setVisibility(View.VISIBLE);
                                cornersSeekBar.setVisibility(View.VISIBLE);
                                starSizeText.setVisibility(View.VISIBLE);
                                starSizeSeekBar.setVisibility(View.VISIBLE);
                                cornerRadiusText.setVisibility(View.VISIBLE);
                                cornerRadiusSeekBar.setVisibility(View.VISIBLE);
                                break;
                        }
                        // Every sub-mode of type 0 also gets the move and resize hints.
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        // Effects 5, 12 and 1 disable maskRotationSeekBar, and no case here enables it
                        // again. In effect 1 it is also made visible, so it shows in a disabled
                        // state.
                        maskRotationSeekBar.setEnabled(false);
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        intervalText.setVisibility(View.VISIBLE);
                        linesSeekBar.setVisibility(View.VISIBLE);
                        linesText.setVisibility(View.VISIBLE);
                        intervalSeekBar.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setEnabled(false);
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        generateButton.setVisibility(View.VISIBLE);
                        intervalText.setVisibility(View.VISIBLE);
                        intervalSeekBar.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    // The line shape shows only the resize hint, because ScrollGestureListener
                    // ignores drags for type 1.
                    case 1:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setEnabled(false);
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        linesText.setVisibility(View.VISIBLE);
                        linesSeekBar.setVisibility(View.VISIBLE);
                        maskRotationText.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.resize));
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    // The wave shows only rotate and Generate.
                    case 3:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        generateButton.setVisibility(View.VISIBLE);
                        break;
                    // Type 4 labels the resize hint as stroke, because pinching type 4 changes
                    // strokeWidth.
                    case 4:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        generateButton.setVisibility(View.VISIBLE);
                        fractureText.setVisibility(View.VISIBLE);
                        fractureSeekBar.setVisibility(View.VISIBLE);
                        fractLengthText.setVisibility(View.VISIBLE);
                        fractLengthSeekBar.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.stroke));
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    // Type 2 labels the move hint as bend and shows no resize hint; the pinch
                    // listener has no case for type 2.
                    case 2:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.bend));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskStrokeText.setVisibility(View.VISIBLE);
                        maskStrokeSeekBar.setVisibility(View.VISIBLE);
                        maskRotationText.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    // Particles show Generate, the count slider and the resize hint but no move
                    // hint, since dragging is ignored for type 8.
                    case 8:
                        generateButton.setVisibility(View.VISIBLE);
                        particlesText.setVisibility(View.VISIBLE);
                        particlesSeekBar.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.resize));
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskStrokeText.setVisibility(View.VISIBLE);
                        maskStrokeSeekBar.setVisibility(View.VISIBLE);
                        maskRotationText.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        // A set but empty detectedFaces means detection found nothing. Only then
                        // does the toast show and the break skip the type 10 block.
                        if (!(detectedFaces == null || detectedFaces.size() != 0)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.could_not_detect_face), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Otherwise continues into the shared controls below
                    case 10:
                        // Type 9 with faces, or with detectedFaces null, also gets corner radius
                        // and the resize hint through this block.
                        invertMaskButton.setVisibility(View.VISIBLE);
                        maskStrokeText.setVisibility(View.VISIBLE);
                        maskStrokeSeekBar.setVisibility(View.VISIBLE);
                        maskRotationText.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setVisibility(View.VISIBLE);
                        cornerRadiusText.setVisibility(View.VISIBLE);
                        cornerRadiusSeekBar.setVisibility(View.VISIBLE);
                        gestResizeText.setText(getString(R.string.resize));
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        invertMaskButton.setVisibility(View.VISIBLE);
                        rotateMaskButton.setVisibility(View.VISIBLE);
                        maskStrokeText.setVisibility(View.VISIBLE);
                        maskStrokeSeekBar.setVisibility(View.VISIBLE);
                        maskRotationText.setVisibility(View.VISIBLE);
                        maskRotationSeekBar.setVisibility(View.VISIBLE);
                        fractLengthText.setVisibility(View.VISIBLE);
                        fractLengthSeekBar.setVisibility(View.VISIBLE);
                        cornerRadiusText.setVisibility(View.VISIBLE);
                        cornerRadiusSeekBar.setVisibility(View.VISIBLE);
                        gestMoveText.setText(getString(R.string.move));
                        gestResizeText.setText(getString(R.string.resize));
                        gestMoveText.setVisibility(View.VISIBLE);
                        gestResizeText.setVisibility(View.VISIBLE);
                        gestMoveButton.setVisibility(View.VISIBLE);
                        gestResizeButton.setVisibility(View.VISIBLE);
                        break;
                    // Setting progress fires the text listeners, which draw quick previews that
                    // the setImageBitmap below replaces. showPanel then switches to the text
                    // panel, so text entered from the dialog opens it.
                    case 6:
                        textStrokeSeekBar.setProgress(textStroke);
                        textRotationSeekBar.setProgress(rotationAngle);
                        alignSeekBar.setProgress(textAlignment);
                        showPanel(textWindow, textButton);
                        break;
                    // Filters 89, 92 and 93 label the filter button Invert, 95 and 96 label it
                    // Rotate, and 91, 94 and 97 hide it.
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
            // The full render replaces any quick outline left by a drag, pinch or slider.
            previewImageView.setImageBitmap(previewBitmap);
            // centerItemShown is cleared only after both offsets are back to 0. invalidateOptionsMenu
            // makes the menu rebuild to match.
            if (centerItemShown && offsetX == 0 && offsetY == 0) {
                centerItemShown = false;
                invalidateOptionsMenu();
            }
            // After a brush or eraser render, the layer just used is replaced by a blank one the
            // size of the overlay, so new strokes go onto an empty canvas.
            if (effectType == 101 || eraserMode) {
                if (eraserMode) {
                    try {
                        // RGB_565 needs 2 bytes per pixel against 4 for ARGB_8888, at the cost of
                        // alpha. For example, 1000x1000 needs about 2 MB instead of 4 MB.
                        // imageWidth and imageHeight must be positive, because createBitmap throws
                        // IllegalArgumentException for zero, which lands in the Exception branch.
                        // There, as when RGB_565 runs out of memory too, the editor gives way to
                        // the settings and no canvas is made.
                        maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        try {
                            maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e4) {
                            reduceImageAndOpenSettings();
                            return;
                        }
                    } catch (Exception e2) {
                        reduceImageAndOpenSettings();
                        return;
                    }
                    // maskCanvas now points at the new layer, so the next eraser stroke draws into
                    // it.
                    maskCanvas = new Canvas(maskBitmap);
                } else {
                    try {
                        drawBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e3) {
                        try {
                            drawBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e4) {
                            reduceImageAndOpenSettings();
                            return;
                        }
                    }
                    catch (Exception e2) {
                        reduceImageAndOpenSettings();
                        return;
                    }
                    // paintCanvas now points at the new layer, so the next brush stroke draws into
                    // it.
                    paintCanvas = new Canvas(drawBitmap);
                }
            }
            // The animation is cleared first so it does not keep running on a hidden view.
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // processInBackground returns null on every path, and the cast in onPostExecute relies
            // on that.
            return processInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            applyResult((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The busy indicator appears before the background work starts.
            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(spinAnimation);
        }
    }

    /**
     * Runs once from onCreate. It reads the resolution and face preferences, decodes and scales
     * the image, and then either rejects odd shapes or enables the tools.
     */
    private class RefreshPreviewTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(spinAnimation);

        }


        @Override
        protected Void doInBackground(Void... params) {


            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // resolutionLevel here holds the resolution preference, 0 to 4, defaulting to 2.
            resolutionLevel = preferences.getInt("resolution", 2);
            // The "face" preference defaults to true, so detection is skipped unless the setting
            // turns it off.
            skipFaceDetection = preferences.getBoolean("face", true);

            // Each step adds 210 to the size passed to scaleToFit: 0 gives 1080, 2 gives 1500, 4
            // gives 1920. Any other stored value keeps maxImageSize as it was.
            switch (resolutionLevel) {

                case 0: {
                    maxImageSize = 1080;
                    break;
                }
                case 1: {
                    maxImageSize = 1290;
                    break;
                }
                case 2: {
                    maxImageSize = 1500;
                    break;
                }
                case 3: {
                    maxImageSize = 1710;
                    break;
                }
                case 4: {
                    maxImageSize = 1920;
                    break;
                }

            }


            try {


                // The full image is decoded through the content resolver before scaleToFit shrinks
                // it. A failed or out-of-memory decode leaves originalBitmap null, which
                // onPostExecute treats as failure.
                originalBitmap = BitmapEffects.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), maxImageSize);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {

            }

            try {


                // A second scaleToFit pass; any exception here is ignored.
                originalBitmap = BitmapEffects.scaleToFit(originalBitmap, maxImageSize);


            } catch (Exception e) {

            }


            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);

            // A null image ends the editor through the settings screen, and the tool buttons stay
            // disabled.
            if (originalBitmap == null) {
                reduceImageAndOpenSettings();

            } else {


                // baseBitmap starts as the same object; RenderTask later replaces it with a
                // brightness-adjusted result.
                baseBitmap = originalBitmap;


                pictureImageView.setImageBitmap(originalBitmap);

                // Rejects images with one side at least 2.5 times the other, or with any side
                // under 250 pixels. For example, 1000 by 400 fails because 1000 >= 400 × 2.5,
                // while 1000 by 401 passes since 401 × 2.5 is 1002.5.
                if (originalBitmap.getWidth() >= originalBitmap.getHeight() * 2.5 || originalBitmap.getHeight() >= originalBitmap.getWidth() * 2.5 || originalBitmap.getWidth() < 250 || originalBitmap.getHeight() < 250) {

                    Toast.makeText(getApplicationContext(), getString(R.string.aspect_ratio_not), Toast.LENGTH_SHORT).show();
                    finish();

                }
                // The welcome labels and all eight tool buttons become usable here.
                welcome.setVisibility(View.VISIBLE);
                textButton.setEnabled(true);
                maskButton.setEnabled(true);
                filterButton.setEnabled(true);
                effectButton.setEnabled(true);
                colorButton.setEnabled(true);
                saveButton.setEnabled(true);
                brushButton.setEnabled(true);
                eraserButton.setEnabled(true);

            }


            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);


        }
    }

    /**
     * Builds baseBitmap from originalBitmap with adjustBrightness using exposure and shows it in
     * pictureImageView.
     */
    private class RenderTask extends AsyncTask<Void, Void, Void> {


        /**
         * Each run starts from originalBitmap, so exposure changes replace each other instead of
         * stacking.
         */
        protected Void doInBackground(Void... params) {


            baseBitmap = BitmapEffects.adjustBrightness(originalBitmap, exposure);


            return null;

        }


        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            if (baseBitmap == null) {
                reduceImageAndOpenSettings();

            }


            // The image view shows the new background, while the effect layer above keeps its last
            // render.
            pictureImageView.setImageBitmap(baseBitmap);


            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);

        }


        protected void onPreExecute() {
            super.onPreExecute();

            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(spinAnimation);
            // Every render task clears randomize before starting.
            randomize = false;


        }


    }


    /**
     * Full rebuild of saturation, tint and effect. It runs when the saturation, transparency or
     * effects glow slider is released or the blend mode changes, and unlike the other tasks it
     * never reuses saturatedBitmap.
     */
    private class ApplyEffectTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(spinAnimation);
            randomize = false;


        }

        @Override
        protected Void doInBackground(Void... params) {


            // Order matters: applyColorTint works on saturatedBitmap, so it must run after
            // applySaturation.
            saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);
            colorBitmap = BitmapEffects.applyColorTint(saturatedBitmap, blendMode, firstColor, secondColor, useGradient, gradientDirection);


            try {

                // An out-of-memory error inside the effect leaves previewBitmap at its previous
                // value.
                applyEffect();


            } catch (OutOfMemoryError lowMem) {


            }


            return null;

        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);


            // As in ApplyStrokeTask, any missing bitmap ends the editor.
            if (saturatedBitmap == null || colorBitmap == null || previewBitmap == null) {
                reduceImageAndOpenSettings();
            }

            previewImageView.setImageBitmap(previewBitmap);
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);


        }
    }

    /**
     * Same as ApplyEffectTask but reuses saturatedBitmap when it already exists, so a new saturation
     * does not take effect here.
     */
    private class CachedEffectTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingButton.setVisibility(View.VISIBLE);
            loadingButton.startAnimation(spinAnimation);
            randomize = false;


        }


        @Override
        protected Void doInBackground(Void... params) {


            // saturatedBitmap is rebuilt only when null, such as before ApplyEffectTask has run.
            if (saturatedBitmap == null) {

                saturatedBitmap = BitmapEffects.applySaturation(originalBitmap, saturation);

            }
            // The tint is redone on every run, so colour and gradient changes show.
            colorBitmap = BitmapEffects.applyColorTint(saturatedBitmap, blendMode, firstColor, secondColor, useGradient, gradientDirection);

            try {

                applyEffect();


            } catch (OutOfMemoryError lowMem) {


            }


            return null;

        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);


            if (saturatedBitmap == null || colorBitmap == null || previewBitmap == null) {
                reduceImageAndOpenSettings();
            }


            previewImageView.setImageBitmap(previewBitmap);
            loadingButton.clearAnimation();
            loadingButton.setVisibility(View.GONE);


        }


    }

    /**
     * Maps pinch scale factors into pinchSize and then into the active effect's size or stroke,
     * drawing a quick outline after each step.
     */
    private class EffectScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector scaleGesture) {
            return super.onScaleBegin(scaleGesture);
        }

        public void onScaleEnd(ScaleGestureDetector scaleGesture) {
            super.onScaleEnd(scaleGesture);
        }


        // Pinching changes the size parameter of the active effect and redraws its preview
        public boolean onScale(ScaleGestureDetector scaleGesture) {

            // Worked value: a scale factor of 1.02 adds 20 to pinchSize and 0.98 takes 20 away, so
            // each step adds a fixed amount for a given factor instead of multiplying the size.
            pinchSize += 1000 * (scaleGesture.getScaleFactor() - 1);


            // pinchSize is shared by all effects, so after switching effects the pinch
            // continues from wherever the previous effect left it. No case matches the starting
            // effectType of 91, so pinching then only moves pinchSize.
            switch (effectType) {


                case 0: {


                    // Each case keeps pinchSize inside its own bounds. The effect parameter
                    // changes only while pinchSize is strictly inside them, so at a bound the
                    // last value stays.
                    if (pinchSize > 1 && pinchSize < 1500) {
                        // effectSize follows pinchSize directly and stays between 1 and 1500.
                        effectSize = Math.round(pinchSize);
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX, offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 1: {


                    if (pinchSize > 1 && pinchSize < 3000) {
                        // Example: pinchSize 1250 sets strokeWidth to 125, so strokeWidth stays
                        // between 0 and 300.
                        strokeWidth = Math.round(pinchSize / 10);
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 3000;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawGridLines(strokeWidth, lineLayout, rotationAngle));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 4: {


                    if (pinchSize > 1 && pinchSize < 900) {
                        // Dividing by 30 keeps strokeWidth between 0 and 30; pinchSize 450 gives
                        // 15.
                        strokeWidth = Math.round(pinchSize / 30);
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 900;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(strokeWidth, variant, fractLength, fracture, randomize));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                // Stripes use the same tenth mapping as lines, so strokeWidth stays between 0 and
                // 300.
                case 5: {


                    if (pinchSize > 1 && pinchSize < 3000) {
                        strokeWidth = Math.round(pinchSize / 10);
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 3000;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX, offsetY, strokeWidth, lineLayout, lineCount, interval));


                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                // Text size follows pinchSize between 1 and 1500, as the polygon size does.
                case 6: {


                    if (pinchSize > 1 && pinchSize < 1500) {
                        effectSize = (Math.round(pinchSize));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawText(userText, offsetX, offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 7: {


                    if (pinchSize > 1 && pinchSize < 1500) {
                        effectSize = (Math.round(pinchSize));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX, offsetY, strokeWidth, effectSize, rotationAngle));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }

                case 8: {


                    if (pinchSize > 1 && pinchSize < 1500) {
                        // Example: pinchSize 1000 gives 101; the range is 1 to 151.
                        effectSize = (Math.round((pinchSize / 10) + 1));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {

                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0, 0, effectSize, 0, 0, 0, 0, 0));

                    } catch (Exception e) {

                        reduceImageAndOpenSettings();


                    }

                    break;
                }


                // The face shape's pinch preview uses drawHeart without faces, as drags do.
                case 9: {


                    if (pinchSize > 1 && pinchSize < 1500) {
                        effectSize = (Math.round(pinchSize));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawHeart(offsetX, offsetY, strokeWidth, effectSize, rotationAngle));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }

                case 10: {


                    // Inverted, so spreading the fingers makes effectSize smaller. pinchSize
                    // 120 gives 380, and the value runs from 499 down to 0.
                    if (pinchSize > 1 && pinchSize < 500) {
                        effectSize = 500 - (Math.round(pinchSize));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX, offsetY, strokeWidth, effectSize, rotationAngle, cornerRadius));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                case 12: {


                    // The lower bound of 100 keeps strokeWidth at 10 or more, and 3000 caps it at
                    // 300.
                    if (pinchSize > 100 && pinchSize < 3000) {
                        strokeWidth = Math.round(pinchSize / 10);
                    } else if (pinchSize <= 100) {
                        pinchSize = 100;
                    } else {
                        pinchSize = 3000;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawDashedGrid(variant, offsetX, offsetY, interval, strokeWidth));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                // Glow filter 89 is the one filter that a pinch resizes; its outline is a circle
                // dot at the offsets.
                case 89: {


                    if (pinchSize > 1 && pinchSize < 1500) {
                        effectSize = (Math.round(pinchSize));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawCircleDot(offsetX, offsetY, effectSize));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }


                    break;
                }


                // The bar's size follows pinchSize between 1 and 1500.
                case 13: {


                    if (pinchSize > 1 && pinchSize < 1500) {
                        effectSize = (Math.round(pinchSize));
                    } else if (pinchSize <= 1) {
                        pinchSize = 1;
                    } else {
                        pinchSize = 1500;
                    }


                    try {


                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX, offsetY, strokeWidth, effectSize, fractLength, rotationAngle, cornerRadius));

                    } catch (Exception e) {
                        reduceImageAndOpenSettings();
                    }

                    break;

                }
            }


            // Returning true tells the detector that the step was used, so the next factor is
            // measured from this event.
            return true;
        }
    }

    /**
     * Turns one-finger drags into offset changes and previews the shape at the new place. The full
     * render happens on finger lift in onTouchEvent.
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Effect types 1, 3, 4, 8, 10 and 101, moveMode 3 and eraser mode ignore dragging.
            // Returning true still consumes the gesture, so nothing else scrolls.
            if (effectType == 1 || effectType == 3 || effectType == 4 || effectType == 8 || effectType == 10 || moveMode == 3 || eraserMode || effectType == 101) {
                return true;
            }

            // moveMode locks the drag axis: 0 moves both axes, 1 only vertical, 2 only horizontal,
            // 3 neither (handled above).
            if (moveMode == 0 || moveMode == 2) {
                // distanceX is the previous position minus the current one, so subtracting it
                // moves the shape with the finger. A 12-pixel drag to the right gives distanceX
                // -12, and offsetX grows by 12.
                offsetX -= Math.round(distanceX);
            }
            if (moveMode == 0 || moveMode == 1) {
                offsetY -= Math.round(distanceY);
            }

            try {
                // Types without a case here only move the offsets, and the render on finger lift
                // shows the result.
                switch (effectType) {
                    case 0: {
                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX, offsetY, effectSize, strokeWidth, cornerCount, innerRadius, cornerRadius, rotationAngle));
                        break;
                    }

                    case 2: {
                        previewImageView.setImageBitmap(BitmapEffects.drawCornerCurve(variant, offsetX, offsetY));
                        break;
                    }
                    case 5: {
                        // Type 5 uses its own renderer only for lineLayout 1 or 3. Any other value
                        // falls back to the same text rendering as type 6.
                        if (lineLayout==1 || lineLayout==3)
                            previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX, offsetY, strokeWidth, lineLayout, lineCount, interval));
                        else
                            previewImageView.setImageBitmap(BitmapEffects.drawText(userText, offsetX, offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));
                        break;
                    }
                    case 6: {
                        previewImageView.setImageBitmap(BitmapEffects.drawText(userText, offsetX, offsetY, effectSize, fontFace, textStroke, rotationAngle, textAlignment));
                        break;
                    }
                    case 7: {
                        previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX, offsetY, strokeWidth, effectSize, rotationAngle));
                        break;
                    }
                    case 9: {
                        previewImageView.setImageBitmap(BitmapEffects.drawHeart(offsetX, offsetY, strokeWidth, effectSize, rotationAngle));
                        break;
                    }
                    case 13: {
                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX, offsetY, strokeWidth, effectSize, fractLength, rotationAngle, cornerRadius));
                        break;
                    }
                    case 12: {
                        previewImageView.setImageBitmap(BitmapEffects.drawDashedGrid(variant, offsetX, offsetY, interval, strokeWidth));
                        break;
                    }
                    case 11: {
                        previewImageView.setImageBitmap(BitmapEffects.cutHalfCanvas(variant, offsetX, offsetY));
                        break;
                    }
                    case 89: {
                        previewImageView.setImageBitmap(BitmapEffects.drawCircleDot(offsetX, offsetY, effectSize));
                        break;
                    }
                }
            }
            catch (Exception e) {
                reduceImageAndOpenSettings();
            }
            return true;
        }
    }

    /**
     * Brush glow slider. It stores shadowRadius while moving and updates only strokePaint on
     * release. No render starts, but the next render uses the new radius too.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            shadowRadius = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateStrokeShadow();
        }
    }

    /**
     * Saturation slider. It stores saturation and, on release, runs ApplyEffectTask, the one task
     * that rebuilds saturatedBitmap on every run.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            saturation = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            new EditorActivity.ApplyEffectTask().execute();
        }
    }

    /**
     * Transparency slider. It stores alpha while moving and runs ApplyEffectTask on release.
     */
    class ProgressApplyListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            alpha = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            new EditorActivity.ApplyEffectTask().execute();
        }
    }

    /**
     * Eraser overlay. It shows the live stroke and a 30-pixel ring at the finger, and on lift it
     * commits the stroke into maskBitmap and starts a render.
     */
    public class MaskDrawView extends View
    {
        // defines paint and paths
        private Paint paint = new Paint();
        private Path cursorPath = new Path();
        private Path strokePath = new Path();
        /**
         * Last accepted touch point and the start of the next curve segment.
         */
        private float lastX, lastY;
        Context context;

        public MaskDrawView(Context context) {
            super(context);
            this.context = context;

            paint.setAntiAlias(true);
            // The ring colour is read once, when onCreate builds the view while paintColor is
            // white, so later exposure changes do not recolour it.
            paint.setColor(BitmapEffects.paintColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // The view's size becomes imageWidth and imageHeight, which ApplyStrokeTask reuses to
            // make blank layers after each render.
            imageWidth = w;
            imageHeight = h;

            try {
                // A full-colour layer is tried first, then RGB_565 at half the memory. If both
                // fail, or the size is invalid, the editor gives way to settings.
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError e)
            {
                try {
                    maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e2) {
                    reduceImageAndOpenSettings();
                    return;
                }
            }
            catch (Exception e) {
                reduceImageAndOpenSettings();
                return;
            }
            maskCanvas = new Canvas(maskBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The live stroke uses the shared brush paint, so it shows the same width and glow it
            // will be committed with; the ring uses the thin 4-pixel paint.
            canvas.drawPath(strokePath, strokePaint);
            canvas.drawPath(cursorPath, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke();
                    invalidate();
                    break;
            }
            // Consuming every event keeps touches away from the activity's drag and pinch handling
            // while the overlay is attached.
            return true;
        }

        private void startStroke(float x, float y) {
            // Each new touch starts a fresh path, because the previous stroke was committed and
            // reset on lift.
            strokePath.reset();
            strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 4 pixels on both axes are skipped, which reduces jitter. From (100,100),
            // a move to (102,103) adds nothing, while a move to (105,101) adds a segment.
            if (dx >= 4 || dy >= 4) {
                // The last point is the control point and the midpoint is the end, so consecutive
                // quadratic segments join smoothly.
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;

                cursorPath.reset();
                // The ring follows the last accepted point, not every raw touch.
                cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        private void finishStroke() {
            // Line to the end point so that curves are connected
            strokePath.lineTo(lastX, lastY);

            cursorPath.reset();
            // The stroke is committed with the same paint used to show it; in eraser mode that
            // paint carries the radius-1 shadow.
            maskCanvas.drawPath(strokePath, strokePaint);

            // Strokes are now hardcoded on the canvas, reset the path
            strokePath.reset();
            // The render that follows passes the updated mask to cacheCutoutMask before drawing
            // the effect.
            new EditorActivity.ApplyStrokeTask().execute();
        }
    }

    /**
     * Same stroke handling as MaskDrawView, but it commits into drawBitmap and clears brushLayerEmpty.
     */
    public class PaintDrawView extends View {
        // defines paint and paths
        private Paint paint = new Paint();
        private Path cursorPath = new Path();
        private Path strokePath = new Path();
        private float lastX, lastY;
        Context context;

        public PaintDrawView(Context context) {
            super(context);
            this.context = context;

            paint.setAntiAlias(true);
            // As in the eraser view, the ring colour is fixed when the view is built.
            paint.setColor(BitmapEffects.paintColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            imageWidth = w;
            imageHeight = h;

            try {
                // Brush layer sized to this view; ApplyStrokeTask replaces it with a blank one
                // after each brush render.
                drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                try {
                    drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e2) {
                    reduceImageAndOpenSettings();
                    return;
                }
            } catch (Exception e) {
                reduceImageAndOpenSettings();
                return;
            }
            paintCanvas = new Canvas(drawBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(strokePath, strokePaint);
            canvas.drawPath(cursorPath, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke();
                    invalidate();
                    break;
            }
            return true;
        }

        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;

                cursorPath.reset();
                cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        private void finishStroke() {
            // Line to the end point so that curves are connected
            strokePath.lineTo(lastX, lastY);

            cursorPath.reset();
            // Draw the strokePath onto the canvas
            paintCanvas.drawPath(strokePath, strokePaint);

            // Strokes are now hardcoded on the canvas, reset the path
            strokePath.reset();
            // A painted stroke leaves the brush layer no longer empty until Clear sets it back.
            brushLayerEmpty = false;
            // With the brush active, this render overlays drawBitmap through effect 101.
            new EditorActivity.ApplyStrokeTask().execute();
        }
    }
}
