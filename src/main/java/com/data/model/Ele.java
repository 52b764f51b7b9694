/*
 * Static helpers for an Android app: fetch files over HTTP into a cache under the app's data
 * directory, show cached images and avatars in views, download and check an app update, report the
 * version and clear storage. downloadFile does the transfer on a worker thread started by
 * Global.run2 and reports through IBoolRes, with most outcomes posted back via Global.runOnUi.
 * downCache and getAvatar derive a cache path, answer at once if the file exists, and otherwise
 * download to a ".temp" file that is renamed when done. setImage and setAvatar keep the in-memory
 * maps bufferBitmap and bufferAvatar on top of that file cache, and callbacks are wrapped by
 * newIBoolRes so a throwing callback is logged instead of propagating.
 */
package com.data.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.df.global.Global;
import com.df.global.Sys;
import com.tellarix.xueba.ActivityPeople;
import com.tellarix.xueba.R;
import com.tellarix.xueba.dragimage.DragActivity;
import com.alrebex.activity.main.AnimCommon;
import com.alrebex.dialog.DialogDownload;
import com.alrebex.dialog.DialogInput;
import com.alrebex.http.Http;
import com.alrebex.util.HttpUtils;
import com.alrebex.util.MainUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class Ele {

	/**
	 * Only the in-memory maps are emptied; files on disk remain, so later setImage/setAvatar calls
	 * reload from the file cache rather than the network.
	 */
	public static void clearBmpBuffer() {
		bufferAvatar.clear();
		bufferBitmap.clear();
	}

	// 后台下载文件
	public static void downloadFile(final String url, final String oldFile,
			final IBoolRes res2, final Http.Progress prog,
			final boolean tempFile) {
		Global.run2(new Runnable() {
			@Override
			public void run() {
				String newFile = oldFile;
				// Partial data lives under the ".temp" name, so an interrupted download never sits
				// at the path whose mere existence downCache treats as a finished file.
				if (tempFile)// 先下载到临时文件,完成后再重命名
					newFile += ".temp";
				String downloadPath = newFile;
				// File.length() is 0 when the file does not exist, so a fresh download sends no
				// Range header and a leftover temp file triggers a resume.
				long oldSize = new File(downloadPath).length();
				RandomAccessFile fileOutput = null;
				InputStream inputStream = null;
				try {
					HttpURLConnection urlCon = (HttpURLConnection) new URL(url)
							.openConnection();
					urlCon.setRequestProperty("Accept-Encoding", "");
					if (oldSize > 0) {
						urlCon.setRequestProperty("User-Agent", "NetFox");
						// Asks for the rest of the file from byte N on; with 1000 bytes already on
						// disk the header is "bytes=1000-".
						urlCon.setRequestProperty("Range", "bytes=" + oldSize
								+ "-");
					}
					// For a 206 reply this is the length of the remaining part only, which is why
					// it is raised by oldSize below.
					long fileSize = urlCon.getContentLength();
					// Limit is 1024*1024*1024 = 1073741824 bytes.
					if (fileSize > 1024 * 1024 * 1024)// 限制在0-1G间.
					{
						Global.runOnUi(new Runnable() {
							@Override
							public void run() {
								res2.run(false, "文件过大!");
							}
						});
						return;// 文件过大
					}

					// 存在文件 或返回错误
					String contentType = urlCon.getContentType();
					int code = urlCon.getResponseCode();
					// An HTML reply is taken as an error page, not the file. With a partial file
					// present, 200 (range ignored) or 416 (range not satisfiable) means the resume
					// cannot continue, so the partial file is deleted.
					if (contentType != null && contentType.indexOf("html") >= 0) {
						Global.runOnUi(new Runnable() {
							@Override
							public void run() {
								if (oldSize > 0 && (code == 200 || code == 416)) {
									new File(downloadPath).delete();
									res2.run(false, "文件已存在,或被修改!");
								} else {
									res2.run(false, "错误文件格式:" + contentType);
								}
							}
						});
						return;// 可能不存在文件
					}

					inputStream = urlCon.getInputStream();
					byte[] buffer = new byte[4096];

					long transferLen = 0;

					try {
						// "rws" writes content and metadata synchronously on each write; an open
						// failure is swallowed here and reported by the null check.
						fileOutput = new RandomAccessFile(downloadPath, "rws");
					} catch (Exception e) {
					}
					if (fileOutput == null) {
						res2.run(false, "文件打开失败");
						return;
					}

					// Only a 206 Partial Content reply appends: e.g. 1000 bytes on disk and 4000
					// remaining give fileSize 5000, transferLen starting at 1000, and writing from
					// offset 1000. Any other code writes from offset 0.
					if (oldSize > 0
							&& urlCon.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						transferLen = oldSize;
						fileSize += oldSize; // 修正后的长度;
						fileOutput.seek(oldSize);
					}

					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						fileOutput.write(buffer, 0, len);
						if (prog != null) {
							transferLen += len;
							prog.completeSize = transferLen;
							prog.fileSize = fileSize;
							// Multiplying as long before dividing avoids int overflow on large
							// files; 2500 of 5000 bytes gives 50.
							prog.percent = (int) (prog.completeSize * 100L / fileSize);
							Global.runOnUi(new Runnable() {
								@Override
								public void run() {
									prog.run();
								}
							});
							// breakProgress is checked after each 4096-byte chunk, so a cancel
							// takes effect at the next check once the flag is set.
							if (prog.breakProgress) {
								res2.run(false, "下载取消!");
								return;
							}
						}
					}
				} catch (Exception e) {
					Global.runOnUi(new Runnable() {
						@Override
						public void run() {
							res2.run(false, "网络异常!");
						}
					});
					return;// 网络不好
				} finally {
					// The finally block closes both streams on every exit, including the early
					// returns inside the try.
					try {
						if (fileOutput != null)
							fileOutput.close();
						if (inputStream != null)
							inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// After the rename the complete file sits at oldFile, where downCache's existence
				// check will find it next time.
				if (tempFile) {
					try {
						new File(downloadPath).renameTo(new File(oldFile));
					} catch (Exception e) {
						Global.runOnUi(new Runnable() {
							@Override
							public void run() {
								res2.run(false, "文件重命名失败");
							}
						});
						return;
					}
				}
				Global.runOnUi(new Runnable() {
					@Override
					public void run() {
						res2.run(true, oldFile);
					}
				});
			}
		});
	}

	/**
	 * Wires the title-bar back button, when the layout has one, to the activity's normal back
	 * handling.
	 */
	public static void setBack(final Activity cont, View vi) {
		View v = vi.findViewById(R.id.common_title_left_btn);
		if (v != null)
			v.setOnClickListener(new Sys.OnClickListener() {
				@Override
				public void run(View arg0) {
					cont.onBackPressed();
				}
			});
	}

	/**
	 * Each map is emptied completely once it holds more than 25 entries, then the new entry is
	 * added, so a map holds at most 26 bitmaps and no single entry is evicted.
	 */
	final static int bufferSize = 25;
	static HashMap<String, Bitmap> bufferBitmap = new HashMap<String, Bitmap>();
	static HashMap<String, Bitmap> bufferAvatar = new HashMap<String, Bitmap>();

	public static void downCache(String url, IBoolRes res, Http.Progress prog) {
		downCache(url, res, prog, "file_cache");
	}

	/**
	 * Name is the URL's hashCode followed by its last 8 characters with slashes removed; a URL
	 * ending "/a/b.jpg" contributes "ab.jpg", so a trailing extension usually survives. Shorter
	 * URLs use the whole string.
	 */
	public static String getFileCacheMenu(String url, String menu) {
		int code = url.hashCode();
		int len = url.length() - 8;
		if (len < 0)
			len = 0;
		return Global.getDataDir() + menu + "/" + code
				+ url.substring(len).replaceAll("/", "");
	}

	// 从缓存获取
	public static void downCache(String url, IBoolRes res2,
			Http.Progress prog, String menu) {
		final IBoolRes res = newIBoolRes(res2);
		// A cache hit or a bad URL is reported synchronously on the caller's thread, while a miss
		// reports later from downloadFile; callers must handle both timings.
		if (url == null || url.length() < 1)
			res.run(false, "文件地址无效");
		else {
			String file = getFileCacheMenu(url, menu);// 文件名
			if (new File(file).exists())
				res.run(true, file);
			else {
				// The directory is created first because RandomAccessFile cannot create missing
				// parent folders.
				new File(Global.getDataDir() + menu + "/").mkdirs();
				downloadFile(url, file, res, prog, true);
			}
		}
	}

	// 获取头像
	public static void getAvatar(String url, String size, IBoolRes res2) {
		// An empty URL returns without calling res2, so the caller gets no callback at all.
		if (url == null || url.length() == 0)
			return;
		final IBoolRes res = newIBoolRes(res2);
		int code = url.hashCode();
		// Keyed by URL hash plus size, e.g. "<hash>max.jpg", so each size is stored separately;
		// the download URL swaps "_min" for "_" + size.
		String file = Global.getDataDir() + "avatar/" + code + size + ".jpg";// 文件名
		if (new File(file).exists())
			res.run(true, file);
		else {
			new File(Global.getDataDir() + "avatar/").mkdirs();
			downloadFile(HttpUtils.imageUrl + "uploads/avatar/"
					+ url.replace("_min", "_" + size), file, res, null, true);
		}
	}

	public static void setImage(String file, ImageView img, Context act) {
		setImage(file, img, act, true);
	}

	/**
	 * Placeholder decoded once on first use and shared by every view.
	 */
	static Bitmap loadingBmp;

	public static Bitmap getLoadingBmp() {
		if (loadingBmp == null)
			loadingBmp = Sys.readBitmap(R.drawable.image_loading);
		return loadingBmp;
	}

	/**
	 * Button variant: the placeholder background shows at once, a decode failure keeps it, and no
	 * in-memory map is used; the viewer receives the raw file value rather than
	 * MainUtils.bigImageUrl.
	 */
	public static void setImage(final String file, final Button img,
			final Context act, final boolean touch) {
		img.setBackgroundDrawable(new BitmapDrawable(getLoadingBmp()));
		img.setVisibility(View.VISIBLE);
		img.setText("");
		if (file == null || file.length() <= 0)
			img.setVisibility(View.GONE);
		else {
			downCache(file, new IBoolRes() {
				public void run(boolean state, String msg) {
					if (state) {
						try {
							Bitmap bmpBitmap = Sys.readBitmapRGB(msg);
							img.setBackgroundDrawable(new BitmapDrawable(
									bmpBitmap));
						} catch (Throwable e) {
						}
					}
				}
			}, null);
			if (touch) {
				img.setOnClickListener(new Sys.OnClickListener() {
					@Override
					public void run(View vi) throws Exception {
						if (!isNetworkAvailable(act)) {
							Global.msg("网络堵车出了点小状况");
							return;
						}
						Intent intent = new Intent(act, DragActivity.class);
						intent.putExtra("PATH", file);
						intent.putExtra("BOOL", true);
						act.startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Lookup and store in bufferBitmap are both gated on touch being false, so tappable images
	 * always go through the file cache and never enter the map.
	 */
	public static void setImage(final String file, final ImageView img,
			final Context act, final boolean touch) {
		img.setImageBitmap(getLoadingBmp());
		img.setVisibility(View.VISIBLE);
		if (file == null || file.length() <= 0)
			img.setVisibility(View.GONE);
		else {
			if (!touch) {
				Bitmap bmpBitmap = bufferBitmap.get(file);
				if (bmpBitmap != null) {
					img.setImageBitmap(bmpBitmap);
					return;
				}
			}
			downCache(file, new IBoolRes() {
				public void run(boolean state, String msg) {
					if (state) {
						try {
							Bitmap bmpBitmap = Sys.readBitmapRGB(msg);
							img.setImageBitmap(bmpBitmap);
							// The map holds the decoded bitmap keyed by the URL string, not the
							// cache path.
							if (!touch) {
								if (bufferBitmap.size() > bufferSize)
									bufferBitmap.clear();
								bufferBitmap.put(file, bmpBitmap);
							}
						} catch (Throwable e) {
						}
					}
				}
			}, null);
			if (touch) {
				Global.setOnTouchClick(img, new Sys.OnClickListener() {
					@Override
					public void run(View v) {
						if (!isNetworkAvailable(act)) {
							Global.msg("网络堵车出了点小状况");
							return;
						}
						Intent intent = new Intent(act, DragActivity.class);
						intent.putExtra("PATH", MainUtils.bigImageUrl(file));
						intent.putExtra("BOOL", true);
						AnimCommon.set(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
						act.startActivity(intent);
					}
				});

			}
		}
	}

	/**
	 * Default avatars are decoded lazily and kept for reuse.
	 */
	static Bitmap maleBmp, femaleBmp;

	public static Bitmap getMaleBmp() {
		if (maleBmp == null)
			maleBmp = Sys.readBitmap(R.drawable.user_default_male);
		return maleBmp;
	}

	public static Bitmap getFemaleBmp() {
		if (femaleBmp == null)
			femaleBmp = Sys.readBitmap(R.drawable.female);
		return femaleBmp;
	}

	// 设置默认头像
	public static void setAvatar(int sex, ImageView img) {
		// Only 1 selects the male image; every other value, including 0, shows the female one.
		if (sex == 1) {
			img.setImageBitmap(getMaleBmp());
		} else
			img.setImageBitmap(getFemaleBmp());
	}

	public static void setAvatar(String file, ImageView img) {
		setAvatar(file, img, "max");
	}

	/**
	 * uid is parsed only when the avatar is tapped, so a non-numeric uid raises
	 * NumberFormatException then, not during setup.
	 */
	public static void setAvatar(String file, ImageView img, final Context act,
			final String uid) {
		setAvatar(file, img, "max");
		Global.setOnTouchClick(img, new Sys.OnClickListener() {
			@Override
			public void run(View vi) throws Exception {
				ActivityPeople.create(act, Long.parseLong(uid));
			}
		});
	}

	// 从缓存或网络读取头像
	public static void setAvatar(final String file, final ImageView img,
			final String size) {
		// The map is keyed by file alone, so a bitmap stored for one size is returned for any
		// later size request.
		Bitmap bmp = bufferAvatar.get(file);
		if (bmp != null) {
			img.setImageBitmap(bmp);
			return;
		}

		getAvatar(file, size, new IBoolRes() {
			public void run(boolean state, String msg) {
				if (state) {
					try {
						Bitmap bmpBitmap = GetRoundedCornerBitmap(BitmapFactory
								.decodeFile(msg));
						img.setImageBitmap(bmpBitmap);
						if (bufferAvatar.size() > bufferSize)
							bufferAvatar.clear();
						bufferAvatar.put(file, bmpBitmap);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Draws an opaque rounded rectangle with corner radius width/8 (integer division: 81 px wide
	 * gives 10), then SRC_IN keeps source pixels only inside it. On success the input bitmap is
	 * recycled and must not be used again; on an exception before that, the input is returned as
	 * is.
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()));
			final float roundPx = bitmap.getWidth() / 8;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, rect, paint);
			bitmap.recycle();
		} catch (Exception e) {
			return bitmap;
		}
		return output;

	}

	// 更新应用
	public static void updateApp(final Activity act) {
		// The old cached package is deleted first so downCache cannot answer with a stale file.
		final String menu = "app";
		final String appMenu = getFileCacheMenu(HttpUtils.app_url, menu);
		File file = new File(appMenu);
		file.delete();

		final DialogDownload downDia = new DialogDownload(act, "下载中");
		downDia.show();

		downDia.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				// Back-key release asks for confirmation; closing the dialog sets isClosed, which
				// the progress callback turns into breakProgress. Returning false lets the dialog
				// still handle the key.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& arg2.getAction() == KeyEvent.ACTION_UP)
					if (Sys.dialogOkCancel(act, "取消下载", "确定要取消下载？"))
						downDia.close();
				return false;
			}
		});

		downCache(HttpUtils.app_url, new IBoolRes() {
			public void run(boolean state, String msg) {
				if (state) {
					// The package is opened for install only after its package name and signatures
					// match this app; otherwise it is deleted.
					if (!isSignedAsThisApp(appMenu)) {
						new File(appMenu).delete();
						Global.msg("安装包校验失败!");
						return;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + appMenu),
							"application/vnd.android.package-archive");
					act.startActivity(i);
				} else
					Global.msg(msg);
			}
		}, new Http.Progress() {
			public void run() {
				// Runs on the UI thread, posted by downloadFile after each chunk.
				downDia.setTitle("下载中" + percent + "% " + Global.showByte(fileSize));
				downDia.setPercent(percent);
				if (downDia.isClosed)
					breakProgress = true;
			}
		}, menu);

	}

	/**
	 * True only when the archive has signatures, names this app's package and its signature array
	 * equals the installed one; any exception yields false.
	 */
	private static boolean isSignedAsThisApp(String apkPath) {
		try {
			PackageManager pm = Global.appContext.getPackageManager();
			String pkg = Global.appContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !pkg.equals(archive.packageName))
				return false;
			PackageInfo own = pm.getPackageInfo(pkg,
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	public static void getVersion(IBoolRes re) {
		final IBoolRes res = newIBoolRes(re);
		Async.getData(new IDataRes() {
			@Override
			public void run(String data, String msg, int status) {
				// Status -1 passes the error message through. Otherwise the server text is
				// compared as an integer with the installed versionCode: "12" against 11 reports a
				// new version.
				if (status == -1)
					res.run(false, msg);
				else {
					int verCode;
					try {
						verCode = Global.appContext.getPackageManager()
								.getPackageInfo(
										Global.appContext.getPackageName(), 0).versionCode;
						// Server data that is not an integer is caught below like a missing
						// package.
						if (Integer.parseInt(data) > verCode)
							res.run(true, "有新版本!");
						else
							res.run(false, "程序无需更新!");
					} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
						e.printStackTrace();
						res.run(false, "版本号获取失败!");
					}
				}
			}
		}, HttpUtils.get_version);
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVerCode()
	{
		int i = 0;
		PackageInfo info;
		try {
			info = Global.appContext.getPackageManager().getPackageInfo(Global.appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return i;
		}
		i =info.versionCode;
		return i;
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVersionName() {
		String appVersion = "";
		try {
			appVersion = Global.appContext
					.getPackageManager()
					.getPackageInfo(Global.appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appVersion;
	}

	public static void clearCache(Activity act, boolean force) {
		try {
			String filesDir = Global.appContext.getFilesDir().toString() + "/";
			// The cut at the last slash drops the added "/", so the files directory itself is
			// measured and cleared, not the whole app data folder (databases, preferences).
			for (int i = filesDir.length() - 1; i >= 0; --i)
				if (filesDir.charAt(i) == '/') {
					filesDir = filesDir.substring(0, i);
					File file = new File(filesDir);
					long allSize = Global.getFolderSize(file);

					final File externalDir = Global.appContext
							.getExternalFilesDir(null);
					if (externalDir != null && externalDir.exists())
						allSize += Global.getFolderSize(externalDir);

					// With force both directories are deleted without asking; otherwise a dialog
					// shows their combined size and deletes on confirmation. Either way the method
					// returns at the first slash found, so the loop body runs once.
					if (force) {
						Global.deleteFolderFile(filesDir);
						if (externalDir != null && externalDir.exists())
							Global.deleteFolderFile(externalDir.toString());
						return;
					}
					final String pathToDelete = filesDir;
					final DialogInput di = new DialogInput(act);
					di.show("清空缓存", "缓存大小：" + Global.showByte(allSize)
							+ " ,是否清空？", null, new Sys.OnClickListener() {
						@Override
						public void run(View v) throws Exception {
							di.close();
							Global.deleteFolderFile(pathToDelete);
							if (externalDir != null && externalDir.exists()) {
								Global.deleteFolderFile(externalDir.toString());
							}
						}
					});
					return;
				}
		} catch (Throwable e) {
			Sys.writeLog(e.toString());
		}
	}

	/**
	 * Errors thrown by the wrapped callback, including a null callback, are logged instead of
	 * escaping into the download thread or the UI loop.
	 */
	static IBoolRes newIBoolRes(final IBoolRes re) {
		return new IBoolRes() {
			@Override
			public void run(boolean isOK, String msg) {
				try {
					re.run(isOK, msg);
				} catch (Throwable e) {
					Global.logErr(e);
				}
			}
		};
	}

	/**
	 * True only when an active network exists and is both available and connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable() || !info.isConnected())
			return false;
		return true;
	}

}
