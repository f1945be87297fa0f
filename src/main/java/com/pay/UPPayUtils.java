/*
 * Holds a static helper that builds a two-button AlertDialog and shows it at once.
 */
package com.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 银联支付相关的对话框
 */
public class UPPayUtils {

	/**
	 * Builds and shows an AlertDialog; a null title shows none. The listeners get the
	 * AlertDialog itself as their dialog.
	 */
	public static void showAlertDlg(Context context, String title, String message,
			String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		// show() both creates and displays the dialog, so the caller gets no handle to it; the
		// buttons close it.
		builder.show();
	}
}
