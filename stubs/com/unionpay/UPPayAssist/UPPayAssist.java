// Stands in for UPPayAssist of the UnionPay secure-pay plug-in (not in any registry). Nothing is ever paid:
// startPay broadcasts "com.unionpay.uppay.payResult" with PayResult "fail" unless a test has called
// setPayResult.
package com.unionpay.UPPayAssist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssist {
	
	private static String sPayResult = "fail";
	
	/**
	 * For tests only: the PayResult that later payments report.
	 */
	public static void setPayResult(String payResult){
		sPayResult = payResult;
	}
	
	/**
	 * Returns 0 (plug-in present); -1 would mean the plug-in is missing.
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo){
		Intent intent = new Intent("com.unionpay.uppay.payResult");
		intent.putExtra("PayResult", sPayResult);
		intent.setPackage(activity.getPackageName());
		activity.sendBroadcast(intent);
		return 0;
	}
	
	// The stand-in plug-in counts as installed, so there is nothing to install.
	public static void installUPPayPlugin(Context context){
	}
}
