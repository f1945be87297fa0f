/*
 * Shows the text received under the intent extra in an editable field. When head_right is tapped,
 * it posts the trimmed text to Weibo on a background thread, using the token and secret read from
 * POA_UserInfo. The worker reports back through sendHandler, which runs on the main thread: it
 * hides the spinner, shows a toast with the outcome and finishes the activity. onCreate builds
 * mSpinner before setListener attaches the click handler, because both the click and sendHandler
 * use it.
 */
package com.weibo.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.util.ProgressDialog_Flight;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

/**
 * Posts the text passed under "key_data_object" to Weibo with the stored account. The text can be
 * edited first; head_right sends it, and the screen closes after the outcome is shown.
 */
public class Weibo_Send extends Head_Title_Activity {
	
	/**
	 * Message codes for sendHandler. The worker's message starts as SEND_SUCCESS and switches to
	 * SEND_FAILED only when the Weibo calls throw WeiboException.
	 */
	private final int SEND_SUCCESS = 1;
	private final int SEND_FAILED = 0;
	
	private ProgressDialog_Flight mSpinner;
	private EditText edt_content;
	private Button btn_send;
	
	private Context mContext;
	
	// 发送结果：失败时 obj 为原因
	private Handler sendHandler = new Handler(){
		public void handleMessage(Message msg) {
			mSpinner.dismiss();
			if(msg.what == SEND_SUCCESS){
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, "分享失败：" + msg.obj, Toast.LENGTH_LONG).show();
			}
			finish();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_showaccesstoken_ui);
		
		mContext = this;
		
		((TextView)findViewById(R.id.title)).setText("分享到新浪微博");
		
		mSpinner = new ProgressDialog_Flight(this);
		mSpinner.setMessage("发送中...");
		
		edt_content = (EditText)findViewById(R.id.edt_content);
		edt_content.setText(getIntent().getStringExtra("key_data_object"));
		
		btn_send = (Button)findViewById(R.id.head_right);
		btn_send.setVisibility(View.VISIBLE);
		btn_send.setBackgroundResource(R.drawable.btn_send);
		setListener();
	}
	
	@Override
	protected void setListener() {
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes whitespace-only text count as empty, so nothing is sent.
				final String content = edt_content.getText().toString().trim();
				if(content.equals("")){
					Toast.makeText(mContext, "请输入微博内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// Built on the main thread as a final local so the anonymous worker below can
				// capture it.
				final AccessToken token = new AccessToken(POA_UserInfo.getWeiboAccessToken(mContext),
						POA_UserInfo.getWeiboAccessTokenSecret(mContext));
				mSpinner.show();
				new Thread(new Runnable() {
					public void run() {
						Message msg = sendHandler.obtainMessage(SEND_SUCCESS);
						try {
							Weibo weibo = Weibo.getInstance();
							weibo.setAccessToken(token);
							weibo.updateStatus(content);
						} catch (WeiboException e) {
							msg.what = SEND_FAILED;
							msg.obj = e.getMessage();
						}
						// Sent after success and after WeiboException alike, so in both cases the
						// spinner is dismissed and the screen closes.
						sendHandler.sendMessage(msg);
					}
				}).start();
			}
		});
	}
}
