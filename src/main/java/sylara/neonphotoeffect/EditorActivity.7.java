package sylara.neonphotoeffect;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Activity for editing photos:
 *
 * Add effects, save/share images
 */


public class EditorActivity extends android.support.v7.app.c {

    //Activity variables
    public Bitmap originalBitmap;
    public Bitmap previewBitmap;

    //Image processing
    public int imageHeight = 0;
    public int imageWidth = 0;
    /**
     * drawCanvas draws into maskBitmap and drawCanvas2 into drawBitmap. Both are set in the draw
     * views' onSizeChanged.
     */
    public Canvas drawCanvas;
    public Canvas drawCanvas2;

    private Typeface fontFace;
    public Bitmap maskBitmap;
    public Bitmap drawBitmap;

    private Paint strokePaint;

    /**
     * Cleared by PaintDrawView when a stroke finishes.
     */
    public Boolean canExport = true;

    public Boolean eraserMode = false;

    //UI elements
    protected ImageView previewImageView;

    protected Button cancelButton;
    protected Button brushButton2;
    protected Button invertFilterButton;
    protected Button shareButton;
    protected Button eraseButton;
    protected Button applyButton;
    protected Button applyButton2;

    //Controls
    public int offsetX = 0;
    public int offsetY = 0;

    public int intensity = 125;
    public int hueShift = 0;

    public int effectType = 91;

    //Effect parameters
    public int strength;
    public int rotation;
    public int gridSize;
    public int alpha;
    public int radius;
    public int brightness;
    public int glowColor;
    public int density;
    public int shadowRadius;
    public int angle;
    public int edgeWidth;
    public int edgeMode;
    public int colorIndex;
    public int blendStep;
    public int glowRadius;
    public int contrast2;
    public String styleName;

    /**
     * Drags the current effect by updating offsetX/offsetY and re-rendering the preview from them.
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Effect types 1, 3, 4, 8, 10 and 101, hueShift 3 and eraser mode ignore dragging.
            // Returning true still consumes the gesture, so nothing else scrolls.
            if (effectType == 1 || effectType == 3 || effectType == 4 || effectType == 8 || effectType == 10 || hueShift == 3 || eraserMode || effectType == 101) {
                return true;
            }

            // hueShift locks the drag axis: 0 moves both axes, 1 only vertical, 2 only horizontal,
            // 3 neither (handled above).
            if (hueShift == 0 || hueShift == 2) {
                // The scroll distance is the old position minus the new one, so it is subtracted.
                // A finger moving 10 px right gives distanceX = -10 and offsetX grows by 10.
                offsetX -= Math.round(distanceX);
            }
            if (hueShift == 0 || hueShift == 1) {
                offsetY -= Math.round(distanceY);
            }

            // Any exception while rendering is handed to reduceImageAndOpenSettings.
            try {
                // Types with no case here, including the initial 91, still accumulate offsets but
                // redraw nothing.
                switch (effectType) {
                    case 0: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect0(offsetX, offsetY, glowRadius, intensity, glowColor, contrast2, brightness, colorIndex));
                        break;
                    }

                    case 2: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect2(strength, offsetX, offsetY));
                        break;
                    }
                    case 5: {
                        // Type 5 uses its own renderer only for edgeWidth 1 or 3. Any other value
                        // falls back to the same text rendering as type 6.
                        if (edgeWidth==1 || edgeWidth==3)
                            previewImageView.setImageBitmap(EffectRenderer.renderEffect5(offsetX, offsetY, intensity, edgeWidth, edgeMode, angle));
                        else
                            previewImageView.setImageBitmap(EffectRenderer.renderText(styleName, offsetX, offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));
                        break;
                    }
                    case 6: {
                        previewImageView.setImageBitmap(EffectRenderer.renderText(styleName, offsetX, offsetY, glowRadius, fontFace, rotation, colorIndex, gridSize));
                        break;
                    }
                    case 7: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect7(offsetX, offsetY, intensity, glowRadius, colorIndex));
                        break;
                    }
                    case 9: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect9(offsetX, offsetY, intensity, glowRadius, colorIndex));
                        break;
                    }
                    case 13: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect13(offsetX, offsetY, intensity, glowRadius, density, colorIndex, brightness));
                        break;
                    }
                    case 12: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect12(strength, offsetX, offsetY, angle, intensity));
                        break;
                    }
                    case 11: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect11(strength, offsetX, offsetY));
                        break;
                    }
                    case 89: {
                        previewImageView.setImageBitmap(EffectRenderer.renderEffect89(offsetX, offsetY, glowRadius));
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

    class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            radius = progress;

            try {
                // Live preview while dragging: only the radius is passed, every other argument is
                // zero.
                previewImageView.setImageBitmap(EffectRenderer.renderEffect0(0, 0, radius, 0, 0, 0, 0, 0));
            }
            catch (Exception e) {
                reduceImageAndOpenSettings();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateStrokeShadow();
            // Falls back to the unedited image when no preview exists yet.
            if (previewBitmap != null) {
                previewImageView.setImageBitmap(previewBitmap);
            }
            else {
                previewImageView.setImageBitmap(originalBitmap);
            }
        }
    }

    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only records the value. The work runs once on release, not on every tick.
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

    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blendStep = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // An AsyncTask instance can execute only once, so every release starts a new task.
            new EditorActivity.ApplyEffectTask().execute();
        }
    }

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
     * Touch surface whose strokes are committed into maskBitmap, each followed by an
     * ApplyStrokeTask.
     */
    public class MaskDrawView extends View
    {
        // defines paint and paths
        private Paint paint = new Paint();
        private Path cursorPath = new Path();
        private Path strokePath = new Path();
        private float lastX, lastY;
        Context context;

        public MaskDrawView(Context context) {
            super(context);
            this.context = context;

            paint.setAntiAlias(true);
            paint.setColor(EffectRenderer.paintColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // Both draw views write these shared fields, so the view resized last decides the
            // image size.
            imageWidth = w;
            imageHeight = h;

            try {
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError e)
            {
                // If ARGB_8888 runs out of memory, RGB_565 halves the cost to 2 bytes per pixel
                // but has no alpha. For 1080x1920 that is about 4.1 MB instead of 8.3 MB.
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            }
            catch (Exception e) {
                reduceImageAndOpenSettings();
            }
            drawCanvas = new Canvas(maskBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only the stroke in progress and the cursor circle are drawn here. Finished strokes
            // are already in the bitmap.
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
            // Returning true keeps the view receiving MOVE and UP after DOWN.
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
            // Moves under 4 px on both axes are dropped without updating lastX/lastY, so small
            // jitter builds up until one axis crosses the threshold.
            if (dx >= 4 || dy >= 4) {
                // The previous point is the control point and the midpoint is the end, which
                // smooths the line. From (0,0) to (10,2) this curves to (5,1).
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;

                cursorPath.reset();
                // Cursor ring of radius 30 around the last accepted point. It is cleared when the
                // stroke ends.
                cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        private void finishStroke() {
            // Line to the end point so that curves are connected
            strokePath.lineTo(lastX, lastY);

            cursorPath.reset();
            // This must run before the reset below, or the finished stroke is lost. Committed
            // strokes live only in maskBitmap from here on.
            drawCanvas.drawPath(strokePath, strokePaint);

            // Strokes are now hardcoded on the canvas, reset the path
            strokePath.reset();
            new EditorActivity.ApplyStrokeTask().execute();
        }
    }

    /**
     * Same stroke handling as MaskDrawView, but it commits into drawBitmap and blocks export.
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
            paint.setColor(EffectRenderer.paintColor);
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
                drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            } catch (Exception e) {
                reduceImageAndOpenSettings();
            }
            drawCanvas2 = new Canvas(drawBitmap);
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
            drawCanvas2.drawPath(strokePath, strokePaint);

            // Strokes are now hardcoded on the canvas, reset the path
            strokePath.reset();
            // A painted stroke blocks export until something sets canExport back to true.
            canExport = false;
            new EditorActivity.ApplyStrokeTask().execute();
        }
    }

    class FocusKeyboardListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                InputMethodManager imm = (InputMethodManager) EditorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        }
    }

    /**
     * Only logs the scanned path and its content URI.
     */
    class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + ":");
        Log.i("ExternalStorage", "-> uri=" + uri);
    }
    }
}
