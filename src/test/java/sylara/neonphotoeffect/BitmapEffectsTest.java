/*
 * Checks the static drawing helpers of BitmapEffects on a JVM through Robolectric. The helpers
 * read shared static state, namely paintColor and the canvas size, so setUp resets both before
 * each test. A 300 x 300 canvas puts its centre at 150, 150, the point the shape tests probe
 * around.
 */
package sylara.neonphotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapEffectsTest {

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Before
    public void setUp() {
        BitmapEffects.paintColor = Color.RED;
        // applySaturation records its input's size as the canvas size, as the second test shows,
        // so this call makes every shape bitmap 300 x 300.
        BitmapEffects.applySaturation(filled(300, 300, Color.WHITE), 1);
    }

    @Test
    public void shapeDrawsInThePaintColourAndLeavesTheRestClear() {
        // Offsets of 0, 0 keep the dot at the canvas centre, 150, 150; at size 100 the red reaches
        // 15 px right of centre but not 25.
        Bitmap dot = BitmapEffects.drawCircleDot(0, 0, 100);

        assertEquals(Color.RED, dot.getPixel(150, 150));
        assertEquals(Color.RED, dot.getPixel(165, 150));
        assertEquals(Color.TRANSPARENT, dot.getPixel(175, 150));
    }

    @Test
    public void applySaturationSetsTheCanvasSizeAndTheSaturation() {
        // Saturation 0 turns every pixel grey, so its three channels come out equal.
        Bitmap grey = BitmapEffects.applySaturation(filled(120, 80, Color.RED), 0);

        assertEquals(120, BitmapEffects.canvasWidth);
        assertEquals(80, BitmapEffects.canvasHeight);
        Bitmap dot = BitmapEffects.drawCircleDot(0, 0, 10);
        assertEquals(120, dot.getWidth());
        assertEquals(80, dot.getHeight());
        int pixel = grey.getPixel(10, 10);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void scaleToFitBoundsTheLongerSide() {
        // The longer side is scaled to the bound and the other side keeps the ratio: 400 x 200
        // with a bound of 100 becomes 100 x 50.
        Bitmap wide = BitmapEffects.scaleToFit(filled(400, 200, Color.BLUE), 100);
        Bitmap tall = BitmapEffects.scaleToFit(filled(200, 400, Color.BLUE), 100);
        Bitmap small = filled(50, 20, Color.BLUE);

        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        assertEquals(50, tall.getWidth());
        assertEquals(100, tall.getHeight());
        // A picture already within the bound comes back as the same instance, not a copy, and null
        // comes back as null.
        assertSame(small, BitmapEffects.scaleToFit(small, 100));
        assertNull(BitmapEffects.scaleToFit(null, 100));
    }

    @Test
    public void faceHeartSitsOnTheLandmarksAndFallsBackToTheDefaultHeart() {
        // An empty face list puts the heart's anchor at the canvas centre, 150, 150.
        Bitmap plain = BitmapEffects.drawFaceHeart(0, 0, 0, 40, 0, new SparseArray<Face>(), false);
        SparseArray<Face> faces = new SparseArray<>();
        faces.put(0, new Face(Arrays.asList(
                new Landmark(new PointF(100, 60), Landmark.LEFT_EYE),
                new Landmark(new PointF(80, 90), Landmark.NOSE_BASE),
                new Landmark(new PointF(60, 60), Landmark.RIGHT_EYE))));
        // Here the anchor moves to 80, 60, halfway between the eyes at x 60 and 100, on their
        // shared y of 60.
        Bitmap onFace = BitmapEffects.drawFaceHeart(0, 0, 0, 40, 0, faces, false);

        // Both bitmaps are probed 24 px left of and 4 px below each anchor, so each heart shows up
        // only at its own place.
        assertEquals(Color.RED, plain.getPixel(150 - 24, 150 + 4));
        assertEquals(Color.TRANSPARENT, plain.getPixel(80 - 24, 60 + 4));
        assertEquals(Color.RED, onFace.getPixel(80 - 24, 60 + 4));
        assertEquals(Color.TRANSPARENT, onFace.getPixel(150 - 24, 150 + 4));
    }
}
