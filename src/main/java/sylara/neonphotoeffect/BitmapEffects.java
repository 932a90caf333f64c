/*
 * Builds photo effect layers as bitmaps sized by the static canvas fields, which applySaturation
 * sets and most other methods read, so it has to run first. Draw methods paint a shape, curve,
 * grid or text in paintColor on a transparent bitmap. Mask methods paint a black shape on a
 * scratch bitmap and pass it through overlayBackdrop, which darkens it over backdropBitmap and
 * removes cutoutMask. They store the outcome in alphaMask and keep the input image only where that
 * mask has alpha. cacheCutoutMask and overlayMaskedBitmap merge each new image with the one kept
 * from the previous call, and the random-curve methods share curve points through static fields.
 */
package sylara.neonphotoeffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BitmapEffects {

	public static boolean isEnabled = false;

	/**
	 * The last scaled overlay, merged with the next one by {@link #overlayWithPreviousOverlay}.
	 */
	public static Bitmap overlayBitmap = null;

	/**
	 * The last scaled background image, merged with the next one by {@link #overlayWithPreviousBackground}.
	 */
	public static Bitmap backgroundBitmap = null;

	/**
	 * Cut out of every mask built by {@link #overlayBackdrop}.
	 */
	public static Bitmap cutoutMask = null;

	/**
	 * Drawn under every mask built by {@link #overlayBackdrop}.
	 */
	public static Bitmap backdropBitmap = null;

	/**
	 * The alpha mask built by the last effect.
	 */
	public static Bitmap alphaMask = null;

	// Points of the random curves
	public static int leftCurveStartY = 0;
	/**
	 * Curve points live in static fields so that a call with randomize false redraws the curve of
	 * the last call that picked new points, even across drawRandomCurve, applyDiscreteCurveGlow
	 * and applyRandomCurveFillGlow. Before any randomized call all points are 0, so alignment 0 of
	 * the curve methods runs straight down the left edge from (0, 0) to (0, canvasHeight).
	 */
	public static int controlY1 = 0;
	public static int rightCurveEndY = 0;
	public static int controlY2 = 0;
	/**
	 * canvasWidth and canvasHeight give the size of every bitmap created in this class.
	 * adjustBrightness alone sizes its result from the bitmap it is given.
	 */
	public static int canvasHeight = 0;
	// Size of the last background image
	public static int prevHeight = 0;
	/**
	 * Set by overlayWithPreviousBackground on each call, the first one included, and read by the
	 * next call to center the stored background over the new image.
	 */
	public static int prevWidth = 0;
	// Size of the last overlay
	public static int prevOverlayHeight = 0;
	/**
	 * Same role as prevWidth and prevHeight, kept by overlayWithPreviousOverlay for overlayBitmap.
	 */
	public static int prevOverlayWidth = 0;
	/**
	 * Fill or stroke color of the methods that return the drawn shape or text itself. The masking
	 * methods draw in black or white instead, since DST_IN reads only the alpha of their scratch
	 * bitmap.
	 */
	public static int paintColor = Color.WHITE;
	/**
	 * X counterparts of the shared curve points, picked in the same randomize block as the Y
	 * values.
	 */
	public static int topCurveStartX = 0;
	public static int controlX1 = 0;
	public static int bottomCurveEndX = 0;
	public static int controlX2 = 0;
	public static int canvasWidth = 0;


	/**
	 * Fills one half of the canvas in paintColor: alignment 1 the left part, 3 the bottom, 5 the
	 * right and 7 the top. offsetX (for 1 and 5) or offsetY (for 3 and 7) moves the dividing line
	 * away from the center. On a 1000-wide canvas, alignment 1 with offsetX 100 fills x 0 to 600.
	 * Any other alignment leaves the path empty, so a fully transparent bitmap comes back.
	 */
	public static Bitmap cutHalfCanvas(int alignment, int offsetX, int offsetY) {
		int centerX = canvasWidth/2;
		int centerY = canvasHeight/2;
		Bitmap bitmap = null;
		try {
			// The ARGB_8888 allocation is retried once as RGB_565 on OutOfMemoryError. That format
			// has no alpha channel, so in that case the bitmap starts opaque black instead of
			// transparent. A second OutOfMemoryError is not caught. Other exceptions, such as the
			// IllegalArgumentException for a zero size before applySaturation has set the canvas,
			// make the method return null. The same retry appears at every allocation in this
			// class.
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return bitmap; }

		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		final Path path = new Path();
		path.reset();

		switch (alignment) {
			case 1:
				path.moveTo(0, 0);
				path.lineTo(centerX + offsetX, 0);
				path.lineTo(centerX + offsetX, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 3:
				path.moveTo(0, centerY + offsetY);
				path.lineTo(canvasWidth, centerY + offsetY);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 5:
				path.moveTo(centerX + offsetX, 0);
				path.lineTo(centerX + offsetX, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			case 7:
				path.moveTo(0, 0);
				path.lineTo(canvasWidth, 0);
				path.lineTo(canvasWidth, centerY + offsetY);
				path.lineTo(0, centerY + offsetY);
				break;
			default:
				break;
		}
		// Closing an empty path adds nothing, so the unknown-alignment case draws nothing.
		path.close();
		canvas.drawPath(path, paint);
		return bitmap;
	}


	/**
	 * Draws a heart in paintColor from 14 quadratic curves around the point canvas center plus
	 * (offsetX, offsetY), all scaled by heartHeight, then turns it by rotation degrees about that
	 * point. Its end points lie within 1.15 heights to each side, 0.15 heights above and 0.5
	 * heights below that point.
	 */
	public static Bitmap drawHeart(final int offsetX, final int offsetY, int borderWidth, final int heartHeight, final int rotation) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap bitmap = null;
		try {bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return bitmap; }
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		// A border width of 0 keeps the default FILL style, so the stroke width set next matters
		// only for non-zero widths.
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		path.reset();
		// The first point sits 0.06 heights below the center. With heartHeight 100 and a center of
		// (500, 400), the path starts at (500, 406) and reaches its widest end points at (390,
		// 400) and (610, 400).
		path.moveTo(centerX, centerY+0.06f*heartHeight);
		path.quadTo(centerX-0.13f*heartHeight, centerY+0.06f*heartHeight, centerX-0.2f*heartHeight, centerY+0.3f*heartHeight);
		path.quadTo(centerX-0.26f*heartHeight, centerY+0.66f*heartHeight, centerX-0.9f*heartHeight, centerY+0.5f*heartHeight);
		path.quadTo(centerX-1.1f*heartHeight, centerY+0.4f*heartHeight, centerX-1.1f*heartHeight, centerY);
		path.quadTo(centerX-1.1f*heartHeight, centerY-0.04f*heartHeight, centerX-1.15f*heartHeight, centerY-0.05f*heartHeight);
		path.quadTo(centerX-1.17f*heartHeight, centerY-0.1f*heartHeight, centerX-1.15f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX-0.6f*heartHeight, centerY-0.25f*heartHeight, centerX-0.2f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX, centerY-0.1f*heartHeight, centerX+0.2f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX+0.6f*heartHeight, centerY-0.25f*heartHeight, centerX+1.15f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX+1.17f*heartHeight, centerY-0.1f*heartHeight, centerX+1.15f*heartHeight, centerY-0.05f*heartHeight);
		path.quadTo(centerX+1.1f*heartHeight, centerY-0.04f*heartHeight, centerX+1.1f*heartHeight, centerY);
		path.quadTo(centerX+1.1f*heartHeight, centerY+0.4f*heartHeight, centerX+0.9f*heartHeight, centerY+0.5f*heartHeight);
		path.quadTo(centerX+0.26f*heartHeight, centerY+0.66f*heartHeight, centerX+0.2f*heartHeight, centerY+0.3f*heartHeight);
		path.quadTo(centerX+0.13f*heartHeight, centerY+0.06f*heartHeight, centerX, centerY+0.06f*heartHeight);
		path.close();
		// The rotation is applied to the finished path about the same center, so the heart turns
		// in place. Positive degrees turn clockwise on screen because y grows downward.
		if(rotation!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}


	/**
	 * Draws a rectangle inset by squareSize from each canvas edge, so it is square only on a
	 * square canvas: a 1000 × 800 canvas with squareSize 100 gives corners (100, 100) and (900,
	 * 700). offsetX and offsetY do not move the rectangle; they only move the rotation pivot. A
	 * squareSize above half the width or height makes opposite edges cross.
	 */
	public static Bitmap drawRoundedSquare(final int offsetX, final int offsetY, final int borderWidth, final int squareSize, final int rotationAngle, final int cornerRadius) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return bitmap; }
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		// CornerPathEffect rounds each corner with the given radius; 0 keeps sharp corners.
		if(cornerRadius!=0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
		final Path path = new Path();
		path.reset();
		path.moveTo(squareSize, squareSize);
		path.lineTo(canvasWidth-squareSize, squareSize);
		path.lineTo(canvasWidth-squareSize, canvasHeight-squareSize);
		path.lineTo(squareSize, canvasHeight-squareSize);
		path.close();
		if(rotationAngle!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationAngle, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}


	/**
	 * Draws a bar centered on the canvas center plus the offsets. Its half-height is barHeight and
	 * its half-width is (barWidth / 10) × barHeight. barWidth 5 with barHeight 100 gives a 100 ×
	 * 200 rectangle, and barWidth 10 gives a 200 × 200 square. The bar is rotated about its own
	 * center.
	 */
	public static Bitmap drawRotatedBar(final int offsetX, final int offsetY, final int borderWidth, final int barHeight, final int barWidth, final int rotationAngle, final int cornerRadius) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap bitmap = null;
		try { bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888); }
		catch (OutOfMemoryError e) { bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return bitmap; }
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		if(cornerRadius!=0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
		final Path path = new Path();
		path.reset();
		// barWidth/10f is float division, so a barWidth of 1 still gives a half-width of 0.1 ×
		// barHeight rather than 0.
		path.moveTo(centerX-(barWidth/10f)*barHeight, centerY-1f*barHeight);
		path.lineTo(centerX+(barWidth/10f)*barHeight, centerY-1f*barHeight);
		path.lineTo(centerX+(barWidth/10f)*barHeight, centerY+1f*barHeight);
		path.lineTo(centerX-(barWidth/10f)*barHeight, centerY+1f*barHeight);
		path.close();
		if(rotationAngle!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationAngle, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}


	/**
	 * Draws a star, a regular polygon or a circle of outerRadius around the canvas center plus the
	 * offsets. angles is the number of outer points, and a non-zero innerRadius adds an inner
	 * vertex halfway between each pair of them. angles 0 draws a circle, for which cornerRadius
	 * and rotation have no effect.
	 */
	public static Bitmap drawStarPolygon(final int offsetX, final int offsetY, final int outerRadius, final int borderWidth, final int angles, final int innerRadius, final int cornerRadius, final int rotation) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap bitmap = null;
		try {bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);} catch (Exception e) { return bitmap; }
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		if(angles!=0){
			if(cornerRadius!=0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
			if(innerRadius!=0){//Star: alternate outer and inner points
				// da is the angle between outer points. The first outer point lies at angle 0,
				// straight right of the center, and each inner point sits da/2 past an outer one.
				// For angles 5, da is 72 degrees: outer points at 0, 72, 144, 216 and 288, inner
				// points at 36, 108 and so on. Because y grows downward, the points advance
				// clockwise on screen.
				final double da = 2*Math.PI/angles;
				path.reset();
				path.moveTo((float)(centerX + outerRadius*Math.cos(0)), (float)(centerY + outerRadius*Math.sin(0)));
				path.lineTo((float)(centerX + innerRadius*Math.cos(0+da/2.0)), (float)(centerY + innerRadius*Math.sin(0+da/2.0)));
				for (int a=1; a<angles; a++) {
					path.lineTo((float)(centerX + outerRadius*Math.cos(a*da)), (float)(centerY + outerRadius*Math.sin(a*da)));
					path.lineTo((float)(centerX + innerRadius*Math.cos(a*da+da/2.0)), (float)(centerY + innerRadius*Math.sin(a*da+da/2.0)));
				}
				path.close();
			}
			else{//Regular polygon
				// With angles 4 the vertices land at 0, 90, 180 and 270 degrees, a diamond with
				// one corner pointing right; a rotation of 45 turns it into an upright square.
				final double pd = 2*Math.PI/angles;
				path.reset();
				path.moveTo((float)(centerX + outerRadius*Math.cos(0)), (float)(centerY + outerRadius*Math.sin(0)));
				for (int a=1; a<angles; a++) {
					path.lineTo((float)(centerX + outerRadius*Math.cos(a*pd)), (float)(centerY + outerRadius*Math.sin(a*pd)));
				}
				path.close();
			}
			if(rotation!=0){
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation, centerX, centerY);
				path.transform(matrix);
			}
		}
		else{//No angles, draw a circle
			path.addCircle(centerX, centerY, outerRadius, Path.Direction.CCW);
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}


	/**
	 * Draws a heart for every detected face, placed and turned by the face landmarks.
	 * Falls back to {@link #drawHeart} without usable faces.
	 */
	public static Bitmap drawFaceHeart(final int offsetX, final int offsetY, int borderWidth, int heartHeight, int rotation, SparseArray<Face> faces, boolean isDefault) {
		int centerX = canvasWidth/2 + offsetX;
		Bitmap bitmap = null;
		try {bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return bitmap; }

		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		// A null face array, an empty one or isDefault true replaces the bitmap allocated above
		// with a single heart from drawHeart at the given offsets, size and rotation, and no
		// landmarks are read.
		if(faces==null){bitmap = drawHeart(offsetX, offsetY, borderWidth, heartHeight, rotation);}
		else
		if(faces.size()==0 || isDefault){bitmap = drawHeart(offsetX, offsetY, borderWidth, heartHeight, rotation);}
		else{
			for(int index=0; index < faces.size(); index++){
				// Each face starts from the canvas center plus offsetX, so a face without a
				// NOSE_BASE landmark keeps that X. The eye coordinates start at 0 and become
				// non-zero only when the matching landmark is found.
				centerX = canvasWidth/2 + offsetX;
				int leftEyeX = 0;
				int leftEyeY = 0;
				int rightEyeX = 0;
				int rightEyeY = 0;
				// Only the left eye, right eye and nose base landmarks are read, and their
				// positions are truncated to whole pixels.
				for (Landmark landmark : faces.valueAt(index).getLandmarks()) {
					switch (landmark.getType()){
						case Landmark.LEFT_EYE:
							leftEyeX = (int) landmark.getPosition().x;
							leftEyeY = (int) landmark.getPosition().y;
							break;
						case Landmark.NOSE_BASE:
							centerX = (int) landmark.getPosition().x;
							break;
						case Landmark.RIGHT_EYE:
							rightEyeX = (int) landmark.getPosition().x;
							rightEyeY = (int) landmark.getPosition().y;
							break;
						default:
							break;
					}
				}
				// A coordinate of exactly 0 counts as missing. When that happens for any face, the
				// method returns a fresh drawHeart result at once, so hearts already drawn for
				// earlier faces in this call are not in the result. The centerX test fires only
				// when the nose base, or the default position, is at x 0.
				if(centerX==0 || leftEyeX==0 || leftEyeY==0 || rightEyeX==0 || rightEyeY==0){
					return drawHeart(offsetX, offsetY, borderWidth, heartHeight, rotation);
				}
				int centerY;
				//Size and angle from the distance between the two landmarks
				int s = leftEyeX - rightEyeX;
				if(leftEyeY > rightEyeY){
					int t = leftEyeY - rightEyeY;
					// s is the horizontal and t the vertical distance between the eyes, so a is
					// their straight-line distance; it becomes heartHeight, which makes the heart
					// scale with the face.
					double a = Math.sqrt(s*s + t*t);
					heartHeight = (int) a;
					// Because a² equals s² + t², the acos argument reduces to s / a, and the
					// resulting angle in radians is multiplied by 50. Eyes 100 apart across and
					// 100 apart down give a ≈ 141.4, acos(0.707) ≈ 0.785 and a rotation of 39. A
					// left eye lower than the right gives a positive rotation, and the opposite
					// case a negative one. With s = 0 the argument is 0/0, which is NaN, and the
					// int cast turns it into 0.
					rotation = (int) (((Math.acos(((s*s + a*a - t*t) / (a * (s*2)))) * 100)/2));
					// The vertical anchor is the eye with the smaller y, the one higher in the
					// image; the nose base gives the horizontal anchor.
					centerY = rightEyeY;
				}else
				if(leftEyeY < rightEyeY){
					int t = rightEyeY - leftEyeY;
					double a = Math.sqrt(s*s + t*t);
					heartHeight = (int) a;
					rotation = (int) ((-(Math.acos(((s*s + a*a - t*t) / (a * (s*2)))) * 100)/2));
					centerY = leftEyeY;
				}else {rotation = 0; centerY = leftEyeY;}

				final Path path = new Path();
				path.reset();
				path.moveTo(centerX, centerY+0.06f*heartHeight);
				path.quadTo(centerX-0.13f*heartHeight, centerY+0.06f*heartHeight, centerX-0.2f*heartHeight, centerY+0.3f*heartHeight);
				path.quadTo(centerX-0.26f*heartHeight, centerY+0.66f*heartHeight, centerX-0.9f*heartHeight, centerY+0.5f*heartHeight);
				path.quadTo(centerX-1.1f*heartHeight, centerY+0.4f*heartHeight, centerX-1.1f*heartHeight, centerY);
				path.quadTo(centerX-1.1f*heartHeight, centerY-0.04f*heartHeight, centerX-1.15f*heartHeight, centerY-0.05f*heartHeight);
				path.quadTo(centerX-1.17f*heartHeight, centerY-0.1f*heartHeight, centerX-1.15f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX-0.6f*heartHeight, centerY-0.25f*heartHeight, centerX-0.2f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX, centerY-0.1f*heartHeight, centerX+0.2f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX+0.6f*heartHeight, centerY-0.25f*heartHeight, centerX+1.15f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX+1.17f*heartHeight, centerY-0.1f*heartHeight, centerX+1.15f*heartHeight, centerY-0.05f*heartHeight);
				path.quadTo(centerX+1.1f*heartHeight, centerY-0.04f*heartHeight, centerX+1.1f*heartHeight, centerY);
				path.quadTo(centerX+1.1f*heartHeight, centerY+0.4f*heartHeight, centerX+0.9f*heartHeight, centerY+0.5f*heartHeight);
				path.quadTo(centerX+0.26f*heartHeight, centerY+0.66f*heartHeight, centerX+0.2f*heartHeight, centerY+0.3f*heartHeight);
				path.quadTo(centerX+0.13f*heartHeight, centerY+0.06f*heartHeight, centerX, centerY+0.06f*heartHeight);
				path.close();
				if(rotation!=0){
					Matrix matrix = new Matrix();
					matrix.setRotate(rotation, centerX, centerY);
					path.transform(matrix);
				}
				// Every face's heart goes onto the same bitmap, so several faces give several
				// hearts on one layer.
				canvas.drawPath(path, paint);
			}//for end
		}

		return bitmap;
	}


	/**
	 * Strokes one cubic curve in paintColor across the canvas, roughened by DiscretePathEffect.
	 * Alignment 0 runs from the top edge to the bottom edge, 1 from the left edge to the right
	 * edge, and any other value draws nothing. The points come from the shared static fields and
	 * are picked anew first when randomize is true.
	 */
	public static Bitmap drawRandomCurve(int borderWidth, int alignment, int grain, int offset, boolean randomize) {
		Bitmap bitmap = null;
		try {bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return bitmap; }

		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		// DiscretePathEffect cuts the path into segments about grain pixels long and shifts each
		// one by up to offset pixels at random, giving a jagged line; offset 0 leaves it smooth.
		paint.setPathEffect(new DiscretePathEffect(grain, offset));
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		if(randomize){
			final Random rand = new Random();
			// Each point is drawn uniformly inside the canvas, X in 0 to canvasWidth − 1 and Y in
			// 0 to canvasHeight − 1. The two control points serve both alignments, so switching
			// alignment without randomize reuses them with different end points.
			leftCurveStartY = rand.nextInt(canvasHeight);
			topCurveStartX = rand.nextInt(canvasWidth);
			rightCurveEndY = rand.nextInt(canvasHeight);
			bottomCurveEndX = rand.nextInt(canvasWidth);
			controlY1 = rand.nextInt(canvasHeight);
			controlX1 = rand.nextInt(canvasWidth);
			controlY2 = rand.nextInt(canvasHeight);
			controlX2 = rand.nextInt(canvasWidth);
		}

		final Path path = new Path();
		path.reset();
		switch (alignment) {
			case 0:
				path.moveTo(topCurveStartX, 0);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, bottomCurveEndX, canvasHeight);
				break;
			case 1:
				path.moveTo(0, leftCurveStartY);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, canvasWidth, rightCurveEndY);
				break;
			default:
				break;
		}
		canvas.drawPath(path, paint);
		return bitmap;
	}


	/**
	 * Builds a mask from the given bitmap: darkened over the backdrop, with the cutout mask removed.
	 */
	public static Bitmap overlayBackdrop(final Bitmap bitmap) {
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final Paint paint = new Paint();
		final Canvas canvas = new Canvas(mbm);
		// Without a backdrop the scratch bitmap stays transparent, so the DARKEN step below leaves
		// a plain copy of the input.
		if(backdropBitmap!=null)
			canvas.drawBitmap(backdropBitmap, 0, 0, null);
		// DARKEN keeps the union of both alphas and, where both are opaque, the darker value per
		// channel. Any opaque part of backdropBitmap therefore stays opaque in the mask whatever
		// the shape, and callers applying the mask with DST_IN keep their image there.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if(cutoutMask!=null){
			// DST_OUT multiplies the mask's alpha by one minus the cutout's alpha. Where
			// cutoutMask is opaque the mask becomes transparent, and where it is half transparent
			// the mask keeps half its alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			canvas.drawBitmap(cutoutMask, 0, 0, paint);
			paint.reset();
		}
		// Callers store this in alphaMask and use only its alpha through DST_IN, so the colors
		// built up here never reach their result.
		return mbm;
	}


	/**
	 * Adjusts the brightness of an image by adding (brightness - 25) * 10 - 5 to each color channel.
	 * @param bitmap The image which brightness should be modified.
	 * @param brightness The brightness level, 25 being close to unchanged.
	 * @return The brightness adjusted image, or null when it could not be created.
	 */
	public static Bitmap adjustBrightness(Bitmap bitmap, int brightness){
		// Examples: brightness 25 gives −5, 30 gives 45, and 0 gives −255, which turns every color
		// black while alpha stays unchanged.
		int b = ((brightness-25)*10)-5;
		Bitmap overlay;
		// The size comes from the given bitmap, not from the canvas fields. A null bitmap raises
		// NullPointerException inside this try, and the Exception branch turns that into a null
		// return.
		try {overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565); } catch (Exception e) { e.printStackTrace(); return null; }
		// The last column adds b to red, green and blue, and the filter clamps each result to
		// 0..255. With b = 45 a channel of 100 becomes 145 and one of 230 becomes 255.
		ColorMatrix cm = new ColorMatrix(new float[]
		{1, 0, 0, 0, b,
		0, 1, 0, 0, b,
		0, 0, 1, 0, b,
		0, 0, 0, 1, 0});
		Canvas canvas = new Canvas(overlay);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return overlay;
	}


	/**
	 * Builds a mask the same way as overlayBackdrop, except that the input is drawn at (tmpLeft,
	 * tmpTop) while backdropBitmap and cutoutMask stay at the origin. overlayMaskedBitmap passes
	 * negative offsets here to crop a scaled overlay larger than the canvas to its middle.
	 */
	public static Bitmap overlayWithOffset(final Bitmap bitmap, int tmpLeft, int tmpTop) {
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final Paint paint = new Paint();
		final Canvas canvas = new Canvas(mbm);
		if(backdropBitmap!=null)
			canvas.drawBitmap(backdropBitmap, 0, 0, null);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		canvas.drawBitmap(bitmap, tmpLeft, tmpTop, paint);
		if(cutoutMask!=null){
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			canvas.drawBitmap(cutoutMask, 0, 0, paint);
			paint.reset();
		}

		return mbm;
	}


	/**
	 * Hides the image except inside scattered, randomly sized soft dots. sparkleQuantity black
	 * circles with random alpha, blur, position and radius form the mask, and threshold scales the
	 * whole mask once more.
	 */
	public static Bitmap addSparkles(Bitmap bitmap, int sparkleSize, int sparkleQuantity, int threshold){
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		Random rand = new Random();
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// A sparkleSize of 0 or less makes nextInt throw IllegalArgumentException once the loop
		// runs. sparkleQuantity 0 skips the loop and leaves a transparent mask, so only areas
		// where backdropBitmap is opaque keep the image.
		for(int i=0; i<sparkleQuantity; i++){
			// Each dot gets alpha 0 to 254 and a blur radius of 0 to 49. A radius of 0 removes the
			// shadow layer, giving that dot a hard edge, and a circle of radius 0 draws nothing.
			paint.setAlpha(rand.nextInt(255));
			paint.setShadowLayer(rand.nextInt(50), 0, 0, Color.BLACK);
			int randX = rand.nextInt(canvasWidth);
			int randY = rand.nextInt(canvasHeight);
			int radius = rand.nextInt(sparkleSize);
			canvas.drawCircle(randX, randY, radius, paint);
		}
		paint.reset();
		// The dots become a mask through overlayBackdrop, kept in the static alphaMask. Copying
		// the image into result and drawing the mask over it with DST_IN multiplies each pixel's
		// alpha by the mask's alpha and by paint alpha over 255, and no mask color reaches the
		// result. The mask methods below end with these same steps.
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// With threshold 128, a dot of alpha 200 leaves an opaque image pixel at about 255 ×
		// 200/255 × 128/255 ≈ 100.
		paint.setAlpha(threshold);
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Keeps the image in one half of the canvas, chosen by the alignment codes and offsets of
	 * cutHalfCanvas. alpha scales the kept part, with 255 keeping it at full strength.
	 */
	public static Bitmap applyEdgeGlow(Bitmap bitmap, int alignment, int offsetX, int offsetY, int shadowRadius, int alpha) {
		int centerX = canvasWidth/2;
		int centerY = canvasHeight/2;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// The black shadow spreads past the filled half, so beyond the dividing line the mask
		// alpha falls off over roughly shadowRadius pixels instead of stopping sharply; 0 keeps a
		// hard edge.
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		final Path path = new Path();
		path.reset();
		switch (alignment) {
			case 1:
				path.moveTo(0, 0);
				path.lineTo(centerX + offsetX, 0);
				path.lineTo(centerX + offsetX, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 3:
				path.moveTo(0, centerY + offsetY);
				path.lineTo(canvasWidth, centerY + offsetY);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 5:
				path.moveTo(centerX + offsetX, 0);
				path.lineTo(centerX + offsetX, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			case 7:
				path.moveTo(0, 0);
				path.lineTo(canvasWidth, 0);
				path.lineTo(canvasWidth, centerY + offsetY);
				path.lineTo(0, centerY + offsetY);
				break;
			default:
				break;
		}
		path.close();
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the star, polygon or circle geometry of drawStarPolygon. With
	 * invertedPolygon the mask is opaque everywhere except the shape; otherwise only the shape,
	 * with an optional blurred edge, is opaque.
	 */
	public static Bitmap applyPolygonGlow(Bitmap bitmap, final int offsetX, final int offsetY, final int outerRadius, final int borderWidth, final int angles, final int innerRadius, final int cornerRadius, final int rotation, boolean invertedPolygon, int shadowRadius, int alpha) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		// Inverted mode fills the mask with white and draws the shape with CLEAR, which makes the
		// covered pixels transparent whatever the paint color. The else ties the shadow to the
		// non-inverted mode, so shadowRadius has no effect when inverted; the other inverted
		// options in this class work the same way.
		if(invertedPolygon){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);

		// As in drawStarPolygon, borderWidth 0 fills the shape and a non-zero width strokes only
		// its outline, so a stroked shape keeps the image along a ring.
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		if(angles!=0){
			if(cornerRadius!=0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
			if(innerRadius!=0){
				final double da = 2*Math.PI/angles;
				path.reset();
				path.moveTo((float)(centerX + outerRadius*Math.cos(0)), (float)(centerY + outerRadius*Math.sin(0)));
				path.lineTo((float)(centerX + innerRadius*Math.cos(0+da/2.0)), (float)(centerY + innerRadius*Math.sin(0+da/2.0)));
				for (int a=1; a<angles; a++) {
					path.lineTo((float)(centerX + outerRadius*Math.cos(a*da)), (float)(centerY + outerRadius*Math.sin(a*da)));
					path.lineTo((float)(centerX + innerRadius*Math.cos(a*da+da/2.0)), (float)(centerY + innerRadius*Math.sin(a*da+da/2.0)));
				}
				path.close();
			}
			else{
				final double pd = 2*Math.PI/angles;
				path.reset();
				path.moveTo((float)(centerX + outerRadius*Math.cos(0)), (float)(centerY + outerRadius*Math.sin(0)));
				for (int a=1; a<angles; a++) {
					path.lineTo((float)(centerX + outerRadius*Math.cos(a*pd)), (float)(centerY + outerRadius*Math.sin(a*pd)));
				}
				path.close();
			}
			if(rotation!=0){
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation, centerX, centerY);
				path.transform(matrix);
			}
		}
		else{
			path.addCircle(centerX, centerY, outerRadius, Path.Direction.CCW);
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with one straight stroked line and evenly spaced copies on both sides of it.
	 * Alignment 0 is the diagonal from top left to bottom right, 1 a vertical line at centerX +
	 * offsetX, 2 the diagonal from top right to bottom left, and 3 a horizontal line at centerY +
	 * offsetY. The offsets do not affect the diagonals, and other values draw nothing.
	 */
	public static Bitmap applyRepeatedStripesGlow(Bitmap bitmap, int offsetX, int offsetY, int borderWidth, int alignment, int borderRepeats, int borderDistance, boolean invertedStripes, int shadowRadius, int alpha) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedStripes){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		path.reset();
		float tx = 0;
		float ty = 0;
		// Step between copies: borderWidth 10 with borderDistance 20 gives 10 × (2 + 1) = 30,
		// leaving 20 empty pixels between 10-pixel lines.
		float padding = borderWidth * (borderDistance/10f + 1f);
		if(alignment==0){
			path.moveTo(0, 0);
			path.lineTo(canvasWidth, canvasHeight);
			tx = -padding; ty = padding;
		}
		if(alignment==1){
			path.moveTo(centerX+offsetX, 0);
			path.lineTo(centerX+offsetX, canvasHeight);
			tx = padding;
		}
		if(alignment==2){
			path.moveTo(canvasWidth, 0);
			path.lineTo(0, canvasHeight);
			ty = padding; tx = padding;
		}
		if(alignment==3){
			path.moveTo(0, centerY+offsetY);
			path.lineTo(canvasWidth, centerY+offsetY);
			ty = padding;
		}
		canvas.drawPath(path, paint);
		// borderRepeats 1 draws just the first line. Any other value, 0 included, enters the loop,
		// and 0 still draws only the first line.
		if(borderRepeats!=1){
			final Matrix mat = new Matrix();
			mat.setTranslate(tx, ty);
			boolean negate = true;
			//Move the same path back and forth, each time further, and draw it again
			for (int x = 0; x < borderRepeats; x++) {
				// path.transform changes the path in place, so the translations add up. The steps
				// are 0, −1, +2, −3, +4 times (tx, ty), which places the copies at 0, −1, +1, −2,
				// +2 steps from the first line. With padding 30 and borderRepeats 5, a vertical
				// line gets copies 30 and 60 pixels to each side, and its first position is drawn
				// twice.
				if(negate){ mat.setTranslate(x*tx, x*ty); negate=false;} else {mat.setTranslate(-x*tx, -x*ty); negate=true;}
				path.transform(mat);
				canvas.drawPath(path, paint);
			}
		}
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the bar geometry of drawRotatedBar, filled or stroked, with the
	 * inverted and shadow options of applyPolygonGlow.
	 */
	public static Bitmap applyRotatedRectGlow(Bitmap bitmap, final int offsetX, final int offsetY, final int borderWidth, final int barHeight, final int barWidth, final int rotationAngle, boolean invertedRotatedSquare, int shadowRadius, int alpha, final int cornerRadius) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedRotatedSquare){canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);

		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		if(cornerRadius!=0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
		final Path path = new Path();
		path.reset();
		path.moveTo(centerX-(barWidth/10f)*barHeight, centerY-1f*barHeight);
		path.lineTo(centerX+(barWidth/10f)*barHeight, centerY-1f*barHeight);
		path.lineTo(centerX+(barWidth/10f)*barHeight, centerY+1f*barHeight);
		path.lineTo(centerX-(barWidth/10f)*barHeight, centerY+1f*barHeight);
		path.close();
		if(rotationAngle!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationAngle, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the heart of drawHeart at the same size, position and rotation, with
	 * the inverted and shadow options of applyPolygonGlow. applyFaceGlow falls back to this
	 * method.
	 */
	public static Bitmap applyHeartGlow(Bitmap bitmap, final int offsetX, final int offsetY, int borderWidth, final int heartHeight, final int rotation, boolean invertedHeart, int shadowRadius, int alpha) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedHeart){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

		paint.setColor(Color.BLACK);

		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		final Path path = new Path();
		path.reset();
		path.moveTo(centerX, centerY+0.06f*heartHeight);
		path.quadTo(centerX-0.13f*heartHeight, centerY+0.06f*heartHeight, centerX-0.2f*heartHeight, centerY+0.3f*heartHeight);
		path.quadTo(centerX-0.26f*heartHeight, centerY+0.66f*heartHeight, centerX-0.9f*heartHeight, centerY+0.5f*heartHeight);
		path.quadTo(centerX-1.1f*heartHeight, centerY+0.4f*heartHeight, centerX-1.1f*heartHeight, centerY);
		path.quadTo(centerX-1.1f*heartHeight, centerY-0.04f*heartHeight, centerX-1.15f*heartHeight, centerY-0.05f*heartHeight);
		path.quadTo(centerX-1.17f*heartHeight, centerY-0.1f*heartHeight, centerX-1.15f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX-0.6f*heartHeight, centerY-0.25f*heartHeight, centerX-0.2f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX, centerY-0.1f*heartHeight, centerX+0.2f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX+0.6f*heartHeight, centerY-0.25f*heartHeight, centerX+1.15f*heartHeight, centerY-0.15f*heartHeight);
		path.quadTo(centerX+1.17f*heartHeight, centerY-0.1f*heartHeight, centerX+1.15f*heartHeight, centerY-0.05f*heartHeight);
		path.quadTo(centerX+1.1f*heartHeight, centerY-0.04f*heartHeight, centerX+1.1f*heartHeight, centerY);
		path.quadTo(centerX+1.1f*heartHeight, centerY+0.4f*heartHeight, centerX+0.9f*heartHeight, centerY+0.5f*heartHeight);
		path.quadTo(centerX+0.26f*heartHeight, centerY+0.66f*heartHeight, centerX+0.2f*heartHeight, centerY+0.3f*heartHeight);
		path.quadTo(centerX+0.13f*heartHeight, centerY+0.06f*heartHeight, centerX, centerY+0.06f*heartHeight);
		path.close();
		if(rotation!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, centerX, centerY);
			path.transform(matrix);
		}

		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the inset rectangle of drawRoundedSquare; the offsets move only the
	 * rotation pivot.
	 */
	public static Bitmap applyRoundedSquareGlow(Bitmap bitmap, final int offsetX, final int offsetY, final int borderWidth, final int squareSize, final int rotationAngle, boolean invertedSquare, int shadowRadius, int alpha, final int cornerRadius) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedSquare){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);

		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		if(cornerRadius!=0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
		final Path path = new Path();
		path.reset();
		path.moveTo(squareSize, squareSize);
		path.lineTo(canvasWidth-squareSize, squareSize);
		path.lineTo(canvasWidth-squareSize, canvasHeight-squareSize);
		path.lineTo(squareSize, canvasHeight-squareSize);
		path.close();
		if(rotationAngle!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationAngle, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with a heart for every detected face, placed and turned by the face landmarks.
	 * Falls back to {@link #applyHeartGlow} without usable faces.
	 */
	public static Bitmap applyFaceGlow(Bitmap bitmap, final int offsetX, final int offsetY, int borderWidth, int heartHeight, int rotation, boolean invertedHeart, int shadowRadius, int alpha, SparseArray<Face> faces, boolean isDefault) {
		int centerX = canvasWidth/2 + offsetX;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedHeart){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

		paint.setColor(Color.BLACK);

		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		// Null faces, no faces or isDefault replace result with the output of applyHeartGlow. The
		// scratch mask prepared above is then dropped, and the method ends at the final return.
		if(faces==null){result = applyHeartGlow(bitmap, offsetX, offsetY, borderWidth, heartHeight, rotation, invertedHeart, shadowRadius, alpha);}
		else
		if(faces.size()==0 || isDefault){result = applyHeartGlow(bitmap, offsetX, offsetY, borderWidth, heartHeight, rotation, invertedHeart, shadowRadius, alpha);}
		else{
			for(int index=0; index < faces.size(); index++){
				// Each face's landmarks are read as in drawFaceHeart, and the heart's size, tilt
				// and anchor come from the eyes and nose base the same way.
				centerX = canvasWidth/2 + offsetX;
				int leftEyeX = 0;
				int leftEyeY = 0;
				int rightEyeX = 0;
				int rightEyeY = 0;
				for (Landmark landmark : faces.valueAt(index).getLandmarks()) {
					switch (landmark.getType()){
						case Landmark.LEFT_EYE:
							leftEyeX = (int) landmark.getPosition().x;
							leftEyeY = (int) landmark.getPosition().y;
							break;
						case Landmark.NOSE_BASE:
							centerX = (int) landmark.getPosition().x;
							break;
						case Landmark.RIGHT_EYE:
							rightEyeX = (int) landmark.getPosition().x;
							rightEyeY = (int) landmark.getPosition().y;
							break;
						default:
							break;
					}
				}
				// A missing landmark on any face returns a single default heart mask at once,
				// without the hearts already drawn for earlier faces.
				if(centerX==0 || leftEyeX==0 || leftEyeY==0 || rightEyeX==0 || rightEyeY==0){
					return applyHeartGlow(bitmap, offsetX, offsetY, borderWidth, heartHeight, rotation, invertedHeart, shadowRadius, alpha);
				}
				int centerY;
				//Size and angle from the distance between the two landmarks
				int s = leftEyeX - rightEyeX;
				if(leftEyeY > rightEyeY){
					int t = leftEyeY - rightEyeY;
					double a = Math.sqrt(s*s + t*t);
					heartHeight = (int) a;
					rotation = (int) (((Math.acos(((s*s + a*a - t*t) / (a * (s*2)))) * 100)/2));
					centerY = rightEyeY;
				}else
				if(leftEyeY < rightEyeY){
					int t = rightEyeY - leftEyeY;
					double a = Math.sqrt(s*s + t*t);
					heartHeight = (int) a;
					rotation = (int) ((-(Math.acos(((s*s + a*a - t*t) / (a * (s*2)))) * 100)/2));
					centerY = leftEyeY;
				}else {rotation = 0; centerY = leftEyeY;}

				final Path path = new Path();
				path.reset();
				path.moveTo(centerX, centerY+0.06f*heartHeight);
				path.quadTo(centerX-0.13f*heartHeight, centerY+0.06f*heartHeight, centerX-0.2f*heartHeight, centerY+0.3f*heartHeight);
				path.quadTo(centerX-0.26f*heartHeight, centerY+0.66f*heartHeight, centerX-0.9f*heartHeight, centerY+0.5f*heartHeight);
				path.quadTo(centerX-1.1f*heartHeight, centerY+0.4f*heartHeight, centerX-1.1f*heartHeight, centerY);
				path.quadTo(centerX-1.1f*heartHeight, centerY-0.04f*heartHeight, centerX-1.15f*heartHeight, centerY-0.05f*heartHeight);
				path.quadTo(centerX-1.17f*heartHeight, centerY-0.1f*heartHeight, centerX-1.15f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX-0.6f*heartHeight, centerY-0.25f*heartHeight, centerX-0.2f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX, centerY-0.1f*heartHeight, centerX+0.2f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX+0.6f*heartHeight, centerY-0.25f*heartHeight, centerX+1.15f*heartHeight, centerY-0.15f*heartHeight);
				path.quadTo(centerX+1.17f*heartHeight, centerY-0.1f*heartHeight, centerX+1.15f*heartHeight, centerY-0.05f*heartHeight);
				path.quadTo(centerX+1.1f*heartHeight, centerY-0.04f*heartHeight, centerX+1.1f*heartHeight, centerY);
				path.quadTo(centerX+1.1f*heartHeight, centerY+0.4f*heartHeight, centerX+0.9f*heartHeight, centerY+0.5f*heartHeight);
				path.quadTo(centerX+0.26f*heartHeight, centerY+0.66f*heartHeight, centerX+0.2f*heartHeight, centerY+0.3f*heartHeight);
				path.quadTo(centerX+0.13f*heartHeight, centerY+0.06f*heartHeight, centerX, centerY+0.06f*heartHeight);
				path.close();
				if(rotation!=0){
					Matrix matrix = new Matrix();
					matrix.setRotate(rotation, centerX, centerY);
					path.transform(matrix);
				}
				canvas.drawPath(path, paint);
			}//for end
			// The mask is finished only after every face's heart is drawn into it, so a single
			// overlayBackdrop pass and a single DST_IN pass cover all faces.
			paint.reset();
			alphaMask = overlayBackdrop(mbm);
			canvas = new Canvas(result);
			canvas.drawBitmap(bitmap, 0, 0, null);
			paint.setAlpha(alpha);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(alphaMask, 0, 0, paint);
			return result;
		}
		// This line is reached only through the fallbacks, whose result already replaced result.
		return result;
	}


	/**
	 * Keeps the image inside a circle of radius around the canvas center plus the offsets, fading
	 * from the center to the rim. Nothing is drawn outside the circle, so there the mask has alpha
	 * only from backdropBitmap. With invertedGradient the center is transparent and the image
	 * rises toward the rim. RadialGradient rejects a radius of 0 or less with
	 * IllegalArgumentException.
	 */
	public static Bitmap applyRadialGlow(Bitmap bitmap, final int offsetX, final int offsetY, int alpha, int radius, boolean invertedGradient) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		int color1 = Color.BLACK;
		int color2 = Color.TRANSPARENT;
		if(invertedGradient){color1 = Color.TRANSPARENT; color2 = Color.BLACK;}
		// At radius 100 the mask alpha falls from 255 at the center to about 128 at 50 pixels and
		// 0 at the rim; the inverted gradient gives the reverse.
		paint.setShader(new RadialGradient(centerX, centerY, radius, color1, color2, Shader.TileMode.MIRROR));
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the jagged curve of drawRandomCurve, using the same alignment codes and
	 * the shared curve points; shadowRadius blurs the line so the image glows along it.
	 */
	public static Bitmap applyDiscreteCurveGlow(Bitmap bitmap, int borderWidth, int alignment, int grain, int offset, boolean randomize, int shadowRadius, int alpha) {
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setPathEffect(new DiscretePathEffect(grain, offset));
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		if(shadowRadius!=0){paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);}

		if(randomize){
			final Random rand = new Random();
			leftCurveStartY = rand.nextInt(canvasHeight);
			topCurveStartX = rand.nextInt(canvasWidth);
			rightCurveEndY = rand.nextInt(canvasHeight);
			bottomCurveEndX = rand.nextInt(canvasWidth);
			controlY1 = rand.nextInt(canvasHeight);
			controlX1 = rand.nextInt(canvasWidth);
			controlY2 = rand.nextInt(canvasHeight);
			controlX2 = rand.nextInt(canvasWidth);
		}

		final Path path = new Path();
		path.reset();
		switch (alignment) {
			case 0:
				path.moveTo(topCurveStartX, 0);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, bottomCurveEndX, canvasHeight);
				break;
			case 1:
				path.moveTo(0, leftCurveStartY);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, canvasWidth, rightCurveEndY);
				break;
			default:
				break;
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Tints the image with a color, or a gradient of two colors, blended with DARKEN (blendMode 1) or SCREEN.
	 */
	public static Bitmap applyColorTint(Bitmap bitmap, int blendMode, int color1, int color2, boolean useGradient, int direction) {
		Bitmap mbm;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { e.printStackTrace(); return null; }
		final Canvas canvas = new Canvas(mbm);
		// The image is copied first and the tint is blended over it; any part of the image beyond
		// the canvas is cut off.
		canvas.drawBitmap(bitmap, 0, 0, null);
		int posY1 = 0;
		int posX2 = canvasWidth;
		int posY2 = canvasHeight;
		if(useGradient){
			int posX1;
			// direction sets where color1 starts and color2 ends: 0 top to bottom, 1 top right to
			// bottom left, 2 right to left, 3 bottom right to top left, 4 bottom to top, 5 bottom
			// left to top right, 6 left to right, 7 top left to bottom right. Any other value
			// keeps the defaults set above, with posX1 0, which equals case 7.
			switch (direction) {
				case 0:
					posX1 = 0; posY1 = 0;
					posX2 = 0; posY2 = canvasHeight;
					break;
				case 1:
					posX1 = canvasWidth; posY1 = 0;
					posX2 = 0; posY2 = canvasHeight;
					break;
				case 2:
					posX1 = canvasWidth; posY1 = 0;
					posX2 = 0; posY2 = 0;
					break;
				case 3:
					posX1 = canvasWidth; posY1 = canvasHeight;
					posX2 = 0; posY2 = 0;
					break;
				case 4:
					posX1 = 0; posY1 = canvasHeight;
					posX2 = 0; posY2 = 0;
					break;
				case 5:
					posX1 = 0; posY1 = canvasHeight;
					posX2 = canvasWidth; posY2 = 0;
					break;
				case 6:
					posX1 = 0; posY1 = 0;
					posX2 = canvasWidth; posY2 = 0;
					break;
				case 7:
					posX1 = 0; posY1 = 0;
					posX2 = canvasWidth; posY2 = canvasHeight;
					break;
				default:
					posX1 = 0;
					break;
			}
			LinearGradient gradient = new LinearGradient(posX1, posY1, posX2, posY2, color1, color2, Shader.TileMode.MIRROR);
			Paint paint = new Paint();
			paint.setShader(gradient);
			// blendMode 1 darkens, keeping the lower value per channel. Every other value screens,
			// s + d − s·d/255, which can only brighten: a channel of 100 screened with 128 becomes
			// about 178.
			if(blendMode==1){
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			}else{
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			}
			canvas.drawPaint(paint);
		}
		else if(blendMode==1){
			// Without a gradient only color1 is used; color2 and direction have no effect.
			canvas.drawColor(color1, PorterDuff.Mode.DARKEN);
		}
		else{
			canvas.drawColor(color1, PorterDuff.Mode.SCREEN);
		}
		return mbm;
	}


	/**
	 * Masks the image with lines through the canvas chosen by the side code and stroked with
	 * borderWidth; invertedLines and shadowRadius work as in applyPolygonGlow.
	 */
	public static Bitmap applyGridLinesGlow(Bitmap bitmap, int borderWidth, int side, int rotation, boolean invertedLines, int shadowRadius, int alpha) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedLines){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		// Besides the single codes, 13 draws both diagonals, 24 the vertical and horizontal lines,
		// 123 both diagonals and the vertical line, 134 both diagonals and the horizontal line,
		// and 1234 all four. Other values draw nothing.
		path.reset();
		//The side code lists the lines to draw: 0 and 2 diagonals, 1 vertical, 3 horizontal
		if(side==0 || side==13 || side==123 || side==134 || side==1234){
			path.moveTo(0, 0);
			path.lineTo(canvasWidth, canvasHeight);
		}
		if(side==1 || side==24 || side==123 || side==1234){
			path.moveTo(centerX, 0);
			path.lineTo(centerX, canvasHeight);
		}
		if(side==2 || side==13 || side==123 || side==134 || side==1234){
			path.moveTo(canvasWidth, 0);
			path.lineTo(0, canvasHeight);
		}
		if(side==3 || side==24 || side==134 || side==1234){
			path.moveTo(0, centerY);
			path.lineTo(canvasWidth, centerY);
		}
		// && binds tighter than ||, so the condition reads (rotation != 0 && side == 0) || side ==
		// 2. Only the single-diagonal codes 0 and 2 are rotated, side 2 with rotation 0 applies a
		// zero-degree turn that changes nothing, and combined codes never rotate.
		if(rotation!=0 && side==0 || side==2){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the area on one side of a cubic curve through the shared curve points.
	 * Side 0 fills below the left-to-right curve, 1 left of the top-to-bottom curve, 2 above the
	 * left-to-right curve and 3 right of the top-to-bottom curve; other values draw nothing.
	 */
	public static Bitmap applyRandomCurveFillGlow(Bitmap bitmap, int side, boolean randomize, int shadowRadius, int alpha) {
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

		// With randomize false the last picked points are reused, so a curve drawn earlier by
		// drawRandomCurve or applyDiscreteCurveGlow can be filled here. The codes differ between
		// them: alignment 0 there is the top-to-bottom curve, while side 0 here fills below the
		// left-to-right one.
		if(randomize){
			final Random rand = new Random();
			leftCurveStartY = rand.nextInt(canvasHeight);
			topCurveStartX = rand.nextInt(canvasWidth);
			rightCurveEndY = rand.nextInt(canvasHeight);
			bottomCurveEndX = rand.nextInt(canvasWidth);
			controlY1 = rand.nextInt(canvasHeight);
			controlX1 = rand.nextInt(canvasWidth);
			controlY2 = rand.nextInt(canvasHeight);
			controlX2 = rand.nextInt(canvasWidth);
		}

		final Path path = new Path();
		path.reset();
		//Fill one side of the curve
		switch (side) {
			case 0:
				path.moveTo(0, leftCurveStartY);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, canvasWidth, rightCurveEndY);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 1:
				path.moveTo(topCurveStartX, 0);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, bottomCurveEndX, canvasHeight);
				path.lineTo(0, canvasHeight);
				path.lineTo(0, 0);
				break;
			case 2:
				path.moveTo(0, leftCurveStartY);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, canvasWidth, rightCurveEndY);
				path.lineTo(canvasWidth, 0);
				path.lineTo(0, 0);
				break;
			case 3:
				path.moveTo(topCurveStartX, 0);
				path.cubicTo(controlX1, controlY1, controlX2, controlY2, bottomCurveEndX, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			default:
				break;
		}
		// close joins the last corner back to the start of the curve, so the filled area is
		// bounded by the curve and two canvas edges.
		path.close();
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Draws backgroundBitmap and then overlayBitmap over it with normal alpha blending, both at
	 * the origin, into a canvas-sized bitmap, cropping anything larger. The parameters shadow the
	 * static fields of the same names, so those fields are neither read nor changed.
	 */
	public static Bitmap mergeBitmaps(Bitmap backgroundBitmap, Bitmap overlayBitmap) {
		Bitmap mbm = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return mbm; }
		final Canvas canvas = new Canvas(mbm);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
		return mbm;
	}


	/**
	 * Masks the image with a picture. The overlay is scaled to cover the canvas, merged with
	 * earlier overlays, cropped to the canvas middle and turned into alphaMask, and DST_IN then
	 * keeps the image where that mask has alpha, scaled by alpha.
	 */
	public static Bitmap overlayMaskedBitmap(Bitmap bitmap, Bitmap overlay, int alpha) {
		int offsetX = 0;
		int offsetY = 0;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final int height = overlay.getHeight();
		final int width = overlay.getWidth();
		int tmpWidth;
		int tmpHeight;
		// Example: a 1080 × 1920 canvas and a 1000 × 1000 overlay give 1920 × 1920 and offsetX
		// −420, cropping 420 pixels from each side; offsetY stays 0 because the heights match.
		if (canvasWidth < canvasHeight) {//Portrait canvas: fit the height and center horizontally
			tmpWidth = (int) (((float) canvasHeight / height) * width);
			tmpHeight = canvasHeight;
			offsetX = -((tmpWidth - canvasWidth)/2);
		}
		else {
			// On a landscape or square canvas, a portrait overlay is fitted to the width and
			// centered vertically. A landscape or square overlay is fitted to the height, and if
			// its proportions are narrower than the canvas, offsetX turns positive and it does not
			// reach the side edges: 1200 × 1000 on 1920 × 1080 becomes 1296 wide at offsetX 312.
			if (height > width)
			{//Portrait overlay: fit the width
				tmpHeight = (int) (height * ((float) canvasWidth / width));
				tmpWidth = canvasWidth;
			}
			else
			{//Fit the height and center horizontally
				tmpWidth = (int) (((float) canvasHeight / height) * width);
				tmpHeight = canvasHeight;
				offsetX = -((tmpWidth - canvasWidth)/2);
			}
			offsetY = -((tmpHeight - canvasHeight)/2);//Center vertically
		}
		overlay = Bitmap.createScaledBitmap(overlay, tmpWidth, tmpHeight, true);
		// The merged result goes into the static overlayBitmap, so the next call darkens its
		// overlay over this one. The stored overlay keeps the scaled size, not the canvas size.
		overlayBitmap = overlayWithPreviousOverlay(overlay, tmpWidth, tmpHeight);
		// overlayWithOffset crops the merged overlay to the canvas with the centering offsets and
		// applies backdropBitmap and cutoutMask.
		alphaMask = overlayWithOffset(overlayBitmap, offsetX, offsetY);
		final Paint paint = new Paint();
		final Canvas canvas = new Canvas(mbm);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return mbm;
	}


	/**
	 * Lays a faded copy of backgroundImage over overlayImage with SCREEN, shifted 20 pixels in the
	 * chosen direction, which gives a brightened double image.
	 */
	public static Bitmap applyScreenBlend(Bitmap backgroundImage, Bitmap overlayImage, int grayLevel, int direction) {
		Bitmap tmpMask;
		Bitmap workerBitmap;
		Bitmap mbm = null;

		try{
			tmpMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			workerBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e){
			tmpMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			workerBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		}
		catch(Exception e)
		{
			return mbm;
		}

		int offX = -20;
		int offY = 0;

		// direction 1 shifts the copy 20 pixels left, 2 up, 3 right and 4 down; any other value
		// leaves it in place.
		switch (direction) {
			case 1:
				break;
			case 2:
				offX = 0; offY = -20;
				break;
			case 3:
				offX = 20;
				break;
			case 4:
				offX = 0; offY = 20;
				break;
			default:
				offX = 0;
				break;
		}
		Canvas tmpCanvas = new Canvas(tmpMask);
		// This opaque black mask is used through DST_IN only for its alpha, so the next step
		// changes only the alpha of the background copy.
		tmpCanvas.drawColor(Color.BLACK);
		final Paint paint = new Paint();
		tmpCanvas = new Canvas(workerBitmap);
		tmpCanvas.drawBitmap(backgroundImage, 0, 0, null);
		// DST_IN with paint alpha grayLevel sets each opaque background pixel's alpha to
		// grayLevel. 128 makes the copy about half transparent, 255 leaves it opaque, and 0
		// removes it, so the overlay comes out unchanged.
		paint.setAlpha(grayLevel);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		tmpCanvas.drawBitmap(tmpMask, 0, 0, paint);
		paint.reset();
		final Canvas canvas = new Canvas(mbm);
		canvas.drawBitmap(overlayImage, 0, 0, null);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		// SCREEN only brightens, and wherever the shifted copy is transparent, such as the
		// 20-pixel strip it leaves uncovered, the overlay shows as it is.
		canvas.drawBitmap(workerBitmap, offX, offY, paint);
		return mbm;
	}


	/**
	 * Turns the background's tone changes into a mask for the overlay. Each pixel of the grayscale
	 * background becomes white where its gray differs from the pixel before it and black where it
	 * repeats. Pixels equal to colorKey are then made transparent, so with invertMask false the
	 * overlay shows in flat areas and hides at changes, and with invertMask true the reverse.
	 */
	public static Bitmap applyColorKeyMask(Bitmap backgroundBitmap, Bitmap overlayBitmap, boolean invertMask, int alpha) {
		Bitmap tmpBitmap;
		Bitmap tmpMask;
		Bitmap mbm = null;
		try {
			tmpBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			tmpMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			tmpBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			tmpMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return mbm; }

		final int colorKey = invertMask ? Color.BLACK : Color.WHITE;//Pixels of this color become transparent

		//Convert the image to grayscale.
		Canvas canvas = new Canvas(tmpBitmap);
		// After setSaturation(0) the red, green and blue of each pixel are equal, so the
		// comparison below compares gray levels.
		ColorMatrix grayMatrix = new ColorMatrix();
		grayMatrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		// Pixels are read row by row into one flat array, so the comparison also runs from the
		// last pixel of one row into the first of the next.
		int srcPixels[] = new int[canvasHeight*canvasWidth];
		tmpBitmap.getPixels(srcPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		tmpMask.setPixels(srcPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		//Start values never equal a channel, so the first pixel always counts as a change
		int blue = Color.BLUE;
		int green = Color.GREEN;
		int red = Color.RED;
		// The reference color is updated on every change and left alone on a repeat, so it always
		// holds the previous pixel's color. Grays 10, 10, 10, 12, 12 give white, black, black,
		// white, black.
		for(int i=0; i<canvasHeight*canvasWidth; i++){//Pixels equal to the previous change become black, changes become white
			if((red==Color.red(srcPixels[i])) && (green==Color.green(srcPixels[i])) && (blue==Color.blue(srcPixels[i]))){
				srcPixels[i] = Color.BLACK;
			}
			else{
				red = Color.red(srcPixels[i]);
				green = Color.green(srcPixels[i]);
				blue = Color.blue(srcPixels[i]);
				srcPixels[i] = Color.WHITE;
			}
		}
		// Writing the result into tmpMask and reading it back gives keyPixels the same black and
		// white values, which tmpBitmap then receives.
		tmpMask.setPixels(srcPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		paint.reset();
		int keyPixels[] = new int[canvasHeight*canvasWidth];
		tmpMask.getPixels(keyPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		tmpBitmap.setPixels(keyPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		//Set Alpha
		for (int i=0; i < canvasHeight*canvasWidth; i++) {
			// The comparison is on the whole ARGB value, so only opaque pure white or pure black
			// pixels match the key, and at this point every pixel is one of the two.
			if (keyPixels[i] == colorKey) {
				// Color.alpha(0) is the alpha byte of 0, which is 0, so the pixel becomes
				// 0x00000000, fully transparent.
				keyPixels[i] = Color.alpha(0);
			}
		}
		tmpBitmap.setPixels(keyPixels, 0, canvasWidth, 0, 0, canvasWidth, tmpBitmap.getHeight());
		paint.reset();
		// The mask goes through overlayBackdrop like the shape masks. DST_IN then keeps
		// overlayBitmap, the parameter rather than the static field it shadows, where the mask is
		// opaque.
		alphaMask = overlayBackdrop(tmpBitmap);
		canvas = new Canvas(mbm);
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return mbm;
	}


	/**
	 * Masks the image with text. The text is drawn in black on the scratch bitmap, or cut out of a
	 * white one when inverted, with the line layout, alignment, stroke and rotation of drawText,
	 * then applied through overlayBackdrop and DST_IN.
	 */
	public static Bitmap drawTextOverlay(Bitmap bitmap, String text, int offsetX, int offsetY, int textSize, Typeface type, int style, int rotation, int alignment, boolean inverted, int shadowRadius, int alpha) {
		// On Android this property is a single newline, and the split below skips exactly one
		// character past each separator.
		final String NEW_LINE_STRING = System.getProperty("line.separator");
		int n = 0;
		int x = canvasWidth/2 + offsetX;
		int y;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		if(inverted){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		switch (alignment){
			case 0:
				paint.setTextAlign(Paint.Align.LEFT);
				break;
			case 1:
				paint.setTextAlign(Paint.Align.CENTER);
				break;
			case 2:
				paint.setTextAlign(Paint.Align.RIGHT);
				break;
			default:
				paint.setTextAlign(Paint.Align.CENTER);
				break;
		}
		paint.setTypeface(type);
		if(style!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(style);
		//Handle multi line text
		List<String> items = new ArrayList<String>();
		// Text without a separator skips the split, leaving n at 0 and items empty, and is drawn
		// in a single call below.
		if(text.contains(NEW_LINE_STRING)){
			n=0;
			// Each pass moves the text before the first separator into items and keeps the rest.
			// For "a\nb\n" the items are a, b and a final empty line, with n = 2.
			while(text.contains(NEW_LINE_STRING)){//Split the text at every line separator
				items.add(text.substring(0, text.indexOf(NEW_LINE_STRING)));
				text = text.substring(text.indexOf(NEW_LINE_STRING)+1);
				n++;
			}
			items.add(text);
		}
		// ascent is negative and descent positive, so lineAdvance is negative; with an ascent of
		// −90 and a descent of 20 it is −70. The first baseline then sits 35 pixels below the
		// canvas middle plus offsetY, which roughly centers a single line vertically.
		final float lineAdvance = paint.descent() + paint.ascent();
		y = (int) (canvas.getHeight()/2 + offsetY - lineAdvance/2);
		canvas.save();
		// The canvas turns about the first line's anchor, so all lines rotate together as one
		// block around that point.
		canvas.rotate(rotation, x, y);
		if(n!=0){
			for(int cnt=0; cnt<=n; cnt++){
				canvas.drawText(items.get(cnt), x, y, paint);
				// Each further line goes 2 × |lineAdvance| lower, 140 pixels in the example above.
				// Lines stack downward from the centered first line rather than being centered as
				// a block.
				y = (int) (y - lineAdvance*2);
			}
		}
		else{
			canvas.drawText(text, x, y, paint);
		}
		canvas.restore();
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Draws a text onto a new canvas sized bitmap.
	 * @param text The text to be written, split into lines at the line separator
	 * @param offsetX Offset X from the center
	 * @param offsetY Offset Y from the center
	 * @param textSize Size of text
	 * @param type Typeface of text
	 * @param style Stroke width of text, 0 to fill it
	 * @param rotation Text slant in degrees
	 * @param alignment Alignment of text (0 left, 1 center, 2 right)
	 */
	public static Bitmap drawText(String text, int offsetX, int offsetY, int textSize, Typeface type, int style, int rotation, int alignment) {
		final String NEW_LINE_STRING = System.getProperty("line.separator");
		int n = 0;
		int x = canvasWidth/2 + offsetX;
		int y;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);} catch (Exception e) { return mbm; }
		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		// Unlike drawTextOverlay, this method draws in paintColor and returns the text layer
		// itself, without a mask.
		paint.setColor(paintColor);
		paint.setTextSize(textSize);
		switch (alignment){
			case 0:
				paint.setTextAlign(Paint.Align.LEFT);
				break;
			case 1:
				paint.setTextAlign(Paint.Align.CENTER);
				break;
			case 2:
				paint.setTextAlign(Paint.Align.RIGHT);
				break;
			default:
				paint.setTextAlign(Paint.Align.CENTER);
				break;
		}
		paint.setTypeface(type);
		if(style!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(style);
		//Handle multi line text
		List<String> items = new ArrayList<String>();
		if(text.contains(NEW_LINE_STRING)){
			n=0;
			while(text.contains(NEW_LINE_STRING)){//Split the text at every line separator
				items.add(text.substring(0, text.indexOf(NEW_LINE_STRING)));
				text = text.substring(text.indexOf(NEW_LINE_STRING)+1);
				n++;
			}
			items.add(text);
		}
		final float lineAdvance = paint.descent() + paint.ascent();
		y = (int) (canvas.getHeight()/2 + offsetY - lineAdvance/2);
		canvas.save();
		canvas.rotate(rotation, x, y);
		if(n!=0){
			for(int cnt=0; cnt<=n; cnt++){
				canvas.drawText(items.get(cnt), x, y, paint);
				y = (int) (y - lineAdvance*2);
			}
		}
		else{
			canvas.drawText(text, x, y, paint);
		}
		canvas.restore();
		return mbm;
	}


	/**
	 * Fills a part of the canvas bounded by a straight line, or by a curve through the given control point.
	 */
	public static Bitmap drawCornerCurve(int side, int controlX, int controlY) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }

		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		final Path path = new Path();
		path.reset();
		// Side 0 fills the triangle below the top-left to bottom-right diagonal, 1 the left half,
		// 2 the triangle above the top-right to bottom-left diagonal, and 3 the top half. Side 4
		// fills the triangle above the first diagonal, 5 the right half, 6 the triangle below the
		// second diagonal and 7 the bottom half. Other values fill nothing.
		switch (side) {
			case 0:
				path.moveTo(0, 0);
				// controlX and controlY are canvas coordinates of the quadratic control point, not
				// offsets, and (0, 0) means a straight edge. The curve bends toward the control
				// point without reaching it: on a 1000 × 1000 canvas, side 0 with control (200,
				// 800) moves the diagonal's midpoint to (350, 650).
				if(controlX == 0 && controlY == 0){
					path.lineTo(canvasWidth, canvasHeight);
				} else
					path.quadTo(controlX, controlY, canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 1:
				path.moveTo(0, 0);
				path.lineTo(centerX, 0);
				if(controlX == 0 && controlY == 0){
					path.lineTo(centerX, canvasHeight);
				} else
					path.quadTo(controlX, controlY, centerX, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 2:
				path.moveTo(0, 0);
				path.lineTo(canvasWidth, 0);
				if(controlX == 0 && controlY == 0){
					path.lineTo(0, canvasHeight);
				} else
					path.quadTo(controlX, controlY, 0, canvasHeight);
				break;
			case 3:
				path.moveTo(0, 0);
				path.lineTo(canvasWidth, 0);
				path.lineTo(canvasWidth, centerY);
				if(controlX == 0 && controlY == 0){
					path.lineTo(0, centerY);
				} else
					path.quadTo(controlX, controlY, 0, centerY);
				break;
			case 4:
				path.moveTo(0, 0);
				if(controlX == 0 && controlY == 0){
					path.lineTo(canvasWidth, canvasHeight);
				} else
					path.quadTo(controlX, controlY, canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			case 5:
				path.moveTo(centerX, 0);
				if(controlX == 0 && controlY == 0){
					path.lineTo(centerX, canvasHeight);
				} else
					path.quadTo(controlX, controlY, centerX, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			case 6:
				path.moveTo(canvasWidth, 0);
				if(controlX == 0 && controlY == 0){
					path.lineTo(0, canvasHeight);
				} else
					path.quadTo(controlX, controlY, 0, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				break;
			case 7:
				path.moveTo(0, centerY);
				if(controlX == 0 && controlY == 0){
					path.lineTo(canvasWidth, centerY);
				} else
					path.quadTo(controlX, controlY, canvasWidth, centerY);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			default:
				break;
		}
		path.close();
		canvas.drawPath(path, paint);
		return mbm;
	}


	/**
	 * Draws a rounder heart from four quadratic curves around the canvas center plus the offsets.
	 * The bottom tip is 2 heights below the center, the dip between the lobes 1.45 heights above
	 * it, and the lobes end 2 heights to each side. heartHeight 50 puts the tip 100 pixels below
	 * the center and the dip 72.5 above it.
	 */
	public static Bitmap drawSoftHeart(final int offsetX, final int offsetY, int borderWidth, final int heartHeight, final int rotation) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }

		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		path.reset();
		path.moveTo(centerX, centerY+2f*heartHeight);
		path.quadTo(centerX-2.2f*heartHeight, centerY+1f*heartHeight, centerX-2.0f*heartHeight, centerY-0.8f*heartHeight);
		path.quadTo(centerX-1.6f*heartHeight, centerY-2.5f*heartHeight, centerX, centerY-1.45f*heartHeight);
		path.quadTo(centerX+1.6f*heartHeight, centerY-2.5f*heartHeight, centerX+2.0f*heartHeight, centerY-0.8f*heartHeight);
		path.quadTo(centerX+2.2f*heartHeight, centerY+1f*heartHeight, centerX, centerY+2f*heartHeight);
		path.close();
		if(rotation!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);
		return mbm;
	}


	/**
	 * Draws the stripes of applyRepeatedStripesGlow in paintColor and returns them directly, with
	 * the same alignments, spacing and back-and-forth placement of the copies.
	 */
	public static Bitmap drawRepeatedStripes(int offsetX, int offsetY, int borderWidth, int alignment, int borderRepeats, int borderDistance) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		path.reset();
		float tx = 0;
		float ty = 0;
		float padding = borderWidth * (borderDistance/10f + 1f);
		if(alignment==0){
			path.moveTo(0, 0);
			path.lineTo(canvasWidth, canvasHeight);
			tx = -padding; ty = padding;
		}
		if(alignment==1){
			path.moveTo(centerX+offsetX, 0);
			path.lineTo(centerX+offsetX, canvasHeight);
			tx = padding;
		}
		if(alignment==2){
			path.moveTo(canvasWidth, 0);
			path.lineTo(0, canvasHeight);
			ty = padding; tx = padding;
		}
		if(alignment==3){
			path.moveTo(0, centerY+offsetY);
			path.lineTo(canvasWidth, centerY+offsetY);
			ty = padding;
		}

		canvas.drawPath(path, paint);
		if(borderRepeats!=1){
			final Matrix mat = new Matrix();
			mat.setTranslate(tx, ty);
			boolean negate = true;
			//Move the same path back and forth, each time further, and draw it again
			for (int x = 0; x < borderRepeats; x++) {
				if(negate){ mat.setTranslate(x*tx, x*ty); negate=false;} else {mat.setTranslate(-x*tx, -x*ty); negate=true;}
				path.transform(mat);
				canvas.drawPath(path, paint);
			}
		}
		return mbm;
	}


	/**
	 * Scales a bitmap down so that its longer side does not exceed the given size.
	 * @param bitmap The bitmap to resize
	 * @param size The size to reach.
	 * @return the scaled bitmap, the given one when it is small enough, or null for a null bitmap.
	 */
	public static Bitmap scaleToFit(Bitmap bitmap, int size){
		if(bitmap == null) {
			bitmap = null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float aspectRatio = (float) width / height;
			// A 4000 × 3000 image with size 1000 has an aspect of 1.333 and becomes 1000 × 750,
			// and a 3000 × 4000 one becomes 750 × 1000. Non-square images smaller than size come
			// back as the same object. A longer side exactly equal to size is still rescaled, with
			// the other side recomputed from the aspect.
			if (width > height) {
				if(width >= size){
					bitmap = Bitmap.createScaledBitmap(bitmap, size, (int) (size / aspectRatio), true);
				}
			} else if (height > width) {
				if(height >= size){
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) (size * aspectRatio), size, true);
				}
			} else if(width <= size && height <= size){
				// A square image no larger than size is passed through createScaledBitmap at its
				// own size; a larger square becomes size × size.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
			}
		}
		return bitmap;
	}


	/**
	 * Fades the image along a straight line. The mask runs from transparent at the start point to
	 * opaque black at the end point, using the direction table of applyColorTint, so the image is
	 * hidden at the start and fully kept at the end, scaled by alpha. Orientation 0 hides the top
	 * edge and keeps the bottom edge.
	 */
	public static Bitmap applyLinearGradientMask(Bitmap backgroundBitmap, int alpha, int orientation) {
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		int color1 = Color.BLACK;
		int color2 = Color.TRANSPARENT;
		int posX1;
		int posY1 = 0;
		int posX2 = canvasWidth;
		int posY2 = canvasHeight;

		switch (orientation) {
			case 0:
				posX1 = 0; posY1 = 0;
				posX2 = 0; posY2 = canvasHeight;
				break;
			case 1:
				posX1 = canvasWidth; posY1 = 0;
				posX2 = 0; posY2 = canvasHeight;
				break;
			case 2:
				posX1 = canvasWidth; posY1 = 0;
				posX2 = 0; posY2 = 0;
				break;
			case 3:
				posX1 = canvasWidth; posY1 = canvasHeight;
				posX2 = 0; posY2 = 0;
				break;
			case 4:
				posX1 = 0; posY1 = canvasHeight;
				posX2 = 0; posY2 = 0;
				break;
			case 5:
				posX1 = 0; posY1 = canvasHeight;
				posX2 = canvasWidth; posY2 = 0;
				break;
			case 6:
				posX1 = 0; posY1 = 0;
				posX2 = canvasWidth; posY2 = 0;
				break;
			case 7:
				posX1 = 0; posY1 = 0;
				posX2 = canvasWidth; posY2 = canvasHeight;
				break;
			default:
				posX1 = 0;
				break;
		}
		// The transparent color is passed first, so the start point of each orientation is where
		// the image disappears.
		paint.setShader(new LinearGradient(posX1, posY1, posX2, posY2, color2, color1, Shader.TileMode.MIRROR));
		canvas.drawPaint(paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the regions of drawCornerCurve. offsetX and offsetY here are the
	 * control point's canvas coordinates, not offsets from the center, and (0, 0) keeps the edge
	 * straight; shadowRadius blurs that edge.
	 */
	public static Bitmap applyCornerCurveGlow(Bitmap bitmap, int alignment, int offsetX, int offsetY, int shadowRadius, int alpha) {
		int centerX = canvasWidth/2;
		int centerY = canvasHeight/2;
		Bitmap mbm = null;
		Bitmap result = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		final Path path = new Path();
		path.reset();
		//Straight line without a control point, else a curve through it
		switch (alignment) {
			case 0:
				path.moveTo(0, 0);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(canvasWidth, canvasHeight);
				} else
					path.quadTo(offsetX, offsetY, canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 1:
				path.moveTo(0, 0);
				path.lineTo(centerX, 0);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(centerX, canvasHeight);
				} else
					path.quadTo(offsetX, offsetY, centerX, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			case 2:
				path.moveTo(0, 0);
				path.lineTo(canvasWidth, 0);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(0, canvasHeight);
				} else
					path.quadTo(offsetX, offsetY, 0, canvasHeight);
				break;
			case 3:
				path.moveTo(0, 0);
				path.lineTo(canvasWidth, 0);
				path.lineTo(canvasWidth, centerY);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(0, centerY);
				} else
					path.quadTo(offsetX, offsetY, 0, centerY);
				break;
			case 4:
				path.moveTo(0, 0);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(canvasWidth, canvasHeight);
				} else
					path.quadTo(offsetX, offsetY, canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			case 5:
				path.moveTo(centerX, 0);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(centerX, canvasHeight);
				} else
					path.quadTo(offsetX, offsetY, centerX, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(canvasWidth, 0);
				break;
			case 6:
				path.moveTo(canvasWidth, 0);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(0, canvasHeight);
				} else
					path.quadTo(offsetX, offsetY, 0, canvasHeight);
				path.lineTo(canvasWidth, canvasHeight);
				break;
			case 7:
				path.moveTo(0, centerY);
				if(offsetX == 0 && offsetY == 0){
					path.lineTo(canvasWidth, centerY);
				} else
					path.quadTo(offsetX, offsetY, canvasWidth, centerY);
				path.lineTo(canvasWidth, canvasHeight);
				path.lineTo(0, canvasHeight);
				break;
			default:
				break;
		}
		path.close();
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Masks the image with the heart of drawSoftHeart, with the inverted and shadow options of
	 * applyPolygonGlow.
	 */
	public static Bitmap applySoftHeartGlow(Bitmap bitmap, final int offsetX, final int offsetY, int borderWidth, final int heartHeight, final int rotation, boolean invertedHeart, int shadowRadius, int alpha) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		Bitmap result = null;
		try {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedHeart){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

		paint.setColor(Color.BLACK);

		if(borderWidth!=0) paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);

		final Path path = new Path();
		path.reset();
		path.moveTo(centerX, centerY+2f*heartHeight);
		path.quadTo(centerX-2.2f*heartHeight, centerY+1f*heartHeight, centerX-2.0f*heartHeight, centerY-0.8f*heartHeight);
		path.quadTo(centerX-1.6f*heartHeight, centerY-2.5f*heartHeight, centerX, centerY-1.45f*heartHeight);
		path.quadTo(centerX+1.6f*heartHeight, centerY-2.5f*heartHeight, centerX+2.0f*heartHeight, centerY-0.8f*heartHeight);
		path.quadTo(centerX+2.2f*heartHeight, centerY+1f*heartHeight, centerX, centerY+2f*heartHeight);
		path.close();
		if(rotation!=0){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, centerX, centerY);
			path.transform(matrix);
		}

		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Splits the background into black and white by brightness and uses one of the two as a mask
	 * for the overlay. With invertMask false the black pixels turn transparent, so the overlay
	 * shows where the background is bright; with invertMask true it shows where the background is
	 * dark.
	 */
	public static Bitmap applyInvertedMask(Bitmap backgroundBitmap, Bitmap overlayBitmap, boolean invertMask, int alpha) {
		Bitmap tmpBitmap;
		Bitmap tmpMask;
		Bitmap mbm = null;
		try {
			tmpBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			tmpMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			tmpBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			tmpMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return mbm; }

		final int colorKey = invertMask ? Color.WHITE : Color.BLACK;//Pixels of this color become transparent
		//Convert the image to grayscale, then push every gray to black or white
		Canvas canvas = new Canvas(tmpBitmap);
		ColorMatrix thresholdMatrix = new ColorMatrix();
		thresholdMatrix.setSaturation(0);
		// Applied after the gray conversion, this matrix gives 255 × gray + alpha − 32640 per
		// channel. For an opaque pixel that is 255 × (gray − 127): gray 127 or lower clamps to 0,
		// and gray 128 or higher clamps to 255.
		thresholdMatrix.postConcat(new ColorMatrix(new float[]{
		255, 0, 0, 1, -32640,
		0, 255, 0, 1, -32640,
		0, 0, 255, 1, -32640,
		0, 0, 0, 1, 0}));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(thresholdMatrix));
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		paint.reset();
		int srcPixels[] = new int[canvasHeight*canvasWidth];
		tmpBitmap.getPixels(srcPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
		tmpMask.setPixels(srcPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);

		//Set Alpha
		for (int i=0; i < canvasHeight*canvasWidth; i++) {
			// Only pixels equal to the whole ARGB key match. A partly transparent background pixel
			// keeps its alpha through the matrix, so it never equals the key and stays in the
			// mask.
			if (srcPixels[i] == colorKey) {
				srcPixels[i] = Color.alpha(0);
			}
		}

		tmpMask.setPixels(srcPixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);

		paint.reset();
		// Here the mask is tmpMask, and overlayBitmap is the parameter, which shadows the static
		// field.
		alphaMask = overlayBackdrop(tmpMask);
		canvas = new Canvas(mbm);
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return mbm;
	}


	/**
	 * Scales the image to cover the canvas, merges it with the previous background and keeps the result as {@link #cutoutMask}.
	 */
	public static void cacheCutoutMask(final Bitmap initialBitmap) {
		Bitmap mbm;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return; }
		// If no bitmap could be allocated, the method has already returned without touching
		// backgroundBitmap or cutoutMask.
		int offsetX = 0;
		int offsetY = 0;
		final int height = initialBitmap.getHeight();
		final int width = initialBitmap.getWidth();
		int tmpWidth;
		int tmpHeight;
		// Same cover scaling as overlayMaskedBitmap: the image is fitted to one canvas side and
		// centered on the other.
		if (canvasWidth < canvasHeight) {//Portrait canvas: fit the height and center horizontally
			tmpWidth = (int) (((float) canvasHeight / height) * width);
			tmpHeight = canvasHeight;
			offsetX = -((tmpWidth - canvasWidth)/2);
		}else{
			if (height > width)
			{//Portrait image: fit the width
				tmpHeight = (int) (height * ((float) canvasWidth / width));
				tmpWidth = canvasWidth;
			}else {//Fit the height and center horizontally
				tmpWidth = (int) (((float) canvasHeight / height) * width);
				tmpHeight = canvasHeight;
				offsetX = -((tmpWidth - canvasWidth)/2);
			}
			offsetY = -((tmpHeight - canvasHeight)/2);//Center vertically
		}
		// The scaled image goes through overlayWithPreviousBackground, and the merged result becomes the
		// next backgroundBitmap, so backgrounds build up from call to call.
		backgroundBitmap = overlayWithPreviousBackground(Bitmap.createScaledBitmap(initialBitmap, tmpWidth, tmpHeight, true), tmpWidth, tmpHeight);
		// The merged background, which can be larger than the canvas, is drawn into a canvas-sized
		// bitmap at the centering offsets, so cutoutMask matches the canvas size at the time of
		// this call, which is the size overlayBackdrop draws it at.
		new Canvas(mbm).drawBitmap(backgroundBitmap, offsetX, offsetY, null);
		cutoutMask = mbm;
	}


	/**
	 * Draws the lines of applyGridLinesGlow in paintColor, with the same codes and the same
	 * grouping of the rotation condition, so only codes 0 and 2 turn.
	 */
	public static Bitmap drawGridLines(int borderWidth, int alignment, int rotation) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		path.reset();
		//The alignment code lists the lines to draw: 0 and 2 diagonals, 1 vertical, 3 horizontal
		if(alignment==0 || alignment==13 || alignment==123 || alignment==134 || alignment==1234){
			path.moveTo(0, 0);
			path.lineTo(canvasWidth, canvasHeight);
		}
		if(alignment==1 || alignment==24 || alignment==123 || alignment==1234){
			path.moveTo(centerX, 0);
			path.lineTo(centerX, canvasHeight);
		}
		if(alignment==2 || alignment==13 || alignment==123 || alignment==134 || alignment==1234){
			path.moveTo(canvasWidth, 0);
			path.lineTo(0, canvasHeight);
		}
		if(alignment==3 || alignment==24 || alignment==134 || alignment==1234){
			path.moveTo(0, centerY);
			path.lineTo(canvasWidth, centerY);
		}
		if(rotation!=0 && alignment==0 || alignment==2){
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, centerX, centerY);
			path.transform(matrix);
		}
		canvas.drawPath(path, paint);

		return mbm;
	}


	/**
	 * Draws evenly spaced lines from one canvas edge toward the middle, one every borderDistance +
	 * borderWidth pixels, for example every 25 pixels with distance 20 and width 5. Alignment 0
	 * grows up from the bottom edge, 1 right from the left edge, 2 down from the top edge and 3
	 * left from the right edge; offsetY or offsetX moves where the lines stop.
	 */
	public static Bitmap drawDashedGrid(int alignment, int offsetX, int offsetY, int borderDistance, int borderWidth) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		final Path path = new Path();
		path.reset();
		switch (alignment) {
			case 0:
				// The loop runs canvasWidth times whatever the spacing, so most lines fall past
				// the right edge and are clipped, and a spacing of 0 stacks them all at x 0. Lines
				// end at canvasHeight − centerY + offsetY: on a 1000-high canvas with offsetY 0
				// they run from 1000 up to 500.
				for(int i=0; i<canvasWidth; i++){
					path.moveTo(i*(borderDistance+borderWidth), canvasHeight);
					path.lineTo(i*(borderDistance+borderWidth), canvasHeight-centerY+offsetY);
				}
				break;
			case 1:
				for(int i=0; i<canvasHeight; i++){
					path.moveTo(0, i*(borderDistance+borderWidth));
					path.lineTo(centerX+offsetX, i*(borderDistance+borderWidth));
				}
				break;
			case 2:
				for(int i=0; i<canvasWidth; i++){
					path.moveTo(i*(borderDistance+borderWidth), 0);
					path.lineTo(i*(borderDistance+borderWidth), centerY+offsetY);
				}
				break;
			case 3:
				for(int i=0; i<canvasHeight; i++){
					path.moveTo(canvasWidth, i*(borderDistance+borderWidth));
					path.lineTo(canvasWidth-centerX+offsetX, i*(borderDistance+borderWidth));
				}
				break;
			default:
				break;
		}
		canvas.drawPath(path, paint);
		return mbm;
	}


	/**
	 * Sets the canvas size to the size of the given bitmap and returns a copy with the given saturation.
	 */
	public static Bitmap applySaturation(Bitmap bitmap, int saturation) {
		// Every other method sizes its bitmaps from canvasWidth and canvasHeight, and in this
		// class only this method sets them. Until it runs both are 0. Bitmap.createBitmap rejects
		// a zero size, so the other methods then return null.
		// adjustBrightness alone sizes its result from the bitmap it is given.
		canvasWidth = bitmap.getWidth();
		canvasHeight = bitmap.getHeight();
		Bitmap mbm;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { e.printStackTrace(); return null; }
		Canvas canvas = new Canvas(mbm);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// setSaturation takes 0 for gray, 1 for the unchanged image and values above 1 for
		// stronger colors; the int parameter allows only whole steps.
		cm.setSaturation(saturation);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return mbm;
	}


	/**
	 * Merges a new {@link Bitmap} with the previous background bitmap, both centered on each other.
	 * Without a previous background the given bitmap is returned as it is.
	 * @param bitmap The given {@link Bitmap} to augment.
	 * @param currentWidth The width of the given bitmap.
	 * @param currentHeight The height of the given bitmap.
	 * @return The provided bitmap, a new {@link Bitmap} with both combined, or null if it could not be created.
	 */
	public static Bitmap overlayWithPreviousBackground(final Bitmap bitmap, final int currentWidth, final int currentHeight) {
		int tmpLeft = 0;
		int tmpTop = 0;
		Bitmap mbm;
		// The allocation happens before the null check, so a failed allocation returns null even
		// on a first call.
		try {mbm = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return null; }
		// The first call returns the new image itself and only records its size. backgroundBitmap
		// is not set here; the caller assigns the return value to it.
		if(backgroundBitmap==null){
			prevWidth = currentWidth;
			prevHeight = currentHeight;
			return bitmap;
		}
		else
		{
			if((prevWidth != currentWidth) || (prevHeight != currentHeight)){
				// Centers the old background on the new image: a previous 1200 × 900 and a new
				// 1000 × 800 give tmpLeft −100 and tmpTop −50, and a smaller previous image gets
				// positive offsets.
				tmpLeft = -((prevWidth - currentWidth)/2);
				tmpTop = -((prevHeight - currentHeight)/2);
			}
			prevWidth = currentWidth;
			prevHeight = currentHeight;
			final Paint paint = new Paint();
			final Canvas canvas = new Canvas(mbm);
			canvas.drawBitmap(backgroundBitmap, tmpLeft, tmpTop, null);
			// DARKEN keeps the lower value per channel where both images are opaque, so the dark
			// areas of every image stay in the merged background, and later calls there can only
			// darken it.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return mbm;
		}
	}


	/**
	 * Masks the image with the edge lines of drawDashedGrid, each of random length, reaching at
	 * most half the canvas from its edge and moved by offsetX or offsetY; invertedGrid and
	 * shadowRadius work as in applyPolygonGlow.
	 */
	public static Bitmap applyJitteredGrid(Bitmap bitmap, int borderWidth, int alignment, int offsetX, int offsetY, int borderDistance, boolean invertedGrid, int shadowRadius, int alpha) {
		final int centerX = canvasWidth/2;
		final int centerY = canvasHeight/2;
		Bitmap mbm = null;
		Bitmap result = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();

		if(invertedGrid){
			canvas.drawColor(Color.WHITE);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else
		if(shadowRadius!=0) paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		Random rand = new Random();
		final Path path = new Path();
		path.reset();
		//Rows of lines with random lengths, spaced by borderDistance
		switch (alignment) {
			case 0:
				for(int i=0; i<canvasWidth; i++){
					path.moveTo(i*(borderDistance+borderWidth), canvasHeight);
					// nextInt(centerY) gives 0 to centerY − 1, so on a 1000-high canvas each
					// bottom line ends between y 501 and 1000, plus offsetY. A canvas one pixel
					// high makes centerY 0, and nextInt then throws IllegalArgumentException.
					path.lineTo(i*(borderDistance+borderWidth), canvasHeight-rand.nextInt(centerY)+offsetY);
				}
				break;
			case 1:
				for(int i=0; i<canvasHeight; i++){
					path.moveTo(0, i*(borderDistance+borderWidth));
					path.lineTo(rand.nextInt(centerX)+offsetX, i*(borderDistance+borderWidth));
				}
				break;
			case 2:
				for(int i=0; i<canvasWidth; i++){
					path.moveTo(i*(borderDistance+borderWidth), 0);
					path.lineTo(i*(borderDistance+borderWidth), rand.nextInt(centerY)+offsetY);
				}
				break;
			case 3:
				for(int i=0; i<canvasHeight; i++){
					path.moveTo(canvasWidth, i*(borderDistance+borderWidth));
					path.lineTo(canvasWidth-rand.nextInt(centerX)+offsetX, i*(borderDistance+borderWidth));
				}
				break;
			default:
				break;
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	public static Bitmap drawCircleDot(int offsetX, int offsetY, int radius) {
		final int centerX = canvasWidth/2 + offsetX;
		final int centerY = canvasHeight/2 + offsetY;
		Bitmap mbm = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return mbm; }
		final Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setColor(paintColor);
		// radius is divided by 5 in integer arithmetic: 12 gives a dot of radius 2, and anything
		// below 5 gives 0, which draws nothing.
		canvas.drawCircle(centerX, centerY, radius/5, paint);
		return mbm;
	}


	/**
	 * Keeps the image everywhere except where cutoutMask is opaque, scaled by alpha. The mask
	 * starts fully black, so after overlayBackdrop only cutoutMask removes alpha; with no cutout
	 * the result is the image at the given alpha, cropped to the canvas.
	 */
	public static Bitmap applyCutoutMask(Bitmap bitmap, int alpha) {
		Bitmap mbm = null;
		Bitmap result = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		new Canvas(mbm).drawColor(Color.BLACK);
		final Paint paint = new Paint();
		alphaMask = overlayBackdrop(mbm);
		final Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Merges a new overlay with the previous overlay, both centered on each other.
	 * Without a previous overlay the given bitmap is returned as it is.
	 */
	public static Bitmap overlayWithPreviousOverlay(Bitmap bitmap, final int currentWidth, final int currentHeight) {
		int tmpLeft = 0;
		int tmpTop = 0;
		Bitmap mbm;
		try {mbm = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { mbm = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.RGB_565); } catch (Exception e) { return null; }
		// On the first call the overlay is returned unmerged and only its size is recorded;
		// overlayMaskedBitmap stores the return value in overlayBitmap.
		if(overlayBitmap==null){
			prevOverlayWidth = currentWidth;
			prevOverlayHeight = currentHeight;
			return bitmap;
		}
		else
		{
			if((prevOverlayWidth != currentWidth) || (prevOverlayHeight != currentHeight)){
				// Same centring as overlayWithPreviousBackground. A previous 1200 x 1200 and a new 1000
				// x 1000 give -100 on both axes.
				tmpLeft = -((prevOverlayWidth - currentWidth)/2);
				tmpTop = -((prevOverlayHeight - currentHeight)/2);
			}
			prevOverlayWidth = currentWidth;
			prevOverlayHeight = currentHeight;
			final Paint paint = new Paint();
			final Canvas canvas = new Canvas(mbm);
			// The old overlay goes down first and the new one is darkened over it at the origin,
			// so the result has the new overlay's size.
			canvas.drawBitmap(overlayBitmap, tmpLeft, tmpTop, null);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return mbm;
		}
	}


	/**
	 * Keeps the image only along horizontal 3-pixel lines every 15 pixels, scaled by alpha. The
	 * loop runs canvasHeight times, so only about canvasHeight / 15 lines fall inside the canvas:
	 * 100 visible lines on a 1500-high canvas.
	 */
	public static Bitmap drawHorizontalLines(Bitmap bitmap, int alpha) {
		Bitmap mbm = null;
		Bitmap result = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLACK);
		final Path path = new Path();
		path.reset();
		for (int y=0; y < canvasHeight; y++) {
			path.moveTo(0, (y*15));
			path.lineTo(canvasWidth, (y*15));
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}


	/**
	 * Keeps the image only along a square grid of 3-pixel lines at every multiple of 100 pixels,
	 * starting 100 pixels from the top and left edges. As in drawHorizontalLines, the loops run
	 * far past the canvas, and the lines beyond it are clipped.
	 */
	public static Bitmap drawGridPattern(final Bitmap bitmap, int alpha) {
		Bitmap mbm = null;
		Bitmap result = null;
		try {mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			mbm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
			result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		} catch (Exception e) { return result; }
		Canvas canvas = new Canvas(mbm);
		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLACK);
		final Path path = new Path();
		path.reset();
		for (int y=1; y < canvasHeight; y++) {
			path.moveTo(0, (y*100));
			path.lineTo(canvasWidth, (y*100));
		}
		for (int x=1; x < canvasWidth; x++) {
			path.moveTo((x*100), 0);
			path.lineTo((x*100), canvasHeight);
		}
		canvas.drawPath(path, paint);
		paint.reset();
		alphaMask = overlayBackdrop(mbm);
		canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		paint.setAlpha(alpha);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(alphaMask, 0, 0, paint);
		return result;
	}
}
