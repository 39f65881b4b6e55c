/*
 * Downloads an APK and hands it to the installer. showDownloadDialog sets is_updating, shows an
 * uncancellable dialog with a 0-100 bar and starts DownApkThread. That thread streams apkUrl into
 * the files directory, sending DOWN_UPDATE as data arrives and then DOWN_OVER or DOWN_FAIL. The
 * handler moves the bar; on either end message it closes the dialog and clears is_updating, and
 * after DOWN_OVER installApk opens the file through a FileProvider URI.
 */
package com.jallezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK into the app's files (downFilePath/downFileName) under a progress
 * dialog, then offers it to the installer through the FileProvider.
 */
public class UpdateManager {

	/** true while a download runs, so the version reply starts no second one */
	public static boolean is_updating = false;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String downFilePath;
	private String downFileName;
	private String apkUrl;

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Written by the download thread and read by the handler on DOWN_UPDATE.
	 */
	private int progress;

	public UpdateManager(Context context, String downFilePath, String downFileName, String apkUrl) {
		this.mContext = context;
		this.downFilePath = downFilePath;
		this.downFileName = downFileName;
		this.apkUrl = apkUrl;
	}

	/**
	 * Made with the no-argument constructor, so it belongs to the looper of the thread that builds
	 * the UpdateManager, and the dialog and bar are touched on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				is_updating = false;
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				is_updating = false;
				Toast.makeText(mContext, "下载失败,请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public void showDownloadDialog(String title) {
		is_updating = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		builder.setView(mProgress);
		// Not cancellable, so the dialog closes only on DOWN_OVER or DOWN_FAIL.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();

		new DownApkThread().start();
	}

	private File getApkFile() {
		return new File(new File(mContext.getFilesDir(), downFilePath), downFileName);
	}

	class DownApkThread extends Thread {
		@Override
		public void run() {
			try {
				File apkFile = getApkFile();
				// Creates downFilePath under the files directory if needed; a file of the same
				// name is overwritten by the FileOutputStream.
				apkFile.getParentFile().mkdirs();

				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != 200) {
					throw new Exception("status " + conn.getResponseCode());
				}
				// -1 when the server sends no length; then no DOWN_UPDATE is sent and the bar
				// stays at 0 until the end.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[8 * 1024];
				int numread;
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Example: 4,000,000 of 10,000,000 bytes gives 0.4 * 100 = 40; the float
						// division keeps small ratios from truncating to 0.
						progress = (int) (((float) count / length) * 100);
						// One message per read, even when the percentage has not changed.
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	}

	private void installApk() {
		try {
			// The authority must match the app's declared FileProvider; if this or startActivity
			// throws, the error is only printed and no installer opens.
			Uri uri = FileProvider.getUriForFile(mContext, "com.jallezo.fileprovider", getApkFile());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The read grant lets the installer open the content URI; NEW_TASK lets a non-Activity
			// context start it.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
