package com.df.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view to look at a picture closely: it starts with the whole image fitted in the view,
 * pinch zooms (up to MAX_ZOOM times the fitted size), drags to pan within the image, double tap
 * zooms in at the finger or back to fitted, and a single tap is a click. Turning the picture is
 * done by setting a turned bitmap, which starts fitted again.
 */
public class TouchImageView extends ImageView {
	public static final float MAX_ZOOM = 4f;

	Matrix mMatrix = new Matrix();
	/** The zoom relative to the fitted size (1 = fitted). */
	float mZoom = 1f;
	/** The scale that fits the whole image in the view. */
	float mFitScale = 1f;
	ScaleGestureDetector mScaleDetector;
	GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		// setImageMatrix only takes effect with ScaleType.MATRIX.
		super.setScaleType(ScaleType.MATRIX);
		fit();
		setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Taking the down event is what makes the detector go on to report scrolls and
				// taps.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap waits out the double-tap time, so a double tap never
				// clicks as well.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin allows for float rounding when zooming back to the fitted size.
				if (mZoom > 1.01f) {
					fit();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// No panning while pinching: the pinch's focus point already moves the image.
				if (!mScaleDetector.isInProgress()) {
					panBy(-dx, -dy);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// A pinch or a zoomed image belongs to this view. At the fitted size a one-finger drag may
		// still go to a parent pager.
		if (event.getPointerCount() > 1 || mZoom > 1.01f) {
			// Panning or zooming: keep the parent from taking the gesture.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return true;
	}

	/** The zoom relative to the fitted size (1 = whole image in the view). */
	public float getCurrentZoom() {
		return mZoom;
	}

	/** True when the image is now wider than the view, so it can pan sideways. */
	public boolean hasHScrol() {
		// The 0.5 px margin keeps float rounding from counting as a scrollable edge.
		return imageWidth() * scale() > viewWidth() + 0.5f;
	}

	/** True when the image is now taller than the view. */
	public boolean hasVScrol() {
		return imageHeight() * scale() > viewHeight() + 0.5f;
	}

	/**
	 * Centres the view on a point of the image, given as fractions of its width and height
	 * (0.5, 0.5 is the middle), as far as the image edges allow.
	 */
	public void setScrollPosition(float focusX, float focusY) {
		float s = scale();
		float[] m = values();
		// For example, a view 1000 wide and an image 500 wide at scale 4 (2000 px) with focus 0.5
		// give 500 - 1000 = -500. clamp then keeps the value in [-1000, 0].
		m[Matrix.MTRANS_X] = viewWidth() / 2f - focusX * imageWidth() * s;
		m[Matrix.MTRANS_Y] = viewHeight() / 2f - focusY * imageHeight() * s;
		mMatrix.setValues(m);
		clamp();
		setImageMatrix(mMatrix);
	}

	/** Shows the whole image, centred. */
	public void fit() {
		if (mMatrix == null) {
			// Called by the ImageView constructor (an image from the layout), before this class is
			// set up: init() runs fit again.
			return;
		}
		mZoom = 1f;
		mMatrix.reset();
		if (imageWidth() > 0 && imageHeight() > 0 && viewWidth() > 0 && viewHeight() > 0) {
			// For example, a 1080x1920 view and a 2160x1080 image give min(0.5, 1.78) = 0.5. The
			// image is then 1080x540, with a top offset of (1920 - 540) / 2 = 690.
			mFitScale = Math.min(viewWidth() / imageWidth(), viewHeight() / imageHeight());
			mMatrix.setScale(mFitScale, mFitScale);
			mMatrix.postTranslate((viewWidth() - imageWidth() * mFitScale) / 2f,
					(viewHeight() - imageHeight() * mFitScale) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	void zoomBy(float factor, float focusX, float focusY) {
		// The zoom is kept in [1, MAX_ZOOM] and the factor is recomputed from it. At zoom 3.5, a
		// pinch of 2 gives zoom 4 and applies 4 / 3.5 ≈ 1.14, so the matrix scale stays mFitScale
		// * mZoom.
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		factor = zoom / mZoom;
		mZoom = zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		clamp();
		setImageMatrix(mMatrix);
	}

	void panBy(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		clamp();
		setImageMatrix(mMatrix);
	}

	/** Keeps the image over the view: centred along a side where it is smaller than the view. */
	void clamp() {
		float[] m = values();
		// Only scaling and translation are ever set, so the scale entries are the image's size
		// factors.
		float w = imageWidth() * m[Matrix.MSCALE_X];
		float h = imageHeight() * m[Matrix.MSCALE_Y];
		m[Matrix.MTRANS_X] = clampTrans(m[Matrix.MTRANS_X], viewWidth(), w);
		m[Matrix.MTRANS_Y] = clampTrans(m[Matrix.MTRANS_Y], viewHeight(), h);
		mMatrix.setValues(m);
	}

	static float clampTrans(float trans, float view, float content) {
		if (content <= view) {
			return (view - content) / 2f;
		}
		// When the content is larger than the view, no gap may show at either side. A view of 1000
		// and content of 1500 allow a translation from -500 to 0.
		return Math.max(view - content, Math.min(0, trans));
	}

	float[] values() {
		float[] m = new float[9];
		mMatrix.getValues(m);
		return m;
	}

	float scale() {
		return values()[Matrix.MSCALE_X];
	}

	float imageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	float imageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight();
	}

	float viewWidth() {
		// Padding is left out, so an unlaid view gives 0 and fit leaves the matrix at identity.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	float viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}
}
