package com.jallezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the whole app: log output, dates, the "preferences" settings file, sizes,
 * bitmaps and the cache folders.
 */
public class Util {

	/**
	 * "1" turns debug output on; the version reply's line 16 and checkDebugSign set it.
	 */
	public static String debug = "0";

	public static void debug(String msg) {
		if ("1".equals(debug)) {
			Log.d("myself", "" + msg);
		}
	}

	public static void debug3(String msg) {
		if ("1".equals(debug)) {
			Log.i("myself", "" + msg);
		}
	}

	/**
	 * notes whether this package is built debuggable and, if so, turns debug output on
	 */
	public static void checkDebugSign(Context context) {
		try {
			boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (debuggable) {
				debug = "1";
			}
			debug("checkDebugSign debuggable:" + debuggable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * now as yyyyMMddHHmmss, which the callers parse as a long
	 */
	public static String GetCurDatetime() {
		return GetCurDatetime("yyyyMMddHHmmss");
	}

	public static String GetCurDatetime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * the value stored under key in the settings file "preferences", or null
	 */
	public static String getPreferences(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}

	public static void setPreferences(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void deletePreferences(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * screen width in dp
	 */
	public static int getWinWidth(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (context.getResources().getDisplayMetrics().widthPixels / density);
	}

	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(context.getApplicationInfo()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * a new bitmap of outWidth x outHeight: the picture scaled to fill it, corners rounded by
	 * radius, and a border of width border in colour (e.g. "#ddcccccc") when border > 0
	 */
	public static Bitmap getRoundBitmapByShader(Bitmap bitmap, int outWidth, int outHeight, int radius, int border, String colour) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(outWidth * 1f / bitmap.getWidth(), outHeight * 1f / bitmap.getHeight());
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Bitmap desBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(desBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		RectF rect = new RectF(border / 2f, border / 2f, outWidth - border / 2f, outHeight - border / 2f);
		canvas.drawRoundRect(rect, radius, radius, paint);

		if (border > 0) {
			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(Color.parseColor(colour));
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(border);
			canvas.drawRoundRect(rect, radius, radius, borderPaint);
		}
		return desBitmap;
	}

	/**
	 * the centred square of the picture; null stays null
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		return Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * bytes held by the internal and external cache folders
	 */
	public static long getTotalCacheSizeL(Context context) {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return size;
	}

	/**
	 * deletes the files in the internal and external cache folders; the folders stay
	 */
	public static void clearCache(Context context) {
		deleteFiles(context.getCacheDir());
		deleteFiles(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		for (int i = 0; i < files.length; i++) {
			size += getFolderSize(files[i]);
		}
		return size;
	}

	private static void deleteFiles(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteFiles(files[i]);
			} else {
				files[i].delete();
			}
		}
	}
}
