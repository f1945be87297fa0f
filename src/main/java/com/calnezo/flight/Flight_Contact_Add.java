/*
 * Lets the user enter or edit a contact's name and mobile number and hands the result back to the
 * calling activity. An optional PhoneEntity under "key_data_object" prefills the fields. The
 * header's right button checks the number, then the name, and only when both pass returns a new
 * PhoneEntity under the same key with RESULT_OK and finishes.
 */
package com.calnezo.flight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnezo.poa.Head_Title_Activity;
import com.calnezo.poa.R;
import com.util.App_Util;
import com.util.dal.PhoneEntity;

import java.io.Serializable;

/**
 * 添加联系人
 */
public class Flight_Contact_Add extends Head_Title_Activity {

	private Button btn_confirm;
	private EditText edt_name, edt_number;
	private Context mContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_contact_add);
		
		init();
	}
	
	private void init(){
		mContext = this;
		((TextView)findViewById(R.id.title)).setText("添加号码");
		
		btn_confirm = (Button)findViewById(R.id.head_right);
		btn_confirm.setText("确定");
		btn_confirm.setVisibility(View.VISIBLE);
		
		edt_name = (EditText)findViewById(R.id.edt_name);
		edt_number = (EditText)findViewById(R.id.edt_number);
		
		//	编辑已有联系人
		Serializable data = getIntent().getSerializableExtra("key_data_object");
		// With no extra data, the screen starts empty as an add form.
		if(data != null){
			PhoneEntity contactInfo = (PhoneEntity)data;
			
			edt_name.setText(contactInfo.getUserName());
			edt_number.setText(contactInfo.getUserPhone());
		}
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//	检测手机号码格式
				String phoneNum = edt_number.getText().toString();
				// The empty check runs before the format check so the user gets the matching
				// message; the name is checked only after the number passes.
				if(phoneNum.equals("")){
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if(!App_Util.checkPhoneNumberFormat(phoneNum)){
					Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				} else{
					//	检测姓名
					String name = edt_name.getText().toString();
					if(name.equals("")){
						Toast.makeText(mContext, "姓名不可为空", Toast.LENGTH_SHORT).show();
					} else{
						// A fresh entity is returned even when editing, so fields of the passed-in
						// object other than name and phone are not carried back.
						PhoneEntity entity = new PhoneEntity();
						entity.setUserPhone(phoneNum);
						entity.setUserName(name);
						
						Intent data = new Intent();
						data.putExtra("key_data_object", entity);
						setResult(RESULT_OK, data);
						
						finish();
					}
				}
			}
		});
	}
}
