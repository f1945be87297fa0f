/*
 * Hands an apk file to the system installer.
 */
package com.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppsOperation {

	/**
	 * 调用系统安装程序安装apk。
	 */
	public static void installAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// The new-task flag lets a non-activity context, such as a service, start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
