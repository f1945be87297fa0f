/*
 * Lets a signed-in user change their password: a header button validates the three text fields,
 * then a single-request SOAP handler sends the stored phone number with the old and new passwords
 * and turns the returned integer code into a toast. The anonymous handler's getSoapData copies the
 * new password into the newPassword field, and getParser_Result stores the parsed code in state.
 * onSoapDataSuccess reads both, so it relies on those two having run first for the same request.
 * On code 0 the new password is also saved through POA_UserInfo and the screen closes.
 */
package com.calnezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.comm.POA_UserInfo;
import com.comm.SoapDataHandler_SingleRequest;
import com.calnetra.GetDataBySoap;

import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

public class Account_Change_Password extends Head_Title_Activity{
	private Button btn_change_pwd;
	private EditText edt_current_pwd;
	private EditText edt_new_pwd;
	private EditText edt_confirm_pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_pwd);
		
		init();
	}
	
	private void init(){
		TextView title = (TextView)findViewById(R.id.title);
		// The header's right-hand view is reused as the submit button and made visible here.
		btn_change_pwd = (Button)findViewById(R.id.head_right);
		edt_current_pwd = (EditText)findViewById(R.id.edt_current_pwd);
		edt_new_pwd = (EditText)findViewById(R.id.edt_new_pwd);
		edt_confirm_pwd = (EditText)findViewById(R.id.edt_confirm_pwd);
		
		title.setText("更改密码");
		btn_change_pwd.setVisibility(View.VISIBLE);
		btn_change_pwd.setText("更改密码");
		
		update_password = new SoapDataHandler_SingleRequest(this) {
			int state;
			@Override
			public Map<String, Object> getSoapData() {
				String phoneNum = POA_UserInfo.getPhoneNum(mContext);
				String oldPassword = edt_current_pwd.getText().toString();
				newPassword = edt_new_pwd.getText().toString();
				
				return GetDataBySoap.UpdatePassword(phoneNum, oldPassword, newPassword);
			}
			
			@Override
			public Map<String, Object> getParser_Result(Object parserContent) {
				SoapPrimitive str = (SoapPrimitive)parserContent;
				// Integer.parseInt throws NumberFormatException if the reply is not a plain
				// integer; codes other than 0, -1 and -3 pass through the switch below with no
				// toast.
				state = Integer.parseInt(str.toString());
				return null;
			}
			
			@Override
			protected void onSoapDataSuccess() {
				switch(state){
				case 0:
					Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
					POA_UserInfo.changePassword(mContext, newPassword);
					finish();
					break;
				case -1:
					Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
					break;
				case -3:
					Toast.makeText(mContext, "当前密码错误", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Wired only after update_password is assigned, since the click handler calls it.
		setListener();
	}
	
	private String newPassword;
	private SoapDataHandler_SingleRequest update_password;
	
	@Override
	protected void setListener() {
		btn_change_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldPwd = edt_current_pwd.getText().toString();
				if(oldPwd.equals(""))
				{
					Toast.makeText(getApplicationContext(), "请输入当前密码", Toast.LENGTH_SHORT).show();
					return;
				}
				String newPwd = edt_new_pwd.getText().toString();
				if(newPwd.equals(""))
				{
					Toast.makeText(getApplicationContext(), "请输入至少六位密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Empty and too-short new passwords get the same message; for example, the
				// five-character "abc12" stops here and no request is sent.
				if(newPwd.length()<6)
				{
					Toast.makeText(getApplicationContext(), "请输入至少六位密码", Toast.LENGTH_SHORT).show();
					return;
				}
				String confirmPwd = edt_confirm_pwd.getText().toString();
				if(!confirmPwd.equals(newPwd))
				{
					Toast.makeText(getApplicationContext(), "密码不匹配", Toast.LENGTH_SHORT).show();
					return;
				}
				update_password.process(true);
			}
		});
	}
}
