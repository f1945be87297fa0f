/*
 * Asks the server to send a forgotten password to a phone number. The button checks that the
 * number is non-empty and passes App_Util.checkPhoneNumberFormat before starting the SOAP request,
 * and the integer reply is parsed into state and mapped to a toast. On code 0 it opens SignIn and
 * finishes itself, so the user goes back to the sign-in screen.
 */
package com.calnezo.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.R;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;
import com.util.App_Util;

import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

public class Account_Forget_Password extends Activity{
	private EditText edt_phoneNum;
	private View btn_get;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_pwd);
		init();
	}
	
	private void init(){
		edt_phoneNum = (EditText)findViewById(R.id.edt_phonenum);
		btn_get = findViewById(R.id.btn_get_pwd);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("找回密码");
		
		forgetPassword = new SoapDataHandler_SingleRequest(this) {
			int state;
			@Override
			public Map<String, Object> getSoapData() {
				// Read again when the request is built rather than passed from the click handler,
				// so the request uses the field's text at that moment.
				String numberPhone = edt_phoneNum.getText().toString();
				return GetDataBySoap.ForgetPassword(numberPhone);
			}
			
			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				SoapPrimitive str = (SoapPrimitive)parserContent;
				// Throws NumberFormatException on a non-integer reply; codes other than 0, -1 and
				// -2 show nothing.
				state = Integer.parseInt(str.toString());
				return null;
			}
			
			@Override
			protected void onSoapDataSuccess() {
				switch(state){
				case 0:
					Toast.makeText(mContext, "密码已发送", Toast.LENGTH_LONG).show();
					// SignIn is started before this activity finishes, so it replaces this screen.
					Intent sign_in = new Intent(mContext, SignIn.class);
					startActivity(sign_in);
					finish();
					break;
				case -1:
					Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(mContext, "手机格式错误", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		btn_get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = edt_phoneNum.getText().toString();
				if(phoneNum.equals("")){
					Toast.makeText(Account_Forget_Password.this, "手机号不可为空", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(App_Util.checkPhoneNumberFormat(phoneNum)){
					forgetPassword.process(true);
				}
				else{
					Toast.makeText(Account_Forget_Password.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
	}
	
	private SoapDataHandler_SingleRequest forgetPassword;
}
