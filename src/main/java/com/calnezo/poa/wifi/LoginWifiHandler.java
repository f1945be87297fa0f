/*
 * A Handler subclass whose handleMessage ignores every message it receives.
 */
package com.calnezo.poa.wifi;

import android.os.Handler;
import android.os.Message;

public class LoginWifiHandler extends Handler{
	
	@Override
	public void handleMessage(Message msg) {
	}

}
