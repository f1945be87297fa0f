// Stands in for UPPayAssist of the UnionPay secure-pay plug-in (not in any registry). Nothing is ever paid:
// the plug-in is missing until installUPPayPlugin; then startPay broadcasts "com.unionpay.uppay.payResult"
// with PayResult "fail" unless a test has called setPayResult.
package com.unionpay.UPPayAssist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssist {
	
	private static String sPayResult = "fail";
	private static boolean sInstalled = false;
	
	/**
	 * For tests only: the PayResult that later payments report.
	 */
	public static void setPayResult(String payResult){
		sPayResult = payResult;
	}
	
	/**
	 * Returns -1 while the plug-in is missing; else 0 after broadcasting the result.
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo){
		if (!sInstalled)
			return -1;
		Intent intent = new Intent("com.unionpay.uppay.payResult");
		intent.putExtra("PayResult", sPayResult);
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
		return 0;
	}
	
	// Installing the stand-in plug-in only marks it present.
	public static void installUPPayPlugin(Context context){
		sInstalled = true;
	}
}
