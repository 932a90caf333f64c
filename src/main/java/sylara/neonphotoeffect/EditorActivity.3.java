package sylara.neonphotoeffect;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import sylara.neonphotoeffect.chroma.ChromaDialogBuilder;
import sylara.neonphotoeffect.colormode.ColorMode;
import sylara.neonphotoeffect.splash.AdHelper;
import sylara.neonphotoeffect.splash.Share_Activity;

/**
 * Single editor screen. Every tool panel is inflated once and shares the fields below with the
 * listeners set up in onCreate. A listener changes these fields, gives a quick preview through a
 * BitmapEffects draw call, and starts a task to redraw in full. Tasks started with execute() share
 * AsyncTask's default serial executor, so renders queued by fast taps run one after another in the
 * order they were started, not at the same time.
 */
public class EditorActivity extends AppCompatActivity {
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
    protected HorizontalScrollView effectScroll1;
    protected HorizontalScrollView effectScroll2;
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
    protected ImageButton effectIcon18;
    protected ImageButton effectIcon19;
    protected ImageButton effectIcon20;
    protected ImageButton effectIcon21;
    protected ImageButton effectIcon22;
    protected Button fontButton33;
    protected Button fontButton34;
    protected Button fontButton4;
    protected Button fontButton5;
    protected Button fontButton6;
    protected Button fontButton7;
    protected Button fontButton8;
    protected Button fontButton9;
    public Bitmap baseBitmap;
    public Bitmap scaledBitmap;
    public Bitmap colorBitmap;
    public Bitmap previewBitmap;
    public Bitmap originalBitmap;
    PaintDrawView brushOverlay;
    MaskDrawView customView;
    public SparseArray<com.google.android.gms.a.a.a_2> detectedFaces;
    protected ImageButton saveButton;
    protected ImageButton textButton;
    protected View brushWindow;
    protected View colorWindow;
    protected View effectsWindow;
    protected View filterWindow;
    protected View maskWindow;
    protected View panelView6;
    protected View panelView7;
    protected LayoutInflater layoutInflater;
    protected ImageView logoImage;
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
    protected LinearLayout welcome;
    protected ImageButton bottomIcon1;
    protected ImageButton bottomIcon2;
    protected ImageButton bottomIcon3;
    protected ImageButton bottomIcon4;
    protected ImageButton bottomIcon5;
    protected ImageButton bottomIcon6;
    protected ImageButton bottomIcon7;
    protected ImageButton bottomIcon8;
    protected ImageButton loadingButton;
    protected ImageButton bottomIcon10;
    protected ImageButton bottomIcon11;
    protected ImageButton bottomIcon12;
    protected ImageButton bottomIcon13;
    protected ImageButton bottomIcon14;
    protected ImageButton bottomIcon15;
    protected ImageButton bottomIcon16;
    protected ImageButton bottomIcon17;
    protected ImageButton bottomIcon18;
    protected ImageButton bottomIcon19;
    protected ImageButton bottomIcon20;
    protected ImageButton bottomIcon21;
    protected ImageButton bottomIcon22;
    protected ImageButton bottomIcon23;
    protected ImageButton bottomIcon24;
    protected ImageButton bottomIcon25;
    protected ImageButton bottomIcon26;
    protected SeekBar adjustSlider17;
    protected SeekBar textStrokeSeekBar;
    protected SeekBar adjustSlider8;
    protected SeekBar adjustSlider1;
    protected SeekBar brushSizeSeekBar;
    protected SeekBar brushGlowSeekBar;
    protected SeekBar adjustSlider12;
    protected SeekBar cornersSeekBar;
    protected SeekBar exposureSeekBar;
    protected SeekBar fractLengthSeekBar;
    protected SeekBar adjustSlider9;
    protected SeekBar glowSeekBar;
    protected SeekBar intervalSeekBar;
    protected SeekBar adjustSlider7;
    protected SeekBar maskRotationSeekBar;
    protected SeekBar maskStrokeSeekBar;
    protected SeekBar adjustSlider10;
    protected SeekBar hueSeekBar;
    protected SeekBar adjustSlider4;
    private Animation fadeAnimation;
    private GestureDetector gestureDetector;
    private Paint strokePaint;
    private ScaleGestureDetector scaleDetector;
    private com.facebook.ads.e adView;
    protected TextView alignText;
    protected TextView brushGlowText;
    protected TextView cornerRadiusText;
    protected TextView blurLabel;
    protected TextView fractLengthText2;
    protected TextView fractureText;
    protected TextView gestMoveText;
    protected TextView gestResizeText;
    protected TextView brightnessLabel;
    protected TextView contrastLabel;
    protected TextView labelText11;
    protected TextView maskStrokeText;
    protected TextView faceSizeLabel;
    protected TextView savingText;
    protected TextView grainLabel;
    protected TextView labelText16;
    protected TextView labelText17;
    protected TextView labelText18;
    protected TextView labelText19;
    protected TextView labelText20;
    protected TextView labelText21;
    protected TextView labelText22;
    protected TextView labelText23;
    public Uri imageUri;
    protected Button clearBrushButton;
    protected Button editTextButton;
    protected Button applyButton3;
    protected Button invertFilterButton2;
    protected Button invertMaskButton2;
    protected Button invertTextButton2;
    protected Button cancelButton;
    protected Button removeColorButton;
    protected Button presetButton9;
    protected Button applyButton5;
    protected Button rotateTextButton;
    protected Button selectColorButton;
    protected Button selectSecondColorButton;
    protected Button shareButton;
    public Boolean canExport = true;
    public Boolean faceDetection = false;
    public Boolean eraserMode = false;
    /**
     * Each preset overwrites this starting value with its own size.
     */
    public float baseStrength = 0.25F;
    /**
     * Every preset and filter choice sets both offsets back to 0 before rendering.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * This stays empty until a save. After that it holds the last saved file name without its
     * extension.
     */
    public String currentText = "";
    /**
     * True whenever a second colour is in use. Single-colour buttons clear it, and the
     * second-colour picker, the direction button and the gradients set it.
     */
    public Boolean invertFlag = false;
    public int intensity = 125;
    /**
     * Start in filter 91, the same state the filter button sets.
     */
    public int effectType = 91;
    /**
     * Only read for effectType 0: 1 is the triangle, 2 the square and 3 the star.
     */
    public int currentSubMode;
    public int strength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        adView = new com.facebook.ads.e(this, AdHelper.fbEditorPlacement, AdSize.c);

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.a();

        // Every callback is empty, so nothing in the editor depends on whether the banner loads.
        adView.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {
            }
        });

        // BitmapEffects keeps its layers in static fields, and static fields outlive this
        // activity. They are cleared here so that a new session does not reuse the overlay, mask,
        // backdrop or cutout of an earlier picture. The remembered sizes are set back to 0 along
        // with them. paintColor starts white, which matches the exposure slider's rule for values
        // of 30 or below.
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

        // The panels are inflated with no parent and not attached. showPanel puts one on screen at
        // a time. Their views must be found through the panel itself, because the activity's
        // findViewById searches only the layout set by setContentView.
        panelView7 = layoutInflater.inflate(R.layout.window_text, null, false);

        maskWindow = layoutInflater.inflate(R.layout.window_mask, null, false);
        filterWindow = layoutInflater.inflate(R.layout.window_filter, null, false);
        effectsWindow = layoutInflater.inflate(R.layout.window_effects, null, false);
        colorWindow = layoutInflater.inflate(R.layout.window_color, null, false);
        panelView6 = layoutInflater.inflate(R.layout.window_save, null, false);
        brushWindow = layoutInflater.inflate(R.layout.window_brush, null, false);

        // This animation is only used to turn loadingButton while a save runs.
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        welcome = (LinearLayout) findViewById(R.id.ll_welcome);

        // The welcome block starts hidden, but its labels still get click handlers that work as
        // shortcuts to each tool.
        welcome.setVisibility(View.GONE);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        logoImage = (ImageView) findViewById(R.id.iv_picture);
        previewImageView = (ImageView) findViewById(R.id.iv_pictureOver);

        textButton = (ImageButton) findViewById(R.id.ib_text);
        bottomIcon10 = (ImageButton) findViewById(R.id.ib_mask);
        filterButton = (ImageButton) findViewById(R.id.ib_filter);
        colorButton = (ImageButton) findViewById(R.id.ib_color);
        effectButton = (ImageButton) findViewById(R.id.ib_effect);
        saveButton = (ImageButton) findViewById(R.id.ib_save);
        brushButton = (ImageButton) findViewById(R.id.ib_brush);
        eraserButton = (ImageButton) findViewById(R.id.ib_eraser);

        labelText23 = (TextView) findViewById(R.id.tv_welcomeText);
        labelText17 = (TextView) findViewById(R.id.tv_welcomeBrush);
        labelText20 = (TextView) findViewById(R.id.tv_welcomeEraser);
        labelText22 = (TextView) findViewById(R.id.tv_welcomeShapes);
        labelText21 = (TextView) findViewById(R.id.tv_welcomeFilter);
        labelText19 = (TextView) findViewById(R.id.tv_welcomeEffects);
        labelText18 = (TextView) findViewById(R.id.tv_welcomeColor);

        loadingButton = (ImageButton) findViewById(R.id.ib_loading);
        // The spinner stays hidden except while a save is running.
        loadingButton.setVisibility(View.GONE);

        // Every tool starts disabled. Their handlers read originalBitmap and the BitmapEffects
        // layers, for example the brush calls applySaturation(originalBitmap, ...).
        textButton.setEnabled(false);
        bottomIcon10.setEnabled(false);
        filterButton.setEnabled(false);
        effectButton.setEnabled(false);
        colorButton.setEnabled(false);
        saveButton.setEnabled(false);

        brushButton.setEnabled(false);
        eraserButton.setEnabled(false);

        editTextButton = (Button) panelView7.findViewById(R.id.b_editText);
        textStrokeSeekBar = (SeekBar) panelView7.findViewById(R.id.seekTextStroke);
        labelText16 = (TextView) panelView7.findViewById(R.id.tv_textRotation);
        adjustSlider17 = (SeekBar) panelView7.findViewById(R.id.seekTextRotation);
        alignText = (TextView) panelView7.findViewById(R.id.tv_align);
        adjustSlider1 = (SeekBar) panelView7.findViewById(R.id.seekAlign);

        fontButton1 = (Button) panelView7.findViewById(R.id.b_tf1);
        fontButton2 = (Button) panelView7.findViewById(R.id.b_tf2);
        fontButton3 = (Button) panelView7.findViewById(R.id.b_tf3);
        fontButton4 = (Button) panelView7.findViewById(R.id.b_tf4);
        fontButton5 = (Button) panelView7.findViewById(R.id.b_tf5);
        fontButton6 = (Button) panelView7.findViewById(R.id.b_tf6);
        fontButton7 = (Button) panelView7.findViewById(R.id.b_tf7);
        fontButton8 = (Button) panelView7.findViewById(R.id.b_tf8);
        fontButton9 = (Button) panelView7.findViewById(R.id.b_tf9);

        fontButton10 = (Button) panelView7.findViewById(R.id.b_tf10);
        fontButton11 = (Button) panelView7.findViewById(R.id.b_tf11);
        fontButton12 = (Button) panelView7.findViewById(R.id.b_tf12);
        fontButton13 = (Button) panelView7.findViewById(R.id.b_tf13);
        fontButton14 = (Button) panelView7.findViewById(R.id.b_tf14);
        fontButton15 = (Button) panelView7.findViewById(R.id.b_tf15);
        fontButton16 = (Button) panelView7.findViewById(R.id.b_tf16);
        fontButton17 = (Button) panelView7.findViewById(R.id.b_tf17);
        fontButton18 = (Button) panelView7.findViewById(R.id.b_tf18);

        fontButton19 = (Button) panelView7.findViewById(R.id.b_tf19);
        fontButton20 = (Button) panelView7.findViewById(R.id.b_tf20);
        fontButton21 = (Button) panelView7.findViewById(R.id.b_tf21);
        fontButton22 = (Button) panelView7.findViewById(R.id.b_tf22);
        fontButton23 = (Button) panelView7.findViewById(R.id.b_tf23);
        fontButton24 = (Button) panelView7.findViewById(R.id.b_tf24);
        fontButton25 = (Button) panelView7.findViewById(R.id.b_tf25);
        fontButton26 = (Button) panelView7.findViewById(R.id.b_tf26);
        fontButton27 = (Button) panelView7.findViewById(R.id.b_tf27);
        fontButton28 = (Button) panelView7.findViewById(R.id.b_tf28);
        fontButton29 = (Button) panelView7.findViewById(R.id.b_tf29);

        fontButton30 = (Button) panelView7.findViewById(R.id.b_tf30);
        fontButton31 = (Button) panelView7.findViewById(R.id.b_tf31);
        fontButton32 = (Button) panelView7.findViewById(R.id.b_tf32);
        fontButton33 = (Button) panelView7.findViewById(R.id.b_tf33);
        fontButton34 = (Button) panelView7.findViewById(R.id.b_tf34);

        invertTextButton2 = (Button) panelView7.findViewById(R.id.b_invertText);
        rotateTextButton = (Button) panelView7.findViewById(R.id.b_rotateText);

        // Each button is drawn in the font it selects. The paths here are the same ones the
        // matching click handler loads into fontFace.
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

        effectScroll2 = (HorizontalScrollView) maskWindow.findViewById(R.id.hsv_mask);
        effectScroll2.setHorizontalScrollBarEnabled(false);

        maskStrokeSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekMaskStroke);
        cornersSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekCorners);
        adjustSlider4 = (SeekBar) maskWindow.findViewById(R.id.seekStarSize);
        adjustSlider12 = (SeekBar) maskWindow.findViewById(R.id.seekCornerRadius);
        maskRotationSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekMaskRotation);

        adjustSlider7 = (SeekBar) maskWindow.findViewById(R.id.seekLines);
        adjustSlider9 = (SeekBar) maskWindow.findViewById(R.id.seekFracture);
        fractLengthSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekFractLength);
        intervalSeekBar = (SeekBar) maskWindow.findViewById(R.id.seekInterval);
        adjustSlider10 = (SeekBar) maskWindow.findViewById(R.id.seekPartNumber);

        maskStrokeText = (TextView) maskWindow.findViewById(R.id.tv_maskStroke);
        labelText11 = (TextView) maskWindow.findViewById(R.id.tv_maskRotation);
        blurLabel = (TextView) maskWindow.findViewById(R.id.tv_corners);
        grainLabel = (TextView) maskWindow.findViewById(R.id.tv_starSize);
        cornerRadiusText = (TextView) maskWindow.findViewById(R.id.tv_cornerRadius);
        contrastLabel = (TextView) maskWindow.findViewById(R.id.tv_lines);

        fractureText = (TextView) maskWindow.findViewById(R.id.tv_fracture);
        fractLengthText2 = (TextView) maskWindow.findViewById(R.id.tv_fractLength);
        brightnessLabel = (TextView) maskWindow.findViewById(R.id.tv_interval);
        faceSizeLabel = (TextView) maskWindow.findViewById(R.id.tv_partNumber);

        bottomIcon20 = (ImageButton) maskWindow.findViewById(R.id.ib_presetRing);
        bottomIcon23 = (ImageButton) maskWindow.findViewById(R.id.ib_presetTri);
        bottomIcon21 = (ImageButton) maskWindow.findViewById(R.id.ib_presetSquare);
        bottomIcon22 = (ImageButton) maskWindow.findViewById(R.id.ib_presetStar);

        bottomIcon12 = (ImageButton) maskWindow.findViewById(R.id.ib_presetFrame);
        bottomIcon13 = (ImageButton) maskWindow.findViewById(R.id.ib_presetGlasses);

        bottomIcon15 = (ImageButton) maskWindow.findViewById(R.id.ib_presetHeart);
        bottomIcon26 = (ImageButton) maskWindow.findViewById(R.id.ib_presetZebra);
        bottomIcon19 = (ImageButton) maskWindow.findViewById(R.id.ib_presetRect);

        bottomIcon14 = (ImageButton) maskWindow.findViewById(R.id.ib_presetHalf);
        bottomIcon16 = (ImageButton) maskWindow.findViewById(R.id.ib_presetLevel);
        bottomIcon11 = (ImageButton) maskWindow.findViewById(R.id.ib_presetEQ);
        bottomIcon17 = (ImageButton) maskWindow.findViewById(R.id.ib_presetLine);
        bottomIcon24 = (ImageButton) maskWindow.findViewById(R.id.ib_presetWave);
        bottomIcon25 = (ImageButton) maskWindow.findViewById(R.id.ib_presetZ);

        bottomIcon18 = (ImageButton) maskWindow.findViewById(R.id.ib_presetParticle);

        applyButton5 = (Button) maskWindow.findViewById(R.id.b_rotateMask);
        applyButton3 = (Button) maskWindow.findViewById(R.id.b_generate);

        gestMoveText = (TextView) maskWindow.findViewById(R.id.tv_gestMove);
        gestResizeText = (TextView) maskWindow.findViewById(R.id.tv_gestResize);

        bottomIcon4 = (ImageButton) maskWindow.findViewById(R.id.ib_gestMove);
        bottomIcon5 = (ImageButton) maskWindow.findViewById(R.id.ib_gestResize);

        invertMaskButton2 = (Button) maskWindow.findViewById(R.id.b_invertMask);

        effectScroll1 = (HorizontalScrollView) filterWindow.findViewById(R.id.hsv_filter);
        effectScroll1.setHorizontalScrollBarEnabled(false);

        effectIcon18 = (ImageButton) filterWindow.findViewById(R.id.ib_filter1);
        effectIcon19 = (ImageButton) filterWindow.findViewById(R.id.ib_filter2);
        effectIcon20 = (ImageButton) filterWindow.findViewById(R.id.ib_filter3);
        effectIcon21 = (ImageButton) filterWindow.findViewById(R.id.ib_filter4);
        effectIcon22 = (ImageButton) filterWindow.findViewById(R.id.ib_filter5);

        bottomIcon1 = (ImageButton) filterWindow.findViewById(R.id.ib_filter6);
        bottomIcon2 = (ImageButton) filterWindow.findViewById(R.id.ib_filter7);
        bottomIcon3 = (ImageButton) filterWindow.findViewById(R.id.ib_filter8);

        filter1Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter1);
        filter2Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter2);
        filter3Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter3);
        filter4Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter4);
        filter5Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter5);
        filter6Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter6);
        filter7Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter7);
        filter8Layout = (LinearLayout) filterWindow.findViewById(R.id.ll_filter8);

        invertFilterButton2 = (Button) filterWindow.findViewById(R.id.b_invertFilter);
        // Hidden at start. When visible, it cycles strength for filters 95 and 96 and toggles glow
        // for the others.
        invertFilterButton2.setVisibility(View.GONE);

        hueSeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekSaturation);

        adjustSlider8 = (SeekBar) effectsWindow.findViewById(R.id.seekTransparency);
        glowSeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekGlow);
        exposureSeekBar = (SeekBar) effectsWindow.findViewById(R.id.seekExposure);

        cancelButton = (Button) effectsWindow.findViewById(R.id.b_mode);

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
        presetButton9 = (Button) colorWindow.findViewById(R.id.b_rotateColor);
        removeColorButton = (Button) colorWindow.findViewById(R.id.b_removeColor);

        bottomIcon6 = (ImageButton) colorWindow.findViewById(R.id.ib_gradient1);
        bottomIcon7 = (ImageButton) colorWindow.findViewById(R.id.ib_gradient2);
        bottomIcon8 = (ImageButton) colorWindow.findViewById(R.id.ib_gradient3);

        savingText = (TextView) panelView6.findViewById(R.id.tv_saving);
        shareButton = (Button) panelView6.findViewById(R.id.b_share);
        // Hidden until a save completes, and hidden again when the next save starts.
        shareButton.setVisibility(View.GONE);

        clearBrushButton = (Button) brushWindow.findViewById(R.id.b_clear);

        brushSizeSeekBar = (SeekBar) brushWindow.findViewById(R.id.seekBrush);
        brushGlowSeekBar = (SeekBar) brushWindow.findViewById(R.id.seekBrushGlow);
        brushGlowText = (TextView) brushWindow.findViewById(R.id.tv_brush_glow);

        Intent intent = getIntent();

        // An image shared into the app through EXTRA_STREAM takes priority over the "imageUri"
        // extra. If neither is present, imageUri stays null.
        Uri sharedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (sharedUri != null) {
            imageUri = sharedUri;
        } else {
            imageUri = intent.getParcelableExtra("imageUri");
        }

        // finish() only asks for the activity to close. The rest of onCreate still runs, so the
        // task, views and listeners below are still created when permission is refused.
        if (!checkStoragePermission()) {
            finish();
        }

        // execute() runs only this task's onPreExecute on the current thread. Its onPostExecute is
        // posted to this same main thread, so it cannot run before onCreate returns. By then the
        // overlay views, strokePaint and all listeners below have been set up.
        new RefreshPreviewTask().execute();

        // Both overlay views are created once and then added to and removed from relativeLayout as
        // tools change. ViewGroup.addView throws IllegalStateException if the child already has a
        // parent. This is why each tool handler removes both views before it adds one.
        brushOverlay = new PaintDrawView(this);
        customView = new MaskDrawView(this);

        strokePaint = new Paint();

        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        updateStrokeShadow();

        scaleDetector = new ScaleGestureDetector(this, new EffectScaleListener());

        gestureDetector = new GestureDetector(this, new ScrollGestureListener());

        brushSizeSeekBar.setOnSeekBarChangeListener(new EffectSeekListener());
        brushGlowSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        hueSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        adjustSlider8.setOnSeekBarChangeListener(new ProgressApplyListener());
        // shadowRadius follows the thumb, but the shadow on strokePaint and the effect render are
        // rebuilt only on release. This keeps the heavier work out of the drag.
        glowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                new ApplyEffectTask().execute();
            }
        });

        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                renderMode = progress;

                // bright exposures get a black brush, darker ones a white one
                if (renderMode > 30) {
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

                // Only the brush colour follows the thumb. The full render waits for release.
                new RenderTask().execute();
            }
        });

        // While dragging, each text slider redraws the preview with drawText. The full redraw
        // waits for release. All three pass the same eight fields, so a change to one slider's
        // field shows in the others' previews.
        textStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                rotation = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawText(styleName, offsetX,
                            offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));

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

        adjustSlider17.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label is the rotation string followed by raw progress in degrees, with no
                // separator added.
                labelText16.setText(getString(R.string.rotation) + progress);
                colorIndex = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawText(styleName, offsetX,
                            offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));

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

        adjustSlider1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label stays fixed. gridSize takes raw progress unchanged.
                alignText.setText(getString(R.string.align));

                gridSize = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawText(styleName, offsetX,
                            offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));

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

        maskStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                intensity = progress;

                try {

                    // Only shapes with a cheap preview are redrawn while dragging. The other types
                    // fall into default and update only when the full render runs on release.
                    switch (effectType) {
                        case 0:
                            previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                                    offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));
                            break;
                        case 1:
                            previewImageView.setImageBitmap(BitmapEffects.drawGridLines(intensity,
                                    edgeWidth, colorIndex));
                            break;
                        case 4:
                            previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(intensity,
                                    strength, density, lightness, isBlendEnabled.booleanValue()));
                            break;
                        case 7:
                            previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX,
                                    offsetY, intensity, glowRadius, colorIndex));
                            break;
                        case 9:
                            // Type 9 here gets the faces found by the glasses preset and
                            // faceHintShown. The rotation slider below draws the same shape
                            // through drawFaceHeartDefault, without faces.
                            previewImageView.setImageBitmap(BitmapEffects.drawFaceHeart(offsetX,
                                    offsetY, intensity, glowRadius, colorIndex, detectedFaces,
                                    faceHintShown.booleanValue()));
                            break;
                        case 10:
                            previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX,
                                    offsetY, intensity, glowRadius, colorIndex, brightness));
                            break;
                        case 13:
                            previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                    offsetY, intensity, glowRadius, density, colorIndex, brightness));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                    // Any exception during a preview draw, whatever its cause, goes to
                    // reduceImageAndOpenSettings.
                    reduceImageAndOpenSettings();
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

                labelText11.setText(getString(R.string.rotation) + progress);
                colorIndex = progress;

                try {
                    // Type 6 (text) is drawn from this slider too, because text and shapes share
                    // colorIndex as their angle.
                    switch (effectType) {
                        case 0:
                            previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                                    offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));
                            break;
                        case 1:
                            previewImageView.setImageBitmap(BitmapEffects.drawGridLines(intensity,
                                    edgeWidth, colorIndex));
                            break;
                        case 6:
                            previewImageView.setImageBitmap(BitmapEffects.drawText(styleName,
                                    offsetX, offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));
                            break;
                        case 7:
                            previewImageView.setImageBitmap(BitmapEffects.drawSoftHeart(offsetX,
                                    offsetY, intensity, glowRadius, colorIndex));
                            break;
                        case 9:
                            previewImageView.setImageBitmap(BitmapEffects.drawFaceHeartDefault(offsetX,
                                    offsetY, intensity, glowRadius, colorIndex));
                            break;
                        case 10:
                            previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX,
                                    offsetY, intensity, glowRadius, colorIndex, brightness));
                            break;
                        case 13:
                            previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                    offsetY, intensity, glowRadius, density, colorIndex, brightness));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The notice appears at most once per face-shape session. faceHintShown stays true
                // until the glasses preset sees a non-empty face list again.
                if (effectType == 9 && !faceHintShown) {
                    faceHintShown = true;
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
                // presets set progress to glowColor - 2, so triangle 3, square 4 and star 5 map
                // back to progress 1, 2 and 3.
                blurLabel.setText(getString(R.string.corners) + progress);
                glowColor = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                            offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));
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

        adjustSlider4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Raw progress, read only by drawStarPolygon. The star preset sets it to 100 and
                // the other polygon presets set it to 0.
                contrast2 = progress;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                            offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));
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

        adjustSlider12.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                brightness = progress;

                try {

                    // brightness is shared by three shapes. The rounded square and the rotated bar
                    // draw their own shape, and every other type previews the star polygon.
                    if (effectType == 10) {
                        previewImageView.setImageBitmap(BitmapEffects.drawRoundedSquare(offsetX,
                                offsetY, intensity, glowRadius, colorIndex, brightness));

                    } else if (effectType == 13) {
                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                offsetY, intensity, glowRadius, density, colorIndex, brightness));

                    } else {
                        previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(offsetX,
                                offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));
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

        adjustSlider7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // This slider means different things per shape. For type 1 it picks the line
                // layout. For type 5 it sets the number of stripes. All other types ignore it.
                switch (effectType) {
                    case 1:
                        edgeMode = progress;
                        // The label counts from 1, so progress 0 shows 1 line and progress 3 shows
                        // 4.
                        contrastLabel.setText(getString(R.string.lines) + (edgeMode + 1));

                        // Progress maps to edgeWidth codes 0, 13, 134 and 1234. Rotation stays
                        // enabled only for progress 0. The Rotate button then cycles among these
                        // same codes.
                        switch (edgeMode) {
                            case 0:
                                edgeWidth = 0;
                                maskRotationSeekBar.setEnabled(true);
                                break;
                            case 1:
                                edgeWidth = 13;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 2:
                                edgeWidth = 134;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 3:
                                edgeWidth = 1234;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            default:
                                break;
                        }

                        // Each change of layout restarts at 0 degrees. Moving the rotation slider
                        // calls its listener, which stores 0 again and redraws.
                        colorIndex = 0;
                        maskRotationSeekBar.setProgress(colorIndex);

                        try {
                            previewImageView.setImageBitmap(BitmapEffects.drawGridLines(intensity,
                                    edgeWidth, colorIndex));
                        } catch (Exception e) {
                            reduceImageAndOpenSettings();
                        }

                        break;
                    case 5:
                        // Worked values: progress 0, 1, 2 and 3 give 1, 3, 5 and 7 stripes. The
                        // zebra preset's edgeMode 3 sits at progress 1.
                        if (progress == 0) {
                            edgeMode = 1;
                        }

                        if (progress == 1) {
                            edgeMode = 3;
                        } else {
                            edgeMode = progress * 2 + 1;
                        }

                        contrastLabel.setText(getString(R.string.lines) + edgeMode);

                        try {
                            previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX,
                                    offsetY, intensity, edgeWidth, edgeMode, angle));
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

        adjustSlider9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The +1 keeps lightness at 1 or more. The Z preset stores 50 and sets progress 49
                // to match.
                lightness = progress + 1;

                try {
                    previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(intensity,
                            strength, density, lightness, isBlendEnabled.booleanValue()));
                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            // Dragging sets isBlendEnabled false, so every preview during the drag and the render
            // on release get false. Generate and the shape presets set it back to true.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isBlendEnabled = false;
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
                        // shapes use progress+10, so the Z preset's density 20 sits at progress
                        // 10.
                        density = progress * 2 + 1;
                        previewImageView.setImageBitmap(BitmapEffects.drawRotatedBar(offsetX,
                                offsetY, intensity, glowRadius, density, colorIndex, brightness));

                    } else {
                        density = progress + 10;
                        previewImageView.setImageBitmap(BitmapEffects.drawRandomCurve(intensity,
                                strength, density, lightness, isBlendEnabled.booleanValue()));
                    }

                } catch (Exception e) {
                    reduceImageAndOpenSettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same rule as the fracture slider: dragging turns isBlendEnabled off until
                // Generate or a preset turns it on.
                isBlendEnabled = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ApplyStrokeTask().execute();
            }
        });

        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                angle = progress;

                try {
                    // angle is shared. The dashed grid (type 12) reads it with strength, and the
                    // stripe shapes read it with edgeWidth and edgeMode.
                    if (effectType == 12) {
                        previewImageView.setImageBitmap(BitmapEffects.drawDashedGrid(strength,
                                offsetX, offsetY, angle, intensity));

                    } else {
                        previewImageView.setImageBitmap(BitmapEffects.drawRepeatedStripes(offsetX,
                                offsetY, intensity, edgeWidth, edgeMode, angle));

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

        adjustSlider10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Stored with +5 so it never drops below 5. The particle preset's 50 sits at
                // progress 45. This slider has no live preview, and the change shows only after
                // release.
                opacity = progress + 5;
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

                // The toolbar icon changes before the permission check, so it updates even when
                // the tap then returns early. The same order is used in every tool handler below.
                selectTool(R.drawable.ic_action_filter);

                if (!checkStoragePermission()) {
                    return;
                }

                // Switching to filters clears the glow flag and both overlays, then opens filter
                // 91 with centred offsets. This is the same state effectType has when the activity
                // starts.
                isGlowEnabled = false;
                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(customView);

                eraserMode = false;

                effectType = 91;
                showPanel(filterWindow, filterButton);

                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });


        labelText21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                effectType = 91;
                showPanel(filterWindow, filterButton);
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTool(R.drawable.ic_action_star);

                if (!checkStoragePermission()) {
                    return;
                }
                relativeLayout.removeView(brushOverlay);
                relativeLayout.removeView(customView);

                eraserMode = false;

                // effectType 6 is text, and 88 and above covers the filters (89 to 97) and the
                // brush (101). Coming from one of those, the mask panel starts over from
                // resetToDefaults. Coming from a shape that is already selected, the shape and its
                // settings are kept.
                if (effectType != 6 && effectType < 88) {
                    showPanel(maskWindow, bottomIcon10);
                } else {
                    isGlowEnabled = false;
                    resetToDefaults();
                    showPanel(maskWindow, bottomIcon10);
                }
            }
        });

        labelText22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                resetToDefaults();
                showPanel(maskWindow, bottomIcon10);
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
                relativeLayout.removeView(customView);

                eraserMode = false;

                // effectType 6 means text is already active, so only the panel is shown.
                // Otherwise, text that was typed before is reused at once. A null, empty or
                // single-space styleName asks for new text first.
                if (effectType == 6) {
                    showPanel(panelView7, textButton);
                } else {

                    isGlowEnabled = false;

                    // Only the exact strings " " and "" count as blank. Text made of two spaces
                    // passes this check.
                    if (styleName != null && !" ".equals(styleName) && !"".equals(styleName)) {
                        openTextPanel();
                        new ApplyStrokeTask().execute();

                    } else {
                        showTextInputDialog();
                    }
                }

            }
        });

        labelText23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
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
                relativeLayout.removeView(customView);

                eraserMode = false;

                // shadowRadius is shared with the brush glow slider. Both sliders are set from it
                // when their panel opens, so a change in one shows in the other.
                glowSeekBar.setProgress(shadowRadius);
                showPanel(effectsWindow, effectButton);
            }
        });

        labelText19.setOnClickListener(new View.OnClickListener() {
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
                relativeLayout.removeView(customView);

                eraserMode = false;

                showPanel(colorWindow, colorButton);
            }
        });

        labelText18.setOnClickListener(new View.OnClickListener() {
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
                relativeLayout.removeView(customView);

                eraserMode = false;

                showPanel(brushWindow, brushButton);
                relativeLayout.addView(brushOverlay);

                // 101 marks the brush. It is at or above 88, so the mask button resets to defaults
                // after brushing.
                effectType = 101;

                brushGlowSeekBar.setProgress(shadowRadius);
                brushGlowText.setVisibility(View.VISIBLE);
                brushGlowSeekBar.setVisibility(View.VISIBLE);
                updateStrokeShadow();

                // With a brush layer present, the image is redrawn straight away. Without one,
                // scaledBitmap is built from originalBitmap and cornerRadius on first use only. It
                // is then reused by the brush and eraser handlers, which all check for null first.
                if (BitmapEffects.overlayBitmap != null) {
                    new ApplyStrokeTask().execute();
                } else {
                    if (scaledBitmap == null) {
                        // This runs on the main thread during the click, unlike the task-based
                        // renders.
                        scaledBitmap = BitmapEffects.applySaturation(originalBitmap, cornerRadius);
                    }
                }
            }
        });

        labelText17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                showPanel(brushWindow, brushButton);

                eraserMode = false;
                effectType = 101;

                relativeLayout.addView(brushOverlay);

                if (scaledBitmap == null) {
                    scaledBitmap = BitmapEffects.applySaturation(originalBitmap, cornerRadius);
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
                relativeLayout.removeView(customView);
                showPanel(brushWindow, eraserButton);

                // eraserMode decides which layer the clear button empties and is cleared by every
                // other tool. customView, not brushOverlay, takes the touches here.
                eraserMode = true;

                relativeLayout.addView(customView);
                updateStrokeShadow();

                // The eraser has no glow. The brush handler makes these controls visible again.
                brushGlowText.setVisibility(View.GONE);
                brushGlowSeekBar.setVisibility(View.GONE);

                if (scaledBitmap == null) {
                    scaledBitmap = BitmapEffects.applySaturation(originalBitmap, cornerRadius);
                }
            }
        });

        labelText20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkStoragePermission()) {
                    return;
                }
                showPanel(brushWindow, eraserButton);

                eraserMode = true;

                brushGlowSeekBar.setVisibility(View.GONE);
                relativeLayout.addView(customView);

                if (scaledBitmap == null) {
                    scaledBitmap = BitmapEffects.applySaturation(originalBitmap, cornerRadius);
                }
            }
        });

        invertTextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGlow();
            }
        });

        invertMaskButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGlow();
            }
        });


        invertFilterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two filters use this button to step through variants held in strength. All other
                // filters treat it as the glow toggle used by the invert buttons on the text and
                // mask panels.
                switch (effectType) {
                    case 95:
                        // effectType 95 cycles 1→2→3→4→1. Its presets start it at 1. A strength of
                        // 0 or above 4 matches no case and stays as it is, but the redraw still
                        // runs.
                        switch (strength) {
                            case 1:
                                strength = 2;
                                break;
                            case 2:
                                strength = 3;
                                break;
                            case 3:
                                strength = 4;
                                break;
                            case 4:
                                strength = 1;
                                break;
                            default:
                                break;
                        }
                        new ApplyStrokeTask().execute();
                        break;
                    case 96:
                        // effectType 96 cycles 0→1→…→7→0, and its presets start it at 0. Any value
                        // outside 0..7 is left unchanged.
                        switch (strength) {
                            case 0:
                                strength = 1;
                                break;
                            case 1:
                                strength = 2;
                                break;
                            case 2:
                                strength = 3;
                                break;
                            case 3:
                                strength = 4;
                                break;
                            case 4:
                                strength = 5;
                                break;
                            case 5:
                                strength = 6;
                                break;
                            case 6:
                                strength = 7;
                                break;
                            case 7:
                                strength = 0;
                                break;
                            default:
                                break;
                        }
                        new ApplyStrokeTask().execute();
                        break;
                    default:
                        // Any filter other than 95 and 96 uses this button the same way the text
                        // and mask invert buttons do.
                        toggleGlow();
                        break;
                }
            }
        });

        applyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One button, a different step per shape. Each case advances a small cycle on
                // colorIndex, edgeWidth or strength. The shared code after the switch syncs the
                // rotation slider and redraws. Cases that return early skip both.
                switch (effectType) {
                    case 0:
                        // The triangle (sub-shape 1) alternates between 90 and 30 degrees, and the
                        // square and star alternate between 0 and 45. isBusy holds which half of
                        // the pair comes next. The triangle and square presets clear it, so their
                        // first press gives 90 or 0.
                        if (currentSubMode != 1) {

                            if (!isBusy) {
                                colorIndex = 0;
                                isBusy = true;
                            } else {
                                colorIndex = 45;
                                isBusy = false;
                            }

                        } else {
                            if (!isBusy) {
                                colorIndex = 90;
                                isBusy = true;
                            } else {
                                colorIndex = 30;
                                isBusy = false;
                            }
                        }

                        break;


                    case 1:
                        // The single codes cycle 0→1→2→3→0. The paired codes swap 13↔24 and
                        // 123↔134. The rotation slider is enabled only when the result is 0 or 2.
                        switch (edgeWidth) {
                            case 0:
                                edgeWidth = 1;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 1:
                                edgeWidth = 2;
                                maskRotationSeekBar.setEnabled(true);
                                break;
                            case 2:
                                edgeWidth = 3;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 3:
                                edgeWidth = 0;
                                maskRotationSeekBar.setEnabled(true);
                                break;
                            case 13:
                                edgeWidth = 24;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 24:
                                edgeWidth = 13;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 123:
                                edgeWidth = 134;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            case 134:
                                edgeWidth = 123;
                                maskRotationSeekBar.setEnabled(false);
                                break;
                            // A value in none of the cycles, such as 1234 from the line-count
                            // slider, leaves edgeWidth unchanged, disables rotation, and returns
                            // without redrawing.
                            default:
                                maskRotationSeekBar.setEnabled(false);
                                return;
                        }
                        // colorIndex goes back to 0, but the slider is not moved for type 1,
                        // because the sync after the switch covers only types 0, 2 and 13.
                        colorIndex = 0;

                        break;
                    case 2:
                        // strength cycles 0..7 and wraps to 0. The offsets reset so the new
                        // variant starts centred.
                        if (strength != 7) {
                            strength++;

                        } else {
                            strength = 0;
                        }

                        offsetX = 0;
                        offsetY = 0;

                        break;
                    case 3:
                        // Four variants, 0..3. isBlendEnabled is set so the next
                        // drawRandomCurve-style render receives true, as it does from Generate.
                        if (strength != 3) {
                            strength++;

                        } else {
                            strength = 0;
                        }

                        isBlendEnabled = true;
                        break;
                    case 4:
                        // Only two states here: 0 becomes 1, and any other value becomes 0.
                        if (strength == 0) {
                            strength++;

                        } else {
                            strength = 0;
                        }

                        isBlendEnabled = true;
                        break;
                    case 5:
                        // Same 0→1→2→3→0 cycle as the line shape. Any other edgeWidth returns
                        // without a redraw.
                        switch (edgeWidth) {
                            case 0:
                                edgeWidth = 1;
                                break;
                            case 1:
                                edgeWidth = 2;
                                break;
                            case 2:
                                edgeWidth = 3;
                                break;
                            case 3:
                                edgeWidth = 0;
                                break;
                            default:
                                return;
                        }
                        offsetX = 0;
                        offsetY = 0;
                        break;
                    case 11:
                        // Odd steps only: 1→3→5→7→1. The preset starts at 1. An even start would
                        // step past 7 without matching the wrap test.
                        if (strength != 7) {
                            strength = strength + 2;

                        } else {
                            strength = 1;
                        }

                        offsetX = 0;
                        offsetY = 0;

                        break;
                    case 12:
                        if (strength != 3) {
                            strength++;

                        } else {
                            strength = 0;
                        }

                        offsetX = 0;
                        offsetY = 0;

                        break;
                    // The bar alternates between 0 and 90 degrees. Its preset clears isBusy, so
                    // the first press gives 90.
                    case 13:
                        if (!isBusy) {
                            colorIndex = 90;
                            isBusy = true;
                        } else {
                            colorIndex = 0;
                            isBusy = false;
                        }
                        break;
                    default:
                        break;
                }

                // Moving the slider calls its listener, which stores colorIndex again and draws
                // the preview at the new angle before the full redraw below.
                if (effectType == 0 || effectType == 2 || effectType == 13) {
                    maskRotationSeekBar.setProgress(colorIndex);
                }

                new ApplyStrokeTask().execute();
            }
        });

        applyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Generate only acts for the shapes drawn from random or repeated parts (types 3,
                // 4, 8 and 12). It passes isBlendEnabled true into the next render. For every
                // other type the tap does nothing.
                if (effectType == 3 || effectType == 4 || effectType == 8 || effectType == 12) {
                    isBlendEnabled = true;
                    new ApplyStrokeTask().execute();
                }
            }
        });

        // The ring preset restores every shape setting through resetToDefaults.
        bottomIcon20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToDefaults();
            }
        });

        bottomIcon23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 0;
                currentSubMode = 1;
                isBusy = false;

                glowRadius = 300;
                intensity = 0;
                colorIndex = 30;
                glowColor = 3;
                brightness = 0;
                contrast2 = 0;
                offsetX = 0;
                offsetY = 0;

                // baseStrength copies each preset's starting size. Here it is the glowRadius of
                // 300, and the star uses 250.
                baseStrength = glowRadius;

                // In each preset, every field is set before any slider is moved.
                // SeekBar.setProgress calls onProgressChanged, with fromUser false, whenever the
                // value actually changes. That listener reads these fields to draw its preview and
                // writes its own field back, so the values must already be final. If the progress
                // does not change, no listener runs and the preset's field value stands.
                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);
                cornersSeekBar.setProgress(glowColor - 2);
                adjustSlider12.setProgress(brightness);

                // The controls are hidden again only when the chosen shape, or for effectType 0
                // the sub-shape, differs from the one recorded last. Tapping the same preset twice
                // keeps the current control layout.
                if (lastFilterType != effectType || lastSubMode != currentSubMode) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 0;
                currentSubMode = 2;
                isBusy = false;

                glowRadius = 300;
                intensity = 100;
                colorIndex = 45;
                glowColor = 4;
                brightness = 0;
                contrast2 = 0;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;

                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);
                cornersSeekBar.setProgress(glowColor - 2);
                adjustSlider12.setProgress(brightness);

                if (lastFilterType != effectType || lastSubMode != currentSubMode) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 0;
                currentSubMode = 3;

                glowRadius = 250;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;
                intensity = 0;
                // The star starts turned 270 degrees, with contrast2 at 100 and five corners
                // (progress 3).
                colorIndex = 270;
                glowColor = 5;
                brightness = 0;
                contrast2 = 100;

                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);
                cornersSeekBar.setProgress(glowColor - 2);
                adjustSlider4.setProgress(contrast2);
                adjustSlider12.setProgress(0);

                if (lastFilterType != effectType || lastSubMode != currentSubMode) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 7;

                glowRadius = 125;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;
                intensity = 0;
                colorIndex = 0;

                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isBusy = false;
                effectType = 13;
                glowRadius = 125;
                brightness = 0;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;
                intensity = 0;
                colorIndex = 0;
                density = 30;

                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);
                // The rotated bar's density 30 sets progress 14. The slider's formula gives back
                // 29 when that listener runs for type 13.
                fractLengthSeekBar.setProgress(density / 2 - 1);
                adjustSlider12.setProgress(brightness);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 10;

                glowRadius = 125;
                intensity = 50;
                brightness = 0;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;
                colorIndex = 0;

                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);
                adjustSlider12.setProgress(brightness);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // faces are detected once; without faces the shape falls back to the default placement
                if (detectedFaces == null && !faceDetection) {

                    try {

                        // Detection runs on originalBitmap once per activity. detectedFaces keeps
                        // the result for later taps and for the stroke slider's preview.
                        com.google.android.gms.a.a.b detector = new com.google.android.gms.a.a.b.a_2(getApplicationContext()).a(false).a(1).a();

                        com.google.android.gms.a.b frame = new com.google.android.gms.a.b.a_2().a(originalBitmap).a();

                        detectedFaces = detector.a(frame);
                        detector.a();

                        // An empty result and an exception are treated the same way: faceHintShown
                        // is set.
                        if (detectedFaces.size() == 0) {
                            faceHintShown = true;
                        }

                    } catch (Exception e) {
                        faceHintShown = true;
                    }
                } else {
                    try {
                        // detectedFaces can still be null here when faceDetection is set. The
                        // NullPointerException branch treats that like a non-empty result and
                        // clears faceHintShown.
                        if (detectedFaces.size() != 0) {
                            faceHintShown = false;
                        }
                    } catch (NullPointerException e) {
                        faceHintShown = false;
                    }
                }

                // Blue is swapped for green on this shape. colorBitmap is cleared at the same time
                // so it is not reused with the old colour.
                if (filterParamA == Color.BLUE) {
                    filterParamA = Color.GREEN;
                    colorBitmap = null;
                }

                effectType = 9;

                glowRadius = 200;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;
                intensity = 0;
                colorIndex = 0;

                maskStrokeSeekBar.setProgress(intensity);
                maskRotationSeekBar.setProgress(colorIndex);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 5;
                intensity = 150;
                edgeWidth = 3;
                edgeMode = 3;
                angle = 10;
                offsetX = 0;
                offsetY = 0;

                // Worked value: intensity 150 gives baseStrength 1500.0. The line preset uses the
                // same ×10 rule.
                baseStrength = intensity * 10;

                contrastLabel.setText(getString(R.string.lines) + "3");

                // edgeMode 3 minus 2 is progress 1. The stripe listener for type 5 maps that back
                // to 3.
                adjustSlider7.setProgress(edgeMode - 2);
                intervalSeekBar.setProgress(angle);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 2;
                strength = 0;
                offsetX = 0;
                offsetY = 0;

                if (lastFilterType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 11;
                strength = 1;
                offsetX = 0;
                offsetY = 0;

                if (lastFilterType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 1;
                intensity = 150;
                edgeMode = 2;
                edgeWidth = 13;
                colorIndex = 0;

                baseStrength = intensity * 10;

                offsetX = 0;
                offsetY = 0;

                contrastLabel.setText(getString(R.string.lines) + "2");
                // Progress 1 makes the line listener store edgeMode 1 and edgeWidth 13 and show
                // "2" on the label, the same as the text set just above.
                adjustSlider7.setProgress(edgeMode - 1);
                maskRotationSeekBar.setProgress(colorIndex);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 12;
                intensity = 50;
                angle = 20;
                strength = 0;
                offsetX = 0;
                offsetY = 0;

                // Worked value: intensity 50 gives baseStrength 500.0.
                baseStrength = intensity * 10;

                intervalSeekBar.setProgress(angle);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 8;
                glowRadius = 25;
                opacity = 50;

                baseStrength = glowRadius * 10;
                offsetX = 0;
                offsetY = 0;

                // opacity 50 minus 5 is progress 45, which the slider turns back into 50.
                adjustSlider10.setProgress(opacity - 5);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 3;
                strength = 0;
                offsetX = 0;
                offsetY = 0;

                isBlendEnabled = true;

                if (lastFilterType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 4;
                strength = 0;
                lightness = 50;
                density = 20;
                isBlendEnabled = true;

                intensity = 10;
                // Worked value: intensity 10 × 30 gives baseStrength 300.0.
                baseStrength = intensity * 30;

                offsetX = 0;
                offsetY = 0;

                // lightness 50 sits at progress 49 and density 20 at progress 10, the inverse of
                // the two sliders' +1 and +10.
                adjustSlider9.setProgress(lightness - 1);
                fractLengthSeekBar.setProgress(density - 10);

                if (lastFilterType != effectType) {
                    hideAllControls();
                }
                new ApplyStrokeTask().execute();
            }
        });

        rotateTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quarter-turn steps 90→180→270→0. Any other angle, such as 45 left by the slider,
                // jumps to 90.
                switch (colorIndex) {
                    case 90:
                        colorIndex = 180;
                        break;
                    case 180:
                        colorIndex = 270;
                        break;
                    case 270:
                        colorIndex = 0;
                        break;
                    default:
                        colorIndex = 90;
                        break;
                }

                // Moving the slider calls its listener, which updates the label, stores colorIndex
                // and redraws the text preview.
                adjustSlider17.setProgress(colorIndex);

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
                // Each font button sets fontFace to the same typeface it was labelled with in
                // onCreate. A changed asset path must be changed in both places. createFromAsset
                // throws at runtime if the file is not in assets.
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

        effectIcon18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The filter icons and the filter rows below set the same state in pairs: 91, 96,
                // 95, 92, 97, 93, 89 and 94.
                effectType = 91;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 96 starts at strength 0 and 95 at 1, the first value of each filter's cycle on
                // the invert button.
                effectType = 96;
                strength = 0;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        effectIcon22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 95;
                strength = 1;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        effectIcon19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 92;
                isGlowEnabled = false;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 97;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        effectIcon20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 93;
                // 93 is the one filter that turns the glow flag on. 92 and 89 turn it off, and the
                // others leave it as it is.
                isGlowEnabled = true;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        bottomIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 89;
                isGlowEnabled = false;
                // The glow filter sets glowRadius to 500, and baseStrength follows it to 500.0.
                glowRadius = 500;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;

                new ApplyStrokeTask().execute();
            }
        });

        effectIcon21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 94;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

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
                strength = 0;
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();
            }
        });

        filter5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 95;
                strength = 1;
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
                isGlowEnabled = false;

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
                isGlowEnabled = true;

                new ApplyStrokeTask().execute();
            }
        });

        filter7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                effectType = 89;
                isGlowEnabled = false;
                glowRadius = 500;
                offsetX = 0;
                offsetY = 0;

                baseStrength = glowRadius;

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

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only 0 counts as off. Any other value goes back to 0.
                if (effectMode == 0) {
                    effectMode = 1;
                } else {
                    effectMode = 0;
                }

                new ApplyEffectTask().execute();
            }
        });

        clearBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The eraser clears its own cutoutMask and backgroundBitmap. The brush clears
                // overlayBitmap and sets canExport back to true. The other tool's layer is left
                // untouched, so clearing one does not undo the other.
                if (eraserMode) {
                    BitmapEffects.cutoutMask = null;
                    BitmapEffects.backgroundBitmap = null;

                } else {
                    canExport = true;
                    BitmapEffects.overlayBitmap = null;
                }

                new ApplyStrokeTask().execute();
            }
        });

        color1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single preset colour drops the second colour. invertFlag false and the reset
                // label go together, and edgeMode2 is kept for the next gradient.
                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.BLUE;
                new CachedEffectTask().execute();
            }
        });

        color2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.GREEN;
                new CachedEffectTask().execute();
            }
        });

        color3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.RED;
                new CachedEffectTask().execute();
            }
        });

        color4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#009bff");
                new CachedEffectTask().execute();
            }
        });

        color5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#00ff97");
                new CachedEffectTask().execute();
            }
        });

        color6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#ff0093");
                new CachedEffectTask().execute();
            }
        });

        color11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#000082");
                new CachedEffectTask().execute();
            }
        });

        color12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#008200");
                new CachedEffectTask().execute();
            }
        });

        color13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#820000");
                new CachedEffectTask().execute();
            }
        });

        color14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#008282");
                new CachedEffectTask().execute();
            }
        });

        color15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#828200");
                new CachedEffectTask().execute();
            }
        });

        color16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = false;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                filterParamA = Color.parseColor("#820082");
                new CachedEffectTask().execute();
            }
        });

        selectColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ChromaDialogBuilder()
                        .setInitialColor(filterParamA)
                        .setColorMode(ColorMode.RGB)
                        .setIndicatorMode(IndicatorMode.DECIMAL)
                        .setOnColorSelectedListener(new ColorPickerListener())
                        .create()
                        .show(getSupportFragmentManager(), "NeonChromaDialog");
            }

            class ColorPickerListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int color) {

                    // The dialog opens on the current first colour and writes the choice back into
                    // it.
                    filterParamA = color;

                    new CachedEffectTask().execute();
                }
            }
        });


        selectSecondColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ChromaDialogBuilder()
                        .setInitialColor(contrast)
                        .setColorMode(ColorMode.RGB)
                        .setIndicatorMode(IndicatorMode.DECIMAL)
                        .setOnColorSelectedListener(new ColorPickerListener())
                        .create()
                        .show(getSupportFragmentManager(), "NeonChromaDialog");
            }

            class ColorPickerListener implements OnColorSelectedListener {
                @Override
                public void onColorSelected(int color) {

                    // Choosing a second colour turns on two-colour mode through invertFlag.
                    // contrast holds the colour, and the same dialog opens on it next time.
                    invertFlag = true;
                    contrast = color;
                    new CachedEffectTask().execute();
                }
            }
        });

        presetButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // edgeMode2 cycles 0..7 and wraps to 0. Every press turns on two-colour mode. The
                // label names the side for the second colour. Steps into 4 and 5 keep the previous
                // label, and both 0 and 1 show bottom.
                invertFlag = true;
                switch (edgeMode2) {
                    case 0:
                        edgeMode2++;
                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                        break;
                    case 1:
                        edgeMode2++;
                        selectSecondColorButton.setText(getString(R.string.select_left_color));
                        break;
                    case 2:
                        edgeMode2++;
                        selectSecondColorButton.setText(getString(R.string.select_top_color));
                        break;
                    case 3:
                        edgeMode2++;
                        break;
                    case 4:
                        edgeMode2++;
                        break;
                    case 5:
                        edgeMode2++;
                        selectSecondColorButton.setText(getString(R.string.select_right_color));
                        break;
                    case 6:
                        edgeMode2++;
                        selectSecondColorButton.setText(getString(R.string.select_bottom_color));
                        break;
                    case 7:
                        edgeMode2 = 0;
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

                // Back to one colour: the direction restarts at 0 and the label goes back to its
                // generic text.
                invertFlag = false;

                edgeMode2 = 0;
                selectSecondColorButton.setText(getString(R.string.select_second_color));

                new CachedEffectTask().execute();
            }
        });

        bottomIcon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each gradient preset sets both colours, turns on two-colour mode and restarts
                // the direction at 0 with the bottom label.
                invertFlag = true;

                edgeMode2 = 0;
                selectSecondColorButton.setText(getString(R.string.select_bottom_color));

                filterParamA = Color.RED;
                contrast = Color.BLUE;
                new CachedEffectTask().execute();
            }
        });

        bottomIcon7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = true;

                edgeMode2 = 0;
                selectSecondColorButton.setText(getString(R.string.select_bottom_color));

                filterParamA = Color.BLUE;
                contrast = Color.GREEN;

                new CachedEffectTask().execute();
            }
        });

        bottomIcon8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                invertFlag = true;

                edgeMode2 = 0;
                selectSecondColorButton.setText(getString(R.string.select_bottom_color));

                filterParamA = Color.GREEN;
                contrast = Color.RED;

                new CachedEffectTask().execute();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share path is Pictures/NeonPhotoEffect/<currentText>.jpeg. It has to match
                // the name the save just used. The share button stays hidden until a save
                // finishes, so currentText holds that name.
                File sharedFolder = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES + "/NeonPhotoEffect");

                // mkdirs does nothing if the folder already exists.
                sharedFolder.mkdirs();

                Intent sf = new Intent(Intent.ACTION_SEND);

                sf.setType("image/jpeg");

                // The file is not checked for existence. If nothing was written at that path, the
                // share target gets a missing file.
                File file = new File(sharedFolder, currentText + ".jpeg");

                Uri fileUri = Uri.fromFile(file);

                sf.putExtra(Intent.EXTRA_STREAM, fileUri);

                startActivity(Intent.createChooser(sf,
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

                // Without a rendered preview the tap does nothing beyond the icon change.
                if (previewBitmap != null) {
                    // The name is "NEONPhoto_" followed by an 8-digit date, "_" and a 6-digit time
                    // in the device's default time zone. Two saves within the same second get the
                    // same name.
                    final String fileName = "NEONPhoto_"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(Calendar.getInstance().getTime());

                    // currentText is set before the task starts because the share button builds
                    // its file path from it.
                    currentText = fileName;

                    new AsyncTask<Void, Void, Void>() {

                        private Void saveInBackground(Void... params) {

                            try {
                                // This runs on the worker thread. An IOException is only printed,
                                // and onPostExecute still runs afterwards.
                                saveBitmapAsJpeg(fileName, BitmapEffects.mergeBitmaps(baseBitmap, previewBitmap));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        // This runs on the main thread after the save. It reveals sharing, stops
                        // the spinner and opens the share screen.
                        private void showSavedResult(Void result) {
                            super.onPostExecute(result);

                            savingText.setText(getString(R.string.saved));

                            shareButton.setVisibility(View.VISIBLE);

                            loadingButton.clearAnimation();
                            loadingButton.setVisibility(View.GONE);

                            AdHelper.loadFacebookInterstitial(EditorActivity.this, AdHelper.fbRatePlacement);

                            Intent intent = new Intent(EditorActivity.this, Share_Activity.class);
                            startActivity(intent);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            savingText.setText(getString(R.string.saving));
                            shareButton.setVisibility(View.GONE);

                            showPanel(panelView6, saveButton);

                            loadingButton.setVisibility(View.VISIBLE);
                            loadingButton.startAnimation(fadeAnimation);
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
}
