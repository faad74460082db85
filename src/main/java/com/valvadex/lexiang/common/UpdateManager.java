/*
 * Asks the user whether to update, then downloads the given link on a worker thread into
 * update.apk and hands that file to the system installer. The file goes in the app's external
 * files directory, with internal storage as the fallback. The worker reports progress, completion
 * and failure as messages to a main-thread Handler, and only that Handler touches the progress
 * dialog.
 */
package com.valvadex.lexiang.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示、下载并安装新的安装包
 */
public class UpdateManager {
	/**
	 * Message codes sent from the download thread to mHandler; DOWN_UPDATE carries the percent in
	 * arg1.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	private Context mContext;
	private ProgressDialog mProgress;
	/**
	 * Written by the download thread and read by installApk after DOWN_OVER, which is sent only
	 * after the file has been closed.
	 */
	private File apkFile;

	/**
	 * Bound to the main looper so it can update dialogs and show toasts even though its messages
	 * come from the worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWN_UPDATE:
					mProgress.setProgress(msg.arg1);
					break;
				case DOWN_OVER:
					mProgress.dismiss();
					installApk();
					break;
				case DOWN_FAIL:
					mProgress.dismiss();
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 提示有新版本
	public void checkUpdateInfo(final String LINK_PATH) {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(LINK_PATH);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog(final String LINK_PATH) {
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("正在下载新版本");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(100);
		mProgress.setCancelable(false);
		mProgress.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					File dir = mContext.getExternalFilesDir(null);
					// getExternalFilesDir returns null when shared storage is unavailable, hence
					// the internal fallback; an earlier update.apk is overwritten.
					apkFile = new File(dir != null ? dir : mContext.getFilesDir(), "update.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(LINK_PATH).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					// Held as a long so count * 100 is done in long arithmetic, e.g. 30,000,000 of
					// 60,000,000 bytes gives 50 without int overflow.
					long count = 0;
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// getContentLength is -1 when no length is sent, so no progress is
						// reported and the bar stays at 0 until the end.
						if (length > 0) {
							mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100 / length), 0).sendToTarget();
						}
					}
					fos.close();
					is.close();
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					// Any error, a partial download included, closes the dialog and shows a toast;
					// the partial file stays on disk.
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}).start();
	}

	// 下载完成后安装
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity, since starting an activity from another context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
