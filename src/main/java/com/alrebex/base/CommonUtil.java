package com.alrebex.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alrebex.util.Preference;
import com.df.global.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Install-time set-up and the local image folder (camera shots and crops). */
public class CommonUtil {
	/** The image folder, relative to Global.getDataDir() (which ends in "/"). */
	public static String downPathImageDir = "image/";

	static final String KEY_VERSION = "install_version", KEY_FIRST = "install_time";

	/**
	 * Run by the splash on every start: makes the image folder, and on the first start of this
	 * install or of a new version records the version code (and, the very first time, the install
	 * time in epoch seconds) in the app's preferences.
	 */
	public static void initInstall(Activity act) {
		File dir = new File(Global.getDataDir() + downPathImageDir);
		if (!dir.exists())
			dir.mkdirs();
		int code = 0;
		try {
			// A failed lookup leaves code at 0, and 0 is then recorded as the version.
			code = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The default -1 matches no version code, so the first start of an install always records
		// one.
		if (Preference.getGradeCourse(act, KEY_VERSION, -1) != code) {
			// The install time is written only once. A later version change leaves it as it is.
			if (Preference.getStringPreferences(act, KEY_FIRST, "").length() == 0)
				Preference.saveStringPreferences(act, KEY_FIRST, String.valueOf(System.currentTimeMillis() / 1000));
			Preference.saveGradeCourse(act, KEY_VERSION, code);
		}
	}

	/** True when the shared (SD) storage is mounted writable: the camera app writes its shot there. */
	public static boolean isCanUseSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Saves the bitmap as a new JPEG in the image folder and returns the file's full path. */
	public static String saveToLocal(Bitmap bmp) throws IOException {
		if (bmp == null)
			throw new IOException("no image");
		File dir = new File(Global.getDataDir() + downPathImageDir);
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		// The millisecond stamp gives each crop a new name, so earlier crops stay on disk.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG quality is 90 of 100. The finally block closes the stream even when encoding
			// fails.
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out))
				throw new IOException("cannot encode the image");
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
