package sylara.neonphotoeffect;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import sylara.neonphotoeffect.splash.AdHelper;

@SuppressWarnings({"CanBeFinal", "ConstantConditions"})
public class EditorActivity extends AppCompatActivity {

    public int offsetX = 0;
    public int offsetY = 0;
    public int activeIndex = 0;
    public Boolean isInverted = false;
    public int hueShift = 0;
    public int effectType = 91;
    public Boolean isBlendEnabled;
    public Boolean faceHintShown;
    protected Button applyButton2;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    protected Button bottomIcon1;

    private com.facebook.ads.e adView;


    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            radius = progress;

            try {
                // While dragging, a quick shape at the current radius stands in for the preview.
                // If drawing fails, the image is reduced and settings are opened.
                previewImageView.setImageBitmap(BitmapEffects.drawStarPolygon(0, 0, radius, 0, 0, 0, 0, 0));
            } catch (Exception ignored) {
                reduceImageAndOpenSettings();
            }


        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            // On release, the stroke shadow is rebuilt first. The preview then shows that result,
            // or the original bitmap when there is none.
            updateStrokeShadow();
            if (previewBitmap != null) {
                previewImageView.setImageBitmap(previewBitmap);
            } else {
                previewImageView.setImageBitmap(originalBitmap);
            }
        }
    }

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blendStep = progress;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is only stored while dragging, so the effect runs once per release instead
            // of once per step.
            new ApplyEffectTask().execute();
        }
    }


    class ProgressApplyListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            alpha = progress;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            new ApplyEffectTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);

        // Items are addressed by position, so this depends on the order in menu_editor. Item 0 is
        // shown only after a drag leaves a non-zero offset, and recentring hides it again.
        if (isInverted) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }

        switch (hueShift) {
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
                // This toast fires on every menu rebuild while hueShift is 3, not just when the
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

        // The interstitial is a shared static field and is released whenever this activity is
        // destroyed.
        if (AdHelper.facebookInterstitial != null) {

            AdHelper.facebookInterstitial.b();
        }
        if (adView != null) {
            adView.b();
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_more:

                // The link opens only when online. A missing viewer app gets a toast, and any
                // other failure is silently ignored.
                if (AdHelper.isOnline(this)) {

                    try {
                        Uri uri = Uri.parse(AdHelper.privacyPolicyUrl);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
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

                // The layer prompt appears only when a mask exists and effectType is neither 91
                // nor 95. With the starting value of 91, this action does nothing until effectType
                // changes.
                if (BitmapEffects.alphaMask != null && effectType != 91 && effectType != 95) {

                    android.support.v7.app.b.a_2 a_ = new android.support.v7.app.b.a_2(this);
                    a_.b(getString(R.string.add_new_layer)).
                            a(false).
                            a(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            activeIndex++;
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.layer) + (activeIndex + 1),
                                                    Toast.LENGTH_SHORT).show();

                                            // Confirming turns the current mask into the backdrop
                                            // and clears the mask. The layer action then stays
                                            // inert until a new mask is produced. activeIndex
                                            // starts at 0 and the toast adds one, so the first
                                            // confirm shows layer 2.
                                            BitmapEffects.backdropBitmap = BitmapEffects.alphaMask;
                                            BitmapEffects.alphaMask = null;


                                        }
                                    }
                            ).
                            b(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }
                            ).c();


                }


                break;

            case R.id.action_center:


                // Recentring zeroes both offsets, redraws the stroke and hides the item that the
                // drag made visible.
                offsetX = 0;
                offsetY = 0;

                new ApplyStrokeTask().execute();

                isInverted = false;
                invalidateOptionsMenu();
                break;

            case R.id.action_move:
                // hueShift cycles through 0, 1, 2 and 3, then wraps back to 0. Rebuilding the menu
                // picks the icon that matches the current value.
                hueShift++;
                if (hueShift == 4) {
                    hueShift = 0;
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

        // Touches count only for effectType up to 90, excluding 3. Every event is still reported
        // as consumed.
        if (effectType <= 90 && effectType != 3) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                isBlendEnabled = false;

            }

            if (ev.getAction() == MotionEvent.ACTION_MOVE) {


            }

            if (ev.getAction() == MotionEvent.ACTION_UP) {

                if (!isInverted && (offsetX != 0 || offsetY != 0)) {

                    isInverted = true;
                    invalidateOptionsMenu();

                }

                // The hint shows only while the flag is false, and then the flag is set for the
                // rest of the activity's life.
                if (effectType == 9 && !faceHintShown) {

                    faceHintShown = true;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.face_detection_disabled),
                            Toast.LENGTH_SHORT).show();
                }

                // Each lift reapplies the stroke, even when nothing moved.
                new ApplyStrokeTask().execute();
            }

            // Both detectors get every event, including down and up, so they see whole gestures.
            gestureDetector.onTouchEvent(ev);
            scaleDetector.onTouchEvent(ev);
        }


        return true;
    }
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path + ":");
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    }

    class FocusKeyboardListener implements View.OnFocusChangeListener {


        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The soft keyboard is toggled only when focus is gained, never when it is lost.
            if (hasFocus) {
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
            }
        }



    }
}
