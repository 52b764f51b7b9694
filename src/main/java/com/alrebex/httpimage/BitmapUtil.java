package com.alrebex.httpimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Bitmap helpers that return null instead of failing on a bad file or on low memory. */
public class BitmapUtil {
	/** Decodes of a whole picture are kept under about 4 megapixels. */
	static final int MAX_PIXELS = 4 * 1024 * 1024;

	/** The bitmap transformed by the matrix (e.g. rotated); null when memory runs out. */
	public static Bitmap createBitmap(Bitmap src, Matrix matrix) {
		try {
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** The picture in the file, scaled down if large; null when it cannot be decoded. */
	public static Bitmap tryGetBitmap(String path) {
		return tryGetBitmap(path, -1, MAX_PIXELS);
	}

	/**
	 * The picture in the file, decoded at a power-of-two scale so that its shorter side stays at
	 * least minSideLength (-1: no bound) and its pixel count at most maxNumOfPixels (-1: no bound);
	 * null when it cannot be decoded.
	 */
	public static Bitmap tryGetBitmap(String path, int minSideLength, int maxNumOfPixels) {
		if (path == null || !new java.io.File(path).isFile())
			return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the size and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// A file that cannot be decoded as an image reports no positive size.
			if (opts.outWidth <= 0 || opts.outHeight <= 0)
				return null;
			opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, minSideLength, maxNumOfPixels);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * A power-of-two sample size: large enough for the pixel bound, and then as large as the
	 * short side allows while it stays at least minSideLength (-1 for either: no such bound).
	 */
	public static int computeSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
		int sample = 1;
		// Halve both sides until the pixel count fits; the long product cannot overflow. E.g.
		// 4000x3000 is 12M pixels, and sample 2 gives 3M, within 4M.
		while (maxNumOfPixels > 0 && (long) (w / sample) * (h / sample) > maxNumOfPixels)
			sample *= 2;
		// Then keep halving while the next halving still leaves the short side at least
		// minSideLength. E.g. short side 3000 and min 500: 1500 and 750 pass, 375 does not, so the
		// sample is 4.
		while (minSideLength > 0 && Math.min(w, h) / (sample * 2) >= minSideLength)
			sample *= 2;
		return sample;
	}

	/**
	 * A w x h picture of the file's image, centre-cropped and clipped to an oval (a round avatar
	 * when w == h); null when the file cannot be decoded.
	 */
	public static Bitmap toOvalBitmap(String path, int w, int h) {
		// The short side is kept at least max(w, h) when the file is that large, so the crop is
		// mostly scaled down rather than up.
		Bitmap src = tryGetBitmap(path, Math.max(w, h), MAX_PIXELS);
		if (src == null)
			return null;
		try {
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// The larger ratio makes the picture cover both sides, and the overflow is cut equally
			// from each end. E.g. 200x100 into 50x50: scale 0.5 gives 100x50, shifted by -25 in x.
			float scale = Math.max(w / (float) src.getWidth(), h / (float) src.getHeight());
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			m.postTranslate((w - src.getWidth() * scale) / 2f, (h - src.getHeight() * scale) / 2f);
			BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(m);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setShader(shader);
			new Canvas(out).drawOval(new RectF(0, 0, w, h), paint);
			return out;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
