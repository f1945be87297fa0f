/*
 * Activity that makes sure a Sina Weibo account is linked before sharing text. onCreate reads
 * optional text under "key_data_object": with text and a stored account it forwards straight to
 * Weibo_Send; with no text and a stored account it asks whether to reset the account; with no
 * stored account it starts authorization. Authorization shows its login page in this activity's
 * own WebView when AuthDialogListener.onStartLoad is invoked. On success the token is saved and,
 * depending on type, the text is forwarded or a reset notice is shown and the activity closes.
 */
package com.weibo.operation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.util.ProgressDialog_Flight;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboWebViewClient;

public class Weibo_Authorization extends Head_Title_Activity {
	
	/**
	 * Passed to the shared Weibo client as the redirect URL before each authorization.
	 */
	final static public String URL_ACTIVITY_CALLBACK = "http://";
	
	private ProgressDialog_Flight mSpinner;
	private WebView mWebView;
	/**
	 * Stays null when the activity is opened for account setup; holds the text to share otherwise.
	 */
	private String sendContent = null;
	private final int TYPE_SET_WEIBO = 1;
	private final int TYPE_SEND_WEIBO = 2;
	
	private int type;//登录的类型，是从发微博链接过来，还是从设置发微博账号过来
	
	private Context mContext;
	
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final String FROM = "xweibo";
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_authorize);
        
        mContext = this;
        
        ((TextView)findViewById(R.id.title)).setText("分享到新浪微博");
        
        mSpinner = new ProgressDialog_Flight(this);
        mSpinner.setMessage(getString(R.string.loading));
        
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The authorization page is rendered in this WebView with JavaScript turned on.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		Bundle bundle=getIntent().getExtras();
		if(null != bundle){
			sendContent = bundle.getString("key_data_object");
		}
		
		// Decided once here; the reset path always has null text, so it ends in the setup branch
		// of onComplete.
		type =  (sendContent == null) ? TYPE_SET_WEIBO : TYPE_SEND_WEIBO;
		
		if(POA_UserInfo.isWeiboExists(this)){
			if( null == sendContent){
				confirmToRest();
			}else{
				sendWeibo();
			}
		}else{
			goAuthorizePage();
		}
		setListener();
	}
	
	/**
     * 提醒用户确定是否要重置
     */
    private void confirmToRest(){
		// The positive button clears the account and re-authorizes; the negative button and
		// cancelling the dialog both finish the activity.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
	   	builder.setMessage("是否重设微博帐号");
	   	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int which) {
	   			// Credentials are cleared before authorizing, so if authorization is then
	   			// cancelled no account remains stored.
	   			POA_UserInfo.clearWeiboInfo(mContext);
	   			goAuthorizePage();
	   		}
	   	});
	    	
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					finish();
			}
		});
	    	
	   	// show() returns the dialog, and the cancel listener on it covers back-key dismissal.
	   	builder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
    }
	
	protected void setListener(){
    	super.setListener();
	}
   
	/**
	 * 跳转到新浪微博授权页面
	 */
	private void goAuthorizePage(){
		// Weibo is a shared instance; consumer config and redirect URL are set on it each time
		// before authorize.
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
		weibo.setRedirectUrl(URL_ACTIVITY_CALLBACK);
		weibo.authorize(this, new AuthDialogListener());
	}
	
	private void sendWeibo(){
		Intent intent = new Intent();
		intent.setClass(mContext, Weibo_Send.class);
        intent.putExtra("key_data_object", sendContent);
        startActivity(intent);
        // Finishing here means going back from Weibo_Send skips this activity.
        finish();
	}
	
	class AuthDialogListener implements WeiboDialogListener {
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			
			// The token is stored through POA_UserInfo and also installed on the shared Weibo
			// instance for the current process.
			POA_UserInfo.saveWeiboInfo(mContext, token, CONSUMER_SECRET);
			
			AccessToken accessToken = new AccessToken(token, CONSUMER_SECRET);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			
			// type, fixed in onCreate, picks forwarding the text or confirming the reset and
			// closing.
			if(type == TYPE_SEND_WEIBO){
				sendWeibo();
			}else{
				Toast.makeText(mContext, "微博重置成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		/**
		 * onError and onWeiboException only show a toast and leave the activity open, while
		 * onCancel also finishes it.
		 */
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
			finish();
		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		public void onStartLoad(Weibo mWeibo,
				Context context,
				String url,
				final WeiboDialogListener listener) {
						
			// The anonymous subclass shows the spinner when a page starts loading and dismisses it
			// when loading ends.
			mWebView.setWebViewClient(new WeiboWebViewClient(mWeibo, 
					context, 
					url, 
					listener){
				
				protected void pageStarted() {
					mSpinner.show();
				}

				protected void pageFinished() {
					mSpinner.dismiss();
				}
			});
			mWebView.loadUrl(url);
		}
	}
}
