/*
 * Holds small static helpers: a phone-number check and a one-call read or write of a named
 * preferences file.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class App_Util {

	/**
	 * 手机号码格式：11位数字，以13-19开头。
	 */
	public static boolean checkPhoneNumberFormat(String phoneNum) {
		// e.g. "13900000000" matches; "12900000000" and ten-digit numbers do not.
		return phoneNum != null && phoneNum.matches("1[3-9]\\d{9}");
	}

	/**
	 * op 1 reads the key (null when absent), op 2 writes value and returns it.
	 */
	public static String preferenceOperate(String prefsName, Context context, int op, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (op == 1) {
			return sp.getString(key, null);
		} else if (op == 2) {
			sp.edit().putString(key, value).commit();
		}
		// Any other op touches nothing and just returns value; commit writes before returning.
		return value;
	}
}
