// Stands in for the authorization WebViewClient of the Sina Weibo Android SDK (com.weibo.net, not in any
// registry): it watches for the redirect that ends authorization (see Weibo.java) and tells the listener.
package com.weibo.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

public class WeiboWebViewClient extends WebViewClient {
	
	private Weibo mWeibo;
	private WeiboDialogListener mListener;
	
	public WeiboWebViewClient(Weibo weibo, Context context, String url, WeiboDialogListener listener){
		mWeibo = weibo;
		mListener = listener;
	}
	
	protected void pageStarted(){
	}
	
	protected void pageFinished(){
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleRedirect(url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(handleRedirect(url)){
			view.stopLoading();
			return;
		}
		pageStarted();
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		pageFinished();
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		pageFinished();
		mListener.onError(new DialogError(description));
	}
	
	/**
	 * True when url is the redirect that carries the token or an error; the listener has then been told.
	 */
	private boolean handleRedirect(String url){
		String redirect = mWeibo.getRedirectUrl();
		if(url == null || redirect == null || !url.startsWith(redirect)
				|| url.startsWith(Weibo.URL_OAUTH2_AUTHORIZE)){
			return false;
		}
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if(start < 0){
			start = url.indexOf('#');
		}
		if(start >= 0){
			for(String pair : url.substring(start + 1).replace('#', '&').split("&")){
				int eq = pair.indexOf('=');
				if(eq > 0){
					try {
						values.putString(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (Exception e) {
					}
				}
			}
		}
		String error = values.getString("error");
		if(error != null){
			if(error.equals("access_denied")){
				mListener.onCancel();
			}else{
				String description = values.getString("error_description");
				mListener.onError(new DialogError(description == null ? error : description));
			}
		}else if(values.getString("access_token") != null){
			mListener.onComplete(values);
		}else{
			return false;
		}
		return true;
	}
}
