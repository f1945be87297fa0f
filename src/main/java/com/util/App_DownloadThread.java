/*
 * Downloads one apk on its own thread and reports progress through the given Handler. Callers
 * start it like any Thread; run streams the response into the folder the constructor chose, and
 * every report is a Bundle in msg.obj built by sendState.
 */
package com.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 下载apk到DOWNLOAD_FOLDER_PATH + 包名 + ".apk"，通过Handler报告进度。
 */
public class App_DownloadThread extends Thread {
	/**
	 * Static, so it is shared by every instance and set by the latest constructor; it always ends
	 * with a separator.
	 */
	public static String DOWNLOAD_FOLDER_PATH;
	private static final String FILE_TYPE = ".apk";

	private Handler mHandler;
	private String productName;
	private String pkgName;
	private String downloadUrl;

	public App_DownloadThread(Handler h, Context c, String productName, String pkgName, String downloadUrl) {
		this.mHandler = h;
		this.productName = productName;
		this.pkgName = pkgName;
		this.downloadUrl = downloadUrl;
		// the app's own external folder, or its cache when there is no external storage
		File dir = c.getExternalFilesDir(null);
		if (dir == null) {
			dir = c.getCacheDir();
		}
		DOWNLOAD_FOLDER_PATH = dir.getAbsolutePath() + File.separator;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Is -1 when the length is unknown; progress then stays at 0 until the final report.
			int total = conn.getContentLength();
			// Megabytes with two decimals, e.g. 3145728 bytes gives "3.00M".
			String size = String.format("%.2fM", total / 1048576f);
			new File(DOWNLOAD_FOLDER_PATH).mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(DOWNLOAD_FOLDER_PATH + pkgName + FILE_TYPE);
			byte[] buf = new byte[8192];
			int len, done = 0, percent = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				// report only when the percentage changes
				int p = total > 0 ? (int) (done * 100L / total) : 0;
				if (p != percent) {
					percent = p;
					sendState(1, size, percent);
				}
			}
			out.close();
			in.close();
			sendState(2, size, 100);
		} catch (SocketTimeoutException e) {
			sendState(4, "", 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendState(3, "", 0);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 下载状态：1 下载中，2 下载完成，3 下载失败，4 连接超时
	private void sendState(int state, String size, int percent) {
		Bundle bundle = new Bundle();
		bundle.putString("package_size", size);
		bundle.putInt("completed_percent", percent);
		bundle.putInt("download_state", state);
		bundle.putString("bundle_key_product_name", productName);
		bundle.putString("bundle_key_packagename", pkgName);
		bundle.putString(FILE_TYPE, FILE_TYPE);
		Message msg = mHandler.obtainMessage();
		msg.obj = bundle;
		mHandler.sendMessage(msg);
	}
}
