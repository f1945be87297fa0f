// Stands in for Weibo of the Sina Weibo Android SDK (com.weibo.net, not in any registry): a small OAuth2
// client that talks to the project's backend stand-in, never to Sina.
//
// Authorize (a page in the caller's WebView):
//   GET  http://weibo.example:8084/oauth2/authorize?client_id=<key>&response_type=token&display=mobile
//        &redirect_uri=<redirect url>
//   The page's form ends in a redirect to <redirect url>#access_token=<token>&expires_in=<seconds>&uid=<id>
//   or, when refused, <redirect url>?error=access_denied (other errors: error=<code>&error_description=<text>).
//   WeiboWebViewClient reads it (query or fragment) and calls the listener.
// Post:
//   POST http://weibo.example:8084/statuses/update  (form: access_token, status)
//   200 → JSON {"id":<long>,"text":<status>,"created_at":<date>};
//   other → JSON {"error":<text>,"error_code":<int>} (thrown as WeiboException with the error text).
package com.weibo.net;

import android.app.Activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Weibo {
	
	public static final String URL_OAUTH2_AUTHORIZE = "http://weibo.example:8084/oauth2/authorize";
	public static final String URL_STATUSES_UPDATE = "http://weibo.example:8084/statuses/update";
	
	private static Weibo mWeiboInstance = null;
	
	private String mAppKey;
	private String mAppSecret;
	private String mRedirectUrl;
	private AccessToken mAccessToken = null;
	
	public synchronized static Weibo getInstance(){
		if(mWeiboInstance == null){
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}
	
	public void setupConsumerConfig(String consumerKey, String consumerSecret){
		mAppKey = consumerKey;
		mAppSecret = consumerSecret;
	}
	
	public void setRedirectUrl(String redirectUrl){
		mRedirectUrl = redirectUrl;
	}
	
	public String getRedirectUrl(){
		return mRedirectUrl;
	}
	
	public void setAccessToken(AccessToken token){
		mAccessToken = token;
	}
	
	/**
	 * Hands the authorization page to listener.onStartLoad; the caller's WebView shows it.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener){
		String url = URL_OAUTH2_AUTHORIZE + "?client_id=" + encode(mAppKey)
				+ "&response_type=token&display=mobile&redirect_uri=" + encode(mRedirectUrl);
		listener.onStartLoad(this, activity, url, listener);
	}
	
	/**
	 * Posts status with the access token set before; blocks, so call it off the main thread.
	 * Returns the server's JSON reply.
	 */
	public String updateStatus(String status) throws WeiboException {
		if(mAccessToken == null){
			throw new WeiboException("no access token");
		}
		String body = "access_token=" + encode(mAccessToken.getToken()) + "&status=" + encode(status);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URL_STATUSES_UPDATE).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			
			int code = conn.getResponseCode();
			InputStream in = (code == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
			String reply = read(in);
			conn.disconnect();
			if(code != HttpURLConnection.HTTP_OK){
				String error = "HTTP " + code;
				try {
					error = new JSONObject(reply).getString("error");
				} catch (Exception e) {
				}
				throw new WeiboException(error);
			}
			return reply;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		}
	}
	
	private static String read(InputStream in) throws IOException {
		if(in == null){
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int n;
		while((n = in.read(bytes)) != -1){
			buffer.write(bytes, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
	
	private static String encode(String value){
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
