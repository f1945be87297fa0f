// Stands in for WeiboDialogListener of the Sina Weibo Android SDK (com.weibo.net, not in any registry).
// onStartLoad hands the authorization page to the caller, which loads it into its own WebView.
package com.weibo.net;

import android.content.Context;
import android.os.Bundle;

public interface WeiboDialogListener {
	
	// values: every parameter of the redirect, e.g. "access_token", "expires_in", "uid"
	void onComplete(Bundle values);
	
	void onError(DialogError e);
	
	void onCancel();
	
	void onWeiboException(WeiboException e);
	
	void onStartLoad(Weibo weibo, Context context, String url, WeiboDialogListener listener);
}
