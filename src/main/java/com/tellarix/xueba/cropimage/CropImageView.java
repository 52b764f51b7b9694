package com.tellarix.xueba.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop frame over it. The frame starts as a centred
 * square; dragging inside it moves it, dragging one of its corners resizes it, and it always
 * stays on the picture. rotateImage turns the picture itself, getCroppedImage returns the framed
 * part at the picture's own resolution.
 */
public class CropImageView extends View {
	Bitmap bitmap;
	/** The frame, in the bitmap's pixels. */
	final RectF crop = new RectF();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	final Paint shade = new Paint(), frame = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both are in screen pixels: a 24 dp corner touch radius and a 40 dp smallest frame side.
	 */
	final float handle, minSide;
	/** What a drag does: -1 nothing, 0 moves the frame, 1..4 moves the corner TL, TR, BR, BL. */
	int dragging = -1;
	float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		handle = 24 * d;
		minSide = 40 * d;
		shade.setColor(0x99000000);
		frame.setColor(0xFFFFFFFF);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(2 * d);
	}

	public void setImageBitmap(Bitmap bmp) {
		bitmap = bmp;
		resetCrop();
	}

	/** Turns the picture by the degrees (90: clockwise) and puts a new frame on it. */
	public void rotateImage(int degrees) {
		if (bitmap == null)
			return;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		// The old frame's coordinates no longer fit the turned picture, so a new frame is made.
		resetCrop();
	}

	/** The framed part of the picture; null when there is no picture. */
	public Bitmap getCroppedImage() {
		if (bitmap == null)
			return null;
		// Frame edges are rounded to whole pixels and kept inside the bitmap. createBitmap needs a
		// width and height of at least 1, hence the max.
		int x = Math.max(0, Math.round(crop.left)), y = Math.max(0, Math.round(crop.top));
		int w = Math.min(bitmap.getWidth() - x, Math.round(crop.width()));
		int h = Math.min(bitmap.getHeight() - y, Math.round(crop.height()));
		return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
	}

	void resetCrop() {
		if (bitmap != null) {
			// The frame side is 80% of the shorter side: 1000x600 gives 480, with the frame at
			// (260, 60)-(740, 540).
			float w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h) * 0.8f;
			crop.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		}
		invalidate();
	}

	/** Pixels on screen per bitmap pixel (the picture fits the view), 0 before layout. */
	float scale() {
		if (bitmap == null || getWidth() == 0)
			return 0;
		float aw = getWidth() - getPaddingLeft() - getPaddingRight(), ah = getHeight() - getPaddingTop() - getPaddingBottom();
		// The max keeps padding wider than the view from giving a negative scale; 0 means nothing
		// is drawn and touches are ignored.
		return Math.max(0, Math.min(aw / bitmap.getWidth(), ah / bitmap.getHeight()));
	}

	float left(float s) {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmap.getWidth() * s) / 2;
	}

	float top(float s) {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight() * s) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float s = scale();
		if (s == 0)
			return;
		float l = left(s), t = top(s);
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(l, t);
		canvas.drawBitmap(bitmap, m, paint);
		RectF img = new RectF(l, t, l + bitmap.getWidth() * s, t + bitmap.getHeight() * s);
		RectF c = new RectF(l + crop.left * s, t + crop.top * s, l + crop.right * s, t + crop.bottom * s);
		// These four bands around the frame shade the picture without overlapping each other.
		canvas.drawRect(img.left, img.top, img.right, c.top, shade);
		canvas.drawRect(img.left, c.bottom, img.right, img.bottom, shade);
		canvas.drawRect(img.left, c.top, c.left, c.bottom, shade);
		canvas.drawRect(c.right, c.top, img.right, c.bottom, shade);
		canvas.drawRect(c, frame);
		// The corner marks are a third of the touch radius; the radius itself is larger so corners
		// are easy to hit.
		float k = handle / 3;
		for (float[] p : new float[][] { { c.left, c.top }, { c.right, c.top }, { c.right, c.bottom }, { c.left, c.bottom } })
			canvas.drawRect(p[0] - k / 2, p[1] - k / 2, p[0] + k / 2, p[1] + k / 2, frame);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float s = scale();
		if (s == 0)
			return false;
		// touch point in bitmap pixels
		float x = (e.getX() - left(s)) / s, y = (e.getY() - top(s)) / s, r = handle / s;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = -1;
			float[][] corners = { { crop.left, crop.top }, { crop.right, crop.top }, { crop.right, crop.bottom }, { crop.left, crop.bottom } };
			// There is no break, so when a small frame puts corners within reach of each other,
			// the last corner matched wins.
			for (int i = 0; i < 4; i++)
				if (Math.abs(x - corners[i][0]) <= r && Math.abs(y - corners[i][1]) <= r)
					dragging = i + 1;
			if (dragging < 0 && crop.contains(x, y))
				dragging = 0;
			lastX = x;
			lastY = y;
			if (dragging >= 0 && getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// A touch outside the frame is not taken, so the rest of that gesture does not come
			// here.
			return dragging >= 0;
		case MotionEvent.ACTION_MOVE:
			if (dragging >= 0) {
				// The smallest side is converted to bitmap pixels, so it stays 40 dp on screen at
				// any scale.
				drag(x - lastX, y - lastY, minSide / s);
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		// Up, cancel and any other action, including a second finger, end the drag.
		default:
			dragging = -1;
			return true;
		}
	}

	/** Moves the frame or one corner by dx, dy bitmap pixels, keeping it on the picture and at least min wide and high. */
	void drag(float dx, float dy, float min) {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		// On a picture smaller than min, the frame may shrink to the picture's shorter side.
		min = Math.min(min, Math.min(w, h));
		if (dragging == 0) {
			// The shift is cut so the whole frame stays on the picture.
			dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
			dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
			crop.offset(dx, dy);
			return;
		}
		// Corners 1 and 4 move the left edge and 2 and 3 the right, never closer than min to the
		// opposite edge.
		if (dragging == 1 || dragging == 4)
			crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
		else
			crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
		if (dragging == 1 || dragging == 2)
			crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
		else
			crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
	}
}
