package com.tellarix.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Media the server makes itself: placeholder pictures, scaled copies of uploads, content types. */
final class Media {
	private Media() {
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".gif"))
			return "image/gif";
		if (p.endsWith(".mp4") || p.endsWith(".3gp"))
			return p.contains("video") ? "video/mp4" : "audio/mp4";
		if (p.endsWith(".amr"))
			return "audio/amr";
		if (p.endsWith(".mp3"))
			return "audio/mpeg";
		if (p.endsWith(".wav"))
			return "audio/wav";
		if (p.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** A w x h JPEG: a plain colour picked from the label, with a lighter disc in the middle. */
	static byte[] placeholder(String label, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		float hue = (label.hashCode() & 0xffff) / 65536f;
		g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor(hue, 0.2f, 1f));
		int d = Math.min(w, h) / 2;
		g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		g.dispose();
		return write(img, "jpg");
	}

	/** A copy scaled to fit w x h (never enlarged); the bytes unchanged if they are no picture. */
	static byte[] scaled(byte[] data, int w, int h) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null)
				return data;
			double k = Math.min(1.0, Math.min(w / (double) src.getWidth(), h / (double) src.getHeight()));
			int tw = Math.max(1, (int) Math.round(src.getWidth() * k));
			int th = Math.max(1, (int) Math.round(src.getHeight() * k));
			BufferedImage dst = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, tw, th);
			g.drawImage(src, 0, 0, tw, th, null);
			g.dispose();
			return write(dst, "jpg");
		} catch (IOException | RuntimeException e) {
			return data;
		}
	}

	/** Whether the bytes decode as a picture. */
	static boolean isImage(byte[] data) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data)) != null;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private static byte[] write(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, format, bo);
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The update package when no real APK is given (system property xueba.apk, or putFile): a zip
	 * that names the version. It is not signed as the app, so the app refuses to install it.
	 */
	static byte[] placeholderApk(int version) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bo);
			zip.putNextEntry(new ZipEntry("VERSION"));
			zip.write(("versionCode=" + version + "\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The extension of an uploaded file name (lower case, letters and digits only), or dflt. */
	static String ext(String fileName, String dflt) {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0)
			return dflt;
		String e = fileName.substring(dot + 1).toLowerCase();
		return e.matches("[a-z0-9]{1,5}") ? e : dflt;
	}
}
