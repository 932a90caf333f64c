package sylara.neonphotoeffect;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.face.Face;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sylara.neonphotoeffect.splash.AdHelper;

public class EditorActivity extends AppCompatActivity {
    public Boolean faceDetection=false;
    private final String KEY_UPDATED_FONT = "neon_plus";
    protected ImageView logoImage;
    protected ImageView previewImageView;
    public Boolean eraserMode=false;
    protected Button clearBrushButton;
    protected Button cancelButton, applyButton,applyButton2;
    PaintDrawView brushOverlay;
    protected LayoutInflater layoutInflater;
    protected LinearLayout contentLayout,
            filter1Layout, filter2Layout, filter3Layout,
            filter4Layout, filter5Layout, filter6Layout,
            filter7Layout, filter8Layout,controlsLayout;

  private com.facebook.ads.e adView;

    protected View filterWindow, brushWindow, colorWindow,
            effectsWindow, maskWindow,panelView6,panelView7;

    protected ImageButton bottomIcon1, bottomIcon2, bottomIcon3,
            bottomIcon4, bottomIcon5,bottomIcon6, bottomIcon7, bottomIcon8,bottomIcon9,
            bottomIcon10,bottomIcon11,bottomIcon12,bottomIcon13,bottomIcon14,
            bottomIcon15,bottomIcon16,bottomIcon17, bottomIcon18, bottomIcon19,
            bottomIcon20, bottomIcon21, bottomIcon22, bottomIcon23,bottomIcon24,
            bottomIcon25, bottomIcon26,selectedButton,color1Button,color2Button
            ,color3Button,color4Button,color5Button,color6Button,color7Button,
            color8Button,color9Button,color10Button,color11Button,
            color12Button,color13Button, color14Button,color15Button,color16Button,maskButton;


    protected Button fontButton1,fontButton2,fontButton3, fontButton4, fontButton5,fontButton6,fontButton7, fontButton8,fontButton9,
    fontButton10,fontButton11,fontButton12,fontButton13,fontButton14,
            fontButton15,fontButton16,fontButton17,fontButton18,fontButton19,
            fontButton20,fontButton21,fontButton22,fontButton23,fontButton24,
            fontButton25,fontButton26,fontButton27,fontButton28,fontButton29,
            fontButton30,fontButton31,fontButton32,fontButton33,fontButton34;

    protected HorizontalScrollView effectScroll1, effectScroll2;

    protected SeekBar adjustSlider8, adjustSlider9,
            adjustSlider12, adjustSlider11,adjustSlider1,adjustSlider2,
            adjustSlider3,adjustSlider4,adjustSlider5,adjustSlider6,adjustSlider7,
            adjustSlider10,hueSeekBar, adjustSlider14,adjustSlider15,
            adjustSlider16, adjustSlider17,adjustSlider18, adjustSlider19;

    protected TextView  alignText, brushGlowText, cornerRadiusText
            ,fractureText,fractLengthText,blurLabel,gestMoveText,gestResizeText,
            faceSizeLabel,brightnessLabel,contrastLabel,hueLabel,labelText11,grainLabel;

    protected TextView labelText14, labelText16, labelText17,
    labelText18, labelText19,labelText20,labelText21,
            labelText22, labelText23;

    protected Button invertMaskButton, presetButton8,
            presetButton9, presetButton10,
            eraseButton, brushButton2,invertFilterButton,invertTextButton,shareButton,doneButton;

    protected ImageButton effectButton,filterButton,textButton,
            colorButton, brushButton,eraserButton,saveButton;


    public Bitmap originalBitmap, scaledBitmap, drawBitmap, previewBitmap,
            colorBitmap, baseBitmap,maskBitmap;
    public Canvas drawCanvas,drawCanvas2;
    private Paint strokePaint;
    public int imageHeight=0;
    public int imageWidth=0;

    public Boolean canExport=true;
    private Animation fadeAnimation;
    public int animationDuration = 1500;

    public SparseArray<Face> detectedFaces;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    public Boolean faceHintShown = false;
    private SharedPreferences preferences;
    public int activeIndex = 0;
    public Boolean isBusy = false;
    public int offsetX=0, offsetY=0;
    MaskDrawView customView;

    /**
     * The defaults mean the first render uses effect 91, the cutout mask. 999 in lastFilterType
     * and lastSubMode means no effect has been shown yet.
     */
    public int filterLevel = 0, filterParamA = 0, lastFilterType = 999, lastSubMode = 999,
            contrast = 0, brightness = 0, contrast2 = 0, glowColor = 0, lightness = 0,
            density = 0, intensity = 125, currentSubMode = 0, strength = 0, edgeWidth = 13,
            glowRadius = 250, shadowRadius = 150, edgeMode = 1, rotation = 0, colorIndex = 0, effectType = 91,
            angle = 2, radius = 50, edgeStrength = 50, blendStep = 5,
            primaryColor = Color.BLUE, secondaryColor = Color.RED;
    public float baseStrength = 0.25F;

    public Boolean isGlowEnabled = false, isBlendEnabled = true;
    public String currentText = "";
    public Boolean invertFlag = false;
    public Boolean isMirrored=false;
    private Typeface fontFace = Typeface.create("sans-serif", Typeface.BOLD);
    public String styleName = "";
    public Boolean isInverted = false;
    public int hueShift=0;
    public int alpha = 255;
    public int gridSize = 1;
    public int renderMode = 25;
    public Uri imageUri;

    /***
     * format and show bottom effect layer to users.
     * */
    private void showPanel(View layout, ImageButton selectedBtn) {
        // Both containers are emptied so only one panel's views are on screen at a time.
        // controlsLayout is also hidden until a panel fills it again.
        controlsLayout.removeAllViews();
        controlsLayout.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        contentLayout.addView(layout);
        // selectedButton is null before the first panel is shown. Only the previously selected
        // button loses its highlight; the new one is stored but not styled here.
        if (selectedButton != null) {
            selectedButton.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedButton=selectedBtn;
    }


    public EditorActivity() {
    }


    /**
     * Drives the brush size slider: live preview while dragging, brush paint update on release.
     */
    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // radius follows the slider on every move. The preview shows only the star polygon for
            // that radius until tracking stops.
            radius = progress;
            try {
                previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0,0,radius,
                     0,0,0,0,0));
            } catch (Exception e) {
                // Any rendering failure here, for example running out of memory on a large image,
                // sends the user to the settings screen and finishes this activity.
                reduceImageAndOpenSettings();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The new radius is applied to the brush paint only when the drag ends. Then the last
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
     * Only logs the scanned path and the content URI it was given.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }



    /**
     * Writes bitmap as a JPEG into the app's folder on external storage and registers it with the
     * media scanner. Throws IOException on any failure.
     */
    private void saveBitmapAsJpeg(String name, Bitmap bitmap) throws IOException {
        // The folder named after app_name under external storage is not created here. If it does
        // not exist, the FileOutputStream constructor throws FileNotFoundException (an
        // IOException), which reaches the caller before anything is written.
        File dirImages = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name));
        // The ".jpeg" suffix is always appended to name. An existing file with the same name is
        // overwritten, because FileOutputStream truncates by default.
        File myFile = new File(dirImages, name + ".jpeg");

        FileOutputStream fos = new FileOutputStream(myFile);
        try {
            // JPEG quality is 95 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file so gallery apps can list it. The
            // listener only logs the result.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{myFile.getAbsolutePath()}, null,new EditorActivity.MediaScanListener());
        } catch (Exception e) {

            // Any failure while compressing, flushing, closing or scanning reaches the caller as a
            // plain IOException with no message or cause. In that case AdHelper.adUnitId keeps its
            // previous value.
            throw new IOException();
        }

        // This is reached only when the whole write and scan request succeeded, so adUnitId holds
        // the path of the last file saved successfully.
        AdHelper.adUnitId=myFile.getPath();
    }
    /***
     * Apply different type of effects on image with creating new bitmap from drawn bitmap.
     * use effectType to identify function to call from BitmapEffects class
     * Properties are identified by the application by their functionality name like blur  radius,
     * glow color, intensity etc.
     * */
    private void applyEffect() {
        // An effectType with no case here leaves previewBitmap unchanged, so the previous result
        // keeps showing. Cases 92 and 93 also read originalBitmap, case 95 reads baseBitmap, and
        // case 101 depends on canExport.
        switch (effectType) {
            case 0://Polygon Glow
                previewBitmap = BitmapEffects.applyPolygonGlow(colorBitmap,
                        offsetX, offsetY,glowRadius,intensity,glowColor,contrast2,brightness,colorIndex,isGlowEnabled,shadowRadius,alpha);
                break;
            case 1://Sharp Polygon
                previewBitmap=BitmapEffects.applyEdgeLines(colorBitmap,intensity,edgeWidth,colorIndex,isGlowEnabled,shadowRadius,alpha);
                break;

            case 2://Corner Curve Glow
                previewBitmap=BitmapEffects.applyCornerCurveGlow(colorBitmap,
                        strength,offsetX,offsetY, shadowRadius,alpha);
                break;
            case 3://Cubic Curve Glow
                previewBitmap=BitmapEffects.applyCubicCurve(colorBitmap, strength,isBlendEnabled,shadowRadius,alpha);
                break;
            case 4://Discrete Curve Glow
                previewBitmap=BitmapEffects.applyDiscreteCurveGlow(colorBitmap,intensity,strength,density,lightness,isBlendEnabled,shadowRadius,alpha);
                break;
            case 5://Star Glow
                previewBitmap=BitmapEffects.applyStarGlow(colorBitmap,offsetX,offsetY,intensity,edgeWidth,edgeMode,angle,isGlowEnabled,shadowRadius,alpha);
                break;
            case 6://Text Glow
                previewBitmap=BitmapEffects.drawTextOverlay(colorBitmap,styleName,offsetX,offsetY,glowRadius,fontFace,rotation,colorIndex,gridSize,isGlowEnabled,shadowRadius,alpha);
                break;
            case 7://Heart Glow
                previewBitmap=BitmapEffects.applySoftHeartGlow(colorBitmap,offsetX,offsetY,intensity,glowRadius,colorIndex,isGlowEnabled,shadowRadius,alpha);
                break;
            case 8://Edge Glow
                previewBitmap=BitmapEffects.applyEdgeGlow(colorBitmap,glowRadius,edgeStrength,alpha);
                break;
            case 9://Face Glow
                previewBitmap = BitmapEffects.applyFaceGlow(colorBitmap,offsetX,offsetY,intensity,glowRadius,colorIndex,isGlowEnabled,shadowRadius,alpha,detectedFaces,faceHintShown);
                break;
            case 10://Round Square Glow
                previewBitmap = BitmapEffects.applyRoundedSquareGlow(colorBitmap,offsetX,offsetY,intensity,glowRadius,colorIndex,isGlowEnabled,shadowRadius,alpha,brightness);
                break;
            case 11://Jittered Grid
                previewBitmap = BitmapEffects.applyJitteredGrid(colorBitmap,strength,offsetX,offsetY,shadowRadius,alpha);
                break;
            case 12://Random Polygon
                previewBitmap = BitmapEffects.overlayPolygonBitmap(colorBitmap,intensity,strength,offsetX,offsetY,angle,isGlowEnabled,shadowRadius,alpha);
                break;
            case 13://Round Polygon Glow
                previewBitmap = BitmapEffects.applyRoundPolygonGlow(colorBitmap,offsetX,offsetY,intensity,glowRadius,density,colorIndex,isGlowEnabled,shadowRadius,alpha,brightness);
                break;
            case 89: //Radial Glow
                previewBitmap=BitmapEffects.applyRadialGlow(colorBitmap,offsetX,offsetY,alpha,glowRadius,isGlowEnabled);
                break;
            case 91://Cutout Mask
                previewBitmap=BitmapEffects.applyCutoutMask(colorBitmap, alpha);
                break;
            case 92://Inverted Mask
                previewBitmap=BitmapEffects.applyInvertedMask(
                        originalBitmap, colorBitmap,isGlowEnabled, alpha);
                break;
            case 93://Color Key Mask
                previewBitmap=BitmapEffects.applyColorKeyMask(
                        originalBitmap, colorBitmap,isGlowEnabled, alpha);
                break;
            case 94://Horz. Lines
                previewBitmap=BitmapEffects.drawHorizontalLines(colorBitmap,alpha);
                break;
            case 95://Screen Blend
                previewBitmap=BitmapEffects.applyScreenBlend(colorBitmap,baseBitmap,alpha,strength);
                break;
            case 96://applyLinearGradientMask
                previewBitmap=BitmapEffects.applyLinearGradientMask(colorBitmap,alpha,strength);
                break;
            case 97://Grid Pattern
                previewBitmap = BitmapEffects.drawGridPattern(colorBitmap,alpha);
                break;
            case 101://Logo Glow
                // When canExport is true, the app name is drawn as text at 0,0 with size 200.
                // Otherwise drawBitmap is overlaid through the mask instead.
                if (canExport) {
                    previewBitmap = BitmapEffects.drawTextOverlay(colorBitmap,getString(R.string.app_name), 0,0,200,fontFace,0, 0, 1,false, shadowRadius,
                            alpha);
                } else {
                    previewBitmap = BitmapEffects.overlayMaskedBitmap(colorBitmap, drawBitmap, alpha);
                }
                break;

        }
    }


    /***
     * Toggles glow for the current effect and renders the preview again.
     * isGlowEnabled is using to detect if user has enabled glow for the effect.
     * */
    private void toggleGlow() {
        // Flips the glow flag and renders again with the new value.
        if (isGlowEnabled) {
            isGlowEnabled = false;
        } else {
            isGlowEnabled = true ;
        }
        new ApplyStrokeTask().execute();
    }

    /***
     * Updates the brush stroke width and its glow shadow.
     * eraserMode : in eraser mode, or without shadow radius, a normal stroke is created.
     * */
    private void updateStrokeShadow() {
        strokePaint.setStrokeWidth(radius);
        if (shadowRadius == 0 || eraserMode) {
            // Paint.setShadowLayer with radius 0 removes the shadow layer entirely. In eraser
            // mode, or when shadowRadius is 0, a radius-1 white shadow is kept instead.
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
        applyButton2.setVisibility(View.GONE);
        adjustSlider11.setVisibility(View.GONE);
        hueSeekBar.setVisibility(View.GONE);
        adjustSlider12.setVisibility(View.GONE);
        adjustSlider5.setVisibility(View.GONE);
        adjustSlider16.setVisibility(View.GONE);
        adjustSlider4.setVisibility(View.GONE);
        adjustSlider8.setVisibility(View.GONE);
        adjustSlider7.setVisibility(View.GONE);
        adjustSlider10.setVisibility(View.GONE);
        adjustSlider14.setVisibility(View.GONE);
        contrastLabel.setVisibility(View.GONE);
        hueLabel.setVisibility(View.GONE);
        labelText11.setVisibility(View.GONE);
        blurLabel.setVisibility(View.GONE);
        grainLabel.setVisibility(View.GONE);
        cornerRadiusText.setVisibility(View.GONE);
        fractureText.setVisibility(View.GONE);
        fractLengthText.setVisibility(View.GONE);
        brightnessLabel.setVisibility(View.GONE);
        faceSizeLabel.setVisibility(View.GONE);
        presetButton10.setVisibility(View.GONE);
        gestMoveText.setVisibility(View.GONE);
        gestResizeText.setVisibility(View.GONE);
        bottomIcon4.setVisibility(View.GONE);
        bottomIcon5.setVisibility(View.GONE);
        //re-initialize gesture label to show initial gesture.
        gestMoveText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhiteDark, null));
        adjustSlider12.setEnabled(true);
    }

    /***
     * Loads the default properties of the first effect.
     * Hides the controls when the effect or sub mode differs from the last one shown.
     *
     * */
    private void resetToDefaults() {

        effectType = 0;
        currentSubMode =0;
        glowRadius = 300;
        intensity =125;
        colorIndex = 0;
        glowColor=0;
        contrast2=0;
        brightness=0;
        offsetX=0;
        offsetY=0;
        // baseStrength tracks glowRadius as a float, so a glowRadius of 300 gives 300.0F.
        baseStrength = glowRadius;

        // setProgress also fires the slider's listener, with fromUser set to false, so any
        // listener attached to hueSeekBar runs with 125.
        hueSeekBar.setProgress(intensity);
        //make the controls view hidden before changing it with new values.
        if (lastFilterType !=effectType || lastSubMode!=currentSubMode) {
            hideAllControls();
        }
        new ApplyStrokeTask().execute();
    }


    /**
     * Switches to the text effect (6) with its own defaults. Its glowRadius is 250, while
     * resetToDefaults uses 300 for effect 0.
     */
    private void resetEditorState() {
            offsetX =0;
            offsetY =0;
            glowRadius = 250;
            baseStrength = glowRadius;
            colorIndex = 0;
            gridSize=1;
            rotation=0;
            effectType=6;
        }
    /***
     * Shows a dialog where the user can enter new text to display on the preview image.
     * */
    private void showTextInputDialog() {
        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        if (styleName != null) {
            input.setText(styleName);
        }
        input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setOnFocusChangeListener(new FocusKeyboardListener());
        // Text is limited to 99 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
        // One line is shown, but multi-line input is still allowed, because setSingleLine(false)
        // comes after setLines(1).
        input.setLines(1);
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        input.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setHint("Enter Text Here");
        new AlertDialog.Builder(this).setTitle(getString(R.string.text)).setCancelable(false).setView(input).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(input.getWindowToken(), 0);
                // Empty input leaves the previous styleName in place and only restores the text
                // button icon.
                if (!"".equals( input.getText().toString())) {
                    styleName =  input.getText().toString();
                    // Position, size and rotation are reset only when coming from another effect.
                    // Editing the text of an effect already at 6 keeps its current placement.
                    if (effectType != 6) {
                        resetEditorState();
                    }              new ApplyStrokeTask().execute();
                } else {
                    textButton.setImageResource(R.drawable.ic_action_text);
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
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

        Intent editEffect = new Intent(this, NeonSettingActivity.class);
        Toast.makeText(getApplicationContext(), getString(R.string.reduce_image), Toast.LENGTH_SHORT). show();
        startActivity(editEffect);
        // Finishing the editor means the back button from settings does not return to the image
        // that failed.
        finish();

    }
    /**
     * Returns true only when write access to external storage is already granted. Otherwise it
     * starts a permission request and returns false.
     */
    private boolean checkStoragePermission() {
        boolean hasPermission = false;
        int hasWirtePerm = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        List<String> requestPermArray = new ArrayList<>();
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when write access is already
        // held. Any other value adds the permission to the request list.
        if (hasWirtePerm != 0) {
            requestPermArray.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (requestPermArray.isEmpty()) {
            hasPermission = true;
        } else {
            // The request is answered asynchronously with request code 1. A false return means the
            // user was only asked, not refused, so the caller has to try again once permission is
            // granted.
            ActivityCompat.requestPermissions(this, (String[]) requestPermArray.toArray(new String[requestPermArray.size()]), 1);
        }
        return hasPermission;
    }

    /**
     * Opens the soft keyboard as soon as the text field gains focus, so the dialog can be typed
     * into right away.
     */
    class FocusKeyboardListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((InputMethodManager) EditorActivity.this.getSystemService("input_method")).toggleSoftInput(2, 0);
            }
        }
    }

}
